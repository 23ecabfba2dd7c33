/*
 * Contract for fetching one page of tracks through the Tidal client by limit, offset and an opaque
 * parameter; failures surface as TidalException.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;

public interface TrackResultsProvider {
    TrackResultSet fetchTracks(TidalApiClient apiClient, int limit, int offset, Object parameter) throws TidalException;
}
