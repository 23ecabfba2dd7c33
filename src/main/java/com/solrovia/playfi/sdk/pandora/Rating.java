package com.solrovia.playfi.sdk.pandora;

/**
 * Enumerates the user feedback of tracks and/or stations
 *
 */
public enum Rating {

	/**
	 * User disliked the track/station (otherwise known as thumbs down)
	 */
	THUMBS_DOWN,
	
	/**
	 * User liked the track/station (otherwise known as thumbs up)
	 */
	THUMBS_UP,
	
	/**
	 * A Neutral rating of a track/station
	 */
	NEUTRAL
}
