/*
 * Drives navigation inside the favorites section as a named-state machine. It starts in the
 * initializing state, and onActivityCreated moves it to the channels-and-shows state, which holds
 * a FavoritesFragment. FavoriteShowsFragment calls showShowDetails or showNowPlayingDetails to
 * open a details screen, but only from that state. getStateTransitions gives each state its back
 * target, and handleBackPress uses navigateBack to leave a details screen when its second tab is
 * showing.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.siriusxm.ShowDetails;
import com.solrovia.playfi.siriusxm.channels.NowPlayingEpisode;
import com.solrovia.playfi.widget.StateMachineFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesMainFragment extends StateMachineFragment {

    /**
     * Each state's string name is the key the base class uses for the state, and it is also the
     * name findFragment looks up, so the names must stay unique.
     */
    private enum FavoritesState {
        STATE_INITIALIZING("FavoriteInitializingFragment"),
        STATE_CHANNELS_SHOWS("FavoritesFragment"),
        STATE_SHOW_DETAILS("FavoritesShowDetailsFragment"),
        STATE_NOW_PLAYING_DETAILS("FavoritesShowNowPlayingDetailsFragment");

        private final String stateName;

        FavoritesState(String stateName) {
            this.stateName = stateName;
        }

        public String getName() {
            return stateName;
        }
    }

    @Override
    protected String getFragmentName() {
        return "SiriusXmFavoritesMainFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.debug(TAG, "onCreate this ["+this+"]");
        super.onCreate(savedInstanceState);
        // Opts this fragment into the options-menu callbacks such as onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The switch to the list screen happens only while the state is still initializing; if
        // another state is already current, nothing is replaced.
        if (getCurrentStateName().contentEquals(FavoritesState.STATE_INITIALIZING.getName())) {
            changeState(FavoritesState.STATE_CHANNELS_SHOWS.getName(), createFavoritesFragment());
        }
    }

    private FavoritesFragment createFavoritesFragment() {
        AppLogger.debug(TAG, "getFavoritesFragment this ["+this+"]");
        return new FavoritesFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(TAG, "onCreateOptionsMenu ["+this+"]");
        super.onCreateOptionsMenu(menu, inflater);
    }


    private FavoritesShowDetailsFragment createShowDetailsFragment(ShowDetails showDetails) {
        AppLogger.debug(TAG, "FavoritesMainFragment this ["+this+"]");
        FavoritesShowDetailsFragment fragment = new FavoritesShowDetailsFragment();
        Bundle args = new Bundle();
        // FavoritesShowDetailsFragment forwards these arguments to its episodes tab only when the
        // show key is present.
        args.putSerializable("com.solrovia.playfi.siriusxm.show", showDetails);
        args.putBoolean("is_from_favorites", true);
        fragment.setArguments(args);
        return fragment;
    }

    private FavoritesShowNowPlayingDetailsFragment createNowPlayingDetailsFragment(NowPlayingEpisode nowPlayingEpisode) {
        AppLogger.debug(TAG, "getFavoritesNowPlayingDetailsFragment this ["+this+"]");
        FavoritesShowNowPlayingDetailsFragment fragment = new FavoritesShowNowPlayingDetailsFragment();
        Bundle args = new Bundle();
        // FavoritesShowNowPlayingDetailsFragment forwards this whole bundle to its episodes tab.
        args.putSerializable("com.solrovia.playfi.siriusxm.show_episode_info", nowPlayingEpisode);
        fragment.setArguments(args);
        return fragment;
    }

    public void showShowDetails(ShowDetails showDetails) {
        // A request made outside the channels-and-shows state is ignored, so a second tap while a
        // details screen is open does nothing.
        if (getCurrentStateName().contentEquals(FavoritesState.STATE_CHANNELS_SHOWS.getName())) {
            changeState(FavoritesState.STATE_SHOW_DETAILS.getName(), createShowDetailsFragment(showDetails));
        }
    }

    public void showNowPlayingDetails(NowPlayingEpisode episodeInfo) {
        if (getCurrentStateName().contentEquals(FavoritesState.STATE_CHANNELS_SHOWS.getName())) {
            changeState(FavoritesState.STATE_NOW_PLAYING_DETAILS.getName(), createNowPlayingDetailsFragment(episodeInfo));
        }
    }

    public boolean handleBackPress() {
        // If a details view shows its second tab, handle the back press by navigating back to channels & shows.
        if (getCurrentStateName().contentEquals(FavoritesState.STATE_SHOW_DETAILS.getName()) || getCurrentStateName().contentEquals(FavoritesState.STATE_NOW_PLAYING_DETAILS.getName())) {
            // The lookup uses the current state name, which is the key under which changeState
            // stored that state's fragment. Only the two details types are checked; for anything
            // else the method returns false.
            Fragment f = findFragment(getCurrentStateName());
            if (f instanceof FavoritesShowDetailsFragment) {
                FavoritesShowDetailsFragment detailsFragment = ((FavoritesShowDetailsFragment)f);
                if (detailsFragment.getCurrentPage() == 1) {
                    // Any other page, such as the channels tab at index 0, falls through to false
                    // so the caller handles the back press.
                    return navigateBack();
                }
            } else if (f instanceof FavoritesShowNowPlayingDetailsFragment) {
                FavoritesShowNowPlayingDetailsFragment nowPlayingDetailsFragment = ((FavoritesShowNowPlayingDetailsFragment)f);
                if (nowPlayingDetailsFragment.getCurrentPage() == 1) {
                    return navigateBack();
                }
            }
        }
        return false;
    }

    @Override
    protected String getInitialStateName() {
        return FavoritesState.STATE_INITIALIZING.getName();
    }

    @Override
    protected List<String> getStateNames() {
        List<String> stateNames = new ArrayList<>();
        // EnumSet.allOf iterates in declaration order, so the initializing state comes first.
        for (FavoritesState state : EnumSet.allOf(FavoritesState.class)) {
            stateNames.add(state.getName());
        }
        return stateNames;
    }

    @Override
    protected Map<String, String> getStateTransitions() {
        // Maps each state to the state a back step returns to: both details states go to
        // channels-and-shows, which goes to initializing. Initializing has no entry.
        Map<String, String> stateTransitions = new HashMap<>();
        stateTransitions.put(FavoritesState.STATE_SHOW_DETAILS.getName(), FavoritesState.STATE_CHANNELS_SHOWS.getName());
        stateTransitions.put(FavoritesState.STATE_NOW_PLAYING_DETAILS.getName(), FavoritesState.STATE_CHANNELS_SHOWS.getName());
        stateTransitions.put(FavoritesState.STATE_CHANNELS_SHOWS.getName(), FavoritesState.STATE_INITIALIZING.getName());
        return stateTransitions;
    }
}
