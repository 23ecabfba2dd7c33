package com.solrovia.playfi.beatsmusic.ui;

import android.content.Context;
import android.view.MenuItem;
import android.widget.Toast;

import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
import com.solrovia.playfi.sdk.beatsmusic.Rating;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * Shows the like / dislike rating of a Beats Music item on its menu items and changes it.
 */
public class LikeController {

    private final Context context;

    public LikeController(Context context) {
        this.context = context;
    }

    /** Loads the item's rating, then enables both items and checks the one that it matches (none when unrated). */
    public void updateButtons(final String id, final MenuItem likeItem, final MenuItem dislikeItem) {
        new BackgroundTask<Void, Void, Rating>() {
            @Override
            protected Rating doInBackground(Void... params) {
                try {
                    return BeatsMusicFacade.getInstance().getRating(id);
                } catch (ResultException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Rating rating) {
                show(rating != null && rating.isResourceFound() ? rating.isLikeStatus() : null, likeItem, dislikeItem);
            }
        }.execute();
    }

    /** Rates the item (like or dislike) and shows the new rating once the service took it. */
    public void rate(final String id, final MenuItem likeItem, final MenuItem dislikeItem, final boolean isLike) {
        new BackgroundTask<Void, Void, ResponseCode>() {
            @Override
            protected ResponseCode doInBackground(Void... params) {
                try {
                    BeatsMusicFacade.getInstance().updateTrackRating(id, isLike);
                    return ResponseCode.SUCCESS;
                } catch (ResultException e) {
                    return e.getErrorCode();
                }
            }

            @Override
            protected void onPostExecute(ResponseCode code) {
                if (code == ResponseCode.SUCCESS) {
                    show(isLike, likeItem, dislikeItem);
                } else {
                    Toast.makeText(context, R.string.Beats_Rating_Failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private static void show(Boolean liked, MenuItem likeItem, MenuItem dislikeItem) {
        likeItem.setEnabled(true);
        dislikeItem.setEnabled(true);
        likeItem.setChecked(Boolean.TRUE.equals(liked));
        dislikeItem.setChecked(Boolean.FALSE.equals(liked));
    }
}
