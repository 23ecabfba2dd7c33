/*
 * Genre list for music and entertainment. It fetches genres with the flag set to false, while
 * TalkRadioFragment uses the same base with true. The shared list behaviour and loading come from
 * GenreListFragment.
 */
package com.solrovia.playfi.iheartradio.ui.liveradio;

import com.solrovia.playfi.iheartradio.ui.results.GenreListFragment;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.pr5utility.R;

public class MusicAndEntertainmentFragment extends GenreListFragment {

    @Override
    protected GenreDataSet fetchGenres() throws IHeartRadioException {
        // The false flag is the only difference in fetching from TalkRadioFragment.
        return iHeartRadio.getGenres(getAppContext(), false);
    }

    @Override
    protected CharSequence getTitle() {
        return getAppContext().getResources().getString(R.string.IHeartRadio_Music_and_Entertainment);
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.music_and_entertainment_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.music_and_entertainment_fail";

    }
}
