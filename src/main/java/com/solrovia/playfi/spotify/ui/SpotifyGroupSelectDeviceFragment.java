/*
 * Shows every device the controller reports as a multiple-choice list and saves the checked ones
 * as a Spotify group. With no group to edit, it creates a group under the given name; otherwise it
 * replaces that group's devices. The save runs on a background task. On success it reuses the name
 * screen's popToGroups, so both flows land on the groups list.
 */
package com.solrovia.playfi.spotify.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.NegotiationResultEnum;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.ServiceGroup;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Speakers of a Spotify speaker group: creates the group under the given name, or changes the speakers of an existing
 * group, then returns to the group list.
 */
public class SpotifyGroupSelectDeviceFragment extends Fragment {
    private PlayFiController controller;
    private String groupName;
    private ServiceGroup groupToEdit;
    /**
     * A snapshot taken at view creation. List row i is devices.get(i), and both the pre-check and
     * saveGroup rely on that match.
     */
    private List<PlayFiDevice> devices;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        controller = PlayFiController.getInstance();
        groupName = getArguments().getString(SpotifyActivity.sSpotifyGroupNameStringArg);
        // Null means create, and the new group gets groupName. In edit mode the name only titles
        // the screen; updateServiceGroup is not given it.
        groupToEdit = (ServiceGroup) getArguments().getSerializable(SpotifyActivity.sSpotifyGroupEditSerializableArg);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(groupName);

        View view = inflater.inflate(R.layout.spotify_group_select_device, container, false);
        devices = controller.getDevices();
        List<String> names = new ArrayList<>();
        for (PlayFiDevice device : devices) {
            names.add(device.getName());
        }
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        if (groupToEdit != null) {
            for (int i = 0; i < devices.size(); i++) {
                // Current members are pre-checked, matched with the group's device list contains,
                // so the user starts from the existing selection.
                listView.setItemChecked(i, groupToEdit.getDevices().contains(devices.get(i)));
            }
        }
        view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGroup();
            }
        });
        return view;
    }

    private void saveGroup() {
        final List<PlayFiDevice> selected = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            if (listView.isItemChecked(i)) {
                selected.add(devices.get(i));
            }
        }
        // An empty selection is refused before any network call is made.
        if (selected.isEmpty()) {
            Toast.makeText(getActivity(), R.string.Select_Speakers, Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken while the fragment is attached, so the pop can still be sent after the task ends,
        // even if the fragment has gone.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        new AsyncTask<Void, Void, NegotiationResultEnum>() {
            @Override
            protected NegotiationResultEnum doInBackground(Void... params) {
                return groupToEdit == null
                        ? controller.createServiceGroup(groupName, selected, ServiceGroup.ServiceType.SPOTIFY, 30)
                        : controller.updateServiceGroup(groupToEdit, selected, 30);
            }

            @Override
            protected void onPostExecute(NegotiationResultEnum result) {
                if (result != NegotiationResultEnum.SUCCESS) {
                    // A detached fragment skips the failure toast; on success the pop is sent
                    // either way.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.Please_Try_Again, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                SpotifyGroupNameFragment.popToGroups(broadcastManager);
            }
        }.execute();
    }
}
