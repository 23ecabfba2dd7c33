package com.solrovia.playfi.qobuz.ui.widgets;

import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.TrackDataSet;

/**
 * Interface for getting a track data set.
 */
public interface TrackProvider {
    /**
     * Returns the page of tracks selected by offset and limit. parameter is the object paired
     * with this provider.
     */
    TrackDataSet getTracks(QobuzManager qobuzManager, int offset, int limit, Object parameter) throws QobuzException;
}
