/*
 * Shows chart tracks, or an editorial's tracks when the arguments carry editorial_id and
 * editorial_name as DeezerEditorialsFragment sets them.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.os.Bundle;

import com.solrovia.playfi.deezer.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.TrackDataSet2;
import com.solrovia.pr5utility.R;

/**
 * The top tracks: of all (charts), or of an editorial (recommended) when one is given.
 */
public class DeezerChartsFragment extends AbsTracksFragment {

    private long editorialId;
    private String editorialName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, editorialId stays 0 and editorialName stays null. The title is then
        // the Charts string, the list type is TYPE_CHARTS, and loadTracks calls getChartTracks(0,
        // index).
        if (getArguments() != null) {
            editorialId = getArguments().getLong("com.solrovia.playfi.deezer.extra.editorial_id");
            editorialName = getArguments().getString("com.solrovia.playfi.deezer.extra.editorial_name");
        }
    }

    @Override
    protected CharSequence getTitle() {
        return editorialName != null ? editorialName : getString(R.string.Deezer_Charts);
    }

    @Override
    protected ListType getListType() {
        // The type depends on the name, not the id, so an id without a name still lists as
        // TYPE_CHARTS.
        return editorialName != null ? ListType.TYPE_RECOMMENDED : ListType.TYPE_CHARTS;
    }

    @Override
    protected int getOptionsMenuId() {
        return -1;
    }

    @Override
    public TrackDataSet2 loadTracks(DeezerManager deezerManager, int index, Object extra) {
        return deezerManager.getChartTracks(editorialId, index);
    }
}
