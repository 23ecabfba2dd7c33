package com.solrovia.playfi.widget;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment that shows one child fragment per state. {@link #changeState(String, Fragment)} moves to a state and
 * shows its fragment; {@link #navigateBack()} returns to the state that {@link #getStateTransitions()} names for
 * the current one. Subclasses name their hooks in several ways: each name hands on to the next one of the same hook.
 */
public abstract class StateMachineFragment extends Fragment {

    private static final String KEY_STATE = "StateMachineFragment.state";

    protected final String TAG = getFragmentName();
    protected final String logTag = TAG;
    protected final String tag = TAG;

    private String currentState;

    // Log tag (also the TAG and logTag fields)
    protected String getFragmentName() { return getFragmentTag(); }
    protected String getFragmentTag() { return getClass().getSimpleName(); }

    protected int getThemeResId() { return 0; }

    // The states: their names (each the tag of its child fragment), the state Back returns to from each, the first state
    protected List<String> getStateNames() { return getFragmentTags(); }
    protected List<String> getFragmentTags() { return new ArrayList<>(); }

    protected Map<String, String> getStateTransitions() { return getTagMappings(); }
    protected Map<String, String> getTagMappings() { return new HashMap<>(); }

    protected String getInitialState() { return getInitialStateName(); }
    protected String getInitialStateName() { return getInitialFragmentTag(); }
    protected String getInitialFragmentTag() { return ""; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentState = savedInstanceState != null ? savedInstanceState.getString(KEY_STATE) : getInitialState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int theme = getThemeResId();
        Context context = theme != 0 ? new ContextThemeWrapper(inflater.getContext(), theme) : inflater.getContext();
        FrameLayout frame = new FrameLayout(context);
        frame.setId(R.id.state_container);
        return frame;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_STATE, currentState);
    }

    /** Moves to the given state and shows its fragment in place of the current state's one. */
    protected void changeState(String state, Fragment fragment) {
        if (!getStateNames().contains(state)) {
            throw new IllegalArgumentException("Unknown state [" + state + "]");
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = manager.findFragmentByTag(currentState);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment old = manager.findFragmentByTag(state);
        if (old != null) {
            transaction.remove(old);
        }
        transaction.add(R.id.state_container, fragment, state).commitAllowingStateLoss();
        manager.executePendingTransactions();
        currentState = state;
    }

    protected void switchState(String state, Fragment fragment) { changeState(state, fragment); }
    protected void showFragment(String state, Fragment fragment) { changeState(state, fragment); }
    protected void switchToState(String state, Fragment fragment) { changeState(state, fragment); }

    /** Goes back to the state that the current one returns to; false when it has none. */
    protected boolean navigateBack() {
        String previous = getStateTransitions().get(currentState);
        if (previous == null) {
            return false;
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = manager.findFragmentByTag(currentState);
        if (current != null) {
            transaction.remove(current);
        }
        Fragment back = manager.findFragmentByTag(previous);
        if (back != null) {
            transaction.show(back);
        }
        transaction.commitAllowingStateLoss();
        currentState = previous;
        return true;
    }

    protected String getCurrentState() { return currentState; }
    protected String getCurrentStateName() { return currentState; }
    protected String getCurrentFragmentTag() { return currentState; }

    protected Fragment findFragment(String state) { return getChildFragmentManager().findFragmentByTag(state); }
    protected Fragment findFragmentByTag(String state) { return findFragment(state); }
    protected Fragment findStateFragment(String state) { return findFragment(state); }
    protected boolean revertToPreviousState() { return navigateBack(); }

    /** Hides the soft keyboard of the view that has the focus. */
    protected void hideKeyboard() {
        Activity activity = getActivity();
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected List<Fragment> getChildFragments() {
        return getChildFragmentManager().getFragments();
    }

    /** Cancelled once the fragment is being removed. */
    public boolean isCancelled() {
        return isRemoving();
    }

    protected Activity getHostActivity() {
        return getActivity();
    }

    /** Empties the list of the current state's fragment. */
    protected void clearSearchResults() {
        Fragment current = findFragment(currentState);
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).clearItems();
        }
    }
}
