package com.solrovia.playfi.juke.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.solrovia.playfi.juke.ui.JukeContextMenuDialogFragment;
import com.solrovia.playfi.juke.ui.JukeUiManager;
import com.solrovia.playfi.juke.ui.browse.JukeTrackListFragment;
import com.solrovia.playfi.juke.ui.listeners.TabRefreshListener;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.Link;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.sdk.juke.RootJuke;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.playfi.widget.TaskType;
import com.solrovia.pr5utility.R;

/**
 * A list of Juke tracks: an album's (album_catalog_url), an artist's (artist_url), the user's favourite tracks
 * (list "favorites") or the track chart (list "track_charts"), page by page.
 */
public class JukeTracksFragment extends JukeTrackListFragment implements TabRefreshListener {

    public static final String EXTRA_LIST = "com.solrovia.playfi.juke.extra.list";
    public static final String LIST_FAVORITES = "favorites";
    public static final String LIST_CHARTS = "track_charts";
    protected static final String EXTRA = "com.solrovia.playfi.juke.extra.";

    /** The href of the root link of the rel. */
    protected String rootLink(String rel) throws JukeException {
        RootJuke root = jukeManager.getRootJuke();
        return RelationUtils.getHrefUrl(root.getLinks(), root.getLinkTemplates(), rel);
    }

    /** The link of the list's first page; null for the track chart, whose first page Discover holds. */
    protected String getFirstPageUrl() throws JukeException {
        Bundle args = getArguments();
        if (args.containsKey(EXTRA + "album_catalog_url")) {
            return args.getString(EXTRA + "album_catalog_url");
        } else if (args.containsKey(EXTRA + "artist_url")) {
            return RelationUtils.getHrefUrl((Link[]) args.getSerializable(EXTRA + "artist_url"), null, "catalog:artist-tracks");
        }
        return LIST_FAVORITES.equals(args.getString(EXTRA_LIST)) ? rootLink("user:favorite-tracks") : null;
    }

    /** The user's own tracks: the favourites, or the favourite tracks of an album. */
    protected boolean isFavorites() {
        return LIST_FAVORITES.equals(getArguments().getString(EXTRA_LIST))
                || !getArguments().getBoolean(EXTRA + "album_track_favorite", true);
    }

    @Override
    protected TrackDataSet loadTracks() throws JukeException {
        String url = getTaskType() == TaskType.TASK_TYPE_PAGE && trackDataSet != null
                ? RelationUtils.getHrefUrl(trackDataSet.getLinks(), null, "next") : getFirstPageUrl();
        if (url == null) {
            return jukeManager.getDiscover().getTrackChartsResultSet();
        }
        return isFavorites() ? jukeManager.getTracks(url) : jukeManager.getTrackList(url);
    }

    /** After a further page the rows are built again from all pages, as the list holds them (merged). */
    @Override
    protected void refreshItems(Object param) {
        if (param != null && getTaskType() == TaskType.TASK_TYPE_PAGE) {
            setItems(setParameter(trackDataSet));
        } else {
            super.refreshItems(param);
        }
    }

    @Override
    protected CharSequence getTitle() {
        Bundle args = getArguments();
        return args.containsKey(EXTRA + "album_name") ? args.getString(EXTRA + "album_name") : args.getString(EXTRA + "artist_name");
    }

    @Override
    protected boolean shouldShowTitle() {
        return getParentFragment() == null;
    }

    @Override
    protected boolean hasShuffleItem() {
        return getArguments().containsKey(EXTRA + "artist_url") || LIST_FAVORITES.equals(getArguments().getString(EXTRA_LIST));
    }

    @Override
    protected ListType getListType() {
        return getArguments().containsKey(EXTRA + "album_catalog_url") ? ListType.TYPE_ALBUM : ListType.TYPE_NORMAL;
    }

    @Override
    protected int getMenuResId() {
        return getArguments().containsKey(EXTRA + "album_catalog_url") ? R.menu.juke_contents_menu : -1;
    }

    /** Each list hears only its own loads. */
    @Override
    protected String getLoadAction() {
        return super.getLoadAction() + System.identityHashCode(this);
    }

    @Override
    protected String getErrorAction() {
        return super.getErrorAction() + System.identityHashCode(this);
    }

    /** The name under which a change of the list's content is marked, or null. */
    protected String getPendingName() {
        return LIST_FAVORITES.equals(getArguments().getString(EXTRA_LIST)) ? "JukeFavoriteTracks" : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTabs();
    }

    /** Loads the list again when its content changed. */
    @Override
    public void refreshTabs() {
        if (getPendingName() != null && JukeUiManager.getInstance().getPendingStringList().remove(getPendingName())) {
            trackDataSet = null;
            reload();
        }
    }

    /** Plays the list from its first track. */
    public void playAll() {
        int first = hasShuffleItem() ? 1 : 0;
        if (getAdapterCount() > first) {
            startTrack(first, getItemAt(first));
        }
    }

    /** The menu of the whole list (album or playlist). */
    protected void putMenuExtras(Intent intent) {
        intent.putExtra(EXTRA + "context_menu_title", getArguments().getString(EXTRA + "album_name"));
        intent.putExtra(EXTRA + "context_menu_type", JukeContextMenuDialogFragment.ContextMenuType.ALBUM_CONTENTS);
        intent.putExtra(EXTRA + "catalog_artist_url", getArguments().getString(EXTRA + "catalog_artist_url"));
        intent.putExtra(EXTRA + "album_catalog_url", getArguments().getString(EXTRA + "album_catalog_url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.juke_contents_options || trackDataSet == null) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
        putMenuExtras(intent);
        intent.putExtra(EXTRA + "item_info", trackDataSet);
        getBroadcastManager().sendBroadcast(intent);
        return true;
    }
}
