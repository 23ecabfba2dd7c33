package com.solrovia.playfi.sdk.iheartradio;

/**
 * Notified when an operation completes.
 *
 */
@SuppressWarnings("WeakerAccess")
public interface Callback {
    /**
     * Takes no arguments, so success and failure look the same here.
     */
    public void onComplete();
}
