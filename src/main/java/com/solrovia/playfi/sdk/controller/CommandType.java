package com.solrovia.playfi.sdk.controller;

/**
 * These constants are used to identify a command from the proxy device drivers.
 *
 */
enum CommandType {
    /** Gateway announce request response.  **/
    ANNOUNCEMENT_RESPONSE_FROM_GATEWAY,

    /**
     * The pulse response from the gateway.
     */
    KEEP_ALIVE_PULSE_FROM_GATEWAY,

    /** This is the keep alive pulse command to a specific gateway. */
    KEEP_ALIVE_PULSE_TO_GATEWAY,

    /**
     * The PairingCommand command, used to do a 'pairing handshake' operation with the gateway.
     */
    PAIRING_REQUEST_COMMAND,

    /**
     * The response to a pairing request.
     */
    PAIRING_RESPONSE,

    /**
     * The command to unpair a device.
     */
    UNPAIR_REQUEST_COMMAND,

    /**
     * The response to an unpair request.
     */
    UNPAIR_RESPONSE,

    /** The 'Link' command was sent to the gateway. */
    LINK_REQUEST_TO_GATEWAY,

    /**
     * The response to a 'Link' command.
     */
    LINK_DEVICE_RESPONSE,

    /** The 'Unlink' command was sent to the gateway. */
    UNLINK_REQUEST_TO_GATEWAY,

    /**
     * The response to an 'Unlink' command.
     */
    UNLINK_DEVICE_RESPONSE,

    /** The 'ChangeDeviceName' command was sent to the gateway including the new device name. */
    CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY,

    /** The response from the gateway to a 'ChangeDeviceName' command. */
    CHANGE_DEVICE_NAME_RESPONSE_FROM_GATEWAY,

    /** This is a request for meta data information. */
    METADATA_REQUEST,

    /** This is a response from a requested metadata response.  */
    METADATA_RESPONSE,

    /** The track has changed. */
    TRACK_CHANGED_COMMAND,

    /** This is a request for the track data. */
    TRACK_DATA_REQUEST,

    /** This is an acknowledgement of the track data.  */
    TRACK_DATA_ACK,

    /** This is the command to the gateway to seek to a different point in the track. */
    TRACK_SEEK_COMMAND_TO_GATEWAY,

    /** This is the request to change the volume. */
    VOLUME_CHANGE_REQUEST,

    /** This is the response to a volume change request. */
    VOLUME_CHANGE_RESPONSE,

    /** This is a command from the gateway to tell the plug-in that the volume was changed manually. */
    MANUAL_VOLUME_CHANGE_FROM_GATEWAY,

    /** This is a command from the gateway to let the plug-in know that the RSSI has been changed. */
    RSSI_CHANGE_FROM_GATEWAY,

    /** The request to pause the audio. */
    PAUSE_THE_AUDIO_REQUEST,

    /** The response to a request to pause the audio. */
    PAUSE_THE_AUDIO_RESPONSE,

    /** The request to resume the audio. */
    RESUME_THE_AUDIO_REQUEST,

    /** The response to a request to resume the audio. */
    RESUME_THE_AUDIO_RESPONSE,

    /** The track reached the end. */
    REACHED_END_OF_TRACK,

    /** This is a message from the PlayFiSdk to have the device play an audio cue. */
    DEVICE_AUDIO_CUE_REQUEST,

    /** This contains a message regarding the device's response to playing the audio cue. */
    DEVICE_AUDIO_CUE_RESPONSE,

    /** The request to update the device. */
    UPDATE_THE_DEVICE_REQUEST,

    /** The response to a request to update the device. */
    UPDATE_THE_DEVICE_RESPONSE,

    /** The request to pair to a device to prepare for an update. */
    PAIRING_FOR_UPDATE_REQUEST_COMMAND,

    /** The response to a request to pair for an update. */
    PAIRING_FOR_UPDATE_RESPONSE,

    /** The request to link to a device to prepare for an update. */
    LINK_FOR_UPDATE_REQUEST_COMMAND,

