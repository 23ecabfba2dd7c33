package com.solrovia.playfi.sdk.vtuner;

/**
 * An episode of a vTuner podcast: the catalog entry whose key is the episode id, subtitle its summary and url its stream.
 */
public class VtunerEpisode extends VtunerCatalogEntry {

    public String getId() {
        return getKey();
    }

    public String getSummary() {
        return getSubtitle();
    }
}
