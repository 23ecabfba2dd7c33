/*
 * Shows a spinner with a status line below it that names the current SiriusXM authentication
 * stage. The owner pushes stages in through setLoadingStatus, and the last stage is kept in
 * callbackStatus, saved with the instance state and reapplied in onViewStateRestored so the text
 * survives recreation. The status TextView is built in code rather than in the layout, and it is
 * found again by its android.R.id.text1 id.
 */
package com.solrovia.playfi.siriusxm.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovia.playfi.sdk.siriusxm.SxmTypes;
import com.solrovia.pr5utility.R;

public class LoginProgressFragment extends Fragment {

	private TextView statusText;
	private SxmTypes.AuthStage callbackStatus;

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated through a SiriusXM-themed wrapper, while the status text view
		// further down uses the plain inflater.
		Context contextThemeWrapper = new ContextThemeWrapper(inflater.getContext(),R.style.Theme_SiriusXM);
		FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			final ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
			assert supportActionBar != null;
			supportActionBar.setTitle(R.string.Siriusxm_Log_in);
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setIcon(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));
		}

		LayoutInflater generic_fragment_loading = (LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loadingProgressFragmentLayout = generic_fragment_loading.inflate(R.layout.generic_fragment_icon_loading, container, false);
		RelativeLayout progressContainer = (RelativeLayout) loadingProgressFragmentLayout.findViewById(R.id.progressContainer);
		ProgressBar loadingProgressBar = (ProgressBar) loadingProgressFragmentLayout.findViewById(R.id.loading_progress_bar);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centring the bar in its parent gives the status text a fixed anchor to sit below.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingProgressBar.setLayoutParams(layoutParams);

		TextView emptyEqualizerTextView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
		emptyEqualizerTextView.setText("");
		// This id is how setLoadingStatus finds the view again after the reference is cleared in
		// onDestroyView.
		emptyEqualizerTextView.setId(android.R.id.text1);
		emptyEqualizerTextView.setTextColor(Color.BLACK);

		RelativeLayout.LayoutParams layoutParamsLoaderText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsLoaderText.setMargins(0,20,0,0);
		// The text sits 20 px below the progress bar, centred horizontally inside
		// progressContainer.
		layoutParamsLoaderText.addRule(RelativeLayout.BELOW,R.id.loading_progress_bar);
		layoutParamsLoaderText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressContainer.addView(emptyEqualizerTextView,layoutParamsLoaderText);

		return loadingProgressFragmentLayout;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		if (this.getView() != null) {
			statusText = (TextView) this.getView().findViewById(android.R.id.text1);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("callback_status", callbackStatus);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// Dropping the reference makes setLoadingStatus look up the next view instead of writing
		// to the old one.
		statusText = null;
		super.onDestroyView();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// A stage saved by onSaveInstanceState is shown again on the new view; nothing changes
			// when no stage was saved.
			callbackStatus = (SxmTypes.AuthStage) savedInstanceState.getSerializable("callback_status");
			if (callbackStatus != null) {
				setLoadingStatus(callbackStatus);
			}
		}
	}

	public void setLoadingStatus(SxmTypes.AuthStage status) {
		// The stage is stored before the view check, so a stage that arrives while there is no
		// view is still saved and can be reapplied later.
		callbackStatus = status;
		if (this.getView() != null) {
			// statusText is looked up lazily here because it may not be bound yet, or may have
			// been cleared along with the old view.
			if (statusText == null) {
				statusText = (TextView) this.getView().findViewById(android.R.id.text1);
			}
			// Each of the five stages maps to its own string; any other stage leaves the previous
			// text in place.
			switch (status) {
				case Checking_Credentials:
					statusText.setText(getString(R.string.Checking_Credentials));
					break;
				case Performing_Initial_Authentication:
					statusText.setText(getString(R.string.Performing_Initial_Authentication));
					break;
				case Performing_Complete_Authentication:
					statusText.setText(getString(R.string.Performing_Complete_Authentication));
					break;
				case Performing_Registration_Authentication:
					statusText.setText(getString(R.string.Performing_Registration_Authentication));
					break;
				case Starting_SiriusXM:
					statusText.setText(getString(R.string.Starting_SiriusXM));
					break;
			}
		}
	}
}
