/*
 * Lists the current user's favourite radio channels through fetchRadios, marks them as favourites,
 * and reloads on reloadContents.
 */
package com.solrovia.playfi.deezer.ui.screens;

import com.solrovia.playfi.deezer.ui.ContentReloader;
import com.solrovia.playfi.deezer.ui.widgets.RadioListFragment;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.RadioDataSet2;
import com.solrovia.pr5utility.R;

/**
 * The user's favourite radio channels.
 */
public class DeezerFavoriteRadiosFragment extends RadioListFragment implements ContentReloader {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Deezer_Favorite_Radios);
    }

    @Override
    protected boolean isRadioFavorite() {
        return true;
    }

    @Override
    protected int getRadioMenuResId() {
        // Uses the artist menu resource rather than an album or radio one.
        return R.menu.deezer_artist_menu;
    }

    @Override
    protected RadioDataSet2 fetchRadios(int page) throws DeezerException {
        // As on the artists screen, the user id is cast to int, and page goes to getRadioDataSet
        // unchanged.
        return deezerManager.getRadioDataSet((int) deezerManager.getCurrentUser().getUserId(), page);
    }

    @Override
    public void reloadContents() {
        radioResultSet = null;
        reloadList();
    }
}
