/*
 * Drives MainActivity through AppHost and then plays frames, so that drawer slides and posted work
 * settle before the asserts. The asserts cover the title, the grid count, the drawer state,
 * started intents, the back transition, the offline notice and the ad calls. Each test starts its
 * own activity. Ad requests and shows can be seen only as log lines tagged AdView and
 * InterstitialAd, so the tests count those lines.
 */
package com.branovex.screenpaper;

import static com.branovex.screenpaper.AppHost.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test public void startsOnSectionOneWithDrawerClosedAndBanner() throws Exception {
        MainActivity activity = AppHost.start().get();

        assertEquals(activity.getString(R.string.title_section1), activity.getActionBar().getTitle());
        assertEquals(172, ((GridView) activity.findViewById(R.id.gridView)).getCount());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // One AdView line means the banner's loadAd ran exactly once during startup.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
    }

    @Test public void drawerShowsEachSectionAndHidesTheMenuWhileOpen() throws Exception {
        MainActivity activity = AppHost.start().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ListView sections = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Entry i of titles and of counts belongs to drawer position i; counts are the grid sizes
        // expected for each section.
        int[] titles = {R.string.title_section1, R.string.title_section2, R.string.title_section3,
                R.string.title_section4, R.string.title_section5, R.string.title_section6,
                R.string.title_section7, R.string.title_section8, R.string.title_section9};
        int[] counts = {172, 18, 78, 20, 8, 20, 12, 16, 61};

        // Walks from 8 down to 0, so every step switches to a new section and the loop ends back
        // on section 1.
        for (int position = 8; position >= 0; position--) {
            // The home item reaches the drawer toggle; 500 ms of frames lets the slide finish
            // before the state is checked.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            frames(activity, 500);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            // While the drawer is open, the activity's onCreateOptionsMenu adds no items.
            assertEquals(0, menu.size());

            // The position doubles as the row id; the row view is not needed.
            sections.performItemClick(null, position, position);
            frames(activity, 500);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(activity.getString(titles[position]), activity.getActionBar().getTitle());
            assertEquals(counts[position], ((GridView) activity.findViewById(R.id.gridView)).getCount());
        }
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // With the drawer closed again, the menu has four items, one for each promotion tested
        // below.
        assertEquals(4, menu.size());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        frames(activity, 500);
        // A second home tap must close what the first opened, so the toggle works in both
        // directions.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        frames(activity, 500);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test public void optionsMenuStartsEachPromotion() throws Exception {
        MainActivity activity = AppHost.start().get();

        shadowOf(activity).clickMenuItem(R.id.action_important);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("com.android.vending", rate.getPackage());
        assertEquals("market://details?id=com.branovex.screenpaper", rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and carried as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the ending is fixed, so the message text before the link may change freely.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "\nhttps://play.google.com/store/apps/details?id=com.branovex.screenpaper"));

        shadowOf(activity).clickMenuItem(R.id.action_google_plus);
        Intent follow = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.plus", follow.getPackage());
        assertTrue(follow.getDataString().startsWith("https://plus.google.com/"));

        shadowOf(activity).clickMenuItem(R.id.action_free_apps);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", more.getPackage());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test public void backLeavesWithTheSlide() throws Exception {
        MainActivity activity = AppHost.start().get();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        // Back finishes the activity with the slide pair: back_push_right_new entering and
        // back_push_right leaving.
        assertEquals(R.anim.back_push_right_new, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.back_push_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test public void offlineNoticeFollowsConnectedNetworksOnResume() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start();
        View notice = controller.get().findViewById(R.id.internetError);
        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(View.GONE, notice.getVisibility());

        // The notice follows only the check made in onResume, so each network change is followed
        // by a pause and resume before the assert.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        controller.pause().resume();
        assertEquals(View.VISIBLE, notice.getVisibility());

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller.pause().resume();
        // A connected wifi network hides the notice again.
        assertEquals(View.GONE, notice.getVisibility());

        shadowOf(connectivity).setDefaultNetworkActive(false);
        controller.pause().resume();
        // An inactive default network shows the notice even while the wifi info still reads
        // connected.
        assertEquals(View.VISIBLE, notice.getVisibility());
    }

    @Test public void adsRequestBannerAndShowInterstitialOnlyOnceLoaded() throws Exception {
        MainActivity activity = AppHost.start().get();

        activity.ShowAdmobBanner();
        assertEquals(2, ShadowLog.getLogsForTag("AdView").size());

        activity.ShowAdmobInterstitial();
        // displayInterstitial runs while the load is still queued on the main looper, so nothing
        // is shown yet.
        activity.displayInterstitial();
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        frames(activity, 16);
        // One 16 ms frame runs the queued load, after which exactly one show is logged.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
