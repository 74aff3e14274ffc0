/*
 * Checks where drawer items lead: each tap goes through AppTestBase.drawer, and the test reads the
 * next started activity's intent from Robolectric. Recommended apps from the catalogue appear as a
 * submenu with the numeric menu ids 27, 28 and 29. When package checking is on and only an
 * http/https handler exists, store links fall back to web URLs.
 */
package com.quanevo.unemployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drawer links, recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class DrawerLinksTest extends AppTestBase {
    @Test
    public void rateShareAndMoreStartTheirLinks() throws Exception {
        MainActivity activity = launch();
        drawer(activity, R.id.nav_rate);
        // Rate opens the market details page for this app's own package.
        assertEquals(Uri.parse("market://details?id=com.quanevo.unemployment"), shadowOf(activity).getNextStartedActivity().getData());
        drawer(activity, R.id.nav_share);
        // Share starts a chooser, so the text intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.quanevo.unemployment"));
        drawer(activity, R.id.nav_more);
        assertEquals(Uri.parse(AppConfig.moreUrl), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void recommendationsBecomeASubmenuWhoseItemsOpenTheirStorePage() throws Exception {
        MainActivity activity = launch();
        final Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The submenu appears only after the recommendations load. Id 27 is the "Recommended"
        // header, and 28 and 29 are the two apps, with Camera at 29.
        waitFor(() -> menu.findItem(28) != null && menu.findItem(29) != null);
        assertEquals("Recommended", menu.findItem(27).getTitle().toString());
        assertEquals("Camera", menu.findItem(29).getTitle().toString());
        drawer(activity, 29);
        assertEquals(Uri.parse("market://details?id=org.example.camera"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void withoutAMarketAppRateAndRecommendationsOpenTheWebStore() throws Exception {
        MainActivity activity = launch();
        final Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        waitFor(() -> menu.findItem(28) != null);
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, which sends the app down its web fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String rateWeb = "https://play.google.com/store/apps/details?id=com.quanevo.unemployment";
        // The recommendation fallback uses http, while Rate's uses https.
        String galleryWeb = "http://play.google.com/store/apps/details?id=org.example.gallery";
        // A browser is installed, but no app takes market: links.
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        // The browser is registered for VIEW on http and https only, so just the web URLs resolve.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);

        drawer(activity, R.id.nav_rate);
        assertEquals(Uri.parse(rateWeb), shadowOf(activity).getNextStartedActivity().getData());
        // Item 28 is the gallery recommendation.
        drawer(activity, 28);
        assertEquals(Uri.parse(galleryWeb), shadowOf(activity).getNextStartedActivity().getData());
    }
}
