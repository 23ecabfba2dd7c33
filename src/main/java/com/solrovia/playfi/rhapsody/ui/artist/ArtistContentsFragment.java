/*
 * Offers four fixed navigation choices for one artist and turns a tap into a local broadcast that
 * carries the artist's id and name. buildMenuItems creates the rows in a fixed order, and
 * onItemClicked maps the tapped position back to an action, so the two must stay in step. The
 * header shows the artist's large image, derived from the id, while onActivityCreated hides the
 * header's album-art view. The artist id and name come from the fragment arguments in onCreate.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.search.RhapsodyOptionsListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of options available when an artist is selected.
 */
public class ArtistContentsFragment extends RhapsodyOptionsListFragment {

    private String artistId;
    private String artistName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both values are forwarded unchanged in every navigation broadcast, and the id also
        // selects the header image.
        artistId = args.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
        artistName = args.getString("com.solrovia.playfi.rhapsody.extra.artist_name");
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyArtistContentsFragment";
    }

    @Override
    protected CharSequence getSubtitle() {
        return artistName;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Artist;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected boolean isAlbumArtShown() {
        return false;
    }

    @Override
    protected String getHeaderImageUrl() {
        // The header image URL is derived from the artist id alone, using the large artist image
        // type.
        return RhapsodyImageUrls.getImageUrl(artistId,
                RhapsodyImageUrls.ImageType.TYPE_ARTIST, RhapsodyImageUrls.ImageSize.SIZE_LARGE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns null when no view was created. Each lookup is guarded, so a layout
        // without the header or its album-art view is left unchanged.
        final View view = getView();
        if (view != null) {
            final View headerView = view.findViewById(R.id.list_header);
            if (headerView != null) {
                ImageView albumArtImageView = (ImageView)
                        headerView.findViewById(R.id.header_album_art);
                if (albumArtImageView != null) {
                    // GONE rather than INVISIBLE, so the hidden art takes no space in the header.
                    albumArtImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected List<ListItem> buildMenuItems() {
        // Positions in this list are the switch cases in onItemClicked. Adding, removing or
        // reordering a row means changing both methods.
        List<ListItem> listItems = new ArrayList<>();

        //Index 0 - "All Albums"
        ListItem allAlbumsListItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
        // Labels come from string resources, so they follow the device language.
        allAlbumsListItem.setText(getResources().getString(R.string.Rhapsody_All_Albums));
        listItems.add(allAlbumsListItem);

        //Index 1 - "Top Tracks"
        ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
        listItem.setText(getResources().getString(R.string.Rhapsody_Top_Tracks));
        listItems.add(listItem);

        //Index 2 - "Similar Artists"
        listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
        listItem.setText(getResources().getString(R.string.Rhapsody_Similar_Artists));
        listItems.add(listItem);

        //Index 3 - "Featured Posts"
        listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
        listItem.setText(getResources().getString(R.string.Rhapsody_Featured_Posts));
        listItems.add(listItem);

        return listItems;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position,
                                 long id, ListItem listItem) {
        // Dispatch is by position, not by listItem, and each case sends its own action with the
        // same two extras. For example, tapping the second row (position 1) sends the top-tracks
        // action.
        switch (position) {
            case 0:
                // All Albums fragment
                Intent allAlbumsIntent = new Intent();
                allAlbumsIntent.setAction("com.solrovia.playfi.rhapsody.artists_all_albums_fragment");
                allAlbumsIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
                allAlbumsIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
                getBroadcastManager().sendBroadcast(allAlbumsIntent);
                break;
            case 1:
                // Top Tracks fragment
                Intent topTracksIntent = new Intent();
                topTracksIntent.setAction("com.solrovia.playfi.rhapsody.artists_top_tracks_fragment");
                topTracksIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
                topTracksIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
                getBroadcastManager().sendBroadcast(topTracksIntent);
                break;
            case 2:
                // Similar Artists Fragment
                Intent similarArtistsIntent = new Intent();
                similarArtistsIntent.setAction("com.solrovia.playfi.rhapsody.artists_similar_artist_fragment");
                similarArtistsIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
                similarArtistsIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
                getBroadcastManager().sendBroadcast(similarArtistsIntent);
                break;
            case 3:
                // Featured Posts fragment
                Intent featuredPostsIntent = new Intent();
                featuredPostsIntent.setAction("com.solrovia.playfi.rhapsody.artists_featured_post_fragment");
                featuredPostsIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
                featuredPostsIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
                getBroadcastManager().sendBroadcast(featuredPostsIntent);
                break;
            default:
                // Should never happen, but provide a toast to indicate that the selected list item
                // is not supported.
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
