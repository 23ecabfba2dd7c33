package com.solrovia.playfi.speaker.ui.group;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.PlayFiGroup;
import com.solrovia.playfi.speaker.GroupConnectionManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Applies a zone list to a group in the background. It deletes, edits or creates the group, or
 * rejects an empty new group.
 */
public class GroupLoader extends AsyncTaskLoader {

    private PlayFiController controller = PlayFiController.getInstance();

    private final String zoneName;
    private final ArrayList<PlayFiDevice> zones;
    private final PlayFiGroup group;

    /**
     * Constructor for the GroupLoader.
     *
     * @param context The Context of the Async Task.
     * @param zoneName The String zone name of the Group.
     * @param zones The zones in the Group.
     * @param group The group currently set up. null if no group.
     */
    public GroupLoader(Context context, String zoneName, ArrayList<PlayFiDevice> zones, PlayFiGroup group) {
        super(context);
        this.zoneName = zoneName;
        this.zones = zones;
        this.group = group;
    }

    /**
     * Result codes: 0 success, including edit and delete; 1 no group and no zones; 2 create
     * failed; 3 delete failed; 4 edit failed.
     */
    public Integer computeResultCode() {
        int resultCode = 0; // RESULTCODE_SUCCESS

        AppLogger.verbose("PlayFiGroupAsyncTaskLoader", "loadInBackground called");

        // An existing group left with no zones is deleted rather than edited.
        if(group != null && zones.size() == 0) {
            if (PlayFiController.getInstance().deleteGroup(group.getGroupId())) {
                //Delete the Group because all the zones have been removed.
                GroupConnectionManager groupConnectionManager = GroupConnectionManager.getInstance();
                ApplicationSingleton application = ApplicationSingleton.getInstance();

                // Scans zone indexes 0 to 3 for the slot whose pending connection is this group
                // and clears it. The key must match the one used when that group was set.
                for (int zoneIndex = 0; zoneIndex < 4; zoneIndex++) {
                    String currentPlayfiZoneKey = "ZoneModule - " + application.getZoneByIndex(zoneIndex);
                    PlayFiGroup connectingGroup;
                    try {
                        connectingGroup = groupConnectionManager.getGroupBeingConnected(currentPlayfiZoneKey);
                    } catch (IllegalStateException exception) {
                        AppLogger.error("PlayFiGroupAsyncTaskLoader", "Group Delete - Caught IllegalStateException on getGroupBeingConnected"
                                + " for " + currentPlayfiZoneKey);
                        // A slot whose lookup throws is skipped, and the scan continues with the
                        // next index.
                        continue;
                    }
                    if (connectingGroup != null &&
                            connectingGroup.getGroupId().contentEquals(group.getGroupId())) {
                        try {
                            groupConnectionManager.setGroupBeingConnected(null, currentPlayfiZoneKey);
                            break;
                        } catch (IllegalStateException exception) {
                            AppLogger.error("PlayFiGroupAsyncTaskLoader", "Group Delete - Caught IllegalStateException on setGroupBeingConnected"
                                    + " for " + currentPlayfiZoneKey);
                            // The scan stops at the first matching slot whether clearing succeeds
                            // or throws.
                            break;
                        }
                    }
                }
            } else {
                resultCode = 3; // group deletion failed
            }
        } else if (group != null) {
            //Compare the Group and Zones to get the zones added/removed
            LinkedHashSet<PlayFiDevice> zonesRemoved = new LinkedHashSet<>();
            // Set differences use PlayFiDevice equality. For example, group {A, B} with zones {B,
            // C} gives removed {A} and added {C}.
            zonesRemoved.addAll(group.getZones());
            zonesRemoved.removeAll(zones);

            LinkedHashSet<PlayFiDevice> zonesAdded = new LinkedHashSet<>();
            zonesAdded.addAll(zones);
            zonesAdded.removeAll(group.getZones());

            //If there is anything to update, a Group edit needs to be performed.
            if (zonesRemoved.size() != 0 || zonesAdded.size() != 0) {
                try {
                    controller.editGroup(group, zones);
                } catch (PlayFiDevice.PlayFiDeviceException exception) {
                    resultCode = 4; // group edit failed
                }
            }
        } else if (zones.size() > 0) {
            //Create the group with the provided zones.
            boolean createSuccess = false;

            try {
                // createSuccess stays false if this throws, which yields result 2.
                createSuccess = controller.createGroup(zoneName, zones);
            } catch (PlayFiDevice.PlayFiDeviceException exception) {

            }

            if (!createSuccess) {
                resultCode = 2; // RESULTCODE_GROUP_CREATE_FAILED
            }
        } else {
            // There is no group and no zones, so there is nothing to create.
            resultCode = 1; // RESULTCODE_EMPTY_GROUP
        }

        return resultCode;
    }

    /**
     * Returns the result code boxed as an Integer.
     */
    @Override public Object loadInBackground() {
        return computeResultCode();
    }

}
