/*
 * Shows an album's songs under a header built from the arguments the host activity passes: name,
 * label, track count, duration, and art derived from the album id. The screen action stored in the
 * arguments decides whether pages come from the user's library or from the full catalog. Paging
 * and display are left to the library base class, which calls fetchSongs for each page.
 */
package com.solrovia.playfi.beatsmusic.ui.library;

import android.os.Bundle;

import com.solrovia.playfi.beatsmusic.ui.ImageUrls;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicSongResultSet;
import com.solrovia.pr5utility.R;

/**
 * The songs of an album: the whole album, or only its songs in the user's library.
 */
public class AlbumContentsFragment extends BaseLibraryFragment {

    private String albumId;
    private String albumName;
    private String labelName;
    private int trackCount;
    private String duration;
    private boolean library;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, so they are set whatever the base class's
        // creation goes on to call.
        Bundle arguments = getArguments();
        albumId = arguments.getString("com.solrovia.playfi.beatsmusic.extra.album_id");
        albumName = arguments.getString("com.solrovia.playfi.beatsmusic.extra.album_name");
        labelName = arguments.getString("com.solrovia.playfi.beatsmusic.extra.album_label_name");
        // getInt gives 0 when the count is absent.
        trackCount = arguments.getInt("com.solrovia.playfi.beatsmusic.extra.total_tracks");
        duration = arguments.getString("com.solrovia.playfi.beatsmusic.extra.duration_hhmmss");
        // String.valueOf turns a missing action into "null", so the test gives false instead of
        // throwing. An action such as PREFIX + "user_library_album_contents_fragment" gives true.
        library = String.valueOf(arguments.getString("com.solrovia.playfi.beatsmusic.extra.screen")).contains(".user_library_");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected String getHeaderTitle() {
        return albumName;
    }

    @Override
    protected String getHeaderSubtitle() {
        // For 12 tracks and the duration "00:45:10", this reads "12 Songs - 00:45:10" with the
        // localized word. A missing duration shows as "null".
        return trackCount + " " + getResources().getString(R.string.Songs) + " - " + duration;
    }

    @Override
    protected String getFollowersText() {
        return labelName;
    }

    @Override
    protected String getHeaderArtUrl() {
        return ImageUrls.getSmallImageUrl(albumId, ImageUrls.ImageType.TYPE_ALBUM);
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        return ImageUrls.getLargeImageUrl(albumId, ImageUrls.ImageType.TYPE_ALBUM);
    }

    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.Album);
    }

    @Override
    protected BeatsMusicSongResultSet fetchSongs(int offset, int limit) {
        // The library request passes only the offset, while the catalog request also passes the
        // page size.
        return library ? beatsMusicClient.getUserLibraryAlbumTracks(albumId, offset) : beatsMusicClient.getAlbumTracks(albumId, offset, limit);
    }
}
