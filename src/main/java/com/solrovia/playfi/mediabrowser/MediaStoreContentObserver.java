package com.solrovia.playfi.mediabrowser;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the MediaStore's audio: on a change every list of the phone's music is due to load again
 * and the listener is told.
 */
public class MediaStoreContentObserver extends ContentObserver {

    private final MediaBrowserContentListener listener;

    public MediaStoreContentObserver(Handler handler, MediaBrowserContentListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        MediaBrowserController.getInstance().onContentChanged();
        listener.onMediaContentChanged(selfChange);
    }
}
