package com.solrovia.playfi.juke.store;

import android.content.Context;

import com.solrovia.pr5utility.R;

/**
 * Albums put into or taken out of My Music.
 */
public class AlbumFavoriteStore extends LibraryStore {

    public AlbumFavoriteStore(Context context) {
        super(context);
    }

    /** Adds the album at the favourite link to My Music, or removes it when the menu item said so. */
    public void toggleFavorite(String favoriteUrl, String name, String menuText) {
        boolean remove = context.getString(R.string.Remove_From_My_Music).equals(menuText);
        change(favoriteUrl, remove, context.getString(remove ? R.string.Juke_Removed_From_My_Music : R.string.Juke_Added_To_My_Music, name),
                "JukeFavoriteAlbums", "JukeFavoriteArtists");
    }
}
