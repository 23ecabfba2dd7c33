package com.solrovia.playfi.tidal.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.solrovia.pr5utility.R;

/**
 * The back stack of the TIDAL screens in TidalActivity's fragment container.
 */
public class Navigator {

    private final FragmentManager fragments;

    public Navigator(FragmentManager fragments) {
        this.fragments = fragments;
    }

    public Fragment getCurrentFragment() {
        return fragments.findFragmentById(R.id.fragment_container);
    }

    /** Shows the screen on top of the current one. */
    public void show(Fragment screen) {
        String tag = screen.getClass().getSimpleName();
        fragments.beginTransaction().replace(R.id.fragment_container, screen, tag).addToBackStack(tag).commit();
    }

    /** Drops every screen. */
    public void clear() {
        fragments.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Goes back one screen; false when the first screen is shown. */
    public boolean back() {
        if (fragments.getBackStackEntryCount() > 1) {
            fragments.popBackStackImmediate();
            return true;
        }
        return false;
    }

    /** Goes back from the screen of the class (and any screen above it), when it is shown. */
    public void backFrom(Class<? extends Fragment> screen) {
        if (fragments.findFragmentByTag(screen.getSimpleName()) != null) {
            fragments.popBackStackImmediate(screen.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
