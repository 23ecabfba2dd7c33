/*
 * Runs iHeartRadio station actions off the UI thread and reports each outcome. Each public action
 * starts a BackgroundTask whose doInBackground calls IHeartRadioManager and whose onPostExecute
 * shows a toast on failure or tells the caller's ActionListener on success. updateMenuState
 * remembers the favourite menu item of each station id so a finished toggle can retitle it, until
 * resetFavoriteState forgets it.
 */
package com.solrovia.playfi.iheartradio.favorites;

import android.content.Context;
import android.view.MenuItem;
import android.widget.Toast;

import com.solrovia.playfi.iheartradio.ui.callbacks.ActionListener;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.StationTypeCode;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the station menu actions of the iHeartRadio lists: favourite / unfavourite, "not for me" and
 * delete from the account's stations. The caller's ActionListener hears about each done action:
 * primary after a favourite change, secondary after "not for me", tertiary after a delete.
 */
public class FavoritesManager {

    /**
     * Used for the toasts and their strings.
     */
    private final Context context;
    private final IHeartRadioManager iHeartRadio = IHeartRadioManager.getInstance();
    /** The favourite menu item shown for a station id, until its menu closes. */
    private final Map<String, MenuItem> menuItems = new HashMap<>();

    public FavoritesManager(Context context) {
        this.context = context;
    }

    public void updateMenuState(int id, MenuItem menuItem) {
        // Int ids become strings, so both overloads share one map key, e.g. 42 and "42" reach the
        // same entry.
        updateMenuState(String.valueOf(id), menuItem);
    }

    /**
     * Titles the item "add" or "remove" after the station's favourite state and enables it.
     */
    public void updateMenuState(String id, MenuItem menuItem) {
        // Storing the item lets addFavorite retitle it after its toggle finishes; a later call for
        // the same id replaces the stored item.
        menuItems.put(id, menuItem);
        menuItem.setTitle(iHeartRadio.isFavoriteStation(id) ? R.string.IHeartRadio_Remove_From_Favorite : R.string.IHeartRadio_Add_To_Favorite);
        menuItem.setEnabled(true);
    }

    public void resetFavoriteState(String id) {
        // After this a finished toggle for the id leaves the menu untouched.
        menuItems.remove(id);
    }

    public void addFavorite(int id, String name, String type, MenuItem menuItem, ActionListener listener, boolean deleteHidden) {
        // Same as the String overload, with the id turned into its decimal string.
        addFavorite(String.valueOf(id), name, type, menuItem, listener, deleteHidden);
    }

    /**
     * Adds the station to the favourites, or removes it when it is one already.
     */
    public void addFavorite(final String id, final String name, String type, MenuItem menuItem, final ActionListener listener,
                            boolean deleteHidden) {
        // The type string is resolved to its StationTypeCode before the task starts.
        final StationTypeCode typeCode = StationTypeCode.valueOf(type);
        new BackgroundTask<Void, Void, IHeartRadioResult>() {
            // Read in the background just before the toggle, so the toast names the change from
            // the state that was actually toggled.
            private boolean wasFavorite;

            @Override
            protected IHeartRadioResult doInBackground(Void... params) {
                wasFavorite = iHeartRadio.isFavoriteStation(id);
                try {
                    // A false return counts as a failed request; an exception passes on its own
                    // result code, which lets a full favourites list get its own message.
                    return iHeartRadio.toggleFavoriteStation(id, name, typeCode) ? IHeartRadioResult.SUCCESS : IHeartRadioResult.IHEARTRADIO_REQ_ERROR_FAILED;
                } catch (IHeartRadioException e) {
                    return e.getIHeartRadioErrorEnum();
                }
            }

            @Override
            protected void onPostExecute(IHeartRadioResult result) {
                if (result == IHeartRadioResult.SUCCESS) {
                    int message = wasFavorite ? R.string.IHeartRadio_Removed_From_Favorite_Stations : R.string.IHeartRadio_Added_To_Favorite_Stations;
                    Toast.makeText(context, context.getString(message, name), Toast.LENGTH_SHORT).show();
                    // The item is looked up again now, so a menu reset while the task ran is not
                    // retitled.
                    MenuItem shown = menuItems.get(id);
                    if (shown != null) {
                        updateMenuState(id, shown);
                    }
                    if (listener != null) {
                        listener.onPrimaryAction();
                    }
                } else {
                    // Only a full favourites list has its own message; every other failure shows
                    // the server-unavailable text.
                    Toast.makeText(context, result == IHeartRadioResult.IHEARTRADIO_FAVORITE_SIZE_EXCEEDED
                            ? R.string.IHeartRadio_Favorite_Size_Exceeded : R.string.Server_Temporarily_Unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Tells iHeartRadio not to recommend the item again.
     */
    public void markNotForMe(final String id, final String type, String name, final ActionListener listener) {
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Any IHeartRadioException becomes false and is shown as server unavailable.
                    return iHeartRadio.notForMe(id, type);
                } catch (IHeartRadioException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // Success with no listener does nothing visible.
                if (done && listener != null) {
                    listener.onSecondaryAction();
                } else if (!done) {
                    Toast.makeText(context, R.string.Server_Temporarily_Unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Deletes a live, custom or talk station from the account's stations.
     */
    public void removeFavorite(final String id, String name, final String type, final ActionListener listener) {
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Live (LR) and custom talk (CT) stations have their own removal calls; every
                    // other type goes to removeCustomRadio.
                    if (StationTypeCode.LR.getValue().equals(type)) {
                        iHeartRadio.removeLiveRadio(id);
                    } else if (StationTypeCode.CT.getValue().equals(type)) {
                        iHeartRadio.removeCustomTalk(id);
                    } else {
                        iHeartRadio.removeCustomRadio(id);
                    }
                    // The station is then dropped from the favourites as well; an exception in
                    // either call makes the whole action report failure.
                    iHeartRadio.removeFavoriteStation(id);
                    return true;
                } catch (IHeartRadioException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // Success is told only through onTertiaryAction; no toast is shown.
                if (done && listener != null) {
                    listener.onTertiaryAction();
                } else if (!done) {
                    Toast.makeText(context, R.string.Server_Temporarily_Unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
