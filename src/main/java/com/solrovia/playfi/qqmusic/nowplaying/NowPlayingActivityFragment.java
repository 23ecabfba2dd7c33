/*
 * Drives the QQMusic now playing screen on top of AbsNowPlayingFragment, supplying its colors,
 * theme, control buttons and track views from the PlayerManager singleton. Each view refresh pulls
 * the current track from PlayerManager, fills the text views and swaps the album art, keeping the
 * last good bitmap when none is returned. A play/pause click on a queue with a current item starts
 * a NowPlayingStatusTask once and registers this fragment for player and playback events. The next
 * onMediaChanged clears that task and sends a local update broadcast, which the receiver set up in
 * onActivityCreated answers by refreshing the play/pause state. Favorite actions in the options
 * menu either go to FavoritesController or go out as local broadcasts asking for a sign-in or
 * remove dialog.
 */
package com.solrovia.playfi.qqmusic.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.PlaybackStateHolder;
import com.solrovia.playfi.PlaybackUtils;
import com.solrovia.playfi.qqmusic.tasks.NowPlayingStatusTask;
import com.solrovia.playfi.qqmusic.ui.FavoritesController;
import com.solrovia.playfi.qqmusic.ui.QQMusicDialogFragment;
import com.solrovia.playfi.qqmusic.ui.listeners.NowPlayingListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlaybackListener;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.qqmusic.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.TrackInfo;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

public class NowPlayingActivityFragment extends AbsNowPlayingFragment implements NowPlayingListener, PlayerStateListener {


    // Private Member Variables
    private NowPlayingStatusTask favoriteTask;
    /**
     * Refreshed from PlayerManager on every view update; while it is null the text and art are
     * left as they are and the favorites menu item does nothing.
     */
    private TrackInfo currentTrack;
    /**
     * Set in onActivityCreated; the shuffle, repeat, sign-in and controller calls all read it, so
     * they depend on that callback having run first.
     */
    private PlayerManager playerManager;
    /**
     * Last non-null bitmap that was shown; it is reused while the player returns no art for a
     * current item, and it is saved into and restored from the instance state bundle.
     */
    private Bitmap albumArt;
    private BroadcastReceiver updateReceiver;
    /**
     * Marks that the image view must be reset; every branch of updateAlbumArt that changes the art
     * sets it, and the method returns early only while it is false.
     */
    private boolean albumArtDirty;

