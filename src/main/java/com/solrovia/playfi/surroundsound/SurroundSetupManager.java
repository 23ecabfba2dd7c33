/*
 * Static holder for surround screen state and helpers. The state fields are process-wide statics,
 * so every screen and the host activity read and write the same delete and pairing progress,
 * independent of any fragment's lifetime. The remaining methods map a speaker place to its label
 * and title icon and build the layered header image. They also format distances and levels and
 * remember each device's level before muting.
 */
package com.solrovia.playfi.surroundsound;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;

import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * State of the surround screens that outlives one fragment (a rear channel delete in progress, its pairing timer), the
 * names and icons of the speaker places, and the distance and level rules.
 */
public class SurroundSetupManager {
    /**
     * The host activity moves this to PAIRING_IN_PROGRESS_STATE when a delete begins, and back to
     * IDLE_STATE if that pairing call throws.
     */
    public enum SetupState {
        IDLE_STATE, PAIRING_IN_PROGRESS_STATE, REAR_CHANNEL_DELETE_IN_PROGRESS_STATE, REAR_CHANNEL_DELETE_COMPLETE_STATE
    }

    public enum SetupDialogType {
        DELETE_SETUP_DIALOG, DELETE_SURROUND_SETUP_FOR_UPDATE, MANDATORY_CAPRICA_UPDATE_DIALOG, MCU_UPDATE_DIALOG,
        MASTER_CONNECTED_24_WARNING_DIALOG
    }

    /** Levels are 0..100; 255 means muted. */
    static final int MAX_LEVEL = 100;
    static final int MUTED_LEVEL = 255;

    /**
     * Starts idle. Nothing in this class moves it back, so callers reset it themselves.
     */
    private static SetupState setupState = SetupState.IDLE_STATE;
    private static ExtendedDevice pendingDeleteSetup;
    /**
     * Set to 0 by the host activity when a delete's pairing begins.
     */
    private static int pairingCounter;
    private static final Map<String, Integer> storedLevels = new HashMap<>();

    public static SetupState getSetupState() {
        return setupState;
    }

    public static void setSetupState(SetupState state) {
        setupState = state;
    }

    public static ExtendedDevice getPendingDeleteSetup() {
        return pendingDeleteSetup;
    }

    public static void setPendingDeleteSetup(ExtendedDevice setup) {
        pendingDeleteSetup = setup;
    }

    public static int getPairingCounter() {
        return pairingCounter;
    }

    public static void setPairingCounter(int counter) {
        pairingCounter = counter;
    }

    /**
     * Any place other than front, left and right, which here means the stereo rear, gets the rear
     * speaker label.
     */
    public static int getSpeakerTypeName(SpeakerType type) {
        switch (type) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                return R.string.Front;
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
                return R.string.Left_Surround;
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
                return R.string.Right_Surround;
            default:
                return R.string.Rear_Speaker;
        }
    }

    /** The icon that stands for the speaker place in the title bar. */
    public static int getSpeakerTypeColor(SpeakerType type) {
        switch (type) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                return R.drawable.surround_sound_front_select_speaker;
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
                return R.drawable.surround_sound_left_select_speaker;
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
                return R.drawable.surround_sound_right_select_speaker;
            default:
                return R.drawable.surround_sound_receiver_one_speaker_select_receiver;
        }
    }

    /** The base image under a layer that fades between nothing and the highlighted place (layer 1). */
    public static LayerDrawable buildHeaderDrawable(Context context, int baseImage, int overlayImage, boolean crossFade) {
        Drawable overlay = ContextCompat.getDrawable(context, overlayImage);
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                ContextCompat.getDrawable(context, baseImage), overlay});
        transition.setCrossFadeEnabled(crossFade);
        // The bottom layer is the plain base. The top layer starts as a second copy of the base
        // and shows the overlay once its transition runs. With crossFade the first image fades out
        // as the overlay fades in; without it, the overlay fades in over it.
        return new LayerDrawable(new Drawable[]{ContextCompat.getDrawable(context, baseImage), transition});
    }

    /** Distances are in feet. */
    public static String formatDistance(Integer distance, Resources resources) {
        // For example, 8 becomes "8 ft", with digits written in the default locale.
        return String.format(Locale.getDefault(), "%d ft", distance);
    }

    public static String formatLevel(Integer level) {
        // The Integer is unboxed for the comparison. For example, 255 shows as "-" and 40 as
        // "40%".
        return level == MUTED_LEVEL ? "-" : String.format(Locale.getDefault(), "%d%%", level);
    }

    /** The level of a device before it was muted, so that unmuting returns to it. */
    public static int getStoredLevel(String deviceId) {
        Integer level = storedLevels.get(deviceId);
        // A device with no stored level starts at half of MAX_LEVEL, which is 50.
        return level == null ? MAX_LEVEL / 2 : level;
    }

    public static void storeLevel(String deviceId, int level) {
        storedLevels.put(deviceId, level);
    }

    public static boolean isValidLevel(int level, SpeakerType type) {
        // Levels 0..100 are valid for every place, and 255 only for the front speaker. For
        // example, 255 for the left surround is invalid, and 101 is invalid for all places.
        return (level >= 0 && level <= MAX_LEVEL) || (level == MUTED_LEVEL && type == SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
    }
}
