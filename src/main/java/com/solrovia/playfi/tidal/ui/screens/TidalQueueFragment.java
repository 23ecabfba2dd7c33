package com.solrovia.playfi.tidal.ui.screens;

import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.extras.TrackMenuExtras;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.pr5utility.R;

/**
 * The play queue, with the current track marked; a track before the current one (or any, while the
 * zone is stopped) can be removed.
 */
public class TidalQueueFragment extends AbsTracksFragment implements TrackMenuExtras {

    @Override
    protected boolean isQueueMode() {
        return true;
    }

    @Override
    protected int getItemMenuResId() {
        return R.menu.tidal_queue_track_menu;
    }

    @Override
    public TrackResultSet fetchTracks(TidalApiClient apiClient, int limit, int offset, Object parameter) {
        return apiClient.getQueue(limit, offset);
    }

    @Override
    public TrackMenuExtras getTrackMenuExtras() {
        return this;
    }

    @Override
    public void onTrackChanged() {
        mTracksResultSet = null;
        reloadResults();
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Tidal_Play_Queue);
    }
}
