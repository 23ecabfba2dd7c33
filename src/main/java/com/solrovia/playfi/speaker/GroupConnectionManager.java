/*
 * Holds shared speaker-screen state in one static instance. The editing session id and a map from
 * module key to the group being connected are both guarded by the instance lock. Per-zone
 * expand/collapse settings live in application preferences instead: expanded group ids are stored
 * as one comma-joined string per zone, which each update reads into an ordered set, changes and
 * writes back. The global expand/collapse switch is a separate boolean preference that defaults to
 * false.
 */
package com.solrovia.playfi.speaker;

import android.text.TextUtils;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiGroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps, for the speaker modules, the session id being edited, the group each zone module is
 * connecting ("ZoneModule - &lt;zone&gt;" keys) and the expand/collapse setting of grouped rows.
 */
public class GroupConnectionManager {

    private static final String EXPAND_COLLAPSE_KEY = "com.solrovia.playfi.speaker.expand_collapse_groups";
    private static final String EXPAND_COLLAPSE_STATE_PREFIX = "com.solrovia.playfi.speaker.expanded_group_";
    private static final GroupConnectionManager INSTANCE = new GroupConnectionManager();

    /**
     * A HashMap keyed by module key. get returns null both for an unknown key and for a key stored
     * with a null group.
     */
    private final Map<String, PlayFiGroup> groupsBeingConnected = new HashMap<>();
    private String editingSessionId;

    public static GroupConnectionManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getEditingSessionId() {
        return editingSessionId;
    }

    public synchronized void setEditingSessionId(String sessionId) {
        editingSessionId = sessionId;
    }

    public synchronized PlayFiGroup getGroupBeingConnected(String moduleKey) {
        return groupsBeingConnected.get(moduleKey);
    }

    public synchronized void setGroupBeingConnected(PlayFiGroup group, String moduleKey) {
        groupsBeingConnected.put(moduleKey, group);
    }

    public boolean isExpandCollapseEnabled() {
        return ApplicationSingleton.getInstance().getBooleanPreference(EXPAND_COLLAPSE_KEY, false);
    }

    public void setExpandCollapseEnabled(boolean enabled) {
        ApplicationSingleton.getInstance().setBooleanPreference(EXPAND_COLLAPSE_KEY, enabled);
    }

    /**
     * Whether the zone module shows the group's speakers; kept for each zone until clearExpandCollapseState.
     */
    public boolean isGroupExpanded(ZoneType zone, String groupId) {
        return expandedGroups(zone).contains(groupId);
    }

    public void setGroupExpanded(ZoneType zone, String groupId, boolean expanded) {
        Set<String> groups = expandedGroups(zone);
        if (expanded) {
            // For example, with "a,b" stored for a zone, adding "c" stores "a,b,c", and removing
            // "a" afterwards stores "b,c".
            groups.add(groupId);
        } else {
            groups.remove(groupId);
        }
        // The key is the prefix followed by the zone's string form. Group ids must not contain
        // commas, because the set is stored comma-joined and split on commas when read.
        ApplicationSingleton.getInstance().setStringPreference(EXPAND_COLLAPSE_STATE_PREFIX + zone,
                TextUtils.join(",", groups));
    }

    private Set<String> expandedGroups(ZoneType zone) {
        // With no stored preference the default gives no ids, so no group starts expanded.
        String groups = ApplicationSingleton.getInstance().getStringPreference(EXPAND_COLLAPSE_STATE_PREFIX + zone, "");
        // LinkedHashSet keeps the stored order and drops duplicates, so expanding an id that is
        // already expanded leaves the stored string unchanged.
        return new LinkedHashSet<>(Arrays.asList(TextUtils.split(groups, ",")));
    }

    /**
     * Forgets which groups were expanded, one preference per zone module.
     */
    public void clearExpandCollapseState() {
        ApplicationSingleton application = ApplicationSingleton.getInstance();
        // Removes the keys for the zones at indices 0 to 3 returned by getZoneByIndex. A zone not
        // among those four keeps its stored setting.
        for (int i = 0; i < 4; i++) {
            application.removePreference(EXPAND_COLLAPSE_STATE_PREFIX + application.getZoneByIndex(i));
        }
    }
}
