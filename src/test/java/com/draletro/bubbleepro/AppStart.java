package com.draletro.bubbleepro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;

/**
 * Starts the app in its host here, Robolectric (mvn -B test -Dtest=AppStart): launches MainActivity
 * as Android does with the battery charging and overlay permission granted (the host's part), runs
 * the bubble service that it starts, and writes target/main-screen.png and target/bubble-overlay.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowSettings.setCanDrawOverlays(true);
        View screen = Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView();
        png("target/main-screen.png", screen);

        BackgroundService service = Robolectric.buildService(BackgroundService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // Each animation frame moves the clock on, so the endless stream is run task by task for 3 s.
        long end = SystemClock.uptimeMillis() + 3000;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        png("target/bubble-overlay.png", screen, service.overlayView);
    }

    /** Draws the views, one over the other, into a PNG the size of the first. */
    private static void png(String path, View... views) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(views[0].getWidth(), views[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : views) {
            view.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
