/*
 * Searches artists, albums and tracks for the trimmed words typed in the search field and shows up
 * to 20 of each, grouped under headers. Each editor action stores the words and reloads the list.
 * createLoadTask captures the words, runs the three searches one after another in the background,
 * and broadcasts the three arrays as one result, which appendResults puts in place of results.
 * buildListItems and onItemClicked both read results, whose slots are 0 for artists, 1 for albums
 * and 2 for tracks. A tap opens an artist or album page with search disabled, or plays the found
 * tracks starting from the one tapped.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUiManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Searches the catalogue for the typed words: the artists, albums and tracks found, each kind
 * under its header. An artist opens the artist's page, an album its tracks, a track plays with
 * the other tracks found.
 */
public class RhapsodySearchFragment extends RhapsodyListFragment {

    /**
     * The most results asked for per kind, always from offset 0.
     */
    private static final int PAGE = 20;

    /**
     * Empty until the first editor action. An empty query makes the task skip the service.
     */
    private String query = "";
    /** The artists, albums and tracks found. */
    private RhapsodyItem[][] results;

    @Override
    protected int getLayoutResId() {
        return R.layout.rhapsody_search;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected int getTitleId() {
        return R.string.Search;
    }

    @Override
    protected int getPageSize() {
        // Zero, because the search is not paged: the task ignores its offset and count and always
        // reports NoMoreData.
        return 0;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(context, container, savedInstanceState);
        ((EditText) view.findViewById(R.id.rhapsody_search_query)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView field, int actionId, KeyEvent event) {
                // Any editor action, whatever its id, sets the query to the trimmed text and
                // starts a new search. Returning true marks the action as handled.
                query = field.getText().toString().trim();
                reload();
                return true;
            }
        });
        return view;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.search_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.search_fail";
    }

    @Override
    protected void handleError(Intent intent) {
        RhapsodyUiManager.showError(getHostActivity(), (RhapsodyStatus) intent.getSerializableExtra("error_code"));
    }

    @Override
    protected int appendResults(Intent intent) {
        // Each search replaces the earlier results instead of adding to them. The count is the sum
        // of the three slots, so 3 artists, 20 albums and 0 tracks give 23; the task keeps every
        // slot a non-null array.
        results = (RhapsodyItem[][]) intent.getSerializableExtra("ResultSet");
        return results[0].length + results[1].length + results[2].length;
    }

    @Override
    protected Object getResultSet() {
        return results;
    }

    @Override
    protected List<ListItem> buildListItems(Object data) {
        List<ListItem> items = new ArrayList<>();
        int[] headers = {R.string.Rhapsody_Artists, R.string.Rhapsody_Albums, R.string.Rhapsody_Tracks};
        // Reads the field rather than data. The slot order fixes the section order: artists, then
        // albums, then tracks.
        for (int kind = 0; results != null && kind < results.length; kind++) {
            // A header is added only for a kind that has results. It is upper-cased in the device
            // locale and marked disabled, and its null data also makes onItemClicked ignore it.
            if (results[kind].length > 0) {
                ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
                header.setTitle(getString(headers[kind]).toUpperCase(Locale.getDefault()));
                header.setEnabled(false);
                items.add(header);
            }
            for (RhapsodyItem found : results[kind]) {
                ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
                item.setTitle(found.getName());
                if (found instanceof RhapsodyAlbum) {
                    RhapsodyAlbum album = (RhapsodyAlbum) found;
                    // Albums show their artist's name, or an empty subtitle when there is no
                    // artist, and their first image, or no image.
                    item.setSubtitle(album.getArtist() != null ? album.getArtist().getName() : "");
                    item.setImageUrl(album.getImages() != null && album.getImages().length > 0 ? album.getImages()[0].getUrl() : null);
                } else if (found instanceof RhapsodyTrack) {
                    item.setSubtitle(((RhapsodyTrack) found).getArtist() != null ? ((RhapsodyTrack) found).getArtist().getName() : "");
                    item.setImageUrl(RhapsodyImageUrls.getImageUrl(found.getId(), RhapsodyImageUrls.ImageType.TYPE_TRACK, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM));
                } else {
                    // Any other item, such as an artist, gets an artist image URL built from its
                    // id and no subtitle.
                    item.setImageUrl(RhapsodyImageUrls.getImageUrl(found.getId(), RhapsodyImageUrls.ImageType.TYPE_ARTIST, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM));
                }
                item.setData(found);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Object found = item != null ? item.getData() : null;
        Intent intent;
        if (found instanceof RhapsodyArtist) {
            intent = new Intent("com.solrovia.playfi.rhapsody.artist_contents_fragment");
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", ((RhapsodyArtist) found).getId());
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", ((RhapsodyArtist) found).getName());
        } else if (found instanceof RhapsodyAlbum) {
            RhapsodyAlbum album = (RhapsodyAlbum) found;
            intent = new Intent("com.solrovia.playfi.rhapsody.album_contents_fragment");
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.album_id", album.getId());
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.album_name", album.getName());
        } else if (found instanceof RhapsodyTrack) {
            // The whole tracks slot is copied into a list and playback starts at the tapped
            // track's index, so the other found tracks follow it.
            List<RhapsodyTrack> tracks = new ArrayList<>(Arrays.asList((RhapsodyTrack[]) results[2]));
            RhapsodyUiManager.getInstance().getPlaybackHandler().playTracks(tracks, tracks.indexOf(found), getBroadcastManager(),
                    false, false, null);
            return;
        } else {
            // Rows without an artist, album or track, such as headers, do nothing.
            return;
        }
        // Both artist and album pages receive the search-disabled flag set to true.
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", true);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int count) {
        // Captured now, so words typed while a search runs do not change that search.
        final String words = query;
        return new BackgroundTask<Void, Void, RhapsodyStatus>() {
            // Each slot starts as an empty array of its kind, so an empty query or a null array
            // from the service still gives three empty slots.
            private final RhapsodyItem[][] found = {new RhapsodyArtist[0], new RhapsodyAlbum[0], new RhapsodyTrack[0]};

            @Override
            protected RhapsodyStatus doInBackground(Void... params) {
                if (words.isEmpty()) {
                    return RhapsodyStatus.SUCCESS;
                }
                // The three calls run in order. An exception from any of them ends the search with
                // that status, but the slots filled before it stay in found.
                try {
                    RhapsodyService service = RhapsodyService.getInstance();
                    found[0] = orNone(service.searchArtists(words, 0, PAGE).getArtists(), found[0]);
                    found[1] = orNone(service.searchAlbums(words, 0, PAGE).getAlbums(), found[1]);
                    found[2] = orNone(service.searchTracks(words, 0, PAGE).getTracks(), found[2]);
                    return RhapsodyStatus.SUCCESS;
                } catch (RhapsodyException e) {
                    return e.getErrorEnum();
                }
            }

            @Override
            protected void onPostExecute(RhapsodyStatus status) {
                Intent intent = new Intent(status == RhapsodyStatus.SUCCESS ? getSuccessAction() : getFailureAction());
                intent.putExtra("ResultSet", found);
                // Always true, because one request holds the whole result. The status and the
                // three arrays are sent on success and failure alike.
                intent.putExtra("NoMoreData", true);
                intent.putExtra("error_code", status);
                getBroadcastManager().sendBroadcast(intent);
            }
        };
    }

    /**
     * Returns the service's array, or the empty one when the service returned none.
     */
    private static RhapsodyItem[] orNone(RhapsodyItem[] found, RhapsodyItem[] none) {
        return found != null ? found : none;
    }
}
