/*
 * Shows the shared category list as tiles in the common list layout, with CategoryAdapter building
 * each tile.
 */
package com.quanevo.unemployment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanevo.unemployment.adapter.CategoryAdapter;

/**
 * The catalogue's categories as tiles; a tile opens that category's wallpapers.
 */
public class CategoriesFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        // The adapter gets MainActivity.categories as it stands when this view is created.
        list.setAdapter(new CategoryAdapter(getActivity(), MainActivity.categories));
        return list;
    }
}
