/*
 * Lists the albums that hold one artist's songs, for the artist whose name and id come in the
 * fragment arguments. The load reaches loadItems through the base class's hook chain. Without the
 * storage permission, loadItems returns null, so LoadTask sends the fail action and the list stays
 * as it was. Reading the albums also clears this screen's library-changed flag.
 */
package com.solrovia.playfi.mediabrowser.ui.albumsongs;

import android.content.Context;
import android.os.Bundle;

import com.solrovia.playfi.mediabrowser.MediaBrowserController;
import com.solrovia.playfi.mediabrowser.ui.category.AlbumsFragment;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * The albums that hold songs of one artist (opened from the artists page when there are several);
 * a tap opens the album's songs as on the albums page.
 */
public class AlbumsOfAnArtistFragment extends AlbumsFragment {
    private String artistName;
    private String artistId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            artistName = args.getString("com.solrovia.playfi.mediabrowser.extra.name");
            artistId = args.getString("com.solrovia.playfi.mediabrowser.extra.id");
        }
    }

    @Override
    protected String getFragmentName() {
        return "MediaAlbumsOfAnArtistFragment";
    }

    @Override
    protected String getFragmentClassName() {
        // MediaBrowserController keys the library-changed flag by this string. getFragmentId reads
        // it through this override, so isRefreshNeeded and markRefreshed in loadItems use the same
        // key.
        return "com.solrovia.playfi.mediabrowser.AlbumsOfAnArtistFragment";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.albums_of_an_artist_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.albums_of_an_artist_load_fail";
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected boolean isPageVisible() {
        // Always true, so the content-changed receiver reloads this screen whenever it is resumed
        // and has its list view.
        return true;
    }

    @Override
    protected ArrayList<TrackInfo> loadItems() {
        if (!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return null;
        }
        if (shouldRefresh()) {
            MediaBrowserController.getInstance().markRefreshed(getFragmentClassName());
        }
        return localMediaQueries.getAlbumsOfArtist(artistId);
    }
}
