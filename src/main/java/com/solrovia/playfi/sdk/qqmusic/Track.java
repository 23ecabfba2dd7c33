package com.solrovia.playfi.sdk.qqmusic;

/**
 * A song as the list screens show it; {@link TrackInfo} is the one kind of track.
 */
public interface Track {

    String getTitle();

    String getTrackId();

    String getArtist();

    String getAlbum();

    String getImageUrl();

    String getPreviewUrl();

    String getMediaUrl();

    String getGenre();
}
