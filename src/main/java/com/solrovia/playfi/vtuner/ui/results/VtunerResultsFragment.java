/*
 * Builds a list of vTuner results, with subclasses supplying the load itself through loadResults.
 * LoadResultsTask runs that load in the background and broadcasts either a ResultList under the
 * "ResultSet" extra or a VtunerResult error code. loadResultSetFromIntent reads that same extra
 * into resultSet, which saveState and restoreState also carry across bundles. buildListItems first
 * passes the items through organizeResults, which groups stations by band, sections favourites and
 * drops key-value entries, and then maps each object to a ListItem. A tap either broadcasts a
 * navigation intent or opens a station or episode, reusing the now playing screen when that media
 * is already loaded.
 */
package com.solrovia.playfi.vtuner.ui.results;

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
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.vtuner.VtunerCategoryItem;
import com.solrovia.playfi.sdk.vtuner.VtunerEpisode;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.VtunerKeyValue;
import com.solrovia.playfi.sdk.vtuner.VtunerMediaItem;
import com.solrovia.playfi.sdk.vtuner.VtunerResult;
import com.solrovia.playfi.sdk.vtuner.VtunerSessionManager;
import com.solrovia.playfi.sdk.vtuner.VtunerStationDetails;
import com.solrovia.playfi.vtuner.ResultList;
import com.solrovia.playfi.vtuner.ui.VtunerUiFactory;
import com.solrovia.playfi.vtuner.ui.callbacks.VtunerUiCallbacks;
import com.solrovia.playfi.vtuner.ui.tasks.VtunerDetailLoadTask;
import com.solrovia.playfi.vtuner.ui.helpers.VtunerUiHelper;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base Fragment that lists vTuner results (categories, stations, podcasts and episodes).
 *
 * The actual loading is implemented by sub-classes of this Fragment.
 */
public abstract class VtunerResultsFragment extends VtunerSearchFragment implements VtunerUiCallbacks {

    /**
     * Its current station and episode drive highlighting and the reuse check in openItem, and it
     * supplies each episode's status.
     */
    protected VtunerSessionManager sessionManager;
    private PlayerManager playerManager;
    protected VtunerUiHelper uiHelper;
    /**
     * Used only to get the current zone, which every player query in this class is made against.
     */
    private ApplicationSingleton playbackService;

    /**
     * The last loaded results, set from the load broadcast or a saved bundle and returned by
     * getResultSet.
     */
    protected ResultList resultSet;

