/*
 * Turns a fixed list of prebuilt ViewGroups into pager pages. instantiateItem attaches the page at
 * that index and returns the page itself as its key, and isViewFromObject matches by identity.
 * destroyItem only detaches the view, and the list keeps it for reuse.
 */
package com.solrovia.playfi.speaker.listitem;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewGroupPagerAdapter extends PagerAdapter {
    private final List<ViewGroup> mPages;

    public ViewGroupPagerAdapter(List<ViewGroup> pages) {
        mPages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The list is indexed directly, so position must be below getCount.
        ViewGroup page = mPages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
