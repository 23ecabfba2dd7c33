/*
 * Lists SiriusXM on-demand episodes from a BrowseResponse2 that a subclass loads, and sends a
 * tapped episode to playback, to the now-playing screen or to a pause-point-lost dialog.
 * LoadEpisodesTask calls loadResultSet off the UI thread and stores the answer in the shared
 * resultSet field. On success it broadcasts that object under the task source action;
 * onLoadSucceeded reads it back and setParameter turns its categories into rows, each holding a
 * NowPlayingEpisode. The singletons fetched in onActivityCreated are used by the row, click and
 * enable callbacks. At most one PlayEpisodeTask is kept in loadTask, and onPlayTaskFinished clears
 * it so a later tap can start another.
 */
package com.solrovia.playfi.siriusxm.channels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.siriusxm.BrowseResponse2;
import com.solrovia.playfi.sdk.siriusxm.NowPlaying;
import com.solrovia.playfi.sdk.siriusxm.ShowDetails;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmSessionManager;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.SxmTypes;
import com.solrovia.playfi.sdk.siriusxm.TypeAndRecords;
import com.solrovia.playfi.siriusxm.InteractionState;
import com.solrovia.playfi.siriusxm.ui.SiriusXmDialogs;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelListener;
import com.solrovia.playfi.siriusxm.ui.playback.PlayEpisodeTask;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list fragment that shows SiriusXM on-demand episodes and starts their playback.
 */
public abstract class AbsEpisodeFragment extends ItemListFragment implements ChannelListener{

    /*
       ---------------- Variables --------------
     */
    // Task that starts playback of the selected episode.
    private PlayEpisodeTask loadTask;

    // The local broadcast manager handed to the playback task.
    private LocalBroadcastManager broadcastManager;

    // The application singleton, used to get the current zone.
    private ApplicationSingleton appManager;

    // The instance to the SXM manager responsible for retrieving episode show info.
    protected SxmManager siriusXmManager;

    // The instance to the playerManager.
    private PlayerManager playerManager;

    // The BrowseResponse object that contains the retrieved episode items.
    protected BrowseResponse2 resultSet;

