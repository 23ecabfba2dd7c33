/*
 * Drives the now-playing screen for an Amazon radio station. It supplies the theme, colours and
 * icons, fills the track, artist and album views from the track that AmazonService reports, and
 * drives thumbs-up and thumbs-down rating through RatingTask. It also reports seek drags to the
 * service as a STOP and START pair through SeekTask. A broadcast receiver, registered in
 * onActivityCreated and removed in onDestroy, calls updatePlayControls or hideProgressDialog when
 * either of its actions arrives. The field currentTrack is set by updateNowPlayingViews and read
 * by the seek, rating and isCurrentTrack code, so those paths rely on the views having been filled
 * first. The flag ratingInProgress is shared by the click handlers, isRatingEnabled and
 * RatingTask, and it allows only one rating request at a time.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.amazon.AmazonErrorCode;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonService;
import com.solrovia.playfi.sdk.amazon.PlaybackEvent;
import com.solrovia.playfi.sdk.amazon.PlaybackReason;
import com.solrovia.playfi.sdk.amazon.Station2;
import com.solrovia.playfi.sdk.amazon.TrackDefinition;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.amazon.TrackRating;
import com.solrovia.playfi.sdk.amazon.TrackRatingResponse;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlaybackListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

public class NowPlayingRadioFragment extends AbsNowPlayingFragment implements PlayerStateListener {
    //Log fields
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "NowPlayingRadioFragment - ";

    /**
     * Set in onActivityCreated. isOfflineMode, isTrialMode, isCurrentTrack and both tasks read it,
     * so they need that callback to have run.
     */
    private AmazonService amazonManager;

    /**
     * Holds the last track read from the service in updateNowPlayingViews, and may be null. The
     * rating and seek code work against this copy, not against a fresh lookup.
     */
    private TrackInstance currentTrack;
    /**
     * Holds the bitmap last handed to the image view. It is compared by reference, not by content,
     * to decide whether the view must be redrawn.
     */
    private Bitmap albumArt;
    /**
     * Set to true when the fetched art differs by reference from the cached art, or when either of
     * them is null. It gates the call that redraws the album image.
     */
    private boolean albumArtUpdated;

    /**
     * True from RatingTask.onPreExecute until that task's onPostExecute. It disables the rating
     * buttons through isRatingEnabled and makes a second tap do nothing.
     */
    private boolean ratingInProgress;

    private BroadcastReceiver updateReceiver;

    // ======================================= BEGIN LIFECYCLE =========================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        amazonManager = AmazonService.getInstance();

        AlphaAnimation alphaFullAnimation = new AlphaAnimation(1F, 1F);
        alphaFullAnimation.setDuration(0);
        alphaFullAnimation.setFillAfter(true);
        AlphaAnimation alphaHalfAnimation = new AlphaAnimation(0.50F, 0.50F);
        alphaHalfAnimation.setDuration(0);
        alphaHalfAnimation.setFillAfter(true);

        // sendUpdatePlayControlsBroadcast sends the first of these actions. This is how a finished
        // RatingTask reaches updatePlayControls: through this receiver, not by a direct call.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.amazon.update_play_controls");
        filter.addAction("com.solrovia.playfi.amazon.hide_progress_dialog");
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals("com.solrovia.playfi.amazon.update_play_controls")) {
                    updatePlayControls();
                } else if (action.equals("com.solrovia.playfi.amazon.hide_progress_dialog")) {
                    hideProgressDialog();
                }
            }
        };
        // The receiver is registered on the host activity, not on the fragment. It must be removed
        // in onDestroy with the same reference, or the activity keeps a callback into a destroyed
        // fragment.
        getHostActivity().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the base teardown runs, while getHostActivity still
        // refers to the activity that registered it.
        getHostActivity().unregisterReceiver(updateReceiver);

        super.onDestroy();
    }

    /**
     * No state is kept across recreation. The track and the album art are read again from the
     * service the next time updateNowPlayingViews runs.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    // ======================================= BEGIN OVERRRIDES =====================================

    @Override
    protected ControllerEnums.ZoneType getZoneType() {
        // Every PlaybackHelper call in this fragment uses this zone type to pick the zone, so it
        // must agree with AmazonZoneProvider.getZoneType.
        return AmazonZoneProvider.getZoneType();
    }

    @Override
    protected PlayerTypes.MediaType getMediaType() {
        return PlayerTypes.MediaType.AMAZON_RADIO;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Amazon_NowPlaying;
    }

    @Override
    protected boolean isRadioMode() {
        return true;
    }

    @Override
    protected boolean isRatingButton(ControlButton button) {
        // Only the two thumbs buttons count as rating buttons. They sit at the two ends of the
        // list built in getControlButtons.
        switch (button) {
            case THUMBS_DOWN:
            case THUMBS_UP:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected int getPrimaryColorRes() {
        return R.color.amazon_material_colorPrimary;
    }

    @Override
    protected int getPrimaryDarkColorRes() {
        return R.color.amazon_material_colorPrimaryDark;
    }

    @Override
    protected int getNowPlayingPrimaryColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getNowPlayingPrimaryDarkColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getBackIconRes() {
        return R.drawable.generic_noskin_ic_arrow_back;
    }

    @Override
    protected int getBackSmallIconRes() {
        return R.drawable.generic_noskin_ic_arrow_back_small;
    }

    @Override
    protected int getAppIconRes() {
        return R.drawable.amazon_ab_icon;
    }

    @Override
    protected int getDefaultAlbumArtRes() {
        return R.drawable.amazon_station_large;
    }

    @Override
    protected CharSequence getTitle() {
        Station2 station = AmazonService.getInstance().getStation();
        // With no station loaded, the title is an empty string instead of null.
        return station != null ? station.getStationName() : "";
    }

    @Override
    protected boolean onSeekStart(SeekBar seekBar) {
        super.onSeekStart(seekBar);

        AppLogger.debug(logTag, logPrefix + "AMAZON reporting onStartTrackingTouch");
        // The seek bar progress is read as a percent of the track duration and cut to a whole
        // number. For example, progress 33 and duration 245 give 0.33 * 245 = 80.85, which becomes
        // 80; the task then gets 80 * 1000 = 80000.
        int progress = seekBar.getProgress();
        int percent = (progress * 1);
        long seekPosition = (int) ((percent * 0.01) * PlaybackHelper.getTrackDuration(getZoneType()));

        // When the drag begins, the service is told that playback stopped for a user seek, at the
        // position the thumb held when touched. The tag comes from the current track's playback
        // event collector.
        NowPlayingRadioFragment.SeekTask task = new NowPlayingRadioFragment.SeekTask(PlaybackEvent.STOP, PlaybackReason.USER_SEEK_STOP, currentTrack.getPlaybackEventCollector(), (seekPosition * 1000));
        task.execute();
        return false;
    }

    @Override
    protected boolean onSeekStop(SeekBar seekBar) {
        super.onSeekStop(seekBar);

        AppLogger.debug(logTag, logPrefix + "AMAZON reporting  onStopTrackingTouch");
        int progress = seekBar.getProgress();
        int percent = (progress*1);
        long seekPosition = (int) ((percent * 0.01) * PlaybackHelper.getTrackDuration(getZoneType()));

        // When the thumb is released, the matching START with USER_SEEK is sent at the new
        // position. Each drag therefore reports a STOP and START pair, each inside its own
        // progress dialog.
        NowPlayingRadioFragment.SeekTask task = new NowPlayingRadioFragment.SeekTask(PlaybackEvent.START, PlaybackReason.USER_SEEK, currentTrack.getPlaybackEventCollector(), (seekPosition * 1000));
        task.execute();
        return false;
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArt, TextView txtTrack, TextView txtArtist, TextView txtAlbum, boolean onResume) {
        // The track is read again on every refresh, so rating and seek calls made later act on
        // whatever track this call last saw.
        currentTrack = AmazonService.getInstance().getCurrentTrack();

        if (currentTrack != null && currentTrack.getTrackDefinition() != null) {
            TrackDefinition metadata = currentTrack.getTrackDefinition();

            txtTrack.setText(metadata.getTitle());

            // With no album view, artist and album share one line. For example, "Artist" and
            // "Album" give "Artist - Album"; if only one is present, it shows alone with no
            // separator; if neither is, the text is empty.
            if (txtAlbum == null) {
                String artistAlbum = "";
                if (metadata.getArtistName() != null && !StringUtils.isEmpty(metadata.getArtistName()))
                    artistAlbum = metadata.getArtistName();
                if (metadata.getAlbumName() != null && !StringUtils.isEmpty(metadata.getAlbumName())) {
                    if (!StringUtils.isEmpty(artistAlbum))
                        artistAlbum += " - ";
                    artistAlbum += metadata.getAlbumName();
                }
                txtArtist.setText(artistAlbum);
                txtArtist.setSelected(true);
            } else {
                txtArtist.setText(metadata.getArtistName());
                txtAlbum.setText(metadata.getAlbumName());
            }


            // The album art comes from PlaybackHelper for the Amazon zone, not from the track
            // metadata.
            Bitmap currentAlbumArt = PlaybackHelper.getAlbumArt(false, AmazonZoneProvider.getZoneType());

            // A different reference marks the art as changed. So does a matching reference that is
            // null, so the default image is set again. A matching non-null reference leaves the
            // flag as it was.
            if (currentAlbumArt != this.albumArt)
                this.albumArtUpdated = true;
            else if (currentAlbumArt == null || this.albumArt == null)
                this.albumArtUpdated = true;

            this.albumArt = currentAlbumArt;

            if (this.albumArtUpdated) {
                if (this.albumArt != null) {
                    // A NullPointerException while setting the bitmap is logged, and the default
                    // station art is shown instead.
                    try {
                        albumArt.setImageBitmap(currentAlbumArt);
                    } catch (NullPointerException e) {
                        AppLogger.error(logTag, logPrefix + "NullPointerException when dealing with Album Art (Possible Corruption!) - Using Default Album Art!", e);
                        albumArt.setImageResource(getDefaultAlbumArtRes());
                    }
                } else {
                    albumArt.setImageResource(getDefaultAlbumArtRes());
                }
            }
        } else {
            // With no track or metadata, the host is sent a broadcast to close this screen. The
            // end-of-playlist string resource id goes in the "error_code" extra.
            AppLogger.error(logTag, "onTrackStarted - metadata was null");
            AppLogger.error("temp4", "End of Playlist (3)");
            Intent intent = new Intent();
            intent.putExtra("error_code", R.string.Reached_the_end_of_the_playlist);
            intent.setAction("com.solrovia.playfi.amazon.pop_now_playing_fragment");
            getHostActivity().sendBroadcast(intent);
        }
    }

    @Override
    protected ArrayList<ControlButton> getControlButtons() {
        // The buttons run left to right: thumbs down, previous, play/pause, next, thumbs up.
        ArrayList<ControlButton> array = new ArrayList<>();
        array.add(ControlButton.THUMBS_DOWN);
        array.add(ControlButton.PREVIOUS_TRACK);
        array.add(ControlButton.PLAY_PAUSE);
        array.add(ControlButton.NEXT_TRACK);
        array.add(ControlButton.THUMBS_UP);
        return array;
    }

    @Override
    protected void onPlayPauseButtonClicked(View v) {
        // While the zone is playing or paused, the base class handles the toggle. Otherwise no
        // toggle happens here; the fragment only registers itself as player-state and playback
        // listener for the zone.
        if (PlaybackHelper.isPlaying(getZoneType()) || PlaybackHelper.isPaused(getZoneType()))
            super.onPlayPauseButtonClicked(v);

            // otherwise attach this fragment as listener for the zone
        else {
            PlaybackHelper.addPlayerListener((PlayerStateListener) NowPlayingRadioFragment.this, getZoneType());
            PlaybackHelper.addPlaybackListener((PlaybackListener) NowPlayingRadioFragment.this, getZoneType());
        }
    }

    @Override
    protected boolean isOfflineMode() {
        return amazonManager.isOffline();

    }

    @Override
    protected boolean isTrialMode() {
        return amazonManager.isTrialActive();
    }

    @Override
    protected boolean isRatingEnabled() {
        // Rating stays disabled from the moment a RatingTask starts until its onPostExecute clears
        // the flag.
        return !ratingInProgress;
    }

    @Override
    protected void onThumbsDownClicked(View v) {
        // A rating needs a track, its definition and a rating URI; without them a toast is shown.
        // A tap during a running rating is dropped, but the base handler is called in every case.
        if (currentTrack != null && currentTrack.getTrackDefinition() != null && currentTrack.getTrackDefinition().getRatingUri() != null) {
            if (!ratingInProgress) {
                RatingTask task = new RatingTask(TrackRating.THUMBS_DOWN);
                task.execute();
            }
        } else {
            Toast.makeText(getHostContext(), "Track rating not be performed ", Toast.LENGTH_SHORT).show();
        }
        super.onThumbsDownClicked(v);
    }

    @Override
    protected void onThumbsUpClicked(View v) {
        if (currentTrack != null && currentTrack.getTrackDefinition() != null && currentTrack.getTrackDefinition().getRatingUri() != null) {
            if (!ratingInProgress) {
                RatingTask task = new RatingTask(TrackRating.THUMBS_UP);
                task.execute();
            }
        } else {
            Toast.makeText(getHostContext(), "Track rating not be performed ", Toast.LENGTH_SHORT).show();
        }
        super.onThumbsUpClicked(v);
    }

    @Override
    protected boolean isCurrentTrack() {
        // Returns false once the service has moved to a different track than the one this fragment
        // last displayed, until updateNowPlayingViews runs again.
        return currentTrack != null && currentTrack.equals(amazonManager.getCurrentTrack());
    }

    /**
     * Refreshes the play controls by way of the fragment's own receiver, not by a direct call to
     * updatePlayControls.
     */
    private void sendUpdatePlayControlsBroadcast() {
        Intent updatePlayControlsBroadcast = new Intent();
        updatePlayControlsBroadcast.setAction("com.solrovia.playfi.amazon.update_play_controls");
        getHostActivity().sendBroadcast(updatePlayControlsBroadcast);
    }

    // ======================================= BEGIN INNER CLASSES =====================================

    private class RatingTask extends BackgroundTask<Void, Void, AmazonErrorCode> {
        /**
         * The button that was pressed. The rating sent to the service may be NEUTRAL instead, when
         * the track already holds this rating.
         */
        private final TrackRating rating;
        /**
         * Set only when doInBackground completes a rating call. A null value on a SUCCESS result
         * is handled as a failure in onPostExecute.
         */
        private TrackRatingResponse response;
        /**
         * Decided on the UI thread in onPreExecute and read in doInBackground, so the request
         * always matches the rating already shown.
         */
        private boolean alreadyRated;

        public RatingTask(TrackRating rating) {
            this.rating = rating;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            switch (rating) {
                case THUMBS_UP:
                    ratingInProgress = true;
                    // The result of isThumbedUp decides the toggle. False shows THUMBS_UP and
                    // sends THUMBS_UP. True shows NEUTRAL and sends NEUTRAL instead. The rating is
                    // shown before the request runs.
                    if (!amazonManager.isThumbedUp(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_UP.name());
                        alreadyRated = false;
                    } else {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                        alreadyRated = true;
                    }
                    // Controls are refreshed at once, so the new thumb state shows while the
                    // request is still running.
                    updatePlayControls();
                    break;
                case THUMBS_DOWN:
                    ratingInProgress = true;
                    // Same toggle as thumbs up, through isThumbedDown. The progress dialog is
                    // shown only when a new THUMBS_DOWN is being sent.
                    if (!amazonManager.isThumbedDown(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_DOWN.name());
                        alreadyRated = false;
                        showProgressDialog();
                    } else {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                        alreadyRated = true;
                    }
                    updatePlayControls();
                    break;

            }
        }

        @Override
        protected AmazonErrorCode doInBackground(Void... params) {
            // The result starts as SUCCESS. When currentTrack is null no request is made, so the
            // result stays SUCCESS with a null response.
            AmazonErrorCode result = AmazonErrorCode.SUCCESS;
            if (currentTrack != null) {
                try {
                    switch (rating) {
                        case THUMBS_UP:
                            if (!alreadyRated) {
                                response = amazonManager.rateTrack(TrackRating.THUMBS_UP, currentTrack);
                            } else {
                                response = amazonManager.rateTrack(TrackRating.NEUTRAL, currentTrack);
                            }
                            break;
                        case THUMBS_DOWN:
                            if (!alreadyRated) {
                                response = amazonManager.rateTrack(TrackRating.THUMBS_DOWN, currentTrack);
                            } else {
                                response = amazonManager.rateTrack(TrackRating.NEUTRAL, currentTrack);
                            }
                            break;
                    }
                } catch (AmazonException e) {
                    e.printStackTrace();
                    // The service's error code becomes the task result and sends onPostExecute
                    // into its error branch.
                    result = e.getErrorEnum();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(AmazonErrorCode result) {
            super.onPostExecute(result);
            // There are three outcomes. A SUCCESS with a response hides the dialog and toasts any
            // message. A SUCCESS without a response, or an error code, resets the shown rating and
            // broadcasts a rating-failed event.
            if (result == AmazonErrorCode.SUCCESS) {
                if (response != null) {
                    hideProgressDialog();
                    if (response.getMessage() != null) {
                        switch (rating) {
                            case THUMBS_UP:
                            case THUMBS_DOWN:
                                Toast.makeText(getHostContext(), response.getMessage() + "", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } else {
                    // The shown rating is worked out again from the service's thumbed state, by
                    // the same rule onPreExecute used: THUMBS_UP if the service does not report
                    // the track as thumbed up, NEUTRAL otherwise.
                    if (rating == TrackRating.THUMBS_UP) {
                        if (!amazonManager.isThumbedUp(currentTrack.getTrackDefinition().getTrackTag())) {
                            currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_UP.name());
                        } else {
                            currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                        }
                    } else if (rating == TrackRating.THUMBS_DOWN) {
                        if (!amazonManager.isThumbedDown(currentTrack.getTrackDefinition().getTrackTag())) {
                            currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_DOWN.name());
                        } else {
                            currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                        }
                    }
                    hideProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.amazon.now_playing_radio_track_rating_failed");
                    // The rating-failed broadcast carries the station name and the track title, so
                    // a receiver can describe which track failed.
                    intent.putExtra("com.solrovia.playfi.amazon.extra.station_name", amazonManager.getStation().getStationName());
                    intent.putExtra("com.solrovia.playfi.amazon.extra.track_name", currentTrack.getTrackDefinition().getTitle());
                    getHostActivity().sendBroadcast(intent);
                }
                // The flag is cleared before the refresh broadcast goes out, so the rebuilt
                // controls read isRatingEnabled as true.
                ratingInProgress = false;
                sendUpdatePlayControlsBroadcast();
            } else {
                // handle error
                if (rating == TrackRating.THUMBS_UP) {
                    if (!amazonManager.isThumbedUp(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_UP.name());
                    } else {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                    }
                } else if (rating == TrackRating.THUMBS_DOWN) {
                    if (!amazonManager.isThumbedDown(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.THUMBS_DOWN.name());
                    } else {
                        currentTrack.getTrackDefinition().setThumbRating(TrackRating.NEUTRAL.name());
                    }
                }

                hideProgressDialog();
                // The error path ends the same way as the success path. Without this, the buttons
                // would stay disabled after a failed request.
                ratingInProgress = false;
                sendUpdatePlayControlsBroadcast();
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.amazon.now_playing_radio_track_rating_failed");
                intent.putExtra("com.solrovia.playfi.amazon.extra.station_name", amazonManager.getStation().getStationName());
                intent.putExtra("com.solrovia.playfi.amazon.extra.track_name", currentTrack.getTrackDefinition().getTitle());
                getHostActivity().sendBroadcast(intent);
            }
        }
    }
    /**
     * Shows the progress dialog, reports one playback event to the service off the UI thread, and
     * then hides the dialog.
     */
    private class SeekTask extends BackgroundTask<Void, Void, AmazonErrorCode> {
        private final PlaybackEvent action;
        private final PlaybackReason reason;
        /**
         * The playback event collector string of the track that was current when the seek began.
         */
        private final String tag;
        /**
         * Already multiplied by 1000 by the caller; it is passed to reportPlayback unchanged.
         */
        private final long position;

        SeekTask(PlaybackEvent action, PlaybackReason reason, String tag, long position) {
            this.action = action;
            this.reason = reason;
            this.tag = tag;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog();
        }

        @Override
        protected AmazonErrorCode doInBackground(Void... params) {
            amazonManager.reportPlayback(this.action, this.reason, this.tag, this.position);
            // SUCCESS is returned whatever reportPlayback does, so onPostExecute always just hides
            // the dialog.
            return AmazonErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(AmazonErrorCode result) {
            super.onPostExecute(result);

            hideProgressDialog();
        }
    }
}
