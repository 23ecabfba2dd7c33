package com.solrovia.playfi.juke.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.juke.playback.PlayTracksTask;
import com.solrovia.playfi.juke.ui.listener.CompletionListener;
import com.solrovia.playfi.juke.ui.JukeContextMenuDialogFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A common list fragment to handle the displaying of various Juke track data in
 *  a list of Track ListItems.  This fragment is intended to be inherited and the
 *  loadTracks() method implemented to load specific track data from Juke.
 *
 */
public abstract class JukeTrackListFragment extends ItemListFragment implements CompletionListener, PlayerStateListener {
	// Juke:
	protected JukeManager jukeManager;
	protected PlayerManager playerManager;
	protected ApplicationSingleton sessionManager;
	
	// Track Data:
  	protected TrackDataSet trackDataSet;
  	
  	// Playback:
  	private PlayTracksTask playTrackTask;
  	
  	// Zone the player listener was registered with:
  	private ZoneType registeredZone;
  	
  	// Shuffle item:

  	private boolean shuffleShown;
	
	public enum ListType {
		TYPE_NORMAL,
		TYPE_ALBUM,
		TYPE_QUEUE,
		TYPE_PLAYLIST
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// The singletons are fetched on attach so they are set before onCreate, onResume and the
		// list callbacks use them.
		playerManager = PlayerManager.getInstance();
		jukeManager = JukeManager.getInstance();
		sessionManager = ApplicationSingleton.getInstance();
	}
	
	@Override
	protected int getThemeResId() {
		return R.style.Theme_Juke;
	}
	
	/**
     * We have a menu item to show in action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	final int menuId = getMenuResId();
    	
    	// A negative id from getMenuResId() means no menu is inflated.
    	if (menuId >= 0) {
    		inflater.inflate(menuId, menu);
    	}
    }
    
    abstract protected int getMenuResId();
	
	/**
	 * Creates a simple view with text to display when this fragment has no data to display.
	 * 
	 * @param inflater LayoutInflater to use to inflate views.
	 * 
	 * @return The view to display.
	 * 
	 */
	@Override
	protected View createEmptyView(LayoutInflater inflater) {
		// The layout root must be a TextView, because it is cast to one below.
		View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
		
		((TextView) v).setText(getEmptyTextRes());
		
		return v;
	}
	
	@Override
	protected int getListOffset() {
		return -1;
	}
	
	@Override
	protected Object getData() {
		return trackDataSet;
	}
	
