package com.solrovia.playfi.deezer.ui.actions;

import android.content.Context;

import com.solrovia.playfi.sdk.deezer.DeezerFavorites.ItemType;
import com.solrovia.pr5utility.R;

import java.util.concurrent.Callable;

/**
 * The artist and radio menu: adds an artist (kept as its radio channel) or a radio channel to the favourites or, under
 * the "Delete Radio Channel" title, removes it.
 */
public class ArtistMenuActions extends MenuActions {

    public ArtistMenuActions(Context context) {
        super(context);
    }

    public void updateFavorite(String menuTitle, final long id, String name, boolean isArtist) {
        final boolean remove = context.getString(R.string.Delete_Radio_Channel).equals(menuTitle);
        final ItemType type = isArtist ? ItemType.ARTIST : ItemType.RADIO;
        change(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return remove ? deezerManager.removeFavorite(id, type) : deezerManager.addFavorite(id, type);
            }
        }, context.getString(remove ? R.string.Deezer_Removed_From_Favorites : R.string.Deezer_Added_To_Favorites, name));
    }
}
