/*
 * Defines what the queue needs from a zone controller: starting or stopping a track on a zone and
 * reporting whether a zone is available, queueable, idle, or in some numeric status.
 */
package com.solrovia.playfi.queue;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.TrackInfo;

public interface PlaybackController
{
	PlayQueueResult playTrack( TrackInfo metaData, ControllerEnums.ZoneType zone );

	void stopPlayback( ControllerEnums.ZoneType zone );

	int getZoneStatus( ControllerEnums.ZoneType zone );

	boolean isZoneAvailable( ControllerEnums.ZoneType zone );

	boolean isZoneQueueable( ControllerEnums.ZoneType zone );

	boolean isZoneIdle( ControllerEnums.ZoneType zone );
}
