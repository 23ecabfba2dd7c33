/*
 * Shows the user's iHeartRadio stations as one list, with favorites first and then every recently
 * played station, each group sorted newest first. A LastPlayedLoadTask fetches live, custom and
 * talk stations sorted by last play and broadcasts the combined SuperRadioResultSet.
 * handleResultIntent stores that set in resultSet, and setParameter turns it into rows. Artist
 * stations with no similar-artists line queue ArtistNameLoadTask lookups, which run one at a time
 * and write the names back into both resultSet and the row. Tapping a row either opens the
 * now-playing screen for the station already playing in the current zone or starts a load task of
 * that station's kind. Favorite changes either broadcast favoriteUpdateAction, whose receiver
 * drops resultSet and reloads, or mark the cache entry stale for onCacheCleared to act on in the
 * same way.
 */
package com.solrovia.playfi.iheartradio.ui.mystations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.iheartradio.ui.CacheClearListener;
import com.solrovia.playfi.iheartradio.ui.task.CustomRadioLoadTask;
import com.solrovia.playfi.iheartradio.ui.task.LiveRadioLoadTask;
import com.solrovia.playfi.iheartradio.ui.task.TalkStationLoadTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCallback;
import com.solrovia.playfi.iheartradio.ui.callbacks.ActionListener;
import com.solrovia.playfi.iheartradio.ui.results.StationListFragment;
import com.solrovia.playfi.iheartradio.ui.settings.SettingsDialogFragment;
import com.solrovia.playfi.sdk.iheartradio.ArtistDataSet;
import com.solrovia.playfi.sdk.iheartradio.CustomRadio;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder.CatalogType;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder.ImageSize;
import com.solrovia.playfi.sdk.iheartradio.LiveRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.LiveRadioStation;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.StationSortField;
import com.solrovia.playfi.sdk.iheartradio.SuperRadioResultSet;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.iheartradio.TalkStationDataSet;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Plays several roles at once: a StationListFragment that supplies rows and the load task, the
 * TaskCallback for the station load tasks it starts, and the ActionListener and CacheClearListener
 * that refresh the list after favorite or cache changes.
 */
public class MyStationsFragment extends StationListFragment implements TaskCallback, CacheClearListener, ActionListener {

    // Background Tasks
    private CustomRadioLoadTask customRadioTask;
    /**
     * Together with customRadioTask above, these fields allow one pending load task per station
     * kind. A non-null field makes onItemActivated ignore further taps of that kind until
     * onTaskComplete sets it back to null.
     */
    private LiveRadioLoadTask liveRadioTask;
    private TalkStationLoadTask talkTask;
    /**
     * Created anew and registered each time createView runs, and unregistered in onDestroyView.
     */
    private BroadcastReceiver favoriteReceiver;

    /**
     * Read in onActivityCreated. handleArtistResult passes it to String.format with the joined
     * artist names to build an artist row's subtitle.
     */
    private String featuredFormat;

    /**
     * The last loaded last-played data, shared by setParameter, the artist lookups and saved
     * state. The receiver and onCacheCleared set it to null just before calling reload().
     */
    protected SuperRadioResultSet resultSet;

    /**
     * Holds the same string that onPrimaryAction and onTertiaryAction send as a literal, so their
     * broadcasts reach this fragment's own receiver.
     */
    public final String favoriteUpdateAction = "com.solrovia.playfi.iheart.station_favorite_update";

    /**
     * Queue of similar-artist lookups, in the order setParameter built the artist rows.
     * artistTaskIndex points at the next task to start, and artistTaskRunning is true while one
     * lookup is in flight.
     */
    private ArrayList<BackgroundTask> artistTasks = new ArrayList<BackgroundTask>();
    private int artistTaskIndex = 0;
    private boolean artistTaskRunning = false;

    private boolean isCreated = false;

    /**
     * Custom-radio type labels. The code compares getStationType() against name(), which for each
     * constant equals its value string.
     */
    enum StationType {
        LIVE("LIVE"),
        ARTIST("ARTIST"),
        MOOD("MOOD"),
        TRACK("TRACK");

        private final String value;

