/*
 * Shows the episodes of one podcast under a header built from the id, name, image URL and
 * description passed as arguments, and lets the user play an episode as a custom talk station.
 * Episodes load in pages of 20 through LoadEpisodesTask, whose broadcast processResult appends to
 * podcastShow, and setParameter turns that show into rows with date and duration. On a tap,
 * AccountGate checks sign-in and explicit-content permission. If both pass, the fragment either
 * opens the now playing screen for the episode already playing or starts a TalkStationLoadTask
 * seeded with the episode; otherwise it requests the matching settings dialog. Player events from
 * the current zone trigger a redraw, so the playing episode's row is marked enabled.
 */
package com.solrovia.playfi.iheartradio.ui.podcasts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.iheartradio.ui.settings.SettingsDialogFragment;
import com.solrovia.playfi.iheartradio.ui.task.TalkStationLoadTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCallback;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.iheartradio.Episode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.ShowRestValue;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;

public class PodcastDetailsFragment extends ItemListFragment implements TaskCallback, PlayerStateListener {
    /**
     * Holds the running talk station load so at most one runs at a time; onTaskComplete clears it.
     */
    private TalkStationLoadTask mTalkStationLoadTask;

    protected IHeartRadioManager restManager;
    protected PlayerManager playerManager;
    /**
     * Zone the listener was added to in onResume, kept so onPause removes it from that same zone
     * even if the current zone has changed since.
     */
    private ControllerEnums.ZoneType listenerZone;
    private ApplicationSingleton sessionManager;

    private int podcastId;
    private String podcastName;
    private String podcastImagePath;
    private String podcastDescription;

