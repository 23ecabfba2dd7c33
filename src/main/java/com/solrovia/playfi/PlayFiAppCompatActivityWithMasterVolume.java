package com.solrovia.playfi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.ZoneSortOrder;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.setup.SetupManager;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.service.ServiceEntry;
import com.solrovia.playfi.speaker.service.ServiceListener;
import com.solrovia.playfi.widget.TooltipListener;
import com.solrovia.playfi.widget.TooltipHelper;
import com.solrovia.playfi.widget.ImageAlphaHelper;
import com.solrovia.playfi.speaker.SpeakerIconTinter;
import com.solrovia.pr5utility.R;

import butterknife.internal.DebouncingOnClickListener;
import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlayFiAppCompatActivityWithMasterVolume extends PlayFiAppCompatActivityWithOptions implements ServiceListener {

    /*************************************************************************************************/
    /*** Member Variables ****************************************************************************/
    /*************************************************************************************************/
    //region

    //**********************************************************************************************
    // Inheritance-Visible Variables
    //**********************************************************************************************

    /**
     * Dialog asking the user to enable and connect to WiFi.
     */
    protected AlertDialog wifiDialog;

    /**
     * Handle for the master volume button in the footer.
     */
    protected ImageButton masterVolumeButton;

    //**********************************************************************************************
    // Generic Private Variables
    //**********************************************************************************************

    /**
     * Log tag.
     */
    private final String TAG = "com.solrovia.playfi";

    /**
     * Prefix for all log messages of this class.
     */
    private final String PREFIX = "PlayFiAppCompatActivityWithMasterVolume - ";

    /**
     * Reference to the global singleton manager instance of PlayFi logic.
     */
    private ApplicationSingleton playFiManager;

    /**
     * Thread that will handle speaker polling and updating of controls.
     */
    private PeriodicHandlerThread speakerPollingThread;

    /**
     * Polling Handler that will be called at the polling rate to make calls to perform polling.
     */
    private PollingHandler pollingHandler;

    //**********************************************************************************************
    // Dialog Variables
    //**********************************************************************************************

    /**
     * Progress dialog shown while searching for speakers.
     */
    private ProgressDialog searchingForSpeakersDialog;

    /**
     * Master Volume Footer handle
     */
    private View masterVolumeFooter;

    /**
     * Boolean flag to keep track of the user dragging the speaker volume seekbar. This is useful for
     * when we are updating the master vol speaker icon and don't want that to be updated while
     * the user is interacting with the volume seekbar.
     */
    private boolean userDraggingMasterVolume;

    /**
     * Boolean Flag indicating if there is currently a "no speakers found" dialog being displayed
     */
    private boolean mbNoSpeakersFoundDialogIsShowing;

    /**
     * Number of polling ticks the "Searching for Speakers" dialog has been showing.
     */
    private int mSearchingForSpeakersDialogCounter;

    /**
     * Internal semaphor for whether this activity should show the now playing view at all.
     */
    private boolean mbShowNowPlayingButton;

    /**
     * Dialog for if no smart speakers were found.
     */
    private AlertDialog noPlayFiDevicesDialog;

    /**
     * Internal semaphor for whether this activity should show the footer master volume at all.
     */
    private boolean mbShowMasterVolumeFooter;

    /**
     * Internal semaphor for whether the now playing controls should be shown.
     */
    private boolean mbNowPlayingControlsShown;

    //----------------------------------------------------------------------------------------------
    // Metadata Strings
    //----------------------------------------------------------------------------------------------

    /**
     * Metadata of the track currently shown in the now playing views.
     */
    private TrackInfo mCurrentlyPlayingMetadata;

    /**
     * Album art currently shown in the now playing views.
     */
    private Bitmap mAlbumArtBitmap;

    private TextView landscapeTrackTitle;
    private TextView landscapeTrackArtist;
    private TextView portraitTrackTitle;
    private TextView portraitTrackArtist;
    private TextView speakerBarText;

    //----------------------------------------------------------------------------------------------
    // Icons
    //----------------------------------------------------------------------------------------------

    private ImageView landscapeZoneIcon;
    private ImageView portraitZoneIcon;
    private ImageView landscapeAlbumArt;
    private ImageView portraitAlbumArt;
    private ImageView masterVolumeSpeakerIcon;
    private ImageView speakerBarIcon;

    //----------------------------------------------------------------------------------------------
    // Controls
    //----------------------------------------------------------------------------------------------

    private FrameLayout landscapeForwardButtonContainer;
    private ImageButton landscapePlayPauseButton;
    private ImageButton landscapeForwardButton;
    private ProgressBar landscapeNextTrackProgress;
    private FrameLayout portraitForwardButtonContainer;
    private ImageButton portraitPlayPauseButton;
    private ImageButton portraitForwardButton;
    private ProgressBar portraitNextTrackProgress;
    private View masterVolumeHolder;
    private SeekBar masterVolumeSeekBar;
    private View masterVolumeBlocker;
    private View speakerBarHolder;
    private RelativeLayout nowPlayingPortraitHolder;
    private RelativeLayout nowPlayingLandscapeHolder;

    //endregion

    /*************************************************************************************************/
    /*** onCreate ************************************************************************************/
    /*************************************************************************************************/
    //region

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Note that we are calling the super version of OnCreate here. This will allow the child class
        // to override it's viewed layout without this class overwriting it.
        super.onCreate(savedInstanceState);

        // Instantiate the singleton ref
        playFiManager = ApplicationSingleton.getInstance();

        mAlbumArtBitmap = null;

        AppLogger.warn("MultiZone", "PlayFiAppCompatActivityWithMasterVolume - onCreate - About to setCurrentlyViewedZone to " + playFiManager.getCurrentlyViewedZone());
        setCurrentlyViewedZone(playFiManager.getCurrentlyViewedZone());

        // Both default to on. A restored state can override them, and bindViews can force them
        // based on the layout.
        mbShowNowPlayingButton = true;
        mbShowMasterVolumeFooter = true;

        // Create the reusable dialog that will be used to show searching for speakers.
        searchingForSpeakersDialog = new ProgressDialog(this);
        searchingForSpeakersDialog.setMessage(getString(R.string.Searching_ellipsis));
        searchingForSpeakersDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Create a thread that will periodically call back and will be used to perform speaker polling.
        pollingHandler = new PollingHandler(this);
        // The thread is built here but not started. Polling runs only from startSpeakerSearch
        // until a search ends, with ticks every 2000 ms.
        speakerPollingThread = new PeriodicHandlerThread(pollingHandler, 2000, "SpeakerPollingThread");
    }

    //endregion

    /*************************************************************************************************/
    /*** Activity Mechanics **************************************************************************/
    /*************************************************************************************************/
    //region

    @Override
    protected void onResume() {
        super.onResume();

        // Rebind all the views
        this.bindViews();
        if (!isMasterVolumeVisible()) {
            hideMasterVolumeFooter();
        }

        // The viewed zone is read again on every resume, so a change made while this activity was
        // in the background is picked up.
        AppLogger.warn("MultiZone", "onResume - About to setCurrentlyViewedZone to " + playFiManager.getCurrentlyViewedZone());
        setCurrentlyViewedZone(playFiManager.getCurrentlyViewedZone());
    }

    /**
     * Dialogs still showing are dismissed so their windows do not outlive the activity. Polling is
     * stopped so no more ticks arrive.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }

        if (noPlayFiDevicesDialog != null) {
            noPlayFiDevicesDialog.dismiss();
            noPlayFiDevicesDialog = null;
        }

        if (searchingForSpeakersDialog != null) {
            searchingForSpeakersDialog.dismiss();
            searchingForSpeakersDialog = null;
        }

        // Stop the speaker polling thread.
        if (speakerPollingThread != null) {
            speakerPollingThread.stopPolling();
            speakerPollingThread = null;
        }
    }

    /**
     * updateControls picks the landscape or portrait holder for the new orientation. This callback
     * runs only for configuration changes the activity declares it handles itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        AppLogger.info(TAG, PREFIX + "onConfigurationChanged");

        // Call super
        super.onConfigurationChanged(newConfig);

        updateControls();
    }

    /**
     * Keys must match those read in onRestoreInstanceState. The WiFi key is written only once that
     * dialog exists, and a missing key reads back as false.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        if(wifiDialog != null) {
            savedInstanceState.putBoolean("isEnableBaseWifiDialogShowing", wifiDialog.isShowing());
        }

        savedInstanceState.putBoolean("mbNoSpeakersFoundDialogIsShowing", mbNoSpeakersFoundDialogIsShowing);
        savedInstanceState.putInt("mSearchingForSpeakersDialogCounter", mSearchingForSpeakersDialogCounter);
        if (searchingForSpeakersDialog != null) {
            savedInstanceState.putBoolean("mSearchingForSpeakersDialog", searchingForSpeakersDialog.isShowing());
        }
        savedInstanceState.putBoolean("mbShowNowPlayingButton", mbShowNowPlayingButton);
        savedInstanceState.putBoolean("mbShowMasterVolumeFooter", mbShowMasterVolumeFooter);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        boolean shouldShowWifi = savedInstanceState.getBoolean("isEnableBaseWifiDialogShowing");

        // The restored counter is not reset when the search dialog reopens. The timeout therefore
        // counts ticks from before and after the restore together.
        mSearchingForSpeakersDialogCounter = savedInstanceState.getInt("mSearchingForSpeakersDialogCounter");
        mbNoSpeakersFoundDialogIsShowing = savedInstanceState.getBoolean("mbNoSpeakersFoundDialogIsShowing");
        boolean showSpeakerSearchDialog = savedInstanceState.getBoolean("mSearchingForSpeakersDialog");
        mbShowNowPlayingButton = savedInstanceState.getBoolean("mbShowNowPlayingButton");
        mbShowMasterVolumeFooter = savedInstanceState.getBoolean("mbShowMasterVolumeFooter");

        // Only one dialog is reopened, with WiFi taking precedence over no speakers, and no
        // speakers over searching.
        if(shouldShowWifi) {
            showWifiDialog();
        } else if (mbNoSpeakersFoundDialogIsShowing) {
            // Because we are going to call showNoSpeakersDialog again and since it will only
            // be shown if it's not showing, we need to reset the boolean.
            mbNoSpeakersFoundDialogIsShowing = false;
            showNoSpeakersDialog();
        } else if (showSpeakerSearchDialog) {
            startSpeakerSearch();
        }
    }

    //endregion

    /*************************************************************************************************/
    /*** Tooltips ************************************************************************************/
    /*************************************************************************************************/
    //region

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnecting() {
        AppLogger.debug(TAG, PREFIX + "showTooltip()");

        // 101 identifies the master volume tooltip.
        if(!playFiManager.isTooltipShown(101)) {
            // The tooltip is offered on every connecting callback until one is recorded as shown.
            TooltipHelper.showTooltip(this,
                    masterVolumeButton,
                    101,
                    Tooltip.Gravity.TOP,
                    getString(R.string.Use_Triangular_PlayFi_To_Switch_Music_Services_Add_Remove_Speakers_Change_Volume),
                    new TooltipListener() {
                        @Override
                        public void onTooltipClosed(Tooltip.TooltipView view, boolean fromUser, boolean containsTouch) {
                            super.onTooltipClosed(view, fromUser, containsTouch);
                            // Only a close by the user records the tooltip. An automatic close
                            // lets it appear again on the next connect.
                            if(fromUser) {
                                playFiManager.setTooltipShown(101);
                            }
                        }
                    }
            );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnected() {
        // Any tooltip still on screen is removed once the connection completes.
        TooltipHelper.hideTooltip(this);
    }

    //endregion

    /*************************************************************************************************/
    /*** General Internal Methods *********************************************************************/
    /*************************************************************************************************/
    //region

    /**
     * Method that will searching for speakers and will start some timers to help control for when
     * and if we should display errors or not.
     */
    private void startSpeakerSearch() {

        // Re-stop the polling thread just in case.
        if (speakerPollingThread.isRunning()) {
            // Each search replaces the thread instead of restarting a stopped one. This needs
            // speakerPollingThread to be non-null, so it must not run after onDestroy.
            speakerPollingThread.stopPolling();
        }

        // Create a new thread
        speakerPollingThread = new PeriodicHandlerThread(pollingHandler, 2000, "SpeakerPollingThread");

        // Start the polling thread
        speakerPollingThread.start();

        //Show the dialog that we are going to do a search for speakers.
        searchingForSpeakersDialog.show();
    }

    /**
     * Method that shows the now playing Button
     */
    protected void showNowPlayingButton() {
        mbShowNowPlayingButton = true;
        this.bindViews();
    }

    /**
     * Method that hides the now playing Button
     */
    protected void hideNowPlayingButton() {
        mbShowNowPlayingButton = false;
        this.bindViews();

        // Explicit hiding is needed because updateControls skips the now playing block when the
        // flag is false and would leave these views as they were.
        if(speakerBarHolder != null) {
            speakerBarHolder.setVisibility(View.GONE);
        }

        if(nowPlayingPortraitHolder != null) {
            nowPlayingPortraitHolder.setVisibility(View.GONE);
        }

        if(nowPlayingLandscapeHolder != null) {
            nowPlayingLandscapeHolder.setVisibility(View.GONE);
        }
    }

    /** The service's own now playing screen shows or hides: the footer's now playing hides or shows. */
    protected void onNowPlayingShown() { hideNowPlayingButton(); }
    protected void onNowPlayingRequested() { hideNowPlayingButton(); }
    protected void onNowPlayingHidden() { showNowPlayingButton(); }

    /** Whether this screen shows the master volume footer. */
    protected boolean isMasterVolumeVisible() { return showsMasterVolume(); }
    protected boolean showsMasterVolume() { return showMasterVolume(); }
    protected boolean showMasterVolume() { return shouldShowMasterVolume(); }
    protected boolean shouldShowMasterVolume() { return hasFooter(); }

    /**
     * Method that shows the master volume footer
     */
    protected void showMasterVolumeFooter() {
        mbShowMasterVolumeFooter = true;
        this.bindViews();

        if(masterVolumeFooter != null){
            masterVolumeFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method that hides the master volume footer.
     */
    protected void hideMasterVolumeFooter() {
        mbShowMasterVolumeFooter = false;
        this.bindViews();

        if(masterVolumeFooter != null){
            masterVolumeFooter.setVisibility(View.GONE);
        }
    }

    /**
     * A transparent footer hides the now playing controls. Otherwise they are shown, subject to
     * the layout checks in bindViews.
     */
    public void setFooterBackground(Drawable newdawable, boolean transparent) {
        if(transparent) {
            hideNowPlayingButton();
        } else {
            showNowPlayingButton();
        }

        if(masterVolumeHolder != null) {
            // setBackground exists from API level 16. Older devices use the older
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                masterVolumeHolder.setBackground(newdawable);
            } else {
                masterVolumeHolder.setBackgroundDrawable(newdawable);
            }
        }
    }

    /**
     * Binds all the required views in the local class to their appropriate views in the associated layout.
     */
    public void bindViews() {

        //----------------------------------------------------------------------------------------------
        // Find the holders and holder layouts
        //----------------------------------------------------------------------------------------------

        masterVolumeFooter = findViewById(R.id.master_volume_footer);

        // A layout without the footer keeps the footer flag true, so updateControls then depends
        // on the now playing flag alone.
        if(masterVolumeFooter == null) {
            mbShowMasterVolumeFooter = true;
        }

        masterVolumeHolder = findViewById(R.id.masterVolumeHolder);
        masterVolumeSpeakerIcon = (ImageView) findViewById(R.id.masterVolumeSpeakerIcon);
        masterVolumeButton = (ImageButton) findViewById(R.id.masterVolumeButton);
        masterVolumeSeekBar = (SeekBar) findViewById(R.id.masterVolumeSeekBar);

        masterVolumeBlocker = findViewById(R.id.masterVolumeBlocker);
        if(masterVolumeBlocker != null) {
            masterVolumeBlocker.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    Toast.makeText(getApplicationContext(), R.string.Volume_Not_Supported_Message, Toast.LENGTH_SHORT).show();
                }
            });
        }

        speakerBarHolder = findViewById(R.id.speaker_bar_holder);
        speakerBarIcon = (ImageView) findViewById(R.id.speaker_bar_icon);
        speakerBarText = (TextView) findViewById(R.id.speaker_bar_text);

        nowPlayingPortraitHolder = (RelativeLayout) findViewById(R.id.nowPlayingButtonHolderPortrait);
        nowPlayingLandscapeHolder = (RelativeLayout) findViewById(R.id.nowPlayingButtonHolderLandscape);

        // Both holders must exist. If either is missing, the now playing flag is forced off and
        // its child views are not looked up, so updateControls skips the block that uses them. A
        // later showNowPlayingButton is undone here for such a layout.
        if(nowPlayingPortraitHolder == null || nowPlayingLandscapeHolder == null) {
            mbShowNowPlayingButton = false;
        }

        //----------------------------------------------------------------------------------------------
        // Find our player control views
        //----------------------------------------------------------------------------------------------

        if(mbShowNowPlayingButton) {
            landscapeAlbumArt = (ImageView) nowPlayingLandscapeHolder.findViewById(R.id.album_art);

            landscapeTrackTitle = (TextView) nowPlayingLandscapeHolder.findViewById(R.id.track_title);

            landscapeTrackArtist = (TextView) nowPlayingLandscapeHolder.findViewById(R.id.track_artist);

            landscapeZoneIcon = (ImageView) nowPlayingLandscapeHolder.findViewById(R.id.zone_icon);

            landscapePlayPauseButton = (ImageButton) nowPlayingLandscapeHolder.findViewById(R.id.play_pause_button);

            landscapeForwardButtonContainer = (FrameLayout) nowPlayingLandscapeHolder.findViewById(R.id.foward_button_container);

            landscapeForwardButton = (ImageButton) nowPlayingLandscapeHolder.findViewById(R.id.forward_button);

            landscapeNextTrackProgress = (ProgressBar) nowPlayingLandscapeHolder.findViewById(R.id.next_track_progress);

            portraitAlbumArt = (ImageView) nowPlayingPortraitHolder.findViewById(R.id.album_art);

            portraitTrackTitle = (TextView) nowPlayingPortraitHolder.findViewById(R.id.track_title);

            portraitTrackArtist = (TextView) nowPlayingPortraitHolder.findViewById(R.id.track_artist);

            portraitZoneIcon = (ImageView) nowPlayingPortraitHolder.findViewById(R.id.zone_icon);

            portraitPlayPauseButton = (ImageButton) nowPlayingPortraitHolder.findViewById(R.id.play_pause_button);

            portraitForwardButtonContainer = (FrameLayout) nowPlayingPortraitHolder.findViewById(R.id.foward_button_container);

            portraitForwardButton = (ImageButton) nowPlayingPortraitHolder.findViewById(R.id.forward_button);

            portraitNextTrackProgress = (ProgressBar) nowPlayingPortraitHolder.findViewById(R.id.next_track_progress);
        }

        // Master volume handle the coloring the icon
        if (masterVolumeSpeakerIcon != null) {
            // Make sure this is available.
            masterVolumeSpeakerIcon.setEnabled(true);
            // Finding the speaker icon is taken to mean the seek bar and the volume button are in
            // the layout too. They are used below without a null check.
            masterVolumeSpeakerIcon.setVisibility(View.VISIBLE);

            masterVolumeSeekBar.setEnabled(true);

            // In demo mode no listener is set here, so dragging the slider sends no volume.
            if (!ApplicationSingleton.isDemoMode()) {

                // A new listener is installed on every bindViews call, so the throttle state
                // starts from zero after each rebind.
                masterVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    /** The time of the last volume change that was sent */
                    long mLastSeekEvent;
                    /** The volume we are going to set **/
                    int mSeekProgress;
                    /** time to inhibit for */
                    final long CHANGE_INHIBIT_TIME = 300L;

                    /** Handler to the main thread * */
                    Handler mSeekHandler = new Handler();
                    /** Sends the pending volume change * */
                    Runnable mSeekRunnable = new Runnable() {
                        // Sends the last progress recorded when it runs, not the value at the
                        // moment it was queued, so a burst of changes sends only its final value.
                        @Override
                        public void run() {
                            // Set the volume on the zone.
                            deviceRegistry.setVolume(mSeekProgress, playFiManager.getCurrentlyViewedZone());
                            // Notify that we updated the volume control
                            PlayFiAppCompatActivityWithMasterVolume.this.onVolumeProgressChanged(mSeekProgress);
                        }
                    };

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        userDraggingMasterVolume = true;
                        mSeekProgress = seekBar.getProgress();
                    }

                    // The release sends the final value without throttling. A delayed send queued
                    // by onProgressChanged is not cancelled here, so the same value may go out
                    // once more within 300 ms.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // Set the volume on the zone.
                        deviceRegistry.setVolume(seekBar.getProgress(), playFiManager.getCurrentlyViewedZone());

                        // Show the unmuted speaker icon.
                        masterVolumeSpeakerIcon.setImageLevel(0);

                        // Clearing the flag lets updateControls refresh the slider again and stops
                        // onProgressChanged from sending.
                        userDraggingMasterVolume = false;

                        // Only PlayFiSeekBar has stopTrackingTouch. For any other SeekBar the cast
                        // fails, the exception is swallowed, and the final report below still
                        // runs.
                        try {
                            ((PlayFiSeekBar) seekBar).stopTrackingTouch();
                        } catch (Exception ignore) {
                        }

                        PlayFiAppCompatActivityWithMasterVolume.this.onVolumeProgressChanged(seekBar.getProgress());
                    }

                    // Sending is gated on userDraggingMasterVolume rather than on fromUser. So the
                    // setProgress calls in updateControls and in the mute handler never send a
                    // volume, because that flag is false while they run.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int seekBarProgress, boolean fromUser) {

                        // Don't do anything if this isn't user-driven.
                        if (userDraggingMasterVolume) {
                            // Set the progress
                            mSeekProgress = seekBarProgress;

                            // With no connected devices the value is still kept in mSeekProgress,
                            // but nothing is sent or queued.
                            if (deviceRegistry.hasConnectedDevices(playFiManager.getCurrentlyViewedZone())) {
                                long nowTime = System.currentTimeMillis();

                                // Clear the message queue
                                mSeekHandler.removeCallbacks(mSeekRunnable);

                                // The throttle measures time from the last immediate send. The
                                // very first change this listener sees only records the time and
                                // sends nothing, and onStopTrackingTouch still sends the final
                                // value. Example: changes at 1000, 1100, 1250 and 1400 ms. At 1000
                                // the time is recorded. At 1100 a send is queued for 1400. At 1250
                                // that send is replaced by one for 1550. At 1400 the gap from 1000
                                // is 400 ms, so the volume is sent at once, the queued send is
                                // cancelled and the mark moves to 1400.
                                if (mLastSeekEvent == 0) {
                                    // Set it to the curtime
                                    mLastSeekEvent = nowTime;
                                } else if ((nowTime - mLastSeekEvent) > CHANGE_INHIBIT_TIME) {
                                    // Set it to the curtime
                                    mLastSeekEvent = nowTime;

                                    // Set the volume on the zone.
                                    deviceRegistry.setVolume(seekBarProgress, playFiManager.getCurrentlyViewedZone());
                                    // Notify that we updated the volume control
                                    PlayFiAppCompatActivityWithMasterVolume.this.onVolumeProgressChanged(seekBar.getProgress());

                                } else {
                                    // Send the change once the inhibit time has passed
                                    mSeekHandler.postDelayed(mSeekRunnable, CHANGE_INHIBIT_TIME);
                                }
                            }
                        }
                    }
                });
            }

            masterVolumeSeekBar.setVisibility(View.VISIBLE);

            masterVolumeButton.setEnabled(true);
            masterVolumeButton.setVisibility(View.VISIBLE);

            // Clearing the cached track makes the next updateControls treat the current track as
            // new. Title, artist and art are then repainted into the freshly bound views.
            mCurrentlyPlayingMetadata = null;
            updateControls();
        }
    }

    /**
     * Empty method that can be overridden by child classes.
     */
    protected void onVolumeProgressChanged(int seekBarProgress) {
        //Intentionally blank.
    }

    /**
     * Method that updates the controls appropriately.
     */
    @Override
    public void updateControls() {

        // Get the devices from the device registry.
        List<PlayFiDevice> devices = deviceRegistry.getDevices(playFiManager.getCurrentlyViewedZone(), ZoneSortOrder.CONNECTED_TO_ZONE);

        int orientation;
        TrackInfo newMetadata;
        boolean zoneChanged = false;
        ServiceEntry service = null;
        StringBuilder deviceNames;

        // Check to see if were showing the footer players on form.
        if (mbShowNowPlayingButton && mbShowMasterVolumeFooter) {
            // We need to get the appropriate orientational resource.
            orientation = getResources().getConfiguration().orientation;

            //Check to see if there are speakers connected.
            if (!deviceRegistry.hasConnectedDevices(playFiManager.getCurrentlyViewedZone()) ||
                    (!playbackController.isPlaying(playFiManager.getCurrentlyViewedZone()) &&
                            !playbackController.isPaused(playFiManager.getCurrentlyViewedZone()))) {

                // We don't want to show this.
                if(mbNowPlayingControlsShown) {

                    speakerBarHolder.setVisibility(View.VISIBLE);

                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        nowPlayingLandscapeHolder.setVisibility(View.VISIBLE);
                        nowPlayingPortraitHolder.setVisibility(View.GONE);
                    } else {
                        nowPlayingPortraitHolder.setVisibility(View.VISIBLE);
                        nowPlayingLandscapeHolder.setVisibility(View.GONE);
                    }
                    landscapeNextTrackProgress.setVisibility(View.VISIBLE);
                    portraitNextTrackProgress.setVisibility(View.VISIBLE);

                    portraitPlayPauseButton.setVisibility(View.GONE);
                    landscapePlayPauseButton.setVisibility(View.GONE);

                } else {
                    speakerBarHolder.setVisibility(View.VISIBLE);
                    nowPlayingLandscapeHolder.setVisibility(View.GONE);
                    nowPlayingPortraitHolder.setVisibility(View.GONE);
                }
            } else {
                // Playing or paused with connected devices: only the holder for the current
                // orientation is shown.
                mbNowPlayingControlsShown = false;

                speakerBarHolder.setVisibility(View.VISIBLE);

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    nowPlayingLandscapeHolder.setVisibility(View.VISIBLE);
                    nowPlayingPortraitHolder.setVisibility(View.GONE);
                } else {
                    nowPlayingPortraitHolder.setVisibility(View.VISIBLE);
                    nowPlayingLandscapeHolder.setVisibility(View.GONE);
                }

                // The selected state marks playing, and unselected marks paused.
                if (playbackController.isPlaying(playFiManager.getCurrentlyViewedZone())) {
                    portraitPlayPauseButton.setSelected(true);
                    landscapePlayPauseButton.setSelected(true);
                } else if (playbackController.isPaused(playFiManager.getCurrentlyViewedZone())) {
                    portraitPlayPauseButton.setSelected(false);
                    landscapePlayPauseButton.setSelected(false);

                }
                updatePlayControls();
            }

            // Check to determine if there is new metadata available
            newMetadata = playbackController.getMetadata(playFiManager.getCurrentlyViewedZone());

            // A first non-null track always counts as a change. For the live stream types listed
            // below, a changed song name also counts. For any type, a changed song URI counts. A
            // null new track leaves the previous one on screen.
            if(mCurrentlyPlayingMetadata == null && newMetadata != null) {
                mCurrentlyPlayingMetadata = newMetadata;
                zoneChanged = true;
                AppLogger.debug(TAG, PREFIX + "updateControls - mCurrentlyPlayingMetadata was null and so we updated");
            } else if(newMetadata != null && mCurrentlyPlayingMetadata != null
                    &&  mCurrentlyPlayingMetadata.getSongName() != null && newMetadata.getSongName() != null
                    && !mCurrentlyPlayingMetadata.getSongName().contentEquals(newMetadata.getSongName())
                    && (playbackController.getMediaType(playFiManager.getCurrentlyViewedZone()) == MediaType.SIRIUSXM_EPISODE
                    || playbackController.getMediaType(playFiManager.getCurrentlyViewedZone()) == MediaType.SIRIUSXM_RADIO
                    || playbackController.getMediaType(playFiManager.getCurrentlyViewedZone()) == MediaType.IHEARTRADIO_LIVE_RADIO)) {

                mCurrentlyPlayingMetadata = newMetadata;
                zoneChanged = true;
                AppLogger.debug(TAG, PREFIX + "updateControls for SiriusXM - mCurrentlyPlayingMetadata was different from currentMetaData and so we updated");

            } else if(newMetadata != null && mCurrentlyPlayingMetadata != null
                    && mCurrentlyPlayingMetadata.getSongURI() != null && newMetadata.getSongURI() != null
                    && !mCurrentlyPlayingMetadata.getSongURI().contentEquals(newMetadata.getSongURI())) {

                mCurrentlyPlayingMetadata = newMetadata;
                zoneChanged = true;
                AppLogger.debug(TAG, PREFIX + "updateControls - mCurrentlyPlayingMetadata was different from currentMetaData and so we updated");
            }

            // Now lets perform the same check for albumArt.
            Bitmap albumArt = playbackController.getAlbumArt(true, playFiManager.getCurrentlyViewedZone());

            // Art is compared by reference, so a new Bitmap object counts as a change even with
            // identical pixels. Null art keeps the cached bitmap.
            if(mAlbumArtBitmap == null && albumArt != null) {
                mAlbumArtBitmap = albumArt;
                zoneChanged = true;
                AppLogger.debug(TAG, PREFIX + "updateControls - mAlbumArtBitmap was null and so we updated");
            } else if(albumArt != null && mAlbumArtBitmap != albumArt) {
                mAlbumArtBitmap = albumArt;
                zoneChanged = true;
                AppLogger.debug(TAG, PREFIX + "updateControls - mAlbumArtBitmap was different from albumArt and so we updated");
            }

            // If the album art and metadata found was updated.
            if(zoneChanged && mCurrentlyPlayingMetadata != null) {
                // This uses the art fetched now, not the cache. A changed track with no art gets
                // the per-type default image below.
                if(albumArt != null) {
                    int color = getHeaderColor(albumArt);
                    landscapeAlbumArt.setImageBitmap(albumArt);
                    landscapeAlbumArt.setBackgroundColor(color);
                    portraitAlbumArt.setImageBitmap(albumArt);
                    portraitAlbumArt.setBackgroundColor(color);
                } else {

                    int defaultId = R.drawable.generic_list_album_art;

                    // Get the source type so we can get the right image to display if albumArt is null.
                    MediaType sourceType = playbackController.getMediaType(playFiManager.getCurrentlyViewedZone());
                    // Switch based on the source type
                    switch (sourceType) {
                        case IHEARTRADIO_LIVE_RADIO:
                        case IHEARTRADIO_CUSTOM_RADIO:
                        case IHEARTRADIO_CUSTOM_TALK:
                            defaultId = R.drawable.iheartradio_default_station_art;
                            break;
                        case PANDORA_MEDIA:
                            defaultId = R.drawable.generic_noskin_list_album_art;
                            break;
                        case VTUNER_PODCAST:
                            defaultId = R.drawable.internet_radio_now_playing_podcast_art;
                            break;
                        case VTUNER_RADIO:
                            defaultId = R.drawable.internet_radio_now_playing_radio_art;
                            break;
                        case QOBUZ_TRACK:
                            defaultId = R.drawable.qobuz_album_art_default;
                            break;
                        default:
                            break;
                    }

                    landscapeAlbumArt.setImageDrawable(ContextCompat.getDrawable(this, defaultId));
                    portraitAlbumArt.setImageDrawable(ContextCompat.getDrawable(this, defaultId));
                }

                landscapeTrackTitle.setText(mCurrentlyPlayingMetadata.getSongName());
                portraitTrackTitle.setText(mCurrentlyPlayingMetadata.getSongName());

                landscapeTrackArtist.setText(mCurrentlyPlayingMetadata.getArtistName());
                portraitTrackArtist.setText(mCurrentlyPlayingMetadata.getArtistName());

            }

            MediaType mediaType = playbackController.getMediaType(playFiManager.getCurrentlyViewedZone());

            // If we have the source, find which service is playing.
            if (mediaType != null) {
                ApplicationSingleton.MusicService musicService = playFiManager.getMusicService(mediaType);
                if(musicService != null) {
                    service = playFiManager.getServiceEntry(musicService);
                }
            }

            String primaryZoneName = playFiManager.getZoneName(playFiManager.getViewedZoneId());
            boolean mbHasZoneName = true;
            deviceNames = new StringBuilder();

            if(primaryZoneName != null){
                deviceNames.append(primaryZoneName);
            } else {
                // Without a zone name, list the names of the connected devices.
                mbHasZoneName = false;
                // Without a zone name, the bar lists the names of the zone's devices and skips
                // null entries. A null or empty list leaves the text empty.
                if(devices != null && devices.size() > 0) {
                    for(PlayFiDevice device : devices) {
                        if(device != null) {
                            if(org.apache.commons.lang3.StringUtils.isNotEmpty(deviceNames.toString())) {
                                deviceNames.append(" / ");
                            }
                            deviceNames.append(device.getName());
                        }
                    }
                }
            }

            // Update the text.
            speakerBarText.setText(deviceNames.toString());

            // The service icon is shown only while the zone is playing or paused. Otherwise a
            // tinted speaker icon is chosen, depending on whether the zone has a name.
            if (service != null && (playbackController.isPlaying(playFiManager.getCurrentlyViewedZone()) || playbackController.isPaused(playFiManager.getCurrentlyViewedZone()))) {
                // Update the icon
                speakerBarIcon.setImageResource(service.getIconResId());
            } else {
                TypedValue typedValue = new TypedValue();

                // Obtain the theme
                Resources.Theme theme = this.getTheme();

                // With resolveRefs set to true, resourceId is used as a color resource id. The
                // theme attribute must reference a color resource, because a literal color value
                // leaves resourceId at 0.
                theme.resolveAttribute(R.attr.footer_speaker_bar_text_color, typedValue, true);
                int colorResId = typedValue.resourceId;

                int resId;
                if (mbHasZoneName) {
                    resId = R.drawable.modular_icon_speaker_group;
                } else {
                    resId = R.drawable.modular_icon_speaker_custom_name;
                }

                Drawable drawable = ContextCompat.getDrawable(this, resId);
                SpeakerIconTinter.tint(drawable, ContextCompat.getColor(this, colorResId));
                speakerBarIcon.setImageDrawable(drawable);
            }

            // Check if there are zones
            if (deviceRegistry.getZoneCount() > 1) {

                // Set the Portrait Zone icons and visibility
                portraitZoneIcon.setVisibility(View.VISIBLE);
                portraitZoneIcon.setImageResource(playFiManager.getZoneIconResId(playFiManager.getViewedZoneId()));

                // Set the Landscape Zone icons and visibility
                landscapeZoneIcon.setVisibility(View.VISIBLE);
                landscapeZoneIcon.setImageResource(playFiManager.getZoneIconResId(playFiManager.getViewedZoneId()));
            } else {
                // With one zone or none, the zone icons are hidden in both orientations.
                portraitZoneIcon.setVisibility(View.GONE);
                landscapeZoneIcon.setVisibility(View.GONE);
            }
        }

        // Footer visibility follows mbShowMasterVolumeFooter on every update, even when the now
        // playing block was skipped.
        if(masterVolumeFooter != null) {
            if(mbShowMasterVolumeFooter) {
                masterVolumeFooter.setVisibility(View.VISIBLE);
            } else {
                masterVolumeFooter.setVisibility(View.GONE);
            }
        }

        // Don't touch any of these if the user is on the volume control.
        if (!userDraggingMasterVolume) {
            // Make sure the views haven't either been removed or sent away, and then enable them.
            if (masterVolumeSpeakerIcon != null && this.masterVolumeSeekBar != null) {
                int progressValue = deviceRegistry.getVolume(playFiManager.getCurrentlyViewedZone());
                // A reading of 255 marks the zone as muted. While muted, the slider shows
                // getMutedVolume, is disabled, and the speaker icon shows image level 1. Level 0
                // is the unmuted image.
                if (progressValue == 255) {
                    masterVolumeSpeakerIcon.setImageLevel(1);
                    masterVolumeSeekBar.setProgress(deviceRegistry.getMutedVolume(playFiManager.getCurrentlyViewedZone()));
                    masterVolumeSeekBar.setEnabled(false);
                } else {
                    masterVolumeSpeakerIcon.setImageLevel(0);
                    masterVolumeSeekBar.setProgress(progressValue);
                    masterVolumeSeekBar.setEnabled(true);
                }
            }

            // Determine if we have only fixed
            boolean mbBlockVolumeControl = false;

            // Volume is blocked only when the zone has devices and none of them uses absolute
            // volume. An empty device list leaves the control usable.
            if (masterVolumeBlocker != null && devices != null) {
                if (devices.size() > 0) {
                    // Block unless at least one device supports absolute volume
                    mbBlockVolumeControl = true;
                    for (PlayFiDevice device : devices) {
                        if (device.getVolumeMode() == PlayFiDevice.VolumeMode.ABSOLUTE) {
                            mbBlockVolumeControl = false;
                            break;
                        }
                    }
                } else {
                    // We can be assumed non-Fixed as a safety
                    mbBlockVolumeControl = false;
                }

                // A blocked control is dimmed to 25% alpha, and the blocker view shows a toast
                // when clicked.
                if (mbBlockVolumeControl) {
                    masterVolumeBlocker.setVisibility(View.VISIBLE);
                    masterVolumeSpeakerIcon.setAlpha(.25f);
                    masterVolumeSeekBar.setAlpha(.25f);
                } else {
                    masterVolumeBlocker.setVisibility(View.GONE);
                    masterVolumeSpeakerIcon.setAlpha(1f);
                    masterVolumeSeekBar.setAlpha(1f);
                }
            }
        }
    }

    private int getHeaderColor(Bitmap bitmap) {
        MediaType mediaType = playbackController.getMediaType(playFiManager.getCurrentlyViewedZone());
        switch (mediaType) {
            case VTUNER_RADIO:
                return ContextCompat.getColor(getApplicationContext(), R.color.pandora_now_playing_info_header_background_color);
            default:
                // Fills the area behind the art with the color of its top-left pixel. The first
                // case uses a fixed color instead.
                return bitmap.getPixel(0,0);
        }
    }

    private void updatePlayControls() {
        MediaType mediaType = playbackController.getMediaType(playFiManager.getCurrentlyViewedZone());

        // The first two cases show a play/stop image, and every other type shows play/pause. Both
        // orientations always get the same image.
        switch (mediaType) {
            case VTUNER_RADIO:
                portraitPlayPauseButton.setImageResource(R.drawable.modular_ic_now_playing_play_stop);
                landscapePlayPauseButton.setImageResource(R.drawable.modular_ic_now_playing_play_stop);
                portraitPlayPauseButton.setVisibility(View.VISIBLE);
                landscapePlayPauseButton.setVisibility(View.VISIBLE);
                break;
            case IHEARTRADIO_LIVE_RADIO:
            	portraitPlayPauseButton.setImageResource(R.drawable.modular_ic_now_playing_play_stop);
                landscapePlayPauseButton.setImageResource(R.drawable.modular_ic_now_playing_play_stop);
                portraitPlayPauseButton.setVisibility(View.VISIBLE);
                landscapePlayPauseButton.setVisibility(View.VISIBLE);

                break;
            // Default handling
            default:
                portraitPlayPauseButton.setImageResource(R.drawable.modular_ic_now_playing_play_pause);
                landscapePlayPauseButton.setImageResource(R.drawable.modular_ic_now_playing_play_pause);

                portraitPlayPauseButton.setVisibility(View.VISIBLE);
                landscapePlayPauseButton.setVisibility(View.VISIBLE);

                break;
        }

        // check if live then we need to set the forward button and progress to gone
        boolean mbShouldHideSkip;

        // The listed types hide the skip button, its container and the next-track spinner
        // entirely.
        switch (mediaType) {
            case VTUNER_PODCAST:
            case VTUNER_RADIO:
            case SIRIUSXM_EPISODE:
            case SIRIUSXM_RADIO:
                mbShouldHideSkip = true;
                break;
            default:
                mbShouldHideSkip = false;
                break;
        }

        if(mbShouldHideSkip) {
            portraitForwardButton.setVisibility(View.GONE);
            landscapeForwardButton.setVisibility(View.GONE);
            landscapeNextTrackProgress.setVisibility(View.GONE);
            portraitNextTrackProgress.setVisibility(View.GONE);
            portraitForwardButtonContainer.setVisibility(View.GONE);
            landscapeForwardButtonContainer.setVisibility(View.GONE);
        } else {
            // Make sure all the skip buttons are set to visible
            portraitForwardButtonContainer.setVisibility(View.VISIBLE);
            landscapeForwardButtonContainer.setVisibility(View.VISIBLE);

            // The forward button and the spinner take turns. The spinner stays up until the
            // controller reports it is ready to skip.
            if (playbackController.isReadyForSkip(playFiManager.getCurrentlyViewedZone())){
                landscapeForwardButton.setVisibility(View.VISIBLE);
                portraitForwardButton.setVisibility(View.VISIBLE);
                landscapeNextTrackProgress.setVisibility(View.GONE);
                portraitNextTrackProgress.setVisibility(View.GONE);

                int imageDrawable;
                int imageDrawable_landscape;

                //Determine if the station is changeable.
                boolean canChangeStation = (boolean) playbackController.invoke(391802, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", playFiManager.getCurrentlyViewedZone(), true});

                // Get the alpha channel to use.
                int alpha = canChangeStation ? 0xFF : 0x7F;

                //Switch on the media type.
                switch (mediaType) {
                    // The scan image is used only when canChangeStation is true. Otherwise the
                    // disabled scan image is shown in both orientations.
                    case IHEARTRADIO_LIVE_RADIO:
                        imageDrawable = R.drawable.iheartradio_now_playing_scan_disabled;

                        // Scanning is only enabled when the station can be changed.
                        if(!canChangeStation) {
                            imageDrawable_landscape = imageDrawable;
                        } else {
                            imageDrawable = R.drawable.modular_ic_now_playing_scan_up;
                            imageDrawable_landscape = R.drawable.modular_ic_now_playing_scan_up;
                        }
                        break;

                    default:
                        imageDrawable = R.drawable.modular_ic_now_playing_forward_up;
                        imageDrawable_landscape = R.drawable.modular_ic_now_playing_forward_up;

                        break;
                }

                // Set the image.
                portraitForwardButton.setImageResource(imageDrawable);
                landscapeForwardButton.setImageResource(imageDrawable_landscape);

                // 0xFF is fully opaque and 0x7F is 127 of 255, about half. The value follows the
                // same boolean that picks the scan image.
                ImageAlphaHelper.setImageAlpha(landscapeForwardButton, alpha);
                ImageAlphaHelper.setImageAlpha(portraitForwardButton, alpha);
            } else {
                landscapeForwardButton.setVisibility(View.GONE);
                portraitForwardButton.setVisibility(View.GONE);
                landscapeNextTrackProgress.setVisibility(View.VISIBLE);
                portraitNextTrackProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    //endregion

    /*************************************************************************************************/
    /*** OnClick Methods *****************************************************************************/
    /*************************************************************************************************/
    //region

    /**
     * Handler for onclick event on the nowPlaying play/pause button.
     *
     * @param view The owning callee view.
     */
    public void onPlayPauseButtonClicked(View view) {
        // When the zone is neither playing nor paused, the click does nothing.
        AppLogger.verbose(TAG, PREFIX + "onPlayPauseButtonClicked!");
        //If we are playing.
        if (playbackController.isPlaying(playFiManager.getCurrentlyViewedZone())) {

            AppLogger.verbose(TAG, PREFIX + "sending pause since we are playing");

            // Pause the player.
            playbackController.pause(playFiManager.getCurrentlyViewedZone());

        } else if (playbackController.isPaused(playFiManager.getCurrentlyViewedZone())) {
            // If we are paused, we need to resume playback.

            AppLogger.verbose(TAG, PREFIX + "sending resume since we are paused");

            // Start the player back.
            playbackController.resume(playFiManager.getCurrentlyViewedZone());
        }
    }

    /**
     * Handler for onclick event on the nowPlaying forward button.
     *
     * @param view The owning callee view.
     */
    public void onForwardButtonClicked(View view) {
        AppLogger.verbose(TAG, PREFIX + "onForwardButtonClicked!");

        final ControllerEnums.ZoneType zone = playFiManager.getCurrentlyViewedZone();
        MediaType mediaType = playbackController.getMediaType(zone);
        // Skipping is attempted only when this invoke call returns true. It is the same call, with
        // the same arguments, that sets the button alpha in updatePlayControls.
        boolean isPlaying = (boolean) playbackController.invoke(391802, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zone, true});

        // Local media is skipped on the calling thread, everything else on a background thread.
        if(isPlaying){
            // Local media skips on the calling thread. Every other type skips on a new thread, so
            // the click returns at once.
            if(mediaType == MediaType.LOCAL_MEDIA){
                playbackController.skipForward(zone);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        playbackController.skipForward(zone);
                    }
                }).start();
            }

            // Swaps the button for the spinner right away. updatePlayControls brings the button
            // back once isReadyForSkip is true.
            landscapeForwardButton.setVisibility(View.GONE);
            portraitForwardButton.setVisibility(View.GONE);
            landscapeNextTrackProgress.setVisibility(View.VISIBLE);
            portraitNextTrackProgress.setVisibility(View.VISIBLE);
        } else {
            AppLogger.warn(TAG, PREFIX + "onForwardButtonClicked() - cannot skip track");

            // If there was an error, make a toast to notify the user.
            if(mediaType != null) {
                // The toast needs a media type, so with none known the failed click is only
                // logged.
                SpeakerIconTinter.showSkipUnavailableToast(getApplicationContext(), mediaType);
            }
        }
    }

    /**
     * Handler for onclick event on the master volume mute button.
     *
     * @param view The owning callee view.
     */
    public void muteMasterVolumeButtonClicked(View view) {

        // Get the current volume of the zone
        int sliderValue = deviceRegistry.getVolume(playFiManager.getCurrentlyViewedZone());

        // Determine if we need to turn off or on
        if (sliderValue >= 0 && sliderValue != 255) {

            // We set the property to disabled so the UI can feel responsive
            deviceRegistry.setVolume(255, playFiManager.getCurrentlyViewedZone());

            // Turn off the speakers and disable the slider
            masterVolumeSpeakerIcon.setImageLevel(1);
            // Any reading from 0 to 254 mutes by writing 255. A reading of 255 or a negative
            // reading takes the unmute branch. The icon and slider are updated here at once
            // instead of waiting for updateControls, and onVolumeProgressChanged receives 255 on
            // mute.
            masterVolumeSeekBar.setProgress(deviceRegistry.getMutedVolume(playFiManager.getCurrentlyViewedZone()));
            masterVolumeSeekBar.setEnabled(false);

            // * Notify that we updated the volume control *
            PlayFiAppCompatActivityWithMasterVolume.this.onVolumeProgressChanged(255);
        } else { // muted

            deviceRegistry.unmute(playFiManager.getCurrentlyViewedZone());

            // Hook it up and enable it
            masterVolumeSpeakerIcon.setImageLevel(0);
            // After unmute the slider is filled from a fresh getVolume reading, and that value is
            // what gets reported to onVolumeProgressChanged.
            masterVolumeSeekBar.setProgress(deviceRegistry.getVolume(playFiManager.getCurrentlyViewedZone()));
            masterVolumeSeekBar.setEnabled(true);

            // * Notify that we updated the volume control *
            PlayFiAppCompatActivityWithMasterVolume.this.onVolumeProgressChanged(masterVolumeSeekBar.getProgress());
        }
    }

    /**
     * Handler for onclick event on the speakers button.
     *
     * @param view The owning callee view.
     */
    public void onSpeakersButtonClicked(View view) {

        // In demo mode the speakers button does nothing.
        if(ApplicationSingleton.isDemoMode()){
            return;
        }

        // If the wifi is not enabled
        if (!deviceRegistry.isWifiConnected()) {
            // WiFi is checked before devices, so a disconnected phone always gets the WiFi dialog
            // first.
            showWifiDialog();
        } else if (deviceRegistry.getZoneDevices(playFiManager.getCurrentlyViewedZone()) == null ||
                deviceRegistry.getZoneDevices(playFiManager.getCurrentlyViewedZone()).size() < 1) {
            // A null or empty device list for the zone counts as no speakers.
            showNoSpeakersDialog();
        } else {
            // Use a transition to animate the process.
            transitionToPrimarySelection(ActivityNavigator.TransitionType.ZOOM_OUT);
        }
    }

    //endregion

    /*************************************************************************************************/
    /*** Dialog Handling *****************************************************************************/
    /*************************************************************************************************/
    //region

    /**
     * Method that will handle showing the enable WIFI base dialog instance.  If the instance has not
     * yet been created, we instantiate it.
     */
    protected void showWifiDialog() {
        if (wifiDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.warning_icon_yellow);
            builder.setTitle(R.string.Connect_Wifi);
            builder.setMessage(R.string.WiFi_must_be_enabled_and_connected_to_use);
            builder.setCancelable(false);

            // Set the on key listener
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes the first press of the search key, with repeat count 0, so it does
                    // not reach the system. Other keys pass through, and Back does not close the
                    // dialog because it is not cancelable.
                    return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
                }
            });

            //Create the WIFI Settings shortcut button
            builder.setPositiveButton(R.string.WiFi_Settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent1 = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    // The registry decides whether the button opens the general wireless settings
                    // instead of the WiFi settings.
                    if (deviceRegistry.shouldUseWirelessSettings()) {
                        intent1 = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    }
                    // launch the WIFI settings
                    startActivityForResult(intent1, 0);
                }
            });

            //Create the cancel option
            builder.setNegativeButton(android.R.string.cancel, null);

            // Built once and reused. onDestroy dismisses it and clears the reference.
            wifiDialog = builder.create();
        }

        wifiDialog.show();
    }

    /**
     * Method that shows the No Speakers dialog, creating it first if it doesn't exist yet.
     */
    protected void showNoSpeakersDialog() {

        // We should only show this if it currently isn't showing.
        if (!mbNoSpeakersFoundDialogIsShowing) {

            // Build the message
            String verboseMessage = getString(R.string.No_PlayFi_Devices_Verbose);
            // The message is rebuilt on each show, so the network name shown is the one connected
            // now. An existing dialog only gets its message replaced.
            String verboseMessage2 = getString(R.string.No_PlayFi_Devices_Verbose2);

            // Get the SSID from the device.
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();

            // Set the full message
            Spanned formattedMessage = Html.fromHtml(verboseMessage + " <font color=\""
                    // Font Color, Network Name, and End Font Tag
                    + ContextCompat.getColor(this, R.color.generic_highlight_text_color)
                    + "\">" + playFiManager.formatSsid(wifiInfo.getSSID()) + "</font>. " + verboseMessage2);

            // See if the dialog doesn't already exist
            if (noPlayFiDevicesDialog == null) {

                // Build the dialog alert
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.warning_icon_yellow);
                builder.setTitle(R.string.No_PlayFi_Devices);
                builder.setMessage(formattedMessage);

                // The dialog is not cancelable, so it normally closes through its two buttons,
                // which both clear the showing flag.
                builder.setCancelable(false);

                // Discovery is restarted before the search polling, and polling then reopens the
                // searching dialog.
                builder.setPositiveButton(R.string.Search_Again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Start the search again.
                        playFiManager.startDiscovery(deviceRegistry, playbackController, UpdateManager.getInstance(), SetupManager.getInstance(), PlayFiAppCompatActivityWithMasterVolume.this, false);

                        //Search for the speakers again.
                        startSpeakerSearch();

                        // Reset the boolean
                        mbNoSpeakersFoundDialogIsShowing = false;
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Reset the boolean
                        mbNoSpeakersFoundDialogIsShowing = false;
                    }
                });

                noPlayFiDevicesDialog = builder.create();
            } else {

                // Update the existing dialog's message.
                noPlayFiDevicesDialog.setMessage(formattedMessage);
            }

            // Show the dialog.
            noPlayFiDevicesDialog.show();

            // Set flag
            mbNoSpeakersFoundDialogIsShowing = true;
        }
    }

    //endregion

    /*************************************************************************************************/
    /*** Timer and Polling Methods ********************************************************************/
    /*************************************************************************************************/
    //region

    /**
     * Transitions to the primary selection unless WIFI is unavailable.
     */
    private void transitionToPrimarySelection() {

        // Nothing happens with WiFi off or in demo mode. The overload that takes a transition type
        // does not repeat this check.
        if (!deviceRegistry.isWifiEnabled() || ApplicationSingleton.isDemoMode()) {
            AppLogger.warn(TAG, PREFIX + "WIFI was disabled, not transitioning to primary selection. ");
            return;
        }

        // Use a transition to animate the process.
        transitionToPrimarySelection(ActivityNavigator.TransitionType.DEVICE_DEFAULT);
    }

    /**
     * Method that will perform polling and check for something new from our other threads.
     */
    private void onPollingTick() {

        // If the dialog exists
        if (searchingForSpeakersDialog != null) {
            // Counts polling ticks while the searching dialog is up and resets when it is not. At
            // 2000 ms per tick the counter passes 13 on the 14th tick, about 28 seconds, and the
            // search is then given up.
            if (searchingForSpeakersDialog.isShowing()) {
                mSearchingForSpeakersDialogCounter++;
            } else {
                mSearchingForSpeakersDialogCounter = 0;
            }
        }

        // Check if we should close the search speaker dialog automatically and show the dialog
        // that we couldn't find any speaker.
        if (mSearchingForSpeakersDialogCounter > 13) {
            // Reset the counter
            mSearchingForSpeakersDialogCounter = 0;

            // If the searching dialog exists,
            if (searchingForSpeakersDialog != null) {
                // Polling stops whenever a search ends, by timeout or by finding devices. It
                // starts again only through startSpeakerSearch.
                speakerPollingThread.stopPolling();
                // Hide the searching dialog.
                searchingForSpeakersDialog.dismiss();
            }

            // Show the no speaker dialog
            showNoSpeakersDialog();
        }

        // Reset our flag that a NoSpeakers dialog is showing if isn't.
        if (noPlayFiDevicesDialog != null && !noPlayFiDevicesDialog.isShowing()) {
            // Keeps the flag in step with the dialog when it was closed without its buttons, for
            // example by onDestroy. Otherwise showNoSpeakersDialog would refuse to show it again.
            mbNoSpeakersFoundDialogIsShowing = false;
        }

        // Check if mSearchingForSpeakersDialog.
        if (searchingForSpeakersDialog != null && searchingForSpeakersDialog.isShowing()) {

            // Check to see if a speaker was found.
            List<PlayFiDevice> devices = deviceRegistry.getAvailableDevices();
            // Any available device ends the search, not only one in the currently viewed zone.
            if (devices != null && devices.size() > 0) {

                speakerPollingThread.stopPolling();

                // One or more speakers were found so cancel the timer and dismiss the dialog.
                searchingForSpeakersDialog.dismiss();

                // Transition to the primary selection.
                transitionToPrimarySelection();
            }
        }
    }

    //endregion

    /*************************************************************************************************/
    /*** Inner Classes *******************************************************************************/
    /*************************************************************************************************/
    //region

    /**
     * Static handler that will perform polling ticks when neeeded. The main activity will be
     * responsible for notifying the handler of the context and what the polling logic should be.
     */
    private static class PollingHandler extends Handler {

        /**
         * WeakReference used to reference the hosting activity.
         */
        private final WeakReference<PlayFiAppCompatActivityWithMasterVolume> activityRef;

        /**
         * Private Constructor
         *
         * @param volumeActivity The hosting activity.
         */
        private PollingHandler(PlayFiAppCompatActivityWithMasterVolume volumeActivity) {
            // Held weakly so queued ticks do not keep a destroyed activity alive. Ticks that
            // arrive after it has been collected are dropped.
            activityRef = new WeakReference<>(volumeActivity);
        }

        /**
         * The handler was created with new Handler() in onCreate on the main thread, so ticks are
         * handled there and may touch dialogs and views directly.
         */
        @Override
        public void handleMessage(Message msg) {

            // Get the reference to our activity from the handler's weak reference.
            final PlayFiAppCompatActivityWithMasterVolume volumeActivity = activityRef.get();

            // If our activity does actually exist
            if (volumeActivity != null) {
                volumeActivity.onPollingTick();
            }
        }
    }

    //endregion

}
