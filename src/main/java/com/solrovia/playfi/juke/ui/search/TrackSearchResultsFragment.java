/*
 * Reuses JukeTracksFragment's list for search hits. The first page comes from the root's
 * "catalog:track-search" link or template, resolved through rootLink, and later pages from the
 * "next" link of the held data set. Each url is passed with the search_query argument to
 * searchTracks.
 */
package com.solrovia.playfi.juke.ui.search;

import com.solrovia.playfi.juke.ui.screens.JukeTracksFragment;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.playfi.widget.TaskType;
import com.solrovia.pr5utility.R;

/**
 * The tracks found on Juke for the search query.
 */
public class TrackSearchResultsFragment extends JukeTracksFragment {

    @Override
    protected TrackDataSet loadTracks() throws JukeException {
        // A page task with data held follows "next"; any other load starts again at the search
        // link.
        String url = getTaskType() == TaskType.TASK_TYPE_PAGE && trackDataSet != null
                ? RelationUtils.getHrefUrl(trackDataSet.getLinks(), null, "next") : rootLink("catalog:track-search");
        return jukeManager.searchTracks(getArguments().getString("com.solrovia.playfi.juke.extra.search_query"), url);
    }

    @Override
    protected int getEmptyTextRes() {
        // Text shown when the search finds no tracks.
        return R.string.No_Tracks_Available_For_Your_Search;
    }
}
