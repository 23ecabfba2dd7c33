/*
 * Wraps the Qobuz favourite calls in QobuzTask tasks. checkFavoriteStatus starts a lookup that
 * later sets the menu item's title and enables it, and remembers the task in a static map so
 * cancelFavoriteStatusCheck can stop it. toggleFavorite then reads that same title back to choose
 * between removing and adding, so a check has to finish before the toggle reflects the real state.
 */
package com.solrovia.playfi.qobuz.managers;

import android.content.Context;
import android.view.MenuItem;
import android.widget.Toast;

import com.solrovia.playfi.sdk.qobuz.QobuzConstants.UserFavoritesType;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds and removes the user's favourite tracks, albums and artists, and tells a menu item which of
 * the two it offers.
 */
public class FavoritesManager {

    public enum FavoriteType {
        TRACK(UserFavoritesType.USER_FAVORITES_TRACKS),
        ALBUM(UserFavoritesType.USER_FAVORITES_ALBUMS),
        ARTIST(UserFavoritesType.USER_FAVORITES_ARTISTS);

        /**
         * The favourites category passed to the service when asking whether an item is a
         * favourite.
         */
        private final UserFavoritesType serviceType;

        FavoriteType(UserFavoritesType serviceType) {
            this.serviceType = serviceType;
        }
    }

    /**
     * Running status checks, keyed by item id and type name.
     */
    private static final Map<String, QobuzTask<Boolean>> checks = new HashMap<>();

    private final Context context;

    public FavoritesManager(Context context) {
        this.context = context;
    }

    /**
     * Looks up whether the item is a favourite, then titles the menu item "add" or "delete" and
     * enables it.
     */
    public void checkFavoriteStatus(final String id, final MenuItem item, final FavoriteType type) {
        // Concatenating the enum uses its name, e.g. id "42" and ALBUM give "42ALBUM";
        // cancelFavoriteStatusCheck must be given that same name as its type string to find the
        // task.
        final String key = id + type;
        QobuzTask<Boolean> check = new QobuzTask<Boolean>(context) {
            @Override
            protected Boolean call() throws QobuzException {
                return QobuzManager.getInstance().isFavorite(id, type.serviceType);
            }

            @Override
            protected void onDone(Boolean isFavorite) {
                // The finished task takes itself out of the shared map before touching the menu
                // item.
                checks.remove(key);
                item.setTitle(isFavorite ? R.string.Qobuz_Delete_From_Favorites : R.string.Qobuz_Add_To_Favorites);
                item.setEnabled(true);
            }
        };
        checks.put(key, check);
        check.start();
    }

    public void cancelFavoriteStatusCheck(String id, String type) {
        QobuzTask<Boolean> check = checks.remove(id + type);
        if (check != null) {
            check.cancel(false);
        }
    }

    /**
     * Removes the item from the favourites when the menu item offers deleting, else adds it.
     */
    public void toggleFavorite(MenuItem item, String id, String name, FavoriteType type) {
        updateFavorite(id, name, String.valueOf(item.getTitle()), type);
    }

    void updateFavorite(final String id, final String name, String menuTitle, final FavoriteType type) {
        // Any title other than the delete text, including the add text, means add.
        final boolean remove = context.getString(R.string.Qobuz_Delete_From_Favorites).equals(menuTitle);
        new QobuzTask<Boolean>(context) {
            @Override
            protected Boolean call() throws QobuzException {
                // Only the field for the item's type carries the id; e.g. ALBUM with id 42 sends
                // "", "42", "".
                String trackIds = type == FavoriteType.TRACK ? id : "";
                String albumIds = type == FavoriteType.ALBUM ? id : "";
                String artistIds = type == FavoriteType.ARTIST ? id : "";
                return remove ? QobuzManager.getInstance().removeFavorite(trackIds, albumIds, artistIds)
                        : QobuzManager.getInstance().addFavorite(trackIds, albumIds, artistIds);
            }

            @Override
            protected void onDone(Boolean done) {
                // A false result shows nothing.
                if (done) {
                    Toast.makeText(context, context.getString(remove ? R.string.Qobuz_Removed_From_Favorites
                            : R.string.Qobuz_Added_To_Favorites, name), Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
    }
}
