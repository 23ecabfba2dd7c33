/*
 * Supplies the featured-shows page to the episode-list base class: a fixed title and a loader that
 * asks SxmManager for the FEATURED_SHOW browse type. A SiriusXmException from the loader passes
 * through to the caller.
 */
package com.solrovia.playfi.siriusxm.ui.shows;

import com.solrovia.playfi.sdk.siriusxm.BrowseResponse2;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.SxmTypes;
import com.solrovia.playfi.siriusxm.channels.AbsEpisodeFragment;
import com.solrovia.pr5utility.R;

/**
 * Featured on-demand episodes, with the time left to play each one.
 */
public class FeaturedShowsFragment extends AbsEpisodeFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.SiriusXm_Featured_Shows);
    }

    @Override
    protected BrowseResponse2 loadResultSet() throws SiriusXmException {
        return SxmManager.getInstance().getShowsPage(SxmTypes.ShowBrowseType.FEATURED_SHOW, 0, 0);
    }
}
