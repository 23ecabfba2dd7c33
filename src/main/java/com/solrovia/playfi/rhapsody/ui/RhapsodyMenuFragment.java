/*
 * Shows one of two fixed text menus, chosen by the "menu" argument: the main menu, or the My Music
 * menu when that argument is "my_music". Each row's title and the broadcast action it sends sit at
 * the same index of a titles array and an actions array. A tap at a position therefore becomes a
 * local broadcast whose action names the matching screen.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.rhapsody.ui.search.RhapsodyOptionsListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Rhapsody main menu (Featured, My Music, Search) or, with the extra "menu" set to
 * "my_music", the My Music menu (the library's tracks, favourites, albums, artists, stations and
 * the playlists). Each option opens its screen.
 */
public class RhapsodyMenuFragment extends RhapsodyOptionsListFragment {

    /**
     * Prepended to each action name, so "featured_fragment" is sent as
     * "com.solrovia.playfi.rhapsody.featured_fragment".
     */
    private static final String PREFIX = "com.solrovia.playfi.rhapsody.";
    /**
     * MAIN_TITLES and MAIN_ACTIONS are parallel: both must keep the same length and order, or a
     * tap opens the wrong screen or indexes past the actions array.
     */
    private static final int[] MAIN_TITLES = {R.string.Rhapsody_Featured, R.string.Rhapsody_My_Music, R.string.Search};
    private static final String[] MAIN_ACTIONS = {"featured_fragment", "my_music_fragment", "search_fragment"};
    /**
     * MY_MUSIC_TITLES is parallel to MY_MUSIC_ACTIONS in the same way, with six entries each.
     */
    private static final int[] MY_MUSIC_TITLES = {R.string.Rhapsody_Tracks, R.string.Favorite_Tracks, R.string.Rhapsody_Albums,
            R.string.Rhapsody_Artists, R.string.Rhapsody_Stations, R.string.Rhapsody_Playlists};
    private static final String[] MY_MUSIC_ACTIONS = {"library_tracks_fragment", "favorite_tracks_fragment", "library_albums_fragment",
            "library_artists_fragment", "library_stations_fragment", "playlists_fragment"};

    private boolean isMyMusic() {
        // No arguments, no "menu" entry or any other value all mean the main menu.
        return getArguments() != null && "my_music".equals(getArguments().getString("menu"));
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected int getTitleId() {
        return isMyMusic() ? R.string.Rhapsody_My_Music : R.string.Rhapsody;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        // Only the My Music menu shows the Up arrow; the main menu shows none.
        return isMyMusic();
    }

    @Override
    protected List<ListItem> buildMenuItems() {
        List<ListItem> items = new ArrayList<>();
        // Rows are built in array order, so the position passed to onItemClicked indexes the
        // actions array of the same menu.
        for (int title : isMyMusic() ? MY_MUSIC_TITLES : MAIN_TITLES) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
            item.setTitle(getString(title));
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // For example, position 1 of the main menu sends
        // "com.solrovia.playfi.rhapsody.my_music_fragment".
        Intent intent = new Intent(PREFIX + (isMyMusic() ? MY_MUSIC_ACTIONS : MAIN_ACTIONS)[position]);
        // The same extra is added whatever the action and whichever menu was tapped.
        intent.putExtra("menu", "my_music");
        getBroadcastManager().sendBroadcast(intent);
    }
}
