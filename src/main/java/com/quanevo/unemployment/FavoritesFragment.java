/*
 * Rebuilds the favourites each time its view is created by filtering the whole catalogue against
 * the saved favourite URLs, then shows them with WallpaperAdapter.
 */
package com.quanevo.unemployment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanevo.unemployment.adapter.WallpaperAdapter;
import com.quanevo.unemployment.func.Wallpaper;

/**
 * Lists the wallpapers whose URL is in MainActivity.favorites. They are held in
 * favoriteWallpapers, which the adapter's delete button shortens.
 */
public class FavoritesFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first so that a recreated view does not append a second copy of the favourites
        // already collected.
        MainActivity.favoriteWallpapers.clear();
        // The order follows MainActivity.wallpapers, not the order of favorites, and a saved URL
        // missing from the catalogue shows no row.
        for (Wallpaper wallpaper : MainActivity.wallpapers) {
            if (MainActivity.favorites.contains(wallpaper.url)) {
                MainActivity.favoriteWallpapers.add(wallpaper);
            }
        }
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        list.setAdapter(new WallpaperAdapter(getActivity(), MainActivity.favoriteWallpapers));
        return list;
    }
}
