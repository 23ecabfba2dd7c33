/*
 * Pairs one biography string with an array of blurb strings in a serializable holder whose
 * accessors pass references straight through.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodyArtistBiosBlurbs implements Serializable  {

    private static final long serialVersionUID = -4098656198456587794L;

    private String mBio;
    /**
     * Blurbs are held as an array, unlike the single biography, and toString prints null when none
     * were set.
     */
    private String[] mBlurb;


    public String getBio() {
        return mBio;
    }

    public void setBio(String mBio) {
        this.mBio = mBio;
    }

    public String[] getBlurb() {
        return mBlurb;
    }

    public void setBlurb(String[] mBlurb) {
        this.mBlurb = mBlurb;
    }

    @Override
    public String toString() {
        return "RhapsodyArtistBiosBlurbs{" +
                "mBio='" + mBio + '\'' +
                ", mBlurb=" + Arrays.toString(mBlurb) +
                '}';
    }
}
