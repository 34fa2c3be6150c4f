package com.github.angads25.toggle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Stand-in for LabeledSwitch of the toggle library com.github.angads25:toggle, which no registry here
 * serves: a platform Switch with the member the app calls. Its change listener is Switch's own.
 */
public class LabeledSwitch extends Switch {

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOn(boolean on) {
        setChecked(on);
    }
}
