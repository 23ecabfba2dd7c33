/*
 * fetchRadios gathers the radios of every category, in the order returned, into one RadioDataSet2
 * whose total equals its size, whatever page is asked for. The screen titles itself as radio
 * channels and gives each radio row the artist menu.
 */
package com.solrovia.playfi.deezer.ui.screens;

import com.solrovia.playfi.deezer.ui.widgets.RadioListFragment;
import com.solrovia.playfi.sdk.deezer.Radio;
import com.solrovia.playfi.sdk.deezer.RadioCategory;
import com.solrovia.playfi.sdk.deezer.RadioDataSet2;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio channels of all categories.
 */
public class DeezerRadioChannelsFragment extends RadioListFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Deezer_Radio_Channels);
    }

    @Override
    protected int getRadioMenuResId() {
        // Each radio row uses the artist menu resource.
        return R.menu.deezer_artist_menu;
    }

    @Override
    protected RadioDataSet2 fetchRadios(int page) {
        List<Radio> radios = new ArrayList<>();
        // Categories are concatenated; a radio listed in two categories appears twice.
        for (RadioCategory category : deezerManager.getRadioCategories()) {
            radios.addAll(category.getListOfRadios());
        }
        RadioDataSet2 set = new RadioDataSet2();
        set.setRadios(radios);
        // The total is the size of this one set, e.g. three categories of 10 radios give 30.
        set.setTotal(radios.size());
        return set;
    }
}
