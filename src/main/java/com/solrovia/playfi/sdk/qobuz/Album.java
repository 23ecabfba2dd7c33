/*
 * Holds one album's catalog data as private fields that plain getters and setters read and write
 * with no checks or copying, so arrays and nested objects are shared by reference with the caller.
 * A few derived accessors combine fields. The display name falls back from the title to the
 * label's name and then to an empty string. The art URI goes through the Image for a requested
 * size, and the artist name and id default to an empty string and 0. Being Serializable, an
 * instance can only be serialized when every non-null nested object it references is serializable
 * too.
 */
package com.solrovia.playfi.sdk.qobuz;

import org.apache.commons.lang3.StringUtils;
import java.io.Serializable;
import java.util.Arrays;

/**
 * this class represents a Qobuz Album
 *
 */
public class Album implements Serializable {

	/**
	 * The track and media counts are stored exactly as given; nothing here derives them from track
	 * data or checks that they are non-negative.
	 */
	public int getTrackCount() {
		return this.mTrackCount;
	}
	public void setTrackCount(int trackCount) {
		this.mTrackCount = trackCount;
	}

	public int getMediaCount() {
		return this.mMediaCount;
	}
	public void setMediaCount(int mediaCount) {
		this.mMediaCount = mediaCount;
	}

	public String getAlbumId() {
		return this.mAlbumId;
	}
	public void setAlbumId(String albumId) {
		this.mAlbumId = albumId;
	}

	public int getDuration() {
		return this.mDuration;
	}
	public void setDuration(int duration) {
		this.mDuration = duration;
	}

	public long getReleasedAt() {
		return this.mReleasedAt;
	}
	public void setReleasedAt(long releasedAt) {
		this.mReleasedAt = releasedAt;
	}

