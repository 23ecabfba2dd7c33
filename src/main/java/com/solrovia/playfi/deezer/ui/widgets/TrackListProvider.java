package com.solrovia.playfi.deezer.ui.widgets;

import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.TrackDataSet2;

/**
 * Contract for implementations that load a page of Deezer tracks.
 */
public interface TrackListProvider {
    /**
     * How page and optionalData are interpreted is up to each implementation.
     */
    public TrackDataSet2 loadTracks(DeezerManager deezerManager, int page, Object optionalData) throws DeezerException;
}
