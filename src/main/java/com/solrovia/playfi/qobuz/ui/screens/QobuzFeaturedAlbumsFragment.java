/*
 * Lists every album of one Discover section, page by page, with the section type and its title
 * taken from the screen arguments.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.AbsAlbumsFragment;
import com.solrovia.playfi.sdk.qobuz.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzConstants;
import com.solrovia.playfi.sdk.qobuz.QobuzException;

/**
 * All albums of one Discover section.
 */
public class QobuzFeaturedAlbumsFragment extends AbsAlbumsFragment {

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit) throws QobuzException {
        // The section type arrives in the arguments as a serialized enum, and limit comes before
        // offset.
        return qobuzManager.getFeaturedAlbums("", (QobuzConstants.FeaturedAlbumType) getArguments().getSerializable("com.solrovia.playfi.qobuz.extra.recommendation_type"), limit, offset);
    }

    @Override
    protected CharSequence getTitleText() {
        // The title is the section name passed in with the broadcast, not a fixed string.
        return getArguments().getString("com.solrovia.playfi.qobuz.extra.recommendation_title");
    }
}
