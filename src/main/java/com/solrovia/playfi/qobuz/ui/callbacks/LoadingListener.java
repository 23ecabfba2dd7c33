package com.solrovia.playfi.qobuz.ui.callbacks;

/**
 * A listener to hook into when a loading state has changed.
 */
public interface LoadingListener {
    /**
     * Called when the loading state has changed.
     *
     * @param isLoading indicates whether loading is currently in progress.
     */
    void onLoadingChanged(boolean isLoading);
}
