/*
 * Lists the user's favourite tracks, with the same list menu and per-track menu as the album
 * screen.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.TrackDataSet;
import com.solrovia.pr5utility.R;

/**
 * The user's favourite tracks.
 */
public class QobuzFavoriteTracksFragment extends AbsTracksFragment {

    /**
     * Every track on this screen is a favourite, so the answer is true for each one.
     */
    @Override
    public boolean isTrackFavorite() {
        return true;
    }

    /**
     * This is the same list menu the album screen uses, so both screens offer the same whole-list
     * actions.
     */
    @Override
    protected int getMenuResId() {
        return R.menu.qobuz_tracks_menu;
    }

    @Override
    public TrackDataSet getTracks(QobuzManager qobuzManager, int offset, int limit, Object parameter) throws QobuzException {
        // Limit comes before offset in this call.
        return qobuzManager.getFavoriteTracks(limit, offset);
    }

    @Override
    protected int getContextMenuResId() {
        return R.menu.qobuz_track_menu;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Qobuz_Favorite_Tracks);
    }
}
