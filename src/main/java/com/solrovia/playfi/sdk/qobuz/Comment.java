/*
 * Serializable record of one user comment: an int ID, text content, created and updated long
 * values, a flag string plus a separate flagged boolean, an Author, a language and a double
 * rating. Accessors store and return each value unchanged. The author is held by reference, so
 * later changes to that Author object are visible through getAuthor.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Comment implements Serializable
{
    private int mCommentId;
    private String mContent;
    private long mCreatedAt;
    /**
     * The String flag and the boolean mbFlagged are separate fields with separate setters; setting
     * one does not update the other.
     */
    private String mFlag;
    private Author mAuthor;
    private String mLanguage;
    private boolean mbFlagged;
    /**
     * Kept as a double with no range check, so any value the setter receives, including a negative
     * or NaN, is stored.
     */
    private double mUserRating;
    private long mUpdatedAt;

    public int getCommentId()
    {
        return mCommentId;
    }

    public void setCommentId(int commentId)
    {
        mCommentId = commentId;
    }

    public String getContent()
    {
        return mContent;
    }

    public void setContent(String content)
    {
        mContent = content;
    }

    public long getCreatedAt()
    {
        return mCreatedAt;
    }

    public void setCreatedAt(long createdAt)
    {
        mCreatedAt = createdAt;
    }

    public String getFlag()
    {
        return mFlag;
    }

    public void setFlag(String flag)
    {
        mFlag = flag;
    }

    public Author getAuthor()
    {
        return mAuthor;
    }

    public void setAuthor(Author author)
    {
        mAuthor = author;
    }

    public String getLanguage()
    {
        return mLanguage;
    }

    public void setLanguage(String language)
    {
        mLanguage = language;
    }

    public boolean isFlagged()
    {
        return mbFlagged;
    }

    public void setFlagged(boolean flagged)
    {
        mbFlagged = flagged;
    }

    public double getUserRating()
    {
        return mUserRating;
    }

    public void setUserRating(double userRating)
    {
        mUserRating = userRating;
    }

    public long getUpdatedAt()
    {
        return mUpdatedAt;
    }

    public void setUpdatedAt(long updatedAt)
    {
        mUpdatedAt = updatedAt;
    }

    /**
     * The nested author prints through Author's own toString, or as null when no author is set.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "mCommentId=" + mCommentId +
                ", mContent='" + mContent + '\'' +
                ", mCreatedAt=" + mCreatedAt +
                ", mFlag='" + mFlag + '\'' +
                ", mAuthor=" + mAuthor +
                ", mLanguage='" + mLanguage + '\'' +
                ", mbFlagged=" + mbFlagged +
                ", mUserRating=" + mUserRating +
                ", mUpdatedAt=" + mUpdatedAt +
                '}';
    }
}
