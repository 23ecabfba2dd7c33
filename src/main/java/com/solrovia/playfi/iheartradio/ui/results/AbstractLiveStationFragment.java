/*
 * Turns pages of live radio stations into list rows, loads those pages in the background, and
 * either starts a tapped station or opens the now-playing screen for it. LoadLiveStationsTask
 * calls the subclass's loadLiveStations and broadcasts either the data set under "ResultSet" or an
 * error code. loadResultsFromIntent reads that same extra and appends each page to liveStations,
 * and setParameter builds rows from a LiveStationDataSet. The player listener is added in onResume
 * and removed in onPause, and play-start events refresh the adapter so isItemEnabled can re-mark
 * the station that is playing. stationLoadTask allows only one tap-started load until
 * onTaskComplete clears it.
 */
package com.solrovia.playfi.iheartradio.ui.results;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.iheartradio.ui.task.LiveRadioLoadTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCallback;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractLiveStationFragment extends StationListFragment implements
    TaskCallback,
    PlayerStateListener {

    /**
     * Stations collected across every page received so far. It stays null until the first result
     * arrives or state is restored, and saveState and restoreState move it through the Bundle.
     */
    protected LiveStationDataSet liveStations;
    /**
     * Non-null while a load started by a tap is running. onItemActivated checks it to refuse a
     * second load.
     */
    private LiveRadioLoadTask stationLoadTask;

    @Override
    protected int getPageSize() {

        // Page size of 100. broadcastResult compares a page's size against the same literal 100 to
        // decide whether more pages may follow, so both must change together.
        return 100;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Register listener with player state checker
        playerManager.addListener(this, app.getCurrentZone());
    }

    @Override
    public void onPause() {

        // Remove registration with player state checker
        super.onPause();
        playerManager.removeListener(this, app.getCurrentZone());
    }

    @Override
    protected List<ListItem> setParameter(Object data) {

        // Null data yields an empty list rather than null.
        ArrayList<ListItem> items = new ArrayList<>();

        if (data != null) {
            LiveStation[] stations = ((LiveStationDataSet) data).getLivestations();

            // A null station array counts as zero stations, so neither a header nor any rows are
            // added.
            int numResults = stations != null ? stations.length : 0;
            // The header is added only when there is at least one station and the subclass opts in
            // through shouldShowHeader, which returns false here.
            if (numResults > 0 && shouldShowHeader()) {
                ListItem stationHeader = new ListItem(ListItemType.LIST_ITEM_HEADER);
                stationHeader.setTitle(getSectionTitle());
                stationHeader.setSelectable(false);

                items.add(stationHeader);
            }

            for (int currentStation = 0; currentStation < numResults; currentStation++) {
                // Null entries are skipped, so there can be fewer rows than numResults.
                if (stations[currentStation] != null) {
                    String stationName = stations[currentStation].getName();
                    int stationId = stations[currentStation].getId();
                    String description = stations[currentStation].getDescription();
                    // The small image URL is keyed by the numeric station id converted to a
                    // string.
                    String imagePath =
                        ImageUrlBuilder.buildImageUrl(String.valueOf(stationId), ImageUrlBuilder.CatalogType.TYPE_LIVE_STATION,
                            ImageUrlBuilder.ImageSize.SIZE_SMALL);

                    ListItem stationItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    stationItem.setTitle(stationName);
                    stationItem.setSubtitle(description);
                    stationItem.setImageUrl(imagePath);
                    stationItem.setMenuId(getItemMenuId());

                    // The row's data keeps the station id. onItemActivated and isItemEnabled read
                    // it back and compare it with the current live station's id.
                    LiveRadioItem liveRadioItem = new LiveRadioItem(stationId, stationName, imagePath, 0L);
                    stationItem.setData(liveRadioItem);

                    items.add(stationItem);
                }
            }
        }

        return items;
    }

    protected boolean isFavoritesMode() {

        return false;
    }

    protected boolean isPaginated() {

        return false;
    }

    protected String getSectionTitle() {

        // Picks the favorites or the genres label depending on isFavoritesMode, upper-cased with
        // the default locale.
        return isFavoritesMode() ? getResources().getString(R.string.IHeartRadio_Favorites).toUpperCase(Locale.getDefault()) :
            getResources().getString(R.string.IHeartRadio_Genres).toUpperCase(Locale.getDefault());
    }

    protected boolean shouldShowHeader() {

        return false;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id,
                                   ListItem item) {

        // Rows whose data is not a LiveRadioItem, such as the header, do nothing when tapped.
        Object dataItem = item.getData();
        if (dataItem instanceof LiveRadioItem) {
            LiveRadioItem stationItem = (LiveRadioItem) dataItem;

            // If the tapped station is the live station currently playing or paused,
            // show the now playing screen instead of starting it again.
            if ((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone()))
                && playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO
                && iHeartRadio.getCurrentLiveStation() != null
                && iHeartRadio.getCurrentLiveStation().getId() == Integer.valueOf(stationItem.getId())) {
                sendNowPlayingBroadcast();
            }
            else {
                // Only one load task runs at a time. Further taps are ignored until onTaskComplete
                // clears stationLoadTask.
                if (stationLoadTask == null) {
                    // Fetches the full station by its id string and loads it in ADD mode. This
                    // fragment is passed as the TaskCallback, so onTaskComplete runs when the task
                    // finishes.
                    LiveStation liveStation = iHeartRadio.getLiveStation(String.valueOf(stationItem.getId()));
                    stationLoadTask = new LiveRadioLoadTask(liveStation, getBroadcastManager(), this,
                        LiveRadioLoadTask.LiveRadioMode.ADD, getAppContext());
                    // The task takes no real parameters, so an empty array is passed.
                    stationLoadTask.execute(new Integer[0]);
                }
            }
        }
    }

    private void sendNowPlayingBroadcast() {

        Intent i = new Intent();
        // Sent with no extras, so receivers get only the action.
        i.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    public void onPlaybackEvent(ControllerEnums.ZoneType zone, PlayerTypes.MediaType mediaType,
                                PlayerEvents.PlaybackEvent playbackEvent) {

        // Reacts only to PLAY_STARTED for live radio in the current zone. Refreshing the adapter
        // lets isItemEnabled re-evaluate which row matches the newly playing station.
        if (zone == app.getCurrentZone() &&
            mediaType == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO &&
            playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
            refreshAdapter(false);
        }
    }

    @Override
    protected boolean isItemEnabled(ListItem listItem, int itemPosition) {

        // True for the live station that is currently playing or paused.
        return (listItem.getData() instanceof LiveRadioItem) &&
            (playerManager.isPaused(app.getCurrentZone()) ||
                playerManager.isPlaying(app.getCurrentZone())) &&
            playerManager.getMediaType(app.getCurrentZone()) ==
                PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO &&
            iHeartRadio.getCurrentLiveStation() != null &&
            Integer.valueOf(((LiveRadioItem) listItem.getData()).getId()) ==
                iHeartRadio.getCurrentLiveStation().getId();
    }

    @Override
    public void onTaskComplete() {

        // Clearing the field lets the next tap start a new load.
        if (stationLoadTask != null) {
            stationLoadTask = null;
        }
    }

    @Override
    protected Object getSearchResults() {

        return liveStations;
    }

    @Override
    protected int loadResultsFromIntent(Intent intent) {

        // Returns the size of the page just received, not the running total. A missing ResultSet
        // returns 0 and leaves liveStations unchanged.
        int prevNumResults = 0;

        LiveStationDataSet tempSet = (LiveStationDataSet) intent.getSerializableExtra("ResultSet");
        if (tempSet != null) {
            if (liveStations != null) {
                // Appends the new page after the existing stations. For example, 100 stored plus
                // 40 received gives an array of 140, and the method returns 40.
                LiveStation[] newStations = ArrayUtils.addAll(liveStations.getLivestations(), tempSet.getLivestations());
                liveStations.setLiveStation(newStations);
            }
            else {
                liveStations = tempSet;
            }

            LiveStation[] stations = tempSet.getLivestations();
            prevNumResults = stations != null ? stations.length : 0;
        }

        return prevNumResults;
    }

    @Override
    protected BackgroundTask createLoadTask(int offset, final int limit) {

        return new LoadLiveStationsTask(offset, limit);
    }

    @Override
    protected void saveState(Bundle outState, final String stateKey) {

        // The whole accumulated set is saved, so a restored fragment keeps every page loaded so
        // far.
        outState.putSerializable(stateKey, liveStations);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, final String stateKey) {

        liveStations = (LiveStationDataSet) savedInstanceState.getSerializable(stateKey);
    }

    @Override
    protected String getStateKey() {

        // Fixed key under which saveState and restoreState store the station set.
        return "IHeartRadioAbsStreamFragment";
    }

    /**
     * Loads one page of stations. loadStations stores the data in result, and onPostExecute reads
     * it back through broadcastResult.
     */
    private class LoadLiveStationsTask extends BackgroundTask {
        private int startIndex;
        private int count;
        private LiveStationDataSet result;

        public LoadLiveStationsTask(int startIndex, int count) {

            this.startIndex = startIndex;
            this.count = count;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Attempts to load stations, upon error returns the error code
            return loadStations((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object code) {

            // Broadcast the result
            broadcastResult((IHeartRadioResult) code);
        }

        // Queries the appropriate SDK function for data and stores it in result
        protected IHeartRadioResult loadStations(Void... nothing) {

            IHeartRadioResult errorCode = IHeartRadioResult.SUCCESS;

            try {
                // On failure, result keeps its previous value (null for a new task), and the
                // exception's enum becomes the returned code.
                result = loadLiveStations(startIndex, count);
            }
            catch (IHeartRadioException e) {
                e.printStackTrace();

                errorCode = e.getIHeartRadioErrorEnum();
            }
            return errorCode;
        }

        /**
         * Broadcast the results or lack thereof
         *
         * @param errorCode The IHeart Radio error code
         */
        protected void broadcastResult(IHeartRadioResult errorCode) {

            // Any code other than SUCCESS produces only a failure broadcast that carries the code.
            if (errorCode == IHeartRadioResult.SUCCESS) {
                Intent i = new Intent();
                i.setAction(getSuccessAction());

                i.putExtra("ResultSet", result);

                // Stays false when result is null, so a null page does not mark the end of the
                // data.
                boolean noMoreData = false;
                if (result != null) {
                    LiveStation[] stations = result.getLivestations();
                    int numResults = stations != null ? stations.length : 0;

                    if (isPaginated()) {
                        // When paginated, a full page of 100 means more may follow. For example, a
                        // page of 37 stations sets noMoreData to true.
                        noMoreData = numResults == 100 ? false : true;
                    }
                    else {
                        // Without pagination, the first page is always treated as the last.
                        noMoreData = true;
                    }
                }

                i.putExtra("NoMoreData", noMoreData);

                getBroadcastManager().sendBroadcast(i);
            }
            else {
                Intent errorIntent = new Intent();
                errorIntent.setAction(getFailureAction());

                // The failure broadcast carries the IHeartRadioResult enum under this key.
                errorIntent.putExtra("com.solrovia.playfi.iheartradio.error_code", errorCode);
                getBroadcastManager().sendBroadcast(errorIntent);

            }
        }
    }

    /**
     * Subclasses supply the actual query. offset and limit arrive from createLoadTask, and any
     * IHeartRadioException is turned into a failure broadcast.
     */
    public abstract LiveStationDataSet loadLiveStations(int offset, int limit)
        throws IHeartRadioException;
}
