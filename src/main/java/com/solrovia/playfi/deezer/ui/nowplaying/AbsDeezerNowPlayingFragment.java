/*
 * Shared base for the Deezer now-playing screens: it supplies Deezer theme, colour and icon
 * resources, takes the zone from PlaybackStateHolder, and fills the track views from
 * DeezerManager's current track. onInitialize must run before the other hooks, because it stores
 * the DeezerManager singleton that isCurrentTrackActive and the subclasses use. The options menu
 * inflates whatever getMenuResId returns, so a subclass that returns a negative id gets no queue
 * action. updateTrackInfo stores the track it displayed in currentTrack. isCurrentTrackActive
 * later compares that track with the manager's to tell whether the screen still shows what is
 * playing.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.Track;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

/**
 * An abstract {@link AbsNowPlayingFragment} subclass. Contains Playback Controls for Deezer content.
 */

public abstract class AbsDeezerNowPlayingFragment extends AbsNowPlayingFragment {

    /**
     * Log source passed to AppLogger with each message here.
     */
    private final String packageName = "com.solrovia.playfi";

    private final String logTag = "AbsDeezerNowPlayingFragment - ";

    /**
     * Last bitmap shown; updateTrackInfo compares it by reference to detect new album art.
     */
    private Bitmap albumArt;

    /**
     * Set when updateTrackInfo sees a different or a missing bitmap; only a true value makes it
     * redraw the image view.
     */
    private boolean albumArtChanged;

    /**
     * Track shown by the latest updateTrackInfo; null before the first call or when the manager
     * had no track.
     */
    private Track currentTrack;

    /**
     * Package-private so subclasses in this package, such as the track fragment, use the same
     * manager; set in onInitialize.
     */
    DeezerManager deezerManager;

