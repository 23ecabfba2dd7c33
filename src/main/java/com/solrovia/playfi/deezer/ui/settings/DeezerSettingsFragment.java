/*
 * Shows a two-row settings list for the Deezer session: a row with the signed-in user's name that
 * does nothing when tapped, and a sign-out row. Tapping sign-out does not log out here; it
 * broadcasts an intent asking for a confirmation dialog tagged with the LOGOUT alert task. The
 * session singleton is fetched in onAttach, so building the rows and the dialog must happen after
 * the fragment is attached.
 */
package com.solrovia.playfi.deezer.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.deezer.ui.DeezerAlertTasks;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

public class DeezerSettingsFragment extends BaseListFragment2 {

    private DeezerManager session;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getUserName dereferences this field, so the list and the dialog depend on this
        // assignment having run.
        session = DeezerManager.getInstance();
    }

    @Override
    protected List<ListItem> getListItems() {
        ArrayList<ListItem> result = new ArrayList<ListItem>();
        // account item, no action on click
        ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getUserName());
        result.add(item);
        // clickable logout item
        item = new ListItem(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getString(R.string.Deezer_Sign_Out));
        result.add(item);
        return result;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        switch (position) {
            // Position 1 is the sign-out row, added second in getListItems. Position 0, the
            // account row, falls to default and is ignored, so reordering the rows means changing
            // this index.
            case 1:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Show the logout dialog
     */
    private void showLogoutDialog() {
        Intent alertIntent = new Intent();
        alertIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Deezer_Sign_Out));
        // The localized message is a format string whose placeholder receives the user name, or an
        // empty string when the current user cannot be read.
        alertIntent.putExtra("alert_dialog_message", String.format(getString(R.string.Deezer_Sign_Out_message), getUserName()));
        alertIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK).toUpperCase());
        alertIntent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        alertIntent.putExtra("alert_dialog_task_enum", DeezerAlertTasks.AlertTask.LOGOUT);
        alertIntent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
        // The fragment does not wait for an answer; the title, button texts and the LOGOUT task
        // travel only in the broadcast extras.
        getAppContext().sendBroadcast(alertIntent);
    }

    /**
     * The signed-in user's name, which the account row and the sign-out message show.
     */
    private String getUserName() {
        try {
            return session.getCurrentUser().getUserName();
        } catch (DeezerException e) {
            return "";
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Settings);
    }

    @Override
    protected String getFragmentTag() {
        return "DeezerSettingsFragment";
    }

    @Override
    protected int getTheme() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    protected boolean isActionBarVisible() {
        return true;
    }
}
