package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holder class for JUKE PlaylistCollection installation.
 *
 * Data set of Playlists.
 */
public class PlaylistDataSet implements Serializable {

	/**
	 * This class holds no count fields. The playlist count is the length of mPlaylists, which is
	 * null until setPlaylists runs.
	 */
	public PlaylistDataSet() {
	}

	private Link[] mLinks;                                      // Spec: An array of link resources associated with the object.
	private Playlist[] mPlaylists;                              // Spec: An array of JUKE Playlist data structures.
	private String mETag;                                       // Spec: ETag value of the JUKE resource.

	/**
	
	 * Gets array of link resources for playlist.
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
	
	 * Gets array of JUKE Playlist data structures.
	 *
	 * @return an array of JUKE Playlist data structures.
	 */
	public Playlist[] getPlaylists() {
		return mPlaylists;
	}

	/**
	 * Sets array of JUKE Playlist data structures.
	 */
	public void setPlaylists(Playlist[] mPlaylists) {
		this.mPlaylists = mPlaylists;
	}

	/**
	
	 * Gets ETag value of the JUKE resource.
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
	 * Arrays.toString prints null for unset arrays and nests each Playlist's full toString, tracks
	 * included.
	 */
	@Override
    public String toString() {
        return "PlaylistDataSet{" +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mPlaylists=" + Arrays.toString(mPlaylists) +
                ", mETag=" + mETag +
                "}";
    }
}
