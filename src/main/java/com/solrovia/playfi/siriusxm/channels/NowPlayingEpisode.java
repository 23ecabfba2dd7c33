package com.solrovia.playfi.siriusxm.channels;

import com.solrovia.playfi.sdk.siriusxm.NowPlaying;
import com.solrovia.playfi.sdk.siriusxm.ShowDetails;

import java.io.Serializable;

/**
 * An on-demand episode together with the show it belongs to; either may be null.
 */
public class NowPlayingEpisode implements Serializable {

    private final NowPlaying episode;
    private final ShowDetails show;

    public NowPlayingEpisode(NowPlaying episode, ShowDetails show) {
        this.episode = episode;
        this.show = show;
    }

    public NowPlaying getEpisode() {
        return episode;
    }

    public ShowDetails getShowDetails() {
        return show;
    }
}
