/*
 * Reads a Spotify speaker group name from one text field and acts on it when Enter is pressed. The
 * fragment argument picks the mode. With a group, it renames that group on a background task and
 * then pops back to the groups screen. Without one, it broadcasts the name so the device selection
 * screen can follow, and a null group there means create. popToGroups is also called by the device
 * selection screen, so both flows return to the same back stack entry.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.NegotiationResultEnum;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ServiceGroup;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Name of a Spotify speaker group: a new name goes on to the device selection, a changed name renames the group.
 */
public class SpotifyGroupNameFragment extends Fragment {
    private PlayFiController controller;
    /**
     * Null means a new group is being named. It is read from the fragment arguments in
     * onCreateView.
     */
    private ServiceGroup groupToRename;
    private EditText nameField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        controller = PlayFiController.getInstance();
        groupToRename = (ServiceGroup) getArguments().getSerializable(SpotifyActivity.sSpotifyGroupRenameSerializableArg);
        View view = inflater.inflate(R.layout.generic_fragment_edittext, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                groupToRename != null ? groupToRename.getName() : getString(R.string.Spotify_Speaker_Groups));
        nameField = (EditText) view.findViewById(R.id.edittext);
        nameField.setHint(R.string.Name_Speaker_Group);
        nameField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter acts, so one press submits once. Every other key
                // returns false and reaches the field as usual.
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                onNameEntered(nameField.getText().toString());
                return true;
            }
        });
        return view;
    }

    private void onNameEntered(final String name) {
        // The checks run in this order: Wi-Fi, then a blank name (whitespace only counts as
        // blank), then a duplicate. The first one that fails shows its toast and stops.
        if (!controller.isWifiConnected()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isBlank(name)) {
            Toast.makeText(getActivity(), R.string.Enter_Name, Toast.LENGTH_SHORT).show();
        } else if (isDuplicate(name)) {
            Toast.makeText(getActivity(), R.string.Name_Already_Exists, Toast.LENGTH_SHORT).show();
        } else if (groupToRename != null) {
            new AsyncTask<Void, Void, NegotiationResultEnum>() {
                @Override
                protected NegotiationResultEnum doInBackground(Void... params) {
                    // The controller call runs off the main thread, and 30 is passed through as
                    // given.
                    return controller.renameServiceGroup(groupToRename, name, 30);
                }

                @Override
                protected void onPostExecute(NegotiationResultEnum result) {
                    // The fragment may be detached when the task ends, so the failure toast is
                    // shown only while an activity is attached.
                    if (result != NegotiationResultEnum.SUCCESS) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.Please_Try_Again, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    popToGroups(LocalBroadcastManager.getInstance(nameField.getContext()));
                }
            }.execute();
        } else {
            Intent intent = new Intent(SpotifyActivity.sSpotifyGroupSelectDeviceIntentAction);
            intent.putExtra(SpotifyActivity.sSpotifyGroupNameStringArg, name);
            // An explicit null group tells the next screen to create a group rather than edit one.
            intent.putExtra(SpotifyActivity.sSpotifyGroupEditSerializableArg, (ServiceGroup) null);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * The match is exact and case-sensitive against every Spotify group the controller knows.
     * Renaming a group to its current name therefore also counts as a duplicate.
     */
    private boolean isDuplicate(String name) {
        for (ServiceGroup group : controller.getServiceGroups(ServiceGroup.ServiceType.SPOTIFY)) {
            if (group.getName().contentEquals(name)) {
                return true;
            }
        }
        return false;
    }

    static void popToGroups(LocalBroadcastManager broadcastManager) {
        // Broadcasts a request to pop back to the entry named SpotifyGroupsFragment. Whoever
        // receives this action does the pop.
        Intent intent = new Intent(SpotifyActivity.sSpotifyGroupPopToSpecifiedTag);
        intent.putExtra(SpotifyActivity.sSpotifyGroupPopTag, "SpotifyGroupsFragment");
        broadcastManager.sendBroadcast(intent);
    }
}
