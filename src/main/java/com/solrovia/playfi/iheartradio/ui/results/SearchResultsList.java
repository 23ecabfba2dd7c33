package com.solrovia.playfi.iheartradio.ui.results;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.iheartradio.ui.settings.SettingsDialogFragment;
import com.solrovia.playfi.iheartradio.ui.task.CustomRadioLoadTask;
import com.solrovia.playfi.iheartradio.ui.task.LiveRadioLoadTask;
import com.solrovia.playfi.iheartradio.ui.task.TalkStationLoadTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCallback;
import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.CustomRadio;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.ShowRestValue;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all fragments which display the results of a search.
 */
public abstract class SearchResultsList extends StationListFragment implements TaskCallback {

    /**
     * Different result types supported by the list.
     */
    protected enum ResultType {
        /**
         * Indicates that the list element is a header.
         */
        TYPE_HEADER,
        /**
         * Indicates that the list element refers to a station.
         */
        TYPE_STATION,
        /**
         * Indicates that the list element refers to an artist.
         */
        TYPE_ARTIST,
        /**
         * Indicates that the list element refers to a track.
         */
        TYPE_TRACK,
        /**
         * Indicates that the list element refers to an album.
         */
        TYPE_ALBUM,
        /**
         * Indicates that the list element refers to a featured station.
         */
        TYPE_FEATURED_STATION,
        /**
         * Indicates that the list element refers to a talk show.
         */
        TYPE_PODCAST,
        /**
         * Marks invalid items; its ordinal is also used as the view type count.
         */
        TYPE_INVALID
    }

    // region Member Fields

    /**
     * Holds the search results.
     */
    protected SearchSuperSet searchResults;

    // Tasks used to play stations.
    private CustomRadioLoadTask customRadioTask;
    private LiveRadioLoadTask liveStationTask;
    private TalkStationLoadTask talkStationTask;

    // endregion

    // region BaseFragment Methods

    // region Search Methods

    @Override
    protected boolean hasNumericIds() {
        return true;
    }

    @Override
    protected Object getSearchResults() {
        return searchResults;
    }

    // endregion

    // region State Save/Restore Methods

    @Override
    protected void saveState(Bundle outState, String key) {
        // Results are stored as a Serializable under the caller's key.
        outState.putSerializable(key, searchResults);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        // When the key is absent, getSerializable returns null and searchResults becomes null.
        this.searchResults = (SearchSuperSet) savedInstanceState.getSerializable(key);
    }

    // endregion

    // endregion

    // region StationListFragment Methods

    // region Creation/Configuration Methods

    @Override
    protected int getViewTypeCount() {
        // The view type count is the ordinal of TYPE_INVALID, which counts every constant declared
        // before it: seven, from TYPE_HEADER through TYPE_PODCAST. A new result type must be
        // declared above TYPE_INVALID, or its ordinal will fall outside the count passed to the
        // list.
        return ResultType.TYPE_INVALID.ordinal();
    }

    @Override
    protected List<ListItem> setParameter(Object parameterObject) {
        // A null parameter yields an empty list. Otherwise rows appear in a fixed order: live
        // stations, artists, tracks, featured stations, then talk shows. A null or empty array
        // contributes no rows.
        List<ListItem> content = new ArrayList<>();

        if (parameterObject != null) {
            // This local shadows the field of the same name, and setParameter never assigns the
            // field.
            SearchSuperSet searchResults = (SearchSuperSet) parameterObject;

            // Add live stations to the result set.
            if (searchResults.getStations() != null && searchResults.getStations().length > 0) {
                for (Station station : searchResults.getStations()) {
                    // The row's view type is the ResultType ordinal, which stays below
                    // getViewTypeCount().
                    ListItem liveRadio = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_STATION.ordinal());

                    liveRadio.setText(station.getName());
                    liveRadio.setSubtext(station.getDescription());

                    // The image key is the numeric ID written in decimal, so station ID 1234
                    // becomes "1234". The small image size is requested.
                    String imageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(station.getStationId()), ImageUrlBuilder.CatalogType.TYPE_LIVE_STATION, ImageUrlBuilder.ImageSize.SIZE_SMALL);
                    liveRadio.setImageUrl(imageUrl);
                    liveRadio.setPayload(new LiveRadioItem(station.getStationId(), station.getName(), imageUrl));

                    content.add(liveRadio);
                }
            }