        StationType(String value) {
            this.value = value;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isCreated is true from onCreate, and again from each createView, until onDestroyView.
        // The favorite actions use it to choose between broadcasting and marking the cache stale.
        isCreated = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the featuring format through the attached activity's application context.
        featuredFormat = getActivity().getApplicationContext().getResources().getString(R.string.IHeartRadio_Featuring);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout is inflated with no parent and its root is cast straight to TextView, so
        // generic_emptyview_text must have a TextView at its root. That view shows the
        // no-favorites message.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.IHeartRadio_You_Have_No_Favorites);

        return emptyView;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(context, container, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(favoriteUpdateAction);
        // On a favorite update, the receiver throws away the loaded data and the artist lookup
        // queue and clears this fragment's cache-tracker entry before reloading. The next load
        // therefore starts from fresh server data.
        favoriteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals(favoriteUpdateAction)){
                    resultSet = null;
                    // Resets the queue position and empties the list, but does not cancel tasks
                    // that have already started or reset artistTaskRunning.
                    artistTaskIndex = 0;
                    if(artistTasks != null){
                        artistTasks.clear();
                    }
                    AccountGate.getInstance().getCacheTracker().clear("MyStationsFragment", null);
                    reload();
                }
            }
        };
        // Registers on getBroadcastManager(), which is the same manager the action methods and
        // load tasks send through.
        getBroadcastManager().registerReceiver(favoriteReceiver, intentFilter);
        isCreated = true;

