package com.quanevo.unemployment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

/**
 * The fragment takes its inputs through this constructor and keeps them only in fields, not in an
 * arguments Bundle, so the ValidFragment lint check is suppressed.
 */
@SuppressLint("ValidFragment")
public class WallpaperSetDialog extends DialogFragment {
    Bitmap bitmap;
    Context context;
    String text;
    Uri uri;
    View view;

    public WallpaperSetDialog(Context context, Bitmap bitmap, Uri uri, View view, String str) {
        this.context = context;
        this.bitmap = bitmap;
        this.uri = uri;
        this.view = view;
        this.text = str;
    }

    /**
     * Used by the system to restore the fragment after the activity is recreated. That copy lacks
     * the bitmap and views passed above, so it closes instead of showing.
     */
    public WallpaperSetDialog() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.bitmap == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    /**
     * Below API 24 this does nothing. Home is set before lock, so an IOException from the first
     * call leaves the lock screen unchanged. Either failure skips the Snackbar and is only logged.
     * Message i shows on the given view for a short time (-1).
     */
    private void setWallpaperWithSnackbar(int i) {
        if (Build.VERSION.SDK_INT >= 24) {
            WallpaperManager instance;
            try {
                // Apply to the home screen (1) and the lock screen (2)
                instance = WallpaperManager.getInstance(this.context);
                Bitmap bitmap = this.bitmap;
                Rect rect = null;
                instance.setBitmap(bitmap, rect, true, 1);
                instance = WallpaperManager.getInstance(this.context);
                bitmap = this.bitmap;
                instance.setBitmap(bitmap, rect, true, 2);
                Snackbar snackbar = Snackbar.make(this.view, i, -1);
                snackbar.show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * i is the WallpaperManager target (1 home, 2 lock) and i2 the toast text. Both are used only
     * when the "WallpaperSetBySystem" preference, true by default, is off; otherwise the image
     * goes to the system "Set as" chooser. getContext() on this Fragment class needs API 23, which
     * the API 24 check covers.
     */
    private void setWallpaperOrShare(int i, int i2) {
        if (Build.VERSION.SDK_INT >= 24) {
            if (Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("WallpaperSetBySystem", true)).booleanValue()) {
                try {
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(this.uri, "image/*");
                    intent.setFlags(3);
                    intent.putExtra("justWallpaper", "image/*");
                    PackageManager packageManager = this.context.getPackageManager();
                    // 65536 is MATCH_DEFAULT_ONLY, the activities a chooser can start. Each one
                    // gets read and write access (3) to the uri, because the user's pick is not
                    // known beforehand.
                    for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 65536)) {
                        String str = resolveInfo.activityInfo.packageName;
                        this.context.grantUriPermission(str, this.uri, 3);
                    }
                    startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                    Toast.makeText(this.context, e.getMessage(), 0).show();
                }
            } else {
                WallpaperManager instance;
                try {
                    instance = WallpaperManager.getInstance(this.context);
                    Bitmap bitmap = this.bitmap;
                    Rect rect = null;
                    // A null crop rect applies the whole bitmap, and true allows it to be backed
                    // up.
                    instance.setBitmap(bitmap, rect, true, i);
                    Toast.makeText(this.context, i2, 0).show();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // Positions must follow the order of R.array.set_wallpaper_options: 0 home, 1 lock screen,
        // 2 both.
        builder.setTitle(R.string.set_wallpaper).setItems(R.array.set_wallpaper_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Handler handler;
                Runnable runnable;
                switch (i) {
                    case 0:
                        // Posting runs the work in a later main-thread message, after this click
                        // callback returns; setBitmap still runs on the main thread.
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                WallpaperSetDialog wallpaperSetDialog = WallpaperSetDialog.this;
                                wallpaperSetDialog.setWallpaperOrShare(1, R.string.home_set);
                            }
                        };
                        handler.post(runnable);
                        return;
                    case 1:
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                WallpaperSetDialog wallpaperSetDialog = WallpaperSetDialog.this;
                                wallpaperSetDialog.setWallpaperOrShare(2, R.string.lock_screen_set);
                            }
                        };
                        handler.post(runnable);
                        return;
                    case 2:
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                WallpaperSetDialog wallpaperSetDialog = WallpaperSetDialog.this;
                                wallpaperSetDialog.setWallpaperWithSnackbar(R.string.both_set);
                            }
                        };
                        handler.post(runnable);
                        return;
                    default:
                        return;
                }
            }
        });
        return builder.create();
    }
}
