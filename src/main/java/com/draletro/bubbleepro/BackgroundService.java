/*
 * Keeps a full-screen, touch-through bubble overlay on screen while the device charges, and raises
 * battery level alerts. onStartCommand runs the service in the foreground and requires overlay
 * permission. It then registers a preference listener, picks the theme color, calls
 * updateBatteryState and registers a PowerStateReceiver for battery and power broadcasts once per
 * instance. updateBatteryState reads the sticky battery broadcast and fires at most one alert per
 * ten minutes across its three alarms. It then either adds the overlay and schedules emitter tasks
 * or tears them down through stopBubbles. stopBubbles clears the overlay, window manager, handler
 * and task fields so the next check rebuilds them.
 */
package com.draletro.bubbleepro;

import compat.ForegroundHelper;
import compat.NotificationHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import helper.AlertNotifier;
import app.bubble.ui.PrefsChangeListener;

import receiver.PowerStateReceiver;

import java.util.ArrayList;
import java.util.Random;

public class BackgroundService extends Service {
    /**
     * Holds the nine theme colors in order, filled once in onCreate.
     */
    public final ArrayList themeColors = new ArrayList();
    /**
     * "level" is the battery broadcast extra that holds the current charge level.
     */
    public final String levelKey = "level";
    public final Handler handler = new Handler();
    public int themeColor;
    public View overlayView;
    public BubbleEmitterView bubbleEmitter;
    public WindowManager windowManager;
    public Intent batteryIntent;
    public IntentFilter batteryFilter;
    /**
     * The raw "level" extra from the last check, or -1 when it is absent. It is compared directly
     * against the stored thresholds.
     */
    public int batteryLevel;
    public PowerStateReceiver powerReceiver;
    /**
     * The final field keeps the listener strongly referenced, since SharedPreferences holds
     * registered listeners only weakly.
     */
    public final PrefsChangeListener preferenceListener;
    public Resources resources;
    public Handler bubbleHandler;
    /**
     * Created once per overlay build and reused by each scheduleBubble call. stopBubbles nulls it.
     */
    public ServiceTask bubbleRunnable;
    public IntentFilter screenFilter;

