/*
 * Starts the activity, then alternates 100 ms of frames with 50 ms of real sleep so that host
 * responses and background work can land before the screen is drawn and reported.
 */
package com.branovex.screenpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The app's start in its host: MainActivity under Robolectric, thumbnails from the image host
 * stand-in. Run with mvn test -Dtest=Start; it prints what shows and saves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void start() throws Exception {
        MainActivity activity = AppHost.start().get();
        // Twenty rounds give about 2 s of looper time and 1 s of wall time.
        for (int i = 0; i < 20; i++) {
            AppHost.frames(activity, 100);
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole window into a bitmap of the decor view's size.
        screen.draw(new Canvas(picture));
        // Writes under target/, which must exist; the stream closes after the PNG is written.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        boolean drawerOpen = ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
        System.out.println("Screenpaper: " + activity.getActionBar().getTitle() + ", "
                + ((GridView) activity.findViewById(R.id.gridView)).getCount() + " wallpapers, drawer "
                + (drawerOpen ? "open" : "closed") + "; screen saved to target/screen.png");
    }
}
