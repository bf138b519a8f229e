/*
 * Lists nine titled sections in a drawer and passes each chosen position, including the position 0
 * chosen in onCreate, through selectItem to the attached activity. onAttach casts the activity to
 * NavigationDrawerCallbacks, so the host activity must implement that interface. The activity must
 * call setUp once the views exist; that call binds the DrawerLayout and the toggle. Until then
 * mDrawerLayout is null, so selectItem closes nothing and isDrawerOpen reports false, and
 * onOptionsItemSelected uses mDrawerToggle, so it needs setUp to have run.
 */
package com.branovex.screenpaper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer of the nine sections. A tap closes the drawer and hands the 0-based position to the
 * activity through NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Set in onAttach; every selected position, from a tap or from onCreate, is passed to it.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The view found by setUp's fragmentId: the drawer child that the layout opens, closes and
     * tests.
     */
    private View mFragmentContainerView;

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the activity does not implement the
        // interface.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    /**
     * Runs after onAttach, so the callback is already set, but before setUp, so this selectItem
     * call only notifies the activity.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Section 1 shows when the app starts.
        selectItem(0);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar's home button reaches the drawer toggle through onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView, or this cast fails.
        ListView drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The array's order fixes the positions: position 0 is title_section1 and position 8 is
        // title_section9, and the activity receives only that index.
        drawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.title_section1),
                getString(R.string.title_section2),
                getString(R.string.title_section3),
                getString(R.string.title_section4),
                getString(R.string.title_section5),
                getString(R.string.title_section6),
                getString(R.string.title_section7),
                getString(R.string.title_section8),
                getString(R.string.title_section9),
        }));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return drawerListView;
    }

    public boolean isDrawerOpen() {
        // Reports false before setUp, when there is no layout to ask.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Needs the activity's content view to hold fragmentId, and needs getActionBar to return
     * non-null.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Opening or closing the drawer rebuilds the options menu, which also restores the title.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.ic_drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        // The toggle serves as both the slide listener and the animator of the action bar
        // indicator.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Makes the indicator match whether the drawer is open at the moment of setup.
        mDrawerToggle.syncState();
    }

    private void selectItem(int position) {
        // Null before setUp, as in the onCreate call.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home item and opens or closes the drawer; any other item falls
        // through to Fragment's default, which returns false.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
