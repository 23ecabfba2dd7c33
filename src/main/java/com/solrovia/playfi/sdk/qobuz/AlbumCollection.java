/*
 * Extends Album with an array of Source objects, a separately stored source count and a creation
 * time, all held as plain fields behind getters and setters.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class AlbumCollection extends Album implements Serializable {

	public Source[] getSource() {
		return this.mSource;
	}
	public void setSource(Source[] source) {
		this.mSource = source;
	}

	public int getSourceCount() {
		return this.mSourceCount;
	}
	public void setSourceCount(int sourceCount) {
		this.mSourceCount = sourceCount;
	}

	public long getCreatedAt() {
		return this.mCreatedAt;
	}
	public void setCreatedAt(long createdAt) {
		this.mCreatedAt = createdAt;
	}

	private Source[] mSource;
	private int mSourceCount;
	private long mCreatedAt;

	@Override
	public String toString() {
		// Reports only the three fields declared here; the inherited Album fields do not appear in
		// this text.
		return "AlbumCollection{" + "mSource=" + mSource + ", " + "mSourceCount=" + mSourceCount + ", " + "mCreatedAt=" + mCreatedAt + '}';
	}
}
