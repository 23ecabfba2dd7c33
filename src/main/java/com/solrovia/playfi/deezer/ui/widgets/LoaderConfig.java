package com.solrovia.playfi.deezer.ui.widgets;

/**
 * What a track list's loader task needs: the list's parameters, the list itself, which is also the provider of its
 * pages when it is a {@link TrackListProvider}.
 */
public class LoaderConfig {

    private Object params;

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public TrackListProvider getProvider() {
        return params instanceof TrackListProvider ? (TrackListProvider) params : null;
    }
}
