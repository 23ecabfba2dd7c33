/*
 * Supplies the category screen to the shared list base class: its title, its clear-and-reset
 * action, and the shows returned by getNextStation on the inherited playback field. A
 * SiriusXmException from that call passes through to the caller.
 */
package com.solrovia.playfi.siriusxm.ui.shows;

import com.solrovia.playfi.sdk.siriusxm.ShowByTypeResultSet;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.siriusxm.channels.SiriusXmAbsListFragment;
import com.solrovia.pr5utility.R;

/**
 * The on-demand show categories; a row opens the shows of its category.
 */
public class ShowsByCategoryFragment extends SiriusXmAbsListFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.SiriusXm_Shows_By_Category);
    }

    @Override
    protected String getClearAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_category_clear_and_reset_list";
    }

    @Override
    protected ShowByTypeResultSet getQueuedShows() throws SiriusXmException {
        return playback.getNextStation();
    }
}
