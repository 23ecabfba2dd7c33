/*
 * Keeps up to two tapped speakers in tap order and shows them as ticked rows, labelled left and
 * right, among the zone's unpaired speakers. On the second pick it broadcasts a local intent with
 * both speakers to the naming screen and starts over. The list is rebuilt after every tap.
 */
package com.solrovia.playfi.speaker.ui.stereo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the two speakers of a new stereo pair: the first tapped plays left, the second right. The
 * second tap opens the name screen with both.
 */
public class StereoSelectDeviceFragment extends BaseListFragment2 {

    /**
     * Tap order: index 0 plays left and index 1 plays right. The list is cleared as soon as it
     * reaches two, so it never holds more.
     */
    private final ArrayList<PlayFiDevice> chosen = new ArrayList<>();

    @Override
    protected String getFragmentTag() {
        return "StereoSelectDeviceFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Select_Speakers);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Fragment;
    }

    /**
     * The speakers of the current zone that are not in a stereo pair yet.
     */
    @Override
    protected List<ListItem> buildListItems() {
        List<ListItem> items = new ArrayList<>();
        // The result may be null, in which case the list is empty.
        List<PlayFiDevice> devices = PlayFiController.getInstance().getDevicesForZone(ApplicationSingleton.getInstance().getCurrentZone());
        if (devices != null) {
            for (PlayFiDevice device : devices) {
                // Speakers already in a stereo pair are left out.
                if (device.getCategory() != PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES) {
                    ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
                    item.setTitle(device.getName());
                    // Compared with equals against the speakers chosen so far; -1 means not
                    // chosen.
                    int index = chosen.indexOf(device);
                    item.setChecked(index >= 0);
                    item.setSubtitle(index == 0 ? getString(R.string.speaker_stereo_left) : index == 1 ? getString(R.string.speaker_stereo_right) : null);
                    item.setData(device);
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        PlayFiDevice device = (PlayFiDevice) item.getData();
        // Tapping a ticked speaker unticks it; otherwise the speaker is appended. Tapping A then A
        // leaves nothing chosen; tapping A then B sends A as left and B as right.
        if (!chosen.remove(device)) {
            chosen.add(device);
        }
        if (chosen.size() == 2) {
            Intent intent = new Intent("com.solrovia.playfi.speaker.ui.stereo.stereo_name_fragment");
            intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra", chosen.get(0));
            intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra", chosen.get(1));
            // Tells the naming screen which fragment to return to.
            intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", "StereoSetupFragment");
            // Cleared before the list is rebuilt, so every row comes back unticked.
            chosen.clear();
            getLocalBroadcastManager().sendBroadcast(intent);
        }
        setListItems(buildListItems());
    }
}
