/*
 * Shows the user's library radio stations as a paged list and plays one when a row is tapped.
 * StationsLoadTask fetches a page from RhapsodyService on a background thread and broadcasts the
 * outcome under the success or fail action. appendResults merges each page's stations into
 * resultSet, and buildListItems turns resultSet into rows that each carry a StationItemData with
 * the station id and name. A removal is announced by an app broadcast; its receiver is registered
 * in createView and unregistered in onDestroyView, and it clears resultSet and reloads. A tap
 * either starts the station or, if that station is already playing on the current zone, only sends
 * a now-playing broadcast.
 */
package com.solrovia.playfi.rhapsody.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.rhapsody.ui.LibraryActionController;
import com.solrovia.playfi.rhapsody.ui.RhapsodyFragmentListener;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUiManager;
import com.solrovia.playfi.rhapsody.ui.StationPlaybackHandler;
import com.solrovia.playfi.rhapsody.ui.listener.LibraryChangeListener;
import com.solrovia.playfi.rhapsody.ui.search.RhapsodyListFragment;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;
import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the fragment that is displayed in the Library tab for showing Rhapsody Radio stations in a ListView
 */

public class LibraryStationsFragment extends RhapsodyListFragment implements LibraryChangeListener, RhapsodyFragmentListener {

    /**
     * Set in onAttach and used both to load library pages and to read the station currently
     * playing.
     */
    protected RhapsodyService libraryApi;
    private LibraryActionController libraryActions;
    private BroadcastReceiver libraryReceiver;
    private StationPlaybackHandler playbackHandler;

    /**
     * Action sent by notifyStationRemoved and matched by libraryReceiver, so both sides must use
     * the same string.
     */
    private final String removedAction = "com.solrovia.playfi.rhapsody.library_station_removed";

    /**
     * Stations from every page loaded so far. Null means nothing is loaded, so the next page
     * starts a new list. Returned by getDataSet and carried across instance state by saveDataSet
     * and restoreDataSet.
     */
    private RhapsodyStationResultSet resultSet;

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = super.createView(context, parent, savedInstanceState);

        // register for library changed updates
        final IntentFilter filter = new IntentFilter();
        filter.addAction(removedAction);

