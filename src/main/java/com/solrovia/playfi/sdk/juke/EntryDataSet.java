/*
 * Describes a named collection of Entry objects, with its id, name, description, visibility,
 * creation and modification strings and track count, together with the entries themselves, their
 * links and an ETag. Every member is a pass-through accessor: values and array references are kept
 * as given, nothing is parsed, and no count is derived from an array. toString lists every field
 * and nests each Entry's own string.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class EntryDataSet implements Serializable {

    /**
     * A stored count that setLinks never changes, so it can disagree with mLinks.length.
     */
    private int mLinkCount;

    private Link[] mLinks;

    /**
     * Changes only through setEntriesCount, and replacing mEntries leaves it as it was. A caller
     * that swaps the array must also update this count if the two are meant to match.
     */
    private int mEntriesCount;

    private Entry[] mEntries;

    private String mETag;
    /**
     * Read and written through getID and setID, which spell ID in upper case.
     */
    private String mId;
    private String mName;
    private String mDescription;
    /**
     * A plain string; this class enforces no set of allowed values.
     */
    private String mVisibility;
    /**
     * Creation and modification times stay raw strings. This class does no date parsing and no
     * ordering check.
     */
    private String mCreatedAt;
    private String mLastModified;
    /**
     * Kept apart from mEntriesCount, and as far as this class goes the two counts are unrelated.
     */
    private int mNumberOfTracks;

    public int getLinkCount() {
        return mLinkCount;
    }

    public void setLinkCount(int mLinkCount) {
        this.mLinkCount = mLinkCount;
    }

    public Link[] getLinks() {
        return mLinks;
    }

    public void setLinks(Link[] mLinks) {
        this.mLinks = mLinks;
    }

    public int getEntriesCount() {
        return mEntriesCount;
    }

    public void setEntriesCount(int mEntriesCount) {
        this.mEntriesCount = mEntriesCount;
    }

    public Entry[] getEntries() {
        return mEntries;
    }

    public void setEntries(Entry[] mEntries) {
        this.mEntries = mEntries;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String mETag) {
        this.mETag = mETag;
    }

    public String getID() {
        return mId;
    }

    public void setID(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getVisibility() {
        return mVisibility;
    }

    public void setVisibility(String mVisibility) {
        this.mVisibility = mVisibility;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public String getLastModified() {
        return mLastModified;
    }

    public void setLastModified(String mLastModified) {
        this.mLastModified = mLastModified;
    }

    public int getNumberOfTracks() {
        return mNumberOfTracks;
    }

    public void setNumberOfTracks(int mNumberOfTracks) {
        this.mNumberOfTracks = mNumberOfTracks;
    }


    @Override
    public String toString() {
        return "EntryDataSet{" +
                "mLinkCount=" + mLinkCount +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mEntriesCount=" + mEntriesCount +
                ", mEntries=" + Arrays.toString(mEntries) +
                ", mETag='" + mETag + '\'' +
                ", mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mVisibility='" + mVisibility + '\'' +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mLastModified='" + mLastModified + '\'' +
                ", mNumberOfTracks=" + mNumberOfTracks +
                '}';
    }
}
