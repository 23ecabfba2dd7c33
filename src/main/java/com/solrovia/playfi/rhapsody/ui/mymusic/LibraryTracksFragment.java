/*
 * Shows the user's library tracks, building on SearchableTracksFragment with its own menus, title,
 * theme and empty text. A track removal is signalled through the local broadcast manager:
 * notifyLibraryTrackRemoved sends the removal action, and the receiver set up in createView clears
 * trackResults and reloads the list. setMenuVisibility ties playback listening to visibility. It
 * attaches this fragment as a player listener for the current zone while shown and detaches it
 * from that zone when hidden.
 */
package com.solrovia.playfi.rhapsody.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.rhapsody.ui.RhapsodyFragmentListener;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUiManager;
import com.solrovia.playfi.rhapsody.ui.listener.FavoritesActionListener;
import com.solrovia.pr5utility.R;

public class LibraryTracksFragment extends SearchableTracksFragment implements FavoritesActionListener, RhapsodyFragmentListener {

    /**
     * Shared by notifyLibraryTrackRemoved and removedReceiver, so both must use the same string.
     */
    private final String removedAction = "com.solrovia.playfi.rhapsody.library_track_removed";

    private BroadcastReceiver removedReceiver;

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = super.createView(context, parent, savedInstanceState);

        // Register for library changed updates
        IntentFilter filter = new IntentFilter();
        filter.addAction(removedAction);

        removedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(removedAction)) {
                    AppLogger.debug(logTag, "onLibraryTrackRemoved about to call reloadListView()");
                    // Clearing trackResults drops all loaded pages so the reload starts from the
                    // beginning.
                    trackResults = null;
                    reloadListView();
                }
            }
        };

        // Registered on the local broadcast manager. onDestroyView must unregister it before calling
        // super.
        getLocalBroadcastManager().registerReceiver(removedReceiver, filter);

        return rootView;
    }

    @Override
    protected String getLogTag() {
        return "RhapsodyUserLibraryTracksFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) rootView).setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Tracks).toLowerCase()));
        return rootView;
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Tracks);
    }

    @Override
    protected int getOptionsMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected int getItemMenuId() {
        return R.menu.rhapsody_library_track_list_item_menu;
    }

    @Override
    protected FavoritesActionListener getLibraryListener() {
        return this;
    }

    /**
     * Does nothing; track removal is reported through notifyLibraryTrackRemoved.
     */
    @Override
    public void onLibraryChanged() {

    }

    @Override
    public void notifyLibraryTrackRemoved() {
        Intent intent = new Intent();
        intent.setAction(removedAction);
        // Sent locally, matching where removedReceiver is registered.
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void getTrackItems() {
    }

    @Override
    public void onRefreshRequested() {
        // Drops loaded results and reloads only when consumeRefresh reports a refresh for this
        // key.
        if (RhapsodyUiManager.getInstance().getRefreshRegistry().consumeRefresh("MyMusicTracksFragment", null)) {
            trackResults = null;
            reloadListView();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        AppLogger.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + menuVisible);
        super.setMenuVisibility(menuVisible);
        // playbackListening follows visibility, so only the fragment being shown reacts to
        // playback.
        playbackListening = menuVisible;
        if ((playerMonitor != null) && (playbackManager != null)) {
            if (playbackListening) {
                // Runs before the listener is added, so rows show the current playback state right
                // away.
                refreshAdapter(false);
                // The zone is kept so that removeListener later detaches from the same zone, even
                // if the current zone has changed since.
                registeredZone = playbackManager.getCurrentZone();
                playerMonitor.addListener(this, registeredZone);
            } else if (registeredZone != null) {
                playerMonitor.removeListener(this, registeredZone);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // unregister library changed receiver
        getLocalBroadcastManager().unregisterReceiver(removedReceiver);
        super.onDestroyView();
    }
}
