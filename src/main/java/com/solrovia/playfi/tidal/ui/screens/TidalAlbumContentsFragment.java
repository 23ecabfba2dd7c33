/*
 * Shows one album's tracks by giving AbsTracksFragment its list type, a way to fetch a page of
 * tracks, and its title.
 */
package com.solrovia.playfi.tidal.ui.screens;

import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;

/**
 * An album's tracks, numbered, to play from any of them.
 */
public class TidalAlbumContentsFragment extends AbsTracksFragment implements DetailFragment {

    @Override
    protected ListType getListType() {
        return ListType.TYPE_ALBUM;
    }

    @Override
    public TrackResultSet fetchTracks(TidalApiClient apiClient, int limit, int offset, Object parameter) throws TidalException {
        // The album id is read with getLong, the type that TrackActions.showMoreFromAlbum puts
        // into its intent.
        return apiClient.getAlbumTracks(getArguments().getLong("com.solrovia.playfi.tidal.extra.album_id"), limit, offset);
    }

    @Override
    protected CharSequence getTitleText() {
        // The title is the album name sent with the same intent.
        return getArguments().getString("com.solrovia.playfi.tidal.extra.album_name");
    }
}
