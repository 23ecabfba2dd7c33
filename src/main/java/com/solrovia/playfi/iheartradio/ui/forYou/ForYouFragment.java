/*
 * Shows iHeartRadio "For You" recommendations as a paged station list and lets the user start them
 * as live or custom radio. The base list asks createLoader for a ForYouPageTask, which fetches one
 * page and broadcasts it; readResultSetFromIntent appends each page to forYouData, and
 * buildListItems turns that data into rows by type and subtype code. Artist and track rows without
 * cached similar-artist text queue SimilarArtistsTask lookups, which run one at a time through
 * pendingTasks and nextTaskIndex and write their text back into forYouData. A secondary action
 * broadcasts forYouUpdateAction, whose receiver drops the data and reloads; onForYouChanged
 * reloads too when the change tracker flags this fragment.
 */
package com.solrovia.playfi.iheartradio.ui.forYou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.iheartradio.ui.ForYouChangeListener;
import com.solrovia.playfi.iheartradio.ui.callbacks.ActionListener;
import com.solrovia.playfi.iheartradio.ui.results.StationListFragment;
import com.solrovia.playfi.iheartradio.ui.results.StationListFragment.ArtistItem;
import com.solrovia.playfi.iheartradio.ui.results.StationListFragment.FeaturedStationItem;
import com.solrovia.playfi.iheartradio.ui.results.StationListFragment.LiveRadioItem;
import com.solrovia.playfi.iheartradio.ui.results.StationListFragment.TrackItem;
import com.solrovia.playfi.iheartradio.ui.settings.SettingsDialogFragment;
import com.solrovia.playfi.iheartradio.ui.task.CustomRadioLoadTask;
import com.solrovia.playfi.iheartradio.ui.task.LiveRadioLoadTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCallback;
import com.solrovia.playfi.sdk.iheartradio.ArtistDataSet;
import com.solrovia.playfi.sdk.iheartradio.CustomRadio;
import com.solrovia.playfi.sdk.iheartradio.ForYou;
import com.solrovia.playfi.sdk.iheartradio.ForYouDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;

/**
 * For You tab
 */
public class ForYouFragment extends StationListFragment implements TaskCallback, ForYouChangeListener, ActionListener {

    /**
     * Broadcast action that links onSecondaryAction to the receiver built in onCreateContentView;
     * both must use this exact string for a refresh to happen.
     */
    public final String forYouUpdateAction = "com.solrovia.playfi.iheart.for_you_update";

    //Task stuff
    private LiveRadioLoadTask liveRadioTask;

    /**
     * Together with liveRadioTask, a non-null value means a playback load is in flight;
     * onItemActivated starts a new one only while the field is null, and onTaskComplete sets both
     * back to null.
     */
    private CustomRadioLoadTask customRadioTask;

    //Current DataSet
    private ForYouDataSet forYouData;

    /**
     * Registered in onCreateContentView and unregistered in onDestroyView, so refresh broadcasts
     * reach this fragment only while its view exists.
     */
    private BroadcastReceiver forYouReceiver;

    /**
     * Queue of SimilarArtistsTask lookups filled by buildStationItem; only one runs at a time, and
     * each finished task starts the one at nextTaskIndex.
     */
    private ArrayList<BackgroundTask> pendingTasks = new ArrayList<BackgroundTask>();

    /**
     * Format string with one placeholder, read in onActivityCreated and filled with the joined
     * artist names by SimilarArtistsTask.
     */
    private String featuringText;
    /**
     * True from onCreate until onDestroyView; onSecondaryAction uses it to decide whether to mark
     * the change tracker so a later open reloads.
     */
    private boolean fragmentActive;

    /**
     * Position in pendingTasks of the next lookup to start; it is one past the running task and
     * goes back to 0 whenever the queue is cleared.
     */
    private int nextTaskIndex;

    @Override
    protected int getPageSize() {
        // ForYouPageTask compares each page's size with the literal 100 to set its NoMoreData
        // flag, so that literal has to change along with this value.
        return 100;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentActive = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaded once the activity exists; SimilarArtistsTask calls String.format with it, so it
        // must be set before any lookup finishes.
        featuringText = getActivity().getApplicationContext().getResources().getString(R.string.IHeartRadio_Featuring);
    }

