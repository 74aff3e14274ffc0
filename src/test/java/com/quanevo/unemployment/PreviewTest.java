/*
 * Robolectric tests of the wallpaper preview, the set-wallpaper dialog, the settings switch and
 * image sharing, built on AppTestBase's launch, row, drawer and waitFor helpers. The wallpapers
 * come either from the launched main activity or from a hand-made intent carrying
 * dataWallpaperImportant, and WallpaperPreview reads that extra. The WallpaperSetBySystem
 * preference decides whether the set dialog sends the image to a system chooser or sets it through
 * WallpaperManager. Some state is shared between tests: AdManager.clickCount, the default shared
 * preferences and the shadow's queue of started activities. Each getNextStartedActivity call
 * removes one intent from that queue.
 */
package com.quanevo.unemployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevo.unemployment.adapter.WallpaperAdapter;
import com.quanevo.unemployment.adapter.WallpaperAdapter2;
import com.quanevo.unemployment.ads.AdManager;
import com.quanevo.unemployment.func.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Preview, setting the wallpaper, settings, sharing an image. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends AppTestBase {
    @Test
    public void aThumbnailOpensThePreviewAtItsPositionAndEachSlideCounts() throws Exception {
        MainActivity activity = launch();
        row(activity, 2, R.id.wallpaperThumb).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperPreview.class.getName(), intent.getComponent().getClassName());
        // For this short list the extra carries 4 wallpapers, and the pager below opens at 2,
        // which is the tapped row's own index.
        assertEquals(4, intent.getParcelableArrayListExtra("dataWallpaperImportant").size());

        ViewPager pager = Robolectric.buildActivity(WallpaperPreview.class, intent).setup().get().findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // The catalogue's interstitial_slide is 2: the second slide shows it, which resets the clicks.
        AdManager.clickCount = 1;
        pager.setCurrentItem(3);
        // The first slide change leaves the count at 1; only the second change, on the next lines,
        // brings it back to 0.
        assertEquals(1, AdManager.clickCount);
        pager.setCurrentItem(2);
        assertEquals(0, AdManager.clickCount);
    }

    @Test
    public void bothAdaptersHandTheWallpapersWithin149OfALargeListsTappedOne() {
        Application app = RuntimeEnvironment.getApplication();
        List<Wallpaper> wallpapers = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            Wallpaper wallpaper = new Wallpaper();
            wallpaper.setName("w" + i);
            wallpaper.setUrl("http://localhost:8765/s1600/w" + i + ".png");
            wallpapers.add(wallpaper);
        }
        // Both adapters run the same checks. Each one gets a fresh RecyclerView with a layout
        // manager as the parent for inflating its view holder.
        for (RecyclerView.Adapter<RecyclerView.ViewHolder> adapter : List.of(new WallpaperAdapter2(app, wallpapers), new WallpaperAdapter(app, wallpapers))) {
            RecyclerView parent = new RecyclerView(app);
            parent.setLayoutManager(new LinearLayoutManager(app));
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            // Worked case: binding position 200 of 400 and tapping gives a window of 149 on each
            // side. That is indexes 51 to 349, which is 299 wallpapers, and the tapped one sits at
            // 200 - 51 = 149 in the window.
            adapter.onBindViewHolder(holder, 200);
            holder.itemView.findViewById(R.id.wallpaperThumb).performClick();
            // The adapters were built with the application, so the start is recorded on the
            // application's shadow and not on an activity's.
            Intent intent = shadowOf(app).getNextStartedActivity();
            List<Wallpaper> window = intent.getParcelableArrayListExtra("dataWallpaperImportant");
            assertEquals(299, window.size());
            assertEquals("w51", window.get(0).title);
            assertEquals(149, intent.getIntExtra("dataWallpaperImportantPosition", -1));
        }
    }

    @Test
    public void setWallpaperHandsTheImageToTheSystemChooserByDefault() throws Exception {
        WallpaperPreview preview = openPreview();
        chooseInSetDialog(preview, 0);
        // No preference is stored yet, so the switch reads as on, as the settings test also
        // checks. Option 0 therefore goes to the system: the started intent is a chooser whose
        // EXTRA_INTENT is the attach request for the provider's cached PNG.
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.parse("content://com.quanevo.unemployment.provider/cache/wallpaper.png"), attach.getData());
    }

    @Test
    public void withTheSystemSettingOffWallpaperManagerSetsHomeLockOrBoth() throws Exception {
        // commit writes the value before the preview opens, so the preview already reads the
        // switch as off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("WallpaperSetBySystem", false).commit();
        WallpaperPreview preview = openPreview();
        ShadowWallpaperManager wallpaperManager = shadowOf(WallpaperManager.getInstance(preview));

        chooseInSetDialog(preview, 0);
        assertNotNull(wallpaperManager.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(wallpaperManager.getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals("Home screen wallpaper set", ShadowToast.getTextOfLatestToast());

        chooseInSetDialog(preview, 1);
        assertNotNull(wallpaperManager.getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals("Lock screen wallpaper set", ShadowToast.getTextOfLatestToast());

        // Clearing both flags first means option 2's assertions cannot pass on the bitmaps left
        // over from options 0 and 1.
        WallpaperManager.getInstance(preview).clear(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
        chooseInSetDialog(preview, 2);
        assertNotNull(wallpaperManager.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(wallpaperManager.getBitmap(WallpaperManager.FLAG_LOCK));
        // Nothing was taken from the queue earlier, so null here means none of the three choices
        // went through the system chooser.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void theSetDialogRestoredAfterRecreationCloses() throws Exception {
        ActivityController<WallpaperPreview> controller = previewController();
        final WallpaperPreview preview = controller.get();
        preview.findViewById(R.id.setWallpaper).performClick();
        // waitFor is needed because the dialog fragment appears only after the click's transaction
        // has run.
        waitFor(() -> preview.getFragmentManager().findFragmentByTag("setWallpaper") != null);
        final WallpaperPreview recreated = controller.recreate().get();
        // After recreate the restored setWallpaper fragment must remove itself; the test passes
        // only once the tag is no longer found.
        waitFor(() -> recreated.getFragmentManager().findFragmentByTag("setWallpaper") == null);
    }

    @Test
    public void settingsAndAboutOpenSettingsWhereTheSwitchIsStored() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // This call takes the settings-menu intent off the queue, so the next call returns the one
        // started by the About drawer item.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer(activity, R.id.nav_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(((SwitchPreference) fragment.findPreference("WallpaperSetBySystem")).isChecked());
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Tapping the first row, the switch, turns it off and stores false. The read below
        // defaults to true, so only a stored false passes.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("WallpaperSetBySystem", true));
    }

    @Test
    public void shareWritesThePngToDownloadsAndSharesItThroughTheProvider() throws Exception {
        // The permission is granted before launch because launch itself asks for it, as the next
        // test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity activity = launch();
        // The share writes the loaded image, so the test waits until the thumbnail holds a bitmap
        // before tapping.
        waitFor(() -> ((ImageView) row(activity, 0, R.id.wallpaperThumb)).getDrawable() instanceof BitmapDrawable);
        row(activity, 0, R.id.wallpaperShare).performClick();

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.quanevo.unemployment.provider", uri.getAuthority());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The file name in Downloads is the last segment of the shared URI, and a length above 0
        // shows the PNG was actually written.
        assertTrue(new File(downloads, uri.getLastPathSegment()).length() > 0);
    }

    @Test
    public void withoutStoragePermissionShareExplainsInstead() throws Exception {
        MainActivity activity = launch();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // This drops whatever launch started, so the null below concerns only the share tap.
        shadowOf(activity).getNextStartedActivity();
        row(activity, 0, R.id.wallpaperShare).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the permission denied, the share shows the how_to_permission dialog and starts
        // nothing.
        assertEquals(activity.getString(R.string.how_to_permission), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static WallpaperPreview openPreview() {
        return previewController().get();
    }

    private static ActivityController<WallpaperPreview> previewController() {
        // The intent holds a single wallpaper whose URL is on the local catalogue server.
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.setName("Forest");
        wallpaper.setUrl("http://localhost:8765/s1600/forest.png");
        wallpapers.add(wallpaper);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperPreview.class)
                .putParcelableArrayListExtra("dataWallpaperImportant", wallpapers);
        return Robolectric.buildActivity(WallpaperPreview.class, intent).setup();
    }

    /** Taps "Set wallpaper", waits for the dialog and picks the option at position. */
    private static void chooseInSetDialog(final WallpaperPreview preview, int position) throws Exception {
        preview.findViewById(R.id.setWallpaper).performClick();
        waitFor(() -> preview.getFragmentManager().findFragmentByTag("setWallpaper") != null);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The id argument is the position as well. The wait after the click lets callers make
        // their assertions only once the dialog is gone.
        options.performItemClick(options.getChildAt(position), position, position);
        waitFor(() -> preview.getFragmentManager().findFragmentByTag("setWallpaper") == null);
    }
}
