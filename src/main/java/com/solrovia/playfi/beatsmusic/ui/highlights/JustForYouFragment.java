/*
 * Reuses the highlights list but loads the service's Just For You recommendations for the
 * signed-in user's name, one page at a time. Each load runs in a background task that stores the
 * page and then broadcasts this class's own success or failure action through the fragment's
 * broadcast manager. The extras carry either the page and a last-page flag, or the error code.
 */
package com.solrovia.playfi.beatsmusic.ui.highlights;

import android.content.Intent;

import com.solrovia.playfi.sdk.beatsmusic.Recommendation;
import com.solrovia.playfi.sdk.beatsmusic.RecommendationResultSet;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * The playlists and albums the service recommends to the signed-in user, page by page, shown as the highlights are.
 */
public class JustForYouFragment extends HighlightsFragment {

    @Override
    protected String getLogTag() {
        return "BeatsJustForYouFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Beats_Just_For_You);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.beatsmusic.just_for_you_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.beatsmusic.just_for_you_success";
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(final int offset, final int limit) {
        return new BackgroundTask<Void, Void, Object>() {
            // This field is written in the background step and read in onPostExecute. It is read
            // only for SUCCESS, which is returned only after the assignment.
            private RecommendationResultSet result;

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The user lookup and the request both run off the main thread, and a
                    // ResultException thrown here becomes its error code.
                    result = beatsManager.getJustForYouRecommendations(beatsManager.getCurrentUser().getUserName(), offset, limit);
                    return ResponseCode.SUCCESS;
                } catch (ResultException e) {
                    return e.getErrorCode();
                }
            }

            @Override
            protected void onPostExecute(Object code) {
                Intent intent = new Intent(code == ResponseCode.SUCCESS ? getSuccessAction() : getFailureAction());
                if (code == ResponseCode.SUCCESS) {
                    Recommendation[] page = result.getRecommendations();
                    intent.putExtra("ResultSet", result);
                    // The page is the last when it ends at the total. For example, offset 40 with
                    // 20 results and a total of 60 gives true. A null array counts as 0 items, so
                    // offset 60 of a total of 60 is also the last page.
                    intent.putExtra("NoMoreData", result.getOffset() + (page != null ? page.length : 0) == result.getTotalResults());
                } else {
                    // The cast holds because any non-success code here comes from getErrorCode().
                    intent.putExtra("error_code", (ResponseCode) code);
                }
                getBroadcastManager().sendBroadcast(intent);
            }
        };
    }
}
