/*
 * Shows the info screen for one partner. It reads the partner id from its arguments and resolves
 * the title, icon, display name, preference key and app package. It then decorates the host's
 * action bar and fills in the layout's text, checkbox and button. The checkbox writes the
 * hide-message preference that PartnerActivity reads on its next start to decide whether to skip
 * this screen. The button stops the current zone if it is in use, launches the partner app and
 * finishes the host. Setup waits for onActivityCreated because both the view lookups and the
 * action bar go through the host activity.
 */
package com.solrovia.playfi.partner.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.pr5utility.R;

public class PartnerFragment extends Fragment {
    private static String logTag = "com.solrovia.playfi.partner.ui";
    private static String logPrefix = "PartnerFragment - ";

    /**
     * Both singletons are fetched in onActivityCreated and used later by the listeners in
     * setupViews.
     */
    private ApplicationSingleton playFiCore;
    private PlayFiController sdkController;

    private int partnerId;
    /**
     * This field and those below are left at their defaults (0 or null) when the id is missing or
     * not in the switch.
     */
    private int titleRes;
    private int iconRes;
    private String partnerName;
    private String hideMessagePreferenceKey;
    private String partnerPackage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.partner_fragment_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sdkController = PlayFiController.getInstance();
        playFiCore = ApplicationSingleton.getInstance();

        Bundle arguments = getArguments();
        if (arguments != null) {
            partnerId = arguments.getInt("com.solrovia.playfi.partner.partner_id");
            switch (partnerId) {
                case 60001:
                    titleRes = R.string.Tidal;
                    iconRes = R.drawable.tidal_list_icon;
                    // Resolved from the host's resources so it can be substituted into the format
                    // placeholders of the layout texts in setupViews.
                    partnerName = getActivity().getResources().getString(R.string.Tidal);
                    // The key and the package must match PartnerActivity.configurePartner;
                    // otherwise the checkbox and the auto-launch would consult different
                    // preferences or apps.
                    hideMessagePreferenceKey = "com.solrovia.playfi.partner.preference.hide_message_tidal";
                    partnerPackage = "com.aspiro.tidal";
                    break;
                default:
                    break;
            }
        } else {
            AppLogger.error(logTag, logPrefix + "getArguments() was NULL! Arguments should be passed to this Fragment");
            partnerId = -1;
        }

        // Both calls read the fields set above, so they must stay after the switch.
        configureActionBar();
        setupViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Return to previous ActionBar configuration
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getSupportActionBar().setHomeAsUpIndicator(R.drawable.generic_noskin_ic_arrow_back);
        }
    }

    private void configureActionBar() {
        Activity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setTitle(titleRes);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The up indicator is built by combineImages from the small back arrow and iconRes,
            // which is 0 for an unrecognized partner.
            actionBar.setHomeAsUpIndicator(ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, iconRes));
        }
    }

    private void setupViews() {
        Activity parentActivity = getActivity();

        TextView infoTextView = (TextView) parentActivity.findViewById(R.id.text1);
        // The layout text serves as a format string: its current contents are read and partnerName
        // is substituted in. That is why this must run once per inflated view; a second pass would
        // reformat text that was already substituted.
        infoTextView.setText(String.format(infoTextView.getText().toString(), partnerName));

        CheckBox checkBox = (CheckBox) parentActivity.findViewById(R.id.checkBox);
        checkBox.setText(String.format(checkBox.getText().toString(), partnerName));
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not write the preference back.
        checkBox.setChecked(playFiCore.getBooleanPreference(hideMessagePreferenceKey, false));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLogger.verbose(logTag, logPrefix + hideMessagePreferenceKey + " isChecked " + isChecked);
                // Same key PartnerActivity reads; when true, the next launch skips this screen and
                // opens the partner app directly.
                playFiCore.setBooleanPreference(hideMessagePreferenceKey, isChecked);
            }
        });

        Button openButton = (Button) parentActivity.findViewById(R.id.button1);
        openButton.setText(String.format(openButton.getText().toString(), partnerName));
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.verbose(logTag, logPrefix + "onClick for Open " + partnerName);
                openPartnerApp();
            }
        });
    }

    /**
     * Stops the current zone first if it is in use, then hands off to the partner app and finishes
     * the host activity. PartnerActivity.startSpeakerSearch consults LaunchHelper at this point
     * instead.
     */
    private void openPartnerApp() {
        if (sdkController.isZoneInUse(playFiCore.getCurrentZone())) {
            sdkController.stopZone(playFiCore.getCurrentZone());
        }

        ApplicationSingleton.launchExternalApp(getActivity(), partnerPackage);
        getActivity().finish();
    }
}
