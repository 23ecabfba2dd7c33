/*
 * Adds an options menu with a search field to the user-playlist list it inherits. Subclasses
 * choose the menu resource. When that menu holds an action_search item, its SearchView takes its
 * look from the current theme. As soon as the field gains focus, it sends a broadcast asking for
 * the search screen instead of searching in place.
 */
package com.solrovia.playfi.beatsmusic.ui.playlists;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.solrovia.pr5utility.R;

public abstract class SearchMenuFragment extends UserPlaylistsFragment {

    protected abstract int getMenuResource();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        int menuResource = getMenuResource();

        // A negative resource id skips inflation, leaving whatever the menu already holds.
        if (menuResource >= 0)
            inflater.inflate(menuResource, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        if (searchMenuItem != null) {
            // The action view is cast to the support SearchView, so the menu item's action view
            // must be that class.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            View searchPlate = searchView.findViewById(R.id.search_plate);

            TypedValue outValue = new TypedValue();
            // The plate background comes from a theme attribute, so each screen's theme decides
            // its look.
            getActivity().getTheme().resolveAttribute(R.attr.search_text_background_image_style, outValue, true);

            searchPlate.setBackgroundResource(outValue.resourceId);
            searchView.setQueryHint(getResources().getString(R.string.Search));

            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Convert to search view
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.beatsmusic.search_fragment");
                        getBroadcastManager().sendBroadcast(intent);
                    }
                }
            });
        }
    }
}
