/*
 * Genre list for talk radio. It fetches genres with the flag set to true, and otherwise relies on
 * GenreListFragment as MusicAndEntertainmentFragment does.
 */
package com.solrovia.playfi.iheartradio.ui.liveradio;

import com.solrovia.playfi.iheartradio.ui.results.GenreListFragment;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.pr5utility.R;

public class TalkRadioFragment extends GenreListFragment {
    @Override
    protected CharSequence getTitle() {
        return getAppContext().getResources().getString(R.string.IHeartRadio_Talk_Radio);
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.talk_radio_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.talk_radio_fail";

    }

    @Override
    protected GenreDataSet fetchGenres() throws IHeartRadioException {
        // The true flag is the only difference in fetching from MusicAndEntertainmentFragment.
        return iHeartRadio.getGenres(getAppContext(), true);
    }
}
