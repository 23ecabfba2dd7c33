package com.solrovia.playfi.juke.store;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.solrovia.playfi.juke.ui.JukeUiManager;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes of the user's Juke library made from the screens (My Music, bookmarks), run in the background: the user is
 * told how it went, and the lists that show the library are marked to load again. A change still running when the
 * user's session ends is dropped ({@link #clear()}).
 */
abstract class LibraryStore {
    /** Sent once the library has changed. */
    public static final String LIBRARY_CHANGED = "com.solrovia.playfi.juke.library_changed";

    protected final Context context;
    private final List<BackgroundTask> running = new ArrayList<>();

    LibraryStore(Context context) {
        this.context = context;
    }

    /** Adds the item at the favourite link to the favourites, or removes it; the message tells the user. */
    protected void change(final String favoriteUrl, final boolean remove, final String message, final String... lists) {
        BackgroundTask<Void, Void, JukeErrorCode> task = new BackgroundTask<Void, Void, JukeErrorCode>() {
            @Override
            protected JukeErrorCode doInBackground(Void... params) {
                try {
                    JukeManager juke = JukeManager.getInstance();
                    boolean done = remove ? juke.removeFavorite(favoriteUrl) : juke.addFavorite(favoriteUrl);
                    return done ? JukeErrorCode.SUCCESS : JukeErrorCode.JUKEBOX_REQ_ERROR_FAILED;
                } catch (JukeException e) {
                    return e.getErrorEnum();
                }
            }

            @Override
            protected void onPostExecute(JukeErrorCode result) {
                running.remove(this);
                if (result == JukeErrorCode.SUCCESS) {
                    for (String list : lists) {
                        JukeUiManager.getInstance().getPendingStringList().add(list);
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LIBRARY_CHANGED));
                } else {
                    JukeUiManager.showErrorIfNeeded(context, result);
                }
            }
        };
        running.add(task);
        task.execute();
    }

    public void clear() {
        for (BackgroundTask task : running) {
            task.cancel(true);
        }
        running.clear();
    }
}
