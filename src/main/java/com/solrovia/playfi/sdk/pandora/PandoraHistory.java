package com.solrovia.playfi.sdk.pandora;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks played in this session, newest first (at most 20).
 */
public class PandoraHistory {

    private final List<PandoraTrack> tracks = new ArrayList<>();

    public List<PandoraTrack> getTracks() {
        return tracks;
    }

    void add(PandoraTrack track) {
        tracks.add(0, track);
        if (tracks.size() > 20) {
            tracks.remove(tracks.size() - 1);
        }
    }
}
