/*
 * Maps each Pandora error code's integer value to the string resource shown for it, filled once
 * when the class loads. Every code first gets the general message, and then selected codes are
 * overwritten with their own. The order of the two steps matters: swapping them would leave every
 * code with the general message.
 */
package com.solrovia.playfi.pandora;

import com.solrovia.playfi.sdk.pandora.ErrorCode;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The message (string resource) shown for each Pandora error code value; a code without its own message shows the
 * general one.
 */
public class PandoraErrorMessages {

    /**
     * Keys are getValue() results, not the enum. For example, PLAYBACK_ERROR has no entry of its
     * own below, so it shows the general message. An integer outside ErrorCode's values returns
     * null.
     */
    public static final Map<Integer, Integer> messages = new HashMap<>();

    static {
        for (ErrorCode code : ErrorCode.values()) {
            messages.put(code.getValue(), R.string.Pandora_Error_General);
        }
        messages.put(ErrorCode.INVALID_LOGIN.getValue(), R.string.Pandora_Error_Invalid_Login);
        messages.put(ErrorCode.USER_NOT_ACTIVE.getValue(), R.string.Pandora_Error_User_Not_Active);
        messages.put(ErrorCode.COMPLIMENTARY_PERIOD_ALREADY_IN_USE.getValue(), R.string.Pandora_Error_Trial_Used);
        messages.put(ErrorCode.LICENSING_RESTRICTIONS.getValue(), R.string.Pandora_Error_Licensing);
        messages.put(ErrorCode.ERROR_DEVICE_DISABLED.getValue(), R.string.Pandora_Error_Device_Disabled);
        messages.put(ErrorCode.PARTNER_NOT_SUPPORTED.getValue(), R.string.Pandora_Error_Partner);
        messages.put(ErrorCode.PARTNER_NOT_AUTHORIZED.getValue(), R.string.Pandora_Error_Partner);
        messages.put(ErrorCode.MAX_STATIONS_REACHED.getValue(), R.string.Pandora_Error_Max_Stations);
        messages.put(ErrorCode.STATION_DOES_NOT_EXIST.getValue(), R.string.Pandora_Error_No_Station);
        messages.put(ErrorCode.STATION_NAME_TOO_LONG.getValue(), R.string.Pandora_Error_Name_Too_Long);
        messages.put(ErrorCode.SKIP_LIMIT_REACHED.getValue(), R.string.Pandora_Error_Skip_Limit);
        messages.put(ErrorCode.MAINTENANCE_MODE.getValue(), R.string.Pandora_Error_Maintenance);
        // The five connection failures share one network message.
        for (ErrorCode code : new ErrorCode[]{ErrorCode.CONNECTION_FAILED, ErrorCode.UNKNOWN_HOST, ErrorCode.CONNECTION_TIMEOUT,
                ErrorCode.SOCKET_TIMEOUT, ErrorCode.UNKNOWN_NETWORK_EXCEPTION}) {
            messages.put(code.getValue(), R.string.Pandora_Error_Network);
        }
    }
}
