package com.solrovia.playfi.kkbox.ui.nowplaying;

import com.solrovia.playfi.kkbox.ui.login.LoadingProgressFragment;

/**
 * The progress screen shown while a station or song starts.
 */
public class NowPlayingLoadingFragment extends LoadingProgressFragment {
}
