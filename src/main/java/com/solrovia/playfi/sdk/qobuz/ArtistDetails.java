/*
 * Extends Artist with counts of albums where the artist is primary composer and where it is
 * primary artist, a Biography, and an AlbumDataSet of albums. All values are stored and returned
 * by plain accessors, with no checks and no defaults beyond Java's zero and null.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class ArtistDetails extends Artist implements Serializable
{
    private int mAlbumsAsPrimaryComposerCount;
    private int mAlbumsAsPrimaryArtistCount;
    private Biography mBiography;
    private AlbumDataSet mAlbums;

    public int getAlbumsAsPrimaryComposerCount() {
        return mAlbumsAsPrimaryComposerCount;
    }

    public void setAlbumsAsPrimaryComposerCount(int albumsAsPrimaryComposerCount) {
        mAlbumsAsPrimaryComposerCount = albumsAsPrimaryComposerCount;
    }

    public int getAlbumsAsPrimaryArtistCount() {
        return mAlbumsAsPrimaryArtistCount;
    }

    /**
     * The parameter name differs from the field, but the value is stored unchanged in
     * mAlbumsAsPrimaryArtistCount.
     */
    public void setAlbumsAsPrimaryArtistCount(int primaryArtist) {
        mAlbumsAsPrimaryArtistCount = primaryArtist;
    }

    public Biography getBiography() {
        return mBiography;
    }

    public void setBiography(Biography biography) {
        mBiography = biography;
    }

    public AlbumDataSet getAlbums() {
        return mAlbums;
    }

    public void setAlbums(AlbumDataSet albums) {
        mAlbums = albums;
    }

    /**
     * Only the subclass fields appear here; the inherited name, ID and image are left out of the
     * string.
     */
    @Override
    public String toString() {
        return "ArtistDetails{" +
                "mAlbumsAsPrimaryComposerCount=" + mAlbumsAsPrimaryComposerCount +
                ", mAlbumsAsPrimaryArtistCount=" + mAlbumsAsPrimaryArtistCount +
                ", mBiography=" + mBiography +
                ", mAlbums=" + mAlbums +
                '}';
    }
}
