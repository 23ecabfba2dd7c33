/*
 * Lists the controller's known devices and, when one is tapped, broadcasts it locally so
 * AlexaActivity can start setup. The list is rebuilt from PlayFiController on device-found and
 * network-change events, at most once per five seconds. Updates only come while the fragment is
 * resumed, because the listener is added in onResume and removed in onPause.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ControllerEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

public class AlexaDeviceListFragment extends BaseListFragment2 implements ControllerEventListener {

    private PlayFiController deviceManager;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Starts at zero, so the first qualifying event always refreshes.
     */
    private long lastUpdateTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        deviceManager = PlayFiController.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        deviceManager.addControllerEventListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        deviceManager.removeControllerEventListener(this);
    }

    @Override
    protected List<ListItem> getListItems() {
        List<ListItem> list = new ArrayList<>();

        // A null device list produces an empty item list.
        List<PlayFiDevice> devices = deviceManager.getDevices();
        if (devices != null) {
            for (PlayFiDevice device : devices) {
                ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                listItem.setText((CharSequence) device.getName());
                // The device travels with its item, so onItemClick can send it without a lookup.
                listItem.setData(device);
                list.add(listItem);
            }
        }

        return list;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        PlayFiDevice device = (PlayFiDevice) item.getData();

        if (device != null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.alexa.ui.intent_action_setup_device");
            // Sent as a serializable extra; the activity casts it back from getSerializableExtra.
            intent.putExtra("com.solrovia.playfi.alexa.ui.intent_extra_setup_device", device);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Amazon;
    }

    @Override
    protected String getFragmentName() {
        // The same tag the activity uses when it adds this fragment.
        return "AlexaFragment";
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getHostActivity().getResources().getString(R.string.Set_Up_PlayFi_Device);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(R.string.No_PlayFi_Devices);
        return view;
    }

    @Override
    public void onControllerEvent(ControllerEvent event, String udn, ControllerEnums.ZoneType zoneType) {
        switch (event) {
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED: {

                // update with 5 second interval
                long currTime = System.currentTimeMillis();
                // Events inside the window are dropped, not deferred: after a refresh at 0 ms, an
                // event at 3000 ms is skipped, and the next refresh needs an event after 5000 ms.
                if (currTime - lastUpdateTime > 5000) {
                    lastUpdateTime = currTime;
                    setListItems(getListItems());
                }
                break;
            }
        }
    }
}
