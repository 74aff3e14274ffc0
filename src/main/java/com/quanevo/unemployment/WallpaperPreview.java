/*
 * Reads a parcelled list of wallpapers and a start index from the intent, builds one image page
 * per entry in list order, and shows them in a ViewPager. Because pages and the wallpapers field
 * share that order, the pager's current index picks the wallpaper directly. The set button fetches
 * that wallpaper as a bitmap through Glide, writes it as a PNG in the cache directory and exposes
 * it through the app's FileProvider. It then passes the bitmap, the URI, the button and the title
 * to WallpaperSetDialog.
 */
package com.quanevo.unemployment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quanevo.unemployment.adapter.WallpaperPagerAdapter;
import com.quanevo.unemployment.ads.AdManager;
import com.quanevo.unemployment.func.Wallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the wallpapers in "dataWallpaperImportant", opened at
 * "dataWallpaperImportantPosition". Each slide to another page counts toward the interstitial, and
 * the button offers the shown wallpaper to WallpaperSetDialog.
 */
public class WallpaperPreview extends AppCompatActivity {
    /**
     * In the same order as the pages, so pager.getCurrentItem() indexes it directly.
     */
    private List<Wallpaper> wallpapers;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preview);

        wallpapers = getIntent().getParcelableArrayListExtra("dataWallpaperImportant");
        List<Fragment> pages = new ArrayList<>();
        for (Wallpaper wallpaper : wallpapers) {
            // Each page carries only its URL and loads from that, so a page holds no reference to
            // the activity's list.
            Bundle args = new Bundle();
            args.putString("url", wallpaper.url);
            Fragment page = new PageFragment();
            page.setArguments(args);
            pages.add(page);
        }

        pager = findViewById(R.id.pager);
        pager.setAdapter(new WallpaperPagerAdapter(getSupportFragmentManager(), pages));
        // The start position is applied before the listener is attached, so opening at an index
        // does not count as a slide.
        pager.setCurrentItem(getIntent().getIntExtra("dataWallpaperImportantPosition", 0));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AdManager.countTapAndShow(true);
            }
        });

        findViewById(R.id.setWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper(view);
            }
        });
    }

    /**
     * Loads the shown wallpaper, saves it in the cache for the "Set as" chooser and opens the
     * dialog.
     */
    private void setWallpaper(final View view) {
        // Read when the button is tapped, so the dialog gets the page showing then rather than the
        // one opened first.
        final Wallpaper wallpaper = wallpapers.get(pager.getCurrentItem());
        // The bitmap arrives later on Glide's callback, and only a successful load reaches
        // onResourceReady, so nothing opens otherwise.
        Glide.with(this).asBitmap().load(wallpaper.url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
                try {
                    // A fixed name, so each use overwrites the previous file rather than adding
                    // another to the cache.
                    File file = new File(getCacheDir(), "wallpaper.png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // The quality argument has no effect for PNG, which is lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    // The authority is the package name plus ".provider"; getUriForFile throws
                    // unless it matches a provider declared for the app.
                    Uri uri = FileProvider.getUriForFile(WallpaperPreview.this, getPackageName() + ".provider", file);
                    new WallpaperSetDialog(WallpaperPreview.this, bitmap, uri, view, wallpaper.title)
                            .show(getFragmentManager(), "setWallpaper");
                } catch (IOException e) {
                    // If writing the file fails, the trace is printed and no dialog is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One page: the full image at "url".
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The ImageView built here is the page's whole view, and the placeholder and error
            // drawables cover the loading and failed states.
            ImageView image = new ImageView(getActivity());
            Glide.with(this)
                    .load(getArguments().getString("url"))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_loading).error(R.drawable.ic_error))
                    .into(image);
            return image;
        }
    }
}
