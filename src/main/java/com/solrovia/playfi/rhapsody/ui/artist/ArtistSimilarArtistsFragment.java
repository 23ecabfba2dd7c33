/*
 * Lists the artists linked to one artist by reusing the searchable artists list with search turned
 * off. SimilarArtistsLoadTask makes one service call and merges the four groups it returns into
 * one artist result set. It then broadcasts that set as a complete result with no further pages.
 * Tapped artists are routed with the action returned by getContentsAction.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.rhapsody.ui.mymusic.SearchableArtistsFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodySimilarArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Lists the artists related to the given artist: contemporaries, followers,
 * influencers and related artists.
 */
public class ArtistSimilarArtistsFragment extends SearchableArtistsFragment {

	private String artistId;
    private String artistName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        artistId = args.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
        artistName = args.getString("com.solrovia.playfi.rhapsody.extra.artist_name");
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodySimilarArtistsFragment";
    }

    @Override
    protected int getPageSize() {
        // Reported to the base class, but the load task fetches every related artist in one call
        // regardless of this value.
        return 20;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        // Only the offset is passed on; the limit is unused because the service call takes just
        // the artist id.
        return new SimilarArtistsLoadTask(offset);
    }

    @Override
    protected String getFailureAction() {
        // deliverResult sends these two strings as its broadcast actions.
        return "com.solrovia.playfi.rhapsody.browse_genre_artists_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_artists_success";
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected CharSequence getSubtitle() {
        return artistName;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Rhapsody_Similar_Artists;
    }

    @Override
    protected boolean isSearchDisabled() {
        return true;
    }

    @Override
    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.artist_contents_fragment";
    }

    private class SimilarArtistsLoadTask extends BackgroundTask {
        private final int offset;

        private RhapsodyArtistResultSet result;

        SimilarArtistsLoadTask(int offset) {
            this.offset = offset;
        }

        @Override
        protected void onResult(Object status) {
            deliverResult((RhapsodyStatus) status);
        }

        @Override
        protected Object runInBackground(Object[] params) {
            return fetchSimilarArtists((Void[]) params);
        }

        protected RhapsodyStatus fetchSimilarArtists(Void... params) {
            RhapsodyStatus rhapsodyStatus = RhapsodyStatus.SUCCESS;
            try {
                // One request returns all four groups, with no offset or limit.
                RhapsodySimilarArtist relatedArtistResultSet = rhapsodyService.getSimilarArtists(artistId);

                RhapsodyArtist[] contemporaries = relatedArtistResultSet.getContemporaries();
                RhapsodyArtist[] followers = relatedArtistResultSet.getFollowers();
                // The four arrays go through ArrayUtils.addAll in pairs: contemporaries with
                // followers, then influencers with related, then those two results together.
                contemporaries = ArrayUtils.addAll(contemporaries, followers);

                RhapsodyArtist[] influencers = relatedArtistResultSet.getInfluencers();
                RhapsodyArtist[] related = relatedArtistResultSet.getRelated();
                // ArrayUtils.addAll copies the other array when one side is null, so a missing
                // group is skipped; if both sides are null the result is null. The final order is
                // contemporaries, followers, influencers, related, so groups of 2, 1, 0 and 3
                // artists give six artists in that order.
                influencers = ArrayUtils.addAll(influencers, related);

                RhapsodyArtistResultSet resultSet = new RhapsodyArtistResultSet();
                resultSet.setArtists(ArrayUtils.addAll(contemporaries, influencers));
                // The offset given to createLoadTask is echoed back even though the data is not
                // paged.
                resultSet.setOffset(offset);

                result = resultSet;
            } catch (RhapsodyException e) {
                // On a service error, result stays unset, and deliverResult takes the failure
                // branch without reading it.
                rhapsodyStatus = e.getErrorEnum();
            }
            return rhapsodyStatus;
        }

        protected void deliverResult(RhapsodyStatus rhapsodyStatus) {
            if (rhapsodyStatus == RhapsodyStatus.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                // NoMoreData is always true: the single call returns the full set, so there is
                // no further page to request.
                intent.putExtra("NoMoreData", true);

                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("error_code", rhapsodyStatus);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
