/*
 * Models a surround setup as one device built from the member list it is given, with the front
 * speaker first. The constructor gives each member a channel role by its position. The id and name
 * fall back to the inherited single-device values when the front announces no usable group id or
 * group name. The setup type and channel lookups read that same channel list, which keeps the
 * members' order.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * A surround setup: a front speaker (or receiver) with its rear channel speakers, all announcing the same group id.
 */
public class ExtendedDevice extends PlayFiDevice {

    public enum SetupType {
        SINGLE_REAR_SETUP, TWO_REAR_SETUP, SINGLE_RECEIVER_TWO_REAR_SETUP
    }

    private final List<SpeakerChannel> channels = new ArrayList<>();

    ExtendedDevice(List<DeviceInfo> members) {
        super(members);
        for (int i = 0; i < members.size(); i++) {
            // Roles come from position: index 0 is the master. With exactly two members the other
            // is the rear. With more members, index 1 is left and every later index is right, so
            // three members give MASTER, LEFT, RIGHT.
            SpeakerChannel.ChannelType type = i == 0 ? SpeakerChannel.ChannelType.MASTER_CHANNEL
                    : members.size() == 2 ? SpeakerChannel.ChannelType.REAR_CHANNEL
                    : i == 1 ? SpeakerChannel.ChannelType.LEFT_CHANNEL : SpeakerChannel.ChannelType.RIGHT_CHANNEL;
            channels.add(new SpeakerChannel(members.get(i), type));
        }
    }

    public SetupType getSetupType() {
        // Two channels means one rear. Any other count is treated as two rears, and the front's
        // role tells the receiver case apart.
        if (channels.size() == 2) {
            return SetupType.SINGLE_REAR_SETUP;
        }
        return getRole() == ControllerEnums.DeviceRole.RECEIVER ? SetupType.SINGLE_RECEIVER_TWO_REAR_SETUP
                : SetupType.TWO_REAR_SETUP;
    }

    public List<SpeakerChannel> getChannels() {
        return channels;
    }

    public List<SpeakerChannel> getSpeakerChannels() {
        return channels;
    }

    public String getGroupName() {
        return getPrimary().getGroupName();
    }

    SpeakerChannel getChannel(String deviceIdOrName) {
        for (SpeakerChannel channel : channels) {
            // Matches by id or name, ignoring case; the first match wins, and null means no
            // channel matched.
            if (channel.getDeviceId().equalsIgnoreCase(deviceIdOrName) || channel.getName().equalsIgnoreCase(deviceIdOrName)) {
                return channel;
            }
        }
        return null;
    }

    @Override
    public String getId() {
        String groupId = getPrimary().getGroupId();
        // The text "null" counts as absent, like null and empty, so such a front falls back to the
        // inherited id.
        return groupId == null || groupId.isEmpty() || groupId.equalsIgnoreCase("null") ? super.getId() : groupId;
    }

    @Override
    public String getName() {
        String name = getGroupName();
        return name == null || name.isEmpty() ? super.getName() : name;
    }
}
