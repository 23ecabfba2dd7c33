/*
 * Holds one track's fields on top of the id and name it inherits from RhapsodyItem. Reading or
 * writing the duration logs through RhapsodyLog, and equality rests on the id alone.
 */
package com.solrovia.playfi.sdk.rhapsody;

/**
 * Java representation of the Rhapsody Track API response object.
 *
 */
public class RhapsodyTrack extends RhapsodyItem {

	private static final long serialVersionUID = -1651548399189797428L;

	private String mUrl;

	private RhapsodyArtist mArtist;

	private RhapsodyAlbum mAlbum;

	private RhapsodyGenre mGenre;

	private String mSample;

	private long mDuration;

	private boolean mbPreview;

	private long mPlaybackSeconds;

	private long mPlayed;

	private String mSource;

	public String getUrl() {
	
		return mUrl;
	}

	
	public void setUrl(String url) {
	
		this.mUrl = url;
	}

	
	public RhapsodyArtist getArtist() {
	
		return mArtist;
	}

	
	public void setArtist(RhapsodyArtist artist) {
	
		this.mArtist = artist;
	}

	
	public RhapsodyAlbum getAlbum() {
	
		return mAlbum;
	}

	
	public void setAlbum(RhapsodyAlbum album) {
	
		this.mAlbum = album;
	}

	
	public RhapsodyGenre getGenre() {
	
		return mGenre;
	}

	
	public void setGenre(RhapsodyGenre genre) {
	
		this.mGenre = genre;
	}

	
	public String getSample() {
	
		return mSample;
	}

	
	public void setSample(String sample) {
	
		this.mSample = sample;
	}

	
	public long getDuration() {
        // Logs the current value through RhapsodyLog on every read, so a caller that polls the
        // duration produces one log line per call.
        RhapsodyLog.log("GETTING duration ", " " + mDuration);
		return mDuration;
	}

	
	public void setDuration(long duration) {
        // Logs the incoming value before storing it. No range check is made, so a negative value
        // is kept as given.
        RhapsodyLog.log("SETTING duration ", " " + duration);
		this.mDuration = duration;
	}

	
	public boolean isPreview() {
	
		return mbPreview;
	}

	
	public void setPreview(boolean preview) {
	
		this.mbPreview = preview;
	}

	
	public long getPlaybackSeconds() {
	
		return mPlaybackSeconds;
	}

	
	public void setPlaybackSeconds(long playbackSeconds) {
	
		this.mPlaybackSeconds = playbackSeconds;
	}

	
	public long getPlayed() {
	
		return mPlayed;
	}

	
	public void setPlayed(long played) {
	
		this.mPlayed = played;
	}

	@Override
	public boolean equals(Object object) {
		// Starts as false, so a null argument or any non-track argument returns false without
		// comparing anything.
		boolean sameSame = false;
		
	    if (object != null && object instanceof RhapsodyTrack) {
	        // Only the ids are compared, so two tracks with the same id but different names,
	        // durations or other fields count as equal.
	        sameSame = ((RhapsodyTrack) object).getId().equals(this.getId());
	    }
		
	    return sameSame;
	}

	@Override
	public String toString() {
		// Reads mDuration directly rather than through getDuration, so building this string writes
		// no duration log line.
		return "RhapsodyTrack{" +
				"mId='" + mId + '\'' +
				", mName='" + mName + '\'' +
				", mArtist=" + mArtist +
				", mAlbum=" + mAlbum +
				", mGenre=" + mGenre +
				", mSample='" + mSample + '\'' +
				", mDuration=" + mDuration +
				", mUrl='" + mUrl + '\'' +
				", mbPreview=" + mbPreview +
				", mPlaybackSeconds=" + mPlaybackSeconds +
				", mPlayed=" + mPlayed +
				'}';
	}

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        this.mSource = source;
    }
}
