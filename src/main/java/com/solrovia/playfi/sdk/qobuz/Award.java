/*
 * Serializable record of one award given through a publication. It keeps string identifiers, names
 * and slugs for both the award and the publication, plus a long awarded-at value. Every field has
 * a getter and a setter that store and return the value unchanged, with no parsing or checks.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Award implements Serializable
{
    private String mPublicationName;
    private String mAwardSlug;
    /**
     * The publication ID is a String, unlike the int IDs in Artist and Author, so callers must
     * compare it with equals rather than ==.
     */
    private String mPublicationID;
    private String mPublicationSlug;
    private String mName;
    private String mSlug;
    private String mAwardID;
    /**
     * Stored as a long; it stays 0 when its setter is never called.
     */
    private long mAwardedAt;

    public String getPublicationName()
    {
        return mPublicationName;
    }

    public void setPublicationName(String publicationName)
    {
        mPublicationName = publicationName;
    }

    public String getAwardSlug()
    {
        return mAwardSlug;
    }

    public void setAwardSlug(String awardSlug)
    {
        mAwardSlug = awardSlug;
    }

    public String getPublicationID()
    {
        return mPublicationID;
    }

    public void setPublicationID(String publicationID)
    {
        mPublicationID = publicationID;
    }

    public String getPublicationSlug()
    {
        return mPublicationSlug;
    }

    public void setPublicationSlug(String publicationSlug)
    {
        mPublicationSlug = publicationSlug;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getSlug()
    {
        return mSlug;
    }

    public void setSlug(String slug)
    {
        mSlug = slug;
    }

    public String getAwardID()
    {
        return mAwardID;
    }

    public void setAwardID(String awardID)
    {
        mAwardID = awardID;
    }

    public long getAwardedAt()
    {
        return mAwardedAt;
    }

    public void setAwardedAt(long awardedAt)
    {
        mAwardedAt = awardedAt;
    }

    /**
     * Each String field is wrapped in single quotes, so unset values print as 'null', while the
     * long prints bare.
     */
    @Override
    public String toString() {
        return "Award{" +
                "mPublicationName='" + mPublicationName + '\'' +
                ", mAwardSlug='" + mAwardSlug + '\'' +
                ", mPublicationID='" + mPublicationID + '\'' +
                ", mPublicationSlug='" + mPublicationSlug + '\'' +
                ", mName='" + mName + '\'' +
                ", mSlug='" + mSlug + '\'' +
                ", mAwardID='" + mAwardID + '\'' +
                ", mAwardedAt=" + mAwardedAt +
                '}';
    }
}
