package com.solrovia.playfi.sdk.vtuner;

import android.content.Context;
import android.os.Environment;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEndInfo;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Vector;

/**
 * The vTuner session: logs in to the service (token handshake), browses its directory, favourites and podcasts,
 * searches it, plays stations and podcast episodes in a zone (keeping each episode's resume position) and runs the
 * automated stream tests of a test file.
 */
public class VtunerSessionManager implements PlayerStateListener {

    private static final VtunerSessionManager instance = new VtunerSessionManager();
    /** How long the automated test lets each stream play (ms). */
    private static final int TEST_PLAY_TIME = 2000;

    private final VTunerResponseFetcher fetcher = new VTunerResponseFetcher();
    private Context context;
    private PodcastConsumptionDataSource consumption;
    private SearchItem searchItem;
    private VtunerStationDetails currentStation;
    private VtunerEpisode currentEpisode;
    private long position;
    /** Where the episode that starts goes on from (ms), once it plays. */
    private Integer resumeAt;
    private long duration;
    private List<String> testUrls;
    private TestCompletionListener testListener;
    private Thread testRun;
    private ZoneType testZone;

    public static VtunerSessionManager getInstance() {
        return instance;
    }

    /** Sets the session up for the app: the database of resume positions and the network check. */
    public synchronized void init(Context context) {
        if (this.context != context.getApplicationContext()) {
            this.context = context.getApplicationContext();
            VTunerUrlBuilder.setContext(this.context);
            consumption = new PodcastConsumptionDataSource(this.context);
            consumption.openDatabase();
        }
    }

    /** Logs in and returns the top of the directory; the login listing also brings the search address. */
    public ArrayList<Object> getRootItems() throws VtunerException {
        AppResources resources = new AppResources(context);
        resources.setToken(fetcher.generateToken(resources));
        Vector<Object> data = new Vector<>();
        fetcher.login(resources, data);
        return toItems(data);
    }

    public ArrayList<Object> getItems(VtunerCategoryItem category) throws VtunerException {
        return fetch(category.getUrl(), category.getBackupUrl());
    }

    public ArrayList<Object> getEpisodes(VtunerMediaItem podcast) throws VtunerException {
        return fetch(podcast.getUrl(), null);
    }

    /** At most six results of one kind: enough for a preview and to tell that there are more. */
    public List<Object> getSearchResults(String query, boolean podcasts) throws VtunerException {
        List<Object> results = getFullSearchResults(query, podcasts);
        return results.subList(0, Math.min(6, results.size()));
    }

    /** The stations, or the podcasts, that the service finds for the query. */
    public List<Object> getFullSearchResults(String query, boolean podcasts) throws VtunerException {
        if (searchItem == null) {
            getRootItems();
        }
        if (searchItem == null) {
            throw new VtunerException(VtunerResult.NO_DATA_RETURNED);
        }
        String encoded;
        try {
            encoded = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new VtunerException(VtunerResult.UNKNOWN_ERROR);
        }
        ArrayList<Object> results = new ArrayList<>();
        String backup = searchItem.getSearchUrlBackup();
        for (Object item : fetch(searchItem.getSearchUrl() + encoded, backup != null ? backup + encoded : null)) {
            if (podcasts ? item instanceof VtunerMediaItem : item instanceof VtunerStationDetails) {
                results.add(item);
            }
        }
        return results;
    }

    private ArrayList<Object> fetch(String url, String backupUrl) throws VtunerException {
        Vector<Object> data = new Vector<>();
        fetcher.fetch2(VTunerUrlBuilder.buildUrl(url), VTunerUrlBuilder.buildUrl(backupUrl != null ? backupUrl : url), data);
        return toItems(data);
    }

