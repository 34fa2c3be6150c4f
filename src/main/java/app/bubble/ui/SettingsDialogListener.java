/*
 * Acts on a button of a settings-related dialog, with kind picking the action. The actions are
 * dismissing the dialog, opening the app's notification settings, turning on the BubblesAlwaysOn
 * preference, showing a hint, asking for the draw-over-other-apps permission, or switching off the
 * activity's toggle.
 */
package app.bubble.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.draletro.bubbleepro.BubbleApp;
import com.draletro.bubbleepro.MainActivity;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    public SettingsDialogListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                // Kinds 1 and 2 both open this package's notification settings screen, in a new
                // task because of the flag.
                activity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName()));
                break;

            case 2:
                activity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName()));
                break;

            case 3:
                // commit writes the preference synchronously, which is why the ApplySharedPref
                // lint warning is suppressed; any registered change listener hears of it.
                BubbleApp.prefs.edit().putBoolean("BubblesAlwaysOn", true).commit();
                break;

            case 4:
                Toast.makeText(activity, "Enable 'Always On' option in setting to see the bubbles.", Toast.LENGTH_LONG).show();
                break;

            case 5:
                // The overlay permission screen exists only from API 23 on, so on older versions
                // this kind does nothing. The result comes back to the activity's onActivityResult
                // with request code 1234.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName())), 1234);
                }
                break;
            default:
                // Any kind below 0 or above 5 switches the toggle off.
                activity.toggleSwitch.setOn(false);
                break;
        }
    }
}
