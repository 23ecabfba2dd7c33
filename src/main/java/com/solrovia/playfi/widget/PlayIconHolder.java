/*
 * Looks the icon up once per row view, then only toggles its visibility or starts and stops its
 * drawable. Drawables that are not Animatable are left alone, so a still image also works.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.solrovia.pr5utility.R;

/**
 * The "now playing" icon of a list row (R.id.play_icon); its image animates while the zone plays.
 */
public class PlayIconHolder {

    private final ImageView icon;

    public PlayIconHolder(View row) {
        icon = (ImageView) row.findViewById(R.id.play_icon);
    }

    public void setVisibility(int visibility) {
        icon.setVisibility(visibility);
    }

    public void playAnimation() {
        // Reads the drawable each time, so an image swapped after construction is the one
        // animated.
        Drawable drawable = icon.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public void stopAnimation() {
        Drawable drawable = icon.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }
}
