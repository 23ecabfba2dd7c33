/*
 * Describes Juke radio as a PlayerSource with fixed capabilities. Pause, resume and shuffle are
 * allowed, while seeking, repeating and stopping are refused. The single instance is added to
 * JukeManager's source list after the track source.
 */
package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

public class JukeRadioSource implements PlayerSource {

    private static class SingletonHolder {
        private static final JukeRadioSource instance = new JukeRadioSource();
    }

    public static synchronized JukeRadioSource getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.JUKE_RADIO;
    }

    @Override
    public boolean canSeek() {
        return false;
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
        return false;
    }

    @Override
    public boolean canStop() {
        return false;
    }
}
