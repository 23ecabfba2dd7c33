/*
 * Extends Album with editorial, commercial and track detail: free-text fields, several URLs,
 * arrays with their own counts, a composer, three sales factors and a nested TrackDataSet. Every
 * field is a plain stored value behind a getter and setter with no validation. Arrays and objects
 * are shared with the caller rather than copied. Inherited Album data stays reachable through the
 * superclass accessors.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

/**
 * this class represents a Qobuz Album with more details
 *
 */
public class AlbumDetails extends Album implements Serializable {

	/**
	 * The weekly, monthly and yearly sales factors are independent doubles; none is computed from
	 * another.
	 */
	public double getProductSalesFactorsWeekly() {
		return this.mProductSalesFactorsWeekly;
	}
	public void setProductSalesFactorsWeekly(double productSalesFactorsWeekly) {
		this.mProductSalesFactorsWeekly = productSalesFactorsWeekly;
	}


	/**
	 * The array is stored and returned by reference, and the goodies count is kept separately, so
	 * it need not equal the array length.
	 */
	public Goodies[] getGoodies() {
		return this.mGoodies;
	}
	public void setGoodies(Goodies[] goodies) {
		this.mGoodies = goodies;
	}

	public int getGoodiesCount() {
		return this.mGoodiesCount;
	}
	public void setGoodiesCount(int goodiesCount) {
		this.mGoodiesCount = goodiesCount;
	}

	public Composer getComposer() {
		return this.mComposer;
	}
	public void setComposer(Composer composer) {
		this.mComposer = composer;
	}

	public String getDescription() {
		return this.mDescription;
	}
	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getCatchLine() {
		return this.mCatchLine;
	}
	public void setCatchLine(String catchLine) {
		this.mCatchLine = catchLine;
	}

	/**
	 * Genre names are plain strings, separate from the single Genre object inherited from Album;
	 * the two are never reconciled here.
	 */
	public String[] getGenresList() {
		return this.mGenresList;
	}
	public void setGenresList(String[] genresList) {
		this.mGenresList = genresList;
	}

	public int getGenresListCount() {
		return this.mGenresListCount;
	}
	public void setGenresListCount(int genresListCount) {
		this.mGenresListCount = genresListCount;
	}

	public double getProductSalesFactorsMonthly() {
		return this.mProductSalesFactorsMonthly;
	}
	public void setProductSalesFactorsMonthly(double productSalesFactorsMonthly) {
		this.mProductSalesFactorsMonthly = productSalesFactorsMonthly;
	}

	public String getCopyright() {
		return this.mCopyright;
	}
	public void setCopyright(String copyright) {
		this.mCopyright = copyright;
	}

	/**
	 * This URL, the plain url and the relative url are set independently; nothing here builds one
	 * from another or from the slug.
	 */
	public String getProductUrl() {
		return this.mProductUrl;
	}
	public void setProductUrl(String productUrl) {
		this.mProductUrl = productUrl;
	}

	public String getUrl() {
		return this.mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * Kept as free text and not parsed into the inherited sampling-rate and bit-depth numbers.
	 */
	public String getMaximumTechnicalSpecifications() {
		return this.mMaximumTechnicalSpecifications;
	}
	public void setMaximumTechnicalSpecifications(String maximumTechnicalSpecifications) {
		this.mMaximumTechnicalSpecifications = maximumTechnicalSpecifications;
	}

	public Award[] getAwards() {
		return this.mAwards;
	}
	public void setAwards(Award[] awards) {
		this.mAwards = awards;
	}

	public int getAwardsCount() {
		return this.mAwardsCount;
	}
	public void setAwardsCount(int awardsCount) {
		this.mAwardsCount = awardsCount;
	}

	/**
	 * Program, slug and relative url are free strings with no format checks.
	 */
	public String getProgram() {
		return this.mProgram;
	}
	public void setProgram(String program) {
		this.mProgram = program;
	}

	public String getSlug() {
		return this.mSlug;
	}
	public void setSlug(String slug) {
		this.mSlug = slug;
	}

	public String getRelativeUrl() {
		return this.mRelativeUrl;
	}
	public void setRelativeUrl(String relativeUrl) {
		this.mRelativeUrl = relativeUrl;
	}

	public double getProductSalesFactorsYearly() {
		return this.mProductSalesFactorsYearly;
	}
	public void setProductSalesFactorsYearly(double productSalesFactorsYearly) {
		this.mProductSalesFactorsYearly = productSalesFactorsYearly;
	}

	/**
	 * The nested TrackDataSet is shared by reference, so changes made through this getter affect
	 * this object.
	 */
	public TrackDataSet getTracks() {
		return this.mTracks;
	}
	public void setTracks(TrackDataSet tracks) {
		this.mTracks = tracks;
	}

	/**
	 * Each field starts at its Java default (null, 0 or 0.0) until set.
	 */
	private double mProductSalesFactorsWeekly;
	private Goodies[] mGoodies;
	private int mGoodiesCount;
	private Composer mComposer;
	private String mDescription, mCatchLine, mCopyright, mProductUrl, mUrl, mMaximumTechnicalSpecifications;
	private Award[] mAwards;
	private int mAwardsCount;
	private String mProgram, mSlug, mRelativeUrl;
	private String[] mGenresList;
	private int mGenresListCount;
	private double mProductSalesFactorsMonthly, mProductSalesFactorsYearly;
	private TrackDataSet mTracks;

	@Override
	public String toString() {
		// Genre names are expanded with Arrays.toString and string fields are wrapped in single
		// quotes; the inherited Album fields are not part of this text.
		return "AlbumDetails{" + "mProductSalesFactorsWeekly=" + mProductSalesFactorsWeekly + ", " + "mGoodies=" + mGoodies + ", " + "mComposer=" + mComposer + ", "
				+ "mDescription='" + mDescription + "', " + "mCatchLine='" + mCatchLine + "', " + "mGenresList='" + Arrays.toString(mGenresList) + "', "
				+ "mGenresListCount='" + mGenresListCount + "', " + "mProductSalesFactorsMonthly=" + mProductSalesFactorsMonthly + ", " + "mCopyright='"
				+ mCopyright + "', " + "mProductUrl='" + mProductUrl + "', " + "mUrl='" + mUrl + "', " + "mMaximumTechnicalSpecifications='" + mMaximumTechnicalSpecifications
				+ "', " + "mAwards=" + mAwards + ", " + "mAwardsCount=" + mAwardsCount + ", " + "mProgram='" + mProgram + "', " + "mSlug='" + mSlug + "', " + "mRelativeUrl='"
				+ mRelativeUrl + "', " + "mProductSalesFactorsYearly=" + mProductSalesFactorsYearly + ", " + "mTracks=" + mTracks  + '}';
	}
}
