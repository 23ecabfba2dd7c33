/*
 * Shows iHeartRadio settings as a fixed list of six rows and turns a tap on each row into an
 * action. buildListItems adds the rows in the same order as the private row constants, and
 * onItemActivated switches on the tapped position against those constants, so both must change
 * together. Account, explicit-content and reset-location taps broadcast intents that are handled
 * elsewhere. The terms, privacy and about rows open browser pages whose URLs come from
 * IHeartRadioManager. The account row shows a log-out entry with the stored OAuth UUID only when
 * that UUID is non-empty and the user is signed in.
 */
package com.solrovia.playfi.iheartradio.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseListFragment2 {

    /**
     * Positions of the rows built in buildListItems, used as case labels in onItemActivated.
     * Adding or reordering a row there means renumbering these.
     */
    private final int accountRow = 0;
    private final int explicitRow = 1;
    private final int locationRow = 2;
    private final int termsRow = 3;
    private final int privacyRow = 4;
    private final int aboutRow = 5;

    private IHeartRadioManager iHeartRadio;
    private String oauthUuid;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected Drawable getActionBarIcon() {
        return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getAppContext().getResources().getString(R.string.Settings);
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.Beats_No_Settings);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        iHeartRadio = IHeartRadioManager.getInstance();
        // The UUID is read from preferences only here, defaulting to "" when missing, so
        // buildListItems sees the value stored at attach time.
        oauthUuid = AppPreferences.getInstance(context).getString("iheartradio_oauthuuid", "");
    }

    @Override
    protected String getLogTag() {
        return "IHeartRadioSettingsFragment";
    }

    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        Intent i= null;

        switch (position) {
            case accountRow:
                // In restricted mode, or for a null item, the account row does nothing. Otherwise
                // the dialog type follows the login state: sign-in/sign-up when signed out, logout
                // when signed in.
                if (!ApplicationSingleton.isRestrictedMode() && (item != null)) {
                    if (!AccountGate.isLoggedIn(getActivity().getApplicationContext())) {
                        i = new Intent();
                        i.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                        i.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.SIGNIN_OR_SIGNUP_DIALOG.getCode());
                        getBroadcastManager().sendBroadcast(i);
                    } else {
                        i = new Intent();
                        i.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                        i.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.LOGOUT_DIALOG.getCode());
                        getBroadcastManager().sendBroadcast(i);
                    }
                }
                break;
            case explicitRow:
                i = new Intent();
                i.setAction("com.solrovia.playfi.iheartradio.settings_explicit_content_fragment");
                getBroadcastManager().sendBroadcast(i);
                break;
            case locationRow:
                i = new Intent();
                i.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                i.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.RESET_LOCATION_DIALOG.getCode());
                // Names this fragment as the sender of the reset-location dialog request.
                i.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", "SettingsFragment");
                getBroadcastManager().sendBroadcast(i);
                break;
            case termsRow:
                // Uri.parse is applied to whatever the manager returns for this URL.
                ApplicationSingleton.getInstance().openBrowser(getActivity(), Uri.parse(iHeartRadio.getTermsUrl()));
                break;
            case privacyRow:
                ApplicationSingleton.getInstance().openBrowser(getActivity(), Uri.parse(iHeartRadio.getPrivacyPolicyUrl()));
                break;
            case aboutRow:
                ApplicationSingleton.getInstance().openBrowser(getActivity(), Uri.parse(iHeartRadio.getAboutUrl()));
                break;
        }
    }

    @Override
    protected List<ListItem> buildListItems() {
        List<ListItem> list = new ArrayList<>();

        // Both conditions are needed for the log-out row: signed in with an empty UUID, or a
        // stored UUID while signed out, both show the sign-up/log-in row. Either way exactly one
        // row goes first, so accountRow stays at 0.
        if (!TextUtils.isEmpty(oauthUuid) && AccountGate.isLoggedIn(getActivity().getApplicationContext())) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
            item.setTitle(getResources().getString(R.string.IHeartRadio_Settings_LogOut));
            item.setSubtitle(oauthUuid);
            list.add(item);
        } else {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
            item.setTitle(getResources().getString(R.string.IHeartRadio_Settings_SignUp_or_LogIn));
            list.add(item);
        }

        // The rest of the rows go in the fixed order explicitRow, locationRow, termsRow,
        // privacyRow, aboutRow, which is positions 1 through 5.
        ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.IHeartRadio_Settings_Explicit_Content));
        list.add(item);

        item = new ListItem(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.IHeartRadio_Settings_Reset_Location));
        list.add(item);

        item = new ListItem(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.IHeartRadio_Settings_Terms_And_Conditions));
        list.add(item);

        item = new ListItem(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.IHeartRadio_Settings_Privacy_Policy));
        list.add(item);

        item = new ListItem(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.IHeartRadio_Settings_About));
        list.add(item);

        return list;
    }
}
