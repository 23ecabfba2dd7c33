/*
 * Shows the Juke radio catalog as a single-select list and starts playback of a tapped station.
 * RadioLoadTask fetches every radio in one request and broadcasts the set under the success or
 * failure action. storeResults keeps the set in radioDataSet, which getData and setParameter turn
 * into list rows, and saveState and restoreState carry it across recreation. A tap either starts a
 * PlayRadioTask or, when that same station is already playing or paused in the current zone,
 * broadcasts a request to open now playing.
 */
package com.solrovia.playfi.juke.ui.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.playback.PlayRadioTask;
import com.solrovia.playfi.juke.ui.listener.CompletionListener;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Link;
import com.solrovia.playfi.sdk.juke.Radio;
import com.solrovia.playfi.sdk.juke.RadioDataSet;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of {@link ItemListFragment} that displays a list of Juke Radios.
 */
public class JukeRadioFragment extends ItemListFragment implements CompletionListener{

    /**
     * Last loaded radio catalog; null until the first successful load or a restore.
     */
    private RadioDataSet radioDataSet;
    /**
     * Pending play task; while it is non-null, further plays are blocked until clearPlayTask
     * resets it.
     */
    private PlayRadioTask playTask;

    @Override
    protected boolean isSingleSelect() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Radio);
    }

    /**
     * Maps each non-null Radio to an art-text-play row. The row is titled with the radio's name,
     * uses the 128x128 artwork link as its image and holds the Radio itself as payload, which
     * onItemActivated and isItemEnabled later read back. Null data yields an empty list.
     */
    @Override
    protected List<ListItem> setParameter(Object data) {
        List<ListItem> radios = new ArrayList<>();
        if (data != null) {
            if (!(data instanceof RadioDataSet)) {
                throw new IllegalStateException("getListDataSet invoked with a type other than GenreDataSet");
            }
            RadioDataSet dataSet = (RadioDataSet) data;

            for (Radio radio : dataSet.getRadios()) {
                if (radio != null) {
                    String radioName = radio.getName();
                    Link[] links = radio.getLinks();

                    ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON );
                    item.setTitle(radioName);

                    String artworkUrl = RelationUtils.getHrefUrl(links, null, "catalog:https-image-128x128");
                    item.setImageUrl(artworkUrl);
                    item.setPayload(radio);
                    radios.add(item);
                }
            }
        }
        return radios;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View v, int position, long id, ListItem item) {
        // Items without a Radio payload are ignored.
        if (item != null && item.getPayload() instanceof Radio) {
            startRadio(item);
        }
    }

    /**
     * Tapping the station that is already playing or paused in the current zone opens now playing
     * instead of restarting it. A match needs the zone's media type to be JUKE_RADIO and the radio
     * ID to equal that of JukeManager's current radio.
     */
    private void startRadio (ListItem radio) {
        PlayerManager manager = PlayerManager.getInstance();
        boolean selectingAlreadyPlayingTrack = (manager.isPlaying(ApplicationSingleton.getInstance().getCurrentZone()) || manager.isPaused(ApplicationSingleton.getInstance().getCurrentZone())) &&
                manager.getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.JUKE_RADIO &&
                JukeManager.getInstance().getCurrentRadio() != null &&
                JukeManager.getInstance().getCurrentRadio().getRadioID().equals(((Radio) radio.getPayload()).getRadioID());
        AppLogger.debug(TAG, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayRadioTask: " + playTask);
        if (!selectingAlreadyPlayingTrack) {
            playRadio((Radio) radio.getPayload());
        } else {
            showNowPlaying();
        }
    }

    private void playRadio(Radio radio) {
        // Only one play task runs at a time: while playTask is set, further taps do nothing until
        // clearPlayTask clears it.
        if (playTask == null) {
            playTask = new PlayRadioTask(radio, getBroadcaster(), this);
            playTask.execute();
        }
    }

    private void showNowPlaying() {
        Intent startNowPlaying = new Intent();
        startNowPlaying.setAction("com.solrovia.playfi.juke.now_playing_radio_fragment");
        // Sent through the fragment's broadcaster under the now-playing action, with the
        // cancellable extra set to false.
        startNowPlaying.putExtra("cancellable", false);
        getBroadcaster().sendBroadcast(startNowPlaying);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Content_Found);
        return emptyView;
    }

    @Override
    protected int getEmptyTextId() {
        return View.NO_ID;
    }

    @Override
    protected int getThemeId() {
        return R.style.Theme_Juke;
    }

    @Override
    protected int getPageSize() {
        // Returns 0; the load task ignores paging and fetches all radios at once.
        return 0;
    }

    @Override
    protected Object getData() {
        return radioDataSet;
    }

    @Override
    protected BackgroundTask createLoadTask(int startIndex, int pageSize) {
        // startIndex and pageSize are not used; each load requests the whole catalog:radios set.
        return new RadioLoadTask();
    }

    @Override
    protected void handleError(Intent intent) {
        // Unreachable-host errors produce no toast. Any other error code is shown by its enum
        // name, and a failure that carries no code shows the generic load-failure text.
        if (intent != null && intent.hasExtra("error_code_enum") && intent.getSerializableExtra("error_code_enum") != null) {
            JukeErrorCode jukeErrorCode = (JukeErrorCode) intent.getSerializableExtra("error_code_enum");
            if (jukeErrorCode != JukeErrorCode.COULD_NOT_RESOLVE_HOST) {
                Toast.makeText(getSafeContext(), jukeErrorCode.name(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getSafeContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int storeResults(Intent intent) {
        // Returns the number of radios received, or 0 when the set or its array is null.
        radioDataSet = (RadioDataSet) intent.getSerializableExtra("ResultSet");
        return (radioDataSet != null && radioDataSet.getRadios() != null) ? radioDataSet.getRadios().length : 0;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.radio_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.radio_fail";
    }

    @Override
    protected void saveState(Bundle bundle, String key) {
        // Stores the whole data set under the given key so that restoreState can bring it back.
        bundle.putSerializable(key, radioDataSet);
    }

    @Override
    protected void restoreState(Bundle bundle, String key) {
        radioDataSet = (RadioDataSet) bundle.getSerializable(key);
    }

    @Override
    public void clearPlayTask() {
        // Clearing the task lets playRadio start a new one. The fragment is handed to
        // PlayRadioTask as its CompletionListener for this purpose.
        playTask = null;
    }

    @Override
    protected String getLogTag() {
        return "JukeRadioFragment";
    }

    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        // Returns true only for the row whose Radio has the same ID as JukeManager's current
        // radio, and only while the current zone is playing or paused on JUKE_RADIO. All other
        // rows, including rows without a payload, get false.
        PlayerManager playerManager = PlayerManager.getInstance();
        if ((playerManager.isPaused(ApplicationSingleton.getInstance().getCurrentZone()) || playerManager.isPlaying(ApplicationSingleton.getInstance().getCurrentZone())) &&
                playerManager.getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.JUKE_RADIO &&
                JukeManager.getInstance().getCurrentRadio() != null) {
            Radio radio = (Radio) item.getPayload();
            if (radio != null && radio.getRadioID().equals(JukeManager.getInstance().getCurrentRadio().getRadioID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the radio list off the main thread and reports both outcomes by broadcast under this
     * fragment's success and failure actions.
     */
    private class RadioLoadTask extends BackgroundTask<Void, Void, JukeErrorCode> {

        private RadioDataSet resultSet;

        @Override
        protected JukeErrorCode doInBackground(Void... voids) {
            JukeErrorCode response = JukeErrorCode.SUCCESS;

            try {
                resultSet = JukeManager.getInstance().getRadios("catalog:radios");
            } catch (JukeException e) {
                // A JukeException becomes the returned error code instead of propagating.
                response = e.getErrorEnum();
            }

            return response;
        }

        @Override
        protected void onPostExecute(JukeErrorCode jukeErrorCode) {
            // A SUCCESS code with a null set is still sent to the failure action. NoMoreData set
            // to true marks this single response as the complete list.
            if (jukeErrorCode == JukeErrorCode.SUCCESS && resultSet != null) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("NoMoreData", true);
                getBroadcaster().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("error_code_enum", jukeErrorCode);
                getBroadcaster().sendBroadcast(intent);
            }
        }
    }
}