        return view;
    }

    @Override
    protected boolean isDeleteHidden() {
        return true;
    }

    @Override
    protected BackgroundTask createListItemTask(int page, int itemsPerPage) {
        // Ignores page and itemsPerPage, because one task loads every station at once. This is why
        // a successful load broadcasts NoMoreData as true.
        return new LastPlayedLoadTask();
    }

    /**
     * Background load of all three station kinds. doInBackground builds loadedResults, and
     * onPostExecute reports the outcome by broadcast rather than by changing the list directly.
     */
    private class LastPlayedLoadTask extends BackgroundTask {

        /**
         * Filled during doInBackground and read in handleLoadResult, where it is put into the
         * success broadcast as the ResultSet extra.
         */
        private SuperRadioResultSet loadedResults;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadLastPlayed((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleLoadResult((IHeartRadioResult) result);
        }

        /**
         * Builds a SuperRadioResultSet from three separate fetches, each requested in last-played
         * order by passing the StationSortField ordinal.
         */
        protected IHeartRadioResult loadLastPlayed(Void... param) {
            IHeartRadioResult iHeartRadioResult = IHeartRadioResult.SUCCESS;
            try {
                loadedResults = new SuperRadioResultSet();

                LiveRadioDataSet liveRadioDataSet = iHeartRadio.getLiveRadioDataSet(StationSortField.LAST_PLAYED.ordinal());
                // A data set is kept only when it is non-null, has no errors and has a station
                // array. A data set that reports errors is skipped silently and the result stays
                // SUCCESS, so only a thrown IHeartRadioException turns the load into a failure.
                if ((liveRadioDataSet != null) && (liveRadioDataSet.getErrors() == null) && (liveRadioDataSet.getLiveRadioStations() != null)) {
                    loadedResults.setLiveRadioStations(liveRadioDataSet.getLiveRadioStations());
                }

                CustomRadioDataSet customRadioDataSet = iHeartRadio.getCustomRadioDataSet(StationSortField.LAST_PLAYED.ordinal());
                if ((customRadioDataSet != null) && (customRadioDataSet.getErrors() == null) && (customRadioDataSet.getCustomRadio() != null)) {
                    loadedResults.setCustomRadios(customRadioDataSet.getCustomRadio());
                }

                TalkStationDataSet talkStationDataSet = iHeartRadio.getTalkStationDataSet(StationSortField.LAST_PLAYED.ordinal());
                if ((talkStationDataSet != null) && (talkStationDataSet.getErrors() == null) && (talkStationDataSet.getTalkStations() != null)) {
                    loadedResults.setTalkStations(talkStationDataSet.getTalkStations());
                    // Passes each talk station's thumbs-up and thumbs-down episode lists to
                    // iHeartRadio.updateEpisodeThumbs.
                    for (TalkStation station : talkStationDataSet.getTalkStations()) {
                        iHeartRadio.updateEpisodeThumbs(station.getThumbUpEpisodes(), station.getThumbDownEpisodes());
                    }
                }
            } catch (IHeartRadioException e) {
                e.printStackTrace();
                // Stops the remaining fetches and reports the exception's result code. Any sets
                // already filled are left in loadedResults, but they are not broadcast.
                iHeartRadioResult = e.getIHeartRadioErrorEnum();
            }

            return iHeartRadioResult;
        }

        /**
         * Runs after doInBackground. On success it sends loadedResults under "ResultSet" together
         * with NoMoreData=true. On failure it sends the IHeartRadioResult under the error_code
         * extra, with no data.
         */
        protected void handleLoadResult(IHeartRadioResult iHeartRadioResult) {
            if (iHeartRadioResult == IHeartRadioResult.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", loadedResults);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {

                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", iHeartRadioResult);
                getBroadcastManager().sendBroadcast(intent);

            }
        }
    }

    /**
     * These protected hooks set the two section header titles and whether setParameter adds
     * headers at all, so a subclass can change them.
     */
    protected int getRecentlyListenedTitle() {
        return R.string.IHeartRadio_Recently_Listened;
    }

    protected int getFavoritesTitle() {
        return R.string.Favorites;
    }

    protected boolean shouldShowHeader() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getActivityContext().getResources().getString(R.string.IHeartRadio_My_Stations);
    }

    /**
     * Action names that LastPlayedLoadTask broadcasts on, one for success and one for failure.
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.my_stations_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.my_stations_fail";
    }

    @Override
    protected Object getResultData() {
        return resultSet;
    }

    @Override
    protected int handleResultIntent(Intent intent) {
        // Reads the set that handleLoadResult put in the success broadcast.
        SuperRadioResultSet loadedResults = (SuperRadioResultSet) intent.getSerializableExtra("ResultSet");

        // When the extra is missing, the previously stored resultSet is kept, and the returned
        // length comes from it.
        if (loadedResults != null) {
            resultSet = loadedResults;
        }
        return resultSet.getLength();
    }

    /**
     * The gate below reads as (not custom and not talk and not featured) OR explicit content
     * allowed, because && binds tighter than ||. Live rows therefore always pass, and the other
     * three kinds need the explicit content check. Failing taps open the explicit-content settings
     * dialog instead.
     */
    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int pos, long id, final ListItem clickItem) {

        // Custom, featured and talk stations only open when the explicit content check passes
        if (!(clickItem.getData() instanceof CustomRadioItem)
                && !(clickItem.getData() instanceof CustomTalkItem)
                && !(clickItem.getData() instanceof FeaturedStationItem)
                || AccountGate.isExplicitContentAllowed(getActivity().getApplicationContext())) {

            // A tap that passes the gate cancels and empties the artist lookup queue. Rows that
            // were still waiting keep their blank subtitle until setParameter queues them again.
            cancelArtistTasks();

            if (clickItem.getData() instanceof CustomRadioItem) {
                CustomRadioItem item = (CustomRadioItem) clickItem.getData();

                // Counts as the current station only when the zone is playing or paused, the media
                // type is custom radio and the station IDs match ignoring case. In that case the
                // now-playing screen opens instead of reloading the station.
                if ((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone())) && playerManager.getMediaType(app.getCurrentZone()) == MediaType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadio.getCurrentCustomRadio() != null && iHeartRadio.getCurrentCustomRadio().getRadioStationID().equalsIgnoreCase(item.getId())) {
                    showNowPlayingCustomRadio();
                } else {
                    CustomRadio radio = new CustomRadio();
                    radio.setRadioStationID(item.getId());
                    radio.setRadioStationName(item.getName());

                    // Starts a GET load only if no custom-radio load is pending. A second tap
                    // while one is pending does nothing.
                    if (customRadioTask == null) {
                        customRadioTask = new CustomRadioLoadTask(radio, getBroadcastManager(), this, CustomRadioLoadTask.CustomRadioMode.GET);
                        customRadioTask.executeTask(new Integer[0]);
                    }
                }
            } else if (clickItem.getData() instanceof FeaturedStationItem) {
                FeaturedStationItem item = (FeaturedStationItem) clickItem.getData();

                // Featured (mood) rows are matched through their station key with exact,
                // case-sensitive comparison, and they reuse the custom-radio media type and load
                // task.
                if ((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone())) && playerManager.getMediaType(app.getCurrentZone()) == MediaType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadio.getCurrentCustomRadio() != null && iHeartRadio.getCurrentCustomRadio().getRadioStationID().contentEquals(item.getStationKey())) {
                    showNowPlayingCustomRadio();
                } else {
                    CustomRadio radio = new CustomRadio();
                    radio.setRadioStationID(item.getStationKey());
                    // Besides the station key, the radio carries the featured id, parsed from the
                    // row's id with Integer.valueOf.
                    radio.setFeaturedStationId(Integer.valueOf(item.getId()));
                    radio.setRadioStationName(item.getName());

                    if (customRadioTask == null) {
                        customRadioTask = new CustomRadioLoadTask(radio, getBroadcastManager(), this, CustomRadioLoadTask.CustomRadioMode.GET);
                        customRadioTask.executeTask(new Integer[0]);
                    }
                }
            }
            else if (clickItem.getData() instanceof LiveRadioItem) {
                LiveRadioItem item = (LiveRadioItem) clickItem.getData();

                // Live rows compare numeric ids: the row's id is converted to an int and checked
                // against the current live station's id.
                if ((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone())) && playerManager.getMediaType(app.getCurrentZone()) == MediaType.IHEARTRADIO_LIVE_RADIO && iHeartRadio.getCurrentLiveStation() != null && iHeartRadio.getCurrentLiveStation().getId() == Integer.valueOf(item.getId()).intValue()) {
                    showNowPlayingLiveRadio();
                } else {
                    if (liveRadioTask == null) {
                        // The station details must already be in iHeartRadio's live station
                        // lookup. If they are missing or have no name, a "please wait,
                        // downloading" toast is shown and nothing is started.
                        LiveStation station = iHeartRadio.getLiveStation(String.valueOf(item.getId()));
                        if (station == null || station.getName() == null) {

                            Toast.makeText(getActivityContext(), R.string.IHeartRadio_Please_Wait_Downloading_Alert, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Unlike the custom and talk tasks, the live task also receives the
                        // application context.
                        liveRadioTask = new LiveRadioLoadTask(station, getBroadcastManager(), this, LiveRadioLoadTask.LiveRadioMode.GET, this.getActivity().getApplicationContext());
                        liveRadioTask.executeTask(new Integer[0]);
                    }
                }
            } else if (clickItem.getData() instanceof CustomTalkItem) {
                CustomTalkItem item = (CustomTalkItem) clickItem.getData();

                if ((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone())) && playerManager.getMediaType(app.getCurrentZone()) == MediaType.IHEARTRADIO_CUSTOM_TALK && iHeartRadio.getCurrentTalkStation() != null && iHeartRadio.getCurrentTalkStation().getTalkStationId().contentEquals(item.getId())) {
                    showNowPlayingCustomTalk();
                } else {
                    if (talkTask == null) {
                        // The talk station is built from the row's seed show id and name only, and
                        // its load task runs in ADD mode rather than GET.
                        TalkStation station = new TalkStation();
                        station.setSeedShow(item.getNumericId());
                        station.setName(item.getName());
                        talkTask = new TalkStationLoadTask(station, getBroadcastManager(), this, TalkStationLoadTask.TalkStationMode.ADD);
                        talkTask.executeTask(new Integer[0]);
                    }
                }
            }
        } else {
            // Reached when a custom, talk or featured row is tapped while explicit content is not
            // allowed. It asks, by broadcast, for the explicit-content settings dialog.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.EXPLICIT_CONTENT_DIALOG.getCode());
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * The three now-playing helpers each broadcast a bare action with no extras.
     */
    private void showNowPlayingLiveRadio() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    private void showNowPlayingCustomTalk() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    private void showNowPlayingCustomRadio() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected ActionListener getFavoriteCallback() {
        // Returns this fragment as the ActionListener for favorite changes. Its three action
        // methods are at the end of the class.
        return this;
    }

    @Override
    protected boolean isItemEnabled(ListItem item, int pos) {
        // A row is enabled only when the current zone is playing or paused and the row is the
        // station now playing, so every row is disabled while the zone is idle. Talk rows are
        // matched against the current episode's show id, not against a talk station id.
        boolean enabled = false;
        if (playerManager.isPaused(app.getCurrentZone()) || playerManager.isPlaying(app.getCurrentZone())) {
            if (item.getData() instanceof CustomRadioItem) {
                enabled = (playerManager.getMediaType(app.getCurrentZone()) == MediaType.IHEARTRADIO_CUSTOM_RADIO
                        && iHeartRadio.getCurrentCustomRadio() != null
                        && ((CustomRadioItem) item.getData()).getId().contentEquals(
                                iHeartRadio.getCurrentCustomRadio().getRadioStationID()));
            } else if (item.getData() instanceof LiveRadioItem) {
                enabled = (playerManager.getMediaType(app.getCurrentZone()) == MediaType.IHEARTRADIO_LIVE_RADIO
                        && iHeartRadio.getCurrentLiveStation() != null
                        && Integer.valueOf(((LiveRadioItem) item.getData()).getId()).intValue() == iHeartRadio.getCurrentLiveStation().getId());
            } else if (item.getData() instanceof CustomTalkItem) {
                enabled = (playerManager.getMediaType(app.getCurrentZone()) == MediaType.IHEARTRADIO_CUSTOM_TALK
                        && iHeartRadio.getCurrentEpisode() != null
                        && ((CustomTalkItem) item.getData()).getNumericId() == iHeartRadio.getCurrentEpisode().getShowId());
            } else if (item.getData() instanceof FeaturedStationItem) {
                enabled = (playerManager.getMediaType(app.getCurrentZone()) == MediaType.IHEARTRADIO_CUSTOM_RADIO
                        && iHeartRadio.getCurrentCustomRadio() != null
                        && ((FeaturedStationItem) item.getData()).getStationKey().contentEquals(
                                iHeartRadio.getCurrentCustomRadio().getRadioStationID()));
            }
        }

        return enabled;
    }

    @Override
    protected void saveState(Bundle state, String baseKey) {
        // Only resultSet is saved. restoreState reads it back from the same key and may restore
        // null if nothing was loaded.
        state.putSerializable(baseKey, resultSet);
    }

    @Override
    protected void restoreState(Bundle state, String baseKey) {
        resultSet = (SuperRadioResultSet) state.getSerializable(baseKey);
    }

    @Override
    protected String getFragmentTag() {
        return "IHeartRadioMyStationFragment";
    }

    @Override
    public void onTaskComplete() {
        // Clears one field per call, checking custom, then talk, then live. For example, with both
        // a custom and a live task pending, the first call clears customRadioTask, whichever task
        // actually finished.
        if (customRadioTask != null)
            customRadioTask = null;
        else if (talkTask != null)
            talkTask = null;
        else if (liveRadioTask != null)
            liveRadioTask = null;
    }

    /**
     * Cancels every queued lookup, including ones that have already started, then empties the
     * queue and resets the index and running flag. The next setParameter call then starts a fresh
     * chain.
     */
    public void cancelArtistTasks(){
        if(artistTasks != null){
            for(BackgroundTask task : artistTasks){
                task.cancelTask(true);
            }
            artistTasks.clear();
        }
        artistTaskIndex = 0;
        artistTaskRunning = false;
    }

    /**
     * Looks up the artists similar to one artist seed and turns up to three of their names into a
     * "featuring" subtitle. When it finishes, it starts the next queued lookup.
     */
    private class ArtistNameLoadTask extends BackgroundTask {

        private ArtistDataSet artistData;
        /**
         * Holds the row weakly, so a row that is no longer referenced elsewhere can be collected.
         * handleArtistResult then skips the row update.
         */
        private final WeakReference<ListItem> itemRef;
        private final int seedId;

        public ArtistNameLoadTask(ListItem listItem, int seedId) {
            itemRef = new WeakReference<ListItem>(listItem);
            this.seedId = seedId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadArtistData((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleArtistResult((IHeartRadioResult) result);
        }

        /**
         * On an exception, the error code becomes the result and artistData keeps its previous
         * value, which is null for a fresh task.
         */
        protected IHeartRadioResult loadArtistData(Void... param) {
            IHeartRadioResult iHeartRadioResult = IHeartRadioResult.SUCCESS;
            try {
                artistData = iHeartRadio.getArtistDataSet(seedId);
            } catch (IHeartRadioException e) {
                iHeartRadioResult = e.getIHeartRadioErrorEnum();
            }

            return iHeartRadioResult;
        }

        /**
         * Acts only on SUCCESS with at least one artist. Up to three names are joined with ", "
         * and the trailing separator is removed: artists A, B, C and D build "A, B, C, " and end
         * as "A, B, C", while a single artist A gives "A".
         */
        protected void handleArtistResult(IHeartRadioResult result) {
            ListItem listItem = itemRef.get();

            if (result == IHeartRadioResult.SUCCESS) {
                int size = 0;
                if (artistData != null) {
                    if (artistData.getArtist() != null) {
                        size = artistData.getArtist().length;
                    }
                }

                String artistNames = "";
                boolean namesAcquired = false;

                if (size > 0) {
                    namesAcquired = true;
                    String names = "";
                    for (int i = 0; i < size && i < 3; i++) {
                        names += artistData.getArtist()[i].getArtistName() + ", ";
                    }
                    artistNames = names.substring(0, names.length() - 2);
                }

                // Writes the subtitle into every ARTIST radio in resultSet with the same seed, not
                // only the one that queued the lookup. Rebuilt rows then show the cached text
                // instead of queuing another lookup.
                if(resultSet != null) {
                    if (namesAcquired) {
                        CustomRadio[] tempRadios = resultSet.getCustomRadios();
                        for (CustomRadio radio : tempRadios) {
                            if (radio.getStationType().contentEquals(StationType.ARTIST.name())) {
                                if (radio.getArtistSeed() == seedId)
                                    radio.setSimilarArtistsName(String.format(featuredFormat, artistNames));
                            }
                        }
                        resultSet.setCustomRadios(tempRadios);

                        //Update the list item with the artist names
                        if (getView() != null && listItem != null) {
                            listItem.setSubtitle(String.format(featuredFormat, artistNames));

                            refreshAdapter(true);
                        }
                    }
                }
            }

            //Run the next queued task
            artistTaskRunning = false;
            // Runs after both success and failure, so a failed lookup does not stall the rest of
            // the queue.
            if (!artistTasks.isEmpty() && artistTaskIndex < artistTasks.size()) {
                // Similar-artist lookups run one at a time. Each finished lookup starts the task
                // at artistTaskIndex and then advances the index, so the queue drains in the
                // order the rows were built.
                ArtistNameLoadTask task = (ArtistNameLoadTask) artistTasks.get(artistTaskIndex++);
                task.executeTask(new Void[0]);
                artistTaskRunning = true;
            }
        }
    }

    /**
     * Builds two lists from the result set: favorites, under their own header, and all stations,
     * under the recently listened header. Both are sorted, and favorites are placed first. A null
     * object yields an empty list.
     */
    @Override
    protected List<ListItem> setParameter(Object object) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        ArrayList<ListItem> favorites = new ArrayList<ListItem>();
        if (object != null) {
            SuperRadioResultSet result = (SuperRadioResultSet) object;
            CustomRadio[] tempRadios = result.getCustomRadios();
            LiveRadioStation[] tempStations = result.getLiveRadioStations();
            TalkStation[] tempTalks = result.getTalkStations();

            // Any single favorite among the three arrays is enough to add the favorites header.
            // The scans stop at the first one found.
            boolean hasFavorites = false;
            if (tempRadios != null) {
                for (CustomRadio radio : tempRadios) {
                    if (radio.isFavorite()) {
                        hasFavorites = true;
                        break;
                    }
                }
            }

            if (tempStations != null) {
                for (LiveRadioStation station : tempStations) {
                    if (station.isFavorite()) {
                        hasFavorites = true;
                        break;
                    }
                }
            }

            if (tempTalks != null) {
                for (TalkStation station : tempTalks) {
                    if (station.isFavorite()) {
                        hasFavorites = true;
                        break;
                    }
                }
            }

            if (shouldShowHeader() && hasFavorites) {
                ListItem favoriteHeader = new ListItem(ListItemType.LIST_ITEM_HEADER);
                favoriteHeader.setTitle(getResources().getString(getFavoritesTitle()).toUpperCase(Locale.getDefault()));
                favoriteHeader.setContextMenuEnabled(false);

                favorites.add(favoriteHeader);
            }

            // Only ARTIST, TRACK and MOOD custom radios become rows. Other types, and stations
            // with a null or empty name, are skipped.
            if (tempRadios != null) {
                for (CustomRadio radio : tempRadios) {
                    String stationName = radio.getRadioStationName();
                    if (stationName != null && !stationName.contentEquals("")) {
                        String radioID = radio.getRadioStationID();
                        long lastPlayedDate = radio.getLastPlayedDate();
                        String imageUrl;

                        if (radio.getStationType().contentEquals(StationType.ARTIST.name()) || radio.getStationType().contentEquals(StationType.TRACK.name())){
                            final ListItem artist = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            String[] nameSplit = stationName.split(" ");
                            // Keeps the name as is only when it has more than one word and its
                            // last word is exactly "Radio". Otherwise the name is wrapped with the
                            // custom station suffix string. "Adele Radio" stays as it is, while
                            // "Adele", "Radio" and "Radio Hits" are wrapped.
                            if (nameSplit.length == 1 || !nameSplit[nameSplit.length - 1].contentEquals("Radio"))
                                artist.setTitle(getString(R.string.IHeartRadio_Custom_Station_Suffix, stationName));
                            else
                                artist.setTitle(stationName);

                            if (radio.getStationType().contentEquals(StationType.ARTIST.name())){
                                imageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(radio.getArtistSeed()), CatalogType.TYPE_ARTIST, ImageSize.SIZE_SMALL);
                                // With no cached similar-artists text, a lookup is queued and the
                                // subtitle is set to a single space until the names arrive.
                                if(radio.getSimilarArtistsName() == null){
                                    ArtistNameLoadTask task = new ArtistNameLoadTask(artist, radio.getArtistSeed());
                                    artistTasks.add(task);
                                    artist.setSubtitle(" ");
                                    //If no lookup is running, start the next queued one
                                    if(!artistTaskRunning){
                                        // Only one queued task is started here; the rest are
                                        // chained from handleArtistResult. With three artist
                                        // stations, the first runs now and the index becomes 1,
                                        // and the other two start as each earlier lookup finishes.
                                        task = (ArtistNameLoadTask) artistTasks.get(artistTaskIndex++);
                                        task.executeTask(new Void[0]);
                                        artistTaskRunning = true;
                                    }
                                } else {
                                    artist.setSubtitle(radio.getSimilarArtistsName());
                                }
                            } else {
                                // Track stations get a track-seed image and no subtitle, and no
                                // lookup is queued for them.
                                imageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(radio.getTrackSeed()), CatalogType.TYPE_TRACK, ImageSize.SIZE_SMALL);
                            }

                            artist.setImageUrl(imageUrl);
                            artist.setContextMenuEnabled(getItemMenuId());
                            artist.setData(new CustomRadioItem(radioID, stationName, imageUrl, lastPlayedDate));

                            items.add(artist);
                            // A favorite row object is added to both lists, so it shows both under
                            // favorites and under recently listened.
                            if (radio.isFavorite()) {
                                favorites.add(artist);
                            }
                        } else if (radio.getStationType().contentEquals(StationType.MOOD.name())) {
                            final ListItem mood = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                            // Mood rows use the featured seed for the image and carry a
                            // FeaturedStationItem, which onItemActivated and isItemEnabled match
                            // by station key.
                            imageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(radio.getFeaturedSeed()), CatalogType.TYPE_FEATURED_STATION, ImageSize.SIZE_SMALL);
                            String[] nameSplit = stationName.split(" ");
                            if (nameSplit.length == 1 || !nameSplit[nameSplit.length - 1].contentEquals("Radio"))
                                mood.setTitle(getString(R.string.IHeartRadio_Custom_Station_Suffix, stationName));
                            else
                                mood.setTitle(stationName);

                            mood.setImageUrl(imageUrl);
                            mood.setContextMenuEnabled(getItemMenuId());
                            mood.setData(new FeaturedStationItem(radio.getFeaturedSeed(), radio.getRadioStationID(), stationName, imageUrl, StationType.MOOD.name(), radio.getLastPlayedDate()));

                            items.add(mood);
                            if (radio.isFavorite()) {
                                favorites.add(mood);
                            }
                        }
                    }
                }
            }

            if (tempStations != null) {
                for (LiveRadioStation station : tempStations) {
                    String name = station.getLiveRadioStationName();
                    // Live stations with a null or empty name are skipped.
                    if (name != null && !name.contentEquals("")) {
                        long id = station.getLiveRadioStationId();
                        long lastModifiedDate = station.getLastModifiedDate();
                        final ListItem radio = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                        radio.setTitle(name);
                        final String coverArtURL = ImageUrlBuilder.buildImageUrl(String.valueOf(station.getLiveRadioStationId()), CatalogType.TYPE_LIVE_STATION, ImageSize.SIZE_SMALL);
                        radio.setImageUrl(coverArtURL);
                        radio.setData(new LiveRadioItem(id, name, coverArtURL, lastModifiedDate));
                        radio.setContextMenuEnabled(getItemMenuId());

                        // The subtitle is the description from iHeartRadio's live station lookup.
                        // If the lookup returns null, the row has no subtitle.
                        LiveStation liveStation = iHeartRadio.getLiveStation(String.valueOf(id));
                        if (liveStation != null) {
                            radio.setSubtitle(liveStation.getDescription());
                        }

                        items.add(radio);
                        if (station.isFavorite()) {
                            favorites.add(radio);
                        }
                    }
                }
            }

            if (tempTalks != null) {
                // Talk stations have no name check, so each one in the array becomes a row.
                for (TalkStation station : tempTalks) {
                    String stationName = station.getName();
                    String talkStationID = station.getTalkStationId();
                    int seedShowID = station.getSeedShow();
                    long lastPlayedDate = station.getLastPlayedDate();
                    final ListItem talkItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                    final String coverArtURL = ImageUrlBuilder.buildImageUrl(String.valueOf(station.getSeedShow()), CatalogType.TYPE_PODCASTS, ImageSize.SIZE_SMALL);

                    talkItem.setTitle(stationName);
                    talkItem.setImageUrl(coverArtURL);
                    talkItem.setContextMenuEnabled(getItemMenuId());
                    talkItem.setData(new CustomTalkItem(talkStationID, stationName, seedShowID, coverArtURL, lastPlayedDate));
                    
                    items.add(talkItem);
                    if (station.isFavorite()) {
                        favorites.add(talkItem);
                    }
                }
            }

            // The recently listened header is inserted at position 0 before sorting, and only when
            // at least one station row exists.
            if (shouldShowHeader() && items.size() >= 1) {
                ListItem recentHeader = new ListItem(ListItemType.LIST_ITEM_HEADER);
                recentHeader.setTitle(getResources().getString(getRecentlyListenedTitle()).toUpperCase(Locale.getDefault()));
                recentHeader.setContextMenuEnabled(false);

                items.add(0, recentHeader);
            }
        }

        ArrayList<ListItem> sortedItems = new ArrayList<ListItem>();
        // Each list is sorted separately and the two are then joined, favorites first. The result
        // for one favorite F and one other station S is: favorites header, F, recent header, F
        // again, S (in timestamp order).
        Collections.sort(favorites, sortComparator);
        Collections.sort(items, sortComparator);

        sortedItems.addAll(favorites);
        sortedItems.addAll(items);

        return sortedItems;
    }

    /**
     * Orders rows by timestamp, newest first. A header compares as equal to any row. When either
     * row's data is not a StationEntry or lacks a timestamp, the result is -1.
     */
    private Comparator sortComparator = new Comparator() {

        @Override
        public int compare(Object object1, Object object2) {
            return compareItems((ListItem) object1, (ListItem) object2);
        }

        public int compareItems(ListItem clickItem1, ListItem clickItem2) {
            int compare = -1;
            Long clickTime1 = null;
            Long clickTime2 = null;
            if (clickItem1.getItemType() == ListItemType.LIST_ITEM_HEADER || clickItem2.getItemType() == ListItemType.LIST_ITEM_HEADER) {
                compare = 0;
            } else {
                if (clickItem1.getData() instanceof StationEntry && clickItem2.getData() instanceof StationEntry) {
                    clickTime1 = ((StationEntry) clickItem1.getData()).getTimestamp();
                    clickTime2 = ((StationEntry) clickItem2.getData()).getTimestamp();
                }

                if (clickTime1 != null && clickTime2 != null) {
                    // Arguments are reversed to sort descending. For timestamps 100 and 200,
                    // 200.compareTo(100) is positive, so the 100 row sorts after the 200 row.
                    compare = clickTime2.compareTo(clickTime1);
                }
            }
            return compare;
        }
    };

    @Override
    public void onCacheCleared() {
        // Acts only when this fragment's cache-tracker entry is stale. It then drops the data,
        // cancels the artist lookups and reloads.
        if (AccountGate.getInstance().getCacheTracker().isStale("MyStationsFragment", null)) {
            resultSet = null;
            cancelArtistTasks();
            reload();
        }
    }

    @Override
    public void onPrimaryAction() {
        // Unlike onTertiaryAction, this always broadcasts the update. It also marks the cache
        // entry stale when the view does not exist, so a fragment without a registered receiver
        // still refreshes later through onCacheCleared.
        if (!isCreated) {
            AccountGate.getInstance().getCacheTracker().markStale("MyStationsFragment", null);
        }
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheart.station_favorite_update");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onSecondaryAction() {

    }

    @Override
    public void onTertiaryAction() {
        // Broadcasts the update when the view exists. Otherwise it only marks the cache entry
        // stale.
        if (isCreated) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.iheart.station_favorite_update");
            getBroadcastManager().sendBroadcast(intent);
        } else {
            AccountGate.getInstance().getCacheTracker().markStale("MyStationsFragment", null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver registered in createView, so no favorite updates arrive while
        // there is no view.
        getBroadcastManager().unregisterReceiver(favoriteReceiver);
        isCreated = false;
    }
}
