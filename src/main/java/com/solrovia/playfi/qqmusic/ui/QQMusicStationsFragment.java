/*
 * Loads the service's stations on a background task and lists each one with its picture, name and
 * song count. Activating a station broadcasts a request for its songs, with the station's id and
 * name. The task returns either the station array or, on failure, the error code, and
 * onPostExecute tells the two apart by their type. Each row carries its station as its tag, and
 * onItemActivated reads the station back from there.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.sdk.qqmusic.ErrorCode;
import com.solrovia.playfi.sdk.qqmusic.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.StationInfo;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations of the service, with their number of songs; a station opens its songs.
 */
public class QQMusicStationsFragment extends BaseListFragment2 {

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.QQMusic_Stations);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The result is typed Object so that a single value can hold either the stations or the
        // error code.
        new BackgroundTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return PlayerManager.getInstance().getStations().getStations();
                } catch (QQMusicException e) {
                    return e.getErrorCode();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The task can finish after the fragment has left its activity, and then neither
                // resources nor the activity are available.
                if (!isAdded()) {
                    return;
                }
                if (result instanceof StationInfo[]) {
                    List<ListItem> items = new ArrayList<>();
                    for (StationInfo station : (StationInfo[]) result) {
                        ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
                        item.setTitle(station.getDirName());
                        // The song count arrives as a string. Once parsed, it both picks the
                        // plural form and is the number formatted into it.
                        item.setSubtitle(getResources().getQuantityString(R.plurals.QQMusic_Songs,
                                Integer.parseInt(station.getSongNum()), Integer.parseInt(station.getSongNum())));
                        item.setArtUrl(station.getDirPic());
                        // Kept on the row so that activating it gives back the whole station, not
                        // just its title.
                        item.setTag(station);
                        items.add(item);
                    }
                    setListItems(items);
                } else {
                    // Any result that is not a station array counts as an error. The unavailable
                    // code gets its own message, and every other code gets the general load
                    // failure.
                    Toast.makeText(getActivity(), result == ErrorCode.QQMUSIC_UNAVAILABLE ? R.string.QQMusic_Unavailable_Message
                            : R.string.QQMusic_Load_Failure, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        StationInfo station = (StationInfo) item.getTag();
        Intent intent = new Intent(QQMusicActivity.PREFIX + "station_songs_fragment");
        intent.putExtra(QQMusicActivity.EXTRA_STATION_ID, station.getDirId());
        intent.putExtra(QQMusicActivity.EXTRA_STATION_NAME, station.getDirName());
        getBroadcastManager().sendBroadcast(intent);
    }
}