    /**
     * Menu inflated by onCreateOptionsMenu; subclasses return -1 to skip inflation.
     */
    protected int getMenuResId(){
        return R.menu.generic_queue_menu;
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // Without this, Android never calls this fragment's onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        deezerManager = DeezerManager.getInstance();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Do nothing
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Do nothing
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(packageName, logTag + " onCreateOptionsMenu [" + this + "]");
        int menuResId = getMenuResId();
        // A negative id means no menu resource, so nothing is inflated here, but the base class
        // still gets its call.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean isCurrentTrackActive() {
        // Null until a track has been displayed, so the screen never counts as active before the
        // first updateTrackInfo.
        return this.currentTrack != null && this.currentTrack.equals(deezerManager.getCurrentTrack());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // When the zone has neither a previous nor a next item, every selection, including other
        // items, only shows the toast below and is reported as handled.
        if (PlaybackUtils.hasPreviousItem(getZoneType()) || PlaybackUtils.hasNextItem(getZoneType())) {
            switch (item.getItemId()) {
                case R.id.action_queue:

                    Intent intent = new Intent();
                    // Asks for the now-playing queue through a broadcast on the application
                    // context rather than by opening a screen here.
                    intent.setAction("com.solrovia.playfi.deezer.now_playing_queue_fragment");
                    getAppContext().sendBroadcast(intent);
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    protected ControllerEnums.ZoneType getZoneType() {
        return PlaybackStateHolder.getCurrentZone();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected int getColorPrimaryResId() {
        return R.color.deezer_material_colorPrimary;
    }

    @Override
    protected int getColorPrimaryDarkResId() {
        return R.color.deezer_material_colorPrimaryDark;
    }

    @Override
    protected int getNowPlayingColorPrimaryResId() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getNowPlayingColorPrimaryDarkResId() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getBackArrowResId() {
        return R.drawable.generic_noskin_ic_arrow_back;
    }

    @Override
    protected int getBackArrowSmallResId() {
        return R.drawable.generic_noskin_ic_arrow_back_small;
    }

    @Override
    protected int getListIconResId() {
        return R.drawable.deezer_list_icon;
    }

    @Override
    protected void onNextButtonClicked(View view) {
        // The base skip runs only when PlaybackUtils.isSkipAllowed returns true for the current
        // zone; its Object result is cast, so it must be a Boolean.
        if ((Boolean) PlaybackUtils.isSkipAllowed(391802,
                new Object[] { "fe23ht2207d99r74oif169a5fwz035h634g65q64", PlaybackStateHolder.getCurrentZone(),
                        true })) {

            super.onNextButtonClicked(view);
        }
        else {
            Intent intent = new Intent();
            // When the skip is refused, nothing changes locally and this broadcast reports the
            // limit instead.
            intent.setAction("com.solrovia.playfi.deezer.skip_limit_reached");
            getAppContext().sendBroadcast(intent);
        }
    }

    @Override
    protected void updateTrackInfo(ImageView albumArtImageView, TextView titleTextView, TextView subtitleTextView, TextView albumTextView, boolean force) {
        // Re-read on every call so the views follow the manager's current track; the field also
        // feeds isCurrentTrackActive.
        this.currentTrack = DeezerManager.getInstance().getCurrentTrack();
        if (currentTrack != null) {

            titleTextView.setText(currentTrack.getTitle());

            // Free accounts see the premium prompt again on every refresh.
            if (isFreeAccount()) {
                showMessage(getString(R.string.Enter_A_World_Of_Unlimited_Music_With_Deezer_Premium));
            }

            // Layouts without an album view get one combined line: album "Blue" and artist "Joni"
            // give "Blue - Joni", the artist alone gives "Joni", and neither gives an empty line.
            if (albumTextView == null) {
                String subtitle = "";
                if (currentTrack.getAlbum() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(currentTrack.getAlbum().getAlbumTitle())) {
                    subtitle = currentTrack.getAlbum().getAlbumTitle();
                }

                if (currentTrack.getArtist() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(currentTrack.getArtist().getArtistName())) {
                    // The separator is added only when an album title is already there, so the
                    // line never starts with " - ".
                    subtitle = org.apache.commons.lang3.StringUtils.isNotEmpty(subtitle) ? subtitle + " - " : subtitle;
                    subtitle += currentTrack.getArtist().getArtistName();
                }

                subtitleTextView.setText(subtitle);
                // Selecting the view lets a marquee ellipsize scroll long text, if the layout sets
                // one.
                subtitleTextView.setSelected(true);
            }
            else {
                // A missing artist or album leaves its view empty.
                subtitleTextView.setText(currentTrack.getArtist() != null ? currentTrack.getArtist().getArtistName() : "");
                albumTextView.setText(currentTrack.getAlbum() != null ? currentTrack.getAlbum().getAlbumTitle() : "");
            }

            Bitmap albumArt = PlaybackUtils.getAlbumArt(false, PlaybackStateHolder.getCurrentZone());
            // The bitmap is compared by reference, so a different bitmap object counts as a change
            // even if it holds the same image.
            if (albumArt != this.albumArt) {
                albumArtChanged = true;
                this.albumArt = albumArt;
            }
            else if (albumArt == null) {
                // A null bitmap always counts as a change, so the default art is set again.
                albumArtChanged = true;
            }

            if (albumArtChanged) {
                if (this.albumArt != null) {
                    // A NullPointerException while setting the bitmap is logged, and the default
                    // art is shown instead.
                    try {
                        albumArtImageView.setImageBitmap(albumArt);
                    }
                    catch (NullPointerException e) {
                        AppLogger.error(packageName, "AbsDeezerNowPlayingFragment" + " - NullPointerException when dealing with Album Art (Possible Corruption!) - Using Default Album Art!", e);
                        albumArtImageView.setImageResource(getDefaultArtResId());
                    }
                }
                else {
                    albumArtImageView.setImageResource(getDefaultArtResId());
                }
            }
        }
        else {
            // A null track leaves every view as it was; only the error is logged.
            AppLogger.error(packageName, "onTrackStarted - metadata was null");
        }
    }
}
