/*
 * Shows the SiriusXM sign-up screen, whose call button dials the support number. The CALL_PHONE
 * runtime permission is handled by a PermissionRequest built in onAttach. A click calls right away
 * when checkPermission returns true; otherwise the answer comes back through
 * onRequestPermissionsResult and then the granted callback, which checks again before calling. A
 * denial or a cancelled rationale only shows a toast.
 */
package com.solrovia.playfi.siriusxm.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PermissionRequest;
import com.solrovia.pr5utility.R;

public class SignUpFragment extends Fragment {

	private PermissionRequest permissionRequester;

	@Override
	public void onAttach(Context context) {
		AppLogger.debug("SignUpFragment", "onAttach() ");
		super.onAttach(context);

		PermissionCallbacks permissionCallbacks = new PermissionCallbacks() {
			@Override
			public void onRuntimePermissionsGranted() {
				AppLogger.debug("SignUpFragment", "Permission - onRuntimePermissionsGranted");
				// The permission is checked once more before dialling, so the call goes out only
				// when checkPermission confirms it.
				if (permissionRequester.checkPermission(R.string.SiriusXm_Runtime_Permission_Call_Phone)) {
					placeCall();
				}
			}

			@Override
			public void onRuntimePermissionsDenied() {
				AppLogger.debug("SignUpFragment", "Permission - onRuntimePermissionsDenied");
				Toast.makeText(getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onRuntimePermissionsRationaleCanceled() {
				AppLogger.debug("SignUpFragment", "Permission - onRuntimePermissionsRationaleCanceled");
				// A cancelled rationale is treated the same as a denial and shows the same toast.
				Toast.makeText(getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
			}
		};

		permissionRequester = new PermissionRequest(this, Manifest.permission.CALL_PHONE, permissionCallbacks, false,
				"com.solrovia.playfi.siriusxm.SignUpFragment");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AppLogger.debug("SignUpFragment", "onRequestPermissionsResult() ");
		// This forwarding lets the PermissionRequest learn the user's answer and fire the
		// callbacks set up in onAttach.
		permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		AppLogger.debug("SignUpFragment", "onCreateView() ");
		final FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			final ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
			assert supportActionBar != null;
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setIcon(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));
			supportActionBar.setHomeAsUpIndicator(0);
			supportActionBar.setTitle(getString(R.string.Siriusxm_Sign_Up));
		}
		return inflater.inflate(R.layout.siriusxm_sign_up_layout, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLogger.debug("SignUpFragment", "onActivityCreated() ");
		// The button is bound here because the view from onCreateView exists by this point.
		bindCallButton();
	}

	private void bindCallButton() {
		if (this.getView() != null) {
			final Button call_button = (Button) this.getView().findViewById(R.id.signUp_call_button);
			try {
				TelephonyManager telMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				int simState = telMgr.getSimState();
				// The button is enabled only while the SIM reports SIM_STATE_READY, so a device
				// without a ready SIM cannot start the call.
				call_button.setEnabled(simState == TelephonyManager.SIM_STATE_READY);

				call_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (permissionRequester.checkPermission(R.string.SiriusXm_Runtime_Permission_Call_Phone)) {
							placeCall();
						}
					}
				});
			} catch (Exception e) {
				// Any failure in this setup is printed, and the button keeps its layout state; if
				// the failure comes before the listener is set, the button also has no click
				// handler.
				e.printStackTrace();
			}
		}
	}

	private void placeCall() {
		String nonPaymentNumber = SxmManager.getInstance().getSupportPhone();
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// The support phone string is parsed as-is into the intent data with no scheme added here,
		// and ACTION_CALL dials it without a confirmation screen.
		callIntent.setData(Uri.parse(nonPaymentNumber));

		startActivity(callIntent);
	}
}
