/*
 * Backs a RecyclerView grid of Wallpaper items, each with a title, a Glide-loaded thumbnail, a
 * share button and a favorite toggle, and filters the grid by a text query. getFilter builds a new
 * shown list on a worker thread, and publishResults swaps it into items, which getItemCount and
 * onBindViewHolder read. Tapping a thumbnail opens WallpaperPreview with the list, or a window of
 * it, and the tapped index. Sharing writes the shown bitmap to a PNG and sends it through a
 * chooser. Favoriting edits static lists in MainActivity and saves the URL list as JSON.
 */
package com.quanevo.unemployment.adapter;

import android.Manifest;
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
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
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

public class WallpaperAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context context;
    private LayoutInflater inflater;
    /**
     * items is the list currently shown and indexed by position; allItems is the unfiltered source
     * that the filter searches.
     */
    private List<Wallpaper> items;
    private List<Wallpaper> allItems;

    /**
     * The caller's list is stored in both fields as the same object, so the two refer to it until
     * a non-empty filter replaces items.
     */
    public WallpaperAdapter2(Context context, List<Wallpaper> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = data;
        allItems = data;
    }

    /**
     * Without storage permission this only shows an explanatory dialog and never requests the
     * permission; with it, a null URI from createShareUri ends in an error toast.
     */
    private void shareImage(ImageView img) {

        if (hasStoragePermission()) {


            Uri bmpUri = createShareUri(img);

            if (bmpUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setDataAndType(bmpUri, "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

// Grant permissions
                List<ResolveInfo> resInfoList = context.getPackageManager()
                        .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // Each activity that can handle the intent is also granted read and write access
                // to the URI directly, on top of the intent flags, so whichever target the chooser
                // picks can open a FileProvider content URI.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, bmpUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
            } else {
                // ...sharing failed, handle error
                Toast.makeText(context, "Error while trying to share", Toast.LENGTH_SHORT).show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The OK handler is empty, so the dialog only informs; setCancelable(false) makes OK
            // the only way to close it.
            builder.setMessage(R.string.how_to_permission).setCancelable(false).setTitle(R.string.storage_required_title).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            final AlertDialog ad = builder.create();
            ad.show();
        }
    }

    private boolean hasStoragePermission() {
        // Runtime permission checks exist from Android M (API 23); earlier versions grant manifest
        // permissions at install, so true is returned there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (result == PackageManager.PERMISSION_GRANTED)
                return true;
            else
                return false;
        } else return true;
    }

    // Returns the URI path to the Bitmap displayed in specified ImageView
    private Uri createShareUri(ImageView imageView) {
        // Stays null, and is returned as null, when the drawable is not a BitmapDrawable, when the
        // Downloads directory can't be created, or when writing the file throws IOException.
        Uri bmpUri = null;
        if (imageView.getDrawable() instanceof BitmapDrawable) {

            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            // Store image in the public Downloads directory
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File rootDataDir = new File(path);
            boolean success = true;
            if (!rootDataDir.exists()) {
                success = rootDataDir.mkdirs();
            }

            if (success) {
                File file = null;
                try {
                    // createTempFile adds its own random digits after the prefix, so names don't
                    // clash; each share leaves a new PNG in Downloads.
                    file = File.createTempFile("share_image_" + System.currentTimeMillis(), ".png", rootDataDir);

                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // The quality value is ignored for PNG, which is lossless.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    }

                    if (Build.VERSION.SDK_INT > 23) {
                        bmpUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    } else {
                        bmpUri = Uri.fromFile(file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmpUri;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                // An empty query restores the full list. Otherwise the match is a case-insensitive
                // substring on title or category, and the allItems order is kept. This runs on a
                // worker thread, so the shown list changes only in publishResults.
                List<Wallpaper> result;
                if (charString.isEmpty()) {
                    result = allItems;
                } else {
                    ArrayList<Wallpaper> filteredList = new ArrayList<>();
                    for (Wallpaper wallpaper : allItems) {
                        // match on title or category
                        if (wallpaper.title.toLowerCase().contains(charString.toLowerCase()) || wallpaper.category.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(wallpaper);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // items now refers either to allItems itself or to a fresh filtered list, and
                // notifyDataSetChanged rebinds every row because old positions no longer match.
                items = (ArrayList<Wallpaper>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Every holder comes from onCreateViewHolder, so the cast holds.
        final WallpaperHolder wallpaperHolder = (WallpaperHolder) viewHolder;

        wallpaperHolder.title.setText(items.get(position).title);

        // Only the loaded URL is rewritten ("/s1600/" to "/s320/", "/originals/" to "/236x/");
        // Wallpaper.url itself is unchanged, and favorites keep using it.
        String url = items.get(position).url
                .replace("/s1600/", "/s320/")
                .replace("/originals/", "/236x/");
        // Fix Pinterest jpeg extension
        if (url.toLowerCase().contains("pinimg.com")) {
            // For pinimg.com URLs the last three characters are forced to "jpg", so ".../a.png"
            // becomes ".../a.jpg"; a URL already ending in "jpg" is left alone.
            if (!url.substring((url.length() - 3)).equals("jpg")) {
                url = url.substring(0, (url.length() - 3)) + "jpg";
            }
        }

        // Glide shows ic_loading while loading and ic_error on failure, crops to fill the
        // thumbnail, and caches both the source and the resized image on disk.
        Glide.with(context).
                load(url).
                apply(new RequestOptions().
                        placeholder(R.drawable.ic_loading).
                        error(R.drawable.ic_error).
                        centerCrop().
                        diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(wallpaperHolder.thumb);

        // Listeners are set again on every bind, so a recycled holder does not act on the row it
        // showed before.
        wallpaperHolder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WallpaperPreview.class);
                // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a Context that may not
                // be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ArrayList<Wallpaper> dataPreview = new ArrayList<Wallpaper>();
                int pos = position;
                int j = 0;
                // Lists under 300 items are passed whole and pos stays the tapped position; larger
                // lists send only the items within 149 places either side, at most 299 items.
                if ((items.size()) < 300) {
                    for (int i = 0; i < (items.size()); i++) {
                        dataPreview.add(i, items.get(i));
                    }
                    intent.putParcelableArrayListExtra("dataWallpaperImportant", dataPreview);
                } else {
                    // only pass a window of items around the clicked one
                    pos = 0;
                    // pos is set before the item is added, so it equals the tapped item's index
                    // inside dataPreview; e.g. position 500 keeps indices 351 to 649, 149 items
                    // precede it, so pos is 149, while position 10 keeps 0 to 159 and pos stays
                    // 10.
                    for (int i = 0; i < items.size(); i++) {
                        if (i == position) {
                            pos = j;
                        }
                        if (i > (position - 150) && i < (position + 150)) {
                            dataPreview.add(j, items.get(i));
                            j++;
                        }
                    }
                    intent.putParcelableArrayListExtra("dataWallpaperImportant", dataPreview);
                }
                intent.putExtra("dataWallpaperImportantPosition", pos);
                context.startActivity(intent);

                // Counts toward the interstitial click interval after the preview has been
                // started.
                AdManager.countClickAndShow(true);
            }
        });

        // Favorite button status
        try {
            // isFavorite and the icon are set anew on each bind from whether this row's URL is in
            // MainActivity.favorites, so a recycled holder never keeps another row's state; any
            // exception is only printed.
            if (MainActivity.favorites.contains(items.get(position).url)) {
                wallpaperHolder.isFavorite = true;
                wallpaperHolder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_true));
            } else {
                wallpaperHolder.isFavorite = false;
                wallpaperHolder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_false));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Share image
        wallpaperHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares whatever bitmap the thumbnail holds at that moment, which is the cropped,
                // resized image Glide loaded rather than the file at the full URL.
                shareImage(wallpaperHolder.thumb);
            }
        });

        // Add to or remove from favorites
        wallpaperHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater factory = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                final View textEntryView = factory.inflate(R.layout.text_dialog, null);
                ((TextView) textEntryView.findViewById(R.id.messageDelete)).setText(wallpaperHolder.isFavorite ?
                        "Do you want to remove it from favorites wallpapers" :
                        "Do you want to add it to favorites wallpapers"
                );

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The title and message both follow isFavorite at the moment of the tap.
                builder.setTitle(wallpaperHolder.isFavorite ? "Remove from favorites wallpapers" : "Add to favorite wallpapers");
                builder.setView(textEntryView);
                builder.setCancelable(false);

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A search published while the dialog was open may have removed the row.
                        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        if (wallpaperHolder.isFavorite) {
                            // The current adapter position is used instead of the bound position,
                            // because filtering or rebinding may have moved the row since this
                            // listener was set; the URL list and the Wallpaper list change
                            // together.
                            MainActivity.favorites.remove(items.get(viewHolder.getAdapterPosition()).url);
                            MainActivity.favoriteWallpapers.remove(items.get(viewHolder.getAdapterPosition()));
                            wallpaperHolder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_false));
                            wallpaperHolder.isFavorite = false;
                        } else {
                            MainActivity.favorites.add(items.get(viewHolder.getAdapterPosition()).url);
                            MainActivity.favoriteWallpapers.add(items.get(viewHolder.getAdapterPosition()));
                            wallpaperHolder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_true));
                            wallpaperHolder.isFavorite = true;
                        }

                        // Only the URL list is saved, as JSON under the "favorites" key; apply()
                        // writes it asynchronously.
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("favorites", new Gson().toJson(MainActivity.favorites));
                        editor.apply();

                        Toast.makeText(context, "Success!", Toast.LENGTH_SHORT).show();
                    }
                });

                AlertDialog helpDialog = builder.create();
                helpDialog.show();

                // Opening the dialog counts as an ad click whether or not the user confirms.
                AdManager.countClickAndShow(true);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so the item layout's parameters are applied but RecyclerView
        // attaches the view itself.
        View view = inflater.inflate(R.layout.item_view_wallpaper, viewGroup, false);
        WallpaperHolder viewHolder = new WallpaperHolder(view);
        return viewHolder;
    }

    class WallpaperHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        ImageView shareButton;
        ImageView favoriteButton;
        TextView title;
        /**
         * Mirrors the shown icon, so the dialog knows whether to add or remove; it is set on each
         * bind and after each confirmed change.
         */
        boolean isFavorite = false;

        public WallpaperHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.wallpaperThumb);
            favoriteButton = itemView.findViewById(R.id.wallpaperFavorite);
            shareButton = itemView.findViewById(R.id.wallpaperShare);
            title = itemView.findViewById(R.id.wallpaperTitle);
        }
    }

}