    public BackgroundService() {
        this.preferenceListener = new PrefsChangeListener(this);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Resources are cached here for the theme switch in onStartCommand.
        Resources getResources = getResources();
        this.resources = getResources;
        themeColors.add(getResources.getColor(R.color.colorTheme1));
        themeColors.add(getResources.getColor(R.color.colorTheme2));
        themeColors.add(getResources.getColor(R.color.colorTheme3));
        themeColors.add(getResources.getColor(R.color.colorTheme4));
        themeColors.add(getResources.getColor(R.color.colorTheme5));
        themeColors.add(getResources.getColor(R.color.colorTheme6));
        themeColors.add(getResources.getColor(R.color.colorTheme7));
        themeColors.add(getResources.getColor(R.color.colorTheme8));
        themeColors.add(getResources.getColor(R.color.colorTheme9));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // stopBubbles removes the overlay and pending tasks first. The receiver and listener are
        // then dropped so their callbacks no longer reach this service.
        stopBubbles();
        if (this.powerReceiver != null) {
            unregisterReceiver(this.powerReceiver);
        }
        BubbleApp.prefs.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a started service must go foreground promptly, and a blank notification
        // serves for that. API 29+ uses the helper; API 26–28 use the plain call with id 94444.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationHelper.createBuilder(this).setContentText("").setContentTitle("").build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundHelper.startForegroundLegacy(this, notification);
            } else {
                startForeground(94444, notification);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without overlay permission nothing else is set up, and START_NOT_STICKY asks the
            // system not to recreate the service.
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "App need floating window permission.", Toast.LENGTH_LONG).show();
                return START_NOT_STICKY;
            }
        }

        // Unregistering before registering keeps one registration when onStartCommand runs
        // repeatedly.
        BubbleApp.prefs.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        BubbleApp.prefs.registerOnSharedPreferenceChangeListener(this.preferenceListener);

        if (this.screenFilter == null) {
            this.screenFilter = new IntentFilter();
            this.screenFilter.addAction("android.intent.action.SCREEN_OFF");
            this.screenFilter.addAction("android.intent.action.SCREEN_ON");
        }

        // Clearing first means a repeated start does not leave an earlier overlay attached, or
        // earlier tasks posted alongside new ones.
        stopBubbles();

        // The index defaults to 1, and values 1–9 pick the matching theme color. Any other value,
        // such as 0, leaves themeColor at its prior value, which is 0 on the first start.
        switch (BubbleApp.prefs.getInt("themeIndex", 1)) {
            case 1:
                this.themeColor = this.resources.getColor(R.color.colorTheme1);
                break;
            case 2:
                this.themeColor = this.resources.getColor(R.color.colorTheme2);
                break;
            case 3:
                this.themeColor = this.resources.getColor(R.color.colorTheme3);
                break;
            case 4:
                this.themeColor = this.resources.getColor(R.color.colorTheme4);
                break;
            case 5:
                this.themeColor = this.resources.getColor(R.color.colorTheme5);
                break;
            case 6:
                this.themeColor = this.resources.getColor(R.color.colorTheme6);
                break;
            case 7:
                this.themeColor = this.resources.getColor(R.color.colorTheme7);
                break;
            case 8:
                this.themeColor = this.resources.getColor(R.color.colorTheme8);
                break;
            case 9:
                this.themeColor = this.resources.getColor(R.color.colorTheme9);
                break;
        }

        // Runs a check now rather than waiting for the first broadcast.
        updateBatteryState();
        if (this.powerReceiver == null) {
            this.powerReceiver = new PowerStateReceiver(1, this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
            intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            // Registered once per instance and unregistered in onDestroy. BATTERY_CHANGED is
            // sticky, so registering delivers the current state at once.
            registerReceiver(this.powerReceiver, intentFilter);
        }

        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onStartCommand again.
        return START_STICKY;
    }

    /**
     * Re-reads battery state and preferences on each call, so alerts and overlay follow the
     * current values rather than earlier calls.
     */
    public final void updateBatteryState() {
        this.batteryIntent = null;
        boolean anyAlarmActive = false;
        if (this.batteryFilter == null) {
            this.batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        }
        // Passing a null receiver registers nothing and returns the last sticky BATTERY_CHANGED
        // intent, which gives a synchronous snapshot.
        this.batteryIntent = registerReceiver(null, this.batteryFilter);
        this.batteryLevel = this.batteryIntent.getIntExtra(this.levelKey, -1);
        boolean isAboveAlarmActive = BubbleApp.prefs.getBoolean("isAboveAlarm", false);
        int aboveAlarmLevel = BubbleApp.prefs.getInt("aboveAlarmLevel", 90);
        // An alarm counts as active only when it is enabled and the level is known. The flag later
        // decides whether the service may stop.
        if (isAboveAlarmActive && this.batteryLevel > -1) {
            anyAlarmActive = true;
            // The comparison is strict: with the default 90, level 91 alerts but 90 does not. The
            // cooldown is 600000 ms, ten minutes. After an alert stored at time T, the next alert
            // of any kind waits until the clock passes T + 600000.
            if (this.batteryLevel > aboveAlarmLevel && BubbleApp.prefs.getLong("lastAlarmTimeInMili", 0L) + 600000 < System.currentTimeMillis()) {
                // commit writes synchronously, so the later alarm checks in this same call already
                // see the new timestamp.
                BubbleApp.prefs.edit().putLong("lastAlarmTimeInMili", System.currentTimeMillis()).commit();
                AlertNotifier.showBatteryAlert(getApplicationContext(), this.batteryLevel);
            }
        }
        boolean isBelowAlarm = BubbleApp.prefs.getBoolean("isBelowAlarm", false);
        int belowAlarmLevel = BubbleApp.prefs.getInt("belowAlarmLevel", 20);
        if (isBelowAlarm && this.batteryLevel > -1) {
            anyAlarmActive = true;
            // With the default 20, level 19 alerts and 20 does not. The shared timestamp means
            // this alert is skipped if any alert fired in the last ten minutes.
            if (this.batteryLevel < belowAlarmLevel && BubbleApp.prefs.getLong("lastAlarmTimeInMili", 0L) + 600000 < System.currentTimeMillis()) {
                BubbleApp.prefs.edit().putLong("lastAlarmTimeInMili", System.currentTimeMillis()).commit();
                AlertNotifier.showBatteryAlert(getApplicationContext(), this.batteryLevel);
            }
        }
        boolean fullAlarm = BubbleApp.prefs.getBoolean("alarmOnFull", false);
        if (fullAlarm && this.batteryLevel > -1) {
            anyAlarmActive = true;
            // Greater than 99 means only a level of 100 or more fires this alert.
            if (this.batteryLevel > 99 && BubbleApp.prefs.getLong("lastAlarmTimeInMili", 0L) + 600000 < System.currentTimeMillis()) {
                BubbleApp.prefs.edit().putLong("lastAlarmTimeInMili", System.currentTimeMillis()).commit();
                AlertNotifier.showBatteryAlert(getApplicationContext(), this.batteryLevel);
            }
        }
        // When the app is disabled the overlay goes, but the service keeps running if any alarm is
        // active, so alerts continue.
        if (!BubbleApp.prefs.getBoolean("EnableApp", true)) {
            stopBubbles();
            if (!anyAlarmActive) {
                stopSelf();
            }
            return;
        }
        int chargeStatus = this.batteryIntent.getIntExtra("status", -1);
        // FULL counts as charging, so a full battery keeps the bubbles showing.
        boolean isCharging = chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                chargeStatus == BatteryManager.BATTERY_STATUS_FULL;
        // BubblesAlwaysOn shows the overlay even when the device is not charging.
        if (isCharging || BubbleApp.prefs.getBoolean("BubblesAlwaysOn", false)) {
            this.batteryIntent.getIntExtra("plugged", -1);
            // Any exception during overlay setup, such as addView failing, is caught and ignored.
            try {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService("layout_inflater");
                this.windowManager = (WindowManager) getSystemService("window");
                // From API 26 an overlay must be TYPE_APPLICATION_OVERLAY.
                int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
                // Full-screen and translucent; neither focusable nor touchable, so touches pass
                // through to apps below.
                WindowManager.LayoutParams params = new
                        WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                // A fresh view is inflated on each call. Its emitter receives the explode and
                // color settings.
                this.overlayView = layoutInflater.inflate(R.layout.floating, null);
                this.bubbleEmitter = this.overlayView.findViewById(R.id.bubbleEmitter);
                this.bubbleEmitter.setCanExplode(BubbleApp.prefs.getBoolean("ExplodBubbles", true));
                boolean useThemeColor = BubbleApp.prefs.getBoolean("applyColorToBubbles", false);
                if (useThemeColor) {
                    // Two slots take the theme color and the third takes ghost white. When the
                    // option is off, the emitter keeps its own colors.
                    this.bubbleEmitter.setColors(this.themeColor, this.themeColor, getResources().getColor(R.color.ghostWhite));
                }
                if (this.bubbleRunnable == null) {
                    this.bubbleRunnable = new ServiceTask(13, this);
                }
                // Each call posts the task once after a random delay. MoreBubbles posts a second
                // one, so two are pending at the same time.
                scheduleBubble();
                boolean moreBubbles = BubbleApp.prefs.getBoolean("MoreBubbles", false);
                if (moreBubbles) {
                    scheduleBubble();
                }
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                if (this.overlayView != null) {
                    // getWindowToken is null until the view is attached, so addView runs only for
                    // an unattached view.
                    if (this.overlayView.getWindowToken() == null)
                        this.windowManager.addView(this.overlayView, params);
                }
            } catch (Exception e) {
            }
        } else {
            // When the device is neither charging nor set to always-on, the overlay and pending
            // tasks are removed.
            stopBubbles();
        }
    }

    /**
     * Posts bubbleRunnable once on bubbleHandler. Callers must set bubbleRunnable first, as
     * updateBatteryState does.
     */
    public final void scheduleBubble() {
        boolean isFirstInstalled = BubbleApp.prefs.getBoolean("isFirstTime", true);
        if (isFirstInstalled) {
            // The first call clears the isFirstTime flag for good.
            BubbleApp.prefs.edit().putBoolean("isFirstTime", false).commit();
        }
        if (this.bubbleHandler == null) {
            // Created lazily on the calling thread's looper. stopBubbles nulls it, so each overlay
            // build gets a new one.
            this.bubbleHandler = new Handler();
        }
        // nextInt(401) yields 0–400, so the delay is 100–500 ms. For example, 250 gives 350 ms.
        this.bubbleHandler.postDelayed(this.bubbleRunnable, (new Random()).nextInt(401) + 100);
    }

    /**
     * Undoes the overlay build: it removes the view, drops pending messages on both handlers and
     * nulls the fields, so the next build starts fresh.
     */
    public final void stopBubbles() {
        try {
            if (this.overlayView != null && this.windowManager != null) {
                this.windowManager.removeView(this.overlayView);
            }
            if (this.handler != null) {
                // A null token removes every callback and message posted to this handler.
                this.handler.removeCallbacksAndMessages(null);
            }
            if (this.bubbleHandler != null) {
                this.bubbleHandler.removeCallbacksAndMessages(null);
            }
            if (!(this.bubbleHandler == null || this.bubbleRunnable == null)) {
                this.bubbleHandler.removeCallbacks(this.bubbleRunnable);
            }
            if (this.overlayView != null) {
                this.overlayView = null;
            }
            if (this.windowManager != null) {
                this.windowManager = null;
            }
            this.bubbleHandler = null;
            this.bubbleRunnable = null;
        } catch (Exception e) {
        }
    }
}
