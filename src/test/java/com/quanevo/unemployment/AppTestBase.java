/*
 * Provides the shared JUnit lifecycle: one HTTP server is started per test class, and the app's
 * static state is reset before each test. After each test, the Volley queue is stopped and Glide
 * is torn down. The static helpers poll the main looper until a condition holds and reach the
 * showing fragment, its rows, drawer items and the latest dialog's buttons, so tests can drive
 * MainActivity the way a user would.
 */
package com.quanevo.unemployment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.quanevo.unemployment.ads.AdManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Serves the stub catalogue, starts the app as the host does and clears what the app keeps in
 * static fields between tests.
 */
public abstract class AppTestBase {
    private static HttpServer server;

    @BeforeClass
    public static void startCatalogue() throws Exception {
        server = CatalogueServer.start();
    }

    @AfterClass
    public static void stopCatalogue() {
        // A delay of 0 closes the server at once without waiting for exchanges in progress.
        server.stop(0);
    }

    @Before
    public void resetApp() throws Exception {
        // FileProvider keeps its roots, this test's folders, in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and needs reflection; a stale entry would resolve files against an
        // earlier test's directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Restored because some tests point it at another catalogue or at a port with no server.
        AppConfig.wallpapersUrl = "http://localhost:8765/catalogue.json";
        MainActivity.wallpapers.clear();
        MainActivity.favorites = new ArrayList<>();
        MainActivity.favoriteWallpapers.clear();
        MainActivity.categories.clear();
        // Each test counts interstitial clicks from zero, which the interstitial test's expected
        // sequence depends on.
        AdManager.clickCount = 0;
        CatalogueServer.requests.clear();
    }

    @After
    public void stopApp() {
        // Stopping the queue and tearing Glide down keeps one test's requests and image loads from
        // running into the next.
        MyVolley.getInstance().getRequestQueue().stop();
        Glide.tearDown();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms looper time give the ten seconds. The real 20 ms sleep lets
        // background threads, such as network responses, post their results.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Starts MainActivity and waits until the catalogue fills the main list. */
    static MainActivity launch() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Waits for both adapter items and laid-out children, because row() needs view holders to
        // exist.
        waitFor(() -> mainList(activity) != null && mainList(activity).getAdapter().getItemCount() > 0
                && mainList(activity).getChildCount() > 0);
        // One more idle runs callbacks queued during the last pass.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The fragment showing in the container. */
    static Fragment showing(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The list of the fragment showing in the container. */
    static RecyclerView mainList(MainActivity activity) {
        Fragment f = showing(activity);
        // Null before any fragment is attached, so launch's condition returns false instead of
        // throwing.
        return f == null ? null : (RecyclerView) f.getView();
    }

    /** A view of the given row of the list showing. */
    static View row(MainActivity activity, int position, int id) {
        // The position must be laid out; otherwise findViewHolderForAdapterPosition returns null.
        return mainList(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps a drawer item as NavigationView does. */
    static void drawer(MainActivity activity, int id) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Flags 0 send the tap through the menu's normal selection callback.
        navigationView.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the dialog showing last. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idled so the click's effects, such as fragment transactions, have run before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
