/*
 * Lists the albums the user has bought in the shared album list, fetching each page from the
 * manager's purchases call and unpacking its album set.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.AbsAlbumsFragment;
import com.solrovia.playfi.sdk.qobuz.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzConstants;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.pr5utility.R;

/**
 * The albums the user has bought.
 */
public class QobuzPurchasesFragment extends AbsAlbumsFragment {

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit) throws QobuzException {
        // Limit and offset are passed as strings, limit first, and the request asks for albums
        // only; the trailing flag and the two numbers are passed as false, 0 and 0.
        return qobuzManager.getUserPurchases(String.valueOf(limit), String.valueOf(offset), false, QobuzConstants.ItemType.ALBUMS, 0, 0).getAlbumDataSet();
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Qobuz_Purchases);
    }
}