        // Any removal drops all loaded pages rather than one row, so the whole list is fetched
        // again from the service.
        libraryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(removedAction)) {
                    resultSet = null;
                    reloadListView();
                }
            }
        };
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            getAppContext().registerReceiver(libraryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // below API 33 only senders that hold the app's signature permission (the app itself) reach it
            getAppContext().registerReceiver(libraryReceiver, filter, getAppContext().getPackageName() + ".permission.APP_BROADCAST", null);
        }

        return rootView;
    }

    @Override
    protected String getLogTag() {
        return "RhapsodyUserLibraryStationsFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Station;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) rootView).setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Stations).toLowerCase()));
        return rootView;
    }

    @Override
    protected int getTotalOnServer() {
        return -1;
    }

    @Override
    protected int getPageSize() {
        // Page size for each load. The NoMoreData check in StationsLoadTask.onLoadResult compares
        // against the literal 20, so the two values must change together.
        return 20;
    }

    @Override
    protected Object getDataSet() {
        return resultSet;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");

        super.onAttach(context);

        // retrieve reference to singleton SDK api class
        libraryApi = RhapsodyService.getInstance();

        // get reference to library action controller
        libraryActions = RhapsodyUiManager.getInstance().getLibraryActionController(context);

        // get reference to playback handler
        playbackHandler = RhapsodyUiManager.getInstance().getStationPlaybackHandler();
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        // Each call makes a new task for one page window; offset and limit go straight to
        // getLibraryStations.
        return new StationsLoadTask(offset, limit);
    }

    @Override
    protected void handleError(Intent intent) {
        // The status comes from the error_code extra that StationsLoadTask puts on the fail
        // broadcast.
        RhapsodyUiManager.showError(getHostActivity(), (RhapsodyStatus) intent.getSerializableExtra("error_code"));
    }

    @Override
    protected int appendResults(Intent intent) {
        // This page's stations, read from the ResultSet extra set in
        // StationsLoadTask.onLoadResult.
        RhapsodyStationResultSet currentResultSet = (RhapsodyStationResultSet) intent.getSerializableExtra("ResultSet");
        if (resultSet != null) {
            // A new result set holds the old stations followed by the new ones, so 20 loaded plus
            // a page of 7 gives 27. The offset is taken from the newest page, and
            // ArrayUtils.addAll accepts either array being null.
            RhapsodyStationResultSet resultSetToUpdate = new RhapsodyStationResultSet();
            resultSetToUpdate.setOffset(currentResultSet.getOffset());
            resultSetToUpdate.setStations(ArrayUtils.addAll(resultSet.getStations(), currentResultSet.getStations()));
            resultSet = resultSetToUpdate;
        } else {
            // First page after a reset: it is stored as is.
            resultSet = currentResultSet;
        }

        // Returns only this page's size, not the merged total, and 0 when the page has no stations
        // array.
        RhapsodyStation[] stations = currentResultSet.getStations();
        return stations != null ? stations.length : 0;
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.rhapsody.user_library_stations_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.rhapsody.user_library_station_success";
    }

    @Override
    protected void saveDataSet(Bundle dst, String key) {
        // Serializing the accumulated set lets the loaded pages survive recreation; restoreDataSet
        // reads it back under the same key.
        dst.putSerializable(key, resultSet);
    }

    @Override
    protected void restoreDataSet(Bundle src, String key) {
        resultSet = (RhapsodyStationResultSet) src.getSerializable(key);
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Stations);
    }

    @Override
    public void onRefreshRequested() {
        // Loaded pages are dropped and the list reloaded only when consumeRefresh reports a
        // refresh for this key.
        if (RhapsodyUiManager.getInstance().getRefreshRegistry().consumeRefresh("MyMusicStationsFragment", null)) {
            resultSet = null;
            reloadListView();
        }
    }

    @Override
    protected boolean onContextItemSelected(PopupMenu popup, MenuItem item, ListItem selectedItem, int position) {
        if (selectedItem.getData() instanceof StationItemData) {
            StationItemData data = (StationItemData) selectedItem.getData();
            // Looked up before the switch because addStationToLibrary receives the menu item
            // together with the listener.
            MenuItem addToLibraryMenuItem = popup.getMenu().findItem(R.id.addToLibrary);
            // Only addToLibrary is handled here; any other item, or a row without StationItemData,
            // returns false.
            switch (item.getItemId()) {
                case R.id.addToLibrary:
                    libraryActions.addStationToLibrary(data.stationId, data.stationName, addToLibraryMenuItem, getLibraryListener());
                    return true;
            }
        }
        return false;
    }

    /**
     * Overridable hook. By default this fragment itself receives the library callbacks, including
     * notifyStationRemoved.
     */
    protected LibraryChangeListener getLibraryListener() {
        return this;
    }

    @Override
    public void notifyStationRemoved() {
        // Sent on the application context, where libraryReceiver is registered, so the list
        // reloads.
        Intent intent = new Intent();
        intent.setAction(removedAction);
        getAppContext().sendBroadcast(intent);
    }

    @Override
    protected void removeFromLibrary(PopupMenu popup, ListItem selectedItem, int position) {
        // Rows without StationItemData are ignored; only the station id is passed on.
        if (selectedItem.getData() instanceof StationItemData) {
            StationItemData data = (StationItemData) selectedItem.getData();
            libraryActions.removeStationFromLibrary(data.stationId);
        }
    }

    @Override
    protected List<ListItem> buildListItems(Object dataSet) {
        // Only a RhapsodyStationResultSet is accepted; any other type, including null, throws.
        if (!(dataSet instanceof RhapsodyStationResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyStationResultSet");
        }

        List<ListItem> array = new ArrayList<>();

        RhapsodyStation[] stations = ((RhapsodyStationResultSet) dataSet).getStations();
        // A null stations array yields an empty list.
        int count = stations != null ? stations.length : 0;

        for (int i = 0; i < count; i++) {
            String stationTitle = stations[i].getName();
            String stationId = stations[i].getId();
            String stationArtists = stations[i].getArtists();
            String stationType = stations[i].getType();
            // Row art uses the medium image size.
            String stationImageUrl = stations[i].getImages().getMedium();

            ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
            item.setTitle(stationTitle);
            item.setSubtitle(stationArtists);
            item.setSecondSubtitle(stationType);
            item.setMenuResId(getListItemMenuResId());
            item.setImageUrl(stationImageUrl);
            // Id and name are kept for playback, the library menu actions and the playing-state
            // check.
            item.setData(new StationItemData(stationId, stationTitle));
            array.add(item);
        }

        return array;
    }

    /**
     * Overridable so a subclass can give rows a different menu.
     */
    protected int getListItemMenuResId() {
        return R.menu.rhapsody_library_station_list_item_menu;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem selectedItem) {
        if (selectedItem != null) {
            onStationSelected(selectedItem);
        }
    }

    private void onStationSelected(ListItem selectedItem) {
        if (selectedItem.getData() instanceof StationItemData) {
            StationItemData stationItemData = (StationItemData) selectedItem.getData();
            PlayerManager playerManager = PlayerManager.getInstance();
            // Becomes true only when the current zone is playing or paused on Rhapsody radio and
            // the current station id matches this row, ignoring case.
            boolean selectingAlreadyPlayingTrack = false;
            if ((playerManager.isPlaying(ApplicationSingleton.getInstance().getCurrentZone()) || playerManager.isPaused(ApplicationSingleton.getInstance().getCurrentZone()))
                    && playerManager.getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.RHAPSODY_RADIO) {
                if (libraryApi.getCurrentStation() != null) {
                    if (libraryApi.getCurrentStation().getId().equalsIgnoreCase(stationItemData.stationId)) {
                        //track selected was already playing
                        selectingAlreadyPlayingTrack = true;
                    }
                }
            }

            AppLogger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

            if (!selectingAlreadyPlayingTrack) {
                startStation(stationItemData);
            } else {
                // Reselecting the playing station does not restart it; it only asks for the
                // now-playing screen with the same_track flag set.
                sendNowPlayingBroadcast(stationItemData.stationName);
            }
        }
    }

    private void startStation(StationItemData stationItemData) {
        // Only id and name are set on the station handed to playStation.
        RhapsodyStation station = new RhapsodyStation();
        station.setId(stationItemData.stationId);
        station.setName(stationItemData.stationName);
        playbackHandler.playStation(station, getAppContext());
    }

    private void sendNowPlayingBroadcast(String stationTitle) {
        Intent intent = new Intent();
        // Goes through getBroadcastManager rather than the application context used for the
        // removal broadcast.
        intent.setAction("com.solrovia.playfi.rhapsody.radio_now_playing_fragment");
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.same_track", true);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.station_name", stationTitle);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean isItemPlaying(ListItem item, int position) {
        // Also needs a current track. The id match below is case-sensitive, unlike the one in
        // onStationSelected.
        if ((PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone()))
                && PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.RHAPSODY_RADIO
                && RhapsodyService.getInstance().getCurrentTrack() != null
                && item.getData() instanceof StationItemData) {
            StationItemData otherItemData = (StationItemData) item.getData();
            if (RhapsodyService.getInstance().getCurrentStation() != null) {
                String playingStationId = RhapsodyService.getInstance().getCurrentStation().getId();
                return otherItemData.stationId.equals(playingStationId);
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // unregister library changed updates
        getAppContext().unregisterReceiver(libraryReceiver);
        // Unregisters from the same application context used in createView before the base view
        // teardown runs.
        super.onDestroyView();
    }

    /**
     * Immutable pair stored as each row's data.
     */
    private static class StationItemData {
        private final String stationId;
        private final String stationName;

        public StationItemData(String stationId, String stationName) {
            this.stationId = stationId;
            this.stationName = stationName;
        }
    }

    /**
     * background task to retrieve stations from rhapsody service
     */
    private class StationsLoadTask extends BackgroundTask {

        private final int offset;
        private final int limit;

        /**
         * Filled in the background and read in onLoadResult; separate from the fragment's
         * accumulated resultSet.
         */
        private RhapsodyStationResultSet resultSet;

        StationsLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs when the load finishes and turns the status into a broadcast.
            onLoadResult((RhapsodyStatus) result);
        }

        @Override
        protected Object doInBackground(Object[] parameters) {
            return loadStations((Void[]) parameters);
        }

        protected RhapsodyStatus loadStations(Void... parameters) {
            RhapsodyStatus rStatus = RhapsodyStatus.SUCCESS;
            try {
                // Only RhapsodyException is caught. Its status becomes the result, and resultSet
                // is left unset.
                resultSet = libraryApi.getLibraryStations(offset, limit);
            } catch (RhapsodyException e) {
                rStatus = e.getErrorEnum();
            }
            return rStatus;
        }

        protected void onLoadResult(RhapsodyStatus result) {
            if (result == RhapsodyStatus.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getLoadSuccessAction());
                // Limits delivery to this app's package.
                intent.setPackage(getAppContext().getPackageName());
                intent.putExtra("ResultSet", resultSet);
                RhapsodyStation[] stations = resultSet.getStations();
                // NoMoreData is true whenever the page holds anything other than 20 stations. For
                // example, 7 stations marks the end, while exactly 20 allows another load.
                intent.putExtra("NoMoreData", 20 != (stations != null ? stations.length : 0));
                getAppContext().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getLoadFailAction());
                intent.setPackage(getAppContext().getPackageName());
                // Status that handleError reads back.
                intent.putExtra("error_code", result);
                getAppContext().sendBroadcast(intent);
            }
        }
    }
}
