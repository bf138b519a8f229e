package com.branovex.screenpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import wallpapers.ImageHost;

/** Starts MainActivity as the launcher does and plays its frames, as a screen would. */
final class AppHost {
    static ActivityController<MainActivity> start() throws Exception {
        ImageHost.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        frames(controller.get(), 500);
        return controller;
    }

    /** Moves the main looper's clock by the given time, drawing a frame every 16 ms. */
    static void frames(MainActivity activity, int millis) {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(screen));
        }
    }

    /** Plays frames until done holds, giving the image host and background tasks real time too. */
    static void waitFor(MainActivity activity, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            frames(activity, 100);
            Thread.sleep(20);
        }
    }
}
