/*
 * Builds one label and slider per channel of the setup passed in the arguments, and keeps every
 * slider's value in a map keyed by device id. When button1 is pressed, a copy of that map goes to
 * the subclass's saveValues on a background thread. Success sends a local broadcast back to the
 * edit screen, and failure shows a retry toast. Subclasses supply the range, each channel's
 * starting value, the label text and the save call.
 */
package com.solrovia.playfi.surroundsound2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.playfi.sdk.controller.SpeakerChannel;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One slider per surround channel of a setup ("SetupInfo" argument) over the setup's picture; Save sends the values of
 * every channel to the speakers and returns to the edit screen.
 */
abstract class RearChannelEditListFragment extends Fragment {
    /**
     * Holds an entry for every channel once the view is built, and is updated on each slider
     * change.
     */
    private final Map<String, Integer> values = new HashMap<>();
    /**
     * Set while a save runs, so that further taps are ignored until onPostExecute clears it.
     */
    private boolean saving;
    protected ExtendedDevice setupInfo;

    protected abstract int getImageRes();

    protected abstract int getAnimationBaseRes();

    protected abstract String getFragmentTag();

    protected abstract int getMaxValue();

    protected abstract int getValue(SpeakerChannel channel);

    protected abstract String formatValue(int value);

    protected abstract boolean saveValues(ExtendedDevice setup, Map<String, Integer> values);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupInfo = (ExtendedDevice) getArguments().getSerializable("SetupInfo");
        View view = inflater.inflate(R.layout.rearchannel_edit_list, container, false);
        ((ImageView) view.findViewById(R.id.header_image)).setImageResource(getImageRes());
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.rearchannel_rows);
        for (final SpeakerChannel channel : setupInfo.getChannels()) {
            final TextView label = new TextView(inflater.getContext());
            SeekBar seekBar = new SeekBar(inflater.getContext());
            seekBar.setMax(getMaxValue());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    values.put(channel.getDeviceId(), progress);
                    label.setText(channel.getName() + ": " + formatValue(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            // setProgress calls onProgressChanged only when the progress actually changes, so a
            // channel starting at 0 would get no map entry or label from the listener; the two
            // lines below set both directly. For a stored value of 12, the map gets 12 and the
            // label reads the name, a colon and formatValue(12).
            seekBar.setProgress(getValue(channel));
            values.put(channel.getDeviceId(), getValue(channel));
            label.setText(channel.getName() + ": " + formatValue(getValue(channel)));
            rows.addView(label);
            rows.addView(seekBar);
        }
        view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void save() {
        if (saving) {
            return;
        }
        saving = true;
        // Fetched before the task starts, so the broadcast in onPostExecute does not depend on
        // getActivity(), which may be null by then.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The background thread reads this copy, so slider moves made during the save do not
        // change the values being sent.
        final Map<String, Integer> snapshot = new HashMap<>(values);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return saveValues(setupInfo, snapshot);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Cleared before the result is checked, so a failed save can be retried with
                // another tap.
                saving = false;
                if (!success) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.Please_Try_Again, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                Intent intent = new Intent("com.solrovia.playfi.spotify.pop_to_specified_tag");
                intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "RearChannelEditIntroFragment");
                broadcastManager.sendBroadcast(intent);
            }
        }.execute();
    }
}
