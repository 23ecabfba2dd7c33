package com.solrovia.playfi.vtuner.ui.results;

import android.os.Bundle;

import com.solrovia.playfi.sdk.vtuner.VtunerCategoryItem;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.VtunerMediaItem;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * One level of the vTuner directory: the top (no category given), a category's listing (categories, stations and
 * podcasts) or a podcast's episodes. A category typed "Favorites" is listed, with all below it, in favourites mode,
 * one typed "Location" in location mode.
 */
public class VtunerCategoryFragment extends VtunerResultsFragment {

    private Object getItem() {
        return getArguments() != null ? getArguments().getSerializable("com.solrovia.playfi.vtuner.extras.general_object") : null;
    }

    private boolean isItemOfType(String type) {
        return getItem() instanceof VtunerCategoryItem && type.equalsIgnoreCase(((VtunerCategoryItem) getItem()).getType());
    }

    private boolean getFlag(String name) {
        return getArguments() != null && getArguments().getBoolean("com.solrovia.playfi.vtuner.extras." + name);
    }

    @Override
    protected boolean isFavoritesMode() {
        return getFlag("is_favorite") || isItemOfType("Favorites");
    }

    @Override
    protected boolean isLocationMode() {
        return getFlag("is_location") || isItemOfType("Location");
    }

    @Override
    protected VtunerMediaItem getPodcastHeader() {
        return getItem() instanceof VtunerMediaItem ? (VtunerMediaItem) getItem() : null;
    }

    @Override
    protected ArrayList<Object> loadResults() throws VtunerException {
        Object item = getItem();
        if (item instanceof VtunerCategoryItem) {
            return sessionManager.getItems((VtunerCategoryItem) item);
        } else if (item instanceof VtunerMediaItem) {
            return sessionManager.getEpisodes((VtunerMediaItem) item);
        }
        return sessionManager.getRootItems();
    }

    @Override
    protected CharSequence getTitle() {
        if (getItem() instanceof VtunerCategoryItem) {
            return ((VtunerCategoryItem) getItem()).getName();
        } else if (getItem() instanceof VtunerMediaItem) {
            return getArguments().getString("com.solrovia.playfi.vtuner.extras.podcast_title");
        }
        return getString(R.string.Internet_Radio);
    }

    /** Each listing in the back stack takes only its own results. */
    @Override
    protected String getLoadSuccessAction() {
        return super.getLoadSuccessAction() + hashCode();
    }

    @Override
    protected String getLoadFailAction() {
        return super.getLoadFailAction() + hashCode();
    }
}
