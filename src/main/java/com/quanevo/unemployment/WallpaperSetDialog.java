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

    public WallpaperSetDialog(Context context, Bitmap bitmap, Uri uri, View view, String text) {
        this.context = context;
        this.bitmap = bitmap;
        this.uri = uri;
        this.view = view;
        this.text = text;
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
     * The message shows on the given view for a short time.
     */
    private void setWallpaperWithSnackbar(int messageId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Apply to the home screen and the lock screen
                WallpaperManager.getInstance(this.context).setBitmap(this.bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                WallpaperManager.getInstance(this.context).setBitmap(this.bitmap, null, true, WallpaperManager.FLAG_LOCK);
                Snackbar.make(this.view, messageId, Snackbar.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * which is the WallpaperManager target and messageId the toast text. Both are used only
     * when the "WallpaperSetBySystem" preference, true by default, is off; otherwise the image
     * goes to the system "Set as" chooser. getContext() on this Fragment class needs API 23, which
     * the API 24 check covers.
     */
    private void setWallpaperOrShare(int which, int messageId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("WallpaperSetBySystem", true)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(this.uri, "image/*");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra("justWallpaper", "image/*");
                    PackageManager packageManager = this.context.getPackageManager();
                    // MATCH_DEFAULT_ONLY gives the activities a chooser can start. Each one
                    // gets read and write access to the uri, because the user's pick is not
                    // known beforehand.
                    for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        this.context.grantUriPermission(resolveInfo.activityInfo.packageName, this.uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                    Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    // A null crop rect applies the whole bitmap, and true allows it to be backed
                    // up.
                    WallpaperManager.getInstance(this.context).setBitmap(this.bitmap, null, true, which);
                    Toast.makeText(this.context, messageId, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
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
                                setWallpaperOrShare(WallpaperManager.FLAG_SYSTEM, R.string.home_set);
                            }
                        };
                        handler.post(runnable);
                        return;
                    case 1:
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                setWallpaperOrShare(WallpaperManager.FLAG_LOCK, R.string.lock_screen_set);
                            }
                        };
                        handler.post(runnable);
                        return;
                    case 2:
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                setWallpaperWithSnackbar(R.string.both_set);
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
