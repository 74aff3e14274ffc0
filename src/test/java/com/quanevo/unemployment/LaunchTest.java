/*
 * Covers startup and ads against the local catalogue server: a normal launch, an unreachable
 * server with a retry, an entry without its URL, recreation during a hanging request, row titles
 * and thumbnail URLs, the banner and the interstitial count. The failure cases start MainActivity
 * directly, because launch would wait for rows that never arrive.
 */
package com.quanevo.unemployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quanevo.unemployment.ads.AdManager;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, the main list, ads. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {
    @Test
    public void launchFillsTheListAndSavesTheAdIds() throws Exception {
        MainActivity activity = launch();
        assertEquals(4, mainList(activity).getAdapter().getItemCount());
        // The loading dialog shown at start is closed once the list has filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The catalogue's ad IDs are stored in the "MyAds" file under the MyAds-prefixed keys.
        SharedPreferences prefs = activity.getSharedPreferences("MyAds", Context.MODE_PRIVATE);
        assertEquals("stub-app-1", prefs.getString("MyAdsAppId", ""));
        assertEquals("stub-banner-1", prefs.getString("MyAdsBannerId", ""));
        assertEquals("stub-interstitial-1", prefs.getString("MyAdsInterstitialId", ""));
    }

    @Test
    public void unreachableCatalogueShowsTheErrorDialogAndRetryLoadsAgain() throws Exception {
        // Nothing listens on port 1, so the request fails with a connection error.
        AppConfig.wallpapersUrl = "http://localhost:1/catalogue.json";
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Error while connecting to Internet. Please check your connection.", message.getText().toString());

        // The URL is pointed back at the working catalogue before Retry, so the second load fills
        // four rows.
        AppConfig.wallpapersUrl = "http://localhost:8765/catalogue.json";
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> mainList(activity).getChildCount() == 4);
    }

    @Test
    public void aWallpaperWithoutItsUrlClosesTheLoadingDialogAndSaysSo() throws Exception {
        AppConfig.wallpapersUrl = "http://localhost:8765/missing-field.json";
        Robolectric.setupActivity(MainActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The parse failure is reported by a toast, and the loading dialog is dismissed as well.
        assertEquals("Parsing error! Please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
    }

    @Test
    public void recreatingWhileTheCatalogueLoadsClosesTheOldLoadingDialog() throws Exception {
        // This socket takes the request and never answers, so it stays in flight.
        try (ServerSocket silent = new ServerSocket(0)) {
            AppConfig.wallpapersUrl = "http://localhost:" + silent.getLocalPort() + "/catalogue.json";
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Recreate destroys the first activity while its request is still outstanding, and its
            // loading dialog has to close with it.
            controller.recreate();
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void rowsShowTitlesAndLoadTheRewrittenThumbnails() throws Exception {
        MainActivity activity = launch();
        assertEquals("Forest", ((TextView) row(activity, 0, R.id.wallpaperTitle)).getText().toString());
        assertEquals("Tower", ((TextView) row(activity, 3, R.id.wallpaperTitle)).getText().toString());
        // Rows request the thumbnail from the s320 path, rewritten from the catalogue's s1600 URL,
        // and the full-size image is never fetched.
        waitFor(() -> CatalogueServer.requests.contains("/s320/tower.png"));
        assertFalse(CatalogueServer.requests.contains("/s1600/tower.png"));
    }

    @Test
    public void bannerShowsInUnitAds() throws Exception {
        MainActivity activity = launch();
        LinearLayout unitAds = activity.findViewById(R.id.unitAds);
        assertEquals(View.VISIBLE, unitAds.getVisibility());
        // The banner is an AdView placed as the first child of unitAds.
        assertTrue(unitAds.getChildAt(0) instanceof AdView);
    }

    @Test
    public void interstitialShowsEveryInterstitialClickClicks() throws Exception {
        MainActivity activity = launch();
        // The catalogue's interstitial_click is 3, and loading leaves the count one short of it.
        int[] countsAfterEachClick = {0, 1, 2, 0};
        for (int expected : countsAfterEachClick) {
            // Each click on the settings item adds one to the interstitial count.
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected, AdManager.clickCount);
        }
    }
}
