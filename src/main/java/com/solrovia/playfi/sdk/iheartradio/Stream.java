/*
 * Carries the details of one stream as a mutable, serializable bean. Every value except the Genre
 * array and the nested MarketDataSet is a String, and all pass in and out unchanged through
 * setters and getters. Four accessors use names that differ from their fields, so a search by
 * field name misses them. toString renders the whole object, delegating to Arrays.toString for
 * genres and to MarketDataSet's own toString for markets.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds the details of a single stream, including its genres and market list.
 */

public class Stream implements Serializable {
    /**
     * No field is initialized, so every String reads null until its setter is called.
     */
    private String mAdSplit;
    private String mStreamId;
    private String mStreamName;
    private String mStreamDescription;
    private String mStreamFrequency;
    private String mStreamBand;
    private String mStreamCallLetters;
    private String mStreamCity;
    private String mStreamState;
    private String mStreamCountry;
    private String mStreamStationSite;
    /**
     * The primary genre id and name are stored as two unrelated strings and are not cross-checked
     * against the mGenre array.
     */
    private String mPrimaryGenreId;
    private String mPrimaryGenre;
    private String mEsid;
    private String mFormat;
    private String mSiteId;
    /**
     * Market id and name sit beside mMarketDataSet but are set separately, so nothing keeps them
     * consistent with the nested list.
     */
    private String mMarketId;
    private String mMarketName;
    private String mLargeLogo;
    private String mStreamLogo;
    private String mStreamUrl;
    private String mStreamShareLink;
    private String mStreamDartUrl;
    /**
     * Held as a String rather than a boolean, so callers must interpret its text themselves; no
     * parsing happens in this class.
     */
    private String mStreamIsTalk;
    /**
     * Genre and MarketDataSet must be serializable too, or serializing a Stream with these set
     * throws NotSerializableException.
     */
    private Genre[] mGenre;
    private MarketDataSet mMarketDataSet;

    /**
     * Every getter returns its field directly, with no null check or fallback, so callers must
     * handle null for any value never set.
     */
    public String getAdSplit() {
        return mAdSplit;
    }

    public String getEsid() {
        return mEsid;
    }

    public String getFormat() {
        return mFormat;
    }

    /**
     * Accessor for mGenre under a different name. It returns the stored array itself, so changes
     * to its elements affect this stream.
     */
    public Genre[] getGenreInfo() {
        return mGenre;
    }

    public String getLargeLogo() {
        return mLargeLogo;
    }

    public String getMarketId() {
        return mMarketId;
    }

    /**
     * Accessor for mMarketDataSet. The returned object is the same instance that was set, not a
     * copy.
     */
    public MarketDataSet getMarketList() {
        return mMarketDataSet;
    }

    public String getMarketName() {
        return mMarketName;
    }

    public String getPrimaryGenre() {
        return mPrimaryGenre;
    }

    public String getPrimaryGenreId() {
        return mPrimaryGenreId;
    }

    public String getSiteId() {
        return mSiteId;
    }

    public String getStreamBand() {
        return mStreamBand;
    }

    public String getStreamCallLetters() {
        return mStreamCallLetters;
    }

    public String getStreamCity() {
        return mStreamCity;
    }

    public String getStreamCountry() {
        return mStreamCountry;
    }

    public String getStreamDartUrl() {
        return mStreamDartUrl;
    }

    public String getStreamDescription() {
        return mStreamDescription;
    }