    // The PausePoint object that holds the current pausepoint info.
    private InteractionState pausePointState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These fields stay null until this runs, and setParameter, onItemActivated and
        // isItemEnabled dereference them without checks.
        siriusXmManager = SxmManager.getInstance();
        appManager = ApplicationSingleton.getInstance();
        playerManager = PlayerManager.getInstance();
        pausePointState = InteractionState.getInstance();
        broadcastManager = getBroadcastManager();
    }

    @Override
    protected void onItemViewBound(View view, final ListItem listItem, int positionInList) {
        // Called when a row's menu button is tapped: a dialog broadcast carrying that row's episode
        // is sent. The cast requires the row data to be the NowPlayingEpisode set in setParameter.
        super.onItemViewBound(view, listItem, positionInList);
        NowPlayingEpisode episode = (NowPlayingEpisode) listItem.getData();

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        broadcastIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", SiriusXmDialogs.DialogType.CHANNEL_FAVORITE.ordinal());
        broadcastIntent.putExtra("is_on_demand_episode", true);
        broadcastIntent.putExtra("com.solrovia.playfi.siriusxm.show_episode_info", episode);
        getBroadcastManager().sendBroadcast(broadcastIntent);
    }

    @Override
    protected List<ListItem> setParameter(Object resultSet) {
        ArrayList<ListItem> items = new ArrayList<>();

        // A null result set yields an empty list rather than an error.
        if(resultSet != null) {
            BrowseResponse2 response = (BrowseResponse2) resultSet;
            List<ShowDetails> parentShowDetails = response.getRecords();
            List<NowPlaying> showDetails = response.getCategories();

            // Null categories count as zero rows, so the loop body never runs.
            int size = showDetails != null ? showDetails.size() : 0;
            for (int x = 0; x  < size; x++) {
                NowPlaying currentShowDetails = showDetails.get(x);

                // Null entries are skipped and produce no row, so row positions can differ from
                // category indexes.
                if(currentShowDetails != null) {
                    ShowDetails parentShowDetail = null;
                    ListItem item;
                    // hasContextMenu only picks the row layout; the base class returns true, so
                    // rows get the context-menu variant unless a subclass overrides it.
                    if(hasContextMenu()) {
                        item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON_CONTEXT_MENU);
                    } else {
                        item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON);
                    }

                    //If simple subtext is set then we only display the episode name else we show the duration of the episode.
                    if(isSimpleSubtext()){
                        item.setSubtext(currentShowDetails.getUrl());
                    } else {
                        // When simple subtext is off and getStreamUrl is null, no subtext is set
                        // at all.
                        if(currentShowDetails.getStreamUrl() != null) {
                            if(currentShowDetails.getPlaying()) {
                                item.setSubtext(""+currentShowDetails.getUrl());
                            } else {
                                // The parts are joined with no separator after the stream URL
                                // value; for example, with getPosition 2 and getTimestamp 15 the
                                // text ends in "2hrs 15mins".
                                item.setSubtext(currentShowDetails.getStreamUrl() + currentShowDetails.getPosition() + "hrs " + currentShowDetails.getTimestamp() + "mins");
                            }
                        }
                    }
                    item.setText(currentShowDetails.getTitle());

                    // The played state is looked up by the episode's getArtist value; any state
                    // other than the three cases below leaves the row without an info icon.
                    SxmTypes.PlayedState state = siriusXmManager.getPlayedState(currentShowDetails.getArtist());

                    Drawable drawable;
                    switch (state) {
                        case PARTIALLY_PLAYED:
                            drawable = ContextCompat.getDrawable(getContext(), R.drawable.sirius_consumption_meter_half_listened);
                            item.setInfoIcon(drawable);
                            break;
                        case FULLY_PLAYED:
                            drawable = ContextCompat.getDrawable(getContext(), R.drawable.sirius_consumption_meter_finished);
                            item.setInfoIcon(drawable);
                            break;
                        case NEVER_PLAYED:
                            drawable = ContextCompat.getDrawable(getContext(), R.drawable.sirius_consumption_meter_half_unlistened);
                            item.setInfoIcon(drawable);
                            break;
                    }


                    // The label is chosen by day count: 45 gives the plural text with "30+", 5
                    // gives it with 5, and 0 or less falls to hours from getPosition, then to
                    // minutes from getTimestamp when hours are 0. The last else-if is always true
                    // once the first two fail.
                    String expired = "";
                    int daysRemaining = (int) currentShowDetails.getDuration();
                    if (daysRemaining > 30) {
                        expired = getResources().getQuantityString(R.plurals.SiriusXm_Episode_Expiry_Duration, daysRemaining, "30+");
                    } else if (daysRemaining > 0) {
                        expired = getResources().getQuantityString(R.plurals.SiriusXm_Episode_Expiry_Duration, daysRemaining, daysRemaining);
                    } else if (daysRemaining < 1) {
                        int hoursRemaining = (int) currentShowDetails.getPosition();
                        if (hoursRemaining > 0) {
                            expired = getResources().getQuantityString(R.plurals.SiriusXm_Episode_Expiry_Duration_Hrs, hoursRemaining, hoursRemaining);
                        } else {
                            int minutesRemaining = (int) currentShowDetails.getTimestamp();
                            expired = String.format(getResources().getString(R.string.SiriusXm_Episode_Expiry_Duration_Mins), String.valueOf(minutesRemaining));
                        }
                    }

                    item.setInfoText(expired);

                    // The loop has no break, so the last matching show wins.
                    for (ShowDetails showDetail : parentShowDetails) {
                        if ((currentShowDetails.getGenre() != null) && (showDetail != null) && (showDetail.getShowId() != null) && (currentShowDetails.getGenre().contentEquals(showDetail.getShowId()))) {
                            parentShowDetail = showDetail;
                        }
                    }

                    item.setData(new NowPlayingEpisode(currentShowDetails, parentShowDetail));

                    // Three days or fewer, including 0 and negative counts, gets the expired
                    // style; 4 or more gets the valid style.
                    if (daysRemaining <= 3) {
                        item.setTextStyle(R.style.Theme_SiriusXM_Episodes_Expired);
                    } else {
                        item.setTextStyle(R.style.Theme_SiriusXM_Episodes_Valid);
                    }

                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Hook for subclasses; when true the subtext is only getUrl and the duration text is skipped.
     */
    protected boolean isSimpleSubtext() {
        return false;
    }

    protected boolean hasContextMenu() {
        return true;
    }

    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        NowPlayingEpisode episode = (NowPlayingEpisode) item.getData();
        NowPlaying currentShowDetails = episode.getEpisode();
        // isOnPause becomes true only when the zone is playing or paused an SXM episode whose
        // current metadata has the same getArtist as the tapped row. A different episode, or
        // non-live radio, that is actively playing with the pause-point timeout disabled and a
        // valid session instead raises the pause-point-lost dialog and returns without playing.
        boolean isOnPause = false;

        //checks if it currently on pause point, if so shows alert dialog options.
        if((playerManager.isPlaying(appManager.getCurrentZone()) || playerManager.isPaused(appManager.getCurrentZone()))) {
            if (playerManager.getMediaType(appManager.getCurrentZone()) == PlayerTypes.MediaType.SIRIUSXM_EPISODE) {
                if ((siriusXmManager.getCurrentMetadata() != null) && (siriusXmManager.getCurrentMetadata() instanceof NowPlaying)) {
                    if (((NowPlaying) siriusXmManager.getCurrentMetadata()).getArtist().contentEquals(currentShowDetails.getArtist())) {
                        isOnPause = true;
                    } else {
                        AppLogger.debug(TAG, "========= getOnPauseChecked = " + pausePointState.isTimeoutEnabled());
                        if(pausePointState != null) {
                            if(!pausePointState.isTimeoutEnabled()) {
                                if(playerManager.isPlaying(appManager.getCurrentZone()) && siriusXmManager.isSessionValid()) {
                                    sendPausePointLostBroadcast(episode);
                                    return;
                                }
                            }
                        }
                    }
                }
            } else if((playerManager.getMediaType(appManager.getCurrentZone()) == PlayerTypes.MediaType.SIRIUSXM_RADIO) && (siriusXmManager.getContentType() != SxmTypes.ContentType.LIVE)) {
                AppLogger.debug(TAG, "========= getOnPauseChecked = " + pausePointState.isTimeoutEnabled());
                if(pausePointState != null) {
                    if(!pausePointState.isTimeoutEnabled()) {
                        if (playerManager.isPlaying(appManager.getCurrentZone()) && siriusXmManager.isSessionValid()) {
                            sendPausePointLostBroadcast(episode);
                            return;
                        }
                    }
                }
            }
        }

        // Re-selecting the episode already loaded only opens the now-playing screen instead of
        // restarting it.
        if(isOnPause) {
            AppLogger.debug(TAG, "================== SELECTED EPISODE IS ALREADY PLAYING =============");
            sendNowPlayingBroadcast();
        } else {
            AppLogger.debug(TAG, "================== SELECTED EPISODE IS   = " +currentShowDetails.getUrl()+ " Content ID = " +currentShowDetails.getDescription());

            // Taps while a play task is still running are ignored; onPlayTaskFinished resets the
            // field.
            if (loadTask == null) {
                loadTask = new PlayEpisodeTask(episode, broadcastManager, this);
                loadTask.execute(new Void[0]);
            }
        }
    }

     /**
      * No extras are sent; the receiver is expected to show whatever is currently playing.
      */
     private void sendNowPlayingBroadcast() {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solrovia.playfi.siriusxm.now_playing_episode_fragment");
        getBroadcastManager().sendBroadcast(broadcastIntent);
    }

    /**
     * Carries the tapped episode so the dialog can start it if the user accepts losing the pause
     * point.
     */
    private void sendPausePointLostBroadcast(NowPlayingEpisode episode) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        broadcastIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", SiriusXmDialogs.DialogType.PAUSE_POINT_LOST.ordinal());
        broadcastIntent.putExtra("com.solrovia.playfi.siriusxm.show_episode_info", episode);
        getBroadcastManager().sendBroadcast(broadcastIntent);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View result = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) result).setText(getString(R.string.No_Content_Found));
        return result;
    }

    @Override
    protected int getHeaderResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM_Episodes;
    }

    @Override
    protected int getFirstPageIndex() {
        return 0;
    }

    @Override
    protected Object getResultSet() {
        return resultSet;
    }

    /**
     * The refresh type and start index are ignored, so every load fetches the whole set in one
     * request.
     */
    @Override
    protected BackgroundTask createLoadTask(int refreshType, int requestStartIndex) {
        return new LoadEpisodesTask();
    }

    /**
     * To be implemented by extending classes to get the appropriate SiriusXM episode from the API.
     *
     * @return appropriate SiriusXM episode.
     * @throws SiriusXmException SiriusXmException for error propagation to the UI.
     */
    protected abstract BrowseResponse2 loadResultSet() throws SiriusXmException;

    @Override
    protected void onLoadFailed(Intent intent) {
        // Only a short toast is shown; resultSet keeps whatever value the background task left.
        Toast.makeText(getAppContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int onLoadSucceeded(Intent intent) {
        // The returned count is the length of getTypesAndRecords, 0 when null, not the number of
        // rows setParameter builds from getCategories.
        resultSet = (BrowseResponse2) intent.getSerializableExtra("ResultSet");
        TypeAndRecords[] typeAndRecords = resultSet.getTypesAndRecords();
        return typeAndRecords != null ? typeAndRecords.length : 0;
    }

    @Override
    protected void saveListState(Bundle state, String saveKey) {
        // The whole response is stored as a Serializable under the given key, so no reload is
        // needed after recreation.
        state.putSerializable(saveKey, resultSet);
    }

    @Override
    protected void restoreListState(Bundle state, String saveKey) {
        resultSet = (BrowseResponse2) state.getSerializable(saveKey);
    }

    @Override
    protected String getFragmentName() {
        return "AbsEpisodeFragment";
    }

    @Override
    public void onPlayTaskFinished() {
       // Called by PlayEpisodeTask when it ends, which lets the next tap in onItemActivated start
       // a new task.
       if (loadTask != null) {
           loadTask = null;
       }
    }

    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        // Returns true only for the row whose getArtist matches the SXM episode now playing or
        // paused in the current zone; every other row, and any non-episode data, gives false.
        if(item.getData() instanceof NowPlayingEpisode) {
            if ((playerManager.isPlaying(appManager.getCurrentZone()) || playerManager.isPaused(appManager.getCurrentZone()))  && (playerManager.getMediaType(appManager.getCurrentZone()) == PlayerTypes.MediaType.SIRIUSXM_EPISODE) &&  (siriusXmManager.getCurrentMetadata() != null)) {
                NowPlaying currentShowDetails = (NowPlaying) siriusXmManager.getCurrentMetadata();
                NowPlayingEpisode episode = (NowPlayingEpisode) item.getData();
                if(episode.getEpisode().getArtist().contentEquals(currentShowDetails.getArtist())) {
                    return true;
                }
            }
        }

        return false;
    }

    /*
       ---------------- Private classes ----------------
     */

    /**
     * Class that loads SiriusXM episodes in the background.
     */
    private class LoadEpisodesTask extends BackgroundTask {

        @Override
        protected void onPostExecute(Object o) {
            // loadInBackground always returns a SiriusXmError, so this cast holds.
            SiriusXmError result = (SiriusXmError) o;
            showLoadResult(result);
        }

        @Override
        protected Object doInBackground(Object[] input) {
            return loadInBackground((Void[]) input);
        }

        protected SiriusXmError loadInBackground(Void... params) {
            try {
                // The field is written from the background thread and read later by
                // showLoadResult; on an exception it keeps its previous value.
                resultSet = loadResultSet();
            } catch (SiriusXmException e) {
                return e.getError();
            }
            return SiriusXmError.SUCCESS;
        }

        protected void showLoadResult(SiriusXmError result) {
            if (result == SiriusXmError.SUCCESS) {
                final Intent intent = new Intent();
                // NoMoreData is always true, which marks this single response as the complete
                // list.
                intent.setAction(getTaskSource());
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else if(result ==  SiriusXmError.CONNECTION_FAILED ||
                    result ==  SiriusXmError.CONNECTION_TIMEOUT ||
                    result ==  SiriusXmError.SOCKET_TIMEOUT ||
                    result ==  SiriusXmError.SSL_PEER_UNVERIFIED ||
                    result ==  SiriusXmError.SSL_PROTOCOL_EXCEPTOION ||
                    result ==  SiriusXmError.UNKNOWN_HOST ||
                    result ==  SiriusXmError.LOGGED_SOMEWHERE_ELSE ||
                    result ==  SiriusXmError.INVALID_SESSION) {
                // Network and session errors are passed on to the session manager with the current
                // source; INTERNAL_ERROR is only logged, and any other code does nothing.
                SiriusXmSessionManager.getInstance().setCurrentChannel(result, SxmManager.getInstance().getCurrentSource());
             }else if (result == SiriusXmError.INTERNAL_ERROR) {
                AppLogger.debug(TAG," INTERNAL ERROR OCCURED ");
            }
        }

        @Override
        protected int getPriority() {
            return 3;
        }
    }
}