    /**
     * Merged episodes of every page loaded so far; getResultData returns it and saveState stores
     * it.
     */
    protected ShowRestValue podcastShow;


    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        // The keys match those PodcastContentsFragment puts in its tap broadcast; missing values
        // read as 0 or null, and the header and title getters below turn null into an empty
        // string.
        podcastId = getArguments().getInt("com.solrovia.playfi.iheartradio.extra.podcast_id");
        podcastName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.podcast_name");
        podcastImagePath = getArguments().getString("com.solrovia.playfi.iheartradio.extra.podcast_image_url");
        podcastDescription = getArguments().getString("com.solrovia.playfi.iheartradio.extra.podcast_description");
    }

    @Override
    public void onResume() {
        super.onResume();

        listenerZone = sessionManager.getCurrentZone();
        playerManager.addListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        super.onPause();

        playerManager.removeListener(this, listenerZone);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onResume runs after this method, so playerManager and sessionManager are set before the
        // listener is added. They are set before the first page starts loading in super.
        restManager = IHeartRadioManager.getInstance();
        playerManager = PlayerManager.getInstance();
        sessionManager = ApplicationSingleton.getInstance();
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            RelativeLayout headerContainer = (RelativeLayout)getView().findViewById(R.id.list_header_container);

            if (headerContainer != null) {
                ImageView backgroundImage = (ImageView)headerContainer.findViewById(R.id.header_album_art_background);
                if (backgroundImage != null) {
                    // Remove loaded album art background image, and replace with a solid color
                    backgroundImage.setVisibility(View.GONE);
                }
                ImageView backgroundImageGradient = (ImageView)headerContainer.findViewById(R.id.header_album_art_background_gradient);
                if (backgroundImageGradient != null) {
                    // Remove gradient
                    backgroundImageGradient.setVisibility(View.GONE);
                }
                headerContainer.setBackgroundColor(getResources().getColor(R.color.iheartradio_podcast_header_background_color));

                // Used without a null check, so the header layout is expected to contain a text2
                // view; it is made black and allowed to wrap over up to four lines for the
                // description.
                TextView descView = (TextView)headerContainer.findViewById(R.id.text2);

                descView.setTextColor(Color.BLACK);
                descView.setSingleLine(false);
                descView.setMaxLines(4);
            }
        }
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Drawable getHomeIcon() {
        return ApplicationSingleton.getInstance().combineImages(getResources(),
                R.drawable.generic_noskin_ic_arrow_back_small,
                R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected CharSequence getTitleText() {
        return (podcastName != null) ? podcastName : "";
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected String getHeaderSubtitle() {
        return "";
    }

    @Override
    protected String getHeaderImageUrl() {
        // The image URL the contents fragment built from the podcast id; null becomes an empty
        // string.
        return podcastImagePath != null ? podcastImagePath : "";
    }

    @Override
    protected String getHeaderDescription() {
        return podcastDescription != null ? podcastDescription : "";
    }

    /**
     * Builds the list items for the given episode data.
     *
     * @param data Show holding the episodes.
     * @return List items, one per episode.
     */
    @Override protected List<ListItem> setParameter(Object data) {

        final List<ListItem> episodesList = new ArrayList<ListItem>();
        if (data != null) {

            // The data is the merged ShowRestValue from processResult; a null episodes array
            // yields an empty list, and null entries are skipped.
            final Episode episodes[] = ((ShowRestValue) data).getEpisodes();
            int size = (episodes != null) ? episodes.length : 0;
            for (int i = 0; i < size; i++) {
                if (episodes[i] != null) {
                    int episodeId;
                    // The show id read from each episode, which the EpisodeItem keeps for matching
                    // against the playing station.
                    int showId;
                    String title = episodes[i].getTitle();
                    long millis = episodes[i].getStartDate();
                    int duration = episodes[i].getDuration();
                    String description = episodes[i].getDescription();
                    episodeId = episodes[i].getEpisodeId();
                    showId = episodes[i].getShowId();

                    final ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                    listItem.setTitle(title);

                    // A new formatter is made for each row and uses the default locale and time
                    // zone; format receives the long start date boxed as a number of milliseconds.
                    final SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy");
                    final String dateStr = formatter.format(millis);
                    // Seconds are rounded to the nearest minute. A duration of 150 gives
                    // 150 / 60.0 = 2.5, then round(2.5) = 3, shown as "3 min".
                    final int durationMinutes = (int) Math.round(duration / 60.0);
                    // Round-half-up also lets short episodes show 0 min: 29 seconds gives 0.48,
                    // which rounds to 0.
                    final String durationStr = durationMinutes + " min";
                    listItem.setSubtitle(dateStr + " | " + durationStr);
                    // The EpisodeItem keeps both ids so taps and isItemEnabled can compare them
                    // with the playing episode.
                    listItem.setData(new EpisodeItem(episodeId, showId, title, episodes[i].getImage(), description));

                    episodesList.add(listItem);
                }
            }
        }

        return episodesList;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, final ListItem item) {
        if (item.getData() instanceof EpisodeItem) {
            // Playback needs both sign-in and explicit-content permission; a missing sign-in is
            // asked for first, and the explicit-content prompt is shown only to a signed-in user.
            if (AccountGate.isLoggedIn(getActivity().getApplicationContext()) && AccountGate.isExplicitContentAllowed(getActivity().getApplicationContext())) {
                final EpisodeItem pii = (EpisodeItem) item.getData();


                // If the current zone is already playing or paused on a custom talk station seeded
                // with this episode's show and positioned on this episode, the tap opens the now
                // playing screen instead of restarting the station.
                if ((playerManager.isPlaying(sessionManager.getCurrentZone()) || playerManager.isPaused(sessionManager.getCurrentZone()))
                        && playerManager.getMediaType(sessionManager.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK
                        && restManager.getCurrentEpisode() != null && restManager.getCurrentTalkStation().getSeedShow() == pii.getShowId() &&
                        restManager.getCurrentEpisode().getEpisodeId() == pii.getEpisodeId()) {
                    broadcastCustomTalkPlaying();
                } else {
                    startTalkStation(pii);
                }
            } else if (!AccountGate.isLoggedIn(getActivity().getApplicationContext())) {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                i.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.SIGNIN_OR_SIGNUP_DIALOG.getCode());
                getBroadcastContext().sendBroadcast(i);
            } else {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                i.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.EXPLICIT_CONTENT_DIALOG.getCode());
                getBroadcastContext().sendBroadcast(i);
            }
        }
    }

    /**
     * This method broadcasts an intent to show the now playing custom talk screen.
     */
    private void broadcastCustomTalkPlaying() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        getBroadcastContext().sendBroadcast(i);
    }

    /**
     * This method will launch the custom talk station with the tapped episode as the starting point.
     * @param podcastItem - episode that was currently tapped.
     */
    private void startTalkStation(final EpisodeItem podcastItem) {

        // The station is named after the episode and seeded with its show, with the tapped episode
        // as the starting point.
        TalkStation talkStation = new TalkStation();
        talkStation.setName(podcastItem.getTitle());
        talkStation.setSeedShow(podcastItem.getShowId());
        talkStation.setStartEpisodeId(podcastItem.getEpisodeId());

        // Taps that arrive while a load is still running are dropped, not queued, until
        // onTaskComplete clears the field.
        if (mTalkStationLoadTask == null) {
            // This fragment is passed as the callback, so the task reports completion through
            // onTaskComplete.
            mTalkStationLoadTask = new TalkStationLoadTask(talkStation, getBroadcastContext(), this, TalkStationLoadTask.TalkStationMode.ADD);
            // No parameters are needed, so an empty array is passed.
            mTalkStationLoadTask.executeTask(new Integer[0]);
        }
    }

    /**
     * Clears the finished talk station load task.
     */
    @Override
    public void onTaskComplete() {
        if (mTalkStationLoadTask != null) {
            mTalkStationLoadTask = null;
        }
    }

    @Override
    public void onPlaybackEvent(ControllerEnums.ZoneType zone, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent playbackEvent) {
        // Compares with the current zone rather than listenerZone; only a custom talk playback
        // start triggers the redraw, so the enabled row follows the new episode.
        if (zone == sessionManager.getCurrentZone() && mediaType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK && playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
            refreshAdapter(false);
        }
    }

    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        boolean enabled = false;
        // Stricter than the podcast list: a row is enabled only when both its show id and its
        // episode id match the current episode. The cast holds because setParameter builds only
        // EpisodeItem data.
        if (((playerManager.isPaused(sessionManager.getCurrentZone()) || playerManager.isPlaying(sessionManager.getCurrentZone()))
                && playerManager.getMediaType(sessionManager.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK
                && restManager.getCurrentEpisode() != null)) {
            final EpisodeItem episodeItem = (EpisodeItem) item.getData();
            enabled = (episodeItem.getShowId() == restManager.getCurrentEpisode().getShowId()
                    && episodeItem.getEpisodeId() == restManager.getCurrentEpisode().getEpisodeId());
        }

        return enabled;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView =  inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.Rhapsody_No_Stations_Found);
        return emptyView;
    }

    @Override
    protected int getDefaultIndex() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected int getPageSize() {
        // Must stay equal to the literal 20 that LoadEpisodesTask compares page lengths with, or
        // the end of the list is detected wrongly.
        return 20;
    }

    @Override
    protected Object getResultData() {
        return podcastShow;
    }

    @Override
    protected BackgroundTask createLoadTask(final int startIndex, final int endIndex) {
        return new LoadEpisodesTask(startIndex, endIndex);
    }

    @Override
    protected void onLoadFailure(final Intent intent) {
        // Every failure shows the same fixed short toast; the error code carried in the intent is
        // not read here.
        Toast.makeText(getAppContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int processResult(final Intent intent) {
        int num = 0;
        // A broadcast without a ResultSet extra leaves podcastShow unchanged and returns 0.
        final ShowRestValue result = (ShowRestValue) intent.getSerializableExtra("ResultSet");
        if (result != null) {
            if (podcastShow != null) {
                // Pages are joined with ArrayUtils.addAll; the new ShowRestValue carries only the
                // combined episodes, not other fields of earlier pages.
                final ShowRestValue data = new ShowRestValue();
                final Episode[] episodes = ArrayUtils.addAll(podcastShow.getEpisodes(), result.getEpisodes());
                data.setEpisode(episodes);

                podcastShow = data;
            } else {
                podcastShow = result;
            }

            // Returns the size of the new page only: 20 stored episodes plus a page of 7 leaves 27
            // in podcastShow and returns 7.
            final Episode[] episodes = result.getEpisodes();
            num = (episodes != null) ? episodes.length : 0;
        }

        return num;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.podcasts_details_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.podcasts_details_failure";
    }

    @Override
    protected void saveState(Bundle outState, final String key) {
        // Saving the merged show lets processResult keep appending after a restore.
        outState.putSerializable(key, podcastShow);
    }

    @Override
    protected void restoreState(Bundle inState, final String key) {
        podcastShow = (ShowRestValue) inState.getSerializable(key);
    }

    @Override
    protected String getLogTag() {
        return "IHeartRadioPodcastDetailsFragment";
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    /**
     * Loads a page of episodes of the podcast and broadcasts the result.
     */
    private class LoadEpisodesTask extends BackgroundTask {

        private ShowRestValue show;
        private int pageSize;
        private int pageNumber;

        /**
         * The start index becomes the page number and the end index the page size, and both go
         * unchanged to getEpisodes.
         */
        public LoadEpisodesTask(int startIndex, int endIndex) {
            pageNumber = startIndex;
            pageSize = endIndex;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadEpisodes((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((IHeartRadioResult) result);
        }

        protected IHeartRadioResult loadEpisodes(Void... params) {
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;
            try {
                // Uses the podcast id read from the arguments; a failure leaves show null and
                // becomes the exception's error result.
                show = restManager.getEpisodes(podcastId, pageSize, pageNumber );
            } catch (IHeartRadioException e) {
                result = e.getIHeartRadioErrorEnum();
            }

            return result;
        }

        protected void handleResult(IHeartRadioResult result) {
            if (result == IHeartRadioResult.SUCCESS) {

                final Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", show);

                // A full page of 20 means more may follow, and any shorter page, including an
                // empty one, marks the end: a page of 7 sets NoMoreData to true. A null show
                // leaves it false.
                boolean noMoreData = false;
                if (show != null) {
                    final Episode[] episodes = show.getEpisodes();
                    final int length = (episodes != null) ? episodes.length : 0;
                    noMoreData = (20 != length);
                }

                intent.putExtra("NoMoreData", noMoreData);
                getBroadcastContext().sendBroadcast(intent);
            } else {
                final Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // The failure broadcast carries the IHeartRadioResult as the error code extra.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
                getBroadcastContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Row payload built by setParameter; its ids let taps and isItemEnabled match a row against
     * the playing episode, and its title names a newly started talk station.
     */
    private class EpisodeItem {
        private final int episodeId;
        private final int showId;
        private final String title;
        private final String imageUrl;
        private final String description;

        public EpisodeItem(int episodeId, int showId, String title, String imageUrl, String description) {
            this.episodeId = episodeId;
            this.showId = showId;
            this.title = title;
            this.imageUrl = imageUrl;
            this.description = description;
        }

        public int getEpisodeId() {
            return episodeId;
        }

        public String getTitle() {
            return title;
        }

        public int getShowId() {
            return showId;
        }
    }
}
