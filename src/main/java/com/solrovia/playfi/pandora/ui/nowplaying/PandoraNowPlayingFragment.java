/*
 * Pandora's Now Playing on top of the shared now-playing base. It supplies the theme, the station
 * name as title and four buttons, and it answers the thumb states from the manager's rating. It is
 * the manager's listener only between onResume and onPause, and it redraws on track changes
 * through the view's message queue. Ratings are sent in the background, and the display is redrawn
 * when they finish.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import android.view.View;

import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.sdk.pandora.ErrorCode;
import com.solrovia.playfi.sdk.pandora.PandoraException;
import com.solrovia.playfi.sdk.pandora.PandoraListener;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.pandora.PandoraTrack;
import com.solrovia.playfi.sdk.pandora.Rating;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Now Playing of a Pandora station: the track, thumbs up and down, pause and skip (within the station's skip limit).
 */
public class PandoraNowPlayingFragment extends AbsNowPlayingFragment implements PandoraListener {

    private final PandoraManager pandora = PandoraManager.getInstance();

    @Override
    public void onResume() {
        super.onResume();
        // The listener is cleared again in onPause, so track changes reach this fragment only
        // while it is resumed.
        pandora.setListener(this);
    }

    @Override
    public void onPause() {
        pandora.setListener(null);
        super.onPause();
    }

    @Override
    public void onTrackChanged(PandoraTrack track) {
        View view = getView();
        if (view != null) {
            // post runs the refresh on the view's UI thread, whatever thread delivered the change.
            // Without a view there is nothing to draw.
            view.post(new Runnable() {
                @Override
                public void run() {
                    refreshDisplay();
                }
            });
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Pandora;
    }

    @Override
    protected CharSequence getTitle() {
        // Falls back to the Pandora name when no station is current.
        return pandora.getCurrentStation() != null ? pandora.getCurrentStation().getName() : getString(R.string.Pandora);
    }

    @Override
    protected ArrayList<ControlButton> getControlButtons() {
        // Thumbs down, play/pause, next and thumbs up, in that order. There is no previous button.
        return new ArrayList<>(Arrays.asList(ControlButton.THUMBS_DOWN, ControlButton.PLAY_PAUSE, ControlButton.NEXT_TRACK,
                ControlButton.THUMBS_UP));
    }

    @Override
    protected boolean isCurrentTrackThumbsUp() {
        // Both thumb states read the same rating, so at most one of them is on.
        return pandora.getRating() == Rating.THUMBS_UP;
    }

    @Override
    protected boolean isCurrentTrackThumbsDown() {
        return pandora.getRating() == Rating.THUMBS_DOWN;
    }

    @Override
    protected void onThumbsUpClicked(View view) {
        rate(Rating.THUMBS_UP);
    }

    @Override
    protected void onThumbsDownClicked(View view) {
        rate(Rating.THUMBS_DOWN);
    }

    /** A skip past the station's skip limit is refused with its message. */
    @Override
    protected void onNextTrackClicked(View view) {
        // canSkip is checked before each skip, so the base's next-track handling runs only within
        // the limit.
        if (pandora.canSkip()) {
            super.onNextTrackClicked(view);
        } else {
            showMessage(getString(PandoraErrorMessages.messages.get(ErrorCode.SKIP_LIMIT_REACHED.getValue())));
        }
    }

    /**
     * setRating can throw PandoraException, so it runs in a BackgroundTask that returns the error
     * code instead.
     */
    private void rate(final Rating rating) {
        new BackgroundTask<Void, Void, ErrorCode>() {
            @Override
            protected ErrorCode runInBackground(Void... params) {
                try {
                    pandora.setRating(rating);
                    return ErrorCode.SUCCESS;
                } catch (PandoraException e) {
                    return e.getErrorCode();
                }
            }

            @Override
            protected void onTaskComplete(ErrorCode result) {
                // Nothing is shown once the fragment has left its activity. On failure the message
                // for the code is shown, and the display is redrawn either way so the thumbs match
                // the manager's rating.
                if (isAdded()) {
                    if (result != ErrorCode.SUCCESS) {
                        showMessage(getString(PandoraErrorMessages.messages.get(result.getValue())));
                    }
                    refreshDisplay();
                }
            }
        }.execute();
    }
}