    // Logging Tags
    private final String logTag = "com.solrovia.playfi";
    /**
     * Prepended to the error messages logged under logTag.
     */
    private final String logPrefix = "NowPlayingActivityFragment - ";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);

        playerManager = PlayerManager.getInstance();

        IntentFilter filterItemFilter = new IntentFilter();
        filterItemFilter.addAction("com.solrovia.playfi.qqmusic.update_play_controls");

        // Answers the update broadcast that onMediaChanged sends, so the play/pause state is
        // refreshed after a media change that followed a play/pause click.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.solrovia.playfi.qqmusic.update_play_controls")) {
                    updatePlayPauseState(true);
                }
            }
        };

        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // process reach it; onDestroy unregisters this same instance.
        getLocalBroadcastManager().registerReceiver(updateReceiver, filterItemFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        // Inflated before the base call, so the favorites item is already in the menu when the
        // base class handler runs.
        inflater.inflate(R.menu.qqmusic_track_list_item_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item starts as a disabled "remove" entry, and only the FavoritesController call can
        // change it; with no current track it stays that way.
        MenuItem item = menu.findItem(R.id.addToFavorites);
        if (item != null) {
            item.setTitle(R.string.QQMusic_Remove_From_Favorite);
            item.setEnabled(false);

            if (currentTrack != null) {
                // Update the track's favorite status in the menu item.
                FavoritesController.getInstance().withActivity(getActivity()).updateFavoriteMenuItem(currentTrack.getTrackId(), item);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // With an empty or finished queue, every item, including those the base class would
        // handle, only shows a toast and is reported as handled.
        if (PlaybackUtils.isQueueEmpty(getPlaybackSource()) || PlaybackUtils.isQueueEnd(getPlaybackSource())) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
        } else {
            switch (item.getItemId()) {
                case R.id.addToFavorites:
                    if (playerManager.isSignedIn() && currentTrack != null) {
                        // The item title carries the favorite state: a case-insensitive match with
                        // the "add" string means add, and any other title is treated as an
                        // existing favorite, so a remove dialog is requested.
                        if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.Add_To_Favorites))) {
                            FavoritesController.getInstance().withActivity(getActivity()).addToFavorites(currentTrack.getTrackId(), currentTrack.getTrackName(), item.getTitle().toString());
                        } else {
                            showRemoveFavoriteDialog(currentTrack.getTrackName(), currentTrack.getTrackId(), item.getTitle().toString());
                        }
                    } else if (currentTrack != null) {
                        showSignInDialog(currentTrack.getTrackName(), currentTrack.getTrackId(), item.getTitle().toString());
                    }
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    private void showSignInDialog(String trackName, String trackId, String contextMenuTitle) {
        // The dialog is not built here. Its title, texts, buttons and DialogTask go out as extras
        // on a local broadcast with the alert dialog action, for whatever receiver listens for
        // that action.
        Intent drm = new Intent();
        drm.putExtra("alert_dialog_title", getResources().getString(R.string.Sign_In));
        drm.putExtra("alert_dialog_message", getResources().getString(R.string.QQMusic_You_Must_Sign_In));
        drm.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Sign_In));
        drm.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        drm.putExtra("alert_dialog_taskenum", QQMusicDialogFragment.DialogTask.SIGNIN);
        // Add song info to the dialog request
        drm.putExtra("com.solrovia.playfi.qqmusic.extra.track_name", trackName);
        drm.putExtra("com.solrovia.playfi.qqmusic.extra.track_id", trackId);
        drm.putExtra("com.solrovia.playfi.qqmusic.extra.context_menu_title", contextMenuTitle);
        drm.setAction("com.solrovia.playfi.qqmusic.alert_dialog_fragment");
        // Fire the broadcast with the intent.
        getLocalBroadcastManager().sendBroadcast(drm);
    }

    private void showRemoveFavoriteDialog(String trackName, String trackId, String contextMenuTitle) {
        Intent drm = new Intent();
        drm.putExtra("alert_dialog_title", getResources().getString(R.string.QQMusic_Remove_Favorite));
        // The confirmation message formats the track name into the localized string.
        drm.putExtra("alert_dialog_message", String.format(getString(R.string.QQMusic_Are_You_Sure_Remove_From_Favorites), trackName));
        drm.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK));
        drm.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        drm.putExtra("alert_dialog_taskenum", QQMusicDialogFragment.DialogTask.REMOVE_FROM_FAVORITE);
        // Add song info to the dialog request
        drm.putExtra("com.solrovia.playfi.qqmusic.extra.track_name", trackName);
        drm.putExtra("com.solrovia.playfi.qqmusic.extra.track_id", trackId);
        drm.putExtra("com.solrovia.playfi.qqmusic.extra.context_menu_title", contextMenuTitle);
        drm.setAction("com.solrovia.playfi.qqmusic.alert_dialog_fragment");
        // Fire the broadcast with the intent.
        getLocalBroadcastManager().sendBroadcast(drm);
    }

    @Override
    protected int getDarkColorResId() {
        return R.color.qqmusic_material_colorPrimaryDark;
    }

    @Override
    protected int getNowPlayingDarkColorResId() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getColorResId() {
        return R.color.qqmusic_material_colorPrimary;
    }

    @Override
    protected int getNowPlayingColorResId() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic_NowPlaying;
    }

    @Override
    protected PlayerTypes.MediaType getMediaSourceType() {
        return PlayerTypes.MediaType.QQMUSIC_MEDIA;
    }

    @Override
    protected ControllerEnums.ZoneType getPlaybackSource() {
        // The zone comes from the shared PlaybackStateHolder, so every queue check in this class
        // follows whichever zone is current there.
        return PlaybackStateHolder.getZoneType();
    }

    @Override
    protected CharSequence getNowPlayingTitle() {
        return getResources().getString(R.string.Now_Playing);
    }

    @Override
    protected int getListIconResId() {
        return R.drawable.qq_music_list_icon;
    }

    @Override
    protected boolean supportsSeek() {
        return false;
    }

    @Override
    protected void saveAlbumArt(Bundle savedState) {
        // Art is stored only while the queue has a current item and a bitmap exists, so a finished
        // or empty queue is restored with no cached art.
        if (!PlaybackUtils.isQueueEnd(getPlaybackSource()) && !PlaybackUtils.isQueueEmpty(getPlaybackSource()) && albumArt != null) {
            savedState.putParcelable("com.solrovia.playfi.qqmusic.album_art_bitmap", albumArt);
        }
    }

    @Override
    protected void restoreAlbumArt(Bundle savedInstanceState) {
        // With no saved key, the cached bitmap is left unchanged.
        if (savedInstanceState.containsKey("com.solrovia.playfi.qqmusic.album_art_bitmap")) {
            albumArt = (Bitmap) savedInstanceState.get("com.solrovia.playfi.qqmusic.album_art_bitmap");
        }
    }

    @Override
    protected boolean isShuffleEnabled() {
        return playerManager.isShuffleEnabled();
    }

    @Override
    protected PlaybackController getPlaybackController() {
        return playerManager.getPlaybackController();
    }

    @Override
    protected void onShuffleClicked(View view) {
        // The manager flips its state first, so isShuffleEnabled already returns the new value
        // when the base handler runs.
        playerManager.setShuffleEnabled(!playerManager.isShuffleEnabled());
        super.onShuffleClicked(view);
    }

    @Override
    protected void onRepeatClicked(View view) {
        playerManager.toggleRepeat();
        super.onRepeatClicked(view);
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtView, TextView trackNameTextView, TextView albumName, TextView secondLineTextView, boolean showToast) {
        // The refresh must come first because both following calls read currentTrack; it may
        // finish the activity, but the text and art updates still run afterwards.
        refreshCurrentTrack();
        populateTrackText(trackNameTextView, albumName, secondLineTextView);
        updateAlbumArt(albumArtView);
    }

    @Override
    protected void onPlayPauseButtonClicked(View view) {
        if (!PlaybackUtils.isQueueEmpty(getPlaybackSource()) && !PlaybackUtils.isQueueEnd(getPlaybackSource())) {
            // Only a queue with a current item starts the status task and registers this fragment
            // for player and playback events; in both branches the base class handles the click
            // itself.
            startFavoriteTask(getLocalBroadcastManager());
            PlaybackUtils.registerPlayerListener(this, getPlaybackSource());
            PlaybackUtils.registerPlaybackListener((PlaybackListener) this, getPlaybackSource());
            super.onPlayPauseButtonClicked(view);
        } else {
            super.onPlayPauseButtonClicked(view);
        }
    }

    private void startFavoriteTask(LocalBroadcastManager localBroadcastManager) {
        // favoriteTask doubles as a guard: while it is non-null, further clicks start no second
        // task, and onMediaChanged clears it so that the next click starts a new one.
        if (favoriteTask == null) {
            favoriteTask = new NowPlayingStatusTask(localBroadcastManager, this);
            favoriteTask.executeTask(new Integer[0]);
        }
    }

    @Override
    protected ArrayList<ControlButton> getControlButtons() {
        ArrayList<AbsNowPlayingFragment.ControlButton> controlButtons = new ArrayList<AbsNowPlayingFragment.ControlButton>();
        controlButtons.add(AbsNowPlayingFragment.ControlButton.REPEAT);
        controlButtons.add(AbsNowPlayingFragment.ControlButton.PREVIOUS_TRACK);
        controlButtons.add(AbsNowPlayingFragment.ControlButton.PLAY_PAUSE);
        controlButtons.add(AbsNowPlayingFragment.ControlButton.NEXT_TRACK);
        controlButtons.add(AbsNowPlayingFragment.ControlButton.SHUFFLE);
        return controlButtons;
    }

    private void refreshCurrentTrack() {
        currentTrack = PlayerManager.getInstance().getCurrentTrack();
        // Close the screen when the inherited now playing info is gone
        if (nowPlayingInfo == null && !getActivity().isFinishing()) {
            // The isFinishing check keeps repeated refreshes from calling finish again while the
            // activity is already closing.
            getActivity().finish();
        }
    }

    private void populateTrackText(TextView trackNameTextView, TextView albumNameTextView, TextView artistNameTextView) {
        if (currentTrack != null) {
            trackNameTextView.setText(currentTrack.getTrackName());

            // Without a separate second-line view, artist and album share the album view: artist
            // "A" with album "B" gives "A - B", only album "B" gives "B", and neither gives an
            // empty string.
            if (artistNameTextView == null) {
                String artistName = "";

                if (currentTrack != null) {
                    if (currentTrack.getArtistName() != null && !org.apache.commons.lang3.StringUtils.isEmpty(currentTrack.getArtistName())) {
                        artistName = currentTrack.getArtistName();
                    }
                    if (currentTrack.getAlbumName() != null && !org.apache.commons.lang3.StringUtils.isEmpty(currentTrack.getAlbumName())) {
                        if (!org.apache.commons.lang3.StringUtils.isEmpty(artistName)) {
                            artistName += " - ";
                        }
                        artistName += currentTrack.getAlbumName();
                    }
                }
                albumNameTextView.setText(artistName);
                // Selecting the view is what lets a marquee-ellipsized TextView scroll its text.
                albumNameTextView.setSelected(true);
            } else {
                // With three views, the artist goes into the album-name view and the album into
                // the second-line view, each set even when its value is null.
                albumNameTextView.setText(currentTrack.getArtistName());
                artistNameTextView.setText(currentTrack.getAlbumName());
            }
        }
    }

    // Try to get the album art bitmap - if not use the default album art image

    void updateAlbumArt(ImageView albumArtImageView) {
        // A missing track or image view skips all art work, including the cache update.
        if (currentTrack != null && albumArtImageView != null) {
            Bitmap currentAlbumArt = PlaybackUtils.getAlbumArt(false, PlaybackStateHolder.getZoneType());

            // When the player returns no art, the cached bitmap is reused only while the queue
            // still has a current item; otherwise the default image is shown below.
            if (currentAlbumArt == null) {
                albumArtDirty = true;
                if (albumArt != null && !PlaybackUtils.isQueueEmpty(getPlaybackSource()) && !PlaybackUtils.isQueueEnd(getPlaybackSource())) {
                    // If we have a previous album art, keep using it.
                    currentAlbumArt = albumArt;
                }
            } else if (currentAlbumArt != albumArt) {
                // != compares object references, so a new bitmap object with identical pixels
                // still counts as a change and replaces the cache.
                albumArtDirty = true;
                albumArt = currentAlbumArt;
            } else if (currentAlbumArt == null) {
                albumArtDirty = true;
            }

            if (!albumArtDirty) {
                return;
            }

            // The choice here rests on currentAlbumArt, the bitmap that is shown.
            if (currentAlbumArt != null) {
                // A NullPointerException from setting the bitmap is logged and answered with the
                // default art, so the refresh carries on.
                try {
                    albumArtImageView.setImageBitmap(currentAlbumArt);
                } catch (NullPointerException e) {
                    AppLogger.error(logTag, logPrefix + "NullPointerException when dealing with Album Art (Possible Corruption!) - Using Default Album Art!", e);
                    // Load the default album art instead.
                    albumArtImageView.setImageResource(getDefaultAlbumArtResId());
                }
            } else {
                albumArtImageView.setImageResource(getDefaultAlbumArtResId());
            }
        }
    }

    @Override
    public void onMediaChanged(PlayerTypes.PlayerResult result) {
        // Update Media Button UI based off of status
        if (favoriteTask != null) {
            // Sent only when a play/pause click started the status task; clearing favoriteTask
            // re-arms startFavoriteTask for the next click.
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.qqmusic.update_play_controls");
            getLocalBroadcastManager().sendBroadcast(i);
            favoriteTask = null;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated; the receiver must be removed before
        // the fragment goes away.
        getLocalBroadcastManager().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
