/*
 * Binds Wallpaper entries to rows from item_view_wallpaper, each with a thumbnail, a title, a
 * share button and a button that removes the entry from favorites. A thumbnail tap opens
 * WallpaperPreview with the list, or a window of it, and the tapped position. The remove button
 * asks first, then edits the shared MainActivity.favorites and favoriteWallpapers, saves favorites
 * to the default SharedPreferences as JSON and redraws the list. Sharing writes the thumbnail's
 * current bitmap to a PNG in the public Downloads folder and offers it through a chooser, once the
 * storage write permission is held.
 */
package com.quanevo.unemployment.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.quanevo.unemployment.MainActivity;
import com.quanevo.unemployment.R;
import com.quanevo.unemployment.WallpaperPreview;
import com.quanevo.unemployment.ads.AdManager;
import com.quanevo.unemployment.func.Wallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallpaperAdapter extends Adapter<ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Wallpaper> items;

    class WallpaperViewHolder extends ViewHolder {
        boolean favorite = false;
        ImageView shareButton;
        ImageView thumbnail;
        ImageView favoriteButton;
        TextView titleView;

        private WallpaperViewHolder(View view) {
            super(view);
            this.shareButton = view.findViewById(R.id.wallpaperShare);
            this.thumbnail = view.findViewById(R.id.wallpaperThumb);
            this.favoriteButton = view.findViewById(R.id.wallpaperFavorite);
            this.titleView = view.findViewById(R.id.wallpaperTitle);
        }
    }

    public WallpaperAdapter(Context context, List<Wallpaper> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = list;
    }

    /**
     * Needs the storage write permission because the image is first written to the public
     * Downloads folder. With it, the file uri goes out through an ACTION_SEND chooser; a null uri
     * from createShareUri ends in an error toast instead.
     */
    private void shareImage(ImageView imageView) {
        if (hasStoragePermission()) {
            Uri uri = createShareUri(imageView);
            if (uri != null) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                PackageManager packageManager = this.context.getPackageManager();
                // These flags grant read and write on the uri. Every activity able to receive the
                // share gets that grant, since the chooser target is not known yet.
                for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    this.context.grantUriPermission(resolveInfo.activityInfo.packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                this.context.startActivity(Intent.createChooser(intent, "Share Image"));
                return;
            }
            Toast.makeText(this.context, "Error while trying to share", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without the permission nothing is requested here. The dialog only explains how to grant
        // it, cannot be cancelled, and its OK button just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(R.string.how_to_permission).setCancelable(false).setTitle(R.string.storage_required_title).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    private boolean hasStoragePermission() {
        // Below API 23 permissions are granted at install, so only newer releases are checked at
        // runtime.
        return Build.VERSION.SDK_INT >= 23 ? this.context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED : true;
    }

    /**
     * Returns null when the thumbnail's drawable is not a BitmapDrawable, when the Downloads
     * folder is missing and cannot be created, or when writing the file fails; that IOException is
     * only logged.
     */
    private Uri createShareUri(ImageView imageView) {
        Uri uri = null;
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            if (!(file.exists() ? true : file.mkdirs())) {
                return null;
            }
            try {
                // createTempFile puts random characters between the prefix and the suffix, so two
                // shares in the same millisecond still get separate files.
                File createTempFile = File.createTempFile("share_image_" + System.currentTimeMillis(), ".png", file);
                file = createTempFile;
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // For PNG the quality value is ignored, since the format is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
                return Build.VERSION.SDK_INT > 23 ? FileProvider.getUriForFile(this.context, this.context.getApplicationContext().getPackageName() + ".provider", file) : Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
                return uri;
            }
        }
        return uri;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) viewHolder;
        wallpaperViewHolder.titleView.setText(this.items.get(i).title);
        // Rewrites the url before loading: "/s1600/" becomes "/s320/" and "/originals/" becomes
        // "/236x/". For urls containing pinimg.com the last three characters are forced to "jpg",
        // so ".../originals/ab/c.png" loads as ".../236x/ab/c.jpg". The url stored in items is not
        // changed.
        String url = this.items.get(i).url;
        url = url.replace("/s1600/", "/s320/");
        url = url.replace("/originals/", "/236x/");
        if (url.toLowerCase().contains("pinimg.com")) {
            if (!url.substring(url.length() - 3).equals("jpg")) {
                url = url.substring(0, url.length() - 3) + "jpg";
            }
        }
        // Glide shows ic_loading while fetching and ic_error on failure, centre-crops the result,
        // and caches both the fetched data and the resized result on disk.
        Glide.with(this.context).load(url).apply(new RequestOptions().placeholder(R.drawable.ic_loading).error(R.drawable.ic_error).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(wallpaperViewHolder.thumbnail);
        wallpaperViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WallpaperAdapter.this.context, WallpaperPreview.class);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                // context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // At most 299 entries are copied, which is all of them when the list is shorter
                // than 300. The tapped entry's index in the copy is sent as
                // dataWallpaperImportantPosition, and the entries travel as Parcelables.
                ArrayList arrayList = new ArrayList();
                int index = 0;
                int selectedPosition;
                if (WallpaperAdapter.this.items.size() < 300) {
                    while (index < WallpaperAdapter.this.items.size()) {
                        arrayList.add(index, WallpaperAdapter.this.items.get(index));
                        index++;
                    }
                    intent.putParcelableArrayListExtra("dataWallpaperImportant", arrayList);
                    selectedPosition = i;
                } else {
                    // Large lists are cut down to the items within 150 of the tapped one
                    selectedPosition = 0;
                    // Keeps the indices strictly between i - 150 and i + 150. selectedPosition
                    // takes count when index reaches i, before i is added, so it equals the number
                    // of entries kept ahead of it. With 1000 items and i = 500, indices 351 to 649
                    // are kept (299 entries) and the position is 149; with i = 10, indices 0 to
                    // 159 are kept and the position stays 10.
                    int count = 0;
                    while (index < WallpaperAdapter.this.items.size()) {
                        if (index == i) {
                            selectedPosition = count;
                        }
                        if (index > i - 150 && index < i + 150) {
                            arrayList.add(count, WallpaperAdapter.this.items.get(index));
                            count++;
                        }
                        index++;
                    }
                    intent.putParcelableArrayListExtra("dataWallpaperImportant", arrayList);
                }
                intent.putExtra("dataWallpaperImportantPosition", selectedPosition);
                WallpaperAdapter.this.context.startActivity(intent);
                AdManager.countClickAndShow(true);
            }
        });
        try {
            // The button always shows the delete icon here. If loading it fails, the error is only
            // logged and the button keeps the layout's image.
            wallpaperViewHolder.favoriteButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_delete));
        } catch (Exception e) {
            e.printStackTrace();
        }
        wallpaperViewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks in a dialog that cannot be cancelled; No only closes it.
                View inflate = ((LayoutInflater) WallpaperAdapter.this.context.getSystemService("layout_inflater")).inflate(R.layout.text_dialog, null);
                ((TextView) inflate.findViewById(R.id.messageDelete)).setText("Do you want to remove it from favorites wallpapers");
                AlertDialog.Builder builder = new AlertDialog.Builder(WallpaperAdapter.this.context);
                builder.setTitle("Remove from favorites wallpapers");
                builder.setView(inflate);
                builder.setCancelable(false);
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Removes by the bound position i: the url from MainActivity.favorites and
                        // the Wallpaper from favoriteWallpapers, then redraws every row. Saving
                        // comes after the removal, so the JSON written under "favorites" already
                        // lacks the entry, and apply writes it in the background.
                        MainActivity.favorites.remove(WallpaperAdapter.this.items.get(i).url);
                        MainActivity.favoriteWallpapers.remove(WallpaperAdapter.this.items.get(i));
                        WallpaperAdapter.this.notifyDataSetChanged();
                        String json = new Gson().toJson(MainActivity.favorites);
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(WallpaperAdapter.this.context).edit();
                        editor.putString("favorites", json);
                        editor.apply();
                        Toast.makeText(WallpaperAdapter.this.context, "Success!", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.create().show();
                // Counted as an ad click as soon as the dialog opens, whatever the answer.
                AdManager.countClickAndShow(true);
            }
        });
        wallpaperViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares whatever bitmap Glide has put into the thumbnail, not a fresh download of
                // the full url.
                WallpaperAdapter.this.shareImage(wallpaperViewHolder.thumbnail);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = this.inflater.inflate(R.layout.item_view_wallpaper, viewGroup, false);
        return new WallpaperViewHolder(inflate);
    }
}
