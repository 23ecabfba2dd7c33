/*
 * Configures the now-playing screen for internet radio stations by overriding hooks of the shared
 * now-playing fragment: media and source type, theme, icon, default art, control set, refresh
 * interval and seekability. Most hooks return constants. setupViews is the only one with logic: it
 * adjusts two views in the inflated layout and then hands over to the parent's setup.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * A class that will provide functionality to display information related to VTuner radio stations.
 */
public class RadioNowPlayingFragment extends VtunerNowPlayingFragment {

    private final String logTag = "VtunerRadioNowPlayingFragment - ";

    @Override
    protected MediaType getPlayerSource() {
        return MediaType.VTUNER_RADIO;
    }

    @Override
    protected void setupViews(Context context, View view, Bundle savedInstanceState) {
        // Hide the album art overlay
        RelativeLayout albumArtOverlayHolder = (RelativeLayout) view.findViewById(R.id.albumArtOverlayHolder);
        // The layout may not contain this view, so the lookup is null-checked and the step is
        // skipped when it is absent.
        if (albumArtOverlayHolder != null) {
            albumArtOverlayHolder.setVisibility(View.INVISIBLE);
        }

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        if (progressBar != null) {
            ((ViewGroup.MarginLayoutParams) progressBar.getLayoutParams()).topMargin = 0;
            // Assigning the margin field directly does not trigger a new layout pass, so one is
            // requested explicitly.
            progressBar.requestLayout();
        }

        // The parent's setup runs after the overlay and margin changes, so it works on the
        // adjusted views.
        super.setupViews(context, view, savedInstanceState);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Vtuner_RadioNowPlaying;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.internet_radio_list_icon;
    }

    @Override
    protected boolean isOverlayEnabled() {
        return false;
    }

    @Override
    protected ArrayList<AbsNowPlayingFragment.ControlButton> getControlButtons() {
        ArrayList<AbsNowPlayingFragment.ControlButton> controlButtons = new ArrayList<AbsNowPlayingFragment.ControlButton>();
        // A fresh list is built on each call, holding only the play/stop control; radio here gets
        // no skip or seek buttons.
        controlButtons.add(AbsNowPlayingFragment.ControlButton.PLAY_STOP);
        return controlButtons;
    }

    @Override
    protected SourceType getSourceType() {
        return SourceType.RADIO;
    }

    @Override
    protected int getDefaultArtResId() {
        return R.drawable.internet_radio_now_playing_radio_art;
    }

    @Override
    protected int getRefreshInterval() {
        // The parent applies this value as the refresh interval; the unit is set by how the parent
        // uses it.
        return 1000;
    }

    @Override
    protected boolean isSeekable() {
        return false;
    }
}
