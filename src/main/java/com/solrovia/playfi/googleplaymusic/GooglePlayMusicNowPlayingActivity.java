/*
 * Shows the playing Google Play Music track and its queue for the zone that was current when the
 * activity was created, with pause, next, clear and queue editing controls. Every control and each
 * player state change for that zone ends in update(), which redraws titles, art, the pause label,
 * the next button state and the queue list from the manager. The player listener is added in
 * onResume and removed in onPause, so player events only redraw the screen while it is in front.
 */
package com.solrovia.playfi.googleplaymusic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbnailFetcher;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Now Playing of Google Play Music: the current track, pause/play, next, and the queue (a tap moves
 * a track up, a long press removes it).
 */
public class GooglePlayMusicNowPlayingActivity extends AppCompatActivity {

    private final GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();
    private ThumbnailFetcher thumbnailFetcher;
    /**
     * Captured once in onCreate; pause, resume and the listener all use this zone even if the
     * current zone changes later.
     */
    private ZoneType zone;

    /**
     * Any event redraws the whole screen; zone, media type and event are not inspected.
     */
    private final PlayerStateListener playerListener = new PlayerStateListener() {
        @Override
        public void onPlayerStateChanged(ZoneType zoneType, MediaType mediaType, PlaybackEvent event) {
            update();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.googleplaymusic_now_playing);
        setTitle(R.string.Google_Play_Music);
        thumbnailFetcher = new ThumbnailFetcher(this);
        zone = ApplicationSingleton.getInstance().getCurrentZone();
        findViewById(R.id.gpm_np_pause).setOnClickListener(v -> {
            // The button toggles by asking the zone's paused state at tap time, not by its own
            // label.
            if (PlayerManager.getInstance().isPaused(zone)) {
                PlayerManager.getInstance().resume(zone);
            } else {
                PlayerManager.getInstance().pause(zone);
            }
        });
        findViewById(R.id.gpm_np_next).setOnClickListener(v -> {
            manager.skipNext();
            update();
        });
        findViewById(R.id.gpm_np_clear).setOnClickListener(v -> {
            // Clear keeps only the current track, so the rest of the queue goes; with no current
            // track it sets an empty queue.
            GooglePlayTrack current = manager.getCurrentTrack();
            List<GooglePlayTrack> rest = new ArrayList<>();
            if (current != null) {
                rest.add(current);
            }
            manager.setQueue(rest);
            update();
        });
        ListView queue = (ListView) findViewById(R.id.gpm_np_queue);
        queue.setOnItemClickListener((parent, view, position, id) -> {
            // Moves the tapped entry one place up, e.g. from position 3 to 2; positions match
            // because update builds one row per manager queue entry in order.
            manager.moveInQueue(position, position - 1);
            update();
        });
        queue.setOnItemLongClickListener((parent, view, position, id) -> {
            // Removes the entry at that position; returning true keeps the tap handler from firing
            // too.
            manager.removeFromQueue(position);
            update();
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerManager.getInstance().addListener(playerListener, zone);
        // Redraws on resume, since changes made while paused were not heard by the removed
        // listener.
        update();
    }

    @Override
    protected void onPause() {
        PlayerManager.getInstance().removeListener(playerListener, zone);
        super.onPause();
    }

    private void update() {
        GooglePlayTrack track = manager.getCurrentTrack();
        ((TextView) findViewById(R.id.gpm_np_title)).setText(track == null ? null : track.getTrackName());
        ((TextView) findViewById(R.id.gpm_np_artist)).setText(track == null ? null : track.getArtistNameForCurrentTrack());
        ((TextView) findViewById(R.id.gpm_np_album)).setText(track == null ? null : track.getAlbumNameForCurrentTrack());
        ImageView art = (ImageView) findViewById(R.id.gpm_np_art);
        // Art is set only when the track has a URL; on a cache miss it is fetched and update runs
        // again when it arrives.
        if (track != null && track.getThumbnailUrl() != null) {
            if (thumbnailFetcher.getCachedThumbnail(track) != null) {
                art.setImageDrawable(thumbnailFetcher.getCachedThumbnail(track));
            } else {
                thumbnailFetcher.fetchThumbnail(track, thumbnailed -> update());
            }
        }
        ((Button) findViewById(R.id.gpm_np_pause)).setText(PlayerManager.getInstance().isPaused(zone)
                ? R.string.googleplaymusic_resume : R.string.googleplaymusic_pause);
        // Next is enabled from the manager's canSkipNext each time the screen is redrawn.
        findViewById(R.id.gpm_np_next).setEnabled(manager.canSkipNext());
        List<String> rows = new ArrayList<>();
        for (GooglePlayTrack queued : manager.getQueue()) {
            // The playing entry is matched by identity (==), so only the same object as the
            // current track gets the leading marker.
            rows.add((queued == track ? "\u25B6 " : "") + queued.getTrackName());
        }
        ((ListView) findViewById(R.id.gpm_np_queue)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
