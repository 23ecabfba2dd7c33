package com.solrovia.playfi.deezer.ui.actions;

import android.content.Context;
import android.widget.Toast;

import com.solrovia.playfi.deezer.ui.DeezerUiFactory;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.concurrent.Callable;

/**
 * The base of the Deezer menu handlers: a change to the user's favourites or playlists runs in the background, then
 * the user is told how it went and the screen shows the change.
 */
abstract class MenuActions {

    protected final Context context;
    protected final DeezerManager deezerManager = DeezerManager.getInstance();

    MenuActions(Context context) {
        this.context = context;
    }

    /**
     * Runs the change; the message tells of its success.
     */
    protected void change(final Callable<Boolean> change, final String done) {
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return change.call();
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean changed) {
                Toast.makeText(context, changed ? done : context.getString(R.string.Deezer_Change_Failed), Toast.LENGTH_SHORT).show();
                if (changed) {
                    onChanged();
                }
            }
        }.execute();
    }

    /**
     * After a change: the screen loads its content again.
     */
    protected void onChanged() {
        DeezerUiFactory.Navigator navigator = DeezerUiFactory.getInstance().getNavigator();
        if (navigator != null) {
            navigator.reloadContents();
        }
    }
}
