package com.solrovia.playfi.iheartradio.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The screens of IHeartRadioActivity, newest last, each known by the BACKSTACK_TAG of its
 * arguments, with the saved view state of screens that were covered by a newer one.
 */
public class FragmentStack {

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private final Map<String, Fragment.SavedState> states = new HashMap<>();

    private static String tagOf(Fragment fragment) {
        return fragment.getArguments() != null ? fragment.getArguments().getString("BACKSTACK_TAG") : null;
    }

    /**
     * Puts the fragment on top; an older screen with the same tag leaves the stack.
     */
    public void push(Fragment fragment) {
        remove(tagOf(fragment));
        fragments.add(fragment);
    }

    public void push(Fragment.SavedState state, String tag) {
        if (tag != null) {
            states.put(tag, state);
        }
    }

    public Fragment peek() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /**
     * Takes the screen with the tag off the stack and returns it, or null.
     */
    public Fragment getFragment(String tag) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(tagOf(fragments.get(i)))) {
                states.remove(tag);
                return fragments.remove(i);
            }
        }
        return null;
    }

    public void remove(String tag) {
        getFragment(tag);
    }

    public boolean contains(String tag) {
        for (Fragment fragment : fragments) {
            if (tag != null && tag.equals(tagOf(fragment))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the top screen in the container, with the view state it had when it was covered.
     */
    public void showTop(int containerId, FragmentManager fragmentManager) {
        Fragment top = peek();
        if (top == null || top.isAdded() || fragmentManager.isStateSaved()) {
            return;
        }
        Fragment.SavedState state = states.remove(tagOf(top));
        if (state != null) {
            top.setInitialSavedState(state);
        }
        fragmentManager.beginTransaction().replace(containerId, top, tagOf(top)).commit();
    }

    public void clear() {
        fragments.clear();
        states.clear();
    }

    public ArrayList<Fragment> getFragments() {
        return new ArrayList<>(fragments);
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments != null ? new ArrayList<>(fragments) : new ArrayList<Fragment>();
    }

    /**
     * The saved states in the order of getFragments, null for a screen without one.
     */
    public ArrayList<Fragment.SavedState> getStates() {
        ArrayList<Fragment.SavedState> list = new ArrayList<>();
        for (Fragment fragment : fragments) {
            list.add(states.get(tagOf(fragment)));
        }
        return list;
    }

    public void setStates(ArrayList<Fragment.SavedState> list) {
        states.clear();
        for (int i = 0; i < list.size() && i < fragments.size(); i++) {
            if (list.get(i) != null) {
                states.put(tagOf(fragments.get(i)), list.get(i));
            }
        }
    }
}
