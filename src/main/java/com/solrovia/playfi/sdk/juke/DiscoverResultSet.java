/*
 * Bundles six result sets, each of which may be null, into one serializable object: mix-tape
 * playlists, track charts, album charts, highlight albums, radios and newcomer albums. Each setter
 * replaces one reference. size walks all six in a fixed order and adds up their array lengths. It
 * checks twice per set, once for a null set and once for a null array inside it.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

public class DiscoverResultSet implements Serializable {
    /**
     * A fixed serialVersionUID keeps the version of the serialized form stable across recompiles.
     * Changing it makes streams written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = -224634273888895311L;

    /**
     * These fully qualified names point into this same package, so they resolve to the same types
     * that plain names would.
     */
    private com.solrovia.playfi.sdk.juke.PlaylistDataSet mMixTapesPlaylistResultSet;
    private com.solrovia.playfi.sdk.juke.TrackDataSet mTrackChartsResultSet;
    private com.solrovia.playfi.sdk.juke.AlbumDataSet mAlbumChartsResultSet;
    private com.solrovia.playfi.sdk.juke.AlbumDataSet mHighlightsAlbumResultSet;
    private com.solrovia.playfi.sdk.juke.RadioDataSet mRadioResultSet;

    /**
     * Three of the six slots are AlbumDataSet, so the album-chart, highlight and newcomer setters
     * take the same type and are told apart only by which method is called.
     */
    private com.solrovia.playfi.sdk.juke.AlbumDataSet mNewcomersAlbumResultSet;

    /** Total number of items across all non-null result sets. */
    public int size() {
        // For example, take 3 playlists, a null track set, 10 album-chart albums, a highlights set
        // whose album array is null, a radio set with an empty array and 5 newcomers. The total is
        // 3 + 0 + 10 + 0 + 0 + 5 = 18.
        int count = 0;

        // The sum uses actual array lengths, not getCollectionLength. An album set with a
        // collection length of 50 but 10 loaded albums adds 10, and an item held in two sets is
        // counted in both.
        if (mMixTapesPlaylistResultSet != null) {
            count += (mMixTapesPlaylistResultSet.getPlaylists() != null ?
                    mMixTapesPlaylistResultSet.getPlaylists().length : 0);
        }

        if (mTrackChartsResultSet != null) {
            count += (mTrackChartsResultSet.getTracks() != null ?
                    mTrackChartsResultSet.getTracks().length : 0);
        }

        if (mAlbumChartsResultSet != null) {
            count += (mAlbumChartsResultSet.getAlbums() != null ?
                    mAlbumChartsResultSet.getAlbums().length : 0);
        }

        if (mHighlightsAlbumResultSet != null) {
            count += (mHighlightsAlbumResultSet.getAlbums() != null ?
                    mHighlightsAlbumResultSet.getAlbums().length : 0);
        }

        if (mRadioResultSet != null) {
            count += (mRadioResultSet.getRadios() != null ?
                    mRadioResultSet.getRadios().length : 0);
        }

        if (mNewcomersAlbumResultSet != null) {
            count += (mNewcomersAlbumResultSet.getAlbums() != null ?
                    mNewcomersAlbumResultSet.getAlbums().length : 0);
        }

        // Returns 0 when all six slots are null or hold null or empty arrays.
        return count;
    }

    public com.solrovia.playfi.sdk.juke.PlaylistDataSet getMixTapesPlaylistResultSet() {
        return mMixTapesPlaylistResultSet;
    }

    public void setMixTapesPlaylistResultSet(com.solrovia.playfi.sdk.juke.PlaylistDataSet mMixTapesPlaylistResultSet) {
        this.mMixTapesPlaylistResultSet = mMixTapesPlaylistResultSet;
    }

    public com.solrovia.playfi.sdk.juke.TrackDataSet getTrackChartsResultSet() {
        return mTrackChartsResultSet;
    }

    public void setTrackChartsResultSet(com.solrovia.playfi.sdk.juke.TrackDataSet mTrackChartsResultSet) {
        this.mTrackChartsResultSet = mTrackChartsResultSet;
    }

    public com.solrovia.playfi.sdk.juke.AlbumDataSet getAlbumChartsResultSet() {
        return mAlbumChartsResultSet;
    }

    public void setAlbumChartsResultSet(com.solrovia.playfi.sdk.juke.AlbumDataSet mAlbumChartsResultSet) {
        this.mAlbumChartsResultSet = mAlbumChartsResultSet;
    }

    public com.solrovia.playfi.sdk.juke.AlbumDataSet getHighlightsAlbumResultSet() {
        return mHighlightsAlbumResultSet;
    }

    public void setHighlightsAlbumResultSet(com.solrovia.playfi.sdk.juke.AlbumDataSet mHighlightsAlbumResultSet) {
        this.mHighlightsAlbumResultSet = mHighlightsAlbumResultSet;
    }

    public com.solrovia.playfi.sdk.juke.RadioDataSet getRadioResultSet() {
        return mRadioResultSet;
    }

    public void setRadioResultSet(com.solrovia.playfi.sdk.juke.RadioDataSet mRadioResultSet) {
        this.mRadioResultSet = mRadioResultSet;
    }

    public com.solrovia.playfi.sdk.juke.AlbumDataSet getNewcomersAlbumResultSet() {
        return mNewcomersAlbumResultSet;
    }

    public void setNewcomersAlbumResultSet(com.solrovia.playfi.sdk.juke.AlbumDataSet mNewcomersAlbumResultSet) {
        this.mNewcomersAlbumResultSet = mNewcomersAlbumResultSet;
    }
}
