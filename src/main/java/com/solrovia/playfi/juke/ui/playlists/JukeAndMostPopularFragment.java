package com.solrovia.playfi.juke.ui.playlists;

import android.os.Bundle;

import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.juke.ui.browse.PlaylistListFragment;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;
import com.solrovia.playfi.sdk.juke.RelationUtils;

/**
 * An implementation of {@link PlaylistListFragment} that displays a list of Juke Playlists or the Most Popular Juke Playlists.
 * <p>Note: This class is meant to be used with {@link PlaylistType#BY_JUKE} or {@link PlaylistType#MOST_POPULAR}.
 */
public class JukeAndMostPopularFragment extends PlaylistListFragment {

    private PlaylistType playlistType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The playlist type must arrive in the arguments under this key. A null playlistType makes
        // the switch in fetchPlaylists throw NullPointerException. It is read first: the load
        // actions, which name it, are registered in super.onCreate.
        playlistType = (PlaylistType) getArguments().getSerializable("com.solrovia.playfi.juke.extra.playlist_type");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getLogTag() {
        return "JukeAndMostPopularFragment";
    }

    @Override
    protected PlaylistDataSet fetchPlaylists() throws JukeException {
        PlaylistDataSet pds;
        // With nothing loaded yet, the first page is fetched by category. Later calls follow the
        // "next" link of the previously loaded set.
        if (playlists == null) {
            String category = null;
            // Only BY_JUKE and MOST_POPULAR map to a category. Any other type leaves category
            // null.
            switch (playlistType) {
                case BY_JUKE:
                    category = "user:promoted-playlists";
                    break;
                case MOST_POPULAR:
                    category = "user:popular-public-playlists";
                    break;
            }

            pds = jukeManager.getPlaylistsByGenre(category);
        } else {
            String nextUrl = RelationUtils.getHrefUrl(playlists.getLinks(), null, "next");
            pds = jukeManager.getPlaylistEntries(nextUrl);
        }
        return pds;
    }

    @Override
    protected String getSuccessAction() {
        // The playlist type is part of the action, so the By Juke and Most Popular instances never
        // share a broadcast action.
        return "com.solrovia.playfi.juke.ui.playlists.juke_most_popular" + playlistType + "_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.ui.playlists.juke_most_popular" + playlistType + "_fail";
    }
}
