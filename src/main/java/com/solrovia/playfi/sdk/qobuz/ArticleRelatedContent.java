/*
 * Groups the artists, albums and tracks linked to one article id as plain fields with getters and
 * setters. Each array sits beside a separately stored count.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class ArticleRelatedContent implements Serializable {

	public String getArticleId() {
		return this.mArticleId;
	}
	public void setArticleId(String articleId) {
		this.mArticleId = articleId;
	}

	public Artist[] getArtists() {
		return this.mArtists;
	}
	public void setArtists(Artist[] artists) {
		this.mArtists = artists;
	}

	/**
	 * Counts are set on their own and need not equal the array lengths; a null array with a count
	 * of 3 is accepted as is.
	 */
	public int getArtistsCount() {
		return this.mArtistsCount;
	}
	public void setArtistsCount(int artistsCount) {
		this.mArtistsCount = artistsCount;
	}

	public Album[] getAlbums() {
		return this.mAlbums;
	}
	public void setAlbums(Album[] albums) {
		this.mAlbums = albums;
	}

	public int getAlbumsCount() {
		return this.mAlbumsCount;
	}
	public void setAlbumsCount(int albumsCount) {
		this.mAlbumsCount = albumsCount;
	}

	public Track[] getTracks() {
		return this.mTracks;
	}
	public void setTracks(Track[] tracks) {
		this.mTracks = tracks;
	}

	public int getTracksCount() {
		return this.mTracksCount;
	}
	public void setTracksCount(int tracksCount) {
		this.mTracksCount = tracksCount;
	}

	/**
	 * The article id is kept as a String and never parsed here.
	 */
	private String mArticleId;
	private Artist[] mArtists;
	private int mArtistsCount;
	private Album[] mAlbums;
	private int mAlbumsCount;
	private Track[] mTracks;
	private int mTracksCount;

	@Override
	public String toString() {
		// All three arrays go through Arrays.toString, which prints null for a missing array and
		// each element via its own toString.
		return "ArticleRelatedContent{" + "mArticleId='" + mArticleId + "', " + "mArtists=" + Arrays.toString(mArtists) + ", " + "mArtistsCount=" + mArtistsCount + ", " 
				+ "mAlbums=" + Arrays.toString(mAlbums) + ", " + "mAlbumsCount=" + mAlbumsCount + ", " + "mTracks=" + Arrays.toString(mTracks) + ", " + "mTracksCount=" + mTracksCount + '}';
	}
}
