/*
 * Holds six album sections and one playlist section for a discover view, and reports how many
 * items they hold together. Each section is set on its own through its setter and may stay null.
 * size() walks all seven sections, skips any null set or null item array, and adds up the array
 * lengths. The sections do not depend on each other and no call order is needed, so replacing one
 * changes only that section's share of the total.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class DiscoverDataSet implements Serializable {

	/**
	 * Fixed stream version for Java serialization: on read it is compared with the stored value,
	 * and changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 6935180303672823056L;
	
	private AlbumDataSet     	mNewReleaseDataSet;
	private AlbumDataSet     	mBestSellersDataSet;
	private AlbumDataSet     	mSelectedByQobuzDataSet;
	private AlbumDataSet     	mMostStreamedDataSet;
	private AlbumDataSet     	mPressAwardDataSet;
	private AlbumDataSet     	mMostFeaturedDataSet;
	
	/**
	 * The only section that holds Playlist items; the other six hold Album items, but size()
	 * counts all seven into the same total.
	 */
	private PlaylistDataSet		mMostFeaturedPlaylistDataSet;

	/**
	 * Gets the size of the respective containing data sets.
	 * 
	 * @return Current data set size
	 */
	public int size() {
		// The running total starts at 0, so with every section unset size() returns 0. For
		// example, 10 new releases, best sellers with a null items array and 4 playlists give 10 +
		// 0 + 4 = 14.
		int size = 0;
		
		// Each section repeats the same test: a null set or a null array adds nothing. A section
		// added to this class is not counted unless it gets its own block here.
		if( mNewReleaseDataSet != null ) {
			Album[] items = mNewReleaseDataSet.getItems();
			size += (items != null) ? items.length : 0;
		}
		
		if( mBestSellersDataSet != null ) {
			Album[] items = mBestSellersDataSet.getItems();
			size += (items != null) ? items.length : 0;
		}
		
		if( mSelectedByQobuzDataSet != null ) {
			Album[] items = mSelectedByQobuzDataSet.getItems();
			size += (items != null) ? items.length : 0;
		}
		
		if( mMostStreamedDataSet != null ) {
			Album[] items = mMostStreamedDataSet.getItems();
			size += (items != null) ? items.length : 0;
		}
		
		if( mPressAwardDataSet != null ) {
			Album[] items = mPressAwardDataSet.getItems();
			size += (items != null) ? items.length : 0;
		}
		
		if( mMostFeaturedDataSet != null ) {
			Album[] items = mMostFeaturedDataSet.getItems();
			size += (items != null) ? items.length : 0;
		}
		
		// Playlists are counted by the length of their Playlist array, mixed with the album
		// counts.
		if( mMostFeaturedPlaylistDataSet != null ) {
			Playlist[] items = mMostFeaturedPlaylistDataSet.getItems();
			size += (items != null) ? items.length : 0;
		}
		
		// The result is the number of items held right now, summed as an int.
		return size;
	}

	public AlbumDataSet getNewReleaseDataSet() {
		return mNewReleaseDataSet;
	}

	public void setNewReleaseDataSet(AlbumDataSet newReleaseAlbumDataSet) {
		this.mNewReleaseDataSet = newReleaseAlbumDataSet;
	}

	public AlbumDataSet getBestSellersDataSet() {
		return mBestSellersDataSet;
	}

	public void setBestSellersDataSet(AlbumDataSet bestSellersAlbumDataSet) {
		this.mBestSellersDataSet = bestSellersAlbumDataSet;
	}

	public AlbumDataSet getSelectedByQobuzDataSet() {
		return mSelectedByQobuzDataSet;
	}

	public void setSelectedByQobuzDataSet(AlbumDataSet selectedByQobuzAlbumDataSet) {
		this.mSelectedByQobuzDataSet = selectedByQobuzAlbumDataSet;
	}

	public AlbumDataSet getMostStreamedDataSet() {
		return mMostStreamedDataSet;
	}

	public void setMostStreamedDataSet(AlbumDataSet mostStreamedAlbumDataSet) {
		this.mMostStreamedDataSet = mostStreamedAlbumDataSet;
	}

	public AlbumDataSet getPressAwardDataSet() {
		return mPressAwardDataSet;
	}

	public void setPressAwardDataSet(AlbumDataSet pressAwardAlbumDataSet) {
		this.mPressAwardDataSet = pressAwardAlbumDataSet;
	}

	public AlbumDataSet getMostFeaturedDataSet() {
		return mMostFeaturedDataSet;
	}

	public void setMostFeaturedDataSet(AlbumDataSet mostFeaturedAlbumDataSet) {
		this.mMostFeaturedDataSet = mostFeaturedAlbumDataSet;
	}
	
	public PlaylistDataSet getMostFeaturedPlaylistDataSet() {
		return mMostFeaturedPlaylistDataSet;
	}

	public void setMostFeaturedPlaylistDataSet(PlaylistDataSet mostFeaturedPlaylistDataSet) {
		this.mMostFeaturedPlaylistDataSet = mostFeaturedPlaylistDataSet;
	}

	@Override
	public String toString() {
		// After the closing brace, super.toString() appends Object's default text: the class name
		// and hash code.
		return "DiscoverDataSet{" +
				"mNewReleaseDataSet=" + mNewReleaseDataSet +
				", mBestSellersDataSet=" + mBestSellersDataSet +
				", mSelectedByQobuzDataSet=" + mSelectedByQobuzDataSet +
				", mMostStreamedDataSet=" + mMostStreamedDataSet +
				", mPressAwardDataSet=" + mPressAwardDataSet +
				", mMostFeaturedDataSet=" + mMostFeaturedDataSet +
				"} " + super.toString();
	}
	
}
