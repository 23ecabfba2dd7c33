/*
 * A mutable record of one list row's display and control state, fixed to a layout type chosen at
 * construction. The constructor fills every field with a sentinel: -1 for resource ids, -666 for
 * numeric values and INVALID for the state. Each setter stores its argument unchecked, and each
 * getter returns the stored field, so a reader must treat a sentinel as "not set". No method here
 * assigns state or badgeResId, so getState and getBadgeResId return the constructor's values.
 */
package com.solrovia.playfi.speaker.listitem;

import android.graphics.drawable.Drawable;

public class ListItem {
    /**
     * The row's role: a device that is primary or linked, busy, in use, none or invalid. A new
     * item starts as INVALID.
     */
    public enum ListItemState {
        NONE, PRIMARY_DEVICE, LINKED_DEVICE, PROGRESS, IN_USE, INVALID
    }

    /**
     * Final, so a row can't change its layout after creation. Code that needs another layout must
     * build a new item.
     */
    private final ListItemLayout itemType;

    private String title;
    private CharSequence subtitle;
    private Drawable icon;
    private String subtext;

    private ListItemState state;

    private int textResId;
    private int iconResId;
    private int subtextResId;
    private int badgeResId;
    private boolean selected;

    private int volume;
    private int rangeMin;
    private int rangeMax;

    private int progress;
    private int secondaryProgress;
    private int progressOffset;
    private int iconLevel;

    private boolean enabled;
    private boolean checkable;
    private boolean checked;
    private boolean pressable;
    private boolean visible;
    private boolean expanded;

    private Object tag;

    /**
     * Only itemType comes from the caller. checkable and pressable are not set here, so they keep
     * Java's default of false until their setters are called.
     */
    public ListItem(ListItemLayout itemType) {
        this.itemType = itemType;

        title = null;
        subtitle = null;
        icon = null;
        subtext = null;
        // -1 marks a resource id that was never set, so readers can tell it apart from a real id.
        iconResId = -1;
        textResId = -1;
        subtextResId = -1;
        badgeResId = -1;
        selected = false;

        // -666 is the "not set" value for volume, range, progress, offset and icon level alike. A
        // caller that stores a real -666 can't be told apart from one that never called the
        // setter.
        volume = -666;
        rangeMin = -666;
        rangeMax = -666;

        progress = -666;
        secondaryProgress = -666;
        progressOffset = -666;
        iconLevel = -666;
        // No method here changes state, so getState reports this value.
        state = ListItemState.INVALID;

        // Rows begin enabled, unchecked, collapsed and visible. A builder only needs to call
        // setters for rows that differ.
        enabled = true;
        checked = false;
        expanded = false;
        visible = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public void setSubtextResId(int subtextResId) {
        this.subtextResId = subtextResId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Both bounds are stored as given, with no check that min is at most max or that volume falls
     * between them.
     */
    public void setRange(int min, int max) {
        this.rangeMin = min;
        this.rangeMax = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
    }

    /**
     * The session module's form: true marks a row whose check box takes the progress offset colour.
     */
    public void setSecondaryProgress(boolean coloured) {
        // Writes the same field as the int overload. getSecondaryProgress then returns 1 or 0, and
        // a later int call replaces it.
        this.secondaryProgress = coloured ? 1 : 0;
    }

    public void setProgressOffset(int progressOffset) {
        this.progressOffset = progressOffset;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setPressable(boolean pressable) {
        this.pressable = pressable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setIconLevel(int level) {
        this.iconLevel = level;
    }

    public String getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getSubtext() {
        return subtext;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getSubtextResId() {
        return subtextResId;
    }

    /**
     * No setter assigns badgeResId, so this returns the constructor's -1.
     */
    public int getBadgeResId() {
        return badgeResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getVolume() {
        return volume;
    }

    public int getRangeMin() {
        return rangeMin;
    }

    public int getRangeMax() {
        return rangeMax;
    }

    public int getProgress() {
        return progress;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public int getProgressOffset() {
        return progressOffset;
    }

    public ListItemState getState() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The tag is an untyped payload. Callers cast it back to whatever type they stored with
     * setTag.
     */
    public Object getTag() {
        return tag;
    }

    public ListItemLayout getItemType() {
        return itemType;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isPressable() {
        return pressable;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getIconLevel() {
        return iconLevel;
    }
}
