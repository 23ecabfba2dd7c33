/*
 * Carries a page of albums returned as one collection, along with the collection's name, its type,
 * a period given by start and end strings, links, link templates and an ETag. It is a plain
 * holder: setters keep their arguments as given, including array references, and no method checks
 * one field against another. toString renders the album array through Arrays.toString, so each
 * Album's own string is nested in the output.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class AlbumDataSet implements Serializable {

    private Album[] mAlbums;
    /**
     * Set independently of mAlbums, so it can differ from mAlbums.length. DiscoverResultSet.size
     * counts array elements and ignores this value.
     */
    private int mCollectionLength;
    private Link[] mLinks;
    private Link[] mLinkTemplates;
    private String mName;
    private String mType;
    /**
     * The period's start and end are plain strings. Nothing parses them or checks their order, so
     * start may come after end and either may be null.
     */
    private String mPeriodStart;
    private String mPeriodEnd;
    private String mETag;

    public int getCollectionLength() {
        return mCollectionLength;
    }

    public void setCollectionLength(int mCollectionLength) {
        this.mCollectionLength = mCollectionLength;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getPeriodStart() {
        return mPeriodStart;
    }

    public void setPeriodStart(String mPeriodStart) {
        this.mPeriodStart = mPeriodStart;
    }

    public String getPeriodEnd() {
        return mPeriodEnd;
    }

    public void setPeriodEnd(String mPeriodEnd) {
        this.mPeriodEnd = mPeriodEnd;
    }

    public Link[] getLinks() {
        return mLinks;
    }

    public void setLinks(Link[] mLinks) {
        this.mLinks = mLinks;
    }

    public Album[] getAlbums() {
        return mAlbums;
    }

    public void setAlbums(Album[] mAlbums) {
        this.mAlbums = mAlbums;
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
        return "AlbumDataSet{" +
                "mAlbums=" + Arrays.toString(mAlbums) +
                ", mCollectionLength=" + mCollectionLength +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mLinkTemplates=" + Arrays.toString(mLinkTemplates) +
                ", mName='" + mName + '\'' +
                ", mType='" + mType + '\'' +
                ", mPeriodStart='" + mPeriodStart + '\'' +
                ", mPeriodEnd='" + mPeriodEnd + '\'' +
                ", mETag='" + mETag + '\'' +
                '}';
    }
}
