/*
 * Hosts the app's single screen: a navigation drawer, a toolbar, an ad layout and a fragment
 * container that switches between the wallpapers, categories and favorites fragments. At start it
 * restores cached ad unit IDs and the favorites list. It then fetches one JSON catalogue. A
 * successful response fills the public static wallpapers and categories lists, refreshes the ad
 * IDs, re-creates the main wallpapers fragment and builds a "Recommended" drawer submenu whose
 * icons load through Glide. The fromWallpapers flag links drawer navigation to what the Back
 * button does.
 */
package com.quanevo.unemployment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanevo.unemployment.ads.AdManager;
import com.quanevo.unemployment.func.StringPair;
import com.quanevo.unemployment.func.StringTriple;
import com.quanevo.unemployment.func.Wallpaper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens to its own drawer. onNavigationItemSelected is reached both from drawer
 * taps and directly from onBackPressed, so its side effects (banner reload, ad click counting,
 * back stack entries) also run on that back path.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Catalogue entries in response order, each given its array index as its id. Being static, the
     * list outlives the activity, so a later load only appends entries past the current size.
     */
    public static List<Wallpaper> wallpapers = new ArrayList<>();
    /**
     * Restored from the default preferences key "favorites" as a JSON string list. It is replaced
     * as a whole when that key holds text, and kept as it is when the key is empty.
     */
    public static List<String> favorites = new ArrayList<>();
    public static List<Wallpaper> favoriteWallpapers = new ArrayList<>();

    /**
     * Created anew by each loadData call, so after a Retry it holds the latest dialog. onCreate
     * always calls loadData, so onDestroy can rely on it being set.
     */
    private ProgressDialog progressDialog;

    /**
     * Name, icon URL and package name of promoted apps, held in first, second and third. Entries
     * are appended on each successful load and matched by title when a drawer item is tapped.
     */
    private List<StringTriple> recommendations = new ArrayList<>();

    /**
     * Image URL in first and name in second. The list is cleared and refilled only when the
     * response carries a Categories array.
     */
    public static List<StringPair> categories = new ArrayList<>();

    /**
     * Set when Categories or Favorites is opened while a WallpapersFragment is showing.
     * onBackPressed reads it to choose between popping the back stack and jumping to the main
     * wallpapers screen, and resets it after popping.
     */
    private Boolean fromWallpapers = false;
    /**
     * Private "MyAds" store of the last ad unit IDs the server sent, so ads can start before the
     * network answers.
     */
    SharedPreferences prefs;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cached IDs are read before the ad calls below so that the banner and interstitial
        // use the previous session's units. On a first launch all three are empty strings.
        prefs = getSharedPreferences("MyAds", MODE_PRIVATE);
        AppConfig.appId = prefs.getString("MyAdsAppId", "");
        AppConfig.bannerId = prefs.getString("MyAdsBannerId", "");
        AppConfig.interstitialId = prefs.getString("MyAdsInterstitialId", "");

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = drawer.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The container check guards layouts that lack it. The tag lookup keeps a recreated
        // activity from adding a second main fragment on top of the one the fragment manager
        // restored.
        if (findViewById(R.id.fragmentContainer) != null) {
            WallpapersFragment mainWallpapersFragment = (WallpapersFragment) getSupportFragmentManager().findFragmentByTag("mainWallpapers");

            if (mainWallpapersFragment == null) {
                mainWallpapersFragment = new WallpapersFragment();
                mainWallpapersFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer, mainWallpapersFragment, "mainWallpapers")
                        .commitAllowingStateLoss();
            }
        }

        // Skipped while no app ID is cached, as on a first launch; loadData initialises the ads
        // once the server supplies an ID.
        if (AppConfig.appId != null && AppConfig.appId.length() > 0) {
            MobileAds.initialize(this, AppConfig.appId);
        }

        LinearLayout adLayout = findViewById(R.id.unitAds);
        AdManager.loadBanner(this, adLayout);
        AdManager.loadInterstitial(this);

        requestStoragePermission();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("favorites", "");
        // An empty stored string means nothing was saved, so the existing static list is kept
        // instead of being parsed.
        if (json.length() > 0) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            favorites = gson.fromJson(json, type);
        }

        // Runs last, after the drawer and ad layout exist, because the response handlers look both
        // of them up.
        loadData();
    }

    @Override
    protected void onDestroy() {
        // A request still in flight would answer this destroyed activity; a recreated one loads
        // again from onCreate.
        MyVolley.getInstance().getRequestQueue().cancelAll(MyVolley.TAG);
        // Closes the loading dialog so it does not outlive its window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingsIntent);

            // Passes this tap to AdManager's click counting after the settings screen is started.
            AdManager.countClickAndShow(true);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        LinearLayout adLayout = findViewById(R.id.unitAds);
        // Retries the banner on every drawer tap for as long as its layout is not visible.
        if (adLayout.getVisibility() != View.VISIBLE) {
            AdManager.loadBanner(this, adLayout);
        }

        int id = item.getItemId();
        if (id == R.id.nav_wallpaper) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            WallpapersFragment mainWallpapersFragment = new WallpapersFragment();
            Bundle args = new Bundle();
            // replace removes whatever fragments sit in the container, unlike the add used for
            // categories and favorites; the back stack entry lets Back undo the change.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, mainWallpapersFragment, "mainWallpapers")
                    .addToBackStack(null)
                    .commit();

            AdManager.countClickAndShow(true);
        } else if (id == R.id.nav_category) {
            Bundle args = new Bundle();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment f = fragmentManager.findFragmentById(R.id.fragmentContainer);
            // Records that the user left a wallpapers screen, which changes what Back does later.
            if (f instanceof WallpapersFragment) {
                if (!fromWallpapers) fromWallpapers = true;
            }

            // Tapping the item while its fragment is already on top does nothing, so repeated taps
            // do not stack copies.
            boolean shouldFresh = !(f instanceof CategoriesFragment);

            if (shouldFresh) {
                CategoriesFragment categoriesFragment = new CategoriesFragment();
                // Added on top instead of replacing, so the fragment beneath stays in the
                // container and shows again when the back stack pops.
                fragmentManager.beginTransaction()
                        .add(R.id.fragmentContainer, categoriesFragment)
                        .addToBackStack(null)
                        .commit();

                setTitle("Categories");
                AdManager.countClickAndShow(true);
            }
        } else if (id == R.id.nav_favorites) {
            Bundle args = new Bundle();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment f = fragmentManager.findFragmentById(R.id.fragmentContainer);
            if (f instanceof WallpapersFragment) {
                if (!fromWallpapers) fromWallpapers = true;
            }

            boolean shouldFresh = !(f instanceof FavoritesFragment);

            if (shouldFresh) {
                FavoritesFragment favoritesFragment = new FavoritesFragment();
                fragmentManager.beginTransaction()
                        .add(R.id.fragmentContainer, favoritesFragment)
                        .addToBackStack(null)
                        .commit();

                setTitle("Favorites Wallpaper");
                AdManager.countClickAndShow(true);
            }
        } else if (id == R.id.nav_about) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingsIntent);

            AdManager.countClickAndShow(true);
        } else if (id == R.id.nav_rate) {
            // Tries the store app first. A device with no handler for market links throws
            // ActivityNotFoundException, and the web page opens instead.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName())));
            }
        } else if (id == R.id.nav_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String shareBody = "Hey my friend(s) check out this amazing application \n https://play.google.com/store/apps/details?id=" + getPackageName() + " \n";
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Application");
            share.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(share, "Share via"));
        } else if (id == R.id.nav_more) {
            // If no app handles AppConfig.moreUrl, the exception is only logged and the drawer
            // still closes.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.moreUrl));
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (recommendations.size() > 0) {
            for (int i = 0; i < recommendations.size(); i++) {
                if (item.getTitle() == recommendations.get(i).first) {
                    String packageName = recommendations.get(i).third;
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intentRec = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intentRec);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    break;
                }
            }
        }

        // Every path closes the drawer and returns true, which marks the tapped item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer absorbs the Back press and nothing else happens.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        boolean shouldFinish = false;

        // The checks run in this order. A category wallpapers fragment with active search pops the
        // stack. Otherwise, the main fragment with active search first collapses its search view
        // and then shows the exit prompt. Otherwise, if fromWallpapers is false, the wallpapers
        // drawer item is selected in code. In the last case the stack pops and the flag resets.
        WallpapersFragment wallpapersByCategoryFragment = (WallpapersFragment) getSupportFragmentManager().findFragmentByTag("wallpaperByCategoryNoExit");

        if (wallpapersByCategoryFragment != null && wallpapersByCategoryFragment.isSearchActive()) {
            shouldFinish = true;
        } else {
            WallpapersFragment mainWallpapersFragment = (WallpapersFragment) getSupportFragmentManager().findFragmentByTag("mainWallpapers");

            if (mainWallpapersFragment != null && mainWallpapersFragment.isSearchActive()) {
                // A search view that is already collapsed leaves nothing to close, so Back turns
                // into the exit prompt.
                SearchView searchView = WallpapersFragment.getSearchView();
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                } else {
                    ExitHelper.showExitDialog(this);
                }
            } else if (!fromWallpapers) {
                // Go back to the main wallpapers screen
                NavigationView navigationView = findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_wallpaper);
                item.setChecked(true);
                // Reuses the drawer handler. This replaces the container with a new main fragment,
                // pushes a back stack entry and counts an ad click, just as a tap would.
                onNavigationItemSelected(item);
            } else {
                shouldFinish = true;
                fromWallpapers = false;
            }
        }

        if (shouldFinish) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Pops the back stack, or finishes the activity when the stack is empty.
            super.onBackPressed();

            // After the pop, the title and checked drawer item are restored for the fragment now
            // on top. Positions 1 and 2 assume Categories and Favorites are the second and third
            // drawer items.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                Fragment f = fragmentManager.findFragmentById(R.id.fragmentContainer);
                if (f instanceof CategoriesFragment) {
                    setTitle("Categories");
                    NavigationView navigationView = findViewById(R.id.nav_view);
                    MenuItem item = navigationView.getMenu().getItem(1);
                    item.setChecked(true);
                } else if (f instanceof FavoritesFragment) {
                    setTitle("Favorites Wallpaper");
                    NavigationView navigationView = findViewById(R.id.nav_view);
                    MenuItem item = navigationView.getMenu().getItem(2);
                    item.setChecked(true);
                }
            }
        }

    }

    /**
     * Shows a dialog the user cannot dismiss and queues one GET for AppConfig.wallpapersUrl
     * through MyVolley. The success, parse-error and network-error paths each close the dialog. A
     * network error offers Retry, which calls this method again and builds a fresh dialog.
     */
    private void loadData() {
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();

        String url = AppConfig.wallpapersUrl;
        JsonObjectRequest obreq = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            //AdMob
                            JSONArray adMobArray = response.optJSONArray("AdMob");
                            // The ad block is optional. If it holds several entries, each
                            // overwrites the one before, so the last one wins.
                            if (adMobArray != null) {
                                for (int i = 0; i < adMobArray.length(); i++) {
                                    JSONObject responseObj = adMobArray.getJSONObject(i);

                                    AppConfig.appId = responseObj.getString("app_id");
                                    AppConfig.bannerId = responseObj.getString("banner_id");
                                    AppConfig.interstitialId = responseObj.getString("interstitial_id");
                                    AppConfig.interstitialClick = responseObj.getInt("interstitial_click");
                                    AppConfig.interstitialSlide = responseObj.getInt("interstitial_slide");

                                    // Sets AdManager's click counter to one below the configured
                                    // click interval.
                                    AdManager.clickCount = AppConfig.interstitialClick - 1;
                                }

                                // Each ID is compared with its cached copy and acted on only when
                                // it changed. For example, a banner ID equal to the cached one
                                // skips the reload, while a different one reloads the banner and
                                // stores the new value for the next launch.
                                if (!prefs.getString("MyAdsAppId", "").equals(AppConfig.appId)) {
                                    MobileAds.initialize(getApplicationContext(), AppConfig.appId);
                                    prefs.edit().putString("MyAdsAppId", AppConfig.appId).apply();
                                }

                                if (!prefs.getString("MyAdsBannerId", "").equals(AppConfig.bannerId)) {
                                    LinearLayout adLayout = findViewById(R.id.unitAds);
                                    AdManager.loadBanner(MainActivity.this, adLayout);
                                    prefs.edit().putString("MyAdsBannerId", AppConfig.bannerId).apply();
                                }

                                if (!prefs.getString("MyAdsInterstitialId", "").equals(AppConfig.interstitialId)) {
                                    AdManager.loadInterstitial(MainActivity.this);
                                    prefs.edit().putString("MyAdsInterstitialId", AppConfig.interstitialId).apply();
                                }
                            }

                            // Wallpapers is required: getJSONArray throws when it is missing, and
                            // control jumps to the catch below.
                            JSONArray wallpapersArray = response.getJSONArray("Wallpapers");
                            for (int i = 0; i < wallpapersArray.length(); i++) {
                                JSONObject responseObj = wallpapersArray.getJSONObject(i);
                                Wallpaper wallpaper = new Wallpaper();
                                wallpaper.setName(responseObj.getString("wallpaper_name"));
                                wallpaper.setCategory(responseObj.getString("wallpaper_category"));
                                wallpaper.setUrl(responseObj.getString("wallpaper_url"));
                                wallpaper.setTag(responseObj.getString("wallpaper_tag"));
                                wallpaper.setId(i);
                                // Because the list is static, a later successful load, for
                                // instance after the activity is recreated, appends only indices
                                // past the current size. With 10 stored entries and a 12-item
                                // response, items 10 and 11 are added and the first ten stay as
                                // they were.
                                if (wallpapers.size() <= i || wallpapers.get(i) == null) {
                                    wallpapers.add(wallpaper);
                                }
                            }

                            progressDialog.dismiss();

                            //show main fragment
                            WallpapersFragment mainWallpapersFragment = new WallpapersFragment();
                            // The new main fragment goes in only after the wallpaper list is
                            // filled. commitAllowingStateLoss lets the commit go through even if
                            // the response arrives after the activity has saved its state.
                            FragmentManager fragmentManager = getSupportFragmentManager();

                            fragmentManager.beginTransaction()
                                    .replace(R.id.fragmentContainer, mainWallpapersFragment, "mainWallpapers")
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss();

                            //Adding Categories
                            JSONArray categoriesArray = response.optJSONArray("Categories");
                            if (categoriesArray != null) {
                                // Clearing first keeps a reload from duplicating categories.
                                categories.clear();
                                for (int i = 0; i < categoriesArray.length(); i++) {
                                    JSONObject responseObj = categoriesArray.getJSONObject(i);
                                    StringPair category = new StringPair();
                                    category.first = responseObj.getString("category_image_url");
                                    category.second = responseObj.getString("category_name");
                                    categories.add(category);
                                }
                            } else {
                                // With no categories in the response, the drawer item is hidden,
                                // and any earlier categories list is left untouched.
                                NavigationView navigationView = findViewById(R.id.nav_view);
                                //Hiding the categories menu item
                                MenuItem menuCategory = navigationView.getMenu().findItem(R.id.nav_category);
                                if (menuCategory.isVisible()) {
                                    menuCategory.setVisible(false);
                                }
                            }

                            //Adding Recommendation Apps
                            JSONArray recommendationsArray = response.optJSONArray("Recommendations");
                            // Recommendations are optional. When present, they are appended to the
                            // list and the drawer submenu is built.
                            if (recommendationsArray != null) {
                                for (int i = 0; i < recommendationsArray.length(); i++) {
                                    JSONObject responseObj = recommendationsArray.getJSONObject(i);
                                    StringTriple recommendation = new StringTriple();
                                    recommendation.first = responseObj.getString("app_name");
                                    recommendation.second = responseObj.getString("app_icon");
                                    recommendation.third = responseObj.getString("app_package");
                                    recommendations.add(recommendation);
                                }
                                showRecommendations();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A catalogue without Wallpapers or one of their fields would leave
                            // the loading dialog up.
                            progressDialog.dismiss();
                            Toast.makeText(MainActivity.this, "Parsing error! Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stays null for any VolleyError type not listed, and the dialog then
                        // shows only its title and buttons.
                        String errorMsg = null;
                        if (error instanceof NetworkError) {
                            errorMsg = "Error while connecting to Internet. Please check your connection.";
                        } else if (error instanceof ServerError) {
                            errorMsg = "The server could not be found. Please try again later.";
                        } else if (error instanceof AuthFailureError) {
                            errorMsg = "Error while connecting to Internet. Please check your connection.";
                        } else if (error instanceof ParseError) {
                            errorMsg = "Parsing error! Please try again later.";
                        } else if (error instanceof NoConnectionError) {
                            errorMsg = "Error while connecting to Internet. Please check your connection.";
                        } else if (error instanceof TimeoutError) {
                            errorMsg = "Connection timeout! Please check your internet connection.";
                        }

                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(R.string.app_name);
                        // Cannot be cancelled, so the user must pick Retry or Exit.
                        builder.setCancelable(false);
                        builder.setMessage(errorMsg);
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                loadData();
                            }
                        });
                        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Ends the whole process, not just this activity.
                                System.exit(0);
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    }
                }
        );

        // add it to the RequestQueue
        MyVolley.getInstance().addToRequestQueue(obreq);
    }

    private void requestStoragePermission() {
        // Runtime permission checks apply from API 23. On older versions the manifest grant
        // applies at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasWriteStoragePermission = getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Scans the drawer menu for a submenu with id 27 and title "Recommended", and adds one only
     * when the scan finds none.
     */
    private void showRecommendations() {
        if (recommendations.size() > 0) {
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            int navItemsCount = navigationView.getMenu().size();
            Boolean subMenuExist = false;
            Menu navMenu = navigationView.getMenu();
            for (int i = 0; i < navItemsCount; i++) {
                MenuItem item = navMenu.getItem(i);
                SubMenu subMenu = item.getSubMenu();

                if (subMenu != null && subMenu.getItem().getTitle() == "Recommended" && subMenu.getItem().getItemId() == 27) {
                    subMenuExist = true;
                    break;
                }
            }

            if (!subMenuExist) {
                //Adding Menu Item
                SubMenu subMenu = navMenu.addSubMenu(0, 27, 0, "Recommended");
                for (int i = 0; i < recommendations.size(); i++) {
                    addRecommendedItem(subMenu, i, recommendations.get(i).first, recommendations.get(i).second);
                }
            }
        }
    }

    /**
     * The item is added only when its icon bitmap arrives. An icon that fails to load leaves no
     * item, and items appear in the order their downloads finish.
     */
    private void addRecommendedItem(final SubMenu subMenu, final Integer index, String title, String icon) {
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(icon)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        // Item ids are index + 28, so the third recommendation (index 2) gets 30.
                        // The lookup stops a second delivery for the same index from adding a
                        // duplicate.
                        if (subMenu.findItem(index + 28) == null) {
                            ImageView view = new ImageView(getApplicationContext());
                            view.setMaxHeight(18);
                            view.setMaxWidth(18);
                            int dpValue = 5; // bottom padding in dips
                            float d = getResources().getDisplayMetrics().density;
                            // Converts 5 dp to pixels, rounding to the nearest pixel: at density
                            // 2.0, 10.5 truncates to 10; at 1.5, 8.0 gives 8.
                            int margin = (int) (dpValue * d + 0.5f); // bottom padding in pixels
                            view.setPadding(0, 0, 0, margin);
                            view.setImageBitmap(resource);
                            subMenu
                                    .add(0, index + 28, 0, title)
                                    .setActionView(view);
                        }
                    }
                });
    }
}
