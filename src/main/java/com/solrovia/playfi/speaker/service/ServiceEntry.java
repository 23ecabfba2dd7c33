/*
 * An immutable, serializable description of one music service: its names, resources, colours,
 * ordering numbers and launch target. Equality and hashing depend only on the MusicService value,
 * so two entries for the same service are equal even if every other field differs. launchIntent is
 * transient, so default serialization skips it and a deserialized entry holds null there. Several
 * getters near the end read existing fields under other names rather than adding storage.
 */
package com.solrovia.playfi.speaker.service;

import android.app.Activity;
import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.speaker.SpeakerIconTinter;

import java.io.Serializable;

public class ServiceEntry implements Serializable {
    private final ApplicationSingleton.MusicService service;
    private final String name;
    private final String description;
    /**
     * Transient: skipped by Java serialization, so it is null on any copy read back from a stream.
     */
    private final transient Intent launchIntent;
    /**
     * A Class object serializes by name, so this survives serialization, unlike launchIntent.
     */
    private final Class<? extends Activity> activityClass;
    private final String footerText;
    private final int nameResId;
    private final int iconResId;
    private final int descriptionResId;
    private final String key;
    /**
     * Read both by getSortOrder and by getPrimaryColorResId, so both return the same number.
     */
    private final int sortOrder;
    private final int bgColorResId;
    private final int fgColorResId;
    private final int priority;
    private final int requestCode;
    /**
     * Stored as given. getState returns it, and equals ignores it.
     */
    private final SpeakerIconTinter.BackgroundStyle state;

    public ServiceEntry(ApplicationSingleton.MusicService service,
                        String name,
                        String description,
                        Intent launchIntent,
                        Class<? extends Activity> activityClass,
                        String footerText,
                        int nameResId,
                        int iconResId,
                        int descriptionResId,
                        String key,
                        int sortOrder,
                        int bgColorResId,
                        int fgColorResId,
                        int priority,
                        int requestCode,
                        SpeakerIconTinter.BackgroundStyle state) {
        this.service = service;
        this.name = name;
        this.description = description;
        this.launchIntent = launchIntent;
        this.activityClass = activityClass;
        this.footerText = footerText;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.descriptionResId = descriptionResId;
        this.key = key;
        this.sortOrder = sortOrder;
        this.bgColorResId = bgColorResId;
        this.fgColorResId = fgColorResId;
        this.priority = priority;
        this.requestCode = requestCode;
        this.state = state;
    }

    public ApplicationSingleton.MusicService getService() {
        return service;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public String getFooterText() {
        return footerText;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    public String getKey() {
        return key;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getBgColorResId() {
        return bgColorResId;
    }

    public int getFgColorResId() {
        return fgColorResId;
    }

    public int getPriority() {
        return priority;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * The colour and logo names that the session cards use, over the fields in the order that
     * ApplicationSingleton.getServiceInfo fills them.
     */
    public int getLogoResId() {
        // Same value as getIconResId. A change to one changes both.
        return iconResId;
    }

    public int getPrimaryColorResId() {
        // Returns the constructor's sortOrder argument. If sortOrder is 5, getSortOrder and this
        // both return 5.
        return sortOrder;
    }

    public int getPrimaryColorLightResId() {
        // Returns bgColorResId, the same value as getBgColorResId.
        return bgColorResId;
    }

    public int getAccentColorResId() {
        // Returns fgColorResId, the same value as getFgColorResId.
        return fgColorResId;
    }

    public int getTextColorResId() {
        // Returns the priority argument, the same value as getPriority.
        return priority;
    }

    public int getVolumeSliderColorResId() {
        // Returns requestCode, the same value as getRequestCode.
        return requestCode;
    }

    public SpeakerIconTinter.BackgroundStyle getState() {
        return state;
    }

    @Override
    public boolean equals(Object object) {
        // Compares only the service, so name, key and every resource id are ignored. Two entries
        // built for the same service with different names count as equal.
        return object != null && object instanceof ServiceEntry
                && getService().equals(((ServiceEntry)object).getService());
    }

    @Override
    public int hashCode() {
        // Hashes only the service, matching equals, with 0 for a null service.
        return service != null ? service.hashCode() : 0;
    }
}
