/*
 * Adapts the shared Now Playing screen to Amazon by supplying the user's chosen zone, the Amazon
 * track media type, the Amazon theme, a title and whether a track is loaded.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import com.solrovia.playfi.sdk.amazon.AmazonService;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

/**
 * Now Playing of an Amazon track or playlist: the zone's track with previous, play/pause and next.
 */
public class NowPlayingTrackFragment extends AbsNowPlayingFragment {

    @Override
    protected ControllerEnums.ZoneType getZoneType() {
        return AmazonZoneProvider.getZoneType();
    }

    @Override
    protected PlayerTypes.MediaType getMediaType() {
        return PlayerTypes.MediaType.AMAZON_TRACK;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Amazon_NowPlaying;
    }

    @Override
    protected CharSequence getTitle() {
        // The arguments may be missing, or may hold no playlist name. Either case gives null, and
        // the title then falls back to the generic Amazon Music text below.
        String playlist = getArguments() != null ? getArguments().getString("com.solrovia.playfi.amazon.extra.playlist_name") : null;
        return playlist != null ? playlist : getString(R.string.Amazon_Music);
    }

    @Override
    protected boolean isCurrentTrack() {
        // A track counts as current whenever the service holds one, whatever zone the screen
        // shows.
        return AmazonService.getInstance().getCurrentTrack() != null;
    }
}
