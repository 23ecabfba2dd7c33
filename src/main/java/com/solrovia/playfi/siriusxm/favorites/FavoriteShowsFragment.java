/*
 * Shows favorite shows followed by favorite episodes in one list, built on the shared episode-list
 * base class. loadResultSet takes a BrowseResponse2 from SxmManager. setParameter builds show rows
 * from its records and hands the episode rows to the superclass. Activating a show row asks the
 * FavoritesMainFragment two levels up to open either the now-playing details or the show details.
 * Binding a row broadcasts a remove-dialog request that carries a NowPlayingEpisode wrapper. A
 * remove-success receiver, registered in onActivityCreated and unregistered in onDestroyView,
 * clears resultSet and calls onPauseAdapter.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.sdk.siriusxm.BrowseResponse2;
import com.solrovia.playfi.sdk.siriusxm.NowPlaying;
import com.solrovia.playfi.sdk.siriusxm.ShowDetails;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.siriusxm.ui.SiriusXmDialogs;
import com.solrovia.playfi.siriusxm.channels.AbsEpisodeFragment;
import com.solrovia.playfi.siriusxm.channels.NowPlayingEpisode;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoriteShowsFragment extends AbsEpisodeFragment {

    private BroadcastReceiver removeReceiver;

    public FavoriteShowsFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Register remove broadcast
        IntentFilter removeIntentFilter = new IntentFilter();
        removeIntentFilter.addAction("com.solrovia.playfi.siriusxm.remove_favorite_show_success");

        removeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.solrovia.playfi.siriusxm.remove_favorite_show_success")) {
                    // Dropping resultSet throws away the list data, so the next load starts from a
                    // fresh result set.
                    resultSet = null;
                    onPauseAdapter();
                }
            }
        };

        getAppContext().registerReceiver(removeReceiver, removeIntentFilter);
    }

    @Override
    protected boolean usesRefresh() {
        return false;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.favorite_shows_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.favorite_shows_failure";
    }

    @Override
    protected String getFragmentTag() {
        return "SiriusXmFavoriteShowsFragment";
    }

    @Override
    protected BrowseResponse2 loadResultSet() {
        return SxmManager.getInstance().getNowPlaying();
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem clickedItem) {
        // Only show rows are handled here. Headers and episode rows, whose data is not
        // ShowDetails, fall through to the superclass.
        if(clickedItem.getData() != null && clickedItem.getData() instanceof ShowDetails){
            ShowDetails epData = (ShowDetails)clickedItem.getData();

            // Navigation needs this fragment to sit as a tab inside a fragment whose parent is
            // FavoritesMainFragment; in any other placement a show tap does nothing.
            if (getParentFragment() != null && getParentFragment().getParentFragment() != null
                    && getParentFragment().getParentFragment() instanceof FavoritesMainFragment) {
                NowPlayingEpisode epInfo = null;
                FavoritesMainFragment favoritesMainFragment = (FavoritesMainFragment) getParentFragment().getParentFragment();

                //Check to see if show is Now Playing
                if(clickedItem.getSubtext().contains(getString(R.string.Now_Playing))){
                    // Now-playing is recognised by the subtext text that setParameter writes. The
                    // loop then picks the first episode flagged as playing, and nowPlayingEp stays
                    // null if none is flagged.
                    List<NowPlaying> episodes = epData.getEpisodes();
                    NowPlaying nowPlayingEp = null;
                    for(int i = 0; i < episodes.size(); i++){
                        if(episodes.get(i).getPlaying()){
                            nowPlayingEp = episodes.get(i);
                            break;
                        }
                    }
                    // Pairs the playing episode with its show, which is the form that
                    // showNowPlayingDetails passes on to the details screen.
                    epInfo = new NowPlayingEpisode(nowPlayingEp, epData);
                    favoritesMainFragment.showNowPlayingDetails(epInfo);
                } else { //Not Now Playing
                    //Open the show details
                    favoritesMainFragment.showShowDetails(epData);
                }
            }
        } else {
            super.onItemActivated(parent, view, position, id, clickedItem);
        }
    }

    /**
     * Builds the list: favorite shows first, then favorite episodes
     */
    @Override
    protected List<ListItem> setParameter(Object resultSet) {
        // Builds the rows in order: a shows header, the show rows, then an episodes header
        // followed by the superclass's episode rows.
        List<ListItem> listItems = new ArrayList<>();
        if(resultSet != null){
            BrowseResponse2 browseResponse = (BrowseResponse2)resultSet;
            List<ShowDetails> shows = browseResponse.getRecords();
            List<NowPlaying> episodes = browseResponse.getCategories();

            // A null list counts as empty, so it adds neither a header nor any rows.
            int showCount = shows != null? shows.size() : 0;
            int episodeCount = episodes != null? episodes.size() : 0;

            //Shows List Header
            if(showCount > 0){
                ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_HEADER);
                headerItem.setTitle(getResources().getString(R.string.Shows).toUpperCase(Locale.getDefault()));
                headerItem.setSelectable(false);
                listItems.add(headerItem);
            }

            for(int i = 0; i < showCount; i++){
                ShowDetails show = shows.get(i);

                // Null entries in the show list are skipped without a row.
                if(show != null) {
                    ListItem nextItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);

                    //Set Title, Subtext
                    nextItem.setTitle(show.getGenre());

                    // Stops at the first episode flagged as playing; a show with no episode list
                    // counts as not playing.
                    boolean showPlaying = false;
                    if(show.getEpisodes() != null){
                        List<NowPlaying> showEpisodes = show.getEpisodes();
                        for(int j =0; j < showEpisodes.size(); j++){
                            if(showEpisodes.get(j).getPlaying()){
                                showPlaying = true;
                                break;
                            }
                        }
                    }

                    // The value of getTitle is parsed as an integer for the plural quantity and is
                    // also passed as the format argument. For example, "1" picks the singular form
                    // in English. A non-numeric value throws NumberFormatException, even for a
                    // playing show whose subtext does not use this text.
                    String episodeText = getResources().getQuantityString(R.plurals.SiriusXm_On_Demand_Episodes, Integer.valueOf(show.getTitle()), show.getTitle());

                    if (showPlaying) {
                        // onItemActivated detects a playing show by looking for this Now_Playing
                        // text, so the two must stay in step.
                        nextItem.setSubtext("1" + " " + getString(R.string.Now_Playing));
                    } else {
                        nextItem.setSubtext(episodeText);
                    }

                    // Storing the ShowDetails lets onItemActivated and onItemViewBound recognise
                    // this row as a show row by its type.
                    nextItem.setData(show);

                    //Add to List
                    listItems.add(nextItem);
                }
            }

            //Episodes List Header
            if(episodeCount > 0){
                ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_HEADER);
                headerItem.setTitle(getResources().getString(R.string.Episode).toUpperCase(Locale.getDefault()));
                headerItem.setSelectable(false);
                listItems.add(headerItem);
                // The superclass builds the episode rows from the same result set, and they are
                // appended only when there is at least one episode.
                listItems.addAll(super.setParameter(resultSet));
            }
        }

        // A null result set yields an empty list.
        return listItems;
    }

    @Override
    protected boolean isSimpleSubtext() {
        return true;
    }

    @Override
    protected void onItemViewBound(View view, ListItem item, int parentPosition) {
        //Handle episode vs. show data for remove dialog
        NowPlayingEpisode epInfo = null;
        // An episode row sends its episode with a null show, and a show row sends its show with a
        // null episode. Any other data leaves epInfo null, which is still broadcast.
        if(item.getData() instanceof NowPlayingEpisode) {
            NowPlayingEpisode episodeData = (NowPlayingEpisode)item.getData();
            epInfo = new NowPlayingEpisode(episodeData.getEpisode(), null);
        } else if(item.getData() instanceof ShowDetails){
            ShowDetails episodeData = (ShowDetails)item.getData();
            epInfo = new NowPlayingEpisode(null, episodeData);
        }

        Intent removeDialogIntent = new Intent();
        removeDialogIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        removeDialogIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type",
                SiriusXmDialogs.DialogType.REMOVE_FROM_FAVORITE.ordinal());
        removeDialogIntent.putExtra("com.solrovia.playfi.siriusxm.show_episode_info", epInfo);
        getBroadcastManager().sendBroadcast(removeDialogIntent);
    }

    @Override
    public void onDestroyView() {
        getAppContext().unregisterReceiver(removeReceiver);
        super.onDestroyView();
    }
}
