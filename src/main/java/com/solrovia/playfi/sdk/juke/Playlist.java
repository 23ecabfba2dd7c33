package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holder class for JUKE Playlist installation.
 *
 * Contains the Playlist information.
 */
public class Playlist implements Serializable {

	/**
	 * Fields start at 0 or null. No serialVersionUID is declared, so adding or removing fields
	 * changes the default one and breaks reading previously serialized instances.
	 */
	public Playlist() {
	}

	/**
	 * This is set independently of mTracks, and nothing here keeps it equal to the length of
	 * mTracks. Pick one of the two and use it consistently.
	 */
	private int mNumberOfTracks;                                // Spec: Number of tracks in the playlist.
	private Link[] mLinks;                                      // Spec: An array of link resources for playlist.
	private Link[] mLinkTemplates;                              // Spec: An array of link templates for URL templating for the playlist.
	private String mPlaylistId;                                 // Spec: Playlist unique identifier.
	private String mName;                                       // Spec: Playlist name.
	private String mDescription;                                // Spec: Playlist description.
	private String mVisibility;                                 // Spec: Playlist visibility attribute.
	/**
	 * Dates are kept as the strings received, with no parsing or format check here.
	 */
	private String mCreatedAt;                                  // Spec: Create date of playlist.
	private String mLastModified;                               // Spec: Last modified date of playlist.
	private String mETag;                                       // Spec: ETag value of the JUKE resource.
	private Track[] mTracks;                                    // Spec: Playlist's tracks.

	/**
	
	 * Get number of tracks in the playlist.
	 *
	 * @return the number of tracks in the playlist.
	 */
	public int getNumberOfTracks() {
		return mNumberOfTracks;
	}

	/**
	 * Sets number of tracks in the playlist.
	 */
	public void setNumberOfTracks(int mNumberOfTracks) {
		this.mNumberOfTracks = mNumberOfTracks;
	}

	/**
	
	 * Get array of link resources for playlist.
	 *
	 * @return the array of link resources for playlist.
	 */
	public Link[] getLinks() {
		return mLinks;
	}

	/**
	 * Sets array of link resources for playlist.
	 */
	public void setLinks(Link[] mLinks) {
		this.mLinks = mLinks;
	}

	/**
	
	 * Get array of link templates for URL templating for the playlist.
	 *
	 * @return the array of link templates for URL templating for the playlist.
	 */
	public Link[] getLinkTemplates() {
		return mLinkTemplates;
	}

	/**
	 * Sets array of link templates for URL templating for the playlist.
	 */
	public void setLinkTemplates(Link[] mLinkTemplates) {
		this.mLinkTemplates = mLinkTemplates;
	}

	/**
	
	 * Returns the playlist unique identifier.
	 *
	 * @return the playlist unique identifier.
	 */
	public String getPlaylistId() {
		return mPlaylistId;
	}

	/**
	 * Sets the playlist unique identifier.
	 */
	public void setPlaylistId(String mPlaylistId) {
		this.mPlaylistId = mPlaylistId;
	}

	/**
	
	 * Returns the playlist name.
	 *
	 * @return the playlist name.
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Sets the playlist name.
	 */
	public void setName(String mName) {
		this.mName = mName;
	}

	/**
	
	 * Returns the playlist description.
	 *
	 * @return the playlist description.
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * Sets playlist description.
	 */
	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	/**
	
	 * Returns the playlist visibility attribute.
	 *
	 * @return the playlist visibility attribute.
	 */
	public String getVisibility() {
		return mVisibility;
	}

	/**
	 * Sets playlist visibility attribute.
	 */
	public void setVisibility(String mVisibility) {
		this.mVisibility = mVisibility;
	}

	/**
	
	 * Returns the create date of playlist.
	 *
	 * @return the create date of playlist.
	 */
	public String getCreatedAt() {
		return mCreatedAt;
	}

	/**
	 * Sets playlist create date attribute.
	 */
	public void setCreatedAt(String mCreatedAt) {
		this.mCreatedAt = mCreatedAt;
	}

	/**
	
	 * Returns the last modified date of playlist.
	 *
	 * @return the last modified date of playlist.
	 */
	public String getLastModified() {
		return mLastModified;
	}

	/**
	 * Sets playlist last modified date attribute.
	 */
	public void setLastModified(String mLastModified) {
		this.mLastModified = mLastModified;
	}

	/**
	
	 * Returns the playlist's tracks.
	 *
	 * @return the playlist's tracks.
	 */
	public Track[] getTracks() {
		// Returns the internal array itself, which is null when setTracks was never called.
		return mTracks;
	}

	/**
	 * Sets playlist's tracks.
	 */
	public void setTracks(Track[] mTracks) {
		this.mTracks = mTracks;
	}

	/**
	
	 * Get ETag value of the JUKE resource.
	 *
	 * @return the ETag value of the JUKE resource.
	 */
	public String getETag() {
		return mETag;
	}

	/**
	 * Sets ETag value of the JUKE resource.
	 */
	public void setETag(String mETag) {
		this.mETag = mETag;
	}

	/**
	 * Includes every track through Arrays.toString, so the output grows with the playlist size.
	 */
	@Override
    public String toString() {
        return "Playlist{" +
                "mNumberOfTracks=" + mNumberOfTracks +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mLinkTemplates=" + Arrays.toString(mLinkTemplates) +
                ", mPlaylistId='" + mPlaylistId + "'" +
                ", mName='" + mName + "'" +
                ", mDescription='" + mDescription + "'" +
                ", mVisibility='" + mVisibility + "'" +
                ", mCreatedAt='" + mCreatedAt + "'" +
                ", mLastModified='" + mLastModified + "'" +
                ", mETag='" + mETag + "'" +
                ", mTracks=" + Arrays.toString(mTracks) +
                "}";
    }
}
