/*
 * Turns on the options menu in onCreate for every vTuner page that extends it, supplies the
 * generic search menu and fixes the search broadcast action, which is final so subclasses cannot
 * change it.
 */
package com.solrovia.playfi.vtuner.ui.results;

import android.os.Bundle;

import com.solrovia.playfi.widget.BaseOptionsFragment;
import com.solrovia.pr5utility.R;

/**
 * Base Fragment for vTuner pages that show the search option menu.
 */
public abstract class VtunerSearchFragment extends BaseOptionsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.vtuner.launch_search_fragment";
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

}
