/*
 * Holds a user's identity and contact fields plus links as Serializable state, set and read
 * through plain accessors with no validation. The link count is a separate int that setLinks never
 * updates, so it matches the array length only when a caller sets both.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class UserInfo implements Serializable {
    private String mId;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mNickname;
    private String mCountryCode;

    private Link[] mLinks;
    private int mLinkCount;

    public String getId() { return mId; }
    public void setId(String id) { this.mId = id; }

    public String getFirstName() { return mFirstName; }
    public void setFirstName(String firstName) { this.mFirstName = firstName; }

    public String getLastName() { return mLastName; }
    public void setLastName(String lastName) { this.mLastName = lastName; }

    public String getEmail() { return mEmail; }
    public void setEmail(String email) { this.mEmail = email; }

    /**
     * This accessor pair is named NickName but reads and writes mNickname.
     */
    public String getNickName() { return mNickname; }
    public void setNickName(String nickName) { this.mNickname = nickName; }

    public String getCountryCode() { return mCountryCode; }
    public void setCountryCode(String countryCode) { this.mCountryCode = countryCode; }

    public Link[] getLinks() { return mLinks; }
    /**
     * The array reference is stored as given, so later changes the caller makes to it show through
     * getLinks.
     */
    public void setLinks(Link[] links) { this.mLinks = links; }

    public int getLinkCount() { return mLinkCount; }
    public void setLinkCount(int linkCount) { this.mLinkCount = linkCount; }

    @Override
    public String toString() {
        // Prints every field, including the email and both names, so logging this object writes
        // them out.
        return "UserInfo{" +
                "mId='" + mId + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mNickname='" + mNickname + '\'' +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mLinkCount=" + mLinkCount +
                '}';
    }
}
