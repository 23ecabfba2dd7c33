/*
 * Shows every music service as a checkbox row and holds the user's choices in enabledServices
 * until Save writes them to the ApplicationSingleton. Pending choices start empty on each attach
 * and are filled lazily in buildListItems, or refilled from saved state. enabledCount tracks how
 * many pending choices are true, and onItemClick uses it to stop the last enabled service being
 * unchecked. Each tap updates the map and count, then rebuilds every row from them.
 */
package com.solrovia.playfi.speaker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.speaker.service.ServiceEntry;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicServiceFragment extends BaseListFragment2 {

    private ApplicationSingleton manager;
    /**
     * Pending per-service choices, separate from the manager's stored settings. Only the Save
     * click copies them across.
     */
    private HashMap<ApplicationSingleton.MusicService, Boolean> enabledServices;
    private List<ServiceEntry> services;
    /**
     * Must equal the number of true values in enabledServices. buildListItems, onItemClick and
     * restoreListState each keep it in step.
     */
    private int enabledCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.manager = ApplicationSingleton.getInstance();

        // A fresh map on every attach, so unsaved toggles are lost unless restoreListState refills
        // them afterwards.
        enabledServices = new HashMap<>();
        services = manager.getServiceInfoList(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(context, container, savedInstanceState);

        Button button = (Button) view.findViewById(R.id.button1);
        button.setText(R.string.Save);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes only services present in the map, which buildListItems adds for every row
                // it builds.
                for (ApplicationSingleton.MusicService service : enabledServices.keySet()) {
                    boolean enabled = enabledServices.get(service);
                    AppLogger.debug(logTag, "OnSave: " + service + ", enabled? " + enabled);
                    manager.setServiceEnabled(service, enabled);
                }

                // Runs after all setServiceEnabled calls, so it acts on the settings just written.
                manager.stopPlaybackOfDisabledServices();

                // Announces the completed save as a broadcast sent through the host context.
                Intent sendUpdateIntent = new Intent();
                sendUpdateIntent.setAction("com.solrovia.playfi.speaker.finish_current_fragment");
                getHostContext().sendBroadcast(sendUpdateIntent);
            }
        });

        return view;
    }

    @Override
    protected void saveListState(Bundle outState, String tagString) {
        super.saveListState(outState, tagString);

        // The pending map is saved so unsaved toggles outlive the fragment being recreated.
        outState.putSerializable("mHashOfEnabledServices", enabledServices);
    }

    @Override
    protected void restoreListState(Bundle savedInstanceState, String tagString) {
        super.restoreListState(savedInstanceState, tagString);

        HashMap<ApplicationSingleton.MusicService, Boolean> temp = (HashMap<ApplicationSingleton.MusicService, Boolean>) savedInstanceState.getSerializable("mHashOfEnabledServices");
        if (temp != null) {
            // putAll overwrites matching keys and keeps any other keys already present. The count
            // below is therefore rebuilt from the merged map rather than adjusted.
            enabledServices.putAll(temp);

            // Recounted from zero. For example, {A: true, B: false, C: true} gives 2.
            enabledCount = 0;
            for (Boolean value : enabledServices.values()) {
                if (Boolean.TRUE.equals(value)) {
                    enabledCount++;
                }
            }
        }
    }

    @Override
    protected List<ListItem> buildListItems() {
        List<ListItem> listItems = new ArrayList<>();

        for (ServiceEntry entry : services) {
            ApplicationSingleton.MusicService service = entry.getService();
            // Asks the manager only for services not yet in the map, so rebuilding the list keeps
            // pending toggles. The count rises only on that first insert, so repeated rebuilds
            // don't count a service twice.
            if (!enabledServices.containsKey(service)) {
                boolean enabled = manager.isServiceEnabled(service);
                enabledServices.put(service, enabled);

                if (enabled) {
                    enabledCount++;
                }
            }

            ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ICON_TEXT_CHECKBOX);
            listItem.setIconResId(entry.getNameResId());
            listItem.setText((CharSequence) entry.getName());
            // The step above guarantees the key exists, so unboxing the Boolean can't meet a
            // missing value.
            listItem.setChecked(enabledServices.get(service));
            // The entry rides on the row so onItemClick can recover which service was tapped.
            listItem.setTag(entry);
            listItems.add(listItem);
        }

        AppLogger.verbose(logTag, "getListDataSet() - mNumberOfActiveServices: " + enabledCount);

        return listItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> view, View parent, int position, long id, ListItem listItem) {
        ServiceEntry entry = (ServiceEntry) listItem.getTag();
        // Rows come from buildListItems, which puts every service into the map first, so this
        // lookup finds a value.
        boolean enabled = enabledServices.get(entry.getService());

        AppLogger.verbose(logTag, "onItemClick() - mNumberOfActiveServices: " + enabledCount + ", currentEnabledState: " + enabled);

        // Refuses to clear the last enabled service. With A and B enabled the count is 2.
        // Unchecking A drops it to 1, and a tap on B then shows the toast and leaves B checked.
        if (enabled && enabledCount <= 1) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.At_least_one_music_service_must_be_selected, Toast.LENGTH_SHORT).show();
        } else {
            if (enabled) {
                enabledCount--;
            } else {
                enabledCount++;
            }

            enabledServices.put(entry.getService(), !enabled);
        }

        // Rebuilds in both branches so each checkbox reflects the map, including a refused tap the
        // widget may already show as toggled.
        refreshServiceList();
    }

    private void refreshServiceList() {
        // Replaces every row with new items built from the current map.
        setListItems(buildListItems());
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Fragment;
    }

    @Override
    protected String getLogTag() {
        return "MusicServiceFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Select_Services_to_Display);
    }

    @Override
    protected boolean isNavigationVisible() {
        return true;
    }
}
