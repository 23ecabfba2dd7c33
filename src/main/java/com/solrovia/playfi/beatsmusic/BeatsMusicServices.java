package com.solrovia.playfi.beatsmusic;

import android.content.Context;

import com.solrovia.playfi.beatsmusic.ui.LikeController;

/**
 * Hands the Beats Music screens their shared helpers.
 */
public class BeatsMusicServices {

    private static final BeatsMusicServices instance = new BeatsMusicServices();

    public static BeatsMusicServices getInstance() {
        return instance;
    }

    /** The like / dislike helper for the screen of the given context. */
    public LikeController getLikeController(Context context) {
        return new LikeController(context);
    }
}
