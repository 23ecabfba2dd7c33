/*
 * Builds the top-level favorites screen with two tabs: favorite channels at index 0 and favorite
 * shows at index 1. It also sets the back button, its icon, the SiriusXM theme and the Favorites
 * title for the TabbedFragment base.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.solrovia.playfi.widget.PagerItem;
import com.solrovia.playfi.widget.TabbedFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoritesFragment extends TabbedFragment {

    public FavoritesFragment() {
        super();
    }

    @Override
    protected String getFragmentName() {
        return "SiriusFavoritesFragment";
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
        // A new child fragment is created for each tab every time this is called. The indices fix
        // the tab order, and the titles are upper-cased in the default locale.
        List<PagerItem> tabs = new ArrayList<>();
        tabs.add(0, new PagerItem(new FavoriteChannelsFragment(),
                getResources().getString(R.string.Channels).toUpperCase(Locale.getDefault())));
        tabs.add(1, new PagerItem(new FavoriteShowsFragment(),
                getResources().getString(R.string.Shows).toUpperCase(Locale.getDefault())));
        return tabs;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Favorites;
    }
}
