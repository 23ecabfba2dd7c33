/*
 * Shows vTuner Now Playing for the current zone. The zone is read from the application singleton
 * each time it is needed. onCreateView builds the views under the vTuner theme: a seek bar when
 * seekable, and one weighted button per control. A self-reposting main-thread runnable, started in
 * onResume and removed in onPause, calls refresh every getRefreshInterval() milliseconds. refresh
 * reads the player and the vTuner session to update text, art, overlay, position and button icons.
 * Button clicks act on the player and then refresh at once; subclasses change behaviour through
 * the protected getters.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.vtuner.VtunerSessionManager;
import com.solrovia.playfi.vtuner.ui.tasks.VtunerDetailLoadTask;
import com.solrovia.playfi.widget.AbsNowPlayingFragment.ControlButton;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Now Playing of vTuner: what plays in the current zone, its art, its controls and (for a podcast episode) its
 * position, refreshed every getRefreshInterval() ms. As it is, the screen of a podcast episode (play/pause, seek, the
 * episode's summary over the art); RadioNowPlayingFragment makes it the one of a station.
 */
public class VtunerNowPlayingFragment extends Fragment {

    /**
     * RADIO lets the stopped-state click replay the current station; PODCAST does not.
     */
    public enum SourceType { RADIO, PODCAST }

