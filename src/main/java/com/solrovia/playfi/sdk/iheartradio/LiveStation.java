/*
 * Describes one live station: its identity, broadcast details such as band, frequency and call
 * letters, several stream address strings, ranking numbers, and the markets and genres it belongs
 * to. Every field is a plain value set and read through its own accessor pair, with no validation
 * or link between fields. Java serialization of an instance also writes the MarketDataSet and
 * Genre elements, so those types must be serializable for it to succeed.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class LiveStation implements Serializable {
    private int mCount;
    private int mId;
    /**
     * Boolean flags default to false and ints and longs to 0 when their setters are never called,
     * so a zero id cannot be told apart from an unset one.
     */
    private boolean mbIsActive;
    private boolean mbScanEnabled;
    private String mName;
    private String mResponseType;
    private String mDescription;
    private String mBand;
    private String mCallLetters;
    private String mLogo;
    private String mFreq;
    private String mEsid;
    private String mFormat;
    private String mProvider;
    private String mRds;
    private String mWebsite;
    private String mCallLetterAlias;
    private String mCallLetterRoyalty;
    private String mCountries;
    /**
     * Modification time is kept as a string here, unlike the long timestamps in LiveRadioDataSet
     * and LiveRadioStation, so comparing them needs parsing first.
     */
    private String mModified;
    /**
     * Score and cume are stored as long; getScore widens the score to float on return while
     * getCume hands back the long unchanged.
     */
    private long mScore;
    private long mCume;
    /**
     * Stream and now-playing addresses are kept as raw strings with no format check, and each
     * stays null until its setter runs.
     */
    private String mSecureRtmpStream;
    private String mShoutcastStream;
    private String mHlsStream;
    private String mStwStream;
    private String mPlsStream;
    private String mFlvStream;
    private String mNowPlayingUrl;
    /**
     * Arrays are stored by reference: setMarketList and setGenreInfo keep the caller's array, and
     * getMarkets and getGenres return that same object.
     */
    private MarketDataSet[] mMarkets;
    private Genre[] mGenres;
    public Genre[] getGenres() {return mGenres;}

    /**
     * Setter for mGenres is named setGenreInfo rather than setGenres, so JavaBeans-style
     * introspection will not pair it with getGenres.
     */
    public void setGenreInfo(Genre[] genres) {mGenres = genres;}

    public String getModified() {return mModified;}

    public void setModified(String modified) {mModified = modified;}

    public String getCountries() {return mCountries;}

    public void setCountries(String countries) {mCountries = countries;}

    public String getCallLetterRoyalty() {return mCallLetterRoyalty;}

    public void setCallLetterRoyalty(String callLetterRoyalty) {mCallLetterRoyalty = callLetterRoyalty;}

    public String getCallLetterAlias() {return mCallLetterAlias;}

    public void setCallLetterAlias(String callLetterAlias) {mCallLetterAlias = callLetterAlias;}

    public String getWebsite() {return mWebsite;}

    public MarketDataSet[] getMarkets() {return mMarkets;}

    /**
     * Same naming split as setGenreInfo: getMarkets and setMarketList both work on mMarkets.
     */
    public void setMarketList(MarketDataSet[] markets) {mMarkets = markets;}

    public String getFlvStream() {return mFlvStream;}

    public void setFlvStream(String flvStream) {mFlvStream = flvStream;}

    public String getPlsStream() {return mPlsStream;}

    public void setPlsStream(String plsStream) {mPlsStream = plsStream;}

    public String getStwStream() {return mStwStream;}

    public void setStwStream(String stwStream) {mStwStream = stwStream;}

    public String getHlsStream() {return mHlsStream;}

    public void setHlsStream(String hlsStream) {mHlsStream = hlsStream;}

    public String getShoutcastStream() {return mShoutcastStream;}

    public void setShoutcastStream(String shoutcastStream) {mShoutcastStream = shoutcastStream;}

    public String getSecureRtmpStream() {return mSecureRtmpStream;}

    public void setSecureRtmpStream(String secureRtmpStream) {mSecureRtmpStream = secureRtmpStream;}

    public void setWebsite(String website) {mWebsite = website;}

    public String getRds() {return mRds;}

    public void setRds(String rds) {mRds = rds;}

    public String getProvider() {return mProvider;}

    public void setProvider(String provider) {mProvider = provider;}

    public String getFormat() {return mFormat;}

    public void setFormat(String format) {mFormat = format;}

    public String getEsid() {return mEsid;}

    public void setEsid(String esid) {mEsid = esid;}

    public String getFreq() {return mFreq;}

    public void setFreq(String freq) {mFreq = freq;}

    public String getLogo() {return mLogo;}

    public void setLogo(String logo) {mLogo = logo;}

    public String getCallLetters() {return mCallLetters;}

    public void setCallLetters(String callLetters) {mCallLetters = callLetters;}

    public String getBand() {return mBand;}

    public void setBand(String band) {mBand = band;}

    public String getDescription() {return mDescription;}

    public void setDescription(String description) {mDescription = description;}

    public String getResponseType() {return mResponseType;}

    public void setResponseType(String responseType) {mResponseType = responseType;}

    public String getName() {return mName;}

    public void setName(String name) {mName = name;}

    /**
     * isActive and setIsActive use different stems, so bean introspection sees a read-only
     * property active and a write-only property isActive.
     */
    public boolean isActive() {return mbIsActive;}

    public void setIsActive(boolean isActive) {mbIsActive = isActive;}

    public long getCume() {return mCume;}

    public void setCume(long cume) {mCume = cume;}

    public float getScore() {return mScore;}

    public void setScore(long score) {mScore = score;}

    public int getId() {return mId;}

    public void setId(int id) {mId = id;}

    public int getCount() {return mCount;}

    public void setCount(int count) {mCount = count;}

    public String getNowPlayingUrl() {return mNowPlayingUrl;}

    public void setNowPlayingUrl(String nowPlayingUrl) {mNowPlayingUrl = nowPlayingUrl;}

    public boolean isScanEnabled() {return mbScanEnabled;}

    public void setScanEnabled(boolean scanEnabled) {mbScanEnabled = scanEnabled;}

    /**
     * Prints every field but the now-playing URL and the scan flag. String values are wrapped in
     * single quotes, and a null one shows as 'null'. The stream fields are labelled with
     * underscore names such as mHls_stream instead of their field names.
     */
    @Override
    public String toString() {
        return "LiveStation{" +
                "mCount=" + mCount +
                ", mId=" + mId +
                ", mScore=" + mScore +
                ", mCume=" + mCume +
                ", mbIsActive=" + mbIsActive +
                ", mName='" + mName + '\'' +
                ", mResponseType='" + mResponseType + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mBand='" + mBand + '\'' +
                ", mCallLetters='" + mCallLetters + '\'' +
                ", mLogo='" + mLogo + '\'' +
                ", mFreq='" + mFreq + '\'' +
                ", mEsid='" + mEsid + '\'' +
                ", mFormat='" + mFormat + '\'' +
                ", mProvider='" + mProvider + '\'' +
                ", mRds='" + mRds + '\'' +
                ", mWebsite='" + mWebsite + '\'' +
                ", mCallLetterAlias='" + mCallLetterAlias + '\'' +
                ", mCallLetterRoyalty='" + mCallLetterRoyalty + '\'' +
                ", mCountries='" + mCountries + '\'' +
                ", mModified='" + mModified + '\'' +
                ", mSecure_rtmp_stream='" + mSecureRtmpStream + '\'' +
                ", mShoutcast_stream='" + mShoutcastStream + '\'' +
                ", mHls_stream='" + mHlsStream + '\'' +
                ", mStw_stream='" + mStwStream + '\'' +
                ", mPls_stream='" + mPlsStream + '\'' +
                ", mFlv_stream='" + mFlvStream + '\'' +
                ", mMarkets=" + Arrays.toString(mMarkets) +
                ", mGenres=" + Arrays.toString(mGenres) +
                '}';
    }
}
