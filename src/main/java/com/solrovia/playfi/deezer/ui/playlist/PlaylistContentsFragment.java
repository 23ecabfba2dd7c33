/*
 * Track list for one Deezer playlist, with a header that shows its title, creator, cover art and
 * track count. onCreate copies what it needs from the Playlist passed in the arguments, and
 * loadTracks then fetches the tracks through the manager by playlist id. trackCount starts from
 * the playlist, survives re-creation through saveDataToBundle, and is corrected from the loaded
 * total in onLoadSuccess. Both the update-broadcast receiver and reloadContents drop the loaded
 * tracks and reload, but only while the navigator reports this screen as showing.
 */
package com.solrovia.playfi.deezer.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.deezer.ui.ContentReloader;
import com.solrovia.playfi.deezer.ui.DeezerUiFactory;
import com.solrovia.playfi.deezer.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.Playlist;
import com.solrovia.playfi.sdk.deezer.TrackDataSet2;
import com.solrovia.pr5utility.R;

/**
 * A {@link AbsTracksFragment} subclass for viewing the tracks of a Deezer Playlist.
 */
public class PlaylistContentsFragment extends AbsTracksFragment implements ContentReloader{

    /**
     * Id used to fetch tracks, also returned as the default album id.
     */
    private long playlistId;

    private String playlistTitle;

    private String creatorName;

    private long creatorId;

    private String thumbnailUrl;

    private String coverUrl;

    /**
     * Number shown in the header; -1 when restored from a bundle without the saved key.
     */
    private int trackCount;

    /**
     * True for the user's favourite-tracks playlist; it changes the title and marks the list as
     * favourites.
     */
    private boolean playlistLoved;

    private BroadcastReceiver updateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get arguments
        Bundle extras = getArguments();
        // Without arguments every field keeps its default: null strings, zero ids and a zero
        // count.
        if (null != extras) {
            // The arguments must hold a Playlist under this key.
            Playlist playlist = (Playlist) extras.getSerializable("com.solrovia.playfi.deezer.extra.playlist_object");
            this.playlistId = playlist.getPlaylistId();
            if (playlist.isPlaylistLoved()) {
                // A loved playlist is shown under the localised favourite-tracks title instead of
                // its own title.
                playlistTitle = getString(R.string.Favorite_Tracks);
            } else {
                this.playlistTitle = playlist.getPlaylistTitle();
            }
            // A playlist without a creator gets an empty creator name and creator id 0.
            this.creatorName = playlist.getPlaylistCreator() != null ? playlist.getPlaylistCreator().getCreatorName() : "";
            this.thumbnailUrl = playlist.getThumbnailUrl();
            this.coverUrl = playlist.getCoverBig();
            this.playlistLoved = playlist.isPlaylistLoved();
            this.creatorId = playlist.getPlaylistCreator() != null ? playlist.getPlaylistCreator().getCreatorId() : 0;

            // A fresh start takes the count from the playlist; after re-creation the saved count
            // wins, since a load may have corrected it.
            if (savedInstanceState == null) {
                this.trackCount = playlist.getNoOfTracks();
            } else {
                this.trackCount = savedInstanceState.getInt("PlaylistTrackNumber", -1);
            }
        }
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View v = super.createView(context, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.deezer.update_playlist_tracks");
        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads only while the navigator reports this screen as showing; broadcasts that
                // arrive while it is hidden are ignored.
                if (intent.getAction().equals("com.solrovia.playfi.deezer.update_playlist_tracks") && DeezerUiFactory.getInstance().getNavigator().isShowing("PlaylistContentsFragment")) {
                    trackResults = null;
                    reloadData();
                }
            }
        };
        // Registered on the application context and removed in onDestroyView.
        getAppContext().registerReceiver(updateReceiver, filter);

        return v;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected int getOptionsMenuId() {
        return -1;
    }

    @Override
    protected CharSequence getTitle() {
        return playlistTitle;
    }

    @Override
    protected String getHeaderTitle() {
        return playlistTitle;
    }

    @Override
    protected String getHeaderSubtitle() {
        // Fills the Created_By format with the creator name, which is empty when the playlist has
        // no creator.
        return String.format(getString(R.string.Created_By), creatorName);
    }

    @Override
    protected String getTrackCountText() {
        // The count both selects the plural form and fills the format, so 1 and 12 can produce
        // different wording.
        return getResources().getQuantityString(R.plurals.Tracks, trackCount, trackCount);
    }

    @Override
    protected String getHeaderArtUrl() {
        return thumbnailUrl;
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        // Falls back to the thumbnail when the playlist has no big cover.
        return coverUrl != null ? coverUrl : thumbnailUrl;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected boolean isEditable() {
        return true;
    }

    @Override
    protected int onLoadSuccess(Intent intent) {

        int result  = super.onLoadSuccess(intent);

        // Example: the arguments said 12 tracks and the load reports a total of 15, so trackCount
        // becomes 15 and the list is refreshed to show it; an equal total causes no refresh.
        if(trackCount != trackResults.getTotal()){
            trackCount = trackResults.getTotal();
            refreshList();
        }

        return result;
    }

    @Override
    protected void saveDataToBundle(Bundle outState, String viewType) {
        // Saved so that onCreate can restore a count corrected by an earlier load.
        outState.putInt("PlaylistTrackNumber", trackCount);
        super.saveDataToBundle(outState, viewType);
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.deezer.playlist_contents_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.deezer.playlist_contents_load_fail";
    }

    @Override
    protected String getFragmentName() {
        return "DeezerPlaylistContentsFragment";
    }

    @Override
    public TrackDataSet2 loadTracks(DeezerManager deezerManager, int limit, Object extra) {
        // Fetches through the field manager, not the parameter, passing this playlist's id and the
        // limit.
        return this.deezerManager.getPlaylistTracks(playlistId, limit);
    }

    @Override
    protected boolean isFavoritesList() {
        // The list counts as favourites when either the loved flag or the base class's own test
        // says so.
        return playlistLoved || super.isFavoritesList();
    }

    @Override
    protected boolean isPlaylistContent() {
        boolean answer;
        try {
            // The playlist counts as the user's own when its creator id matches the current user's
            // id; if the user lookup throws, the base class decides.
            answer = creatorId == deezerManager.getCurrentUser().getUserId();
        } catch (DeezerException e) {
            e.printStackTrace();
            answer = super.isPlaylistContent();
        }
        return answer;
    }

    @Override
    protected long getDefaultAlbumId() {
        return playlistId;
    }

    @Override
    protected String getDefaultCover() {
        return playlistTitle;
    }

    @Override public void reloadContents() {
        // Same guard and reload as the update receiver, for callers that go through
        // ContentReloader.
        if (DeezerUiFactory.getInstance().getNavigator().isShowing("PlaylistContentsFragment")) {
            trackResults = null;
            reloadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in createView, after the base teardown.
        getAppContext().unregisterReceiver(updateReceiver);
    }
}
