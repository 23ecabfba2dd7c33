/*
 * Base for Beats song lists, where a subclass supplies the header texts and fetchSongs. This class
 * turns each fetched page into a success or failure broadcast for the list framework, appends each
 * received page to one accumulated result set, and converts that set into list rows. The
 * accumulated set is saved and restored with the instance state under the framework's key prefix.
 * Tapping a streamable song broadcasts a playback action, which the host activity plays on the
 * current zone.
 */
package com.solrovia.playfi.beatsmusic.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.beatsmusic.ui.ImageUrls;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicSongResultSet;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.sdk.beatsmusic.Song;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of songs under a header (art, title, subtitle, followers). Subclasses load the pages
 * ({@link BeatsMusicSongResultSet} under "ResultSet"); a streamable song plays when tapped.
 */
public abstract class BaseLibraryFragment extends ItemListFragment {

    /**
     * Set in onAttach, so it is ready before onCreate and before any load task calls fetchSongs.
     */
    protected BeatsMusicFacade beatsMusicClient;
    private BeatsMusicSongResultSet resultSet;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        beatsMusicClient = BeatsMusicFacade.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A negative menu resource id means no options menu; the same test guards the inflation
        // below.
        setHasOptionsMenu(getMenuResId() >= 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getMenuResId() >= 0) {
            inflater.inflate(getMenuResId(), menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // The host activity answers this action with its search dialog.
            getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.beatsmusic.search_fragment"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getParameter() {
        // The followers text doubles as the list parameter; the album screen supplies its label
        // name here.
        return getFollowersText();
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) v).setText(R.string.Beats_No_Songs);
        return v;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.Beats_No_More_Data;
    }

    @Override
    protected Object getResultSet() {
        return resultSet;
    }

    @Override
    protected int onResultReceived(Intent intent) {
        // Each page replaces the offset and total of the accumulated set, while songs are appended
        // in arrival order. Pages of 20 at offsets 0 and then 20 leave 40 songs with offset 20.
        BeatsMusicSongResultSet page = (BeatsMusicSongResultSet) intent.getSerializableExtra("ResultSet");
        if (resultSet != null) {
            BeatsMusicSongResultSet merged = new BeatsMusicSongResultSet();
            merged.setTotalResults(page.getTotalResults());
            merged.setOffset(page.getOffset());
            // ArrayUtils.addAll accepts a null array on either side and returns a copy of the
            // other.
            merged.setSongs(ArrayUtils.addAll(resultSet.getSongs(), page.getSongs()));
            resultSet = merged;
        } else {
            resultSet = page;
        }
        // The count covers this page only, not the accumulated total; a page without songs reports
        // 0.
        return page.getSongs() == null ? 0 : page.getSongs().length;
    }

    @Override
    protected void onLoadFailed(Intent intent) {
        Toast.makeText(getUiContext(), R.string.Load_Failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void saveState(Bundle state, String keyPrefix) {
        // The whole accumulated set is stored, so a restore keeps every page loaded so far.
        state.putSerializable(keyPrefix, resultSet);
    }

    @Override
    protected void restoreState(Bundle state, String keyPrefix) {
        resultSet = (BeatsMusicSongResultSet) state.getSerializable(keyPrefix);
    }

    @Override
    protected List<ListItem> setParameter(Object parameter) {
        List<ListItem> items = new ArrayList<ListItem>();
        // A null parameter or a null song array gives an empty row list.
        Song[] songs = parameter != null ? ((BeatsMusicSongResultSet) parameter).getSongs() : null;
        for (int i = 0; songs != null && i < songs.length; i++) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
            item.setText(songs[i].getName());
            item.setSubText(songs[i].getArtistDisplayName());
            item.setArtworkUrl(ImageUrls.getSmallImageUrl(songs[i].getId(), ImageUrls.ImageType.TYPE_TRACK));
            // Songs that cannot stream show as disabled, and onItemActivated checks the same flag,
            // so tapping one never starts playback.
            item.setDisabled(!songs[i].isStreamable());
            // The song is kept on the row so that a tap can read its id, name and artist.
            item.setData(songs[i]);
            items.add(item);
        }
        return items;
    }

    /** The page of songs at the offset (for subclasses that load through {@link #createLoadTask}). */
    protected BeatsMusicSongResultSet fetchSongs(int offset, int limit) {
        // Subclasses that use the load task below must override this, since onPostExecute reads
        // the page's songs on success.
        return null;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(final int offset, final int limit) {
        return new BackgroundTask<Void, Void, Object>() {
            // Written in the background and read on the main thread afterwards, only when the code
            // is SUCCESS.
            private BeatsMusicSongResultSet page;

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    page = fetchSongs(offset, limit);
                    return ResponseCode.SUCCESS;
                } catch (ResultException e) {
                    return e.getErrorCode();
                }
            }

            @Override
            protected void onPostExecute(Object code) {
                Intent intent = new Intent(code == ResponseCode.SUCCESS ? getSuccessAction() : getFailureAction());
                if (code == ResponseCode.SUCCESS) {
                    int count = page.getSongs() != null ? page.getSongs().length : 0;
                    intent.putExtra("ResultSet", page);
                    // The page is the last when it is empty or ends at the total. Offset 20 with
                    // 20 songs of 40 ends paging, and an empty page stops it even if the total
                    // promises more.
                    intent.putExtra("NoMoreData", count == 0 || page.getOffset() + count == page.getTotalResults());
                } else {
                    intent.putExtra("error_code", (ResponseCode) code);
                }
                getBroadcastManager().sendBroadcast(intent);
            }
        };
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Song song = (Song) item.getData();
        if (song != null && song.isStreamable()) {
            // The action and extra keys must match the ones the host activity reads for track
            // playback.
            Intent play = new Intent("com.solrovia.playfi.beatsmusic.track_playback_fragment");
            play.putExtra("com.solrovia.playfi.beatsmusic.extra.track_id", song.getId());
            play.putExtra("com.solrovia.playfi.beatsmusic.extra.track_name", song.getName());
            play.putExtra("com.solrovia.playfi.beatsmusic.extra.artist_name", song.getArtistDisplayName());
            getBroadcastManager().sendBroadcast(play);
        }
    }
}
