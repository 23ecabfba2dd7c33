package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.sdk.qobuz.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.pr5utility.R;

/**
 * The Qobuz home: new releases, editor picks, best sellers, most streamed, press awards and Qobuz
 * playlists, each with "See all".
 */
public class QobuzDiscoverFragment extends AbsMultiSectionFragment {

    @Override
    public MultiSectionDataSet loadSection(QobuzManager qobuzManager, int offset, int limit, Object extra) throws QobuzException {
        MultiSectionDataSet dataSet = new MultiSectionDataSet();
        dataSet.setDiscoverDataSet(qobuzManager.getDiscoverData(limit, offset));
        return dataSet;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Qobuz_Discover);
    }
}
