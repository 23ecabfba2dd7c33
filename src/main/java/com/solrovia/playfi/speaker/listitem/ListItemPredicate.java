package com.solrovia.playfi.speaker.listitem;

/**
 * Lets the list ask its owner which rows may be selected and whether selection mode is active.
 */
public interface ListItemPredicate {
    /**
     * @param position the position of the item in the list
     * @return true if the item at position can be selected,
     * false if not
     */
    boolean isItemSelectable(ListItem listItem, int position);

    /**
     * @return true if the list is in selection mode
     */
    boolean isSelectionMode();
}
