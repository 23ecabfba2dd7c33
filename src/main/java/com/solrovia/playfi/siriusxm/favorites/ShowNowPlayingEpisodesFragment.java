/*
 * Builds the episode list of a favourite show locally, with no service call. The show inside the
 * NowPlayingEpisode argument becomes the only record, and its playing episodes become the
 * categories.
 */
package com.solrovia.playfi.siriusxm.favorites;

import com.solrovia.playfi.sdk.siriusxm.BrowseResponse2;
import com.solrovia.playfi.sdk.siriusxm.NowPlaying;
import com.solrovia.playfi.sdk.siriusxm.ShowDetails;
import com.solrovia.playfi.siriusxm.channels.AbsEpisodeFragment;
import com.solrovia.playfi.siriusxm.channels.NowPlayingEpisode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The episodes now playing of a favourite show (argument
 * "com.solrovia.playfi.siriusxm.show_episode_info").
 */
public class ShowNowPlayingEpisodesFragment extends AbsEpisodeFragment {

    @Override
    protected BrowseResponse2 loadResultSet() {
        // The argument and its show details must both be present; if either is missing, a
        // NullPointerException is thrown.
        ShowDetails show = ((NowPlayingEpisode) getArguments().getSerializable("com.solrovia.playfi.siriusxm.show_episode_info")).getShowDetails();
        List<NowPlaying> playing = new ArrayList<>();
        for (NowPlaying episode : show.getEpisodes()) {
            // Only episodes with getPlaying() true are kept, in their original order.
            if (episode.getPlaying()) {
                playing.add(episode);
            }
        }
        BrowseResponse2 response = new BrowseResponse2();
        response.setRecords(Collections.singletonList(show));
        response.setCategories(playing);
        return response;
    }
}
