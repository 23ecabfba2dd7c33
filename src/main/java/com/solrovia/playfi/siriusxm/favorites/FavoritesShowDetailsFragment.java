/*
 * Shows a tabbed details screen opened from favorites. Tab 0 is a favorite-channels list, and tab
 * 1 is a ShowEpisodesFragment that receives this fragment's show arguments. After the activity is
 * created it selects tab 1. It acts as its own page-change listener to record the selected page,
 * which FavoritesMainFragment.handleBackPress reads through getCurrentPage.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.solrovia.playfi.widget.PagerItem;
import com.solrovia.playfi.widget.TabbedFragment;
import com.solrovia.pr5utility.R;
import com.solrovia.playfi.siriusxm.shows.ShowEpisodesFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoritesShowDetailsFragment extends TabbedFragment implements ViewPager.OnPageChangeListener {

    /**
     * This is 0 until onPageSelected reports a page.
     */
    private int currentPage;

    @Override
    protected String getFragmentName() {
        return "SiriusFavoritesShowDetailsFragment";
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected Drawable getBackIcon() {
        return ContextCompat.getDrawable(getContext(), R.drawable.generic_noskin_ic_arrow_back_small);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected List<PagerItem> getTabs() {
        List<PagerItem> tabs = new ArrayList<>();
        tabs.add(0, new PagerItem(new FavoriteChannelsFragment(),
                getResources().getString(R.string.Channels).toUpperCase(Locale.getDefault())));
        ShowEpisodesFragment episodesFragment = new ShowEpisodesFragment();
        // The arguments are forwarded only when they carry the show key; otherwise the episodes
        // fragment receives no arguments.
        if(getArguments() != null && getArguments().containsKey("com.solrovia.playfi.siriusxm.show")){
            episodesFragment.setArguments(getArguments());
        }
        tabs.add(1, new PagerItem(episodesFragment,
                getResources().getString(R.string.Shows).toUpperCase(Locale.getDefault())));

        return tabs;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Favorites;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Force the selected tab to the shows
        selectPage(1);
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        // Registering itself as the listener is what keeps currentPage updated through
        // onPageSelected.
        return this;
    }

    // ViewPager.OnPageChangeListener methods
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This records the position that handleBackPress compares against 1.
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected int getCurrentPage() {
        return currentPage;
    }
}
