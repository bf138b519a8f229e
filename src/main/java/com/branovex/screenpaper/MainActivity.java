/*
 * Hosts a wallpaper browser: a navigation drawer picks a category, a fragment fills a grid with
 * that category's thumbnail URLs, and tapping a thumbnail downloads the matching HD image on a
 * background task and sets it as the device wallpaper. The drawer callback commits a
 * PlaceholderFragment whose onAttach reports its section number back, which sets the static
 * categoryCode and the action-bar title that onCreateView and restoreActionBar then read. State is
 * shared through static fields so the static nested fragment and task can reach it: the chosen HD
 * array and path, the connectivity flag refreshed in onResume, and the custom toast whose text is
 * set before each show. Options menu items start intents prepared by Promotion, and banner and
 * interstitial ads are loaded through AdRequests.
 */
package com.branovex.screenpaper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.branovex.screenpaper.adapters.WallGridAdapter;
import com.branovex.screenpaper.data.ImagesArray;
import com.branovex.screenpaper.functions.Promotion;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implements the drawer callback so that drawer taps arrive in onNavigationDrawerItemSelected.
 */
public class MainActivity extends Activity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Instance copy of the connectivity result from onResume; GetBitmap reads the static
     * internetCheck instead, since a static nested class cannot reach instance fields.
     */
    private boolean internetAvailable;
    private int wallpaperCategoryCode;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    /**
     * Static so onResume can toggle it; it is visible only while no network reports as connected.
     */
    private static TextView internetError;
    /**
     * Category number read by PlaceholderFragment.onCreateView; values 1 to 9 select a category,
     * and any other value leaves the default material arrays in place.
     */
    public static int categoryCode;
    private Intent intent;
    private static InterstitialAd interstitial;
    private static AdView adView;

    /**
     * Thumbnail and HD URL arrays of the category last chosen by onCreateView; a grid position is
     * used directly as an index into the HD array.
     */
    private static String[] arrWallpaperGrid;
    private static String[] arrWallpaperHD;
    private static int wallpaperCode;
    /**
     * HD URL of the last tapped thumbnail, copied into each GetBitmap when it is constructed.
     */
    private static String path;
    /**
     * Custom toast built once in onCreate; callers set tvToast's text and then show it, so a
     * message's text stays until the next one is set.
     */
    private static Toast toast;
    private static TextView tvToast;
    /**
     * Result of the latest connectivity check, used by GetBitmap to choose between the offline
     * message and the generic error message.
     */
    private static boolean internetCheck;
    private static boolean sdk21OrGreater;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        internetError = (TextView) findViewById(R.id.internetError);

        // Advertisement Set
        adView = (AdView) findViewById(R.id.adView);
        // Requests from devices registered as test devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B5FAA7F994D10573CF0A3432B87611E9")
                .addTestDevice("7309F925C1C41AF6AE8A036D72BA8557")
                .build();
        adView.loadAd(adRequest);

        // Built from the application context with a custom view, so the toast text uses the
        // bundled Helvetica Neue font instead of the stock toast layout.
        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        Typeface helveticaNeue = Typeface.createFromAsset(getAssets(), "fonts/helvetica_neue_light.otf");
        LayoutInflater inflater= (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the toast, not a view group, holds this view.
        View layout = inflater.inflate(R.layout.view_toast, null);
        tvToast = (TextView) layout.findViewById(R.id.toastText);
        tvToast.setTypeface(helveticaNeue);
        toast.setView(layout);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    /**
     * Commit only schedules the replacement, so the fragment's onAttach runs after this method and
     * onSectionAttached overwrites categoryCode with position + 1; for example, drawer position 2
     * creates section 3, which ends as categoryCode 3 and the material arrays.
     */
    @Override public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, PlaceholderFragment.newInstance(position + 1)).commit();
        categoryCode = position;
    }

    /**
     * Maps a section number to its title and categoryCode; numbers outside 1 to 9 change neither,
     * so the previous title stays and categoryCode keeps the raw drawer position.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                categoryCode = 1;
                mTitle = getString(R.string.title_section1);
                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                categoryCode = 2;
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                categoryCode = 3;
                break;
            case 4:
                mTitle = getString(R.string.title_section4);
                categoryCode = 4;
                break;
            case 5:
                mTitle = getString(R.string.title_section5);
                categoryCode = 5;
                break;
            case 6:
                mTitle = getString(R.string.title_section6);
                categoryCode = 6;
                break;
            case 7:
                mTitle = getString(R.string.title_section7);
                categoryCode = 7;
                break;
            case 8:
                mTitle = getString(R.string.title_section8);
                categoryCode = 8;
                break;
            case 9:
                mTitle = getString(R.string.title_section9);
                categoryCode = 9;
                break;
        }
    }

    /**
     * Applies the title chosen by onSectionAttached; onCreateOptionsMenu calls it each time the
     * menu is rebuilt while the drawer is closed.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each branch creates a new Promotion, asks it to fill its public intent field and then starts
     * that intent; only the share intent goes through a chooser titled "Share via".
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_important) {
            Promotion promotion = new Promotion();
            promotion.RateApp();
            startActivity(promotion.intent);
        } else if(id == R.id.action_share) {
            Promotion promotion = new Promotion();
            promotion.ShareApp();
            startActivity(Intent.createChooser(promotion.intent, "Share via"));
        } else if(id == R.id.action_google_plus) {
            Promotion promotion = new Promotion();
            promotion.GooglePlusFollow();
            startActivity(promotion.intent);
        } else if(id == R.id.action_free_apps) {
            Promotion promotion = new Promotion();
            promotion.MoreFreeApps();
            startActivity(promotion.intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads a new banner request, with the same test devices as onCreate, into the AdView found in
     * onCreate.
     */
    public void ShowAdmobBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B5FAA7F994D10573CF0A3432B87611E9")
                .addTestDevice("7309F925C1C41AF6AE8A036D72BA8557")
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Builds a fresh interstitial on each call and shows it from onAdLoaded, so it appears as soon
     * as loading finishes.
     */
    public void ShowAdmobInterstitial() {
        interstitial = new InterstitialAd(this);
        String admobId = getResources().getString(R.string.admob_interstitial);
        interstitial.setAdUnitId(admobId);
        AdRequest interAdRequest = new AdRequest.Builder()
                .addTestDevice("B5FAA7F994D10573CF0A3432B87611E9")
                .addTestDevice("7309F925C1C41AF6AE8A036D72BA8557")
                .build();
        interstitial.loadAd(interAdRequest);
        interstitial.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    /**
     * Requires ShowAdmobInterstitial to have created the interstitial first; if the ad has not
     * finished loading, nothing is shown.
     */
    public void displayInterstitial() {
        if(interstitial.isLoaded())
            interstitial.show();
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service or its
     * network list is null or nothing is connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Downloads the image at the captured path off the UI thread and, for type 0, sets it as the
     * wallpaper on the UI thread; being static it holds no implicit outer reference and reaches
     * the toast through MainActivity's static fields.
     */
    private static class GetBitmap extends AsyncTask<Void, Void, Bitmap> {
        Dialog progressDialog;
        /**
         * Only type 0 is handled in onPostExecute; a downloaded bitmap with any other type is not
         * applied.
         */
        private int type;
        private Context context;
        // The HD url this task fetches, taken from the static path when the task is created.
        private String path = MainActivity.path;
        /**
         * The progress dialog is shown from the constructor, so the task must be created on the UI
         * thread with an Activity context. onPostExecute dismisses it on every path, unless its
         * window went with a destroyed activity.
         */
        public GetBitmap(int type, Context context) {
            this.type = type;
            this.context = context;
            progressDialog = ProgressDialog.show(context, "", "Setting Wallpaper...");
            progressDialog.show();
        }

        /**
         * Only https URLs are requested; a null path or any other scheme skips the request and
         * returns null, which onPostExecute reports as an error.
         */
        @Override protected Bitmap doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                if (path != null) {
                    if (path.startsWith("https://")) {
                        URL url = new URL(path);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode, which also ends in
                        // the error toast.
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        return bitmap;
                    }
                }
            } catch(Exception e) {
                Log.e("GetBitmap", "Could not fetch " + path, e);
            } catch(OutOfMemoryError e) {
                Log.e("GetBitmap", "Could not decode " + path, e);
            } finally {
                // Runs on success and on failure, after the stream has been closed on the success
                // path.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread; a null bitmap shows the offline message if the last onResume
         * found no connection, and the generic error otherwise.
         */
        @Override protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                if (type == 0) {
                    WallpaperManager manager = WallpaperManager.getInstance(context);
                    try {
                        manager.setBitmap(bitmap);
                        MainActivity.tvToast.setText("Wallpaper Set Successfully!");
                        MainActivity.toast.show();
                    } catch (IOException e) {
                        // internetCheck holds the value from the last onResume, not a fresh check
                        // made at this moment.
                        if (!MainActivity.internetCheck) {
                            MainActivity.tvToast.setText("No Internet Connection :(");
                        } else {
                            MainActivity.tvToast.setText("error occured :(");
                        }
                        MainActivity.toast.show();
                    }
                }
            } else {
                if (!MainActivity.internetCheck) {
                    MainActivity.tvToast.setText("No Internet Connection :(");
                } else {
                    MainActivity.tvToast.setText("error occured :(");
                }
            }
            // Shown on every path, so a non-null bitmap with a type other than 0 shows whatever
            // text the toast last held.
            MainActivity.toast.show();
            // The dialog has no window left if its activity was destroyed (finished or rotated)
            // during the fetch, and dismissing it then would throw.
            if (progressDialog.getWindow().getDecorView().getWindowToken() != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so returning to the app updates both the error label and the
        // flag that GetBitmap reads.
        internetCheck = isConnectingToInternet();
        if (!internetCheck) {
            internetAvailable = false;
            internetError.setVisibility(View.VISIBLE);
        } else {
            internetAvailable = true;
            internetError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the custom slide animations replace the default exit transition.
        overridePendingTransition(R.anim.back_push_right_new, R.anim.back_push_right);
    }

    /**
     * Grid screen for one drawer section; its section number travels in the arguments bundle so it
     * survives fragment recreation.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            final Activity activity = getActivity();

            // Material arrays are the default and are kept when categoryCode is outside 1 to 9.
            ImagesArray imagesArray = new ImagesArray();
            arrWallpaperGrid = imagesArray.arrMaterialGrid;
            arrWallpaperHD = imagesArray.arrMaterialHD;

            if(categoryCode == 1) {
                arrWallpaperGrid = imagesArray.arrWallpaperGrid;
                arrWallpaperHD = imagesArray.arrWallpaperHD;
            }
            else if(categoryCode == 2) {
                arrWallpaperGrid = imagesArray.arrPlainColorsGrid;
                arrWallpaperHD = imagesArray.arrPlainColorsHD;
            }
            else if(categoryCode == 3) {
                arrWallpaperGrid = imagesArray.arrMaterialGrid;
                arrWallpaperHD = imagesArray.arrMaterialHD;
            }
            else if(categoryCode == 4) {
                arrWallpaperGrid = imagesArray.arrFlatGrid;
                arrWallpaperHD = imagesArray.arrFlatHD;
            }
            else if(categoryCode == 5) {
                arrWallpaperGrid = imagesArray.arrLollipopGrid;
                arrWallpaperHD = imagesArray.arrLollipopHD;
            }
            else if(categoryCode == 6) {
                arrWallpaperGrid = imagesArray.arrFlowersGrid;
                arrWallpaperHD = imagesArray.arrFlowersHD;
            }
            else if(categoryCode == 7) {
                arrWallpaperGrid = imagesArray.arrAnimalsGrid;
                arrWallpaperHD = imagesArray.arrAnimalsHD;
            }
            else if(categoryCode == 8) {
                arrWallpaperGrid = imagesArray.arrNatureGrid;
                arrWallpaperHD = imagesArray.arrNatureHD;
            }
            else if(categoryCode == 9) {
                arrWallpaperGrid = imagesArray.arrQuadGrid;
                arrWallpaperHD = imagesArray.arrQuadHD;
            }
            GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
            // The adapter receives the thumbnail array; taps later index the HD array with the
            // same position, so the HD array needs an entry for every grid index.
            WallGridAdapter myAdapter = new WallGridAdapter(activity, arrWallpaperGrid);
            gridView.setAdapter(myAdapter);
            gridView.setDrawSelectorOnTop(true);

            Drawable selected = getResources().getDrawable(R.drawable.color_gridview_top);
            gridView.setSelector(selected);
            // For devices with API level 21 or above, we will use ripple color for Material Design
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sdk21OrGreater = true;
                Drawable ripple = getResources().getDrawable(R.drawable.ripple);
                gridView.setSelector(ripple);
            }

            // wallpaperCode and path are static, so they hold only the most recent tap; the HD
            // array read here is whichever category's array the latest onCreateView stored.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {
                    final Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                    wallpaperCode = position;
                    // path is a static field shared by every task, so each tap keeps its own copy
                    // and puts it back for the task it starts when its animation ends.
                    path = arrWallpaperHD[wallpaperCode];
                    final String tappedPath = path;
                    // Set the wallpaper once the click animation has finished
                    myAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            path = tappedPath;
                            // Created inside the animation callback on the UI thread, which the
                            // constructor's progress dialog needs; type 0 makes onPostExecute set
                            // the wallpaper.
                            GetBitmap setWallpaper = new GetBitmap(0, activity);
                            setWallpaper.execute();
                        }
                        @Override public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // The task starts only from onAnimationEnd, so the tap animation plays fully
                    // before the progress dialog appears.
                    view.startAnimation(myAnim);
                }
            });
            return rootView;
        }

        /**
         * Reports the section number to the host before onCreateView runs, so categoryCode is
         * already set when the arrays are chosen; the cast requires the host to be MainActivity.
         */
        @Override public void onAttach(Activity activity) {
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(getArguments().getInt(
                    ARG_SECTION_NUMBER));
        }
    }

    // Bitmap Work
    public void SetWallpaper(Bitmap bitmap) {
        // Sets an already decoded bitmap synchronously on the calling thread and reports through
        // the shared toast; unlike GetBitmap, it shows only the generic error on failure.
        try {
            WallpaperManager.getInstance(this).setBitmap(bitmap);
            tvToast.setText("Wallpaper Set Successfully!");
        } catch (IOException e) {
            tvToast.setText("error occured :(");
        }
        toast.show();
    }

}
