/*
 * Shows the Spotify Connect screen and sends the user on from it. While its view exists, the
 * action bar shows a Spotify title and a combined back-arrow and Spotify icon; the plain arrow
 * comes back when the view is destroyed. Once the activity is created, setupViews wires two
 * buttons. One launches the Spotify app. The other sends a local broadcast that SpotifyActivity's
 * receiver turns into the groups screen. setupViews also makes one text a tappable link and puts
 * an icon in place of an "[image]" marker in another. The broadcast manager is taken in onAttach,
 * which runs before any button can be clicked.
 */
package com.solrovia.playfi.spotify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.pr5utility.R;

/**
 * PlayFi Fragment that provides a user interface for certain Spotify Connect operations. 
 */

public class SpotifyConnectFragment extends Fragment {
	private static String packageName = "com.solrovia.playfi.spotify";
	private static String logTag = "SpotifyConnectFragment - ";

	private static String spotifyConnectUrl = "http://www.spotify.com/connect";

	private LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			ActionBar ab = ((AppCompatActivity)activity).getSupportActionBar();
			if (ab != null) {
				ab.setTitle(R.string.Spotify);
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setHomeButtonEnabled(true);
				ApplicationSingleton as = ApplicationSingleton.getInstance();
				// The small back arrow and the Spotify icon are merged into one up indicator.
				// onDestroyView puts the plain arrow back, so later screens do not keep this icon.
				ab.setHomeAsUpIndicator(as.combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.modular_icon_spotify));
			}
		}
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.spotify_fragment_connect, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Kept for sendShowGroupsBroadcast. onAttach supplies the activity as context before any
		// view or click exists.
		broadcastManager = LocalBroadcastManager.getInstance(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setupViews finds its views through the activity, so it runs here, after onCreateView has
		// produced the layout.
		setupViews();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			ActionBar ab = ((AppCompatActivity)activity).getSupportActionBar();
			if (ab != null) {
				ab.setHomeAsUpIndicator(R.drawable.generic_noskin_ic_arrow_back);
			}
		}
	}

	/* ------------------------------------------- Helper Methods ------------------------------------------- */

	/**
	 * Sets up the click listeners and texts of the fragment's views.
	 */
	private void setupViews(){
		Activity activity = getActivity();

		// Looked up on the activity rather than the fragment view; the ids come from the
		// spotify_fragment_connect layout.
		Button openSpotifyButton = (Button) activity.findViewById(R.id.button1);
		openSpotifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppLogger.verbose(packageName, logTag + "onClick for Open Spotify");
				ApplicationSingleton.launchSpotifyApp(getActivity());
			}
		});

		Button speakerGroupsButton = (Button) activity.findViewById(R.id.button2);
		speakerGroupsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AppLogger.verbose(packageName, logTag + "onClick for Spotify Speaker Groups");
				sendShowGroupsBroadcast();
			}
		});
		
		TextView spotifyConnectLink = (TextView)activity.findViewById(R.id.link1);
		CharSequence text = spotifyConnectLink.getText();
		// The text from the layout is wrapped in an anchor to spotifyConnectUrl, with the color
		// resource written into the font tag as its int value. LinkMovementMethod makes the anchor
		// respond to taps.
		spotifyConnectLink.setText(Html.fromHtml("<font color=\"" + getResources().getColor(R.color.spotify_link_color) + "\"> <a href=\"" + spotifyConnectUrl + "\">" + text + "</a></font>"));
		spotifyConnectLink.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView text1 = (TextView)activity.findViewById(R.id.text1);
		String resourceString = text1.getText().toString();
		// The layout text carries a format placeholder. It is filled with the bold Open Spotify
		// label and then parsed as HTML so the bold renders.
		text1.setText(Html.fromHtml(String.format(resourceString, "<b>" + getResources().getString(R.string.Open_Spotify) + "</b>")));
				
		TextView bottomText = (TextView)activity.findViewById(R.id.text4);
		CharSequence bottomText2 = bottomText.getText();
		ImageSpan iconSpan = new ImageSpan(activity, R.drawable.spotify_connect_icon);
		
		// The icon replaces exactly the marker's characters. For a marker at 10, the span covers
		// 10 to 17, since "[image]" has 7 characters.
		int index = TextUtils.indexOf(bottomText2, "[image]");
		AppLogger.verbose(packageName, logTag + "index of [image] " + index);
		
		SpannableStringBuilder builder = new SpannableStringBuilder(bottomText2);
		try{
			// If the marker is missing, index is -1 and setSpan throws; the catch logs it and the
			// text is still set, without the icon.
			builder.setSpan(iconSpan, index, index + "[image]".length(), 0);
		} catch(Exception e){
			AppLogger.error(packageName, logTag + "caught exception when setSpan ImageSpan", e);
		}
		bottomText.setText(builder);
	}
	
	private void sendShowGroupsBroadcast() {
		// No target class is set. SpotifyActivity's receiver matches on this action and shows the
		// groups fragment, or queues the intent until the activity resumes.
		Intent showGroupsBroadcast = new Intent();
		showGroupsBroadcast.setAction(SpotifyActivity.sSpotifyGroupsFragmentIntentAction);
		broadcastManager.sendBroadcast(showGroupsBroadcast);
	}
}