    public String getStreamFrequency() {
        return mStreamFrequency;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public String getStreamIsTalk() {
        return mStreamIsTalk;
    }

    public String getStreamLogo() {
        return mStreamLogo;
    }

    public String getStreamName() {
        return mStreamName;
    }

    public String getStreamShareLink() {
        return mStreamShareLink;
    }

    public String getStreamState() {
        return mStreamState;
    }

    public String getStreamStationSite() {
        return mStreamStationSite;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    /**
     * Setters assign directly without this, because their parameter names differ from the field
     * names.
     */
    public void setAdSplit(String adSplit) {
        mAdSplit = adSplit;
    }

    public void setEsid(String esid) {
        mEsid = esid;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    /**
     * Replaces the genre array reference. Passing null clears it, and toString then prints null
     * for genres.
     */
    public void setGenreInfo(Genre[] genre) {
        mGenre = genre;
    }

    public void setLargeLogo(String largeLogo) {
        mLargeLogo = largeLogo;
    }

    public void setMarketId(String marketId) {
        mMarketId = marketId;
    }

    /**
     * Stores the nested market data set in mMarketDataSet. Null is accepted and is later printed
     * as null.
     */
    public void setMarketList(MarketDataSet marketList) {
        mMarketDataSet = marketList;
    }

    public void setMarketName(String marketName) {
        mMarketName = marketName;
    }

    public void setPrimaryGenre(String primaryGenre) {
        mPrimaryGenre = primaryGenre;
    }

    public void setPrimaryGenreId(String primaryGenreId) {
        mPrimaryGenreId = primaryGenreId;
    }

    public void setSiteId(String siteId) {
        mSiteId = siteId;
    }

    public void setStreamBand(String streamBand) {
        mStreamBand = streamBand;
    }

    public void setStreamCallLetters(String streamCallLetters) {
        mStreamCallLetters = streamCallLetters;
    }

    public void setStreamCity(String streamCity) {
        mStreamCity = streamCity;
    }

    public void setStreamCountry(String streamCountry) {
        mStreamCountry = streamCountry;
    }

    public void setStreamDartUrl(String streamDartUrl) {
        mStreamDartUrl = streamDartUrl;
    }

    public void setStreamDescription(String streamDescription) {
        mStreamDescription = streamDescription;
    }

    public void setStreamFrequency(String streamFrequency) {
        mStreamFrequency = streamFrequency;
    }

    public void setStreamId(String streamId) {
        mStreamId = streamId;
    }

    public void setStreamIsTalk(String streamIsTalk) {
        mStreamIsTalk = streamIsTalk;
    }

    public void setStreamLogo(String streamLogo) {
        mStreamLogo = streamLogo;
    }

    public void setStreamName(String streamName) {
        mStreamName = streamName;
    }

    public void setStreamShareLink(String streamShareLink) {
        mStreamShareLink = streamShareLink;
    }

    public void setStreamState(String streamState) {
        mStreamState = streamState;
    }

    public void setStreamStationSite(String streamStationSite) {
        mStreamStationSite = streamStationSite;
    }

    public void setStreamUrl(String streamUrl) {
        mStreamUrl = streamUrl;
    }

    /**
     * The output can grow large, because each Genre element and the MarketDataSet add their own
     * toString text inside this one. String values appear in single quotes, and unset ones as
     * 'null'.
     */
    @Override
    public String toString() {
        return "Stream{" +
                "mAdSplit='" + mAdSplit + '\'' +
                ", mStreamId='" + mStreamId + '\'' +
                ", mStreamName='" + mStreamName + '\'' +
                ", mStreamDescription='" + mStreamDescription + '\'' +
                ", mStreamFrequency='" + mStreamFrequency + '\'' +
                ", mStreamBand='" + mStreamBand + '\'' +
                ", mStreamCallLetters='" + mStreamCallLetters + '\'' +
                ", mStreamCity='" + mStreamCity + '\'' +
                ", mStreamState='" + mStreamState + '\'' +
                ", mStreamCountry='" + mStreamCountry + '\'' +
                ", mStreamStationSite='" + mStreamStationSite + '\'' +
                ", mPrimaryGenreId='" + mPrimaryGenreId + '\'' +
                ", mPrimaryGenre='" + mPrimaryGenre + '\'' +
                ", mEsid='" + mEsid + '\'' +
                ", mFormat='" + mFormat + '\'' +
                ", mSiteId='" + mSiteId + '\'' +
                ", mMarketId='" + mMarketId + '\'' +
                ", mMarketName='" + mMarketName + '\'' +
                ", mLargeLogo='" + mLargeLogo + '\'' +
                ", mStreamLogo='" + mStreamLogo + '\'' +
                ", mStreamUrl='" + mStreamUrl + '\'' +
                ", mStreamShareLink='" + mStreamShareLink + '\'' +
                ", mStreamDartUrl='" + mStreamDartUrl + '\'' +
                ", mStreamIsTalk='" + mStreamIsTalk + '\'' +
                ", mGenre=" + Arrays.toString(mGenre) +
                ", mMarketDataSet=" + mMarketDataSet +
                '}';
    }
}