	public String getTitle() {
		return this.mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * This numeric id is kept apart from the String album id; the two are set independently and
	 * this class never relates one to the other.
	 */
	public long getQobuzId() {
		return this.mQobuzId;
	}
	public void setQobuzId(long qobuzID) {
		this.mQobuzId = qobuzID;
	}

	public double getPopularity() {
		return this.mPopularity;
	}
	public void setPopularity(double popularity) {
		this.mPopularity = popularity;
	}

	/**
	 * Each availability flag is an independent boolean that stays false until its setter runs;
	 * none is derived from the matching purchasable or streamable time fields.
	 */
	public boolean isPurchasable() {
		return this.mbPurchasable;
	}
	public void setPurchasable(boolean purchasable) {
		this.mbPurchasable = purchasable;
	}

	public boolean isStreamable() {
		return this.mbStreamable;
	}
	public void setStreamable(boolean streamable) {
		this.mbStreamable = streamable;
	}

	public boolean isPreviewable() {
		return this.mbPreviewable;
	}
	public void setPreviewable(boolean previewable) {
		this.mbPreviewable = previewable;
	}

	public boolean isSampleable() {
		return this.mbSampleable;
	}
	public void setSampleable(boolean sampleable) {
		this.mbSampleable = sampleable;
	}

	public boolean isDownloadable() {
		return this.mbDownloadable;
	}
	public void setDownloadable(boolean downloadable) {
		this.mbDownloadable = downloadable;
	}

	public boolean isDisplayable() {
		return this.mbDisplayable;
	}
	public void setDisplayable(boolean displayable) {
		this.mbDisplayable = displayable;
	}

	/**
	 * Stored as a raw long with no unit conversion, and 0 when never set.
	 */
	public long getPurchasableAt() {
		return this.mPurchasableAt;
	}
	public void setPurchasableAt(long purchasableat) {
		this.mPurchasableAt = purchasableat;
	}

	public long getStreamableAt() {
		return this.mStreamableAt;
	}
	public void setStreamableAt(long streamableat) {
		this.mStreamableAt = streamableat;
	}

	public double getMaxSamplingRate() {
		return this.mMaxSamplingRate;
	}
	public void setMaxSamplingRate(double maxSamplingRate) {
		this.mMaxSamplingRate = maxSamplingRate;
	}

	public int getMaxBitDepth() {
		return this.mMaxBitDepth;
	}
	public void setMaxBitDepth(int maxBitDepth) {
		this.mMaxBitDepth = maxBitDepth;
	}

	/**
	 * Set on its own; nothing here computes it from the maximum sampling rate or bit depth.
	 */
	public boolean isHires() {
		return this.mHires;
	}
	public void setHires(boolean is_hires) {
		this.mHires = is_hires;
	}

	public Genre getGenre() {
		return this.mGenre;
	}
	public void setGenre(Genre genre) {
		this.mGenre = genre;
	}

	/**
	 * Returns the stored array itself, so element changes a caller makes are seen by this Album;
	 * the setter keeps the passed array the same way.
	 */
	public Article[] getArticles() {
		return this.mArticles;
	}
	public void setArticles(Article[] articles) {
		this.mArticles = articles;
	}

	/**
	 * A separately stored count that need not equal the length of the articles array.
	 */
	public int getArticleCount() {
		return this.mArticleCount;
	}
	public void setArticleCount(int articleCount) {
		this.mArticleCount = articleCount;
	}

	public Image getImage() {
		return this.mImage;
	}
	public void setImage(Image image) {
		this.mImage = image;
	}

	public Label getLabel() {
		return this.mLabel;
	}
	public void setLabel(Label label) {
		this.mLabel = label;
	}

	public Artist getArtist() {
		return this.mArtist;
	}
	public void setArtist(Artist artist) {
		this.mArtist = artist;
	}

	public long getFavoriteAt() {
		return this.mFavoriteAt;
	}
	public void setFavoriteAt(long favorite_at) {
		this.mFavoriteAt = favorite_at;
	}

	/**
	 * this method gets the name of the album and returns it
	 * @return album title, or the label name if the title is empty, or an empty string if there is no label
	 */
	public String getAlbumName() {
		// e.a checks the title for emptiness
		return StringUtils.isEmpty(this.mTitle )  ? (getLabel() != null ? getLabel().getName(): "" ) : this.mTitle ;
	}

	/**
	 * this method gets the album's art uri as a String
	 * @return thumbnail uri string or null if this Album does not have an image
	 */
	public String getAlbumArtURI(Image.ImageSize imageSize) {
		// A missing image gives null rather than an empty string, unlike the name helpers; the
		// requested size is handed straight to the Image to pick the URL.
		return mImage != null ? mImage.getImageURL(imageSize) : null;
	}

	/**
	 * this method gets the album's artist name
	 * @return String artist name or empty string if this Album does not have an artist string
	 */
	public String getArtistName() {
		// StringUtils.isNotEmpty checks the name for non-emptiness
		return (getArtist() != null && StringUtils.isNotEmpty(getArtist().getName())) ? getArtist().getName() : "";
	}

	/**
	 * this method gets the album's artist id
	 * @return integer artist id, 0 if this Album does not have an artist id
	 */
	public int getArtistId() {
		// A missing artist and an artist whose id is 0 both yield 0, so a result of 0 cannot tell
		// the two apart; an artist id of 42 comes back as 42.
		return (getArtist() != null && getArtist().getArtistID() != 0 ? getArtist().getArtistID() : 0);
	}

	/**
	 * Private fields reached only through the accessors above; each starts at the Java default
	 * (null, 0, 0.0 or false) until its setter runs.
	 */
	private String mAlbumId;
	private int mTrackCount, mMediaCount, mDuration;
	private long mReleasedAt;
	private String mTitle;
	private long mQobuzId;
	private double mPopularity, mMaxSamplingRate;
	private boolean mbPurchasable, mbStreamable, mbPreviewable, mbSampleable, mbDownloadable, mbDisplayable;
	private long mPurchasableAt;
	private long mStreamableAt;
	private Genre mGenre;
	private int mMaxBitDepth;
	private boolean mHires;
	private Article[] mArticles;
	private int mArticleCount;
	private Image mImage;
	private Label mLabel;
	private Artist mArtist; 
	private long mFavoriteAt;

	@Override
	public String toString() {
		// Articles are expanded with Arrays.toString, which prints null for a missing array; the
		// Genre, Image, Label and Artist objects contribute their own toString text or null.
		return "Album{" + "mTrackCount=" + mTrackCount + ", mMediaCount="
				+ mMediaCount + ", mAlbumId=" + mAlbumId + ", " + "mDuration=" + mDuration + ", " + "mReleasedAt=" + mReleasedAt + ", " + "mTitle='"
				+ mTitle + "', " + "mQobuzId=" + mQobuzId + ", " + "mPopularity=" + mPopularity + ", " + "mbPurchasable=" + mbPurchasable + ", "
				+ "mbStreamable=" + mbStreamable + ", " + "mbPreviewable=" + mbPreviewable + ", " + "mbSampleable=" + mbSampleable + ", "
				+ "mbDownloadable=" + mbDownloadable + ", " + "mbDisplayable=" + mbDisplayable + ", " + "mPurchasableat=" + mPurchasableAt + ", "
				+ "mStreamableat=" + mStreamableAt + ", " + "mMaxSamplingRate=" + mMaxSamplingRate + ", " + "mMaxBitDepth=" + mMaxBitDepth + ", "
				+ "mHires=" + mHires + ", " + "mGenre=" + mGenre + ", " + "mArticles=" + Arrays.toString(mArticles) + ", " + "mArticleCount="
				+ mArticleCount + ", " + "mImage=" + mImage + ", " + "mLabel=" + mLabel + ", " + "mArtist=" + mArtist + ", " + "mFavoriteAt=" + mFavoriteAt + '}';
	}
}