	@Override
	protected void handleLoadError(Intent intent) {
		// With no usable error code, only the generic load failure message is shown.
		if(intent == null || !intent.hasExtra("error_code_enum") 
				|| intent.getSerializableExtra("error_code_enum") == null) {
			Toast.makeText(getHostContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
		} else {
			JukeErrorCode ec = (JukeErrorCode) intent.getSerializableExtra("error_code_enum");
			
			// A host resolution failure shows no toast. Every other code is shown by its enum
			// name.
			if(ec != JukeErrorCode.COULD_NOT_RESOLVE_HOST) {
				Toast.makeText(getHostContext(), ec.name(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected int mergeResults(Intent intent) {
		int resultLength = 0;
		
		// get the result set from the intent
		TrackDataSet trackResultSet = (TrackDataSet)intent.getSerializableExtra("ResultSet");

		// A success broadcast can carry a null ResultSet, for example after
		// JUKEBOX_REQ_ERROR_NOT_FIND. It is then treated as an empty page.
		if(trackResultSet != null) {
			if(trackDataSet != null) {
				TrackDataSet combinedResultSet = new TrackDataSet();
				
				// The merged set keeps the links of the newest page only, so the "next" link
				// always points past the page just received.
				combinedResultSet.setTracks(org.apache.commons.lang3.ArrayUtils.addAll(trackDataSet.getTracks(), trackResultSet.getTracks()));	
				combinedResultSet.setLinks(trackResultSet.getLinks());
				
				trackDataSet = combinedResultSet;
			} else {
				trackDataSet = trackResultSet;
			}
			
			// Returns the size of the page just received, not the combined total. A null result
			// set leaves trackDataSet unchanged and returns 0.
			resultLength = (trackResultSet.getTracks()!= null ? trackResultSet.getTracks().length : 0);
		}
		
		return resultLength;
	}
	
	@Override
    protected void saveData(Bundle saveTo, String prefix) {
		saveTo.putSerializable(prefix, trackDataSet);
    }
	
	@Override
    protected void restoreData(Bundle restoreFrom, String prefix) {
		trackDataSet = (TrackDataSet)restoreFrom.getSerializable(prefix);
    }
	
	@Override
	public void clearPlayTask() {
		playTrackTask = null;
	}
	
	@Override
	protected List<ListItem> setParameter(Object param) {
		List<ListItem> listItems = new ArrayList<ListItem>();
		
		if(param != null) {
			// first param is TrackDataSet of data to set
			TrackDataSet trackDataSet = (TrackDataSet)param;
			
			Track[] tracks = trackDataSet.getTracks();
	  		int length = 0;
	  		
	  		if(tracks != null) {
	  			length = tracks.length;
	  		}
	  		
	  		if(length > 0) {
	  			ListItem listItem;
	  			
	  			// The shuffle row carries no Track item object and is counted by position only.
	  			// startPlayTask depends on it being first.
	  			if(hasShuffleItem()) {
	  				shuffleShown = true;
	  				listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_ICON);
	  				listItem.setTitle(getResources().getQuantityString(R.plurals.Tracks, length ,length));
	  				listItem.setIconResId(R.drawable.juke_list_item_shuffle);
	  				listItems.add(listItem);
	  			}
		  		
		  		for (Track track : tracks) {
		  			String trackName = track.getName();
		  			String artistName = track.getArtistName() != null ? track.getArtistName() : "";
		  			listItem = null;
		  			
		  			// A playlist's tracks show like a queue's: with art.
		  			switch(getListType()) {
		  			case TYPE_NORMAL:
		  				listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
		  				listItem.setArtUrl(RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "catalog:image-128x128"));
		  				break;
		  			case TYPE_ALBUM:
		  				listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
		  				break;
		  			case TYPE_QUEUE:
		  			case TYPE_PLAYLIST:
		  				listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
		  				listItem.setArtUrl(RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "catalog:image-128x128"));
		  				break;
		  			}
		  			

		  			if (listItem != null) {
		  				listItem.setTitle(trackName);
		  				listItem.setSubtitle(artistName);
		  				listItem.setItemFlags(getItemFlags());
		  				listItem.setItemObject(track);
		  				
		  				listItems.add(listItem);
		  			}
		  		}
	  		}
		}
  		
		return listItems;
	}
	
	/**
	 * Indicates if this list should have a "Shuffle All" item.
	 * 
	 * @return True if this list should have a "Shuffle All" item, false otherwise.
	 * 
	 */
	protected boolean hasShuffleItem() {
		return false;
	}
	
	@Override
	protected void refreshItems(Object param) {
		// Rebuilds from the stored trackDataSet rather than from param, and only while the shuffle
		// row is shown, so its track count stays current.
		if(shuffleShown && param != null) {
			setItems(setParameter(trackDataSet));
		}
	}
	
	/**
	 * Loads the track data to display in this list.
	 * 
	 * @return The loaded track data.
	 */
	protected abstract TrackDataSet loadTracks() throws JukeException;
	
	@Override
	protected BackgroundTask createLoader (int pageSize, int nextOffset) {
		// pageSize and nextOffset are not passed on. Each subclass's loadTracks() decides what to
		// fetch.
		return new LoadTracksTask();
	}
	
	/**
	 * This private task extends the BackgroundTask. Its job is to fetch track data via loadTracks(), 
	 *  saves the results, and broadcasts the outcome. 
	 */
	private class LoadTracksTask extends BackgroundTask {
		private TrackDataSet resultSet;
		
		@Override
		protected void handleResult(Object result) {
			broadcastResult((JukeErrorCode)result);
		}
		
		@Override
		protected Object runInBackground(Object[] params) {
			return loadData((Void[]) params);
		}
		
		protected JukeErrorCode loadData(Void... params) {
			JukeErrorCode jukeErrorCode = JukeErrorCode.SUCCESS;
			try {
				resultSet = JukeTrackListFragment.this.loadTracks();
			} catch (JukeException e) {
				jukeErrorCode = e.getErrorEnum();
			}
			return jukeErrorCode;
		}
		
		protected void broadcastResult(JukeErrorCode jukeErrorCode) {
			// Broadcast the result of the fetch
			if (jukeErrorCode == JukeErrorCode.SUCCESS) {
				Intent loadSuccessIntent = new Intent();
				loadSuccessIntent.setAction(JukeTrackListFragment.this.getLoadAction());
				loadSuccessIntent.putExtra("ResultSet", resultSet);
				// No more pages are requested once the result has no "next" link, or when the
				// result is null.
				loadSuccessIntent.putExtra("NoMoreData", resultSet == null || RelationUtils.getHrefUrl(resultSet.getLinks(), null, "next") == null);
				JukeTrackListFragment.this.getHostActivity().sendBroadcast(loadSuccessIntent);
			} else if (jukeErrorCode == JukeErrorCode.JUKEBOX_REQ_ERROR_NOT_FIND) {
				Intent loadSuccessIntent = new Intent();
				loadSuccessIntent.setAction(JukeTrackListFragment.this.getLoadAction());
				loadSuccessIntent.putExtra("ResultSet", resultSet);
				loadSuccessIntent.putExtra("NoMoreData", true);
				JukeTrackListFragment.this.getHostActivity().sendBroadcast(loadSuccessIntent);
				
			} else {
				Intent loadErrorIntent = new Intent();
				loadErrorIntent.setAction(JukeTrackListFragment.this.getErrorAction());
				loadErrorIntent.putExtra("error_code_enum", jukeErrorCode);
				JukeTrackListFragment.this.getHostActivity().sendBroadcast(loadErrorIntent);
			}
		}
	}
	
	
	/**
	 * Gets the item flags to use for the ListItems in this list.
	 * 
	 * @return The item flags to use for the list items.
	 */
	protected int getItemFlags() {
		return -1;
	}
	
	/**
	 * Gets the string resource for the empty text view, which is visible when the list is empty.
	 * 
	 * @return The string resource id of the empty text view.
	 */
	protected int getEmptyTextRes() {
		return R.string.No_Favorite_Data_Available;
	}
	
	@Override
	protected int getPageSize() {
		return 20;
	}
	
	/**
	 * Indicates if an item matching the currently playing track should not be treated as the playing item.
	 * 
	 * @return false to treat an item matching the currently playing track as the playing item
	 */
	protected boolean isPlayAllowed() {
		return false;
	}
	
	/**
	 * Indicates if the current track position must also match the item position.
	 */
	protected boolean isTrackIndexMatch() {
		return false;
	}
	
	/**
	 * Indicates if a ListItem should be enabled.
	 * 
	 * 
	 * @param item The ListItem in question.
	 * @param position The position of the item in question.
	 * 
	 * @return True if the ListItem in question should be enabled, false otherwise.
	 */
	@Override
	protected boolean isItemEnabled(ListItem item, int position) {
		// An item is enabled only while the current zone is playing or paused Juke media and the
		// item's play:track link equals that of the current track.
		boolean result = false;
		
		// If the player is playing or paused.
		if (playerManager.isPaused(sessionManager.getCurrentZone()) || playerManager.isPlaying(sessionManager.getCurrentZone())) {

			
			// If the current media type of the player is Juke and there is a current track
			if (playerManager.getMediaType(sessionManager.getCurrentZone()) == MediaType.JUKE_TRACK
					&& jukeManager.getCurrentTrack() != null) {

				Track track = (Track)item.getItemObject();

				// With index matching on, the same track elsewhere in the list stays disabled
				// unless JukeManager's position equals this item's position.
				if(isTrackIndexMatch()) {
					// if the current track id matches this, we are already the correct track
					if(track != null && RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "play:track").equals(RelationUtils.getHrefUrl(jukeManager.getCurrentTrack().getLinks(), jukeManager.getCurrentTrack().getLinkTemplates(), "play:track"))) {

						// if the current track position matches this one
						if(JukeManager.getInstance().getPosition() == position) {
							result = true;
						}
					}
				} else if(!isPlayAllowed()) {
					// if the current track id matches this, we are already the correct track
					if(track != null && RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "play:track").equals(RelationUtils.getHrefUrl(jukeManager.getCurrentTrack().getLinks(), jukeManager.getCurrentTrack().getLinkTemplates(), "play:track"))) {

						result = true;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * When an item is activated, attempt to start playback.  If the currently playing track is
	 *  selected, then just show the now playing view.
	 * 
	 * @param parent See OnItemClickListener.
	 * @param view See OnItemClickListener.
	 * @param position See OnItemClickListener.
	 * @param id See OnItemClickListener.
	 * @param listItem The ListItem activated.
	 */
	@Override
	protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
		if (listItem != null) {
			startTrack(position, listItem);
		}
	}
	
	/**
	 * Starts playback of a track list item.
	 * 
	 * @param position The position of the track item.
	 * @param listItem The ListItem containing the track.
	 */
	protected void startTrack(int position, ListItem listItem) {
		boolean selectingAlreadyPlaying = false;
		
		Track track = (Track)listItem.getItemObject();
		
		if(track != null) {
			// If the player is playing or paused.
			if (playerManager.isPlaying(sessionManager.getCurrentZone()) || playerManager.isPaused(sessionManager.getCurrentZone())) {
	
				// If the current media type of the player is Juke and there is a current track
				if (playerManager.getMediaType(sessionManager.getCurrentZone()) == MediaType.JUKE_TRACK && jukeManager.getCurrentTrack() != null) {
	
	
					// Reselecting the track that is already playing opens the now playing view
					// instead of restarting playback.
					if(RelationUtils.getHrefUrl(jukeManager.getCurrentTrack().getLinks(), jukeManager.getCurrentTrack().getLinkTemplates(), "play:track").equals(RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "play:track"))) {
						selectingAlreadyPlaying = true;
					}
				}
			}
		}
	
	
		AppLogger.debug(TAG, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlaying + ", mPlayTrackTask: " + playTrackTask);
	
		if (!selectingAlreadyPlaying) {
			// The array is copied into a new ArrayList because Arrays.asList returns a fixed-size
			// view of the array.
			startPlayTask(new ArrayList<Track>(Arrays.asList(trackDataSet.getTracks())), position);
		} else {
			showNowPlaying();
		}
	}
	
	/**
	 * Begins the task to play the selected track.
	 * 
	 * @param tracks The list of tracks to play.
	 * @param position The position of the track selected to play.
	 */
	private void startPlayTask(List<Track> tracks, int position) {
		
		// Start the play track task.
		if (playTrackTask == null) {
			// When the shuffle row is shown, it sits at list position 0 and shifts every track
			// down by one. For example, tapping position 3 plays tracks[2]. Tapping the shuffle
			// row passes pos -1 with shuffle set.
			boolean shuffle = position == 0 && shuffleShown;
			// if the shuffle is shown subtract 1 from position
			int pos = shuffleShown ? position - 1 : position;
			
			playTrackTask = new PlayTracksTask(tracks, getBroadcastManager(), this, shuffle);
			playTrackTask.execute(new Integer[]{pos});
		}
	}
	
	@Override
	protected void onItemViewBound(View v, ListItem listItem, int position) {
		// Request the context menu dialog for the track, tagged with the owning fragment.
		if (listItem.getItemObject() instanceof Track) {
			Track t = (Track)listItem.getItemObject();
			
			Intent i = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
			i.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", t.getName());
			i.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", JukeContextMenuDialogFragment.ContextMenuType.TRACK);
			i.putExtra("com.solrovia.playfi.juke.extra.item_info", t);
			
			
			if (getParentFragment() != null) {
				// The parent's tag is preferred so the context menu result reaches the containing
				// fragment when this list is nested.
				i.putExtra("com.solrovia.playfi.juke.fragment_tag", getParentFragment().getTag());
			} else {
				i.putExtra("com.solrovia.playfi.juke.fragment_tag", getTag());
			}
			

			getHostActivity().sendBroadcast(i);
		}
	}
	
	/**
	 * Requests display of the now playing view.
	 */
	private void showNowPlaying() {
		Intent i = new Intent();
		i.setAction("com.solrovia.playfi.juke.now_playing_tracks_fragment");
		i.putExtra("cancellable", false);
		
		getHostActivity().sendBroadcast(i);
	}
	
	@Override
	public void onResume() {
		AppLogger.debug(TAG, "onResume this [" + this + "]");
		
		super.onResume();
		
		// The listener is registered with the zone current at resume. That zone is kept so
		// onPause unregisters from the same zone.
		registeredZone = sessionManager.getCurrentZone();
		playerManager.registerListener(this, registeredZone);
	}

	@Override
	public void onPause() {
		AppLogger.debug(TAG, "onPause this [" + this + "]");
		
		super.onPause();

		playerManager.unregisterListener(this, registeredZone);
	}
	
	/**
	 * Handles any changes that occurred with PlayerManager.
	 * 
	 * @param zt The zone type in question.
	 * @param mt The media type in question.
	 * @param pe The player event that occurred.
	 */
	@Override
	public void onPlayerEvent(ZoneType zt, MediaType mt, PlaybackEvent pe) {
		// Events from other zones or other media types are ignored.
		if (zt == sessionManager.getCurrentZone() && mt == MediaType.JUKE_TRACK) {
			if (pe == PlaybackEvent.PLAY_STARTED) {
				setSearching(true);
			}
		}
	}
	
	protected ListType getListType() {
		return ListType.TYPE_NORMAL;
	}


}
