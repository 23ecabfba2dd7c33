package com.solrovia.playfi.amazon.ui.settings;

/**
 * Marks the Settings row of the Amazon root list.
 */
public class SettingsItem {
}
