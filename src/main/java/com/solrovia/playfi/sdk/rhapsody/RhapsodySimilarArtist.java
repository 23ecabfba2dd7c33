/*
 * Groups the artists related to one artist into four separate arrays: contemporaries, followers,
 * influencers and related, in a serializable bean. Each array is stored and returned by reference,
 * and any of them stays null until it is set.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodySimilarArtist implements Serializable  {

    private static final long serialVersionUID = 1126376831113168997L;

    private RhapsodyArtist[] mContemporaries;
    private RhapsodyArtist[] mFollowers;
    private RhapsodyArtist[] mInfluencers;
    /**
     * The four arrays are independent, so the same artist may appear in more than one of them;
     * nothing here merges them or removes duplicates.
     */
    private RhapsodyArtist[] mRelated;


    public RhapsodyArtist[] getContemporaries() {
        return mContemporaries;
    }

    public void setContemporaries(RhapsodyArtist[] mContemporaries) {
        this.mContemporaries = mContemporaries;
    }

    public RhapsodyArtist[] getFollowers() {
        return mFollowers;
    }

    public void setFollowers(RhapsodyArtist[] mFollowers) {
        this.mFollowers = mFollowers;
    }

    public RhapsodyArtist[] getInfluencers() {
        return mInfluencers;
    }

    public void setInfluencers(RhapsodyArtist[] mInfluencers) {
        this.mInfluencers = mInfluencers;
    }

    public RhapsodyArtist[] getRelated() {
        return mRelated;
    }

    public void setRelated(RhapsodyArtist[] mRelated) {
        this.mRelated = mRelated;
    }

    @Override
    public String toString() {
        // An unset array prints as null rather than as empty brackets, which tells a missing list
        // apart from an empty one.
        return "RhapsodySimilarArtist{" +
                "mContemporaries=" + Arrays.toString(mContemporaries) +
                ", mFollowers=" + Arrays.toString(mFollowers) +
                ", mInfluencers=" + Arrays.toString(mInfluencers) +
                ", mRelated=" + Arrays.toString(mRelated) +
                '}';
    }

}
