/*
 * Reports fixed capabilities for Juke tracks. Every can* query returns true, unlike the radio
 * source, which refuses seek, repeat and stop. JukeManager puts this singleton first among its
 * player sources, ahead of the radio source.
 */
package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

public class JukeTrackSource implements PlayerSource {

    private static class SingletonHolder {
        private static final JukeTrackSource instance = new JukeTrackSource();
    }

    public static synchronized JukeTrackSource getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.JUKE_TRACK;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canResume() {
        return true;
    }

    @Override
    public boolean canShuffle() {
        return true;
    }

    @Override
    public boolean canRepeat() {
        return true;
    }

    @Override
    public boolean canStop() {
        return true;
    }
}