    @Override
    protected View onCreateContentView(final Context hostContext, ViewGroup containerView, Bundle savedInstanceState) {
        View view = super.onCreateContentView(hostContext, containerView, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(forYouUpdateAction);

        // A refresh drops the accumulated pages and the lookup queue before reloading, so rows are
        // rebuilt from the first page and no lookup from the old list is started afterwards.
        forYouReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(forYouUpdateAction)) {
                    forYouData = null;
                    // Reset the similar-artists queue
                    nextTaskIndex = 0;
                    // Queued tasks are removed here without being cancelled, unlike
                    // resetPendingTasks; a lookup already running still reaches applyResults,
                    // finds the queue empty and resets it again.
                    if (pendingTasks != null) {
                        pendingTasks.clear();
                    }
                    // Clear the pending change and reload
                    AccountGate.getInstance().getChangeTracker().reset("ForYouFragment", null);
                    // The tracker entry for this fragment is reset just before this reload, so a
                    // later onForYouChanged does not reload the same change a second time.
                    reloadItems();
                }
            }
        };
        // The registration has to match the unregister in onDestroyView; a view created again
        // registers a new receiver object.
        getBroadcastManager().registerReceiver(forYouReceiver, filter);

        return view;
    }

    @Override
    protected CharSequence getTitle() {
        return getAppContext().getResources().getString(R.string.IHeartRadio_For_You);
    }

    @Override
    protected BackgroundTask createLoader(int pageSize, int nextIndex) {
        // The base list supplies the offset and page size; the task broadcasts its result under
        // getSuccessAction or getFailureAction.
        return new ForYouPageTask(nextIndex, pageSize);
    }

    @Override
    protected ActionListener getFavoriteCallback() {
        return this;
    }

    @Override
    protected int readResultSetFromIntent(Intent intent) {
        // Each page is added to what is already loaded: with 100 rows held and a page of 40
        // arriving, forYouData then holds 140 rows and the method returns 40, the size of the new
        // page alone.
        ForYouDataSet pageData = (ForYouDataSet) intent.getSerializableExtra("ResultSet");
        if (forYouData != null) {
            ForYouDataSet temp = new ForYouDataSet();
            // ArrayUtils.addAll returns a new array, so the earlier array is not changed, and it
            // accepts a null array on either side.
            temp.setForYou(ArrayUtils.addAll(forYouData.getForYous(), pageData.getForYous()));
            forYouData = temp;
        } else {
            forYouData = pageData;
        }
        ForYou[] items = pageData.getForYous();
        // A page with no entries array counts as zero rows.
        return (items != null) ? items.length : 0;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.for_you_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.for_you_failure";
    }

    @Override
    protected void saveState(Bundle outState, String bundleIdentifier) {
        // The whole accumulated data set is saved, so restoreState brings back every page loaded
        // so far and the similar-artist text already written into it.
        outState.putSerializable(bundleIdentifier, forYouData);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String bundleIdentifier) {
        forYouData = (ForYouDataSet) savedInstanceState.getSerializable(bundleIdentifier);
    }

    @Override
    protected String getLogTag() {
        return "IHeartRadioForYouFragment";
    }

    @Override
    protected boolean isNotForMeShown() {
        // The base list uses this answer to decide whether its "not for me" option is shown for
        // this list.
        return true;
    }

    @Override
    protected Object getDataSet() {
        // Returns every page merged so far, not only the latest page.
        return forYouData;
    }

    /**
     * Unlike the refresh receiver, this cancels each queued lookup (allowing interruption) before
     * emptying the queue, so none of them can write a subtitle into rows that are about to be
     * replaced.
     */
    public void resetPendingTasks() {
        if (pendingTasks != null) {
            for (BackgroundTask task : pendingTasks) {
                task.cancel(true);
            }
            pendingTasks.clear();
        }
    //Reset our pending task index
        nextTaskIndex = 0;
    }

    /**
     * Override the adapter creation here to add on our ForYou specific attributes
     */
    @Override
    protected List<ListItem> buildListItems(Object dataSet) {
        String title;
        String subtitle;
        String typeCode;
        String subTypeCode;
        ListItem listItem;

        // Rows keep the order of the data set; when dataSet or its entries array is null, an empty
        // list is returned.
        List<ListItem> listItems = new ArrayList<>();

        if (dataSet != null) {
            ForYouDataSet forYou = (ForYouDataSet) dataSet;

            ForYou[] forYouList = forYou.getForYous();
            if (forYouList != null) {
                for (ForYou tempForYou : forYouList) {
                    //If our contentId is empty, no reason to even include this item
                    if (tempForYou.getContentId() == 0) {
                        // A content id of 0 marks an entry with nothing to play, so no row is made
                        // for it.
                        continue;
                    }
                    // The title falls back from label to name and stays empty when both are null
                    // or blank; a label of "  " counts as blank because it is trimmed first.
                    title = "";
                    //Start by getting what we want for title
                    if ((tempForYou.getLabel() != null) && (!tempForYou.getLabel().trim().contentEquals(""))) {
                        title = tempForYou.getLabel();
                    } else if ((tempForYou.getName() != null) && (!tempForYou.getName().trim().contentEquals(""))) {
                        title = tempForYou.getName();
                    }
                    // The subtitle falls back the same way, from sub-label to description. Live
                    // rows keep it as their description, while artist and track rows replace it
                    // with similar-artist text.
                    subtitle = "";
                    //Next process the subtitle
                    if ((tempForYou.getSubLabel() != null) && (!tempForYou.getSubLabel().trim().contentEquals(""))) {
                        subtitle = tempForYou.getSubLabel();
                    } else if ((tempForYou.getDescription() != null) && (!tempForYou.getDescription().trim().contentEquals(""))) {
                        subtitle = tempForYou.getDescription();
                    }
                    subTypeCode = tempForYou.getSubType();
                    typeCode = tempForYou.getType();

                    // The menu id is set before the type switch, so every row gets the context
                    // menu, even one that ends up with no data.
                    listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    listItem.setSubtitle(subtitle);

                    //Now for favorites
                    listItem.setMenuId(getItemMenuId());

                    // Live rows of types LRRM and LR are built only when the subtype is LIVE. A
                    // row of these types with any other subtype is still added below, but no data
                    // is set for it here.
                    if (typeCode.contentEquals("LRRM") || typeCode.contentEquals("LR")) { //Only live subtypes are shown for these entries
                        if (subTypeCode.equalsIgnoreCase("LIVE")) {
                            listItem = buildLiveStationItem(listItem, tempForYou, title, subtitle, typeCode);
                        }
                    } else if (typeCode.contentEquals("LN") || typeCode.contentEquals("LRRL")) {
                        // LN and LRRL entries become live stations whatever their subtype.
                        listItem = buildLiveStationItem(listItem, tempForYou, title, subtitle, typeCode);
                    } else if (typeCode.contentEquals("CR") || typeCode.contentEquals("CRRL")) { //Custom radio entries
                        // Subtypes are matched ignoring case here, but buildStationItem matches
                        // them exactly, so only upper-case ARTIST or TRACK codes get data and art
                        // there.
                        if (subTypeCode.equalsIgnoreCase("ARTIST") || subTypeCode.equalsIgnoreCase("TRACK")) { //forYou can have types of artist or song. These are resultant dataSets that needs further requests to work with
                            listItem = buildStationItem(listItem, tempForYou, title, typeCode, subTypeCode);
                        }
                    } else if (typeCode.contentEquals("DL")) {
                        if (subTypeCode.equalsIgnoreCase("LIVE")) {  //Start by live stations
                            listItem = buildLiveStationItem(listItem, tempForYou, title, subtitle, typeCode);
                        } else if (subTypeCode.equalsIgnoreCase("LINK")) {  //Link entries are left without data

                        } else if (subTypeCode.equalsIgnoreCase("ARTIST") || subTypeCode.equalsIgnoreCase("TRACK") || subTypeCode.equalsIgnoreCase("P4")) { //forYou can have types of artist or song. These are resultant dataSets that needs further requests to work with
                            // DL entries take their row kind from the subtype; LINK rows are added
                            // without data, and only this branch turns P4 into a featured-station
                            // row.
                            listItem = buildStationItem(listItem, tempForYou, title, typeCode, subTypeCode);
                        }
                    } else {
                        // Rows with a type code not handled above are kept but carry no data;
                        // onItemActivated ignores a click on them, and isItemEnabled returns false
                        // for them.
                        listItem.setData(null);
                    }
                    // Every entry that passed the content-id check gets a row here, whichever
                    // branch ran.
                    listItems.add(listItem);
                }
            }
        }

        return listItems;
    }

    /**
     * Builds a custom radio entry for an artist, track or featured station
     */
    private ListItem buildStationItem(ListItem relativeListItem, ForYou currentForYou, String title, String typeCode, String subTypeCode) {
        // The content id is used as the catalog id for the image URL and is cast to int for the
        // row data, so an id above Integer.MAX_VALUE would wrap to a different number.
        long ID = currentForYou.getContentId();
        String catalogId = String.valueOf(ID);
        String imageUrl = "";
        ImageUrlBuilder.CatalogType tempCatType;
        // Artist and track rows become custom stations named with the suffix string; P4 rows
        // become featured stations that keep their plain title.
        if (subTypeCode.contentEquals("ARTIST") || subTypeCode.contentEquals("TRACK")) {
            if (subTypeCode.contentEquals("ARTIST")) {
                tempCatType = ImageUrlBuilder.CatalogType.TYPE_ARTIST;
                imageUrl = ImageUrlBuilder.buildImageUrl(catalogId, tempCatType, ImageUrlBuilder.ImageSize.SIZE_SMALL);
                relativeListItem.setData(new ArtistItem((int) ID, title, imageUrl));
            } else if (subTypeCode.contentEquals("TRACK")) {
                tempCatType = ImageUrlBuilder.CatalogType.TYPE_TRACK;
                imageUrl = ImageUrlBuilder.buildImageUrl(catalogId, tempCatType, ImageUrlBuilder.ImageSize.SIZE_SMALL);
                relativeListItem.setData(new TrackItem((int) ID, title, imageUrl, ""));
            }

            relativeListItem.setImageUrl(imageUrl);
            relativeListItem.setTitle(getString(R.string.IHeartRadio_Custom_Station_Suffix, title));

            // A null name means no lookup has finished for this entry yet. Once SimilarArtistsTask
            // writes the text into the matching entries of forYouData, rebuilding the list reuses
            // it without another request.
            if (currentForYou.getSimilarArtistsName() == null) {
                SimilarArtistsTask result = new SimilarArtistsTask(relativeListItem, (int) ID);
                pendingTasks.add(result);

                // A single space holds the subtitle line until the lookup fills it in.
                relativeListItem.setSubtitle(" ");
                // Only the first task added to an empty queue is started here, at index 0, which
                // moves nextTaskIndex to 1. For three artist rows the queue holds three tasks, and
                // each finished task starts the next one until index 3 equals the size and the
                // queue is cleared.
                if (pendingTasks.size() == 1) {
                    ((SimilarArtistsTask) pendingTasks.get(nextTaskIndex++)).execute();
                }
            } else {
                // The similar-artist text is already formatted with featuringText, so it is shown
                // as it is.
                relativeListItem.setSubtitle(currentForYou.getSimilarArtistsName());
            }
        } else if (subTypeCode.contentEquals("P4")) {
            // Featured stations have no similar-artist lookup; the catalog id is passed to
            // FeaturedStationItem next to the int id.
            tempCatType = ImageUrlBuilder.CatalogType.TYPE_FEATURED_STATION;
            imageUrl = ImageUrlBuilder.buildImageUrl(catalogId, tempCatType, ImageUrlBuilder.ImageSize.SIZE_SMALL);
            relativeListItem.setTitle(title);
            relativeListItem.setImageUrl(imageUrl);
            relativeListItem.setData(new FeaturedStationItem((int) ID, catalogId, title, imageUrl, typeCode, -1L));
        }

        return relativeListItem;
    }

    /**
     * Generic method for building a live station entry
     */
    private ListItem buildLiveStationItem(ListItem relativeListItem, ForYou currentForYou, String title, String subtitle, String typeCode) {
        // The live station is built entirely from this entry's fields, so the stream URLs, band
        // and call letters stored here are what LiveRadioLoadTask later receives from the row's
        // data.
        long ID = currentForYou.getContentId();
        String band = currentForYou.getBand();
        String callLetters = currentForYou.getCallLetters();
        // The station's description comes from the subtitle argument.
        String secureRtmpStream = currentForYou.getSecureRtmpStream();
        String shoutcastStream = currentForYou.getShoutcastStream();
        String hlsStream = currentForYou.getHlsStream();
        String plsStream = currentForYou.getPlsStream();
        LiveStation liveStation;
        String catalogId = String.valueOf(ID);
        // The image URL is built from the content id with the live-station catalog type, not taken
        // from the entry.
        String imageUrl = ImageUrlBuilder.buildImageUrl(catalogId, ImageUrlBuilder.CatalogType.TYPE_LIVE_STATION, ImageUrlBuilder.ImageSize.SIZE_SMALL);
        liveStation = new LiveStation();
        liveStation.setBand(band);
        liveStation.setId((int) ID);
        liveStation.setName(title);
        liveStation.setDescription(subtitle);
        liveStation.setCallLetters(callLetters);
        liveStation.setSecureRtmpStream(secureRtmpStream);
        liveStation.setShoutcastStream(shoutcastStream);
        liveStation.setHlsStream(hlsStream);
        liveStation.setPlsStream(plsStream);
        relativeListItem.setImageUrl(imageUrl);
        relativeListItem.setTitle(title);
        // The row keeps the full long id, while the LiveStation gets the id cast to int.
        relativeListItem.setData(new LiveRadioItem(ID, title, imageUrl, typeCode, liveStation));
        return relativeListItem;
    }

    /**
     * Handles clicks to items.
     */
    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        //Making sure we have valid data set first
        if (listItem.getData() != null) {
            // Artist, track and featured-station rows need explicit content to be allowed;
            // otherwise the else branch below asks for the settings dialog. Live rows skip this
            // check.
            if ((!((listItem.getData() instanceof ArtistItem) || (listItem.getData() instanceof TrackItem) || (listItem.getData() instanceof FeaturedStationItem))) || AccountGate.isExplicitContentAllowed(getActivity().getApplication())) {
                // Each kind of row first checks whether the current zone is already playing or
                // paused on this same station. If so it only shows the now-playing screen instead
                // of loading the station again.
                if (listItem.getData() instanceof LiveRadioItem) {
                    LiveRadioItem tempLiveRadioItem = (LiveRadioItem)listItem.getData();
                    //Check for the stop state when the event is triggered again
                    if (((playerManager.isPlaying(app.getCurrentZone())) || (playerManager.isPaused(app.getCurrentZone()))) && (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO) && (iHeartRadio.getCurrentLiveStation() != null) && ((Integer.valueOf(tempLiveRadioItem.getId())) == iHeartRadio.getCurrentLiveStation().getId())) {
                        showLiveRadioNowPlaying();
                    } else {
                        // A click while a live load is in flight does nothing; the field is
                        // cleared again in onTaskComplete.
                        if (liveRadioTask == null) {
                            LiveStation tempLiveStation = tempLiveRadioItem.getLiveStation();

                            liveRadioTask = new LiveRadioLoadTask(tempLiveStation, getBroadcastManager(), this, LiveRadioLoadTask.LiveRadioMode.ADD, getActivity().getApplicationContext());
                            //Once our data is built, we'll execute
                            liveRadioTask.execute();
                        }
                    }
                } else if (listItem.getData() instanceof ArtistItem) {
                    ArtistItem tempArtistItem = (ArtistItem)listItem.getData();

                    //Check to see if we are already playing, and just want to fall back to the now playing screen
                    if (((playerManager.isPlaying(app.getCurrentZone())) || (playerManager.isPaused(app.getCurrentZone()))) && (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) && (iHeartRadio.getCurrentCustomRadio() != null) && (tempArtistItem.getId() == iHeartRadio.getCurrentCustomRadio().getArtistSeed())) {
                        // The artist seed of the current custom radio matched this row's id, so
                        // playback is left alone.
                        showCustomRadioNowPlaying();
                    } else {
                        // The station name and artist seed come from the row; a track row sets the
                        // track seed in the same way, and a featured row sets the featured id and
                        // station type.
                        CustomRadio tempCustomRadio = new CustomRadio();
                        tempCustomRadio.setRadioStationName(tempArtistItem.getName());
                        tempCustomRadio.setArtistSeed(tempArtistItem.getId());
                        // One shared field guards artist, track and featured loads, so a second
                        // custom-station click does nothing while any of them is loading.
                        if (customRadioTask == null) {
                            customRadioTask = new CustomRadioLoadTask(tempCustomRadio, getBroadcastManager(), this, CustomRadioLoadTask.CustomRadioMode.ADD);
                            //Once our data is built, we'll execute
                            customRadioTask.execute();
                        }
                    }

                } else if (listItem.getData() instanceof TrackItem) {
                    TrackItem tempTrackItem = (TrackItem)listItem.getData();
                    // The same already-playing check, matched against the track seed of the
                    // current custom radio.
                    if (((playerManager.isPlaying(app.getCurrentZone())) || (playerManager.isPaused(app.getCurrentZone()))) && (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) && (iHeartRadio.getCurrentCustomRadio() != null) && (tempTrackItem.getId() == iHeartRadio.getCurrentCustomRadio().getTrackSeed())) {
                        showCustomRadioNowPlaying();
                    } else {
                        CustomRadio tempCustomRadio = new CustomRadio();
                        tempCustomRadio.setRadioStationName(tempTrackItem.getName());
                        tempCustomRadio.setTrackSeed(tempTrackItem.getId());
                        if (customRadioTask == null) {
                            customRadioTask = new CustomRadioLoadTask(tempCustomRadio, getBroadcastManager(), this, CustomRadioLoadTask.CustomRadioMode.ADD);
                            //Once our data is built, we'll execute
                            customRadioTask.execute();
                        }
                    }

                } else if (listItem.getData() instanceof FeaturedStationItem) {
                    FeaturedStationItem currentFeaturedStationItem = (FeaturedStationItem) listItem.getData();
                    // For featured rows the row's id is compared with the featured seed of the
                    // current custom radio.
                    if (((playerManager.isPlaying(app.getCurrentZone())) || (playerManager.isPaused(app.getCurrentZone()))) && (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) && (iHeartRadio.getCurrentCustomRadio() != null) && (Integer.valueOf(currentFeaturedStationItem.getId()) == iHeartRadio.getCurrentCustomRadio().getFeaturedSeed())) {
                        showCustomRadioNowPlaying();
                    } else {
                        CustomRadio tempCustomRadio = new CustomRadio();
                        tempCustomRadio.setFeaturedStationId(Integer.valueOf(currentFeaturedStationItem.getId()));
                        tempCustomRadio.setRadioStationName(currentFeaturedStationItem.getName());
                        tempCustomRadio.setStationType(currentFeaturedStationItem.getStationType());
                        if (customRadioTask == null) {
                            customRadioTask = new CustomRadioLoadTask(tempCustomRadio, getBroadcastManager(), this, CustomRadioLoadTask.CustomRadioMode.ADD);
                            //Once our data is built, we'll execute
                            customRadioTask.execute();
                        }
                    }
                }
            } else {
                // Sends a broadcast with the explicit-content dialog code instead of starting
                // playback.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.EXPLICIT_CONTENT_DIALOG.getCode());
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Returns true only for the row whose station is playing or paused in the current zone,
     * matched by media type and by id or seed; every other row, and every row while nothing plays,
     * returns false.
     */
    @Override
    protected boolean isItemEnabled(ListItem listItem, int position) {
        //This likely isn't the best place for this stuff, but we'll do some type checking here to see if we are already playing
        if ((playerManager.isPaused(app.getCurrentZone())) || (playerManager.isPlaying(app.getCurrentZone()))) {
            if (listItem.getData() instanceof LiveRadioItem) {
                // Live rows match on station id against the current live station.
                return (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO) && (iHeartRadio.getCurrentLiveStation() != null) && ((Integer.valueOf(((LiveRadioItem) listItem.getData()).getId())) == iHeartRadio.getCurrentLiveStation().getId());
            } else if (listItem.getData() instanceof ArtistItem) {
                return (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) && (iHeartRadio.getCurrentCustomRadio() != null) && (((ArtistItem) listItem.getData()).getId() == iHeartRadio.getCurrentCustomRadio().getArtistSeed());
            } else if (listItem.getData() instanceof TrackItem) {
                return (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) && (iHeartRadio.getCurrentCustomRadio() != null) && (((TrackItem) listItem.getData()).getId() == iHeartRadio.getCurrentCustomRadio().getTrackSeed());
            } else if (listItem.getData() instanceof FeaturedStationItem) {
                // Featured rows are compared as text: a featured seed of 1234 becomes "1234" and
                // must equal the row's station key.
                return (playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) && (iHeartRadio.getCurrentCustomRadio() != null) && (((FeaturedStationItem) listItem.getData()).getStationKey().contentEquals(String.valueOf(iHeartRadio.getCurrentCustomRadio().getFeaturedSeed())));
            }
        }
        // Also reached when the player is playing or paused but the row has no data or a kind not
        // listed above.
        return false;
    }

    @Override
    public void onTaskComplete() {
        // Clearing both fields lets the next click start a new load, whichever kind just finished.
        if (customRadioTask != null) {
            customRadioTask = null;
        }
        if (liveRadioTask != null) {
            liveRadioTask = null;
        }
    }

    private void showLiveRadioNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    private void showCustomRadioNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onPrimaryAction() {
        //Don't need for foryou entries
    }

    /**
     * Called through getFavoriteCallback after a favorite change; it triggers a full reload of the
     * recommendations.
     */
    @Override
    public void onSecondaryAction() {
        // If fragment isn't active, mark as changed so it loads fresh on next open
        if (!fragmentActive) {
            // While the fragment is not active, marking the tracker lets onForYouChanged reload it
            // later by consuming this change.
            AccountGate.getInstance().getChangeTracker().markChanged("ForYouFragment", null);
        }

        //Here is our main for you trigger, we'll invoke a new datapull here
        Intent intent = new Intent();
        // The receiver only gets this broadcast while the view exists; then it resets the tracker
        // and reloads at once.
        intent.setAction(forYouUpdateAction);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onTertiaryAction() {
        //Don't need for foryou entries
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver before the base class tears the view down, matching the
        // registration in onCreateContentView.
        getBroadcastManager().unregisterReceiver(forYouReceiver);
        super.onDestroyView();
        // From here on, a secondary action also marks the change tracker.
        fragmentActive = false;
    }

    @Override
    public void onForYouChanged() {
        // Only act if the tracker flagged a change for this fragment
        if (AccountGate.getInstance().getChangeTracker().consumeChange("ForYouFragment", null)) {
            // consumeChange returned true, so the flag for this fragment has been taken. Queued
            // lookups are cancelled before the reload, so none of them writes into the new rows.
            forYouData = null;
            resetPendingTasks();
            reloadItems();
        }
    }

    /**
     * Looks up artists related to one artist or track entry and writes a "featuring" subtitle into
     * both the data set and the row. The row is held through a WeakReference, so a queued task
     * does not keep a row alive after the list is rebuilt.
     */
    private class SimilarArtistsTask extends BackgroundTask<Void, Void, IHeartRadioResult> {

        //There just two variables passed into this task, we pass in a list item, and a contentID. We'll pass these in as part of initializing the task
        private final WeakReference<ListItem> artistRef;
        private final int contentId;

        //Local variables to capture the data we're looking for
        private ArtistDataSet artistData;

        public SimilarArtistsTask(ListItem listItem, int ID) {
            super();
            artistRef = new WeakReference<ListItem>(listItem);
            contentId = ID;
        }

        /**
         * Network errors are not thrown on; they are turned into the result value that
         * applyResults checks.
         */
        @Override
        protected IHeartRadioResult fetchData(Void... params) {
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;
            try {
                artistData = iHeartRadio.getArtistDataSet(contentId);
            } catch (IHeartRadioException ihre) {
                result = ihre.getIHeartRadioErrorEnum();
            }
            return result;
        }

        protected void applyResults(IHeartRadioResult result) {
            ListItem artistItem = artistRef.get();
            //We'll want to first check here for any network errors. If there are no results, there's nothing much to do here
            if (result == IHeartRadioResult.SUCCESS) {
                boolean updateView = false;
                String artists = "";
                // A missing data set or artist array counts as zero artists, which leaves the
                // subtitle unchanged.
                int artistsToProcess = (artistData != null && artistData.getArtist() != null) ? artistData.getArtist().length : 0;
                if (artistsToProcess > 0) {
                    updateView = true;
                    for (int i = 0; i < artistsToProcess; i++) {
                        //For now, we'll limit the list to the first 3 items.
                        if (i < 3) {
                            // At most three names are joined: for A, B, C and D the loop builds
                            // "A, B, C, " and stops at the fourth.
                            artists += artistData.getArtist()[i].getArtistName() + ", ";
                        } else {
                            break;
                        }
                    }
                    // Removes the trailing ", " left by the loop, turning "A, B, C, " into "A, B,
                    // C".
                    artists = artists.substring(0, artists.length() - 2);
                }

                if (updateView) {
                    if (forYouData != null && forYouData.getForYous() != null) {
                        ForYou[] tempForYou = forYouData.getForYous();
                        for (ForYou tempForYouInstance : tempForYou) {
                            // Every artist or track entry with this content id gets the text, so a
                            // repeated entry is filled by a single lookup and later list builds
                            // reuse it.
                            if ((tempForYouInstance.getSubType().contentEquals("ARTIST") || (tempForYouInstance.getSubType().contentEquals("TRACK"))) && tempForYouInstance.getContentId() == contentId) {
                                tempForYouInstance.setSimilarArtistsName(String.format(featuringText, artists));
                            }
                        }
                        // The same array is stored again, so the entries updated above stay in the
                        // data set that saveState writes.
                        forYouData.setForYou(tempForYou);
                    }
                    // The row is updated only if it still exists and the view is present; the
                    // adapter refresh then shows the new subtitle.
                    if (getView() != null && artistItem != null) {
                        if (forYouData != null) {
                            artistItem.setSubtitle(String.format(featuringText, artists));
                            refreshAdapter(true);
                        }
                    }
                }

                //After we have the similar artists task done, see if there is another item in the queue to run
                if ((!pendingTasks.isEmpty()) && (nextTaskIndex < pendingTasks.size())) {
                    ((SimilarArtistsTask) pendingTasks.get(nextTaskIndex++)).execute();
                } else {
                    // The queue has run out: it is emptied, so a later list build (e.g. of a further
                    // page) starts its first lookup again.
                    nextTaskIndex = 0;
                    // With the queue used up, clearing it lets the next list build start its first
                    // lookup again at index 0.
                    pendingTasks.clear();
                }
            } else {
                // A failed lookup ends the chain; the queue is emptied the same way.
                nextTaskIndex = 0;
                pendingTasks.clear();
            }
        }
    }

    /**
     * Fetches one page of recommendations and reports it by broadcast, not by return value, so
     * readResultSetFromIntent receives it through the success action.
     */
    private class ForYouPageTask extends BackgroundTask<Void, Void, IHeartRadioResult> {

        private int offset;
        private int count;
        private ForYouDataSet pageData;

        /**
         * index is the offset of the first entry to fetch and size the number of entries asked
         * for.
         */
        public ForYouPageTask(int index, int size) {
            super();
            offset = index;
            count = size;
        }

        @Override
        protected IHeartRadioResult fetchData(Void... params) {
            IHeartRadioResult errorCode = IHeartRadioResult.SUCCESS;
            try {
                // pageData stays null when the request throws; applyResults reads it only when the
                // result is SUCCESS.
                pageData = iHeartRadio.getForYouPage(offset, count);
            } catch (IHeartRadioException ihre) {
                errorCode = ihre.getIHeartRadioErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void applyResults(IHeartRadioResult results) {
            if (results == IHeartRadioResult.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", pageData);
                ForYou[] items = pageData.getForYous();
                int itemCount = (items != null) ? items.length : 0;
                // NoMoreData is true whenever the page is not exactly 100 entries: a page of 37
                // sets it to true, while a full page of 100 sets it to false.
                intent.putExtra("NoMoreData", (100 != itemCount));
                getBroadcastManager().sendBroadcast(intent);
            } else {
                //If we need to report errors back, we'll do so here
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // The failure broadcast carries the error result under its own extra key for the
                // receiver to read.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", results);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
