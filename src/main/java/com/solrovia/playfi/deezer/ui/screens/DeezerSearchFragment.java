/*
 * Reads the trimmed query from the text field. A tap on one of three buttons creates the tracks,
 * albums or artists result screen with the query in its arguments, then asks DeezerActivity to
 * show it. One listener serves all three buttons and picks the screen by the clicked view's id.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Takes the text to search for and opens the matching tracks, albums or artists.
 */
public class DeezerSearchFragment extends Fragment implements View.OnClickListener {

    private EditText query;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deezer_search, container, false);
        query = (EditText) view.findViewById(R.id.deezer_search_query);
        // All three buttons share this fragment as listener; onClick tells them apart by id.
        for (int id : new int[]{R.id.deezer_search_tracks, R.id.deezer_search_albums, R.id.deezer_search_artists}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View button) {
        // Trimmed, so "  jazz " is searched as "jazz".
        String text = query.getText().toString().trim();
        // A blank query marks the field with an error and opens nothing.
        if (StringUtils.isBlank(text)) {
            query.setError(getString(R.string.Deezer_Enter_Search));
            return;
        }
        // Any id other than tracks or albums opens the artists screen.
        Fragment results = button.getId() == R.id.deezer_search_tracks ? new DeezerSearchTracksFragment()
                : button.getId() == R.id.deezer_search_albums ? new DeezerSearchAlbumsFragment() : new DeezerSearchArtistsFragment();
        Bundle arguments = new Bundle();
        // This is the key each result screen reads in onCreate.
        arguments.putString("com.solrovia.playfi.deezer.extra.search_query", text);
        results.setArguments(arguments);
        ((DeezerActivity) getActivity()).show(results);
    }
}
