package com.solrovia.playfi.qqmusic.ui.favorites;

import android.content.Context;
import android.view.MenuItem;
import android.widget.Toast;

import com.solrovia.playfi.sdk.qqmusic.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The favourite menu item of a song: it shows whether the song is one of the user's favourites (the item then
 * removes it) or not (the item adds it), and adds or removes the song.
 */
public class FavoritesHandler {

    private final Context context;
    /** The favourite state of a song being asked for, while its menu shows. */
    private final Map<String, BackgroundTask<Void, Void, Boolean>> lookups = new HashMap<>();

    public FavoritesHandler(Context context) {
        this.context = context;
    }

    /** Titles the item Add or Remove from the song's favourite state, and enables it once that is known. */
    public void bindMenuItem(final String trackId, final MenuItem item) {
        BackgroundTask<Void, Void, Boolean> lookup = new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return PlayerManager.getInstance().isFavorite(trackId);
                } catch (QQMusicException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean favorite) {
                lookups.remove(trackId);
                if (favorite != null) {
                    item.setTitle(favorite ? R.string.QQMusic_Remove_From_Favorite : R.string.Add_To_Favorites);
                    item.setEnabled(true);
                }
            }
        };
        lookups.put(trackId, lookup);
        lookup.execute();
    }

    public void updateFavoriteMenuItem(String trackId, MenuItem item) {
        bindMenuItem(trackId, item);
    }

    /** The menu closed: its song's state is no longer asked for. */
    public void onMenuDismissed(String trackId) {
        BackgroundTask<Void, Void, Boolean> lookup = lookups.remove(trackId);
        if (lookup != null) {
            lookup.cancel(true);
        }
    }

    public void addFavorite(String trackId, String trackName, String menuTitle) {
        change(trackId, trackName, true);
    }

    public void addToFavorites(String trackId, String trackName, String menuTitle) {
        addFavorite(trackId, trackName, menuTitle);
    }

    public void removeFavorite(String trackId, String trackName) {
        change(trackId, trackName, false);
    }

    /** Adds or removes the song and tells the user how it went. */
    private void change(final String trackId, final String trackName, final boolean add) {
        new BackgroundTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return PlayerManager.getInstance().changeFavorite(trackId, add);
                } catch (QQMusicException e) {
                    return e.getErrorCode();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                int message = !Boolean.TRUE.equals(result) ? R.string.QQMusic_Favorite_Failed
                        : add ? R.string.QQMusic_Added_To_Favorites : R.string.QQMusic_Removed_From_Favorites;
                Toast.makeText(context, context.getString(message, trackName), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
