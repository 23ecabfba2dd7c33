package com.solrovia.playfi.sdk.beatsmusic;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Implementation of a PlayerSource for Beats music.
 * @hide
 */
class BeatsMusicProvider implements PlayerSource{

    /**
     * The JVM creates the instance once, when getInstance first touches this holder, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder{
        private static final BeatsMusicProvider instance = new BeatsMusicProvider();
    }

    static synchronized BeatsMusicProvider getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * The answers from these overrides are fixed and depend on no state.
     */
    @Override
    public boolean c() {
        return false;
    }

    @Override
    public PlayerTypes.MediaType b() {
        return PlayerTypes.MediaType.BEATS_MEDIA;
    }

    @Override
    public boolean d() {
        return true;
    }

    @Override
    public boolean e() {
        return true;
    }

    @Override
    public boolean f() {
        return true;
    }

    @Override
    public boolean g() {
        return false;
    }

    @Override
    public boolean h() {
        return false;
    }
}
