/*
 * Callback receiving a loaded list of ShowDetails together with a page token string.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.util.List;

public interface ResultsListener {

    void onResultsLoaded(List<ShowDetails> list, String pageToken);
}
