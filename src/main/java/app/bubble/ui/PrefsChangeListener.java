/*
 * Resets the background service's bubbles when a preference changes, by stopping the bubbles and
 * then updating the battery state.
 */
package app.bubble.ui;

import android.content.SharedPreferences;

import com.draletro.bubbleepro.BackgroundService;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final BackgroundService service;

    public PrefsChangeListener(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys that contain isFirstTime anywhere are ignored, and so is lastAlarmTimeInMili in any
        // letter case; every other key triggers the two service calls.
        if (key.contains("isFirstTime")) {
            return;
        }
        if (!key.equalsIgnoreCase("lastAlarmTimeInMili")) {
            service.stopBubbles();
            service.updateBatteryState();
        }
    }
}
