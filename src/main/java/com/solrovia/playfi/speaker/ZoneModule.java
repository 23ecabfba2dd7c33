package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ControllerEventListener;
import com.solrovia.playfi.sdk.controller.InputType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.PlayFiGroup;
import com.solrovia.playfi.sdk.controller.ZoneSortOrder;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.listitem.ListItem;
import com.solrovia.playfi.speaker.listitem.ListItemLayout;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The card of the phone's zone: the speakers found, ticked while they play the zone (the first one ticked is the
 * zone's primary, the others are linked to it), and the saved speaker groups, whose speakers a tap puts in the zone.
 * It carries the zone's master volume and the volume of each of its speakers, and says so when the zone's speaker
 * goes off or stops answering.
 */
class ZoneModule extends BaseModule implements ControllerEventListener {

    private final PlayFiController zoneController = PlayFiController.getInstance();
    private final ApplicationSingleton deviceHelper = ApplicationSingleton.getInstance();
    private final GroupConnectionManager groupManager = GroupConnectionManager.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();
    private final ControllerEnums.ZoneType zone;
    // The speaker being paired as the zone's primary, and the speakers to link to it once it is
    private PlayFiDevice pairingDevice;
    private final List<PlayFiDevice> pendingLinks = new ArrayList<>();
    // Where (ms) the zone's track goes on once a new primary is paired, or -1
    private long resumeAt = -1;
    // What the card says of the zone's speaker (off, lost), or null
    private CharSequence zoneMessage;
    private TextView statusText;

    ZoneModule(Activity activity, ViewGroup speakerList, ModuleParams moduleParams) {
        super(activity, speakerList, moduleParams);
        zone = zoneController.getCurrentZone();
    }

