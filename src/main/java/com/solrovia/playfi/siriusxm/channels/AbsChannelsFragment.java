/*
 * Lists SiriusXM channels, loading them off the UI thread through the subclass's fetchChannels and
 * broadcasting the result set on the subclass's success action. Once results exist and the page is
 * resumed, a one-second Timer broadcasts a refresh action that this fragment's own receiver turns
 * into reloadChannels calls. On each rebuild, the row for the live channel now playing shows the
 * current song title and artist. Tapping a row opens now playing, asks before losing a pause
 * point, or starts a ChannelActionTask; only one task can be pending until onDialogDismissed
 * clears it.
 */
package com.solrovia.playfi.siriusxm.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmSessionManager;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.SxmPlaybackState;
import com.solrovia.playfi.sdk.siriusxm.SxmTypes;
import com.solrovia.playfi.sdk.siriusxm.TrackInfo;
import com.solrovia.playfi.sdk.siriusxm.TrackInfoArray;
import com.solrovia.playfi.siriusxm.InteractionState;
import com.solrovia.playfi.siriusxm.ui.SiriusXmDialogs;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelActionTask;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelListener;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base class for pages that list SiriusXM channels.
 */
public abstract class AbsChannelsFragment extends ItemListFragment implements ChannelListener {
    /**
     * Singletons assigned in onActivityCreated; they are null before that, and setParameter,
     * isItemEnabled and the click handler dereference them.
     */
    protected SxmManager playback;
    protected PlayerManager playerManager;
    protected ApplicationSingleton appPlayer;
    
    /**
     * Latest channel result set, written by extractResults, restoreResults and the background
     * load; a non-null value is what allows the refresh timer to start.
     */
    protected TrackInfoArray channelResults;
    /**
     * Non-null while a channel action is pending; onItemActivated starts no new task until
     * onDialogDismissed resets this, so repeated taps are ignored.
     */
    private ChannelActionTask favoriteTask;
    /**
     * Set in onResume and cleared in onStop; it gates both the metadata receiver and starting the
     * timer after a background load.
     */
    private boolean resumed;
    /**
     * Null when no timer runs; onStop cancels and nulls it so onResume, getLoadedResults or
     * handleResult can start a fresh one.
     */
    private Timer refreshTimer;
    private BroadcastReceiver metadataReceiver;
    
    @Override
    protected boolean hasBackButton() {
        return true;
    }
    
