/*
 * Callback contract with three parameterless action hooks, primary through tertiary.
 */
package com.solrovia.playfi.iheartradio.ui.callbacks;

public interface ActionListener {
    void onPrimaryAction();
    void onSecondaryAction();
    void onTertiaryAction();
}
