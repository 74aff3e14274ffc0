/*
 * Builds the wallpaper list from MainActivity.wallpapers, narrowed to one category when the
 * arguments name one, and connects a toolbar search box to the adapter's filter. The SearchView is
 * kept in a static field so other code can reach whichever box is currently in the toolbar.
 * isSearchActive checks whether this instance is the fragment in the container.
 */
package com.quanevo.unemployment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanevo.unemployment.adapter.WallpaperAdapter2;
import com.quanevo.unemployment.func.Wallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists MainActivity.wallpapers, or only those of the category given as "theCategory", with a
 * SearchView in the toolbar that filters them by title or category.
 */
public class WallpapersFragment extends Fragment {
    // The SearchView of the list whose menu was made last, which is the one in the toolbar.
    private static SearchView searchView;

    private WallpaperAdapter2 adapter;

    public static SearchView getSearchView() {
        return searchView;
    }

    /**
     * True while this list is the one showing, so that Back acts on its search.
     */
    public boolean isSearchActive() {
        // isAdded comes first because getFragmentManager returns null for a fragment that is not
        // attached.
        return isAdded() && getFragmentManager().findFragmentById(R.id.fragmentContainer) == this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu never runs, so no search box would be made or
        // wired.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no category, the adapter gets the shared list itself. With one, it gets a new list
        // holding only the matches, in catalogue order.
        List<Wallpaper> data = MainActivity.wallpapers;
        String category = getArguments() == null ? null : getArguments().getString("theCategory");
        if (category != null) {
            data = new ArrayList<>();
            for (Wallpaper wallpaper : MainActivity.wallpapers) {
                // equals is called on the argument, so a wallpaper with a null category simply
                // does not match.
                if (category.equals(wallpaper.category)) {
                    data.add(wallpaper);
                }
            }
        }
        adapter = new WallpaperAdapter2(getActivity(), data);
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_wallpapers, menu);
        // Each new menu overwrites the static field, so it always holds the box of the latest
        // list.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submitting and every keystroke run the filter of the adapter made in
                // onCreateView, so results follow the typing. Returning true marks each event as
                // handled.
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });
    }
}