    /** The response to a request to link for an update. */
    LINK_FOR_UPDATE_RESPONSE,

    /** While update the device, this command is returned at various times to notify the user of its status. */
    UPDATE_STATUS_FROM_GATEWAY,

    /** The request to restart the devices. */
    RESTART_THE_DEVICES_REQUEST_COMMAND,

    /** The response to a request to restart the devices. */
    RESTART_THE_DEVICES_RESPONSE,

    /** the message to send to the connected PlayFi device to switch output to bluetooth audio */
    SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY,

    /** the message to send to the connected PlayFi device to switch output to wifi audio */
    SWITCH_TO_WIFI_AUDIO_TO_GATEWAY,

    /** The message to the connected PlayFi device to switch output to direct stream audio. */
    SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY,

    /** The takeover message, tells user that takeover is happening. */
    UNLINK_DEVICE_TAKEOVER,

    /** * The request for a multichannel setup. */
    MULTICHANNEL_REQUEST,

    /** * The response to a multichannel request. */
    MULTICHANNEL_RESPONSE,

    /** * The request to undo a multichannel setup. */
    UNMULTICHANNEL_REQUEST,

    /** * The response to an unmultichannel request. */
    UNMULTICHANNEL_RESPONSE,

    /** * Notifies the deviceState if the device is taken over and can no longer be connected to. */
    UNPAIR_TAKEOVER,

    /** * Notifies the deviceState that the device is in a power save transition state. */
    POWER_TRANSITION,

    /** The request to recover the device by an update. */
    UPDATE_THE_DEVICE_RECOVERY_REQUEST,

    /** The response to a recovery update request. */
    UPDATE_THE_DEVICE_RECOVERY_RESPONSE,

    /** The request to pause the audio from the MCU. */
    PAUSE_THE_AUDIO_MCU_REQUEST,

    /** The request to resume the audio from the MCU. */
    RESUME_THE_AUDIO_MCU_REQUEST,

    /** This is an indicator that there's mcu data to pass through to the device. */
    MCU_DATA_PASS_THROUGH_REQUEST,

    /** The data pass-through response message. */
    MCU_DATA_PASS_THROUGH_RESPONSE,

      /** This is an indicator that there's an mcu data query to pass through to the device. */
    MCU_DATA_PASS_THROUGH_QUERY_REQUEST,

    /** The data pass-through query response message. */
    MCU_DATA_PASS_THROUGH_QUERY_RESPONSE,

    /** An indicator that a request to input channel switching.*/
    SWITCH_INPUT_CHANNEL_REQUEST,

    /** The response to the channel switching. */
    SWITCH_INPUT_CHANNEL_RESPONSE,

    /** The request to start audio redistribution. */
    START_AUDIO_REDISTRIBUTION_REQUEST,

    /** The response to a request to start audio redistribution. */
    START_AUDIO_REDISTRIBUTION_RESPONSE,

    /** The request to connect a rear channel. */
    REAR_CHANNEL_CONNECT_REQUEST,

    /** The response to a rear channel connect request. */
    REAR_CHANNEL_CONNECT_RESPONSE,

    /** The request to delete a rear channel. */
    REAR_CHANNEL_DELETE_REQUEST,

    /** The response to a rear channel delete request. */
    REAR_CHANNEL_DELETE_RESPONSE,

    TRANSPORT_CONTROL_REQUEST_FROM_GATEWAY,

    /** a change happened from the PlayFI device which triggers a player buffer underrrun.*/
    PLAYER_BUFFER_UNDERRUN,

    /** a change from the PlayFI device which triggers a metadata update event. */
    METADATA_UPDATE_REQUEST,

    /** a change from the PlayFI device which triggers a repeat mode update. */
    REPEAT_MODE_UPDATE_REQUEST,

    /** a change from the PlayFI device which triggers a shuffle mode update. */
    SHUFFLE_MODE_UPDATE_REQUEST,

    /** This is if there is no command.  **/
    NO_COMMAND
}
