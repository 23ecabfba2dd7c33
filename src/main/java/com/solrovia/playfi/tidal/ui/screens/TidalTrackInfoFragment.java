/*
 * Shows one track's details as a single text view. The arguments supply the track id and the track
 * name, and the name becomes the activity title at once. MediaActions.run gets two callbacks: the
 * first loads the track and up to 20 of its contributors; the second formats them into the text.
 */
package com.solrovia.playfi.tidal.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.playfi.sdk.tidal.Contributor;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.tidal.ui.DurationFormatter;
import com.solrovia.playfi.tidal.ui.actions.MediaActions;
import com.solrovia.pr5utility.R;

/**
 * A track's details: title, artist, album, track number, duration, and who took part in it.
 */
public class TidalTrackInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root is used as a TextView and is the fragment's whole view.
        final TextView info = (TextView) inflater.inflate(R.layout.generic_emptyview_text, container, false);
        info.setId(R.id.tidal_track_info);
        // The track id is read as an int, while the other screens read ids as longs.
        final int trackId = getArguments().getInt("com.solrovia.playfi.tidal.extra.track_id");
        getActivity().setTitle(getArguments().getString("com.solrovia.playfi.tidal.extra.track_name"));
        final TidalApiClient client = TidalApiClient.getInstance();
        // The loader packs the track at index 0 and the contributors at index 1; the result
        // callback reads the same indexes, so the two must stay in step.
        new MediaActions(getActivity()).run(() -> new Object[]{client.getTrack(trackId), client.getContributors(trackId, 20, 0).getContributors()},
                result -> {
                    Track track = (Track) ((Object[]) result)[0];
                    // A track without an artist or an album fills that slot of the format with an
                    // empty string.
                    StringBuilder text = new StringBuilder(getString(R.string.Tidal_Track_Info_Text, track.getTitle(), track.getArtist() != null ? track.getArtist().getName() : "",
                            track.getAlbum() != null ? track.getAlbum().getName() : "", track.getTrackNumber(), DurationFormatter.formatDuration(track.getDuration())));
                    // Each contributor adds a line such as "Role: Name" below the formatted
                    // details.
                    for (Contributor contributor : (Contributor[]) ((Object[]) result)[1]) {
                        text.append('\n').append(contributor.getRole()).append(": ").append(contributor.getName());
                    }
                    info.setText(text);
                });
        return info;
    }
}