    /** The items of a listing as the screens show them; Display messages stay as text. */
    private ArrayList<Object> toItems(List<Object> data) {
        ArrayList<Object> items = new ArrayList<>();
        for (Object object : data) {
            if (object instanceof DirectoryItem) {
                DirectoryItem dir = (DirectoryItem) object;
                VtunerCategoryItem category = new VtunerCategoryItem();
                category.setTitle(dir.getTitle());
                category.setType(dir.getIconTitle());
                category.setUrl(dir.getUrlDir());
                category.setBackupUrl(dir.getUrlDirBackup());
                items.add(category);
            } else if (object instanceof StationItem) {
                StationItem item = (StationItem) object;
                VtunerStationDetails station = new VtunerStationDetails();
                station.setId(item.getStationId());
                station.setTitle(item.getStationName());
                station.setUrl(item.getStationUrl());
                station.setDescription(item.getStationDesc());
                station.setImageUrl(item.getLogo());
                station.setLocation(item.getStationLocation());
                station.setGenre(item.getStationFormat());
                station.setBitrate(item.getStationBandWidth());
                station.setCodec(item.getStationMime());
                station.setReliability(item.getRelia());
                // the band (AM, FM) and its frequency
                station.setPublisher(item.getBand());
                station.setCopyright(item.getFreq());
                station.setPlayable(true);
                items.add(station);
            } else if (object instanceof ShowOnDemandItem) {
                ShowOnDemandItem item = (ShowOnDemandItem) object;
                VtunerMediaItem podcast = new VtunerMediaItem();
                podcast.setId(item.getShowOnDemandId());
                podcast.setTitle(item.getShowOnDemandName());
                podcast.setSubtitle(item.getShowOnDemandName());
                podcast.setUrl(item.getShowOnDemandUrl());
                podcast.setImageUrl(item.getLogo());
                items.add(podcast);
            } else if (object instanceof ShowEpisodeItem) {
                ShowEpisodeItem item = (ShowEpisodeItem) object;
                VtunerEpisode episode = new VtunerEpisode();
                episode.setKey(item.getShowEpisodeId());
                episode.setTitle(item.getShowEpisodeName());
                episode.setSubtitle(item.getShowEpisodeDesc());
                episode.setUrl(item.getShowEpisodeUrl());
                episode.setMediaType(item.getShowMime());
                items.add(episode);
            } else if (object instanceof PreviousItem) {
                VtunerKeyValue previous = new VtunerKeyValue();
                previous.setKey("UrlPrevious");
                previous.setValue(((PreviousItem) object).getUrlPrevious());
                items.add(previous);
            } else if (object instanceof SearchItem) {
                searchItem = (SearchItem) object;
            } else if (object instanceof String) {
                items.add(object);
            }
        }
        return items;
    }

    /**
     * Plays a station or a podcast episode (of the given podcast, may be null) in the zone. An episode heard before
     * goes on from where it was left.
     */
    public PlayerResult play(Object item, VtunerMediaItem podcast, ZoneType zone) {
        savePosition();
        PlayerManager player = PlayerManager.getInstance();
        player.addListener(this, zone);
        PlayerResult result;
        if (item instanceof VtunerStationDetails) {
            VtunerStationDetails station = (VtunerStationDetails) item;
            result = player.playUrl(station.getUrl(), station.getTitle(), station.getTitle(), station.getDescription(),
                    station.getGenre(), station.getImageUrl(), MediaType.VTUNER_RADIO, zone);
            if (result == PlayerResult.NO_ERROR) {
                currentStation = station;
                currentEpisode = null;
            }
        } else {
            VtunerEpisode episode = (VtunerEpisode) item;
            String show = podcast != null ? podcast.getSubtitle() : null;
            result = player.playUrl(episode.getUrl(), show, episode.getTitle(), show, null,
                    podcast != null ? podcast.getImageUrl() : null, MediaType.VTUNER_PODCAST, zone);
            if (result == PlayerResult.NO_ERROR) {
                currentEpisode = episode;
                currentStation = null;
                position = 0;
                resumeAt = consumption.loadConsumptionValues().get(episode.getId());
            }
        }
        return result;
    }

    private void savePosition() {
        if (currentEpisode != null && position > 0) {
            consumption.saveConsumption(currentEpisode.getId(), (int) position);
        }
    }

    public VtunerStationDetails getCurrentStation() {
        return currentStation;
    }

    public VtunerEpisode getCurrentEpisode() {
        return currentEpisode;
    }

    /** Position and length (ms) of the episode playing. */
    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    /** Where the episode was left ("m:ss"), or null when it was not begun or was heard to its end. */
    public String getEpisodeStatus(VtunerEpisode episode) {
        Integer saved = consumption != null ? consumption.loadConsumptionValues().get(episode.getId()) : null;
        return saved == null ? null : String.format(Locale.US, "%d:%02d", saved / 60000, saved / 1000 % 60);
    }