    /**
     * Bound to the main looper, so refresh, which sets views, runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ControlButton, ImageButton> buttons = new EnumMap<>(ControlButton.class);
    private ImageView albumArt;
    private TextView title;
    private TextView subtitle;
    private TextView overlayText;
    private SeekBar progressBar;

    /**
     * Each run re-posts itself, forming a loop that lasts until onPause removes the pending post.
     */
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
            // The interval is read on every pass, so a subclass's getRefreshInterval takes effect
            // for the next tick.
            handler.postDelayed(this, getRefreshInterval());
        }
    };

    protected MediaType getPlayerSource() {
        return MediaType.VTUNER_PODCAST;
    }

    protected SourceType getSourceType() {
        return SourceType.PODCAST;
    }

    protected int getThemeResId() {
        return R.style.Theme_Vtuner;
    }

    protected int getIconResId() {
        return R.drawable.internet_radio_list_icon;
    }

    /** Whether the episode's summary shows over the art. */
    protected boolean isOverlayEnabled() {
        return true;
    }

    /**
     * A new mutable list holding only PLAY_PAUSE; the same ImageButton setup is built for whatever
     * buttons a subclass returns, such as PLAY_STOP.
     */
    protected ArrayList<ControlButton> getControlButtons() {
        return new ArrayList<>(Collections.singletonList(ControlButton.PLAY_PAUSE));
    }

    protected int getDefaultArtResId() {
        return R.drawable.internet_radio_now_playing_podcast_art;
    }

    protected int getRefreshInterval() {
        return 1000;
    }

    protected boolean isSeekable() {
        return true;
    }

    private ZoneType getZone() {
        return ApplicationSingleton.getInstance().getCurrentZone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wrapping the inflater's context applies getThemeResId() to these views whatever the host
        // activity's theme is.
        Context context = new ContextThemeWrapper(inflater.getContext(), getThemeResId());
        View view = LayoutInflater.from(context).inflate(R.layout.vtuner_now_playing, container, false);
        setupViews(context, view, savedInstanceState);
        return view;
    }

    protected void setupViews(Context context, View view, Bundle savedInstanceState) {
        albumArt = (ImageView) view.findViewById(R.id.album_art);
        title = (TextView) view.findViewById(R.id.track_title);
        subtitle = (TextView) view.findViewById(R.id.track_artist);
        overlayText = (TextView) view.findViewById(R.id.vtuner_overlay_text);
        progressBar = (SeekBar) view.findViewById(R.id.progressBar);
        // INVISIBLE rather than GONE keeps the bar's space in the layout for screens that cannot
        // seek.
        progressBar.setVisibility(isSeekable() ? View.VISIBLE : View.INVISIBLE);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // refresh's own setProgress also calls this listener, with fromUser false, so only
                // a drag by the user sends a seek.
                if (fromUser) {
                    // The progress is in the same units as the session position and duration that
                    // refresh puts on the bar.
                    PlayerManager.getInstance().seekTo(getZone(), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        LinearLayout controls = (LinearLayout) view.findViewById(R.id.playback_controls_layout);
        // Cleared so a view created again does not keep buttons that point to the old views.
        buttons.clear();
        for (final ControlButton button : getControlButtons()) {
            ImageButton buttonView = new ImageButton(context);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onControlClicked(button);
                }
            });
            // Zero width with weight 1 splits the controls row equally among the buttons.
            controls.addView(buttonView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // The EnumMap keeps its entries in enum order, which is the order refresh walks them.
            buttons.put(button, buttonView);
        }
    }

    /** Play/pause pauses and resumes; play/stop stops, or plays the station again. */
    private void onControlClicked(ControlButton button) {
        PlayerManager player = PlayerManager.getInstance();
        // Playing: PLAY_STOP stops and any other button pauses. Paused: the zone resumes.
        // Otherwise a radio screen with a current station loads and plays that station again; in
        // any other case only refresh runs.
        if (player.isPlaying(getZone())) {
            if (button == ControlButton.PLAY_STOP) {
                player.stop(getZone());
            } else {
                player.pause(getZone());
            }
        } else if (player.isPaused(getZone())) {
            player.resume(getZone());
        } else if (VtunerSessionManager.getInstance().getCurrentStation() != null && getSourceType() == SourceType.RADIO) {
            new VtunerDetailLoadTask(VtunerSessionManager.getInstance().getCurrentStation(), null, null,
                    android.support.v4.content.LocalBroadcastManager.getInstance(getActivity())).execute();
        }
        // Refreshing right away updates the icons without waiting up to one interval for the next
        // tick.
        refresh();
    }

    private void refresh() {
        PlayerManager player = PlayerManager.getInstance();
        TrackInfo track = player.getMetadata(getZone());
        // With no metadata, the previous title and subtitle stay on screen.
        if (track != null) {
            title.setText(track.getSongName());
            subtitle.setText(track.getArtistName());
        }
        // The art is reset to the default resource on every pass.
        albumArt.setImageResource(getDefaultArtResId());
        VtunerSessionManager session = VtunerSessionManager.getInstance();
        // With the overlay disabled or no current episode, the overlay text is set to null.
        boolean overlay = isOverlayEnabled() && session.getCurrentEpisode() != null;
        overlayText.setText(overlay ? session.getCurrentEpisode().getSummary() : null);
        if (isSeekable()) {
            // The max is set before the progress because SeekBar clamps the progress to the
            // current max; the long values are cast to int.
            progressBar.setMax((int) session.getDuration());
            progressBar.setProgress((int) session.getPosition());
        }
        boolean playing = player.isPlaying(getZone());
        for (Map.Entry<ControlButton, ImageButton> entry : buttons.entrySet()) {
            // Not playing shows play on every button. Playing shows stop on PLAY_STOP and pause on
            // every other button.
            entry.getValue().setImageResource(!playing ? R.drawable.ic_notification_play
                    : entry.getKey() == ControlButton.PLAY_STOP ? R.drawable.ic_notification_stop : R.drawable.ic_notification_pause);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The icon is set only when the host is an AppCompatActivity with a support action bar.
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setIcon(getIconResId());
            }
        }
        // The first refresh runs as soon as the main looper reaches it; after that the runnable
        // repeats itself.
        handler.post(refresher);
    }

    @Override
    public void onPause() {
        // Removing pending posts stops the loop, so refresh does not touch the views while the
        // fragment is paused.
        handler.removeCallbacks(refresher);
        super.onPause();
    }
}
