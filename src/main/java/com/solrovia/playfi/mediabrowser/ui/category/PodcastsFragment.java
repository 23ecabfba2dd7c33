/*
 * Lists podcast tracks found on the local device by reusing all of SongsFragment's list,
 * playlist-dialog and playback handling. It changes only the browse category, the query, the
 * fragment identifiers, the load broadcast actions and the empty-list text, and it turns off the
 * shuffle header row.
 */
package com.solrovia.playfi.mediabrowser.ui.category;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solrovia.playfi.mediabrowser.MediaBrowserController;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.local.BrowseCategory;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * <p>
 * This fragment is used to fetch and list podcasts information dynamically from the local device.
 */
public class PodcastsFragment extends SongsFragment {

    @Override
    protected String getFragmentName() {
        return "MediaPodcastsFragment";
    }

    @Override
    protected BrowseCategory getBrowseCategory() {
        return BrowseCategory.PODCASTS;
    }

    @Override
    protected ArrayList<TrackInfo> queryTracks() {
        ArrayList<TrackInfo> returnList = null;
        // The query runs only when media permission is already granted, or when the fragment is
        // visible and the permission request succeeds; otherwise null is returned.
        if (getPermissionHelper().isGranted() || (menuVisible && getPermissionHelper().requestPermissionIfNeeded(R.string.Runtime_Permission_Local_Media_Requirement))) {
            // When a refresh is due, the controller is told this fragment's id has been refreshed
            // before the forced query runs.
            boolean forceRefresh = isRefreshNeeded();
            if(forceRefresh)
                MediaBrowserController.getInstance().markRefreshed(getFragmentId());
            returnList = localMediaQueries.getPodcasts(forceRefresh);
        }
        return returnList;
    }

    @Override
    protected String getFragmentId() {
        return "com.solrovia.playfi.mediabrowser.PodcastsFragment";
    }

    /**
     * With no header row, onListItemClick uses tapped positions as registry indexes unchanged.
     */
    @Override
    protected boolean hasShuffleHeader() {
        return false;
    }

    /**
     * Gets the text based view with message mentioning no podcasts available text, to show in places of the list.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        emptyView.setText(R.string.No_podcasts_are_loaded_on_this_device);
        return emptyView;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.podcasts_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.podcasts_load_fail";
    }
}
