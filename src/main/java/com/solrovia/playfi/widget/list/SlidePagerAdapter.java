package com.solrovia.playfi.widget.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solrovia.playfi.widget.PagerItem;

import java.util.List;

/**
 * Pager adapter over a list of {@link PagerItem}s: each page shows the item's fragment under its title.
 */
public class SlidePagerAdapter extends FragmentPagerAdapter {

    private final List<PagerItem> items;

    public SlidePagerAdapter(FragmentManager fragmentManager, List<PagerItem> items) {
        super(fragmentManager);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }
}
