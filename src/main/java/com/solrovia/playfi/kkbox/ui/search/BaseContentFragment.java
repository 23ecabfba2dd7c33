package com.solrovia.playfi.kkbox.ui.search;

import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;

/**
 * A loaded KKBOX list whose rows show a play icon; the row that plays now is marked. Screens name that check in two
 * ways: each hands on to the other.
 */
public abstract class BaseContentFragment extends ItemListFragment {

    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        return isCurrentStation(item, position);
    }

    protected boolean isCurrentStation(ListItem item, int position) {
        return isChannelPlaying(item, position);
    }

    protected boolean isChannelPlaying(ListItem item, int position) {
        return false;
    }
}
