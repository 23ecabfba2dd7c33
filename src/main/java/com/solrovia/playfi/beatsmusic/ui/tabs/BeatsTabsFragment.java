package com.solrovia.playfi.beatsmusic.ui.tabs;

import com.solrovia.playfi.widget.TabbedFragment;

/**
 * A Beats Music screen of tabs (pages of {@link #getTabs()}) under the title of {@link #getTitleResId()}.
 */
public abstract class BeatsTabsFragment extends TabbedFragment {

    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected String getLogTag() {
        return getFragmentTag();
    }
}
