/*
 * Shows the shows of one type group passed in the arguments under the type_and_records key. The
 * title is the group's name, getQueuedShows hands the group's records to the inherited shows
 * helper, and getClearAction names this screen's clear-and-reset broadcast.
 */
package com.solrovia.playfi.siriusxm.ui.shows;

import com.solrovia.playfi.sdk.siriusxm.TypeAndRecords;
import com.solrovia.playfi.sdk.siriusxm.ShowByTypeResultSet;
import com.solrovia.playfi.siriusxm.channels.SiriusXmAbsListFragment;

/**
 * The shows of one group (argument "com.solrovia.playfi.siriusxm.type_and_records"); a row opens
 * the show's episodes.
 */
public class CategoryDetailsFragment extends SiriusXmAbsListFragment {

    private TypeAndRecords getGroup() {
        // Read from the arguments on every call. Both callers dereference the result, so the
        // argument must be present.
        return (TypeAndRecords) getArguments().getSerializable("com.solrovia.playfi.siriusxm.type_and_records");
    }

    @Override
    protected CharSequence getTitle() {
        return getGroup().getName();
    }

    @Override
    protected String getClearAction() {
        return "com.solrovia.playfi.siriusxm.category_details_clear_and_reset_list";
    }

    @Override
    protected ShowByTypeResultSet getQueuedShows() {
        return shows(getGroup().getRecords());
    }
}
