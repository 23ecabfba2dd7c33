/*
 * Lazily creates one process-wide KkboxService, shared through a holder-class singleton. init must
 * run before getTracks, release or refreshAsync, since each of them uses the service directly;
 * refreshAsync calls refresh on a new thread each time.
 */
package com.solrovia.playfi.kkbox;

import android.content.Context;

import com.solrovia.playfi.kkbox.service.KkboxItem;
import com.solrovia.playfi.kkbox.service.KkboxService;

import java.util.List;

public class KkboxManager {
    private KkboxService service;

    private KkboxManager() {
    }

    public static synchronized KkboxManager getInstance(){
        return KkboxManagerHolder.instance;
    }

    private static class KkboxManagerHolder {
        private static final KkboxManager instance = new KkboxManager();
    }

    public void init(Context context) {
        // Repeated init calls create and start the service only once.
        if (service == null) {
            service = new KkboxService(context);
            service.start();
        }
    }

    public List<KkboxItem> getTracks() {
        return service.getTracks();
    }

    public void release() {
        service.stop();
    }

    public void refreshAsync(final String query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                service.refresh(query);
            }
        }).start();
    }
}