    //region Module Lifecycle
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Modular;
    }

    /**
     * The key under which the group that this card connects is kept (GroupConnectionManager).
     */
    @Override
    public String getSessionId() {
        return "ZoneModule - " + zone;
    }

    @Override
    public ViewGroup createModule() {
        ViewGroup view = super.createModule();
        View layout = LayoutInflater.from(context).inflate(R.layout.generic_emptyview_progressbar_textview,
                getContentContainer(), false);
        layout.findViewById(R.id.progress).setVisibility(View.GONE);
        statusText = (TextView) layout.findViewById(R.id.text);
        addContent(layout);
        return view;
    }

    /**
     * Listens to the zone again; a speaker that went off or was lost while the card was away is told as well.
     */
    @Override
    public void resumeModule() {
        zoneController.addControllerEventListener(this);
        ControllerEvent state = zoneController.getZoneState(zone);
        if (state == ControllerEvent.POWER_OFF || state == ControllerEvent.COMMUNICATION_LOST) {
            onControllerEvent(state, null, zone);
        } else if (zoneController.weArePaired(zone)) {
            linkPendingSpeakers();
        }
        refresh();
    }

    @Override
    public void pauseModule() {
        zoneController.removeControllerEventListener(this);
    }

    @Override
    public void destroyModule(boolean deleteSession) {
        zoneController.removeControllerEventListener(this);
    }

    @Override
    public void onSessionIdle() {
    }

    /**
     * Rebuilds the card from the zone and the speakers found now. The zone takes the card's title as its name while
     * it has speakers, so that the speaker bar shows it.
     */
    void refresh() {
        String title = getTitle();
        deviceHelper.setZoneName(isSessionReady() ? title : null, zoneController.getZoneIndex(zone));
        setHeader(ContextCompat.getColor(context, R.color.modular_header_background_color), null, false, title,
                new ArrayList<View>());
        finishHeader();
        statusText.setText(zoneMessage);
        setHeaderVisibility(zoneMessage != null ? View.VISIBLE : View.GONE);
        setListItems(buildListItems());
    }

    /**
     * The group being connected, else the names of the zone's speakers, else the call to choose them.
     */
    private String getTitle() {
        PlayFiGroup group = groupManager.getGroupBeingConnected(getSessionId());
        List<PlayFiDevice> devices = zoneController.getLinkedDevices(zone);
        if (group != null) {
            return group.getName();
        } else if (devices.isEmpty()) {
            return context.getString(R.string.Select_Speakers);
        }
        return namesOf(devices, " / ");
    }

    private static String namesOf(List<PlayFiDevice> devices, String separator) {
        List<String> names = new ArrayList<>();
        for (PlayFiDevice device : devices) {
            names.add(device.getName());
        }
        return TextUtils.join(separator, names);
    }

    /**
     * A row for each speaker found (ticked, with its volume, while in the zone), then the saved groups. With
     * expand/collapse on, a group shows its speakers only while expanded (its menu switches); else always.
     */
    private List<ListItem> buildListItems() {
        List<ListItem> items = new ArrayList<>();
        for (PlayFiDevice device : zoneController.getDevicesInZone(zone, ZoneSortOrder.ALPHABETICAL)) {
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
            item.setTitle(device.getName());
            item.setCheckable(zoneController.isDeviceInZone(device, zone));
            item.setTextResId(getSpeakerVolume(device));
            item.setTag(device);
            items.add(item);
        }
        List<PlayFiGroup> groups = zoneController.getGroups();
        if (!groups.isEmpty()) {
            ListItem header = new ListItem(ListItemLayout.LIST_ITEM_SEPARATOR);
            header.setTitle(context.getString(R.string.Speaker_Groups));
            items.add(header);
        }
        boolean expandable = groupManager.isExpandCollapseEnabled();
        for (PlayFiGroup group : groups) {
            boolean expanded = !expandable || groupManager.isGroupExpanded(zone, group.getGroupId());
            ListItem item = new ListItem(expandable ? ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU
                    : ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT);
            item.setTitle(group.getName());
            item.setSubtitle(expanded ? namesOf(group.getDevices(), ", ") : null);
            item.setIconResId(expanded ? R.menu.zone_group_collapse_menu : R.menu.zone_group_expand_menu);
            item.setTag(group);
            items.add(item);
        }
        return items;
    }
    //endregion

    //region Speaker Selection
    /**
     * A speaker's row takes it out of the zone or puts it in; a group's row puts its speakers in the zone in place of
     * those there.
     */
    @Override
    protected void onItemClick(ViewGroup parent, View view, int position, long id, ListItem item) {
        if (item.getTag() instanceof PlayFiGroup) {
            connectGroup((PlayFiGroup) item.getTag());
        } else if (item.getTag() instanceof PlayFiDevice) {
            // the speaker as it is now, which may have changed since the row was made
            PlayFiDevice device = zoneController.getDevice(((PlayFiDevice) item.getTag()).getId());
            if (device == null) {
                return;
            } else if (zoneController.isDeviceInZone(device, zone)) {
                groupManager.setGroupBeingConnected(null, getSessionId());
                removeFromZone(device);
            } else if (isAvailable(device)) {
                groupManager.setGroupBeingConnected(null, getSessionId());
                addToZone(device);
            }
        }
        refresh();
    }

    private void connectGroup(PlayFiGroup group) {
        List<PlayFiDevice> devices = group.getDevices();
        for (PlayFiDevice device : devices) {
            if (!isAvailable(device)) {
                return;
            }
        }
        if (!devices.isEmpty()) {
            groupManager.setGroupBeingConnected(group, getSessionId());
            moveZoneTo(devices);
        }
    }

    /**
     * Unpairs the zone and puts the speakers in it: the first becomes its primary, the others are linked to it.
     */
    private void moveZoneTo(List<PlayFiDevice> devices) {
        pairingDevice = null;
        pendingLinks.clear();
        zoneController.unpair(zone);
        if (!devices.isEmpty()) {
            addToZone(devices.get(0));
            pendingLinks.addAll(devices.subList(1, devices.size()));
        }
    }

    /**
     * The first speaker becomes the zone's primary; the others are linked to it, once it is paired.
     */
    private void addToZone(PlayFiDevice device) {
        try {
            if (zoneController.weArePaired(zone)) {
                zoneController.linkDevice(device, zone);
            } else if (pairingDevice != null) {
                pendingLinks.add(device);
            } else {
                pairingDevice = device;
                zoneController.pair(device, zone, InputType.PLAY_FI);
            }
        } catch (PlayFiDevice.PlayFiDeviceException e) {
            Toast.makeText(context, R.string.Device_Lost, Toast.LENGTH_SHORT).show();
        }
    }

    private void removeFromZone(PlayFiDevice device) {
        try {
            if (device.equals(zoneController.getPairedDevice(zone))) {
                // a speaker still ticked becomes the primary, the others are linked to it, and the track goes on there
                List<PlayFiDevice> others = zoneController.getLinkedDevices(zone);
                others.remove(device);
                if (!others.isEmpty() && player.isPlaying(zone)) {
                    resumeAt = player.getPosition(zone);
                    player.stop(zone);
                }
                moveZoneTo(others);
            } else {
                zoneController.unlinkDevice(device, zone);
            }
        } catch (PlayFiDevice.PlayFiDeviceException e) {
            Toast.makeText(context, R.string.Device_Lost, Toast.LENGTH_SHORT).show();
        }
    }

    private void linkPendingSpeakers() {
        List<PlayFiDevice> devices = new ArrayList<>(pendingLinks);
        pairingDevice = null;
        pendingLinks.clear();
        for (PlayFiDevice device : devices) {
            addToZone(device);
        }
        if (resumeAt >= 0) {
            player.play(player.getCurrentTrack(zone), player.getMediaType(zone), zone);
            player.seekTo(zone, (int) resumeAt);
            resumeAt = -1;
        }
    }

    /**
     * Refuses, with the session cards' messages, a speaker that is half of a stereo pair, being updated or in a
     * line-in session being edited.
     */
    private boolean isAvailable(PlayFiDevice device) {
        int message = 0;
        if (device.getCategory() == PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES) {
            message = R.string.Break_Stereo_Pair_To_Use_Here;
        } else if (zoneController.isUpdateInProgress(device)) {
            message = R.string.Update_In_Progress;
        } else if (isBeingEdited(device)) {
            message = R.string.This_Speaker_Line_In_Session_Is_Being_Edited;
        }
        if (message != 0) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return message == 0;
    }

    private boolean isBeingEdited(PlayFiDevice device) {
        try {
            return zoneController.isLineInBeingEdited(device);
        } catch (PlayFiDevice.PlayFiDeviceException e) {
            return false;
        }
    }

    @Override
    protected boolean onPopupMenuItemClick(PopupMenu menu, MenuItem item, ListItem listItem, int index) {
        groupManager.setGroupExpanded(zone, ((PlayFiGroup) listItem.getTag()).getGroupId(),
                item.getItemId() == R.id.action_expand);
        refresh();
        return true;
    }
    //endregion

    //region ControllerEventListener
    /**
     * The zone's pairing links the speakers waiting for it; its speaker going off or lost is told on the card, as
     * the session cards tell it.
     */
    @Override
    public void onControllerEvent(ControllerEvent event, String id, ControllerEnums.ZoneType zoneType) {
        if (zoneType != zone) {
            return;
        }
        switch (event) {
            case STATE_PAIRED:
                zoneMessage = null;
                linkPendingSpeakers();
                break;
            case STATE_PAIRING_FAILED:
                pairingDevice = null;
                pendingLinks.clear();
                resumeAt = -1;
                break;
            case POWER_OFF:
                zoneMessage = context.getText(R.string.Speaker) + " "
                        + context.getText(R.string.Power_Transition_End_Message);
                break;
            case COMMUNICATION_LOST:
                zoneMessage = zoneMessage != null ? zoneMessage : context.getText(R.string.Device_Lost);
                break;
            default:
                break;
        }
        refresh();
    }
    //endregion

    //region Volume Control
    @Override
    protected boolean isSessionReady() {
        return zoneController.weArePaired(zone);
    }

    @Override
    protected boolean hasPlaybackControls() {
        return false;
    }

    @Override
    protected boolean hasSpeakerVolumeSlider() {
        return true;
    }

    @Override
    protected SpeakerIconTinter.BackgroundStyle getBackgroundStyle() {
        return SpeakerIconTinter.BackgroundStyle.AUTOMATIC;
    }

    /**
     * A muted zone keeps its volume until it is unmuted.
     */
    @Override
    protected boolean isVolumeLocked() {
        return zoneController.getVolume(zone) == 255;
    }

    @Override
    protected boolean allDevicesAbsoluteVolume() {
        for (PlayFiDevice device : zoneController.getLinkedDevices(zone)) {
            if (device.getVolumeMode() != PlayFiDevice.VolumeMode.ABSOLUTE) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getMasterVolume() {
        return isVolumeLocked() ? zoneController.getMutedVolume(zone) : zoneController.getVolume(zone);
    }

    @Override
    protected int getMasterMaxVolume() {
        return 100;
    }

    @Override
    protected void onMasterVolumeChanged(int level) {
        super.onMasterVolumeChanged(level);
        zoneController.setVolume(level, zone);
    }

    @Override
    protected void onSpeakerVolumeChanged(PlayFiDevice device, int level) {
        super.onSpeakerVolumeChanged(device, level);
        zoneController.setDeviceVolume(device, level);
    }

    @Override
    protected int getSpeakerVolume(PlayFiDevice device) {
        return zoneController.getDeviceVolume(device);
    }

    @Override
    protected int getPreviousVolumeOfDevice(PlayFiDevice device) {
        return getSpeakerVolume(device);
    }
    //endregion
}
