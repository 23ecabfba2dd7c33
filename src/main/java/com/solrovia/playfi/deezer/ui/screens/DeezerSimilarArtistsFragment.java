/*
 * Lists the artists related to one artist, whose id is read from the arguments; each requested
 * offset goes to getRelatedArtists.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.os.Bundle;

import com.solrovia.playfi.deezer.ui.widgets.AbsArtistsFragment;
import com.solrovia.playfi.sdk.deezer.ArtistDataSet2;
import com.solrovia.pr5utility.R;

/**
 * The artists similar to an artist.
 */
public class DeezerSimilarArtistsFragment extends AbsArtistsFragment {

    private long artistId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong yields 0 when the key is absent.
        artistId = getArguments().getLong("com.solrovia.playfi.deezer.extra.artist_id");
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Similar_Artists);
    }

    @Override
    protected ArtistDataSet2 loadArtists(int offset) {
        // The id is narrowed to int, so only values within int range pass through unchanged; e.g.
        // 2^31 becomes -2^31.
        return deezerManager.getRelatedArtists((int) artistId, offset);
    }
}
