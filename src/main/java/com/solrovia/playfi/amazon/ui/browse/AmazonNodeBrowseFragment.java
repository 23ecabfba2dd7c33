package com.solrovia.playfi.amazon.ui.browse;

import android.os.Bundle;

import com.solrovia.playfi.amazon.ui.AmazonBrowseTypes.BrowseType;

/**
 * An Amazon list screen: the root menu (no path), a folder or a playlist, as its arguments say.
 */
public class AmazonNodeBrowseFragment extends AmazonBrowseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a playlist offers its Play menu
        setHasOptionsMenu(getBrowseType() == BrowseType.PLAYLIST);
    }

    /** Each list gets its own pages: a list left open behind this one may still be loading its next page. */
    @Override
    protected String getResultAction() {
        return getClass().getName() + ".load_success." + System.identityHashCode(this);
    }

    @Override
    protected String getErrorAction() {
        return getClass().getName() + ".load_failure." + System.identityHashCode(this);
    }

    @Override
    protected BrowseType getBrowseType() {
        BrowseType type = (BrowseType) getArguments().getSerializable("com.solrovia.playfi.amazon.extra.browse_type");
        return type != null ? type : BrowseType.NODE;
    }

    @Override
    protected String getBrowseString() {
        return getArguments().getString("com.solrovia.playfi.amazon.extra.browse_node_path", "");
    }

    @Override
    protected String getStationId() {
        return getArguments().getString("com.solrovia.playfi.amazon.extra.station_id", "");
    }

    @Override
    protected void onLoadPage(String next) {
        // the list itself asks for the next page with the pointer it keeps
    }
}
