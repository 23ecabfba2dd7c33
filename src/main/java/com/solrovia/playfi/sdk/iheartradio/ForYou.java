/*
 * Represents one content item as a large, mutable, serializable bean of strings, ints, a long, a
 * boolean and a Genre array, with a getter and a setter for each field. The fields fall into
 * groups: labels and ids, broadcast details such as band, call letters and frequency, four stream
 * address strings, and descriptive and social-link strings. Several setters have names that differ
 * from their getters, so code that pairs accessors by name must use the exact setter names shown.
 * toString prints every field and renders the genres through Genre.toString.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class ForYou implements Serializable {

    private String mBand;

    private int mCount;

    /**
     * mContentId is the only long field, while mCId is an int. The two ids are separate, and
     * neither setter touches the other.
     */
    private long mContentId;

    private String mLabel;

    private String mSubLabel;

    private String mImagePath;

    private String mSubType;

    private String mType;

    private String mSimilarArtistsName;

    private String mCallLetters;

    private String mLogo;

    private String mFreq;

    /**
     * The four stream fields have camel-case getters such as getSecureRtmpStream but setters with
     * underscores such as setSecure_rtmp_stream. By name, JavaBeans introspection treats each pair
     * as two different properties.
     */
    private String mSecureRtmpStream;

    private String mShoutcastStream;

    private String mHlsStream;

    private String mPlsStream;

    /**
     * Accessed as getcId and setcId with a lowercase c. Introspection derives the property name
     * cId from them.
     */
    private int mCId;

    /**
     * Read through isActive but written through setIsActive. Introspection therefore sees a
     * read-only property active and a separate write-only property isActive.
     */
    private boolean mbIsActive;

    private String mName;

    private String mResponseType;

    private String mDescription;

    private String mSlug;

    private int mScore;

    /**
     * Written by setGenreInfo but read by getGenres. The array reference is kept as given, so a
     * caller that later changes that array also changes this object.
     */
    private Genre[] mGenres;

    /**
     * Kept as unparsed text; this class does no conversion on it.
     */
    private String mModified;

    private String mEsid;

    private String mSiteId;

    private String mFeed;

    private String mFormat;

    private String mProvider;

    private String mRds;

    private String mWebsite;

    private String mTwitter;

    private String mFacebook;

    public boolean isActive() {
        return mbIsActive;
    }

    public void setIsActive(boolean isActive) {
        mbIsActive = isActive;
    }

    public String getEsid() {
        return mEsid;
    }

    public void setEsid(String esid) {
        mEsid = esid;
    }

    public String getFacebook() {
        return mFacebook;
    }

    public void setFacebook(String facebook) {
        mFacebook = facebook;
    }

    public String getFeed() {
        return mFeed;
    }

    public void setFeed(String feed) {
        mFeed = feed;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public Genre[] getGenres() {
        return mGenres;
    }

    public void setGenreInfo(Genre[] genreInfo) {
        mGenres = genreInfo;
    }

    public String getModified() {
        return mModified;
    }

    public void setModified(String modified) {
        mModified = modified;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public String getRds() {
        return mRds;
    }

    public void setRds(String rds) {
        mRds = rds;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        mScore = score;
    }

    public String getSiteId() {
        return mSiteId;
    }

    public void setSiteId(String siteId) {
        mSiteId = siteId;
    }

    public String getTwitter() {
        return mTwitter;
    }

    public void setTwitter(String twitter) {
        mTwitter = twitter;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public int getcId() {
        return mCId;
    }

    public void setcId(int cId) {
        mCId = cId;
    }

    public String getResponseType() {
        return mResponseType;
    }

    public void setResponseType(String responseType) {
        mResponseType = responseType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getSlug() {
        return mSlug;
    }

    public void setSlug(String slug) {
        mSlug = slug;
    }

    public void setSimilarArtistsName(String similarArtistsName) {
        mSimilarArtistsName = similarArtistsName;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public long getContentId() {
        return mContentId;
    }

    public void setContentId(long contentId) {
        mContentId = contentId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    public String getImagePath() {
        return mImagePath;
    }

    /**
     * The parameter is named imageUrl, but it writes mImagePath, which getImagePath reads back.
     */
    public void setImagePath(String imageUrl) {
        mImagePath = imageUrl;
    }

    public String getSubLabel() {
        return mSubLabel;
    }

    public void setSubLabel(String subLabel) {
        mSubLabel = subLabel;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getSimilarArtistsName() {
        return mSimilarArtistsName;
    }

    public String getBand() {
        return mBand;
    }

    public void setBand(String band) { mBand = band; }

    public String getCallLetters() {
        return mCallLetters;
    }

    public void setCallLetters(String callLetters) {
        mCallLetters = callLetters;
    }

    public String getFreq() {
        return mFreq;
    }

    public void setFreq(String freq) {
        mFreq = freq;
    }

    public String getHlsStream() {
        return mHlsStream;
    }

    /**
     * Writes mHlsStream, which getHlsStream reads. The setter and getter names do not match, as
     * with the other stream fields.
     */
    public void setHls_stream(String hls_stream) {
        mHlsStream = hls_stream;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public String getPlsStream() {
        return mPlsStream;
    }

    public void setPls_stream(String pls_stream) {
        mPlsStream = pls_stream;
    }

    public String getShoutcastStream() {
        return mShoutcastStream;
    }

    public void setShoutcast_stream(String shoutcast_stream) {
        mShoutcastStream = shoutcast_stream;
    }

    public String getSecureRtmpStream() {
        return mSecureRtmpStream;
    }

    public void setSecure_rtmp_stream(String secure_rtmp_stream) {
        mSecureRtmpStream = secure_rtmp_stream;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null when no genres were set; otherwise each Genre's own toString
        // output appears inside brackets. Every other field prints directly, with the strings in
        // quotes.
        return "ForYou{" +
                "mBand='" + mBand + '\'' +
                ", mCount=" + mCount +
                ", mContentId=" + mContentId +
                ", mLabel='" + mLabel + '\'' +
                ", mSubLabel='" + mSubLabel + '\'' +
                ", mImagePath='" + mImagePath + '\'' +
                ", mSubType='" + mSubType + '\'' +
                ", mType='" + mType + '\'' +
                ", mSimilarArtistsName='" + mSimilarArtistsName + '\'' +
                ", mCallLetters='" + mCallLetters + '\'' +
                ", mLogo='" + mLogo + '\'' +
                ", mFreq='" + mFreq + '\'' +
                ", mSecureRtmpStream='" + mSecureRtmpStream + '\'' +
                ", mShoutcastStream='" + mShoutcastStream + '\'' +
                ", mHlsStream='" + mHlsStream + '\'' +
                ", mPlsStream='" + mPlsStream + '\'' +
                ", mCId=" + mCId +
                ", mName='" + mName + '\'' +
                ", mResponseType='" + mResponseType + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mSlug='" + mSlug + '\'' +
                ", mScore=" + mScore +
                ", mbIsActive=" + mbIsActive +
                ", mModified='" + mModified + '\'' +
                ", mEsid='" + mEsid + '\'' +
                ", mSiteId='" + mSiteId + '\'' +
                ", mFeed='" + mFeed + '\'' +
                ", mFormat='" + mFormat + '\'' +
                ", mProvider='" + mProvider + '\'' +
                ", mRds='" + mRds + '\'' +
                ", mWebsite='" + mWebsite + '\'' +
                ", mTwitter='" + mTwitter + '\'' +
                ", mFacebook='" + mFacebook + '\'' +
                ", mGenres=" + Arrays.toString(mGenres) +
                '}';
    }
}
