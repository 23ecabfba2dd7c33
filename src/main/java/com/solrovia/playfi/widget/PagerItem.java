package com.solrovia.playfi.widget;

import android.support.v4.app.Fragment;

/**
 * One page of a pager: its fragment and its title.
 */
public class PagerItem {

    private final Fragment fragment;
    private final String title;

    public PagerItem(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
