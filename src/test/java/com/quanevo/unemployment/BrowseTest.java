/*
 * Each test launches MainActivity through AppTestBase and drives it with views, Back presses and
 * dialog buttons. It then checks adapter counts, visible rows, saved preferences and the shared
 * static lists. The catalogue served locally has four wallpapers, with Forest first. Two of them
 * match "city" by title or category, and one matches "sea". It has two categories, with City
 * second, whose two wallpapers start with Bridge.
 */
package com.quanevo.unemployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Search and back, the favourite toggle, the favourites screen, categories. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {
    /**
     * Full-size URLs as the catalogue lists them. Favourites are saved as these URLs, and FOREST
     * is the first wallpaper's.
     */
    private static final String FOREST = "http://localhost:8765/s1600/forest.png";
    private static final String BRIDGE = "http://localhost:8765/s1600/bridge.png";

    @Test
    public void searchFiltersByTitleOrCategoryAndAnEmptyQueryRestores() throws Exception {
        final MainActivity activity = launch();
        // The menu, and with it the static SearchView, appears after launch returns, hence a
        // second wait.
        waitFor(() -> WallpapersFragment.getSearchView() != null);
        SearchView searchView = WallpapersFragment.getSearchView();
        // On a device performFiltering runs on a worker thread (Robolectric runs the whole filter
        // at once), so it must leave the shown list to publishResults.
        Filter filter = ((Filterable) mainList(activity).getAdapter()).getFilter();
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        // Running only performFiltering must leave the count at 4, which shows the filter changes
        // the displayed list in publishResults alone.
        performFiltering.invoke(filter, "city");
        assertEquals(4, mainList(activity).getAdapter().getItemCount());
        searchView.setQuery("city", false);
        // setQuery with submit false goes through onQueryTextChange, which filters down to the two
        // matches.
        waitFor(() -> mainList(activity).getAdapter().getItemCount() == 2);
        searchView.setQuery("SEA", false);
        // "SEA" in upper case still finds the one entry titled Sea, so the match ignores case.
        waitFor(() -> mainList(activity).getAdapter().getItemCount() == 1);
        assertEquals("Sea", ((TextView) row(activity, 0, R.id.wallpaperTitle)).getText().toString());
        searchView.setQuery("", false);
        // An empty query brings back all four entries.
        waitFor(() -> mainList(activity).getAdapter().getItemCount() == 4);
    }

    @Test
    public void backClosesTheDrawerThenCollapsesSearchThenAsksToExit() throws Exception {
        MainActivity activity = launch();
        waitFor(() -> WallpapersFragment.getSearchView() != null);
        final DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawerLayout.openDrawer(GravityCompat.START, false);
        SearchView searchView = WallpapersFragment.getSearchView();
        // Expands the search box, which the second Back should collapse.
        searchView.setIconified(false);

        activity.onBackPressed();
        // Robolectric draws no frames, so the test runs the drawer's closing animation itself.
        waitFor(() -> {
            drawerLayout.computeScroll();
            return !drawerLayout.isDrawerOpen(GravityCompat.START);
        });
        // The first Back only closes the drawer and leaves search expanded.
        assertFalse(searchView.isIconified());
        activity.onBackPressed();
        assertTrue(searchView.isIconified());
        activity.onBackPressed();
        // With drawer and search both closed, Back falls through to the exit dialog.
        assertEquals("Do you want to exit?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // No keeps the activity; the next Back shows the dialog again, and Yes finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heartAsksThenYesAddsAndRemovesTheFavouriteAndSavesIt() throws Exception {
        MainActivity activity = launch();
        // The heart on row 0, Forest, asks first, and answering No changes nothing.
        row(activity, 0, R.id.wallpaperFavorite).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(MainActivity.favorites.isEmpty());

        row(activity, 0, R.id.wallpaperFavorite).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Yes adds the URL, and the list is saved as a JSON array under "favorites".
        assertEquals("[\"" + FOREST + "\"]", savedFavorites());
        // Wallpaper does not override equals, so this checks that the same object was added to
        // favoriteWallpapers.
        assertEquals(MainActivity.wallpapers.get(0), MainActivity.favoriteWallpapers.get(0));

        // A third tap on the row, now a favourite, removes it after Yes from both the saved text
        // and the list.
        row(activity, 0, R.id.wallpaperFavorite).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[]", savedFavorites());
        assertTrue(MainActivity.favoriteWallpapers.isEmpty());
    }

    @Test
    public void favouritesSavedBeforeAStartShowAndDeleteRemovesOneAfterYes() throws Exception {
        // commit writes synchronously, so the saved favourite is in place before launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("favorites", "[\"" + BRIDGE + "\"]").commit();
        final MainActivity activity = launch();
        drawer(activity, R.id.nav_favorites);
        // Only Bridge was saved, so the favourites screen has exactly one row.
        waitFor(() -> showing(activity) instanceof FavoritesFragment && mainList(activity).getChildCount() == 1);
        assertEquals("Bridge", ((TextView) row(activity, 0, R.id.wallpaperTitle)).getText().toString());

        // On this screen the heart deletes; after Yes the row disappears and the saved array is
        // empty.
        row(activity, 0, R.id.wallpaperFavorite).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[]", savedFavorites());
        waitFor(() -> mainList(activity).getChildCount() == 0);

        // Back from favourites returns to the wallpaper list instead of asking to exit.
        activity.onBackPressed();
        waitFor(() -> showing(activity) instanceof WallpapersFragment);
    }

    @Test
    public void aCategoryTileOpensItsWallpapersAndBackReturnsToCategoriesThenTheMainList() throws Exception {
        final MainActivity activity = launch();
        drawer(activity, R.id.nav_category);
        waitFor(() -> showing(activity) instanceof CategoriesFragment && mainList(activity).getChildCount() == 2);
        // City is the second of the two category tiles.
        assertEquals("City", ((TextView) row(activity, 1, R.id.catTitle)).getText().toString());
        // The tile image request reaching the server shows the tile loads its thumbnail.
        waitFor(() -> CatalogueServer.requests.contains("/categories/city.png"));

        row(activity, 1, R.id.catImage).performClick();
        // Tapping the tile adds the category list under the tag "wallpaperByCategoryNoExit"; it
        // holds City's two wallpapers, Bridge first.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("wallpaperByCategoryNoExit") == showing(activity)
                && mainList(activity).getChildCount() == 2);
        assertEquals("Bridge", ((TextView) row(activity, 0, R.id.wallpaperTitle)).getText().toString());

        activity.onBackPressed();
        waitFor(() -> showing(activity) instanceof CategoriesFragment);
        // Back pops to the categories screen and restores its title.
        assertEquals("Categories", activity.getTitle().toString());
        activity.onBackPressed();
        // A second Back returns to the main list tagged "mainWallpapers" without finishing the
        // activity.
        waitFor(() -> showing(activity) instanceof WallpapersFragment && showing(activity).getTag().equals("mainWallpapers"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCatalogueWithoutCategoriesHidesTheDrawerItem() throws Exception {
        // This catalogue has no categories, so the category item must be hidden.
        AppConfig.wallpapersUrl = "http://localhost:8765/no-categories.json";
        MainActivity activity = launch();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertFalse(navigationView.getMenu().findItem(R.id.nav_category).isVisible());
    }

    private static String savedFavorites() {
        // Returns "" when nothing was saved, which keeps an absent value apart from "[]".
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("favorites", "");
    }
}
