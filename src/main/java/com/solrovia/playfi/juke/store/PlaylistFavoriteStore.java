package com.solrovia.playfi.juke.store;

import android.content.Context;

import com.solrovia.pr5utility.R;

/**
 * Playlists bookmarked, or their bookmark removed.
 */
public class PlaylistFavoriteStore extends LibraryStore {

    public PlaylistFavoriteStore(Context context) {
        super(context);
    }

    /** Bookmarks the playlist at the favourite link, or removes the bookmark when the menu item said so. */
    public void toggleBookmark(String favoriteUrl, String menuText) {
        boolean remove = context.getString(R.string.Remove_Bookmark).equals(menuText);
        change(favoriteUrl, remove, context.getString(remove ? R.string.Juke_Bookmark_Removed : R.string.Juke_Playlist_Bookmarked),
                "CreatedByMeAndBookmarkedFragment");
    }
}
