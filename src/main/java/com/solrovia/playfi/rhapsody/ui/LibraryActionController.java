/*
 * Changes stations in the library through the Rhapsody service, each as a ServiceCall.
 * addStationToLibrary chooses between adding and removing from the menu item; after the call it
 * either tells the listener about a removal or asks the My Music stations screen to reload.
 * removeStationFromLibrary sends an application-wide broadcast when its call is done.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.solrovia.playfi.rhapsody.ui.listener.LibraryChangeListener;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.pr5utility.R;

/**
 * Adds stations to the library and removes them; the library's stations then reload.
 */
public class LibraryActionController {

    private final Context context;
    private final RhapsodyService service = RhapsodyService.getInstance();

    LibraryActionController(Context context) {
        this.context = context;
    }

    /**
     * Adds the station; from a menu item titled "Remove from Library" it removes the station and
     * tells the listener.
     */
    public void addStationToLibrary(final String stationId, final String stationName, MenuItem menuItem, final LibraryChangeListener listener) {
        // The direction is decided once, before the task starts, so that call() and done() both
        // act on the same choice.
        final boolean remove = RhapsodyTrackActions.isRemoval(context, menuItem, R.string.Rhapsody_Remove_From_Library);
        new RhapsodyUiManager.ServiceCall(context) {
            @Override
            boolean call() throws RhapsodyException {
                return remove ? service.removeStationFromLibrary(stationId) : service.addStationToLibrary(stationId);
            }

            @Override
            void done(boolean answer) {
                // A removal always toasts Removed. For an addition, a false answer means the
                // station was already in the library.
                toast(remove ? R.string.Rhapsody_Removed_From_Library : answer ? R.string.Rhapsody_Added_To_Library
                        : R.string.Rhapsody_Already_In_Library, stationName);
                // A removal with no listener falls through to the else branch, which reloads the
                // stations screen only if the answer was true.
                if (remove && listener != null) {
                    listener.notifyStationRemoved();
                } else if (answer) {
                    // This tag matches the one RhapsodyActivity gives the library stations screen.
                    RhapsodyUiManager.getInstance().getRefreshRegistry().requestRefresh("MyMusicStationsFragment");
                }
            }
        }.execute();
    }

    /** Removes the station; the library's station lists reload. */
    public void removeStationFromLibrary(final String stationId) {
        new RhapsodyUiManager.ServiceCall(context) {
            @Override
            boolean call() throws RhapsodyException {
                return service.removeStationFromLibrary(stationId);
            }

            @Override
            void done(boolean answer) {
                // Sent through the application context rather than a local broadcast manager. It
                // is sent whether or not the service reported success.
                context.getApplicationContext().sendBroadcast(new Intent("com.solrovia.playfi.rhapsody.library_station_removed"));
            }
        }.execute();
    }
}
