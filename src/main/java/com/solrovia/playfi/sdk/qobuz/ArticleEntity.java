/*
 * Holds one article's text, media links and metadata as plain fields with getters and setters,
 * plus a nested Podcasts object; nothing is validated or derived. Most values are Strings, while
 * the published time, root category and article id are ints.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class ArticleEntity implements Serializable {

	/**
	 * The getter and setter map one to one onto the mAbstractContent field despite the differing
	 * name.
	 */
	public String getAbstract() {
		return this.mAbstractContent;
	}
	public void setAbstract(String abstractContent) {
		this.mAbstractContent = abstractContent;
	}

	public String getStatus() {
		return this.mStatus;
	}
	public void setStatus(String status) {
		this.mStatus = status;
	}

	/**
	 * The image is a String here, unlike the Image object Album uses, so no size can be chosen for
	 * it.
	 */
	public String getImage() {
		return this.mImage;
	}
	public void setImage(String image) {
		this.mImage = image;
	}

	public String getType() {
		return this.mType;
	}
	public void setType(String type) {
		this.mType = type;
	}

	public String getUrl() {
		return this.mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * Stored as an int, narrower than Album's long time fields, so values beyond the int range
	 * cannot be held.
	 */
	public int getPublishedAt() {
		return this.mPublishedAt;
	}
	public void setPublishedAt(int publishedAt) {
		this.mPublishedAt = publishedAt;
	}

	public int getRootCategory() {
		return this.mRootCategory;
	}
	public void setRootCategory(int rootCategory) {
		this.mRootCategory = rootCategory;
	}

	public String getContent() {
		return this.mContent;
	}
	public void setContent(String content) {
		this.mContent = content;
	}

	/**
	 * The article id is an int here, while ArticleRelatedContent keeps its article id as a String,
	 * so matching the two needs a conversion.
	 */
	public int getArticleId() {
		return this.mArticleId;
	}
	public void setArticleId(int articleId) {
		this.mArticleId = articleId;
	}

	public Podcasts getPodcasts() {
		return this.mPodcasts;
	}
	public void setPodcasts(Podcasts podcasts) {
		this.mPodcasts = podcasts;
	}

	public String getAuthor() {
		return this.mAuthor;
	}
	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	public String getTitle() {
		return this.mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getCategory() {
		return this.mCategory;
	}
	public void setCategory(String category) {
		this.mCategory = category;
	}

	public String getThumbnail() {
		return this.mThumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.mThumbnail = thumbnail;
	}

	/**
	 * The getter getmSource pairs with setSource; both use the mSource field.
	 */
	public String getmSource() {
		return this.mSource;
	}
	public void setSource(String source) {
		this.mSource = source;
	}

	public String getSourceImage() {
		return this.mSourceImage;
	}
	public void setSourceImage(String sourceImage) {
		this.mSourceImage = sourceImage;
	}

	private String mAbstractContent, mStatus, mImage, mType, mUrl;
	private int mPublishedAt, mRootCategory;
	private String mContent;
	private int mArticleId;
	private Podcasts mPodcasts;
	private String mAuthor, mTitle, mCategory, mThumbnail, mSource, mSourceImage;

	@Override
	public String toString() {
		// Every String field is wrapped in single quotes and the full content text is included.
		return "ArticleEntity{" + "mAbstractContent='" + mAbstractContent + "', " + "mStatus='" + mStatus + "', " + "mImage='" + mImage + "', " + "mType='" + mType
				+ "', " + "mUrl='" + mUrl + "', " + "mPublishedAt=" + mPublishedAt + ", " + "mRootCategory=" + mRootCategory + ", " + "mContent='" + mContent + "', "
				+ "mArticleId=" + mArticleId + ", " + "mPodcasts=" + mPodcasts + ", " + "mAuthor='" + mAuthor + "', " + "mTitle='" + mTitle + "', " + "mCategory='"
				+ mCategory + "', " + "mThumbnail='" + mThumbnail + "', " + "mSource='" + mSource + "', " + "mSourceImage='" + mSourceImage  + "'}";
	}

}
