/*
 * Static helpers that colour drawables and seek bars, and pick the Wi-Fi signal icon for a
 * speaker. tintForBackground chooses white or black for a background and passes that colour to
 * tint.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.SeekBar;
import android.widget.Toast;

import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.pr5utility.R;

/**
 * Tints speaker, header and control icons.
 */
public class SpeakerIconTinter {

    /**
     * How an icon on a coloured background is tinted: DARK_BACKGROUND always in white, AUTOMATIC in
     * white or black after the background's luminance.
     */
    public enum BackgroundStyle {
        AUTOMATIC, DARK_BACKGROUND
    }

    public static Drawable tint(Drawable drawable, int color) {
        // mutate() keeps the tint off other drawables that share the same state, and wrapping lets
        // DrawableCompat tint on older API levels.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable tintForBackground(Context context, int backgroundColor, Drawable drawable, BackgroundStyle style) {
        // Luminance runs from 0 to 1, and below 0.5 counts as dark. A black background (0) gets a
        // white icon and a white background (1) gets a black one.
        boolean dark = style == BackgroundStyle.DARK_BACKGROUND || ColorUtils.calculateLuminance(backgroundColor) < 0.5;
        return tint(drawable, dark ? Color.WHITE : Color.BLACK);
    }

    public static void tintSeekBar(SeekBar seekBar, int color) {
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The thumb may be null, so it is checked; the progress drawable is not.
        if (seekBar.getThumb() != null) {
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * @param signalStrength The speaker's Wi-Fi RSSI in dBm, 0 when it has not reported one.
     */
    public static int getSignalStrengthIcon(int signalStrength) {
        // With four levels, calculateSignalLevel returns 0 to 3; for example, -50 dBm gives 3. A
        // reading of 0 skips the call and goes straight to level 0.
        switch (signalStrength == 0 ? 0 : WifiManager.calculateSignalLevel(signalStrength, 4)) {
            case 3:
                return R.drawable.speaker_signal_strength_3;
            case 2:
                return R.drawable.speaker_signal_strength_2;
            case 1:
                return R.drawable.speaker_signal_strength_1;
            default:
                return R.drawable.speaker_signal_strength_0;
        }
    }

    public static void showSkipUnavailableToast(Context context, PlayerTypes.MediaType mediaType) {
        Toast.makeText(context, R.string.speaker_skip_unavailable, Toast.LENGTH_SHORT).show();
    }
}
