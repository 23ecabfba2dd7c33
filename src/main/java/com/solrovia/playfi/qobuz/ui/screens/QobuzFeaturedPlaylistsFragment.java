/*
 * Pages through the editor-picked playlists and gives the Qobuz default cover as the default
 * image.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.qobuz.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzConstants;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.pr5utility.R;

/**
 * All playlists picked by Qobuz.
 */
public class QobuzFeaturedPlaylistsFragment extends PlaylistListFragment {

    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws QobuzException {
        // The type is always editor picks, whatever the arguments hold; limit comes before offset.
        return qobuzManager.getFeaturedPlaylists(QobuzConstants.FeaturedPlaylistType.FEATURED_PLAYLIST_EDITOR_PICKS, "", limit, offset);
    }

    @Override
    protected int getDefaultImageRes() {
        return R.drawable.qobuz_album_art_default;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Qobuz_Playlists);
    }
}
