/*
 * Binds a list of StringPair entries to rows inflated from cat_view_item. Each row loads the
 * pair's first value as an image with Glide and shows its second value as the title. Tapping a
 * row's image opens a WallpapersFragment whose "theCategory" argument is that second value, then
 * reports the tap to AdManager. The constructor's context is cast to AppCompatActivity on each
 * tap, so it must be one.
 */
package com.quanevo.unemployment.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quanevo.unemployment.R;
import com.quanevo.unemployment.WallpapersFragment;
import com.quanevo.unemployment.ads.AdManager;
import com.quanevo.unemployment.func.StringPair;

import java.util.List;

public class CategoryAdapter extends Adapter<ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<StringPair> items;

    class CategoryViewHolder extends ViewHolder {
        ImageView image;
        TextView title;

        public CategoryViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.catImage);
            this.title = view.findViewById(R.id.catTitle);
        }
    }

    public CategoryAdapter(Context context, List<StringPair> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
        final int adapterPosition = viewHolder.getAdapterPosition();
        categoryViewHolder.title.setText(this.items.get(adapterPosition).second);
        // Glide shows ic_loading while fetching and ic_error if the load fails, centre-crops the
        // result, and caches both the fetched data and the transformed image on disk.
        Glide.with(this.context).load(this.items.get(adapterPosition).first).apply(new RequestOptions().placeholder(R.drawable.ic_loading).centerCrop().error(R.drawable.ic_error).diskCacheStrategy(DiskCacheStrategy.ALL)).into(categoryViewHolder.image);
        categoryViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reads the title through the bound position i and passes it as the
                // category. The fragment replaces whatever is in fragmentContainer under the tag
                // "wallpaperByCategoryNoExit", and the back stack entry lets Back return to this
                // list.
                WallpapersFragment wallpapersFragment = new WallpapersFragment();
                Bundle bundle = new Bundle();
                bundle.putString("theCategory", CategoryAdapter.this.items.get(i).second);
                wallpapersFragment.setArguments(bundle);
                ((AppCompatActivity) CategoryAdapter.this.context).getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, wallpapersFragment, "wallpaperByCategoryNoExit").addToBackStack(null).commit();
                AdManager.countClickAndShow(true);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = this.inflater.inflate(R.layout.cat_view_item, viewGroup, false);
        return new CategoryViewHolder(inflate);
    }
}