    @Override
    protected Drawable getBackIcon() {
        return ContextCompat.getDrawable(getAppContext(), R.drawable.generic_noskin_ic_arrow_back_small);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        playback = SxmManager.getInstance();
        appPlayer = ApplicationSingleton.getInstance();
        playerManager = PlayerManager.getInstance();

        // Created once per activity creation but registered and unregistered on every start and
        // stop; the resumed check drops broadcasts that arrive after onStart but before onResume.
        metadataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (resumed) {
                    reloadChannels();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        // Same action string the refresh timer sends, so each timer tick ends in a reloadChannels
        // call.
        filter.addAction("refresh_channel_metadata_action");
        // This is registered in each onStart and unregistered in onStop.
        getBroadcastManager().registerReceiver(metadataReceiver, filter);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Restarts the timer that onStop cancelled, but only if results are already loaded; before
        // the first load, handleResult or getLoadedResults starts it instead.
        if (channelResults != null && refreshTimer == null) {
            startRefreshTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // resumed is cleared and the timer cancelled only here, not in onPause, so ticks keep
        // reloading the list until the page is stopped.
        resumed = false;
        getBroadcastManager().unregisterReceiver(metadataReceiver);
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected List<ListItem> setParameter(Object content) {
        // Builds one row per non-null TrackInfo; null entries are skipped, so a row's position can
        // be lower than its array index. Title comes from the config identifier, subtitle from the
        // track token and artwork from getServiceName.
        List<ListItem> items = new ArrayList<ListItem>();
        if (content != null) {
            TrackInfoArray trackInfoArray = (TrackInfoArray)content;
            TrackInfo[] trackInfos = trackInfoArray.getTrackInfos();
            int numItems = trackInfos != null ? trackInfos.length : 0;
            for (int i = 0; i < numItems; i++) {
                if (trackInfos[i] != null) {
                    TrackInfo trackInfo = trackInfos[i];
                    SxmPlaybackState serviceInfo = trackInfo.getServiceInfo();
                    String channelName = serviceInfo.getConfig().getIdentifier();
                    String channelNumStr = serviceInfo.getTrackInfo().getToken();
                    String channelArtwork = trackInfo.getServiceName();
                    ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    item.setTitle(channelName);
                    item.setSubtitle(channelNumStr);
                    item.setImageUrl(channelArtwork);
                    // Subclasses supply the row icon; the default of -1 is passed to the item
                    // unchanged.
                    int icon = getFavoriteIconRes();
                    item.setIconResId(icon);
                    
                    item.setData(trackInfo);
                    // The now-playing override is checked only when metadata exists and the
                    // current zone is playing or paused on SiriusXM radio.
                    if (playback.getCurrentMetadata() != null && (playerManager.isPlaying(appPlayer.getCurrentZone()) || playerManager.isPaused(appPlayer.getCurrentZone())) && playerManager.getMediaType(appPlayer.getCurrentZone()) == PlayerTypes.MediaType.SIRIUSXM_RADIO) {
                        TrackInfo currentChannel = (TrackInfo) playback.getCurrentMetadata();
                        // For the live channel now playing, show the current values as title and subtitle
                        if (trackInfo.getTrackId().equalsIgnoreCase(currentChannel.getTrackId()) && playback.getContentType() == SxmTypes.ContentType.LIVE && playback.getNowPlayingArtist() != null && !StringUtils.isBlank(playback.getNowPlayingArtist()) && playback.getNowPlayingTitle() != null && !StringUtils.isBlank(playback.getNowPlayingTitle())){
                            // Both artist and title must be non-blank and the content live; for
                            // example, a blank artist leaves the channel identifier and number on
                            // the row.
                            item.setTitle(playback.getNowPlayingTitle());
                            item.setSubtitle(playback.getNowPlayingArtist());
                        }
                    }
                    items.add(item);
                }
            }
        }
        return items;
    }
    
    protected int getFavoriteIconRes() {
        return -1;
    }
    
    @Override
    protected void onItemViewBound(View view, ListItem item, int index) {
        // Every bind of a row broadcasts a CHANNEL_FAVORITE dialog request carrying that row's
        // TrackInfo; the dialog type travels as the enum ordinal, so the receiver must decode it
        // with the same enum order.
        super.onItemViewBound(view, item, index);
        TrackInfo trackInfo = (TrackInfo)item.getData();
        
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        intent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", SiriusXmDialogs.DialogType.CHANNEL_FAVORITE.ordinal());
        intent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata", trackInfo);
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * A tap on a channel with the same track ID as the current SiriusXM channel opens now playing.
     * A different channel while paused, with the interaction timeout disabled and a valid session,
     * raises the PAUSE_POINT_LOST dialog and stops there. Otherwise a ChannelActionTask starts,
     * unless one is already pending.
     */
    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if(item.getData() instanceof TrackInfo){
            TrackInfo trackInfo = (TrackInfo)item.getData();
            boolean alreadyPlayingThisChannel = false;
            if ((playerManager.isPaused(appPlayer.getCurrentZone()) || playerManager.isPlaying(appPlayer.getCurrentZone())) && PlayerTypes.MediaType.SIRIUSXM_RADIO == playerManager.getMediaType(appPlayer.getCurrentZone()) && playback.getCurrentMetadata() != null && playback.getCurrentMetadata() instanceof TrackInfo) {
                TrackInfo currentChannel = (TrackInfo) playback.getCurrentMetadata();
                if (trackInfo.getTrackId().equals(currentChannel.getTrackId())) {
                    alreadyPlayingThisChannel = true;
                } else if(!InteractionState.getInstance().isTimeoutEnabled() && playerManager.isPaused(appPlayer.getCurrentZone()) && playback.isSessionValid()) {
                    // Switching channels would lose the current pause point
                    sendPausePointLostIntent(trackInfo);
                    return;
                }
            }
            if (alreadyPlayingThisChannel) {
                sendNowPlayingIntent();
            } else if (favoriteTask == null) {
                // The task gets this fragment as its ChannelListener; favoriteTask is cleared only
                // in onDialogDismissed, so further taps do nothing until then.
                favoriteTask = new ChannelActionTask(trackInfo, getBroadcastManager(), this);
                favoriteTask.executeTask();
            }
        }
    }
    
    private void sendNowPlayingIntent() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.now_playing_channel_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }
    
    private void sendPausePointLostIntent(TrackInfo trackInfo) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        intent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", SiriusXmDialogs.DialogType.PAUSE_POINT_LOST.ordinal());
        intent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata", trackInfo);
        getBroadcastManager().sendBroadcast(intent);
    }
    
    /**
     * Only the row whose track ID matches the current SiriusXM channel, while the zone plays or is
     * paused, reports enabled; every other row returns false, as do all rows when SiriusXM is not
     * active.
     */
    @Override
    protected boolean isItemEnabled(ListItem item, int index) {
        if (item.getData() instanceof TrackInfo) {
            if ((playerManager.isPaused(appPlayer.getCurrentZone()) || playerManager.isPlaying(appPlayer.getCurrentZone())) && PlayerTypes.MediaType.SIRIUSXM_RADIO == playerManager.getMediaType(appPlayer.getCurrentZone()) && playback.getCurrentMetadata() != null) {
                TrackInfo currentTrack = (TrackInfo) playback.getCurrentMetadata();
                TrackInfo trackInfo = (TrackInfo) item.getData();
                if (trackInfo.getTrackId().contentEquals(currentTrack.getTrackId())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent, and the layout's root view is cast directly to TextView.
        final View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        final TextView headerView = (TextView) view;
        headerView.setText(getString(R.string.No_Content_Found));
        return view;
    }
    
    @Override
    protected int getSelectedIndex() {
        return -1;
    }
    
    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected int getHeaderHeight() {
        return 0;
    }
    
    /**
     * Besides returning the cached results, this starts the refresh timer the first time results
     * exist and none is running.
     */
    @Override
    protected Object getLoadedResults() {
        if(channelResults != null) {
            if (refreshTimer == null) {
                startRefreshTimer();
            }
        }
        return channelResults;
    }

    // Requests a channel metadata refresh every second
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        // First tick after 1000 ms, then every 1000 ms at a fixed rate; the broadcast is sent from
        // the Timer's own thread, not the UI thread.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("refresh_channel_metadata_action");
                getBroadcastManager().sendBroadcast(intent);
            }
        }, 1000, 1000);
    }

