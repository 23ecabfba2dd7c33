/*
 * Lists the devices that SetupManager.getSetupSteps returns and, on a tap, opens
 * SetupChooseNameActivity with that device's first id and renameSpeakersFromVolumePage set to
 * false. The list is rebuilt in onResume, so it is read afresh whenever the child screen returns,
 * and a tapped position indexes the same devices list that filled the adapter. A 4001 from the
 * child, or the Done button, finishes this screen with 4001; any other result keeps it open.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.setup.SetupManager;
import com.solrovia.pr5utility.R;

import java.util.List;

/**
 * Lists the newly set-up speakers found on the home network; tapping one names it through
 * {@link SetupChooseNameActivity}. Done closes setup (result 4001).
 */
public class SetupNameDeviceActivity extends PlayFiAppCompatActivityWithOptions {

    private List<PlayFiDevice> devices;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_list);
        ((TextView) findViewById(R.id.text1)).setText(R.string.setup_name_devices);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), SetupChooseNameActivity.class);
                intent.putExtra("renameSpeakersFromVolumePage", false);
                // Only the first id is passed; SetupChooseNameActivity then matches the connected
                // devices whose id lists contain it.
                intent.putExtra("theIDOfTheDeviceToRename", devices.get(position).getDeviceIds().get(0));
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(4001);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        devices = SetupManager.getInstance().getSetupSteps();
        // Clearing first keeps adapter rows aligned with devices after each resume; without it
        // every resume would append duplicate rows.
        adapter.clear();
        for (PlayFiDevice device : devices) {
            adapter.add(device.getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }
}
