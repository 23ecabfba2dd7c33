/*
 * Carries a station's playback settings and its track list as plain serializable fields. Nothing
 * here checks or links the values, so callers set and read each one directly.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

/**
 *
 * Java representation of the Rhapsody Station Playback API response object.
 *
 */
public class RhapsodyStationPlayback implements Serializable {

	private static final long serialVersionUID = 5007796239425944116L;

	private String mId;

	/**
	 * Every int field starts at 0 and mbIsTunable starts at false until it is set, so an unset
	 * limit reads the same as a limit of zero.
	 */
	private int mDisplayPreviewLimit;

	private boolean mbIsTunable;

	private int mSkipLimit;

	private int mSkipLimitDuration;

	private int mPopularity;

	private int mVariety;

	private RhapsodyTrack[] mTracks;

	public String getId() {
	
		return mId;
	}

	
	public void setId(String id) {
	
		this.mId = id;
	}

	
	public int getDisplayPreviewLimit() {
	
		return mDisplayPreviewLimit;
	}

	
	public void setDisplayPreviewLimit(int displayPreviewLimit) {
	
		this.mDisplayPreviewLimit = displayPreviewLimit;
	}

	
	public boolean isTunable() {
	
		return mbIsTunable;
	}

	
	public void setTunable(boolean isTunable) {
	
		this.mbIsTunable = isTunable;
	}

	
	public int getSkipLimit() {
	
		return mSkipLimit;
	}

	
	public void setSkipLimit(int skipLimit) {
	
		this.mSkipLimit = skipLimit;
	}

	
	public int getSkipLimitDuration() {
	
		return mSkipLimitDuration;
	}

	
	public void setSkipLimitDuration(int skipLimitDuration) {
	
		this.mSkipLimitDuration = skipLimitDuration;
	}

	
	public int getPopularity() {
	
		return mPopularity;
	}

	
	public void setPopularity(int popularity) {
	
		this.mPopularity = popularity;
	}

	
	public int getVariety() {
	
		return mVariety;
	}

	
	public void setVariety(int variety) {
	
		this.mVariety = variety;
	}

	
	/**
	 * Returns the stored array itself, not a copy, so changing an element through it changes this
	 * object's track list. It is null until setmTracks runs.
	 */
	public RhapsodyTrack[] getTracks() {
	
		return mTracks;
	}

	
	/**
	 * This is the only setter for the track list, and it stores the caller's array reference
	 * without copying it.
	 */
	public void setmTracks(RhapsodyTrack[] tracks) {
	
		this.mTracks = tracks;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each track through that track's own toString, and prints null
		// when no array has been set.
		return "RhapsodyStationPlayback{" +
				"mId='" + mId + '\'' +
				", mDisplayPreviewLimit=" + mDisplayPreviewLimit +
				", mbIsTunable=" + mbIsTunable +
				", mSkipLimit=" + mSkipLimit +
				", mSkipLimitDuration=" + mSkipLimitDuration +
				", mPopularity=" + mPopularity +
				", mVariety=" + mVariety +
				", mTracks=" + Arrays.toString(mTracks) +
				'}';
	}
}
