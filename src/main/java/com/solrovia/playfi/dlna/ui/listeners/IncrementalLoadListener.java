package com.solrovia.playfi.dlna.ui.listeners;

import com.solrovia.playfi.widget.AsyncTaskExecutorService;

/**
 * The paged-load callback of {@link AsyncTaskExecutorService} under the name the DLNA screens use.
 */
public interface IncrementalLoadListener extends AsyncTaskExecutorService.TaskCallback {
}
