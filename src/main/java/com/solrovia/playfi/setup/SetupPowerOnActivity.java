/*
 * Runs the first step of speaker setup. While the screen is in front it listens to SetupManager's
 * scan, and each result rebuilds the selectable-device list (multiple choice) and the router list
 * (single choice) while keeping the user's ticks. The devices and routers fields mirror the
 * adapters row for row, so a checked position maps straight to its object. Next validates the
 * choices and the password, replaces SetupManager's selection with the ticked devices, stores the
 * router and opens SetupConnectingActivity. Any result but 4002 is passed up with its data and
 * ends this screen.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.setup.RouterInfo;
import com.solrovia.playfi.sdk.setup.ScanListener;
import com.solrovia.playfi.sdk.setup.SetupDevice;
import com.solrovia.playfi.sdk.setup.SetupManager;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First setup screen: the user powers on the new speakers, picks the ones found waiting for setup
 * and the home router, and enters the router's password. Next hands them to
 * {@link SetupConnectingActivity}; its results come back here (4002 starts over, anything else
 * closes setup).
 */
public class SetupPowerOnActivity extends PlayFiAppCompatActivityWithOptions implements ScanListener {

    private SetupManager setupManager;
    /**
     * Kept in the same order as the deviceAdapter rows; getCheckedDevices relies on index i
     * meaning row i.
     */
    private final List<SetupDevice> devices = new ArrayList<>();
    private final List<RouterInfo> routers = new ArrayList<>();
    private ArrayAdapter<String> deviceAdapter;
    private ArrayAdapter<String> routerAdapter;
    private ListView deviceList;
    private ListView routerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_power_on);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupManager = SetupManager.getInstance();

        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        deviceList = (ListView) findViewById(android.R.id.list);
        deviceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        deviceList.setAdapter(deviceAdapter);
        routerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        routerList = (ListView) findViewById(R.id.list2);
        routerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        routerList.setAdapter(routerAdapter);

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSetup();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning runs only between onResume and onPause, so it stops while the connecting screen
        // is on top and restarts when this screen returns.
        setupManager.addScanListener(this);
        setupManager.startScanning();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setupManager.removeScanListener(this);
        setupManager.stopScanning();
    }

    @Override
    public void onScanResults(List<SetupDevice> found) {
        // The ticks are read before the lists are cleared, because they are keyed by old
        // positions; a device ticked at row 1 is ticked again wherever it lands if the new results
        // contain it.
        List<SetupDevice> checked = getCheckedDevices();
        RouterInfo router = getCheckedRouter();
        devices.clear();
        deviceAdapter.clear();
        for (SetupDevice device : found) {
            if (setupManager.isSelectable(device)) {
                devices.add(device);
                deviceAdapter.add(device.getName());
                // Every row's check state is set explicitly, which also clears a stale tick left
                // at a position that now holds another device.
                deviceList.setItemChecked(devices.size() - 1, checked.contains(device));
            }
        }
        routers.clear();
        routerAdapter.clear();
        for (RouterInfo info : setupManager.getRouters()) {
            routers.add(info);
            routerAdapter.add(info.getSsid());
            // Once a router has been picked, the one with the same BSSID is ticked again; before
            // that, the router reporting isCurrentNetwork is preselected.
            if (router != null ? info.getBssid().equals(router.getBssid()) : info.isCurrentNetwork()) {
                routerList.setItemChecked(routers.size() - 1, true);
            }
        }
    }

    private List<SetupDevice> getCheckedDevices() {
        List<SetupDevice> checked = new ArrayList<>();
        SparseBooleanArray positions = deviceList.getCheckedItemPositions();
        for (int i = 0; i < devices.size(); i++) {
            if (positions.get(i)) {
                checked.add(devices.get(i));
            }
        }
        return checked;
    }

    private RouterInfo getCheckedRouter() {
        int position = routerList.getCheckedItemPosition();
        // A position of -1 (nothing checked), or one beyond the rebuilt list, gives null, which
        // startSetup reports as no router picked.
        return position >= 0 && position < routers.size() ? routers.get(position) : null;
    }

    /**
     * Checks the choices and the password (its length and characters for the router's security)
     * before the devices are selected and the hand-off screen starts.
     */
    private void startSetup() {
        List<SetupDevice> checked = getCheckedDevices();
        RouterInfo router = getCheckedRouter();
        String password = ((EditText) findViewById(R.id.edittext)).getText().toString();
        ApplicationSingleton appState = ApplicationSingleton.getInstance();
        if (checked.isEmpty()) {
            Toast.makeText(this, R.string.setup_select_speaker, Toast.LENGTH_SHORT).show();
        } else if (router == null) {
            Toast.makeText(this, R.string.setup_select_router, Toast.LENGTH_SHORT).show();
        } else if (!appState.isValidWifiCredentials(router.getSecurityType(), password)) {
            Toast.makeText(this, R.string.setup_invalid_password, Toast.LENGTH_SHORT).show();
        } else {
            // Devices selected earlier are deselected first, so only the ticked ones remain
            // selected when setup goes on.
            for (SetupDevice device : setupManager.getSelectedDevices()) {
                setupManager.selectDevice(device, false);
            }
            for (SetupDevice device : checked) {
                setupManager.selectDevice(device, true);
            }
            appState.setPendingSetupConfig(router);
            appState.setSelectedDeviceId(password);
            startActivityForResult(new Intent(getApplicationContext(), SetupConnectingActivity.class), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4002 means start over, so this screen stays open and its scan resumes in onResume; every
        // other code closes the setup chain.
        if (resultCode != 4002) {
            setResult(resultCode, data);
            finish();
        }
    }
}
