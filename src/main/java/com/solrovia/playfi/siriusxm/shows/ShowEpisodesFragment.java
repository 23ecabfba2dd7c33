/*
 * Builds the episode list of one show locally from its ShowDetails argument: the show is the only
 * record and all its episodes are the categories. With no argument, both lists are empty.
 */
package com.solrovia.playfi.siriusxm.shows;

import com.solrovia.playfi.sdk.siriusxm.BrowseResponse2;
import com.solrovia.playfi.sdk.siriusxm.NowPlaying;
import com.solrovia.playfi.sdk.siriusxm.ShowDetails;
import com.solrovia.playfi.siriusxm.channels.AbsEpisodeFragment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The episodes of one show (argument "com.solrovia.playfi.siriusxm.show").
 */
public class ShowEpisodesFragment extends AbsEpisodeFragment {

    private ShowDetails getShow() {
        return getArguments() != null ? (ShowDetails) getArguments().getSerializable("com.solrovia.playfi.siriusxm.show") : null;
    }

    @Override
    protected CharSequence getTitle() {
        // The title is the show's genre, or null when there is no show argument.
        return getShow() != null ? getShow().getGenre() : null;
    }

    @Override
    protected BrowseResponse2 loadResultSet() {
        ShowDetails show = getShow();
        BrowseResponse2 response = new BrowseResponse2();
        response.setRecords(show != null ? Collections.singletonList(show) : new ArrayList<ShowDetails>());
        // The episodes are passed as the show holds them, unfiltered.
        response.setCategories(show != null ? show.getEpisodes() : new ArrayList<NowPlaying>());
        return response;
    }
}
