/*
 * Contract for fetching one page of SearchResults through the Tidal client by limit, offset and an
 * opaque parameter.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;

public interface SearchResultsProvider {
    SearchResults fetchSearchResults(TidalApiClient apiClient, int limit, int offset, Object parameter) throws TidalException;
}
