package com.solrovia.playfi.mediabrowser;

import android.content.Context;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.local.LocalMediaFacade;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.pr5utility.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the screens of the phone's music share: which lists have loaded since the library last
 * changed, queueing a track to play next or last, and the kept history of searches.
 */
public class MediaBrowserController {

    private static final String SEARCH_HISTORY_KEY = "com.solrovia.playfi.mediabrowser.search_history";

    /** Keys of the lists that loaded since the library last changed. */
    private final Set<String> refreshed = Collections.synchronizedSet(new HashSet<String>());

    public static MediaBrowserController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** Whether the list of the key has not loaded since the library last changed. */
    public boolean needsRefresh(String key) {
        return !refreshed.contains(key);
    }

    public void markRefreshed(String key) {
        refreshed.add(key);
    }

    /** The phone's library changed: every list loads again. */
    public void onContentChanged() {
        refreshed.clear();
    }

    /**
     * Queues the track right after the one playing; with no local track in the zone it plays at
     * once.
     */
    public void addToQueueNext(Context context, TrackInfo track, ZoneType zone) {
        LocalMediaFacade library = LocalMediaFacade.getInstance();
        if (isPlayingLocalMedia(zone)) {
            int current = 0;
            while (current < library.getQueueLength() && !library.getTrackAt(current, zone).second) {
                current++;
            }
            library.insertTrack(track, current + 1, zone);
            Toast.makeText(context, context.getString(R.string.mediabrowser_added_to_queue, track.getSongName()), Toast.LENGTH_SHORT).show();
        } else {
            playNow(context, track, zone);
        }
    }

    /** Queues the track at the end; with no local track in the zone it plays at once. */
    public void addToQueueLast(Context context, TrackInfo track, ZoneType zone) {
        if (isPlayingLocalMedia(zone)) {
            LocalMediaFacade.getInstance().addTrack(track, zone);
            Toast.makeText(context, context.getString(R.string.mediabrowser_added_to_queue, track.getSongName()), Toast.LENGTH_SHORT).show();
        } else {
            playNow(context, track, zone);
        }
    }

    private boolean isPlayingLocalMedia(ZoneType zone) {
        PlayerManager player = PlayerManager.getInstance();
        return (player.isPlaying(zone) || player.isPaused(zone)) && player.getMediaType(zone) == PlayerTypes.MediaType.LOCAL_MEDIA;
    }

    private void playNow(Context context, TrackInfo track, ZoneType zone) {
        List<TrackInfo> tracks = new ArrayList<>();
        tracks.add(track);
        PlayerTypes.PlayerResult result = LocalMediaFacade.getInstance().playList(tracks, 0, zone);
        if (result != PlayerTypes.PlayerResult.NO_ERROR) {
            Toast.makeText(context, R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The searches made, newest first. */
    public List<String> getSearchHistory() {
        List<String> history = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(ApplicationSingleton.getInstance().getStringPreference(SEARCH_HISTORY_KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                history.add(stored.getString(i));
            }
        } catch (JSONException e) {
            // an unreadable history is an empty one
        }
        return history;
    }

    /** Keeps the search at the top of the history (once). */
    public void addSearchQuery(String query) {
        List<String> history = getSearchHistory();
        history.remove(query);
        history.add(0, query);
        ApplicationSingleton.getInstance().setStringPreference(SEARCH_HISTORY_KEY, new JSONArray(history).toString());
    }

    public void clearSearchHistory() {
        ApplicationSingleton.getInstance().removePreference(SEARCH_HISTORY_KEY);
    }

    private static class InstanceHolder {
        private static final MediaBrowserController INSTANCE = new MediaBrowserController();
    }
}
