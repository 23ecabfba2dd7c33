package com.solrovia.playfi.pandora.ui.stations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.pandora.ui.StationCacheManager;
import com.solrovia.playfi.pandora.ui.tasks.StationActionListener;
import com.solrovia.playfi.pandora.ui.tasks.StationPlayTask;
import com.solrovia.playfi.pandora.ui.tasks.StationVarietyTask;
import com.solrovia.playfi.pandora.ui.listeners.StationsChangeListener;
import com.solrovia.playfi.pandora.ui.listeners.StationsRefreshListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.pandora.ErrorCode;
import com.solrovia.playfi.sdk.pandora.ErrorManager;
import com.solrovia.playfi.sdk.pandora.PandoraException;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.pandora.PandoraStation;
import com.solrovia.playfi.sdk.pandora.PandoraStationResultSet;
import com.solrovia.playfi.sdk.pandora.SortOrder;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared implementation of stations pages in the Pandora application. This implementation contains methods and
 * behaviors that are common throughout the app's station pages, but contains some methods specific to them that must
 * be overridden.
 */
public abstract class StationsFragment extends BaseStationFragment implements StationActionListener,StationsRefreshListener, StationsChangeListener, PlayerStateListener {

    /**
     * Key under which saveState stores sortByDate beside the result set.
     */
    private static final String sortKey = "com.solrovia.playfi.pandora.sort_by_date_or_name";

    // -----  Instance Fields  -----

    // Class references
    protected PandoraStationResultSet resultSet;
    private PlayerManager playerManager;
    private ApplicationSingleton app;

    // Broadcast listeners
    private BroadcastReceiver stationReceiver;

    //AsyncTask reference
    private StationPlayTask playTask;
    private StationVarietyTask varietyTask;

    // Set once the user picked a sort order
    private boolean sortByDate;

