/*
 * Lets the user name the speaker whose id arrives in the "theIDOfTheDeviceToRename" extra; the
 * list holds the room names followed by one custom-name entry. Picking a room name sends it at
 * once to the matching connected devices, then either opens the success screen or finishes with
 * 4002. The custom entry passes this activity's extras on to SetupCustomNameActivity. A 4001 or
 * 4002 from either child screen finishes this one with the same code, so it travels back up the
 * setup chain.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.pr5utility.R;

/**
 * Names a newly set-up speaker with a room name, or hands it to {@link SetupCustomNameActivity} for
 * a name of the user's own. Takes the same extras as that screen and passes its results 4001/4002
 * up.
 */
public class SetupChooseNameActivity extends PlayFiAppCompatActivityWithOptions {

    private static final int[] ROOM_NAMES = {R.string.Bathroom, R.string.Bedroom, R.string.Kitchen,
            R.string.Living_Room, R.string.Master_Bedroom, R.string.Office};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_list);
        ((TextView) findViewById(R.id.text1)).setText(R.string.Enter_Name);
        findViewById(R.id.button1).setVisibility(View.GONE);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (int name : ROOM_NAMES) {
            adapter.add(getString(name));
        }
        // The custom entry sits after the room names at index ROOM_NAMES.length, which is what the
        // click handler tests for; with six room names it is position 6.
        adapter.add(getString(R.string.Custom_Name) + "\u2026");
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == ROOM_NAMES.length) {
                    Intent intent = new Intent(getApplicationContext(), SetupCustomNameActivity.class);
                    // Copying the incoming extras gives the custom screen the same device id and
                    // flags that this screen received.
                    intent.putExtras(getIntent());
                    startActivityForResult(intent, 0);
                } else {
                    renameDevice(adapter.getItem(position));
                }
            }
        });
    }

    private void renameDevice(String name) {
        String deviceId = getIntent().getStringExtra("theIDOfTheDeviceToRename");
        PlayFiController controller = PlayFiController.getInstance();
        // The command goes to each connected device whose id list contains the id, so nothing is
        // sent when no connected device reports it.
        for (PlayFiDevice device : controller.getConnectedDevices()) {
            if (device.getDeviceIds().contains(deviceId)) {
                controller.sendCommand(4000001, "YOUR_PLAYFI_SDK_KEY", device, name, deviceId);
            }
        }
        if (ApplicationSingleton.getInstance().shouldShowSetupSuccess()) {
            startActivityForResult(new Intent(getApplicationContext(), SetupSuccessActivity.class), 0);
        } else {
            setResult(4002);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as Back from a child screen, leaves this list open for another
        // choice.
        if (resultCode == 4001 || resultCode == 4002) {
            setResult(resultCode);
            finish();
        }
    }
}
