/*
 * Lists the local play queue as a media browser screen and keeps its playing marker current.
 * Tracks are copied from the queue at load time. Each row stands for the track at the same queue
 * index, so a row's position is used directly to ask whether it is playing and to play it. While
 * resumed, the fragment listens to the player of the zone that was current at resume time and
 * redraws the list when playback starts there.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.mediabrowser.ui.MediaErrorHelper;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue of the phone's music, in play order, with the track playing marked; a tap plays
 * that track.
 */
public class NowPlayingQueueFragment extends MediaBrowserFragment implements PlayerStateListener {
    /**
     * The zone registered in onResume is kept so that onPause removes the listener from that same
     * zone, even if the current zone changed in between.
     */
    private ControllerEnums.ZoneType listenerZone;

    @Override
    protected String getFragmentName() {
        return "MediaNowPlayingQueueFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Play_Queue);
    }

    @Override
    protected ArrayList<TrackInfo> loadTracks() {
        // The list held is a copy, so later changes to the queue don't alter the loaded tracks.
        return new ArrayList<>(localMediaQueries.getCurrentQueue());
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.now_playing_queue_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.now_playing_queue_load_fail";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView view = (TextView) inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        view.setText(R.string.No_songs_are_loaded_on_this_device);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        listenerZone = applicationSingleton.getCurrentZone();
        playerManager.addListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        super.onPause();
        playerManager.removeListener(this, listenerZone);
    }

    @Override
    protected List<ListItem> createListItems(Object data) {
        // Rows are built from the loaded tracks rather than from data, one per track in queue
        // order, so a row's position equals its queue index.
        List<ListItem> items = new ArrayList<>();
        for (TrackInfo track : tracks) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
            item.setTitle(track.getSongName());
            item.setSubtitle(track.getArtistName());
            items.add(item);
        }
        return items;
    }

    @Override
    protected boolean isItemPlaying(ListItem item, int position) {
        // The second value of the pair for this queue index is the playing flag. The zone is read
        // anew on each call.
        return localMediaQueries.getTrackAt(position, applicationSingleton.getCurrentZone()).second;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Playback is announced before the tapped index is played. A failure shows as an error,
        // and the list is refreshed in either case so the marker follows the player.
        onPlaybackRequested();
        PlayerTypes.PlayerResult result = localMediaQueries.playTrackAt(position, applicationSingleton.getCurrentZone());
        if (result != PlayerTypes.PlayerResult.NO_ERROR) {
            MediaErrorHelper.showError(getActivity(), result);
        }
        refreshAdapter(true);
    }

    @Override
    public void onPlaybackEvent(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent event) {
        // Events from other zones, and every event except PLAY_STARTED, are ignored.
        if (zoneType == applicationSingleton.getCurrentZone() && event == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
            refreshAdapter(false);
        }
    }
}
