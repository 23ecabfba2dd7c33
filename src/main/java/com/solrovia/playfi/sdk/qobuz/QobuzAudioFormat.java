/*
 * Maps each audio format constant to a fixed integer code and back. The reverse lookup uses a map
 * filled once when the enum class initializes.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.util.HashMap;
import java.util.Map;

public enum QobuzAudioFormat {
    MP3(5),
    CD(6),
    HIGH_RES_96(7),
    HIGH_RES_192(27);
    /**
     * Numeric format id.
     */
    int code;
    private static final Map<Integer, QobuzAudioFormat> CODE_MAP = new HashMap<Integer, QobuzAudioFormat>();

    static {
        // The map is filled here and not in the constructor, because the constants are built
        // before the static map field is assigned.
        for (QobuzAudioFormat audioFormat : QobuzAudioFormat.values()) {
            CODE_MAP.put(audioFormat.getCode(), audioFormat);
        }
    }

    QobuzAudioFormat(int code) {
        this.code = code;
    }

    /**
     * For example, fromCode(27) yields HIGH_RES_192, and a code with no constant, such as 8,
     * throws.
     */
    static QobuzAudioFormat fromCode(int code) {
        QobuzAudioFormat audioFormat = CODE_MAP.get(code);
        if (audioFormat != null) {
            return audioFormat;
        } else {
            throw new IllegalArgumentException("Unknown enum value : " + code);
        }
    }

    int getCode() {
        return code;
    }
}