    @Override
    protected BackgroundTask createLoadTask(int offset, int count) {
        // offset and count are ignored; the whole channel list is fetched by one task and sent
        // with NoMoreData set.
        return new LoadChannelsTask();
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        Toast.makeText(getAppContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    // Stores the received result set and returns the number of channels in it
    @Override
    protected int extractResults(Intent intent) {
        // The ResultSet key matches the extra written by handleResult; the returned count is the
        // length of the track array, or 0 when that array is null.
        channelResults = (TrackInfoArray) intent.getSerializableExtra("ResultSet");
        TrackInfo[] trackInfos = channelResults.getTrackInfos();
        return trackInfos != null ? trackInfos.length : 0;
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
        // Stored as a Serializable under the key supplied by the base class, and read back under
        // the same key by restoreResults.
        outState.putSerializable(key, channelResults);
    }

    @Override
    protected void restoreResults(Bundle savedState, String key) {
        channelResults = (TrackInfoArray)(savedState.getSerializable(key));
    }
    
    @Override
    protected String getFragmentTag() {
        return "SiriusXmAbsChannelsFragment";
    }
    
    @Override
    public void onDialogDismissed() {
        if (favoriteTask != null) {
            favoriteTask = null;
        }
    }
    
    /**
     * Called for each refresh broadcast received while resumed; how the list is refreshed is left
     * to the subclass.
     */
    protected abstract void reloadChannels();
    
    /**
     * Runs on the background thread inside LoadChannelsTask, where a thrown SiriusXmException is
     * turned into its error code.
     */
    protected abstract TrackInfoArray fetchChannels() throws SiriusXmException;
    
    /**
     * Fetches channels off the UI thread and returns a SiriusXmError that onResult dispatches; the
     * fetched array is written into the outer channelResults field from the background thread.
     */
    private class LoadChannelsTask extends BackgroundTask {
        @Override
        protected int getMaxRetries() {
            // Retry limit reported to BackgroundTask.
            return 3;
        }

        @Override
        protected Object runInBackground(Object[] params) {
            // The params are only cast to Void[] and passed on; their contents are not read.
            return fetchChannelsInBackground((Void[])params);
        }

        @Override
        protected void onResult(Object result) {
            handleResult((SiriusXmError) result);
        }

        protected SiriusXmError fetchChannelsInBackground(Void... params) {
            try {
                channelResults = fetchChannels();
            } catch (SiriusXmException sxme) {
                return sxme.getError();
            }
            return SiriusXmError.SUCCESS;
        }

        protected void handleResult(SiriusXmError result) {
            // On success the set is broadcast with NoMoreData so the list treats it as complete,
            // and the refresh timer starts if the page is resumed and no timer runs.
            if (result == SiriusXmError.SUCCESS) {
                if (channelResults == null || channelResults.getTrackInfos().length == 0) {
                    AppLogger.debug(logTag, " NO RESULTS FOUND (it seems timeStamp for PDT call is not working) ");
                }
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", channelResults);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
                if (refreshTimer == null && resumed) {
                    startRefreshTimer();
                }
            } else if (result == SiriusXmError.CONNECTION_FAILED ||
                    result == SiriusXmError.CONNECTION_TIMEOUT ||
                    result == SiriusXmError.SOCKET_TIMEOUT ||
                    result == SiriusXmError.SSL_PEER_UNVERIFIED ||
                    result == SiriusXmError.SSL_PROTOCOL_EXCEPTOION ||
                    result == SiriusXmError.UNKNOWN_HOST ||
                    result == SiriusXmError.LOGGED_SOMEWHERE_ELSE ||
                    result == SiriusXmError.INVALID_SESSION ||
                    result == SiriusXmError.INTERNAL_ERROR) {
                // Connection, TLS, host lookup, session and internal errors are all passed to the
                // session manager together with the current source; error codes not listed in any
                // branch cause no action.
                SiriusXmSessionManager.getInstance().setCurrentChannel(result, SxmManager.getInstance().getCurrentSource());
            } else if (result == SiriusXmError.BYPASS_MODE) {
                // Bypass mode and unavailable content are each reported by a broadcast with no
                // extras.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.siriusxm.bypass_mode");
                getBroadcastManager().sendBroadcast(intent);
            } else if (result == SiriusXmError.CONTENT_UNAVAILABLE) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.siriusxm.on_content_unavailable");
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
