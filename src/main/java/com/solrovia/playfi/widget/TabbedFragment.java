package com.solrovia.playfi.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.widget.list.SlidePagerAdapter;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing its child fragments as titled pages of a pager (see {@link #getTabs()}). Subclasses name their
 * hooks in several ways: each name hands on to the next one of the same hook.
 */
public abstract class TabbedFragment extends Fragment {

    protected final String logTag = getLogTag();

    private ViewPager pager;
    private SlidePagerAdapter pagerAdapter;

    // Log tag (also the logTag field)
    protected String getLogTag() { return getFragmentName(); }
    protected String getFragmentName() { return getClass().getSimpleName(); }

    protected int getThemeResId() { return getTheme(); }
    protected int getTheme() { return 0; }

    // Action bar title (a string resource, 0: none), home-as-up and its icon
    protected int getTitle() { return getTitleResId(); }
    protected int getTitleResId() { return 0; }

    protected boolean hasBackButton() { return true; }

    protected Drawable getBackIcon() { return null; }

    // The pages, the first one shown and who hears page changes
    protected List<PagerItem> getTabs() { return createTabs(); }
    protected List<PagerItem> createTabs() { return new ArrayList<>(); }

    protected int getInitialPageIndex() { return getCurrentPage(); }
    protected int getCurrentPage() { return 0; }

    protected ViewPager.OnPageChangeListener getPageChangeListener() { return null; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int theme = getThemeResId();
        Context context = theme != 0 ? new ContextThemeWrapper(inflater.getContext(), theme) : inflater.getContext();
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                if (getTitle() != 0) {
                    actionBar.setTitle(getTitle());
                }
                actionBar.setDisplayHomeAsUpEnabled(hasBackButton());
                if (getBackIcon() != null) {
                    actionBar.setHomeAsUpIndicator(getBackIcon());
                }
            }
        }
        View view = LayoutInflater.from(context).inflate(R.layout.generic_tabbed_fragment, container, false);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        pagerAdapter = new SlidePagerAdapter(getChildFragmentManager(), getTabs());
        pager.setAdapter(pagerAdapter);
        ViewPager.OnPageChangeListener listener = getPageChangeListener();
        if (listener != null) {
            pager.addOnPageChangeListener(listener);
        }
        pager.setCurrentItem(getInitialPageIndex());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pager = null;
    }

    protected PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /** Shows the page at the given index. */
    protected void selectPage(int index) {
        if (pager != null) {
            pager.setCurrentItem(index);
        }
    }

    /** Called when the pages' content changed. */
    public void refreshTabs() {
    }
}
