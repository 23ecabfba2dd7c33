package com.solrovia.playfi.widget;

import android.widget.ImageView;

/**
 * Sets the opacity of an image view's image (0 to 255).
 */
public final class ImageAlphaHelper {

    private ImageAlphaHelper() {
    }

    public static void setImageAlpha(ImageView view, int alpha) {
        view.setImageAlpha(alpha);
    }
}
