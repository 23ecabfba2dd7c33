/*
 * Builds the Amazon settings screen: a radio group of endpoints with a URL field, a save button
 * and a sign-out button. One shared array links each radio button to an endpoint type by position.
 * When the view opens, the current type's ordinal picks the checked button; on save, the checked
 * button's index picks the type. Signing out clears the service session and then announces it on
 * the local broadcast bus.
 */
package com.solrovia.playfi.amazon.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.solrovia.playfi.sdk.amazon.AmazonConfig;
import com.solrovia.playfi.sdk.amazon.AmazonService;
import com.solrovia.pr5utility.R;

/**
 * Amazon settings: the service endpoint (production, the two sandboxes or a typed URL) and signing out.
 */
public class AmazonSettingsFragment extends Fragment {
    /**
     * The order must match the declaration order of AmazonConfig.EndpointType, since index i is
     * the button for values()[i]. Reordering either side pairs buttons with the wrong endpoints.
     */
    private static final int[] ENDPOINT_IDS = {R.id.amazon_endpoint_production, R.id.amazon_endpoint_sandbox_production,
            R.id.amazon_endpoint_sandbox_edge_case, R.id.amazon_endpoint_user_entered};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amazon_settings_fragment, container, false);
        final RadioGroup endpoints = (RadioGroup) view.findViewById(R.id.amazon_endpoint_group);
        final EditText url = (EditText) view.findViewById(R.id.amazon_endpoint_url);
        endpoints.check(ENDPOINT_IDS[AmazonService.getInstance().getEndpointType().ordinal()]);
        view.findViewById(R.id.amazon_endpoint_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < ENDPOINT_IDS.length; i++) {
                    if (ENDPOINT_IDS[i] == endpoints.getCheckedRadioButtonId()) {
                        // The URL text is passed along with every choice, not only the typed-URL
                        // one. If no button id matches, nothing is saved.
                        AmazonService.getInstance().setEndpoint(AmazonConfig.EndpointType.values()[i], url.getText().toString());
                    }
                }
            }
        });
        view.findViewById(R.id.amazon_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmazonService.getInstance().clearSession();
                // The session is cleared before the broadcast, so local receivers of this action
                // already find it gone.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.solrovia.playfi.amazon.signed_out"));
            }
        });
        return view;
    }
}