    // ----- Lifecycle of the fragment -----

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        playerManager = PlayerManager.getInstance();
        app = ApplicationSingleton.getInstance();
    }

    @Override
    protected View onCreateContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateContentView(context, container, savedInstanceState);

        //Register the broadcast receivers
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.pandora.delete_station_success");
        filter.addAction("com.solrovia.playfi.pandora.rename_station_success");
        // Registered in onCreateContentView and unregistered in onDestroyView, so it listens only
        // while the view exists. A success broadcast reloads only when the station cache is marked
        // dirty.
        stationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if(action.equals("com.solrovia.playfi.pandora.delete_station_success") ||
                        action.equals("com.solrovia.playfi.pandora.rename_station_success")){

                    //Check for dirtiness
                    if(StationCacheManager.getInstance().isDirty()) {
                        //If there's a result set already there, clear it and refresh
                        refreshStations();
                    }
                }
            }
        };
        getBroadcastManager().registerReceiver(stationReceiver, filter);

        return contentView;
    }

    /**
     * Builds the list items to display from the loaded data.
     *
     * @param listDataSet The value as it was returned from getListData().
     * @return The list of items that will be displayed to the user.
     */
    @Override
    protected List<ListItem> setParameter(Object listDataSet) {

        // A null data set also fails this check and throws.
        if (!(listDataSet instanceof PandoraStationResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than PandoraStationResultSet");
        }

        List<ListItem> data = new ArrayList<ListItem>();
        PandoraStationResultSet resultSet = (PandoraStationResultSet)listDataSet;


        //Configure addList with the appropriate datasets
        if(resultSet.getStations() != null && resultSet.getStations().length >0) {

            //Loop through the resultSet and grab stations
            int stationCount = resultSet.getStations() != null ? resultSet.getStations().length : 0;
            // Items are built in the order the result set returns them; an empty or missing
            // station array gives an empty list.
            PandoraStation stationArray[] = resultSet.getStations();

            //Iterate through the station and create ListItem
            for (int i = 0; i < stationCount; i++) {

                ListItem li = null;
                PandoraStation item = stationArray[i];

                // The header check comes first: a selected item becomes a section header only when
                // headers are enabled. Header items carry no data, so the instanceof checks in the
                // click and popup handlers skip them.
                if (isHeaderEnabled() && item.isSelected()) {
                    li = new ListItem(ListItemType.LIST_ITEM_HEADER);

                    // The three known names are replaced by localized strings, compared ignoring
                    // case; any other name is shown as it stands.
                    if(item.getName().equalsIgnoreCase("artists")) {
                        li.setText(getString(R.string.Artists));
                    } else if(item.getName().equalsIgnoreCase("songs")) {
                        li.setText(getString(R.string.Tracks));
                    } else if(item.getName().equalsIgnoreCase("genreStations")) {
                        li.setText(getString(R.string.Genres));
                    } else {
                        li.setText(item.getName());
                    }

                    li.setSelectable(false);
                }
                else {

                    //Check if the mode is saved stations(need multiple types of views)
                    if(isSavedStationsMode()) {

                        //Check if it's the shuffle item
                        if (item.isLoaded()) {

                            // In saved stations mode a loaded item is shown as the shuffle entry
                            // with a fixed label, falling back to the bundled shuffle image when
                            // it has no art URL.
                            li = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
                            li.setText(getResources().getString(R.string.Pandora_Shuffle));
                            if (item.getArtUrl() != null) {
                                li.setArtUrl(item.getArtUrl());
                            } else {
                                li.setImageResId(R.drawable.pandora_shuffle);
                            }
                        }
                        //Check if it's a shared station..if so use that specific list view
                        else if (item.isQuickMix()) {
                            // Shared stations get their own context menu and an extra icon.
                            li = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_ICON_PLAYICON_CONTEXT_MENU);
                            li.setText(item.getName());
                            li.setSecondaryIconResId(R.drawable.pandora_shared_station);
                            li.setContextMenuResId(R.menu.pandora_shared_stations_list_item_menu);
                            li.setArtUrl(item.getArtUrl());
                        }

                        else {
                            li = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                            li.setContextMenuResId(R.menu.pandora_list_item_menu);
                            li.setText(item.getName());
                            li.setArtUrl(item.getArtUrl());
                        }
                    }
                    //Check if the mode is subtext(need some extra fields)
                    else if(isSubtextMode()) {

                        li = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                        li.setText(item.getName());

                        //Parsing the list of genres for this station
                        String subtext = "";
                        // Example: genres Rock and Pop build "Rock, Pop, " and the trailing comma
                        // and space are cut to give "Rock, Pop". With no genres the text stays
                        // empty.
                        for(int j=0 ; item.getGenres() != null && j<item.getGenres().length ; j++){
                            subtext += item.getGenres()[j] + ", ";
                        }
                        li.setSubtext(subtext.length() >= 2 ? subtext.substring(0, subtext.length()-2) : subtext);
                        li.setArtUrl(item.getArtUrl());
                    }
                    else {
                        //Else initialize it with the regular list view
                        li = new ListItem(ListItemType.LIST_ITEM_TEXT_PLAYICON);
                        li.setText(item.getName());
                    }
                    // Every non-header item keeps its station as data, which the click, popup and
                    // enabled checks read back.
                    li.setData(item);
                }

                data.add(li);
            }
        }
        return data;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        if(listItem.getData() instanceof PandoraStation) {
            PandoraStation station = (PandoraStation)listItem.getData();

            //Check if it's variety mode
            if (isVarietyMode()) {

                // The null check keeps a second tap from starting another task while one runs;
                // hasChangedVisibleItems clears it.
                if (varietyTask == null) {
                    //Trigger an async task
                    varietyTask = new StationVarietyTask(getHostContext().getApplicationContext(),
                            getBroadcastManager(), this);
                    varietyTask.execute(station);
                }
            }

            //Normal flow..play the station
            else {

                //Get a reference to the current station
                PandoraStation currentStation = PandoraManager.getInstance().getCurrentStation();

                //Check if the station selected matches the current active station
                if(currentStation != null &&
                    (playerManager.isZonePlaying(app.getCurrentZone()) ||
                    playerManager.isZonePaused(app.getCurrentZone())) &&
                    playerManager.getMediaType(app.getCurrentZone()) == MediaType.PANDORA_MEDIA &&
                            currentStation.getId().equalsIgnoreCase(station.getId())) {

                    //Show the playback screen..no need to play this station again
                    sendNowPlayingIntent(false);
                }

                //New station selected

                //Trigger a task to retrieve the catalog elements for the selected station
                else if (playTask == null) {
                    // Reached only when the tapped station is not the one playing or paused in
                    // Pandora in the current zone; a match just opens the now playing screen with
                    // isNewPlayback false. playTask is cleared in onStationsRefresh, and until
                    // then further taps start nothing.
                    playTask = new StationPlayTask(true,station,
                            getBroadcastManager(), this);
                    playTask.execute();
                }
            }
        }
    }

    private void sendNowPlayingIntent(boolean isNewPlayback) {
        // isNewPlayback is true after a station was started from this page and false when an
        // already playing station is reopened.
        Intent intent = new Intent("com.solrovia.playfi.pandora.now_playing_fragment");
        intent.putExtra("com.solrovia.playfi.pandora.is_new_playback", isNewPlayback);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        //Setup the empty view
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView t = (TextView) v;
        // Overrides the base text with a generic no content message; the layout root must still be
        // a TextView.
        t.setText(R.string.No_Content_Found);

        return v;
    }

    @Override
    protected int getDefaultPosition() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Pandora;
    }

    @Override
    protected int getItemLimit() {
        return 100;
    }

    @Override
    protected Object getListData() {
        return resultSet;
    }

    /**
     * Allows outside classes to check if resultSet is empty so that it can inform user
     * @return True if the resultSet is empty(no data) and loading is complete
     */
    public boolean isResultSetEmpty() {
        // While loading this reports false even if resultSet is still null, so callers do not
        // treat a pending load as empty.
        return !isLoading() && (resultSet == null || resultSet.getStations() == null ||
                resultSet.getStations().length == 0);
    }

    @Override
    protected BackgroundTask createListAdapter(int offset, int limit) {
        return new StationsLoadTask();
    }

    /**
     * Shows the text mapped to the error code's value when the failure intent carries a non-null
     * error_code_enum; otherwise the generic load failure message is used.
     */
    @Override
    protected void showLoadError(Intent intent) {

        //Send a generic message through with the error code
        if (intent != null && intent.hasExtra("error_code_enum") && intent.getSerializableExtra("error_code_enum") != null) {

            //Get the enum of the error code
            ErrorCode errorCode = (ErrorCode) intent.getSerializableExtra("error_code_enum");

            //Show the language specific error message
            Toast.makeText(getHostContext(), PandoraErrorMessages.messages.get(errorCode.getValue()), Toast.LENGTH_SHORT).show();
        }
        //Use a generic message
        else {
            Toast.makeText(getHostContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int loadResultsFromIntent(Intent intent) {
        // A missing extra leaves resultSet null and the method returns 0.
        resultSet = (PandoraStationResultSet) intent.getSerializableExtra("ResultSet");

        //Rebuild the options menu for the new result set
        if(getActivity() != null) {
            // The options menu depends on resultSet, so it is rebuilt once a new set arrives.
            getActivity().supportInvalidateOptionsMenu();
        }

        return (resultSet != null && resultSet.getStations() != null) ? resultSet.getStations().length : 0;
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        // The result set and sort flag are saved together so a restored page keeps both.
        outState.putSerializable(key, resultSet);
        outState.putBoolean(sortKey, sortByDate);
    }

    @Override
    protected void restoreState(Bundle inState, String key) {
        resultSet = (PandoraStationResultSet) inState.getSerializable(key);
        sortByDate = inState.getBoolean(sortKey);
    }

    // ----- Player event methods -----

    @Override
    public void onPlaybackStateChanged(ZoneType zone, MediaType mediaType, PlaybackEvent event) {
        // Refreshing on a Pandora start in the current zone lets isItemEnabled mark the newly
        // playing station.
        if(zone == app.getCurrentZone() && mediaType == MediaType.PANDORA_MEDIA && event == PlaybackEvent.PLAY_STARTED) {
            //Refresh the list once playback of a Pandora station started
            refreshAdapter(true);
        }
    }

    // ----- Stations refresh methods -----

    @Override
    public void onStationsRefresh() {

        //Check if the current sort order is by date
        if(PandoraManager.getInstance().getSortOrder() == SortOrder.SORT_RECENTLY_PLAYED) {

            //Invalidate the cache so that the order gets refreshed
            StationCacheManager.getInstance().invalidate();

        }

        // Only the recently played order changes with playback, so the cache is invalidated just
        // for that order. Clearing the task lets the next tap or auto-resume start a new play
        // task.
        if(playTask != null) {
            playTask = null;
        }
    }

    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        // True only for the item whose station id matches, ignoring case, the station playing or
        // paused in Pandora in the current zone; every other item, and any item without station
        // data, is false.
        if((playerManager.isZonePaused(app.getCurrentZone()) || playerManager.isZonePlaying(app.getCurrentZone())) &&
                playerManager.getMediaType(app.getCurrentZone()) == MediaType.PANDORA_MEDIA &&
                PandoraManager.getInstance().getCurrentStation() != null &&
                PandoraManager.getInstance().getCurrentStation().getId() != null &&
                item.getData() instanceof PandoraStation){

            PandoraStation station = ((PandoraStation) item.getData());
            return station.getId() != null && station.getId().equalsIgnoreCase(PandoraManager.getInstance().getCurrentStation().getId());
        } else {
            return false;
        }
    }

    // ----- Station activity methods -----

    @Override
    public void hasChangedVisibleItems(PlayerResult status) {

        //End of the variety task
        if(varietyTask != null) {
            // Clearing the task lets the next tap in variety mode start a new one. A null status
            // only does this and sends nothing.
            varietyTask = null;
        }

        if (status != null) {
            //Station finished playing
            if (status == PlayerResult.NO_ERROR) {
                //Invalidate the station cache
                StationCacheManager.getInstance().invalidate();
                // After a successful start the cache is invalidated before the now playing screen
                // opens as a new playback, so the cached stations are treated as stale.
                sendNowPlayingIntent(true);
            }
            //Show error popup
            else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.pandora.now_playing_failure");
                // Failure is reported by broadcast with the player result converted to an error
                // code.
                intent.putExtra("error_code", PandoraActivity.toErrorCode(status));
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * These mode hooks default to false; subclasses override them to change how items are built
     * and what a tap does.
     */
    protected boolean isVarietyMode() {
        return false;
    }

    protected boolean isSubtextMode() {
        return false;
    }

    protected boolean isHeaderEnabled() {
        return false;
    }

    // ----- Option menu methods -----

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {

        //Modify the options menu based on current mode
        if(isSavedStationsMode() && resultSet != null) {
            //Inflate the sort menu
            inflater.inflate(R.menu.pandora_stations_list, menu);
        }

        else {
            //Inflate the create station and sign out options menu
            inflater.inflate(R.menu.pandora_create_station_signout_options_menu, menu);
        }
        // The sort menu is inflated only in saved stations mode once a result set is loaded;
        // refreshStations clears resultSet, so the sort options disappear while reloading.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        // The option for the sort order already in force is disabled; findItem is null when the
        // sort menu was not inflated.
        if (menu.findItem(R.id.action_sort_by_date) != null && PandoraManager.getInstance().getSortOrder().equals(SortOrder.SORT_RECENTLY_PLAYED)) {
            menu.findItem(R.id.action_sort_by_date).setEnabled(false);
        }
        else if (menu.findItem(R.id.action_sort_by_name) != null && PandoraManager.getInstance().getSortOrder().equals(SortOrder.SORT_ALPHABETICALLY)) {
            menu.findItem(R.id.action_sort_by_name).setEnabled(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        Intent intent;

        switch (item.getItemId()) {

            case R.id.action_sign_out:

                // On tablets no dialog is requested, but the click still counts as handled.
                if(!ApplicationSingleton.isTabletDevice()) {
                    //Pop up a confirmation dialog
                    intent = new Intent();
                    intent.setAction("com.solrovia.playfi.pandora.logout_dialog_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                result = true;
                break;

            case R.id.action_sort_by_date:

                //Set the sort order to be date
                PandoraManager.getInstance().setSortOrder(SortOrder.SORT_RECENTLY_PLAYED);
                // Setting sortByDate stops handleLoadResult from auto-resuming the last station on
                // later loads.
                sortByDate = true;
                refreshStations();
                result = true;
                break;

            case R.id.action_sort_by_name:

                //Set the sort order to be name
                PandoraManager.getInstance().setSortOrder(SortOrder.SORT_ALPHABETICALLY);
                sortByDate = true;
                refreshStations();
                result = true;
                break;

            case R.id.menu_create_station:

                //Send an intent to open the create station fragment
                intent  = new Intent("com.solrovia.playfi.pandora.create_station_fragment");
                getBroadcastManager().sendBroadcast(intent);
                result = true;
                break;

            case R.id.menu_browse_genres:

                //Send an intent to open the genre stations fragment
                intent  = new Intent("com.solrovia.playfi.pandora.genre_stations_fragment");
                getBroadcastManager().sendBroadcast(intent);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        //Unregister the broadcast receivers
        getBroadcastManager().unregisterReceiver(stationReceiver);

        // The receiver is unregistered here to match its registration in onCreateContentView.
        super.onDestroyView();
    }

    // ----- Utility methods -----

    /**
     * Causes this fragment to fetch a fresh list of stations to load.
     */
    private void refreshStations() {
        FragmentActivity activity = getActivity();
        // resultSet is cleared before the menu is invalidated so onCreateOptionsMenu sees no
        // result set.
        resultSet = null;
        if(activity != null) {
            //Rebuild the options menu
            activity.supportInvalidateOptionsMenu();
        }
        onPauseAdapter();
    }

    /**
     * Called by an external class to alert the fragment that the list of stations has changed.
     */
    @Override
    public void onPlaybackListChanged() {
        //Verify whether the caching dirty flag is set.
        if (StationCacheManager.getInstance().isDirty()) {
            //If there's a result set already there, clear it and refresh
            refreshStations();
        }
    }

    /**
     * Fetches the stations shown by this page.
     *
     * @return The resultSet with the stations to display.
     * @throws PandoraException An exception thrown to propagate errors from the core Pandora SDK.
     */
    protected abstract PandoraStationResultSet fetchStations() throws PandoraException;

    // ----- Station methods -----

    /**
     * This private inner class fetches stations.
     */
    private class StationsLoadTask extends BackgroundTask{

        // Tasks reference
        private PandoraStationResultSet result;

        @Override
        protected void onPostExecute(Object resultCode) {
            // The cast relies on doInBackground always returning an ErrorCode from loadStations.
            handleLoadResult((ErrorCode) resultCode);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadStations((Void[])params);
        }

        /**
         * Responsible for loading the stations from the Pandora back-end
         */
        protected ErrorCode loadStations(Void... params) {

            try {
                // result is kept in a field for handleLoadResult; it stays null when fetchStations
                // throws.
                result = fetchStations();

            } catch (PandoraException e) {

                //Return the error enum to the handler
                return e.getErrorCode();
            }

            return ErrorCode.SUCCESS;
        }

        /**
         * Results handler for the stations/load task
         * @param status Whether the load was successful or not. If unsuccessful, status can be used to determine what
         *               type of error occurred.
         */
        protected void handleLoadResult(ErrorCode status) {
            Intent intent;

            //Send intent summarizing the results of the task
            if (status == ErrorCode.SUCCESS && result != null) {

                //Check if we're in saved stations mode and we have no stations yet..forward to intro
                if (isSavedStationsMode() && (result.getStations() == null || result.getStations().length == 0)) {
                    // An empty saved stations list sends the user to the intro page instead of a
                    // load success broadcast.
                    intent = new Intent("com.solrovia.playfi.pandora.no_saved_stations_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                //We have some stations to display
                else {

                    //Check if we're in saved stations mode and the user didn't change the sort order
                    if (isSavedStationsMode() && !sortByDate && result.getStations() != null) {

                        //Get the reference to the last station ID user was listening to
                        String id = PreferenceManager.getDefaultSharedPreferences(getHostContext()).getString("lastStationId", null);

                        //Check if there was anything playing
                        if(id != null && !playerManager.isZonePlaying(app.getCurrentZone()) && !playerManager.isZonePaused(app.getCurrentZone())){
                            //See if we can find the station to resume playing
                            for(PandoraStation station : result.getStations()){

                                // Auto-resume runs only when the user has not picked a sort order,
                                // a last station id is stored and nothing plays or is paused in
                                // the current zone. The playTask check lets at most one task start
                                // even if several stations match.
                                if(id.equals(station.getId())){
                                    //Start playing the station
                                    if (playTask == null) {

                                        //Trigger a task to retrieve the catalog elements for the selected station
                                        playTask = new StationPlayTask(true, station,
                                                getBroadcastManager(), StationsFragment.this);
                                        playTask.execute();
                                    }
                                }
                            }
                        }
                    }

                    intent = new Intent();
                    intent.setAction(getLoadSuccessAction());
                    intent.putExtra("ResultSet", result);
                    // The whole set arrives in one load, so it is marked as having no further
                    // data.
                    intent.putExtra("NoMoreData", true);
                    getBroadcastManager().sendBroadcast(intent);
                }
            }

            //Handles errors that occur related to the Pandora device being active
            else if (status == ErrorCode.CONNECTION_TIMEOUT || status == ErrorCode.LICENSING_RESTRICTIONS ||
                    status == ErrorCode.USER_NOT_ACTIVE || status == ErrorCode.ERROR_DEVICE_DISABLED) {
                //Use the error manager to set the correct error code
                ErrorManager.getInstance().setError(status, PandoraManager.getInstance().getErrorSource());
            }

            //Show a generic error
            else {
                // Also reached on SUCCESS with a null result; no error_code_enum is added then, so
                // showLoadError falls back to the generic message. The device related codes above
                // go to ErrorManager and send no failure broadcast.
                intent = new Intent();
                intent.setAction(getLoadFailureAction());

                //Marker of a Pandora exception..so add it to the intent
                if(status != ErrorCode.SUCCESS) {
                    intent.putExtra("error_code_enum", status);
                }
                getBroadcastManager().sendBroadcast(intent);
            }
        }

    }

}
