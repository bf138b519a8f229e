/*
 * Checks the wallpaper path end to end. It covers grid thumbnails loaded from the image host, a
 * tap that fetches a cell's HD image and sets it as the system wallpaper, the pairing of grid and
 * HD URLs in ImagesArray, a fetch outliving its activity, the choice of error toast, and
 * SetWallpaper called directly. Results are compared with images fetched straight from the host or
 * with the bitmap the WallpaperManager shadow recorded. A toast marks the end of each tap's fetch.
 */
package com.branovex.screenpaper;

import static com.branovex.screenpaper.AppHost.frames;
import static com.branovex.screenpaper.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branovex.screenpaper.adapters.WallGridAdapter;
import com.branovex.screenpaper.data.ImagesArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * A URL that the tests use wherever a fetch must fail.
     */
    private static final String MISSING = "https://wallpapers.example/encrypted/android/missing/hd/None.png";

    /**
     * getChildAt indexes only the laid-out children, so it matches the adapter position only while
     * the grid is scrolled to the top; returns null for any drawable that is not a bitmap.
     */
    private static Bitmap shown(GridView grid, int position) {
        ImageView image = (ImageView) grid.getChildAt(position).findViewById(R.id.image);
        return image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** The image the host serves for url, fetched directly. */
    private static Bitmap hostImage(String url) throws Exception {
        // Opened in the test JVM, so it goes through the same host settings the app's fetch uses.
        try (InputStream input = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(input);
        }
    }

    private static String toastText() {
        // Reads the app's custom toast layout and needs a toast to have been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }

    private static Bitmap wallpaper(Context context) {
        return shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private static void tap(MainActivity activity, int position) throws InterruptedException {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Any existing toast ends the wait at once, so callers reset ShadowToast before a second
        // tap.
        grid.performItemClick(grid.getChildAt(position), position, position);
        waitFor(activity, () -> ShadowToast.getLatestToast() != null);
    }

    @Test public void thumbnailShowsTheHostImageAfterTheLoadingTileOrTheErrorTile() throws Exception {
        MainActivity activity = AppHost.start().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // One pixel is enough because the host paints each file a single colour chosen by its
        // name.
        int hostPixel = hostImage(new ImagesArray().arrWallpaperGrid[1]).getPixel(0, 0);
        waitFor(activity, () -> shown(grid, 1).getPixel(0, 0) == hostPixel);
        assertEquals(hostPixel, shown(grid, 1).getPixel(0, 0));

        // A single cell whose thumbnail URL is the missing file's grid path.
        grid.setAdapter(new WallGridAdapter(activity, new String[]{MISSING.replace("/hd/", "/grid/")}));
        // One frame shows the loading tile before the failed fetch replaces it.
        frames(activity, 16);
        int loading = BitmapFactory.decodeResource(activity.getResources(), R.drawable.loading_tile_loading).getPixel(0, 0);
        assertEquals(loading, shown(grid, 0).getPixel(0, 0));
        int error = BitmapFactory.decodeResource(activity.getResources(), R.drawable.loading_tile_error).getPixel(0, 0);
        waitFor(activity, () -> shown(grid, 0).getPixel(0, 0) == error);
        assertEquals(error, shown(grid, 0).getPixel(0, 0));
    }

    @Test public void tapSetsThatCellsHdImageInEachCategory() throws Exception {
        MainActivity activity = AppHost.start().get();

        // Cell 1 of section 1 must become arrWallpaperHD[1].
        tap(activity, 1);
        assertEquals("Wallpaper Set Successfully!", toastText());
        assertTrue(hostImage(new ImagesArray().arrWallpaperHD[1]).sameAs(wallpaper(activity)));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        frames(activity, 500);
        ListView sections = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Position 8 is section 9, whose cells map to arrQuadHD.
        sections.performItemClick(null, 8, 8);
        frames(activity, 500);
        // Clears the first tap's toast so the next wait stops only on a new one.
        ShadowToast.reset();
        tap(activity, 4);
        assertEquals("Wallpaper Set Successfully!", toastText());
        assertTrue(hostImage(new ImagesArray().arrQuadHD[4]).sameAs(wallpaper(activity)));
    }

    /** Outside the quad set, whose HD images share one folder, a cell's HD image is its thumbnail's file in the hd folder. */
    @Test public void eachHdImageIsItsThumbnailsFileInTheHdFolder() throws Exception {
        ImagesArray images = new ImagesArray();
        for (Field grid : ImagesArray.class.getFields()) {
            // Pairs each field ending in Grid with the field of the same name ending in HD;
            // getField throws when that field is absent, which fails the test.
            if (grid.getName().endsWith("Grid") && !grid.getName().equals("arrQuadGrid")) {
                String[] thumbs = (String[]) grid.get(images);
                String[] hd = (String[]) ImagesArray.class.getField(grid.getName().replace("Grid", "HD")).get(images);
                for (int i = 0; i < thumbs.length; i++) {
                    // The message names the field and index, e.g. "arrWallpaperGrid 3".
                    assertEquals(grid.getName() + " " + i, thumbs[i].replace("/grid/", "/hd/"), hd[i]);
                }
            }
        }
    }

    @Test public void fetchThatEndsAfterTheActivityIsDestroyedStillSetsTheWallpaper() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start();
        MainActivity activity = controller.get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The progress dialog showing means the fetch has started.
        waitFor(activity, () -> ShadowDialog.getLatestDialog() != null);
        Dialog progress = ShadowDialog.getLatestDialog();

        // The activity is destroyed while the fetch is still running.
        controller.pause().stop().destroy();
        // As the platform does when it destroys an activity: the windows it leaves open go too.
        activity.getWindowManager().removeViewImmediate(progress.getWindow().getDecorView());
        // The finished fetch still toasts and sets the wallpaper without its activity.
        waitFor(activity, () -> ShadowToast.getLatestToast() != null);
        assertEquals("Wallpaper Set Successfully!", toastText());
        assertTrue(hostImage(new ImagesArray().arrWallpaperHD[1]).sameAs(wallpaper(activity)));
    }

    @Test public void failedFetchBlamesTheNetworkOnlyWhenTheLastResumeFoundNone() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start();
        // Swaps the activity's private static HD list through reflection, so a tap on cell 0
        // fetches the missing file.
        Field hd = MainActivity.class.getDeclaredField("arrWallpaperHD");
        hd.setAccessible(true);
        hd.set(null, new String[]{MISSING});

        tap(controller.get(), 0);
        // While the last resume found a network, a failed fetch gives the generic error.
        assertEquals("error occured :(", toastText());

        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        // The resume records that no network is available.
        controller.pause().resume();
        ShadowToast.reset();
        tap(controller.get(), 0);
        // The same failure is now blamed on the connection.
        assertEquals("No Internet Connection :(", toastText());
    }

    @Test public void setWallpaperSetsTheBitmapAndSaysSo() throws Exception {
        MainActivity activity = AppHost.start().get();
        // A 30 by 40 bitmap in one solid colour, small enough to compare pixel by pixel.
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);

        activity.SetWallpaper(bitmap);

        assertTrue(bitmap.sameAs(wallpaper(activity)));
        // A direct call gives the same success toast as a tap.
        assertEquals("Wallpaper Set Successfully!", toastText());
    }
}
