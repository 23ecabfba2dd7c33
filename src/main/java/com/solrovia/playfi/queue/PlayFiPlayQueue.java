/*
 * Holds an ordered track list and an optional shuffle order, which is a list of positions into
 * that track list, and drives a PlaybackController to start and stop tracks on a zone.
 * currentPlayingIndex always indexes the track list, while currentShuffleIndex indexes the shuffle
 * order, and the entry at that slot gives a track position. Each insert, remove or move shifts
 * both cursors and renumbers shuffle entries so they keep naming the same tracks. The add methods
 * ask the controller about the zone to decide whether to extend the running queue or replace it
 * and start playback. Next, previous and retry logic pick a track position from the repeat and
 * shuffle modes, and most methods serialize on one shared lock.
 */
package com.solrovia.playfi.queue;

import android.support.v4.util.Pair;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayModeEnum;
import com.solrovia.playfi.sdk.controller.TrackInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayFiPlayQueue
{

	private final String name;
	private final PlaybackController playbackController;
	/**
	 * Position in playQueue of the current track, in both modes; playCurrentQueueAtIndex assigns
	 * it even when the position turns out to be out of range.
	 */
	private int currentPlayingIndex;
	/**
	 * Slot in shuffledIndices of the current track; it only has meaning while shuffle is on, and
	 * rebuilding or clearing the order resets it to 0.
	 */
	private int currentShuffleIndex;
	private boolean shuffleEnabled;
	private PlayModeEnum repeatMode;
	private final List<TrackInfo> playQueue;
	/**
	 * Each entry is a playQueue position, so whenever tracks shift in playQueue, every entry at or
	 * after the shift point must be renumbered by the same amount.
	 */
	private final List<Integer> shuffledIndices;
	/**
	 * Java monitors are reentrant, so nested calls between locked methods, such as
	 * goToCurrentTrack into startCurrentPlayQueueFromIndex, take this lock again without blocking.
	 */
	private final Object lock = new Object();

	public PlayFiPlayQueue( String name, PlaybackController playbackController )
	{
		this.name = name;
		this.playbackController = playbackController;
		this.playQueue = Collections.synchronizedList( new ArrayList<>() );
		this.shuffledIndices = Collections.synchronizedList( new ArrayList<>() );
		this.repeatMode = PlayModeEnum.REPEAT_OFF;
	}



	/**
	 * The zone is stopped only when one is given, so a null zone empties the queue without
	 * touching playback; both cursors return to 0 so the next add starts at the head.
	 */
	public PlayQueueResult clearPlayQueue( ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "clearPlayQueue" );
			if( zoneEnum != null )
			{
				stopPlayback( zoneEnum );
			}
			playQueue.clear();
			shuffledIndices.clear();
			currentPlayingIndex = 0;
			currentShuffleIndex = 0;
			return PlayQueueResult.NO_ERROR;
		}
	}

	/**
	 * Appends the batch when the zone can queue; otherwise it replaces the queue and plays from
	 * the batch's first track via startTracks. An empty batch returns INVALID_METADATA and changes
	 * nothing.
	 */
	public PlayQueueResult addTracksToEndOfQueue( List<TrackInfo> tracksToAdd, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTracksToEndOfQueue - " + tracksToAdd.size() );
			final PlayQueueResult result;
			if( tracksToAdd.size() < 1 )
			{
				result = PlayQueueResult.INVALID_METADATA;
			}
			else if( isZoneAvailable( zoneEnum ) && isZoneQueueable( zoneEnum ) )
			{
				playQueue.addAll( tracksToAdd );
				if( isShuffleEnabled() )
				{
					// Starting after the current slot mixes the new positions in with tracks not
					// yet played and leaves played slots fixed. Example: 3 tracks in order [2,0,1]
					// at slot 0; adding 2 appends entries 3 and 4, then shuffles slots 1 to 4.
					reshuffleFromIndex( currentShuffleIndex + 1 );
				}
				result = PlayQueueResult.NO_ERROR;
			}
			else
			{
				result = startTracks( tracksToAdd, 0, zoneEnum );
			}
			return result;
		}
	}

	/**
	 * Puts one track right after the current one when the zone can queue; otherwise puts it at the
	 * head and plays from position 0.
	 */
	public PlayQueueResult addTrackToNextInQueue( TrackInfo metaDataToAdd, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToNextInQueue - " + metaDataToAdd.getSongName() );
			if( isZoneAvailable( zoneEnum ) && isZoneQueueable( zoneEnum ) )
			{
				if( (currentPlayingIndex >= 0) && (currentPlayingIndex < playQueue.size()) )
				{
					final int queuePositionToAdd = currentPlayingIndex + 1;
					PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToNextInQueue - queuePositionToAdd: " + queuePositionToAdd );
					playQueue.add( queuePositionToAdd, metaDataToAdd );
					if( isShuffleEnabled() )
					{
						final int shufflePositionToAdd = currentShuffleIndex + 1;
						PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToNextInQueue - shufflePositionToAdd: " + shufflePositionToAdd );
						// Entries at or past the insert point are bumped so they still name the
						// same tracks, then the new position goes into the next shuffle slot.
						// Example: playing position 1, order [1,3,0,2] at slot 0; inserting at 2
						// gives [1,4,0,3], then [1,2,4,0,3].
						for( int i = 0; i < shuffledIndices.size(); i++ )
						{
							final int value = (int) shuffledIndices.get( i );
							PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToNextInQueue - i: " + i + ", value: " + value );
							if( value >= queuePositionToAdd )
							{
								shuffledIndices.set( i, value + 1 );
								PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToNextInQueue - value incremented: " + shuffledIndices.get( i ) );
							}
						}
						PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToNextInQueue - added " + queuePositionToAdd + " to " + shufflePositionToAdd );
						shuffledIndices.add( shufflePositionToAdd, queuePositionToAdd );
					}
				}
				else
				{
					// With an empty queue and both cursors at 0, this gives one track and the
					// shuffle order [0].
					PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToNextInQueue - nothing in queue adding to " + currentPlayingIndex );
					playQueue.add( metaDataToAdd );
					shuffledIndices.add( currentShuffleIndex );
				}
			}
			else
			{
				playQueue.add( 0, metaDataToAdd );
				// The cursor is set before the rebuild because createShuffledPlayQueue pins that
				// position in slot 0.
				currentPlayingIndex = 0;
				if( isShuffleEnabled() )
				{
					createShuffledPlayQueue( true );
				}
			}
			final PlayQueueResult result;
			// The zone is asked again after the change, and only if it still cannot queue is
			// position 0 started.
			if( !isZoneAvailable( zoneEnum ) || !isZoneQueueable( zoneEnum ) )
			{
				result = playCurrentQueueAtIndex( 0, zoneEnum );
			}
			else
			{
				result = PlayQueueResult.NO_ERROR;
			}
			return result;
		}
	}

	/**
	 * Inserts a batch after the current track when the zone can queue; otherwise it replaces the
	 * queue like startTracks. An empty batch returns INVALID_METADATA.
	 */
	public PlayQueueResult addTracksToNextInQueue( List<TrackInfo> tracksToAdd, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTracksToNextInQueue - " + tracksToAdd.size() );
			final PlayQueueResult result;
			if( tracksToAdd.size() < 1 )
			{
				result = PlayQueueResult.INVALID_METADATA;
			}
			else if( isZoneAvailable( zoneEnum ) && isZoneQueueable( zoneEnum ) )
			{
				final int oldQueueSize = playQueue.size();
				// The clamp keeps the insert point inside the list: with 3 tracks and the cursor
				// at 5, the batch goes in at position 3.
				final int queuePositionToAdd = Math.min( currentPlayingIndex + 1, oldQueueSize );
				PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToNextInQueue - queuePositionToAdd: " + queuePositionToAdd );
				playQueue.addAll( queuePositionToAdd, tracksToAdd );
				if( isShuffleEnabled() )
				{
					// reshuffleFromIndex appends indices for the grown size and reshuffles past
					// the current slot; the loop below then renumbers entries to the new positions.
					reshuffleFromIndex( currentShuffleIndex + 1 );
					final int addedCount = tracksToAdd.size();
					for( int i = 0; i < shuffledIndices.size(); i++ )
					{
						final int value = (int) shuffledIndices.get( i );
						// This test must come first, because the appended values also pass the
						// second one. Example: 4 old tracks with two inserted at position 2;
						// appended entries 4 and 5 become 2 and 3, and old entries 2 and 3 become
						// 4 and 5.
						if( value >= oldQueueSize )
						{
							shuffledIndices.set( i, queuePositionToAdd + (value - oldQueueSize) );
						}
						else if( value >= queuePositionToAdd )
						{
							shuffledIndices.set( i, value + addedCount );
						}
					}
				}
				result = PlayQueueResult.NO_ERROR;
			}
			else
			{
				result = startTracks( tracksToAdd, 0, zoneEnum );
			}
			return result;
		}
	}

	public PlayQueueResult addTrackToEndOfQueue( TrackInfo metaDataToAdd, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToEndOfQueue - " + metaDataToAdd.getSongName() );
			playQueue.add( metaDataToAdd );
			// The new entry is the shuffle order's length before the add, so it names the new
			// track only when both lists had the same length; it is appended in both modes.
			shuffledIndices.add( shuffledIndices.size() );
			final PlayQueueResult result;
			if( !isZoneAvailable( zoneEnum ) || !isZoneQueueable( zoneEnum ) )
			{
				result = playCurrentQueueAtIndex( 0, zoneEnum );
			}
			else
			{
				result = PlayQueueResult.NO_ERROR;
			}
			return result;
		}
	}

	/**
	 * Accepts positions from 0 up to the list size, where the size itself appends; any other index
	 * returns INVALID_METADATA and leaves everything unchanged.
	 */
	public PlayQueueResult addTrackToIndexInQueue( TrackInfo metaDataToAdd, int index, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToIndexInQueue - index: " + index + ", zoneEnum: " + zoneEnum );
			final PlayQueueResult result;
			final int listSize = playQueue.size();
			if( (index >= 0) && (index <= listSize) )
			{
				PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToIndexInQueue - start - mCurrentPlayingIndex: " + currentPlayingIndex + ", mCurrentShuffleIndex: " + currentShuffleIndex );
				playQueue.add( index, metaDataToAdd );
				// A cursor at or after the insert point moves right with its track, unless the
				// list was empty. Example: playing position 2 with an insert at 1 gives cursor 3.
				if( (index <= currentPlayingIndex) && (listSize > 0) )
				{
					currentPlayingIndex++;
				}
				PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToIndexInQueue - incremented? - mCurrentPlayingIndex: " + currentPlayingIndex );

				if( isShuffleEnabled() )
				{
					// Example: order [1,0,2] at slot 0 with an insert at 1 bumps the entries to
					// [2,0,3], then becomes [2,1,0,3]; the shuffle cursor stays at 0 because slot
					// 1 is past it.
					for( int i = 0; i < shuffledIndices.size(); i++ )
					{
						final int value = (int) shuffledIndices.get( i );
						PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToIndexInQueue - i: " + i + ", value: " + value );
						if( value >= index )
						{
							shuffledIndices.set( i, value + 1 );
							PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToIndexInQueue - value incremented: " + shuffledIndices.get( i ) );
						}
					}
					shuffledIndices.add( index, index );
					if( (index <= currentShuffleIndex) && (listSize > 0) )
					{
						currentShuffleIndex++;
					}
					PlayFiLogger.log( "PlayFiPlayQueue - " + name, "addTrackToIndexInQueue - incremented? - mCurrentShuffleIndex: " + currentShuffleIndex );
				}

				if( !isZoneAvailable( zoneEnum ) || !isZoneQueueable( zoneEnum ) )
				{
					result = playCurrentQueueAtIndex( 0, zoneEnum );
				}
				else
				{
					result = PlayQueueResult.NO_ERROR;
				}
			}
			else
			{
				result = PlayQueueResult.INVALID_METADATA;
			}

			return result;
		}
	}

	/**
	 * Returns the removed track or null, plus true unless a replay of the current track failed.
	 * The index is a shuffle slot with shuffle on and a track position otherwise; an out-of-range
	 * index removes nothing and returns null with true.
	 */
	public Pair<TrackInfo, Boolean> removeTrackFromQueue( int index, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "removeTrackFromQueue - removeIndex: " + index );
			final Pair<TrackInfo, Boolean> result;
			TrackInfo removedMetaData = null;
			if( isShuffleEnabled() )
			{
				PlayQueueResult error = PlayQueueResult.NO_ERROR;
				if( (index >= 0) && (index < shuffledIndices.size()) )
				{
					// remove(int) removes by slot and returns the stored track position.
					final int metaDataIndex = shuffledIndices.remove( index );
					PlayFiLogger.log( "PlayFiPlayQueue - " + name, "removeTrackFromQueue - metaDataIndex: " + metaDataIndex );

					if( (metaDataIndex >= 0) && (metaDataIndex < playQueue.size()) )
					{
						removedMetaData = playQueue.remove( metaDataIndex );
						PlayFiLogger.log( "PlayFiPlayQueue - " + name, "removeTrackFromQueue - metaDataIndex: " + metaDataIndex + ", mCurrentPlayingIndex: " + currentPlayingIndex + ", removedMetaData: " + removedMetaData );
						if( metaDataIndex < currentPlayingIndex )
						{
							currentPlayingIndex--;
						}
						// Example: in order [2,0,3,1], removing slot 1 drops track position 0 and
						// leaves [2,3,1], which renumbers to [1,2,0].
						for( int i = 0; i < shuffledIndices.size(); i++ )
						{
							final int value = (int) shuffledIndices.get( i );
							PlayFiLogger.log( "PlayFiPlayQueue - " + name, "removeTrackFromQueue(shuffle) - i: " + i + ", value: " + value );
							if( value >= metaDataIndex )
							{
								shuffledIndices.set( i, value - 1 );
								PlayFiLogger.log( "PlayFiPlayQueue - " + name, "removeTrackFromQueue(shuffle) - value decremented: " + shuffledIndices.get( i ) );
							}
						}
					}
					// The cursor now points at the following entry, so goToCurrentTrack starts it,
					// or leaves it current if the zone is busy. An index past the end makes it retry
					// forward.
					if( index == currentShuffleIndex )
					{
						error = goToCurrentTrack( true, zoneEnum );
					}
					else if( index < currentShuffleIndex )
					{
						currentShuffleIndex--;
					}
				}
				PlayFiLogger.log( "PlayFiPlayQueue - " + name, "removeTrackFromQueue(shuffle) - error: " + error );
				result = new Pair<>(removedMetaData, error == PlayQueueResult.NO_ERROR);
				// Any result from goToCurrentTrack other than NO_ERROR, including a busy zone,
				// also stops the zone.
				if( !result.second )
				{
					stopPlayback( zoneEnum );
				}
			}
			else
			{
				PlayQueueResult error = PlayQueueResult.NO_ERROR;
				if( (index >= 0) && (index < playQueue.size()) )
				{
					removedMetaData = playQueue.remove( index );
					if( index == currentPlayingIndex )
					{
						error = goToCurrentTrack( true, zoneEnum );
					}
					else if( index < currentPlayingIndex )
					{
						currentPlayingIndex--;
					}
				}
				PlayFiLogger.log( "PlayFiPlayQueue - " + name, "removeTrackFromQueue - error: " + error );
				result = new Pair<>( removedMetaData, error == PlayQueueResult.NO_ERROR );
				if( !result.second )
				{
					stopPlayback( zoneEnum );
				}
			}
			return result;
		}
	}

	/**
	 * Reads the cursor without taking the lock; createShuffledPlayQueue calls it while holding the
	 * lock.
	 */
	public int getCurrentMetaDataIndex()
	{
		PlayFiLogger.log( "PlayFiPlayQueue - " + name, "getCurrentMetaDataIndex - " + currentPlayingIndex );
		return currentPlayingIndex;
	}

	public int getCurrentShuffleIndex()
	{
		return currentShuffleIndex;
	}

	/**
	 * Cursor into whatever getActivePlayQueue returns: a shuffle slot with shuffle on, a track
	 * position otherwise.
	 */
	public int getCurrentIndex()
	{
		synchronized( lock )
		{
			final int currentIndex;
			if( isShuffleEnabled() )
			{
				currentIndex = getCurrentShuffleIndex();
			}
			else
			{
				currentIndex = getCurrentMetaDataIndex();
			}
			return currentIndex;
		}
	}

	public List<TrackInfo> getPlayQueue()
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "getPlayQueue" );
			// The list is copied under the lock, but the TrackInfo objects are shared, so later
			// updateCurrentPlayQueuePlaylistId changes show through the copy.
			return new ArrayList<>( playQueue );
		}
	}

	/**
	 * Entries outside the track list are dropped, so the result can be shorter than the shuffle
	 * order.
	 */
	public List<TrackInfo> getShuffledPlayQueue()
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "getShuffledPlayQueue" );
			final List<TrackInfo> shuffledPlayQueue = new ArrayList<>();
			for( int index : shuffledIndices )
			{
				if( (index >= 0) && (index < playQueue.size()) )
				{
					shuffledPlayQueue.add( playQueue.get( index ) );
				}
			}
			return shuffledPlayQueue;
		}
	}

	public List<TrackInfo> getActivePlayQueue()
	{
		synchronized( lock )
		{
			final List<TrackInfo> activeQueue;
			if( isShuffleEnabled() )
			{
				activeQueue = getShuffledPlayQueue();
			}
			else
			{
				activeQueue = getPlayQueue();
			}
			return activeQueue;
		}
	}

	/**
	 * Replaces the queue and plays from startIndex only when the zone is unavailable or idle; a
	 * busy zone gets PLAYER_IS_BUSY and the queue is left untouched. An empty list always fails,
	 * since 0 is not below its size.
	 */
	public PlayQueueResult startTracks( List<TrackInfo> tracksToAdd, int startIndex, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "startTracks - tracks: " + tracksToAdd.size() + ", index: " + startIndex + ", zone: " + zoneEnum );
			final PlayQueueResult result;
			if( (startIndex >= tracksToAdd.size()) || (startIndex < 0) )
			{
				result = PlayQueueResult.INVALID_METADATA;
			}
			else if( !isZoneAvailable( zoneEnum ) || isZoneIdle( zoneEnum ) )
			{
				playQueue.clear();
				playQueue.addAll( tracksToAdd );

				if( isShuffleEnabled() )
				{
					// The start track is the one pinned at shuffle slot 0.
					currentPlayingIndex = startIndex;
					// createShuffledPlayQueue reads currentPlayingIndex, so it must be assigned
					// first; the rebuild also resets the shuffle cursor to 0.
					createShuffledPlayQueue( true );
				}

				result = playCurrentQueueAtIndex( startIndex, zoneEnum );
			}
			else
			{
				result = PlayQueueResult.PLAYER_IS_BUSY;
			}
			return result;
		}
	}

	/**
	 * The index is a shuffle slot with shuffle on and a track position otherwise; a busy zone
	 * returns PLAYER_IS_BUSY and neither cursor moves.
	 */
	public PlayQueueResult startCurrentPlayQueueFromIndex( int index, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "startCurrentPlayQueueFromIndex - index: " + index + ", zone: " + zoneEnum );
			final PlayQueueResult result;
			if( (index < 0) || (index >= playQueue.size()) || (playQueue.size() == 0) )
			{
				result = PlayQueueResult.INVALID_METADATA;
			}
			else if( !isZoneAvailable( zoneEnum ) || isZoneIdle( zoneEnum ) )
			{
				if( isShuffleEnabled() )
				{
					currentShuffleIndex = index;
					// Example: order [3,0,2,1] with index 1 sets the shuffle cursor to 1 and plays
					// track position 0.
					index = (int) shuffledIndices.get( index );
				}
				result = playCurrentQueueAtIndex( index, zoneEnum );
			}
			else
			{
				result = PlayQueueResult.PLAYER_IS_BUSY;
			}

			return result;
		}
	}

	public PlayQueueResult restartPlayQueue( boolean startOfQueue, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "restartPlayQueue - start: " + startOfQueue + ", zone: " + zoneEnum );
			final PlayQueueResult result;
			// An empty list gives -1 here and so INVALID_METADATA; the zone state is not checked,
			// unlike in startTracks.
			int index = startOfQueue ? 0 : playQueue.size() - 1;
			if( (index >= playQueue.size()) || (index < 0) )
			{
				result = PlayQueueResult.INVALID_METADATA;
			}
			else
			{
				if( isShuffleEnabled() )
				{
					// A full new order is drawn with no track pinned and the cursor at 0, so the
					// track played is the one in slot 0 of that order.
					createShuffledPlayQueue( false );
					currentPlayingIndex = index;
					index = (int) shuffledIndices.get( currentShuffleIndex );
				}
				result = playCurrentQueueAtIndex( index, zoneEnum );
			}
			return result;
		}
	}


	// NOTE: index here is actual queue index, not shuffle index
	private PlayQueueResult playCurrentQueueAtIndex( int index, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "playCurrentQueueAtIndex - zone: " + zoneEnum + ", index: " + index );
			final PlayQueueResult result;
			// The cursor moves before the range check, so it also moves on a failed attempt;
			// retries rely on this to step on from the last position they tried.
			currentPlayingIndex = index;
			if( playQueue.size() > currentPlayingIndex )
			{
				TrackInfo trackToPlay = playQueue.get( currentPlayingIndex );
				result = startPlayingMetaData( trackToPlay, zoneEnum );
			}
			else
			{
				result = PlayQueueResult.INVALID_METADATA;
			}
			return result;
		}
	}

	private PlayQueueResult attemptToPlayTrackAfterFail( boolean bNextTrack, boolean bUserManuallySelected, ControllerEnums.ZoneType zoneEnum )
	{
		// Runs under the lock taken by the navigation methods that call it. Each round steps from
		// the cursor the failed attempt left, so up to 10 rounds walk past unplayable tracks.
		// Example without shuffle: 5 tracks and a failure at 2; the rounds try 3, then 4, and if 4
		// also fails the queue ends without REPEAT_ALL or wraps to 0 with it.
		PlayFiLogger.log( "PlayFiPlayQueue - " + name, "attemptToPlayTrackAfterFail - bNextTrack: " + bNextTrack + ", bUserManuallySelected: " + bUserManuallySelected + ", zone: " + zoneEnum );
		PlayQueueResult result;
		if( getRepeatMode() == PlayModeEnum.REPEAT_ONE && !bUserManuallySelected )
		{
			// If we are set to repeat only one track and we end up here after trying to auto-advance to the next track
			// then simply stop playback.
			stopPlayback( zoneEnum );
			result = PlayQueueResult.END_OF_PLAY_QUEUE;
		}
		else
		{
			int retryAttempts = 10;
			int index;
			for( int i = 0; i < retryAttempts; i++ )
			{
				AtomicBoolean endOfPlayQueueReachedAtError = new AtomicBoolean( false );
				if( bNextTrack )
				{
					index = getNextTrackIndex( bUserManuallySelected, endOfPlayQueueReachedAtError );
				}
				else
				{
					index = getPreviousTrackIndex( endOfPlayQueueReachedAtError, zoneEnum );
				}
				if( endOfPlayQueueReachedAtError.get() )
				{
					stopPlayback( zoneEnum );
					return PlayQueueResult.END_OF_PLAY_QUEUE;
				}
				result = playCurrentQueueAtIndex( index, zoneEnum );
				if( result == PlayQueueResult.NO_ERROR )
				{
					return result;
				}
			}
			// All attempts failed, stop playback
			PlayFiLogger.logError( "PlayFiPlayQueue - " + name, "attemptToPlayTrackAfterFail - failed attempt to play next track after " + retryAttempts + " tries." );
			stopPlayback( zoneEnum );
			result = PlayQueueResult.END_OF_PLAY_QUEUE;
		}
		return result;
	}

	public PlayQueueResult goToCurrentTrack( boolean userManuallySelected, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			// Replays the track at the active cursor, which is the shuffle slot or the track
			// position. An empty queue resets both cursors and returns END_OF_PLAY_QUEUE without
			// touching the zone.
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "goToCurrentTrack - userSelected: " + userManuallySelected + ", zone: " + zoneEnum );
			PlayQueueResult error = PlayQueueResult.NO_ERROR;
			if( playQueue.isEmpty() )
			{
				currentPlayingIndex = 0;
				currentShuffleIndex = 0;
				error = PlayQueueResult.END_OF_PLAY_QUEUE;
			}
			else
			{
				int startIndex = isShuffleEnabled() ? currentShuffleIndex : currentPlayingIndex;
				error = startCurrentPlayQueueFromIndex( startIndex, zoneEnum );

				// Only errors other than end of queue and a busy zone are retried, moving forward. A
				// busy zone did not try the track, so skipping it would pass over the current one.
				if( (error != PlayQueueResult.END_OF_PLAY_QUEUE) && (error != PlayQueueResult.NO_ERROR) && (error != PlayQueueResult.PLAYER_IS_BUSY) )
				{
					PlayFiLogger.logError( "PlayFiPlayQueue - " + name, "goToCurrentTrack error on startCurrentPlayQueueFromIndex - " + startIndex + ", error: " + error );
					error = attemptToPlayTrackAfterFail( true, userManuallySelected, zoneEnum );
				}

				// Any final failure other than a busy zone resets both cursors to the start; a busy
				// zone leaves them on the track that is now current.
				if( (error != PlayQueueResult.NO_ERROR) && (error != PlayQueueResult.PLAYER_IS_BUSY) )
				{
					currentPlayingIndex = 0;
					currentShuffleIndex = 0;
				}
			}
			return error;
		}
	}

	public PlayQueueResult goToNextTrack( boolean bUserManuallySelected, ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			// getNextTrackIndex may already have moved the shuffle cursor, while
			// playCurrentQueueAtIndex moves currentPlayingIndex; reaching the end without
			// REPEAT_ALL stops the zone.
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "goToNextTrack - userSelected: " + bUserManuallySelected + ", zone: " + zoneEnum );
			PlayQueueResult error;
			final AtomicBoolean endOfPlayQueueReachedAtError = new AtomicBoolean( false );
			int index = getNextTrackIndex( bUserManuallySelected, endOfPlayQueueReachedAtError );

			if( endOfPlayQueueReachedAtError.get() )
			{
				stopPlayback( zoneEnum );
				error = PlayQueueResult.END_OF_PLAY_QUEUE;
			}
			else
			{
				error = playCurrentQueueAtIndex( index, zoneEnum );
				if( (error != PlayQueueResult.END_OF_PLAY_QUEUE) && (error != PlayQueueResult.NO_ERROR) )
				{
					PlayFiLogger.logError( "PlayFiPlayQueue - " + name, "goToNextTrack error on playCurrentQueueAtIndex - " + index + ", error: " + error );
					// Don't stop playback on the first failure; the retry stops it if all attempts fail
					error = attemptToPlayTrackAfterFail( true, bUserManuallySelected, zoneEnum );
				}
			}
			return error;
		}
	}

	public PlayQueueResult goToPreviousTrack( ControllerEnums.ZoneType zoneEnum )
	{
		synchronized( lock )
		{
			// The retry is marked as user-selected, so REPEAT_ONE never turns it into an immediate
			// stop.
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "goToPreviousTrack - " + zoneEnum );
			PlayQueueResult error;
			final AtomicBoolean endOfPlayQueueReachedAtError = new AtomicBoolean( false );
			int index = getPreviousTrackIndex( endOfPlayQueueReachedAtError, zoneEnum );
			if( endOfPlayQueueReachedAtError.get() )
			{
				stopPlayback( zoneEnum );
				error = PlayQueueResult.END_OF_PLAY_QUEUE;
			}
			else
			{
				error = playCurrentQueueAtIndex( index, zoneEnum );
				if( (error != PlayQueueResult.END_OF_PLAY_QUEUE) && (error != PlayQueueResult.NO_ERROR) )
				{
					PlayFiLogger.logError( "PlayFiPlayQueue - " + name, "goToPreviousTrack error on playCurrentQueueAtIndex - " + index + ", error: " + error );
					// Don't stop playback on the first failure; the retry stops it if all attempts fail
					error = attemptToPlayTrackAfterFail( false, true, zoneEnum );
				}
			}
			return error;
		}
	}

	// NOTE: this returns metadata index
	@SuppressWarnings("SuspiciousMethodCalls")
	protected int getNextTrackIndex( boolean isManualSkip, AtomicBoolean errorEndOfPlayQueueReached )
	{
		// Finds the following track position without playing it. The flag, not the return value,
		// marks the end, so callers must check it before using the index. Only the shuffle cursor
		// can move here. Example: order [2,0,3,1] at slot 1 moves to slot 2 and returns 3; at slot
		// 3, REPEAT_ALL draws a fresh order and returns its slot 0, and otherwise the flag is set.
		PlayFiLogger.log( "PlayFiPlayQueue - " + name, "getNextTrackIndex" );
		int index = 0;
		PlayModeEnum repeatMode = getRepeatMode();
		boolean shuffleMode = isShuffleEnabled();

		if( repeatMode == PlayModeEnum.REPEAT_ONE && !isManualSkip )
		{
			// this is not manual skip and repeat mode is on repeat one
			index = currentPlayingIndex;
		}
		else if( shuffleMode )
		{
			if( shuffledIndices.isEmpty() || shuffledIndices.size() != playQueue.size() )
			{
				// if the shuffled play queue is empty or out of sync with the play queue, create one
				createShuffledPlayQueue( true );
			}
			// After any rebuild above, both lists have the same length and the cursor sits at slot
			// 0, so this test detects the last shuffle slot.
			if( currentShuffleIndex + 1 >= playQueue.size() )
			{
				// if we're reaching the end of queue, reshuffle and start at beginning of queue
				if( repeatMode == PlayModeEnum.REPEAT_ALL )
				{
					createShuffledPlayQueue( false );
					index = shuffledIndices.get( currentShuffleIndex );
				}
				else
				{
					errorEndOfPlayQueueReached.set( true );
				}
			}
			else
			{
				// play to the next index of the shuffled play queue
				currentShuffleIndex++;

				if( currentShuffleIndex >= shuffledIndices.size() )
				{
					// should never hit this
					currentShuffleIndex = 0;
					errorEndOfPlayQueueReached.set( true );
				}
				index = shuffledIndices.get( currentShuffleIndex );
			}
		}
		else
		{
			if( currentPlayingIndex + 1 >= playQueue.size() )
			{
				// if we're reaching the end of queue, jump back to beginning of queue
				if( repeatMode == PlayModeEnum.REPEAT_ALL )
				{
					index = 0;
				}
				else
				{
					errorEndOfPlayQueueReached.set( true );
				}
			}
			else
			{
				index = currentPlayingIndex + 1;
			}
		}

		return index;
	}

	// NOTE: this returns metadata index
	@SuppressWarnings( "SuspiciousMethodCalls" )
	protected int getPreviousTrackIndex( AtomicBoolean errorEndOfPlayQueueReached, ControllerEnums.ZoneType zoneEnum )
	{
		// Finds the preceding track position without playing it. A zone status of 4 or more
		// returns the current position. At the start of either order, REPEAT_ALL wraps to the last
		// entry; without it the flag is set and the current position is returned. Example: order
		// [2,0,1] at slot 0 with REPEAT_ALL moves to slot 2 and returns 1.
		PlayFiLogger.log( "PlayFiPlayQueue - " + name, "getPreviousTrackIndex" );
		int index = currentPlayingIndex;
		if( getZoneStatus( zoneEnum ) >= 4 )
		{
			// stay on the current track
		}
		else
		{
			PlayModeEnum repeatMode = getRepeatMode();
			boolean shuffleMode = isShuffleEnabled();

			if( shuffleMode )
			{
				if( shuffledIndices.isEmpty() || shuffledIndices.size() != playQueue.size() )
				{
					// if the shuffled play queue is empty or out of sync with the play queue, create one
					createShuffledPlayQueue( true );
				}
				if( (currentShuffleIndex < 1) )
				{
					// if we're reaching the beginning of queue, jump to end of queue in repeat all mode
					if( repeatMode == PlayModeEnum.REPEAT_ALL )
					{
						currentShuffleIndex = shuffledIndices.size() - 1;
						index = shuffledIndices.get( currentShuffleIndex );
					}
					else
					{
						errorEndOfPlayQueueReached.set( true );
					}
				}
				else
				{
					currentShuffleIndex--;
					index = shuffledIndices.get( currentShuffleIndex );
				}
			}
			else
			{
				if( (currentPlayingIndex == 0) )
				{
					// if we're reaching the beginning of queue, jump to end of queue
					// but we only automatically jump if in repeat all mode otherwise
					// we stop at the beginning of queue
					if( repeatMode == PlayModeEnum.REPEAT_ALL )
					{
						index = playQueue.size() - 1;    // just go to last track
					}
					else
					{
						errorEndOfPlayQueueReached.set( true );
					}
				}
				else
				{
					index--;
				}
			}
		}

		return index;
	}


	public PlayModeEnum getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode( PlayModeEnum repeatMode )
	{
		PlayFiLogger.log( "PlayFiPlayQueue - " + name, "setRepeatMode - " + repeatMode );
		this.repeatMode = repeatMode;
	}

	public boolean isShuffleEnabled()
	{
		return shuffleEnabled;
	}

	/**
	 * Turning shuffle on draws a new order with the current track pinned at slot 0, so playback
	 * continues in place, and calling it again with true reshuffles. Turning it off discards the
	 * order.
	 */
	public void setShuffleEnabled( boolean shuffle )
	{
		PlayFiLogger.log( "PlayFiPlayQueue - " + name, "setShuffle - " + shuffle );
		this.shuffleEnabled = shuffle;
		if( this.shuffleEnabled )
		{
			createShuffledPlayQueue( true );
		}
		else
		{
			clearShuffledPlayQueue();
		}
	}

	/**
	 * Rebuilds the order as a Fisher-Yates permutation of all track positions and resets the
	 * cursor to 0. With removeCurrentTrack, the current position is taken out before the shuffle
	 * and put back at slot 0; a cursor outside the list pins nothing. Example: 4 tracks playing 2;
	 * [0,1,3] shuffles to, say, [3,0,1], giving [2,3,0,1].
	 */
	protected void createShuffledPlayQueue( boolean removeCurrentTrack )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "createShuffledPlayQueue - " + removeCurrentTrack );
			currentShuffleIndex = 0;

			shuffledIndices.clear();
			int playQueueSize = playQueue.size();
			int startIndex = getCurrentMetaDataIndex();
			for( int i = 0; i < playQueueSize; i++ )
			{
				shuffledIndices.add( i );
			}
			if( removeCurrentTrack )
			{
				// remove(int) removes by slot; before the shuffle the list holds 0..n-1 in order,
				// so the slot equals the track position.
				if( startIndex < shuffledIndices.size() )
				{
					// Remove current track
					shuffledIndices.remove( startIndex );
				}
			}

			// A nanoTime seed gives a new order on each call; each step swaps slot i with a random
			// slot from 0 to i.
			Random rnd = new Random( System.nanoTime() );
			for( int i = shuffledIndices.size() - 1; i > 0; i-- )
			{
				int index = rnd.nextInt( i + 1 );
				int tempIndex = shuffledIndices.get( i );
				shuffledIndices.set( i, shuffledIndices.get( index ) );
				shuffledIndices.set( index, tempIndex );
			}

			if( removeCurrentTrack )
			{
				if( startIndex < playQueueSize )
				{
					// Add current track back to start of the list
					shuffledIndices.add( 0, startIndex );
				}
			}
		}
	}

	/**
	 * Fills a shorter order up to the track-list length by appending the missing positions, then
	 * shuffles only the slots from indexToStart on, so played and current slots stay where they
	 * are. An order that is already long enough is left alone. Example: [2,0,1] with 5 tracks and
	 * start 1 becomes [2,0,1,3,4], then slots 1 to 4 are shuffled.
	 */
	protected void reshuffleFromIndex( int indexToStart )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "reshuffleFromIndex - indexToStart: " + indexToStart );
			int playQueueSize = playQueue.size();
			int shuffleSize = shuffledIndices.size();

			if( playQueueSize > shuffleSize )
			{
				for( int i = shuffleSize; i < playQueueSize; i++ )
				{
					shuffledIndices.add( i );
				}

				playQueueSize = shuffledIndices.size();

				if( indexToStart < playQueueSize )
				{
					Random rnd = new Random( System.nanoTime() );
					// subList is a view, so the swaps write straight into shuffledIndices.
					List<Integer> shuffledSubList = shuffledIndices.subList( indexToStart, shuffledIndices.size() );
					for( int i = shuffledSubList.size() - 1; i > 0; i-- )
					{
						int index = rnd.nextInt( i + 1 );
						int tempIndex = shuffledSubList.get( i );
						shuffledSubList.set( i, shuffledSubList.get( index ) );
						shuffledSubList.set( index, tempIndex );
					}
				}
			}
		}
	}

	protected void clearShuffledPlayQueue()
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "clearShuffledPlayQueue" );
			currentShuffleIndex = 0;
			shuffledIndices.clear();
		}
	}


	/**
	 * With shuffle on, only the shuffle order changes; otherwise the track itself moves. The
	 * cursor follows its track, and out-of-range indices are ignored. Example: five entries with
	 * the cursor at 2; moving 4 to 1 shifts the cursor to 3, and moving 0 to 3 shifts it to 1.
	 */
	public void movePlayQueueItem( int from, int to )
	{
		synchronized( lock )
		{
			if( shuffleEnabled )
			{
				if( (from >= 0) && (from < shuffledIndices.size()) && (to >= 0) && (to < shuffledIndices.size()) )
				{
					final Integer item = shuffledIndices.remove( from );
					shuffledIndices.add( to, item );
					PlayFiLogger.log( "PlayFiPlayQueue - ", "movePlayQueueItem(shuffle) - mCurrentShuffleIndex: " + currentShuffleIndex + ", from: " + from + ", to: " + to );
					// NOW, don't forget to handle currentShuffleIndex
					if( currentShuffleIndex == from )
					{
						// don't forget to move the index of currently PLAYING track too!
						PlayFiLogger.log( "PlayFiPlayQueue - ", "movePlayQueueItem(shuffle) -  mCurrentShuffleIndex == from" );
						currentShuffleIndex = to;
					}
					else if( (to <= currentShuffleIndex) && (from > currentShuffleIndex) )
					{
						// The now playing indicator needs to shift to the right, meaning currentShuffleIndex should increment
						PlayFiLogger.log( "PlayFiPlayQueue - ", "movePlayQueueItem(shuffle) -  moving track from GREATER position than now playing" );
						currentShuffleIndex++;
					}
					else if( (from < currentShuffleIndex) && (to >= currentShuffleIndex) )
					{
						// The now playing indicator needs to shift to the left
						PlayFiLogger.log( "PlayFiPlayQueue - ", "movePlayQueueItem(shuffle) -  moving track from LESSER position than now playing" );
						currentShuffleIndex--;
					}
					else
					{
						PlayFiLogger.log( "PlayFiPlayQueue - ", "movePlayQueueItem(shuffle) -  other condition?" );
					}
				}
			}
			else
			{
				if( (from >= 0) && (from < playQueue.size()) && (to >= 0) && (to < playQueue.size()) )
				{
					final TrackInfo metaData = playQueue.remove( from );
					playQueue.add( to, metaData );
					PlayFiLogger.log( "PlayFiPlayQueue - ", "movePlayQueueItem(normal) - mCurrentPlayingIndex: " + currentPlayingIndex + ", from: " + from + ", to: " + to );
					// don't forget to handle currentPlayingIndex
					if( currentPlayingIndex == from )
					{
						// don't forget to move the index of currently PLAYING track too!
						PlayFiLogger.log( "PlayFiPlayQueue - ", "movePlayQueueItem(normal) -  mCurrentPlayingIndex == from" );
						currentPlayingIndex = to;
					}
					else if( (to <= currentPlayingIndex) && (from > currentPlayingIndex) )
					{
						// The now playing indicator needs to shift to the right, meaning currentPlayingIndex should increment
						PlayFiLogger.log( "PlayFiPlayQueue - ", "movePlayQueueItem(normal) -  moving track from GREATER position than now playing" );
						currentPlayingIndex++;
					}
					else if( (from < currentPlayingIndex) && (to >= currentPlayingIndex) )
					{
						// The now playing indicator needs to shift to the left
						PlayFiLogger.log( "PlayFiPlayQueue - ", "movePlayQueueItem(normal) -  moving track from LESSER position than now playing" );
						currentPlayingIndex--;
					}
					else
					{
						PlayFiLogger.log( "PlayFiPlayQueue - ", "movePlayQueueItem(normal) -  other condition?" );

					}
				}
			}
		}
	}

	/**
	 * Tracks with no genre id are skipped; matching TrackInfo objects are changed in place, so
	 * earlier getPlayQueue copies see the new id too.
	 */
	public void updateCurrentPlayQueuePlaylistId( String oldPlaylistId, String newPlaylistId )
	{
		synchronized( lock )
		{
			PlayFiLogger.log( "PlayFiPlayQueue - " + name, "updateCurrentPlayQueuePlaylistId - oldId: " + oldPlaylistId + ", newId: " + newPlaylistId );
			// Loop through the play queue looking for matching playlist ID
			for( TrackInfo trackInfo : playQueue )
			{
				if( (trackInfo != null) && (trackInfo.getGenreId() != null) && trackInfo.getGenreId().contentEquals( oldPlaylistId ) )
				{
					trackInfo.setGenreId( newPlaylistId );
				}
			}
		}
	}

	/**
	 * The only place a track is started; the controller's result is returned unchanged, and that
	 * result drives the retry logic.
	 */
	private PlayQueueResult startPlayingMetaData( TrackInfo metaData, ControllerEnums.ZoneType zoneEnum )
	{
		PlayFiLogger.log( "PlayFiPlayQueue - " + name, "startPlayingMetaData - metaData: " + metaData.toString() + ", zone: " + zoneEnum );
		return playbackController.playTrack( metaData, zoneEnum );
	}

	private void stopPlayback( ControllerEnums.ZoneType zone )
	{
		playbackController.stopPlayback( zone );
	}

	private int getZoneStatus( ControllerEnums.ZoneType zone )
	{
		return playbackController.getZoneStatus( zone );
	}

	/**
	 * Each zone check asks the controller afresh, so the add methods see the zone state as it is
	 * after their own changes.
	 */
	private boolean isZoneAvailable( ControllerEnums.ZoneType zone )
	{
		return playbackController.isZoneAvailable( zone );
	}

	private boolean isZoneQueueable( ControllerEnums.ZoneType zone )
	{
		return playbackController.isZoneQueueable( zone );
	}

	private boolean isZoneIdle( ControllerEnums.ZoneType zone )
	{
		return playbackController.isZoneIdle( zone );
	}
}
