package com.solrovia.playfi.deezer.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.deezer.tasks.PlayRadioTask;
import com.solrovia.playfi.deezer.ui.listeners.ArtistListener;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.Radio;
import com.solrovia.playfi.sdk.deezer.RadioDataSet2;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract fragment to display the list of radio channels.
 * Whenever a list item gets clicked, the fragment starts playback of the selected channel,
 * or shows the now playing screen if that channel is already playing.
 */
public abstract class RadioListFragment extends AbsDeezerContextFragment implements ArtistListener {

    /**
     * Accumulates every loaded page; onDataLoaded appends each new page to it.
     */
    protected RadioDataSet2 radioResultSet;
    protected DeezerManager deezerManager;
    private ApplicationSingleton playerSession;
    /**
     * Non-null while a radio playback request is pending; cleared through clearPlayTask.
     */
    private PlayRadioTask playRadioTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        deezerManager = DeezerManager.getInstance();
        playerSession = ApplicationSingleton.getInstance();
    }

    /**
     * Gets the data set for the list.
     * @param result A result set of radio channels.
     * @return A list of items for variable-size layout.
     */
    @Override
    protected List<ListItem> setParameter(Object result) {
        // Also rejects null, so the caller must pass a RadioDataSet2 even when it holds no
        // channels.
        if (!(result instanceof RadioDataSet2)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than RadioDataSet");
        }

        RadioDataSet2 radios = (RadioDataSet2) result;

        ArrayList<ListItem> items = new ArrayList<ListItem>();
        List<Radio> albums = radios.getRadios();
        int count = albums != null ? albums.size() : 0;

        if (count > 0) {
            for (Radio radio : albums) {
                String title = radio.getRadioTitle();
                String artUrl = radio.getThumbnailUrl();

                ListItem radioItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                radioItem.setTitle(title);
                radioItem.setImageUrl(artUrl);
                radioItem.setMenuResId(getRadioMenuResId());
                radioItem.setData(radio);
                items.add(radioItem);
            }
        }

        return items;
    }

    /**
     * Handles when a list item gets clicked and starts playing the radio channel associated with the list item.
     * @param parent The AdapterView where the click happened
     * @param v The view within the AdapterView that was clicked (this will be a view provided by the adapter).
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     * @param listItem The list item.
     */
    @Override
    protected void onItemActivated(AdapterView<?> parent, View v, int position, long id, ListItem listItem) {
        // Rows without data are ignored.
        if (listItem != null && listItem.getData() != null) {
            startRadio(position, listItem);
        }
    }

    /**
     * Starts playing the radio channel.
     * @param index List position of the selected channel.
     * @param listItem The list item.
     */
    private void startRadio(int index, ListItem listItem) {
        PlayerManager playerManager = PlayerManager.getInstance();

        Radio radioPlaybackItem = (Radio) listItem.getData();

        // Picking the channel that is already playing or paused in this zone opens Now Playing
        // instead of restarting it.
        boolean selectingAlreadyPlayingTrack = (playerManager.isPlaying(playerSession.getCurrentZone()) || playerManager.isPaused(playerSession.getCurrentZone()))
                && playerManager.getMediaType(playerSession.getCurrentZone()) == PlayerTypes.MediaType.DEEZER_RADIO
                && deezerManager.getCurrentRadio() != null
                && deezerManager.getCurrentRadio().getRadioId() == radioPlaybackItem.getRadioId();

        AppLogger.debug(logTag, "startRadio - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + playRadioTask);

        if (selectingAlreadyPlayingTrack) {
            showNowPlaying();
        } else {
            startRadioPlayback(radioPlaybackItem);
        }
    }

    /**
     * Starts playing the selected radio channel.
     * @param selectedRadio The radio to play.
     */
    private void startRadioPlayback(Radio selectedRadio) {
        // A second selection while playRadioTask is set does nothing until clearPlayTask runs.
        if (playRadioTask == null) {
            playRadioTask = new PlayRadioTask(selectedRadio, null, getAppContext(), this);
            playRadioTask.executeTask(new Integer[] {});
        }
    }

    private void showNowPlaying() {
        Intent launchNowPlaying = new Intent();
        launchNowPlaying.setAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
        getAppContext().sendBroadcast(launchNowPlaying);
    }

    @Override
    public void clearPlayTask() {
        // Lets the next selection create a new PlayRadioTask.
        playRadioTask = null;
    }

    /**
     * Method for a fragment to override to declare if the item should be highlighted
     * When playing a music, the item is enabled.
     *
     * @param listItem The list item.
     * @param mediaTypeId Unused here.
     * @return Return true if the item should be highlighted. Return false by default.
     */
    @Override
    protected boolean isItemEnabled(ListItem listItem, int mediaTypeId) {
        // Highlighting compares only radio ids; mediaTypeId plays no part, unlike in the artist
        // track list.
        if ((PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone())
                || PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone()))
                && PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.DEEZER_RADIO
                && DeezerManager.getInstance().getCurrentRadio() != null) {
            Radio radio = (Radio) listItem.getData();
            if (radio != null && radio.getRadioId() == DeezerManager.getInstance().getCurrentRadio().getRadioId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Radio_Channel_Available);
        return emptyView;
    }

    @Override
    protected int getLayoutOverride() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    /**
     * Returns the result set of radio channels.
     * @return The result set.
     */
    @Override
    protected Object getResultSet() {
        return radioResultSet;
    }

    /**
     * Creates the asynchronous loader to load the radio channels from Deezer.
     * @param page The page to load.
     * @param parameter Additional loader parameter; unused here.
     * @return The appropriate implementation of the abstract async loader for this list type.
     */
    @Override
    protected BackgroundTask createLoader(int page, int parameter) {
        return new RadioPageTask(page);
    }

    /**
     * Broadcast - Data load failed.
     */
    @Override
    protected void onLoadFailed(Intent connectionErrorIntent) {
        Toast.makeText(getViewContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * Broadcast - Data loaded from Deezer. Updates the result set.
     * @param dataLoadedIntent The intent broadcast.
     * @return The number of radio channels fetched.
     */
    @Override
    protected int onDataLoaded(Intent dataLoadedIntent) {
        RadioDataSet2 newResultSet = (RadioDataSet2) dataLoadedIntent.getSerializableExtra("ResultSet");
        // The new page is appended to the existing list in place. A fresh data set takes the new
        // page's checksum, limit, offset and total, so paging state follows the latest page.
        if (radioResultSet != null) {
            RadioDataSet2 dataset = new RadioDataSet2();
            dataset.setChecksum(newResultSet.getChecksum());
            dataset.setLimit(newResultSet.getLimit());
            dataset.setOffset(newResultSet.getOffset());
            dataset.setTotal(newResultSet.getTotal());
            radioResultSet.getRadios().addAll(newResultSet.getRadios());
            dataset.setRadios(radioResultSet.getRadios());

            radioResultSet = dataset;
        } else {
            radioResultSet = newResultSet;
        }

        // Returns the size of the new page only, not the accumulated count.
        return newResultSet.getRadios() != null ? newResultSet.getRadios().size() : 0;
    }

    /**
     * Overridden - Saves instance info about the list.
     * @param outState The bundle to have the data saved into.
     * @param bundleKey The bundle item key.
     */
    @Override
    protected void saveResultSet(Bundle outState, String bundleKey) {
        outState.putSerializable(bundleKey, radioResultSet);
    }

    /**
     * Overridden - Restores instance info about the list.
     * @param inState The bundle containing the saved data.
     * @param bundleKey The bundle item key.
     */
    @Override
    protected void restoreResultSet(Bundle inState, String bundleKey) {
        radioResultSet = (RadioDataSet2) inState.getSerializable(bundleKey);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    /**
     * Menu resource of the radio list items; -1 for none.
     */
    protected int getRadioMenuResId() {
        return -1;
    }

    /**
     * Supplies one page of channels. It runs inside RadioPageTask, and a DeezerException it throws
     * becomes a load-error broadcast.
     */
    protected abstract RadioDataSet2 fetchRadios(int page) throws DeezerException;

    //****************************************************************************************
    // Implementation of BackgroundTask
    //****************************************************************************************
    private class RadioPageTask extends BackgroundTask {

        private RadioDataSet2 radioResults;
        private int page;

        @Override
        protected void onTaskResult(Object result) {
            showResult((DeezerErrorCode) result);
        }

        @Override
        protected Object runInBackground(Object[] inputData) {
            return fetchRadioPage((Void[]) inputData);
        }

        public RadioPageTask(int page) {
            this.page = page;
        }

        /**
         * Method that does the retrieval of a list of radio channels from Deezer.
         * @param data Unused parameter.
         * @return The result code.
         */
        protected DeezerErrorCode fetchRadioPage(Void... data) {
            DeezerErrorCode errorCode = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;

            try {
                // radioResults stays unset on failure; showResult reads it only on success.
                radioResults = RadioListFragment.this.fetchRadios(page);
            } catch (DeezerException e) {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        /**
         * Method that shows the results of fetching the radio channels.
         * @param errorCode The result code.
         */
        protected void showResult(DeezerErrorCode errorCode) {
            if (errorCode == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
                Intent dataLoadedIntent = new Intent();
                dataLoadedIntent.setAction(RadioListFragment.this.getDataLoadedAction());
                dataLoadedIntent.putExtra("ResultSet", radioResults);
                List<Radio> items = radioResults.getRadios();
                int itemCount = items != null ? items.size() : 0;
                // More data is expected only when the page is non-empty, the total is nonzero, and
                // items plus offset differ from the total. For example, 20 items at offset 0 of 50
                // leaves more to load, while 10 items at offset 40 of 50 ends the list.
                dataLoadedIntent.putExtra("NoMoreData", !(itemCount > 0 && radioResults.getTotal() != 0 && ((itemCount + radioResults.getOffset()) != radioResults.getTotal())));
                RadioListFragment.this.getAppContext().sendBroadcast(dataLoadedIntent);
            } else {
                // launches connection error
                Intent connectionErrorIntent = new Intent();
                connectionErrorIntent.setAction(RadioListFragment.this.getLoadErrorAction());
                // The error code enum travels with the failure broadcast.
                connectionErrorIntent.putExtra("error_code_enum", errorCode);
                RadioListFragment.this.getAppContext().sendBroadcast(connectionErrorIntent);
            }
        }
    }
}
