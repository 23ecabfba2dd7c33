/*
 * Holds a user's purchases as two paged data sets, one for tracks and one for albums, together
 * with the owning User. Each field is set on its own and may be null.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class UserPurchases implements Serializable {
    /**
     * A TrackDataSet page, so its item count and offset describe only the page that was stored,
     * not every purchase.
     */
    private TrackDataSet mTrackDataSet;
    private AlbumDataSet mAlbumDataSet;
    private User mUser;

    public TrackDataSet getTrackDataSet() {
        return mTrackDataSet;
    }

    public void setTrackDataSet(TrackDataSet trackDataSet) {
        mTrackDataSet = trackDataSet;
    }

    public AlbumDataSet getAlbumDataSet() {
        return mAlbumDataSet;
    }

    public void setAlbumDataSet(AlbumDataSet albumDataSet) {
        mAlbumDataSet = albumDataSet;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    @Override
    public String toString() {
        return "UserPurchases{" +
                "mTrackDataSet=" + mTrackDataSet +
                ", mAlbumDataSet=" + mAlbumDataSet +
                ", mUser=" + mUser +
                '}';
    }
}