    /**
     * Holds the detail task started by openItem until onDetailLoadComplete clears it; a second tap
     * before then replaces the reference.
     */
    private VtunerDetailLoadTask loadTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // All four collaborators are fetched here, so any method that uses them (list building,
        // taps, highlighting) must not run before the fragment is attached, when these fields are
        // still null.
        sessionManager = VtunerSessionManager.getInstance();
        playerManager = PlayerManager.getInstance();
        uiHelper = VtunerUiFactory.getInstance().getUiHelper(context);
        playbackService = ApplicationSingleton.getInstance();
    }

    @Override
    protected List<ListItem> buildListItems(Object model) {
        // A null model fails this check too, so callers must always pass a ResultList.
        if (!(model instanceof ResultList)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than VtunerCommonResultSet");
        }

        // Place items of ResultList into List<ListItem>
        List<ListItem> listItems = new ArrayList<>();
        // The items go through organizeResults first, so the loop below sees headers and grouped
        // entries rather than the raw order; in location mode that call also removes entries from
        // the list it is given.
        ArrayList<Object> items = organizeResults((ArrayList<Object>)((ResultList)model).getItems());
        if (items.size() > 0) {
            for (Object object : items) {
                // Create ListItem for object
                ListItem listItem;
                // Header ListItems come already built from organizeResults and groupStations.
                if (object instanceof ListItem) {
                    // Item is a header. Use object as is.
                    listItem = (ListItem)object;
                } else if (object instanceof VtunerCategoryItem) {
                    // Item is a category. This is always TEXT_ONLY.
                    VtunerCategoryItem item = (VtunerCategoryItem)object;
                    listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    listItem.setText(item.getName());
                    listItem.setData(item);
                } else if (object instanceof VtunerStationDetails) {
                    // Item is a Station
                    VtunerStationDetails item = (VtunerStationDetails)object;
                    // Favourites get the layout with an extra icon, set to the favourite-on
                    // drawable.
                    if (isFavoritesMode()) {
                        listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON_ICON);
                        listItem.setIcon(R.drawable.internet_radio_favorite_on);
                    } else {
                        listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON);
                    }

                    if (item.getCopyright() != null && !org.apache.commons.lang3.StringUtils.isBlank(item.getCopyright())) {
                        listItem.setText(String.format(getString(R.string.Station_Name), item.getCopyright(), item.getTitle()));
                    } else {
                        listItem.setText(item.getTitle());
                    }
                    // Location and description fill the two sub-text lines.
                    listItem.setSubText(item.getLocation());
                    listItem.setSecondSubText(item.getDescription());
                    listItem.setData(item);
                } else if (object instanceof VtunerMediaItem) {
                    // Item is a podcast
                    VtunerMediaItem item = (VtunerMediaItem)object;
                    if (isFavoritesMode()) {
                        listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_ICON);
                        listItem.setIcon(R.drawable.internet_radio_favorite_on);
                    } else {
                        listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    }
                    listItem.setText(item.getSubtitle());
                    listItem.setData(item);
                } else if (object instanceof VtunerEpisode) {
                    VtunerEpisode item = (VtunerEpisode)object;
                    // Only an episode with a non-empty summary gets the sub-text layout; a null or
                    // empty summary falls back to title and play icon.
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(item.getSummary())) {
                        listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                        listItem.setSubText(item.getSummary());
                    } else {
                        listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_PLAYICON);
                    }
                    // The session manager decides the episode's status marker.
                    listItem.setStatus(sessionManager.getEpisodeStatus(item));
                    listItem.setText(item.getTitle());
                    listItem.setData(item);
                } else {
                    // Item is neither. Use basic TEXT_ONLY ListItem.
                    listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    // Any other type shows its toString text and is given no data object.
                    listItem.setText(object.toString());
                }
                listItems.add(listItem);
            }
        }
        return listItems;
    }

    /**
     * Filters out {@link VtunerKeyValue}s. In some instances, organizes results by placing headers and grouping items.
     *
     * @param items ArrayList that represents data that will be updated in the ListView.
     *
     * @return New ArrayList with organized data
     */
    private ArrayList<Object> organizeResults(final ArrayList<Object> items) {
        // Create new ArrayList to hold modified list
        ArrayList<Object> filteredList = new ArrayList<>();

        // A null or empty list yields an empty result without further checks.
        if (items != null && items.size() > 0) {
            // Favourites are split into sections only when the second element is a station or
            // podcast; a one-item list, or one whose second element is a category, takes the other
            // branch.
            if (isFavoritesMode() && items.size() > 1
                    && (items.get(1) instanceof VtunerStationDetails || items.get(1) instanceof VtunerMediaItem)) {
                // Section out stations and podcasts
                List<Object> stationResults = new ArrayList<>();
                List<Object> podcastResults = new ArrayList<>();

                // In this branch only stations and podcasts are kept; categories, key-value
                // entries and any other types are dropped.
                for (Object result : items) {
                    if (result instanceof VtunerStationDetails) {
                        stationResults.add(result);
                    } else if (result instanceof VtunerMediaItem) {
                        podcastResults.add(result);
                    }
                }

                // Add stations
                if (stationResults.size() > 0) {
                    List<Object> stationList = groupStations(stationResults);
                    filteredList.addAll(stationList);
                }

                // Add podcasts
                if (podcastResults.size() > 0) {
                    ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
                    // The podcast header is upper-cased with the default locale, unlike the FM and
                    // AM headers.
                    header.setText(getString(R.string.Podcasts).toUpperCase(Locale.getDefault()));
                    filteredList.add(header);

                    // Sort podcasts by subtitle
                    Collections.sort(podcastResults, new Comparator<Object>() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            // String.compareTo orders by character code, so capitals come first:
                            // subtitles "abc" and "Zed" sort as Zed, abc.
                            return ((VtunerMediaItem)object1).getSubtitle().compareTo(((VtunerMediaItem)object2).getSubtitle());
                        }
                    });
                    filteredList.addAll(podcastResults);
                }
            } else {
                // Check whether it contains stations only
                if (containsOnlyStations((List)items)) {
                    List<Object> list = groupStations((List)items);
                    filteredList.addAll(list);
                } else {
                    // Location mode hides categories whose type is "Public" or "Internet Only",
                    // ignoring case; a category with a null type is kept.
                    if (isLocationMode()) {
                        // Iterating a clone lets entries be removed from items without a
                        // ConcurrentModificationException.
                        ArrayList<Object> temp = (ArrayList<Object>) items.clone();
                        for (Object result : temp) {
                            if (result instanceof VtunerCategoryItem && ((VtunerCategoryItem) result).getType() != null
                                    && (((VtunerCategoryItem) result).getType().equalsIgnoreCase("Public")
                                    || ((VtunerCategoryItem) result).getType().equalsIgnoreCase("Internet Only"))) {
                                items.remove(result);
                            }
                        }
                    }
                    // Mixed lists are copied in their original order, without headers or sorting.
                    filteredList.addAll(items);
                }
            }
            // Key-value entries are removed last, again iterating a copy; only the mixed-list
            // branch can still contain them here, since the other two branches keep stations and
            // podcasts alone.
            ArrayList<Object> temp = (ArrayList<Object>)filteredList.clone();
            for (Object object : temp) {
                if (object instanceof VtunerKeyValue) {
                    filteredList.remove(object);
                }
            }
        }

        return filteredList;
    }

    /**
     * Method checks if all items are stations.
     *
     * @param list The list to be evaluated.
     *
     * @return returns true if all items are stations or key-value pairs
     */
    private static boolean containsOnlyStations(List<Object> list) {
        // Stops at the first item of another type; an empty list returns true.
        for (Object result : list) {
            if (!(result instanceof VtunerStationDetails || result instanceof VtunerKeyValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method is used to parse the frequency value from the copyright field.
     * It extracts the first number found in the text.
     *
     * @param frequency frequency value
     *
     * @return Float frequency value
     *
     * @throws NumberFormatException if the text contains no number
     */
    private Float parseFrequency(String frequency) {
        Float frequencyValue = null;
        // The pattern is an optional minus sign followed by digits and dots, and only the first
        // match is used: "FM 101.1" gives 101.1. A match such as "1.2.3" or "." still makes
        // Float.valueOf throw NumberFormatException, so the method either returns a parsed value
        // or throws, never null.
        Pattern p = Pattern.compile("-?[\\d\\.]+");
        Matcher m = p.matcher(frequency);
        if(m.find()) {
            frequencyValue = Float.valueOf(m.group());
        } else {
            // Invalid Number format
            throw new NumberFormatException("For input string [" + frequency + "]");
        }
        return frequencyValue;
    }
	
    /**
     * Method breaks the list of stations to FM stations, AM stations and internet stations. Applicable only to a list of stations.
     * FM and AM stations may contain frequency.
     * The list of FM stations are added first. AM stations second. Then, internet stations.
     * FM and AM stations are sorted by frequency, internet stations by title.
     *
     * @param list the list of stations.
     *
     * @return list of stations with List headers separating each type of station.
     */
    private List<Object> groupStations(List<Object> list) {
        // Stations are sorted into three bands and then joined with headers in FM, AM, internet
        // order; any object that is not a VtunerStationDetails is dropped.
        List<Object> fmList = new ArrayList<>();
        List<Object> amList = new ArrayList<>();
        List<Object> internetList = new ArrayList<>();
        List<Object> completeStationList = new ArrayList<>();

        // Get all types of stations
        for (Object object : list) {
            if (object instanceof VtunerStationDetails) {
                AppLogger.debug(logTag, "Station");
                VtunerStationDetails station = ((VtunerStationDetails)object);
                Float frequency = null;
                try {
                    // Check for AM stations
                    if (station.getPublisher() != null && station.getPublisher().equalsIgnoreCase(getString(R.string.AM_Amplitude_Modulation))
                            && station.getCopyright() != null && !station.getCopyright().equals("")) {

                        frequency = parseFrequency(station.getCopyright());
                        if (frequency != null) {
                            AppLogger.debug(logTag, "Adding station in AM list as " + station.getCopyright());
                            amList.add(station);
                        }
                    } else if (station.getPublisher() != null && station.getPublisher().equalsIgnoreCase(getString(R.string.FM_Frequency_Modulation))
                            && station.getCopyright() != null && !station.getCopyright().equals("")) {

                        frequency = parseFrequency(station.getCopyright());
                        if (frequency != null) {
                            // Check for FM station
                            AppLogger.debug(logTag, "Adding station in FM list as " + station.getCopyright());
                            fmList.add(station);
                        }
                        // Check for Internet stations
                    } else {
                        AppLogger.debug(logTag, "Adding station in Internet list as " + station.getTitle());
                        internetList.add(station);
                    }
                    // Internet Station
                } catch (NumberFormatException e) {
                    AppLogger.debug(logTag, "Adding station in Internet list as " + station.getTitle());
                    internetList.add(station);
                }
            }
        }

        // FM Station
        if (fmList.size() > 0) {
            // Headers are added only for non-empty bands, so a list with no FM stations starts
            // with the AM or internet header.
            ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
            header.setText(getString(R.string.FM_Frequency_Modulation));
            completeStationList.add(header);
            // Sort FM stations
            Collections.sort(fmList, new Comparator<Object>() {
                @Override
                public int compare(Object object1, Object object2) {
                    return parseFrequency(((VtunerStationDetails) object1).getCopyright()).compareTo(parseFrequency(((VtunerStationDetails) object2).getCopyright()));
                }
            });
            completeStationList.addAll(fmList);
        }

        // AM Station
        if (amList.size() > 0) {
            ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
            header.setText(getString(R.string.AM_Amplitude_Modulation));
            completeStationList.add(header);
            // Sort AM stations
            Collections.sort(amList, new Comparator<Object>() {
                @Override
                public int compare(Object object1, Object object2) {
                    return parseFrequency(((VtunerStationDetails) object1).getCopyright()).compareTo(parseFrequency(((VtunerStationDetails) object2).getCopyright()));
                }
            });

            completeStationList.addAll(amList);
        }

        // Internet Station
        if (internetList.size() > 0) {
            ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
            // Only the internet header is upper-cased; the FM and AM headers use the string
            // resources as they are.
            header.setText(getString(R.string.Internet_Radio).toUpperCase(Locale.getDefault()));
            completeStationList.add(header);
            // Sort Internet stations by title
            Collections.sort(internetList, new Comparator<Object>() {
                @Override
                public int compare(Object object1, Object object2) {
                    // Titles compare by character code, so upper-case titles precede lower-case
                    // ones.
                    return ((VtunerStationDetails) object1).getTitle().compareTo(((VtunerStationDetails) object2).getTitle());
                }
            });
            completeStationList.addAll(internetList);
        }

        return completeStationList;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout's root view is cast to TextView, so generic_emptyview_text must have a
        // TextView as its root.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(getEmptyMessageId());
        return emptyView;
    }

    protected int getEmptyMessageId() {
        // Subclasses may override this; in favourites mode the empty list reads as no favourites
        // saved.
        return isFavoritesMode() ? R.string.No_Favorites_Saved : R.string.No_Songs_Found;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Taps on items with no data object are ignored.
        if (listItem == null || listItem.getData() == null) {
            return;
        }
        Object object = listItem.getData();
        if (object instanceof VtunerCategoryItem) {
            // Categories open another results list, with the favourites, local and location flags
            // passed along in the intent.
            Intent intent = new Intent("com.solrovia.playfi.vtuner.launch_common_list_fragment");
            intent.putExtra("com.solrovia.playfi.vtuner.extras.general_object", (VtunerCategoryItem)object);
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_favorite", isFavoritesMode());
            // is_local is copied from this fragment's arguments, so the fragment needs an
            // arguments Bundle before a category or podcast is tapped.
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_local", getArguments().getBoolean("com.solrovia.playfi.vtuner.extras.is_local"));
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_location", isLocationMode());
            getBroadcastManager().sendBroadcast(intent);
        } else if (object instanceof VtunerMediaItem) {
            VtunerMediaItem item = (VtunerMediaItem)object;
            Intent intent = new Intent("com.solrovia.playfi.vtuner.launch_common_list_fragment");
            intent.putExtra("com.solrovia.playfi.vtuner.extras.general_object", item);
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_favorite", isFavoritesMode());
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_local", getArguments().getBoolean("com.solrovia.playfi.vtuner.extras.is_local"));
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_location", isLocationMode());
            // Always show the fragment header for podcasts.
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_fragment_header_visible", true);
            // The podcast's subtitle, the same text shown for it in this list, goes in the
            // podcast_title extra.
            intent.putExtra("com.solrovia.playfi.vtuner.extras.podcast_title", item.getSubtitle());
            getBroadcastManager().sendBroadcast(intent);
        } else if (object instanceof StationSearchItem || object instanceof PodcastSearchItem) {
            // A station or podcast search entry opens the full search results
            Intent intent = new Intent("com.solrovia.playfi.vtuner.launch_full_search_results");
            // Both search marker types share one action; the extra tells which kind was tapped,
            // and the query comes from getSearchQuery, which is null unless a subclass overrides
            // it.
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_podcast", (object instanceof PodcastSearchItem));
            intent.putExtra("com.solrovia.playfi.vtuner.extras.search_query", getSearchQuery());
            getBroadcastManager().sendBroadcast(intent);
        } else if (object instanceof VtunerStationDetails || object instanceof VtunerEpisode) {
            // Only stations and episodes reach openItem, where they may be played.
            openItem(object);
        }
    }

    /**
     * This method verifies whether an item can be played. It handles the case
     * that the item is already loaded to be played, or it needs to be loaded.
     *
     * @param object The item that is being played.
     */
    private void openItem(Object object) {
        VtunerStationDetails station = null;
        VtunerEpisode episode = null;
        boolean isStationPlaying = false;
        boolean isPodcastPlaying = false;

        // Exactly one of station and episode is set; the other stays null.
        if (object instanceof VtunerStationDetails) {
            station = (VtunerStationDetails) object;
        } else if (object instanceof VtunerEpisode) {
            episode = (VtunerEpisode) object;
        }

        // Check if media is playing or paused, and that the media is a station/podcast
        if (playerManager.isPlaying(playbackService.getCurrentZone()) ||
                playerManager.isPaused(playbackService.getCurrentZone())) {
            // The tapped item is matched against current media only when the current zone is
            // playing or paused and its media type is the matching vTuner kind.
            if (playerManager.getMediaType(playbackService.getCurrentZone()) == PlayerTypes.MediaType.VTUNER_RADIO) {
                // Check if the station is the one currently loaded
                if (sessionManager.getCurrentStation() != null && sessionManager.getCurrentStation().getId() != null &&
                        sessionManager.getCurrentStation().getId().equalsIgnoreCase(station != null ? station.getId() : "")) {
                    // Ids compare ignoring case: tapping station id "s42" while "S42" is the
                    // loaded radio station shows now playing instead of reloading it.
                    isStationPlaying = true;
                }
            } else if (playerManager.getMediaType(playbackService.getCurrentZone()) == PlayerTypes.MediaType.VTUNER_PODCAST) {
                // Check if the episode is the one currently loaded
                if (sessionManager.getCurrentEpisode() != null && sessionManager.getCurrentEpisode().getId() != null &&
                        sessionManager.getCurrentEpisode().getId().equalsIgnoreCase(episode != null ? episode.getId() : "")) {
                    isPodcastPlaying = true;
                }
            }
        }

        if (isStationPlaying) {
            launchNowPlayingStation();
        } else if (isPodcastPlaying) {
            launchNowPlayingPodcast();
        } else {
            // Otherwise the item is loaded afresh: the task gets the object, the podcast header
            // from getPodcastHeader, this fragment as callback target and the broadcast manager.
            loadTask = new VtunerDetailLoadTask(object, getPodcastHeader(), this, getBroadcastManager());
            loadTask.execute();
        }
    }

    @Override
    protected boolean isItemHighlighted(ListItem item, int position) {
        // Highlighting needs the same playing-or-paused vTuner state as openItem, but ids are
        // compared with equals, so case matters here.
        if ((playerManager.isPaused(playbackService.getCurrentZone()) || playerManager.isPlaying(playbackService.getCurrentZone()))
                && (playerManager.getMediaType(playbackService.getCurrentZone()) == PlayerTypes.MediaType.VTUNER_RADIO
                || playerManager.getMediaType(playbackService.getCurrentZone()) == PlayerTypes.MediaType.VTUNER_PODCAST)) {
            Object object = item.getData();
            // A station item is compared only with the current station, and an episode only with
            // the current episode.
            if (object instanceof VtunerStationDetails && sessionManager.getCurrentStation() != null) {
                if (((VtunerStationDetails) object).getId().equals(sessionManager.getCurrentStation().getId())) {
                    return true;
                }
            } else if (object instanceof VtunerEpisode && sessionManager.getCurrentEpisode() != null) {
                if (((VtunerEpisode)object).getId().equals(sessionManager.getCurrentEpisode().getId()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Sends a broadcast to show the now playing screen for the current station.
     */
    private void launchNowPlayingStation() {
        Intent intent = new Intent("com.solrovia.playfi.vtuner.launch_now_playing_station");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Sends a broadcast to show the now playing screen for the current podcast.
     */
    private void launchNowPlayingPodcast() {
        Intent intent = new Intent("com.solrovia.playfi.vtuner.launch_now_playing_podcast");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Called through VtunerUiCallbacks, since openItem passes this fragment to
     * VtunerDetailLoadTask as its callback target.
     */
    @Override
    public void onDetailLoadComplete() {
        // LoadTask is complete. Set member to null to free task
        loadTask = null;
    }

    @Override
    protected int getFallbackEmptyMessageId() {
        // A fixed message, unlike getEmptyMessageId, which depends on favourites mode.
        return R.string.No_Songs_Found;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Vtuner;
    }

    @Override
    protected int getPageSize() {
        // Twenty is reported as the page size, yet createLoadTask ignores paging and a successful
        // load reports NoMoreData, so everything arrives in one page.
        return 20;
    }

    @Override
    protected Object getResultSet() {
        return resultSet;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected boolean isAdapterRefreshable() {
        return true;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int pageNumber, int pageSize) {
        // Load Task independent of page size/number
        return new LoadResultsTask();
    }

    @Override
    protected void showLoadFailure(Intent intent) {
        // The failure intent's error code isn't read; every failure shows the same toast.
        Toast.makeText(getAppContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int loadResultSetFromIntent(Intent intent) {
        // Reads the extra that LoadResultsTask fills on success; the return value is always 0.
        resultSet = (ResultList) intent.getSerializableExtra("ResultSet");
        return 0;
    }

    @Override
    protected void saveState(Bundle bundle, String id) {
        // ResultList is stored as a Serializable under the caller's id and read back with the same
        // id in restoreState.
        bundle.putSerializable(id, resultSet);
    }

    @Override
    protected void restoreState(Bundle bundle, String id) {
        resultSet = (ResultList) bundle.getSerializable(id);
    }

    /**
     * Subclasses override these two modes: favourites changes layouts, icons, grouping, the empty
     * message and intent extras, while location hides some categories.
     */
    protected boolean isFavoritesMode() {
        return false;
    }

    protected boolean isLocationMode() {
        return false;
    }

    /**
     * Empty marker types: a tap on an item whose data is an instance of either opens the full
     * search results. They are inner classes, so creating one needs an enclosing fragment
     * instance.
     */
    public class StationSearchItem {

    }

    public class PodcastSearchItem {

    }

    /**
     * Null by default; sent as the search_query extra.
     */
    protected String getSearchQuery() {
        return null;
    }

    /**
     * Null by default; handed to each VtunerDetailLoadTask.
     */
    protected VtunerMediaItem getPodcastHeader() {
        return null;
    }

    /**
     * Method loads data for the Fragment. Specific load operation is implemented in an extended sub-class.
     *
     * @return ArrayList of items to be placed into ListView
     *
     * @throws VtunerException Thrown when anything goes wrong during load
     */
    protected abstract ArrayList<Object> loadResults() throws VtunerException;

    /**
     * Task that loads the results in the background and broadcasts them.
     */
    private class LoadResultsTask extends BackgroundTask {

        /**
         * Written by the background load and read in onTaskComplete; it is read only when the
         * result is SUCCESS.
         */
        private ArrayList<Object> loadedResults;

        protected VtunerResult loadResultsInBackground(Void... params){
            // Starts as SUCCESS and becomes the exception's result if loadResults throws
            // VtunerException; other exceptions are not caught here.
            VtunerResult exception = VtunerResult.SUCCESS;
            try {
                loadedResults = VtunerResultsFragment.this.loadResults();
            } catch (VtunerException e) {
                e.printStackTrace();
                exception = e.getResult();
            }
            return exception;
        }
        @Override
        protected void onTaskComplete(Object result) {
            // The raw BackgroundTask passes an Object, which is cast to VtunerResult and routed to
            // the typed overload.
            onTaskComplete((VtunerResult) result);
        }

        protected void onTaskComplete(VtunerResult result) {
            super.onTaskComplete(result);
            if (result == VtunerResult.SUCCESS) {
                // A fresh ResultList wraps the results, and NoMoreData is set because one load
                // returns everything.
                ResultList resultSet = new ResultList();
                resultSet.setItems(loadedResults);
                // Broadcast the results with the results action
                Intent intent = new Intent();
                intent.setAction(getLoadSuccessAction());
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("NoMoreData", true);

                getBroadcastManager().sendBroadcast(intent);
            } else {
                // Broadcast the error code with the error action
                Intent intent = new Intent();
                intent.setAction(getLoadFailAction());
                // The failing VtunerResult itself is sent as error_code.
                intent.putExtra("error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }

        @Override
        protected Object runInBackground(Object[] params) {
            // Overrides the raw BackgroundTask hook; the params are cast to Void[] and passed to
            // the typed method.
            return loadResultsInBackground((Void[])params);
        }
    }
}
