/*
 * A singleton that hands out a new favourites handler for a given context; withActivity is only a
 * shorthand for getHandler with an activity.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.app.Activity;
import android.content.Context;

import com.solrovia.playfi.qqmusic.ui.favorites.FavoritesHandler;

/**
 * Hands the QQ Music screens the favourite handling of their songs.
 */
public class FavoritesController {

    private static final FavoritesController INSTANCE = new FavoritesController();

    public static FavoritesController getInstance() {
        return INSTANCE;
    }

    public FavoritesHandler getHandler(Context context) {
        // Creates a new handler on each call; nothing is cached.
        return new FavoritesHandler(context);
    }

    public FavoritesHandler withActivity(Activity activity) {
        return getHandler(activity);
    }
}