            // Add artist results to the result set.
            if (searchResults.getArtists() != null && searchResults.getArtists().length > 0) {
                for (Artist artist : searchResults.getArtists()) {
                    ListItem artistResult = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON, ResultType.TYPE_ARTIST.ordinal());

                    artistResult.setText(artist.getArtistName());

                    String imageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(artist.getArtistId()), ImageUrlBuilder.CatalogType.TYPE_ARTIST, ImageUrlBuilder.ImageSize.SIZE_SMALL);
                    artistResult.setImageUrl(imageUrl);
                    artistResult.setPayload(new ArtistItem(artist.getArtistId(), artist.getArtistName(), imageUrl));

                    content.add(artistResult);
                }
            }

            // Add track results to the result set.
            if (searchResults.getTracks() != null && searchResults.getTracks().length > 0) {
                for (Track track : searchResults.getTracks()) {
                    ListItem trackResult = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_TRACK.ordinal());

                    trackResult.setText(track.getTitle());
                    trackResult.setSubtext(track.getArtist());

                    String imageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(track.getTrackId()), ImageUrlBuilder.CatalogType.TYPE_TRACK, ImageUrlBuilder.ImageSize.SIZE_SMALL);
                    trackResult.setImageUrl(imageUrl);
                    // The payload stores track.getImagePath() and getArtistName(), while the row
                    // shows the built image URL and getArtist().
                    trackResult.setPayload(new TrackItem(track.getTrackId(), track.getTitle(), track.getImagePath(), track.getArtistName()));

                    content.add(trackResult);
                }
            }

            // Add featured stations to the result set.
            if (searchResults.getFeaturedStations() != null && searchResults.getFeaturedStations().length > 0) {
                for (Station station : searchResults.getFeaturedStations()) {
                    ListItem featuredStation = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_FEATURED_STATION.ordinal());

                    featuredStation.setText(station.getName());
                    featuredStation.setSubtext(station.getDescription());

                    String logoUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(station.getStationId()), ImageUrlBuilder.CatalogType.TYPE_FEATURED_STATION, ImageUrlBuilder.ImageSize.SIZE_SMALL);
                    featuredStation.setImageUrl(logoUrl);
                    // The station ID is passed both as a number and as its decimal string.
                    featuredStation.setPayload(new FeaturedStationItem(station.getStationId(), String.valueOf(station.getStationId()), station.getName(), logoUrl, station.getStationType(), -1L));

                    content.add(featuredStation);
                }
            }

            // Add talk shows to the result set.
            if (searchResults.getTalkShows() != null && searchResults.getTalkShows().length > 0) {
                for (ShowRestValue show : searchResults.getTalkShows()) {
                    ListItem talkShow = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_PODCAST.ordinal());

                    talkShow.setText(show.getTitle());
                    talkShow.setSubtext(show.getDescription());

                    String logoUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(show.getId()), ImageUrlBuilder.CatalogType.TYPE_PODCASTS, ImageUrlBuilder.ImageSize.SIZE_SMALL);
                    talkShow.setImageUrl(logoUrl);
                    // The payload keeps the show's own image path and subtitle, not the built logo
                    // URL.
                    talkShow.setPayload(new PodcastItem(show.getId(), show.getTitle(), show.getImagePath(), show.getSubtitle()));

                    content.add(talkShow);
                }
            }
        }

        return content;
    }

    // endregion

    // region Interaction Methods

    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        boolean enabled = false;

        // An item is reported enabled only when it matches what is currently playing or paused.
        // When nothing is playing or paused, every item returns false.
        if (playerManager.isPaused(app.getCurrentZone()) || playerManager.isPlaying(app.getCurrentZone())) {
            // Check all possible item types.
            if (item.getPayload() instanceof CustomRadioItem) {
                if (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadio.getCurrentCustomRadio() != null) {
                    // Custom radio IDs are compared case-sensitively here, while onItemActivated
                    // compares them with equalsIgnoreCase.
                    enabled = ((CustomRadioItem) item.getPayload()).getId().contentEquals(iHeartRadio.getCurrentCustomRadio().getRadioStationID());
                }
            } else if (item.getPayload() instanceof FeaturedStationItem) {
                if (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadio.getCurrentCustomRadio() != null) {
                    // Featured stations, artists and tracks are all compared with the now-playing
                    // seed of the current custom radio. They count as current when that radio was
                    // seeded from them, not when its station ID matches.
                    enabled = Integer.valueOf(((FeaturedStationItem) item.getPayload()).getId()).intValue() == iHeartRadio.getCurrentCustomRadio().getNowPlayingSeed();
                }
            } else if (item.getPayload() instanceof LiveRadioItem) {
                if (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO && iHeartRadio.getCurrentLiveStation() != null) {
                    enabled = Integer.valueOf(((LiveRadioItem) item.getPayload()).getId()).intValue() == iHeartRadio.getCurrentLiveStation().getId();
                }
            } else if (item.getPayload() instanceof PodcastItem) {
                if (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK && iHeartRadio.getCurrentEpisode() != null) {
                    // Here a podcast is matched against the current talk show's show ID.
                    // onItemActivated matches it against the current talk station's seed show.
                    enabled = ((PodcastItem) item.getPayload()).getId() == iHeartRadio.getCurrentEpisode().getShowId();
                }
            } else if (item.getPayload() instanceof ArtistItem) {
                if (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadio.getCurrentCustomRadio() != null) {
                    enabled = ((ArtistItem) item.getPayload()).getId() == iHeartRadio.getCurrentCustomRadio().getNowPlayingSeed();
                }
            } else if (item.getPayload() instanceof TrackItem) {
                if (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadio.getCurrentCustomRadio() != null) {
                    enabled = ((TrackItem) item.getPayload()).getId() == iHeartRadio.getCurrentCustomRadio().getNowPlayingSeed();
                }
            }
        }

        return enabled;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Object itemPayload = item.getPayload();

        // Every result kind except LiveRadioItem goes through the account gate, so live stations
        // play without a sign-in or explicit content check.
        if ((itemPayload instanceof CustomRadioItem) || (item.getPayload() instanceof PodcastItem) || (itemPayload instanceof ArtistItem) || (itemPayload instanceof TrackItem) || (itemPayload instanceof FeaturedStationItem)) {
            // Check if the user is eligible to play the selection.
            if (!AccountGate.isLoggedIn(getActivity().getApplicationContext())) {
                Intent signInOrSignUpIntent = new Intent();
                signInOrSignUpIntent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                // The action selects the settings dialog fragment, and the extra carries the code
                // of the dialog type to show.
                signInOrSignUpIntent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.SIGNIN_OR_SIGNUP_DIALOG.getCode());
                getBroadcastManager().sendBroadcast(signInOrSignUpIntent);
                return;
            } else if (!AccountGate.isExplicitContentAllowed(getActivity().getApplicationContext())) {
                Intent explicitLanguageIntent = new Intent();
                explicitLanguageIntent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                explicitLanguageIntent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.EXPLICIT_CONTENT_DIALOG.getCode());
                getBroadcastManager().sendBroadcast(explicitLanguageIntent);
                return;
            }
        }

        if (itemPayload instanceof LiveRadioItem) {
            // Get the selected live station payload.
            LiveRadioItem liveRadio = (LiveRadioItem) itemPayload;

            // If live radio is currently active and the current live station matches the selection then transition to Now Playing.
            if (((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone())) && playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO) &&
                    (iHeartRadio.getCurrentLiveStation() != null && iHeartRadio.getCurrentLiveStation().getName().contentEquals(liveRadio.getName()))) {
                broadcastNowPlayingLiveRadio();
            } else {
                // A null station or a station without a name means it is not available locally
                // yet. In that case the user gets the wait toast instead of a playback attempt.
                LiveStation station = iHeartRadio.getLiveStation(String.valueOf(liveRadio.getId()));
                if (station != null && station.getName() != null) {
                    playLiveStation(station);
                } else {
                    Toast.makeText(getAppContext(), R.string.IHeartRadio_Please_Wait_Downloading_Alert, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (itemPayload instanceof CustomRadioItem) {
            // Get the selected custom radio payload.
            CustomRadioItem customRadio = (CustomRadioItem) itemPayload;

            // Playback is active and the current custom radio matches the selection so transition to Now Playing.
            if ((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone())) &&
                    playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO &&
                    (iHeartRadio.getCurrentCustomRadio() != null && iHeartRadio.getCurrentCustomRadio().getRadioStationID().equalsIgnoreCase(customRadio.getId()))) {
                broadcastNowPlayingCustomRadio();
            } else {
                // The new CustomRadio carries only the ID and name taken from the list item.
                CustomRadio selectedStation = new CustomRadio();
                selectedStation.setRadioStationID(customRadio.getId());
                selectedStation.setRadioStationName(customRadio.getName());

                playCustomRadio(selectedStation);
            }
        } else if (itemPayload instanceof FeaturedStationItem) {
            FeaturedStationItem featuredStation = (FeaturedStationItem) itemPayload;

            // Playback is active and the custom radio created from the selected featured station matches the selection so transition to Now Playing.
            if ((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone())) &&
                    playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO &&
                    (iHeartRadio.getCurrentCustomRadio() != null && iHeartRadio.getCurrentCustomRadio().getNowPlayingSeed() == Integer.valueOf(featuredStation.getId()).intValue())) {
                broadcastNowPlayingCustomRadio();
            } else {
                CustomRadio selectedStation = new CustomRadio();
                // Only the featured station ID, name and station type are set, and no radio
                // station ID is set. The featured ID is converted to an Integer first.
                selectedStation.setFeaturedStationId(Integer.valueOf(featuredStation.getId()));
                selectedStation.setRadioStationName(featuredStation.getName());
                selectedStation.setStationType(featuredStation.getStationType());

                playCustomRadio(selectedStation);
            }
        } else if (item.getPayload() instanceof PodcastItem) {
            // Get the selected podcast payload.
            PodcastItem podcast = (PodcastItem) item.getPayload();

            // Playback is active and the talk station currently being played matches the selection so transition to Now Playing.
            if ((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone())) &&
                    playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK &&
                    (iHeartRadio.getCurrentTalkStation() != null && iHeartRadio.getCurrentTalkStation().getSeedShow() == podcast.getId())) {
                broadcastNowPlayingCustomTalk();
            } else {
                // Play the podcast as a talk station.
                TalkStation selectedStation = new TalkStation();
                // The talk station is seeded with the show's seed ID. That same value is compared
                // with getSeedShow() above to detect that it is already playing.
                selectedStation.setSeedShow(podcast.getId());
                selectedStation.setName(podcast.getName());

                playTalkStation(selectedStation);
            }
        } else if (itemPayload instanceof ArtistItem) {
            // Get the selected artist payload.
            ArtistItem favorite = (ArtistItem) itemPayload;

            // Playback is active and the custom radio created from the selected artist matches the selection so transition to Now Playing.
            if ((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone())) &&
                    playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO &&
                    (iHeartRadio.getCurrentCustomRadio() != null && iHeartRadio.getCurrentCustomRadio().getNowPlayingSeed() == favorite.getId())) {
                broadcastNowPlayingCustomRadio();
            } else {
                // Play the artist as a custom station.
                CustomRadio selectedStation = new CustomRadio();
                selectedStation.setRadioStationName(favorite.getName());
                // The artist is played as a custom radio seeded by the artist. Its seed ID is the
                // value later compared with getNowPlayingSeed().
                selectedStation.setArtistSeed(favorite.getId());

                playCustomRadio(selectedStation);
            }
        } else if (itemPayload instanceof TrackItem) {
            // Get the selected track payload.
            TrackItem favorite = (TrackItem) itemPayload;

            // Playback is active and the custom radio created from the selected track matches the selection so transition to Now Playing.
            if ((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone())) &&
                    playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO &&
                    (iHeartRadio.getCurrentCustomRadio() != null && iHeartRadio.getCurrentCustomRadio().getNowPlayingSeed() == favorite.getId())) {
                broadcastNowPlayingCustomRadio();
            } else {
                // Play the track as a custom station.
                CustomRadio selectedStation = new CustomRadio();
                // The track is played as a custom radio seeded by the track. Its seed ID is the
                // value later compared with getNowPlayingSeed().
                selectedStation.setTrackSeed(favorite.getId());
                selectedStation.setRadioStationName(favorite.getName());

                playCustomRadio(selectedStation);
            }
        }
    }

    // endregion

    // endregion

    // region Playback Methods

    /**
     * Loads the custom radio selected by the user using the custom radio load task so that it is ready for playback.
     *
     * @param customRadio The selected custom radio which should be queued for playback.
     */
    private void playCustomRadio(CustomRadio customRadio) {
        // Only one custom radio load runs at a time. A tap that arrives while a load is pending is
        // dropped until onTaskComplete clears the field. The three task fields are guarded
        // separately, so loads of different kinds can overlap.
        if (customRadioTask == null) {
            customRadioTask = new CustomRadioLoadTask(customRadio, getBroadcastManager(), this, CustomRadioLoadTask.CustomRadioMode.ADD);

            // Execute the custom radio load task after instantiation.
            customRadioTask.executeTask(new Integer[0]);
        }
    }

    /**
     * Loads the custom talk station selected by the user using the talk station load task so that it is ready for playback.
     *
     * @param talkStation The selected talk station which should be queued for playback.
     */
    private void playTalkStation(TalkStation talkStation) {
        if (talkStationTask == null) {
            // Only one talk station load runs at a time. Further taps are dropped until
            // onTaskComplete clears the field.
            talkStationTask = new TalkStationLoadTask(talkStation, getBroadcastManager(), this, TalkStationLoadTask.TalkStationMode.ADD);

            // Execute the talk station load task after instantiation.
            talkStationTask.executeTask(new Integer[0]);
        }
    }

    /**
     * Loads the live station selected by the user using the corresponding load task so that it is ready for playback.
     *
     * @param liveStation The selected live station which should be queued for playback.
     */
    private void playLiveStation(LiveStation liveStation) {
        // Only one live station load runs at a time. Further taps are dropped until onTaskComplete
        // clears the field.
        if (liveStationTask == null) {
            // Unlike the other two load tasks, the live radio task also receives the application
            // context.
            liveStationTask = new LiveRadioLoadTask(liveStation, getBroadcastManager(), this, LiveRadioLoadTask.LiveRadioMode.ADD, getActivity().getApplicationContext());

            // Execute the live station load task after instantiation.
            liveStationTask.executeTask(new Integer[0]);
        }
    }

    /**
     * Broadcasts an intent that will show now playing in live radio mode.
     */
    private void broadcastNowPlayingLiveRadio() {
        Intent showNowPlayingLiveRadioIntent = new Intent();
        // The action string selects the Now Playing live radio fragment. No extras are needed.
        showNowPlayingLiveRadioIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        getBroadcastManager().sendBroadcast(showNowPlayingLiveRadioIntent);
    }

    /**
     * Broadcasts an intent that will show now playing in custom talk mode.
     */
    private void broadcastNowPlayingCustomTalk() {
        Intent showNowPlayingCustomTalkIntent = new Intent();
        // The action string selects the Now Playing custom talk fragment. No extras are needed.
        showNowPlayingCustomTalkIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        getBroadcastManager().sendBroadcast(showNowPlayingCustomTalkIntent);
    }

    /**
     * Broadcasts an intent that will show now playing in custom radio mode.
     */
    private void broadcastNowPlayingCustomRadio() {
        Intent showNowPlayingCustomRadioIntent = new Intent();
        // The action string selects the Now Playing custom radio fragment, which is shared by
        // custom radio, featured station, artist and track selections.
        showNowPlayingCustomRadioIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        getBroadcastManager().sendBroadcast(showNowPlayingCustomRadioIntent);
    }

    // endregion

    // region TaskCallback Methods

    @Override
    public void onTaskComplete() {
        // Release the task references.
        if (customRadioTask != null) {
            // Every completion clears all three task references, because the callback does not say
            // which task finished. After any load completes, a new load of any kind may start.
            customRadioTask = null;
        }

        if (liveStationTask != null) {
            liveStationTask = null;
        }

        if (talkStationTask != null) {
            talkStationTask = null;
        }
    }

    // endregion
}
