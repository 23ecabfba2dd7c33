/*
 * Plain serializable record for a comment author: a numeric ID, a name, an avatar string and a
 * comment count, each read and written through a getter/setter pair. Comment holds one of these
 * through setAuthor, and Comment's toString embeds this class's toString output.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Author implements Serializable
{
    private int mAuthorId;
    private String mName;
    private String mAvatar;
    private int mCommentsCount;

    public int getAuthorId()
    {
        return mAuthorId;
    }

    public void setAuthorId(int authorId)
    {
        mAuthorId = authorId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getAvatar()
    {
        return mAvatar;
    }

    public void setAvatar(String avatar)
    {
        mAvatar = avatar;
    }

    public int getCommentsCount()
    {
        return mCommentsCount;
    }

    public void setCommentsCount(int commentsCount)
    {
        mCommentsCount = commentsCount;
    }

    /**
     * Strings are wrapped in single quotes, so an empty name shows as '' and a null one as 'null'.
     */
    @Override
    public String toString() {
        return "Author{" +
                "mAuthorId=" + mAuthorId +
                ", mName='" + mName + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", mCommentsCount=" + mCommentsCount +
                '}';
    }
}
