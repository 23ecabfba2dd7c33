/*
 * Wraps an array of Artist objects together with the links, link templates and ETag that came with
 * the list. Nothing ties the fields together, and each setter replaces one reference. Unlike
 * AlbumDataSet and ChartDataSet it has no collection-length field, so the only count available is
 * mArtists.length, when the array is non-null.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class ArtistDataSet implements Serializable {
    private Artist[] mArtists;

    private Link[] mLinks;
    private Link[] mLinkTemplates;
    private String mETag;

    public Link[] getLinks() {
        return mLinks;
    }

    public void setLinks(Link[] mLinks) {
        this.mLinks = mLinks;
    }

    public Artist[] getArtists() {
        return mArtists;
    }

    public void setArtists(Artist[] mArtists) {
        this.mArtists = mArtists;
    }

    public Link[] getLinkTemplates() {
        return mLinkTemplates;
    }

    public void setLinkTemplates(Link[] mLinkTemplates) {
        this.mLinkTemplates = mLinkTemplates;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String mETag) {
        this.mETag = mETag;
    }

    @Override
    public String toString() {
        // Nests each Artist's own toString output through Arrays.toString.
        return "ArtistDataSet{" +
                "mArtists=" + Arrays.toString(mArtists) +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mLinkTemplates=" + Arrays.toString(mLinkTemplates) +
                ", mETag=" + mETag +
                '}';
    }
}
