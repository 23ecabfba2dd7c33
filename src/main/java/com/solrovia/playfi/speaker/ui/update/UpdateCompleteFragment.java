/*
 * Shows the screen that follows a finished update. It inflates a themed layout, binds its views,
 * sets the action-bar title and a scrolling description, and lets the button open another app. The
 * click wiring comes from the OnClick annotation, applied by the generated binder when
 * onCreateView binds the view, and onDestroyView undoes it.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.pr5utility.R;

/**
 * Fragment class to display the update complete page.
 */
public class UpdateCompleteFragment extends Fragment {

    private static String TAG = "UpdateCompleteFragment";

    @BindView(R.id.image)
    ImageView mDownloadIconView;

    @BindView(R.id.text1)
    TextView mDescriptionView;

    @BindView(R.id.button1)
    Button mUpdateButton;

    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(TAG, "onAttach called");
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug(TAG, "onCreateView called");

        Context context = inflater.getContext();
        // The update theme applies only to this inflation, leaving the activity's own theme as it
        // is.
        Context themedContext = new ContextThemeWrapper(context, R.style.Theme_Update);
        LayoutInflater themedInflater = LayoutInflater.from(themedContext);
        View view = themedInflater.inflate(R.layout.update_fragment_complete, container, false);

        unbinder = ButterKnife.bind(this, view);

        FragmentActivity activity = getActivity();

        // Set label and icon in the toolbar
        if ( activity instanceof AppCompatActivity) {
            // Toolbar
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            assert actionBar != null;
            actionBar.setTitle(R.string.Update_Complete);
            // A transparent drawable fills the icon slot, so no icon shows beside the title.
            actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        }

        // Lets a description longer than its view be scrolled inside the view.
        mDescriptionView.setMovementMethod( ScrollingMovementMethod.getInstance() );

        return view;
    }

    @OnClick(R.id.button1)
    public void launchSolroviaApp() {
        // Asks the application singleton to start the app with a fixed package name. The
        // fragment's own context is passed, so the fragment must still be attached when the button
        // is pressed.
        ApplicationSingleton.launchExternalApp(getContext(), "com.solrovia.playfi");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views and removes the button's listener; a second unbind would throw.
        unbinder.unbind();
    }

}
