/*
 * Holds a long time value, an array of page strings with a separately stored count, and a
 * TrackLogin, as plain properties.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class LastState implements Serializable {
	
	private long 		mDateTime;
	private String[]	mPage;
	private int 		mPageCount;
	private TrackLogin  mTrackLogin;


	public long getDateTime() {
		return mDateTime;
	}
	public void setDateTime(long dateTime) {
		this.mDateTime = dateTime;
	}
	/**
	 * Returns the stored array reference. mPageCount is not derived from it, so the two can
	 * differ.
	 */
	public String[] getPage() {
		return mPage;
	}
	public void setPage(String[] page) {
		this.mPage = page;
	}
	public int getPageCount() {
		return mPageCount;
	}
	public void setPageCount(int pageCount) {
		this.mPageCount = pageCount;
	}
	public TrackLogin getTrackLogin() {
		return mTrackLogin;
	}
	public void setTrackLogin(TrackLogin trackLogin) {
		this.mTrackLogin = trackLogin;
	}
	@Override
	public String toString() {
		// The page array is printed element by element, and the TrackLogin through its own
		// toString.
		return "LastState{" +
				"mDateTime=" + mDateTime +
				", mPage=" + Arrays.toString(mPage) +
				", mPageCount=" + mPageCount +
				", mTrackLogin=" + mTrackLogin +
				'}';
	}
}
