/*
 * Configures TidalGenreListFragment for either genres or moods from a single test of the
 * arguments. That way the list type, the image type, the action broadcast when an entry is picked,
 * and the title always agree.
 */
package com.solrovia.playfi.tidal.ui.screens;

import com.solrovia.playfi.sdk.tidal.ImageUrls;
import com.solrovia.playfi.sdk.tidal.SearchItem;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.widgets.TidalGenreListFragment;
import com.solrovia.pr5utility.R;

/**
 * The genres or the moods (as the arguments' type says); picking one opens its lists.
 */
public class TidalGenresFragment extends TidalGenreListFragment {

    private boolean isMoods() {
        // Any other type, including a missing one (null), gives the genres.
        return getArguments().getSerializable(TidalActivity.EXTRA_TYPE) == SearchItem.MOODS;
    }

    @Override
    protected SearchItem getGenreType() {
        return isMoods() ? SearchItem.MOODS : SearchItem.GENRES;
    }

    @Override
    protected ImageUrls.ImageType getImageType() {
        return isMoods() ? ImageUrls.ImageType.TYPE_MOOD : ImageUrls.ImageType.TYPE_GENRE;
    }

    @Override
    protected String getSelectionAction() {
        return isMoods() ? TidalActivity.MOOD_SELECTED : TidalActivity.GENRE_SELECTED;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(isMoods() ? R.string.Tidal_Moods : R.string.Tidal_Genres);
    }
}