    @Override
    public void onPlaybackPosition(ZoneType zone, MediaType mediaType, long duration, long position) {
        if (mediaType == MediaType.VTUNER_PODCAST) {
            this.position = position;
            this.duration = duration;
        }
    }

    @Override
    public void onPlaybackEvent(ZoneType zone, MediaType mediaType, PlaybackEvent event) {
        if (mediaType == MediaType.VTUNER_PODCAST && currentEpisode != null) {
            // the episode's start comes as RESUMED when a pause (e.g. the last episode's) lands before it begins
            if ((event == PlaybackEvent.PLAY_STARTED || event == PlaybackEvent.RESUMED) && resumeAt != null) {
                if (PlayerManager.getInstance().seekTo(zone, resumeAt)) {
                    position = resumeAt;
                }
                resumeAt = null;
            } else if (event == PlaybackEvent.END_OF_TRACK) {
                consumption.deleteConsumption(currentEpisode.getId());
                position = 0;
            } else if (event == PlaybackEvent.PAUSED || event == PlaybackEvent.STOPPED) {
                savePosition();
            }
        }
    }

    /** A stream that breaks off while playing is reported to the app, which shows it in vTuner. */
    @Override
    public void onErrorOccurred(ZoneType zone, MediaType mediaType, PlaybackEndInfo info) {
        if (mediaType == MediaType.VTUNER_RADIO || mediaType == MediaType.VTUNER_PODCAST) {
            VtunerSessionManager2.getInstance().setError(VtunerResult.PLAYBACK_FAILED, zone);
        }
    }

    /**
     * Reads the test file (vtuner_test.txt on the external storage, one stream URL a line) for a test run; false
     * while a run goes on.
     */
    public synchronized boolean initialize(TestCompletionListener listener) throws FileNotFoundException {
        if (testRun != null) {
            return false;
        }
        File file = new File(Environment.getExternalStorageDirectory(), "vtuner_test.txt");
        List<String> urls = new ArrayList<>();
        Scanner scanner = new Scanner(file);
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine().trim();
            if (!line.isEmpty()) {
                urls.add(line);
            }
        }
        scanner.close();
        if (urls.isEmpty()) {
            throw new FileNotFoundException(file + " names no stream");
        }
        testUrls = urls;
        testListener = listener;
        return true;
    }

    /**
     * Plays each stream of the test file in the zone for a while and writes what the player answered for it to
     * vtuner_test_results.txt; the listener hears when all were played.
     */
    public synchronized void runTests(final ZoneType zone) throws IOException {
        final Writer results = new FileWriter(new File(Environment.getExternalStorageDirectory(), "vtuner_test_results.txt"));
        final TestCompletionListener listener = testListener;
        testZone = zone;
        testRun = new Thread(() -> {
            try {
                for (String url : testUrls) {
                    PlayerResult result = PlayerManager.getInstance().playUrl(url, null, url, null, null, null,
                            MediaType.VTUNER_AUTOMATED_TEST, zone);
                    results.write(url + " " + result + "\n");
                    results.flush();
                    Thread.sleep(TEST_PLAY_TIME);
                }
                PlayerManager.getInstance().stop(zone);
                listener.onComplete();
            } catch (InterruptedException e) {
                SdkLogger.debug("sdk.vtunersdk", "test run ended: " + e);
            } catch (IOException e) {
                SdkLogger.debug("sdk.vtunersdk", "test run ended: " + e);
                PlayerManager.getInstance().stop(zone);
                listener.onComplete();
            } finally {
                try {
                    results.close();
                } catch (IOException ignored) {
                }
                synchronized (VtunerSessionManager.this) {
                    if (testRun == Thread.currentThread()) {
                        testRun = null;
                    }
                }
            }
        });
        testRun.start();
    }

    /** Stops a test run that goes on: its streams stop and its listener is not told. */
    public synchronized void cancel() {
        if (testRun != null) {
            testRun.interrupt();
            testRun = null;
            PlayerManager.getInstance().stop(testZone);
        }
    }
}
