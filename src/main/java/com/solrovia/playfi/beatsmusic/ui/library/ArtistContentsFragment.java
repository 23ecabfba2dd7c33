/*
 * Shows an artist's songs under a header of the artist's name and id-derived art. Pages come
 * either from the user's library or from the whole catalog, as chosen by the screen action in the
 * arguments, and the base class does the paging.
 */
package com.solrovia.playfi.beatsmusic.ui.library;

import android.os.Bundle;

import com.solrovia.playfi.beatsmusic.ui.ImageUrls;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicSongResultSet;
import com.solrovia.pr5utility.R;

/**
 * The songs of an artist: all of them, or only those in the user's library.
 */
public class ArtistContentsFragment extends BaseLibraryFragment {

    private String artistId;
    private String artistName;
    private boolean library;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so the id and mode are in place for
        // anything the base class starts.
        Bundle arguments = getArguments();
        artistId = arguments.getString("com.solrovia.playfi.beatsmusic.extra.artist_id");
        artistName = arguments.getString("com.solrovia.playfi.beatsmusic.extra.artist_name");
        // A missing action becomes "null" through String.valueOf and so selects the catalog;
        // user_library_artist_contents_fragment selects the library.
        library = String.valueOf(arguments.getString("com.solrovia.playfi.beatsmusic.extra.screen")).contains(".user_library_");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected String getHeaderTitle() {
        return artistName;
    }

    @Override
    protected String getHeaderArtUrl() {
        return ImageUrls.getSmallImageUrl(artistId, ImageUrls.ImageType.TYPE_ARTIST);
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        return ImageUrls.getLargeImageUrl(artistId, ImageUrls.ImageType.TYPE_ARTIST);
    }

    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.Artist);
    }

    @Override
    protected BeatsMusicSongResultSet fetchSongs(int offset, int limit) {
        // Like the album screen, the library request passes only the offset, while the catalog
        // request also passes the page size.
        return library ? beatsMusicClient.getUserLibraryArtistTracks(artistId, offset) : beatsMusicClient.getArtistTracks(artistId, offset, limit);
    }
}
