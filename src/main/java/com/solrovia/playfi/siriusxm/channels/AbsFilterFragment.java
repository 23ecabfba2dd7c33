/*
 * Keeps a stored filter choice of now playing, on demand or both, and lets the user change it
 * through a popup with two check boxes placed below the action bar. onCreate reads the stored
 * choice. The filter menu item shows or hides the popup, and OK writes the new choice to
 * FilterPreferences, calls the subclass's applyFilters, refreshes the menu icon and closes the
 * popup. The refresh layout is disabled while the popup is up and enabled again on dismiss. An
 * open popup and its box states are saved in saveListState and restored in onActivityCreated.
 */
package com.solrovia.playfi.siriusxm.channels;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.solrovia.playfi.siriusxm.FilterPreferences;
import com.solrovia.playfi.siriusxm.ui.SiriusXmDialogs;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.pr5utility.R;

/**
 * Base list fragment that offers a filter popup for choosing which SiriusXM list items are shown.
 */
public abstract class AbsFilterFragment extends ItemListFragment{

    /**
     * Non-null from showFilterPopup until dismissFilterPopup; other methods use its null state to
     * decide whether a popup exists.
     */
    private PopupWindow filterPopup;

    protected FilterPreferences prefs;

    /*
       ---------------- Variables --------------
     */

    protected int filterMode;

    // The check box for showing now playing items.
    private CheckBox nowPlayingCheckBox;

    // The check box for showing on demand items.
    private CheckBox onDemandCheckBox;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new FilterPreferences(getActivity());
        filterMode = prefs.getSelection();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // showFilterPopup assigns the check box fields, so it must run before they are set; the
        // saved states then override the boxes set from the stored preference.
        if (savedInstanceState != null && savedInstanceState.getBoolean("filter_menu_displayed")) {
            showFilterPopup();
            nowPlayingCheckBox.setChecked(savedInstanceState.getBoolean("is_now_playing_checked"));
            onDemandCheckBox.setChecked(savedInstanceState.getBoolean("is_on_demand_checked"));
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        // Pull-to-refresh is only enabled when no popup exists, since the popup turns it off while
        // shown.
        if (getRefreshLayout() != null && filterPopup == null) {
            getRefreshLayout().setEnabled(true);
        }

        return super.createContentView(context, parent, savedInstanceState);
    }

    @Override
    protected void saveListState(Bundle state, String saveKey) {
        // Box states are saved only when the popup is showing; dismissing afterwards also
        // re-enables the refresh layout.
        if (filterPopup != null && filterPopup.isShowing()) {
            state.putBoolean("is_now_playing_checked", nowPlayingCheckBox.isChecked());
            state.putBoolean("is_on_demand_checked", onDemandCheckBox.isChecked());
            state.putBoolean("filter_menu_displayed", true);
            dismissFilterPopup();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.siriusxm_shows_and_ondemand_menu, menu);

        MenuItem initialMenu = menu.findItem(R.id.action_filter);
        // Both selected shows the "off" icon and a single selection shows the "on" icon; any other
        // value keeps the icon from the menu resource.
        if (prefs.getSelection() == FilterPreferences.FilterSelection.BOTH_SELECTED.getValue()) {
            initialMenu.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.sirius_filter_off));
        } else if (prefs.getSelection() == FilterPreferences.FilterSelection.ON_DEMAND_SELECTED.getValue()) {
            initialMenu.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.sirius_filter_on));
        } else if (prefs.getSelection() == FilterPreferences.FilterSelection.NOW_PLAYING_SELECTED.getValue()) {
            initialMenu.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.sirius_filter_on));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_filter:
                // A popup object that exists but is not showing, for example one that was never
                // posted, is rebuilt rather than reused.
                if (filterPopup != null) {
                    if (!filterPopup.isShowing()) {
                        showFilterPopup();
                    } else {
                        dismissFilterPopup();
                    }
                } else {
                    showFilterPopup();
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Checks both filter boxes again and shows the dialog telling users that an empty filter selection is invalid.
     */
    private void showInvalidFiltersDialog(){
        // Rechecking both boxes only changes the popup; nothing is written to prefs until OK is
        // pressed with a valid choice.
        nowPlayingCheckBox.setChecked(true);
        onDemandCheckBox.setChecked(true);

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        broadcastIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", SiriusXmDialogs.DialogType.INVALID_FILTERS.ordinal());
        getBroadcastManager().sendBroadcast(broadcastIntent);
    }

    /**
     * Dismisses the filter dialog popup on the screen.
     *
     * @return True if the popup was actually dismissed, false otherwise.
     */
    public boolean dismissFilterPopup() {
        // Returns false only when there was no popup object to dismiss.
        boolean dismissed = true;

        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;

            if (getRefreshLayout() != null) {
                getRefreshLayout().setEnabled(true);
            }
        } else {
            dismissed = false;
        }

        return dismissed;
    }

    /**
     * Shows filter dialog menu to allow Filter settings changes.
     */
    private void showFilterPopup() {
        LayoutInflater inflater = (LayoutInflater) getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupView = inflater.inflate(R.layout.siriusxm_list_filter_popup_layout, null);

        final Button okBtn = (Button) popupView.findViewById(R.id.btnOK);
        nowPlayingCheckBox = (CheckBox) popupView.findViewById(R.id.chkDisplayNowPlaying);
        onDemandCheckBox = (CheckBox) popupView.findViewById(R.id.chkDisplayOnDemand);

        // The boxes start from the stored choice; a value matching none of the three leaves them
        // as the layout defines them.
        if (this.prefs.getSelection() == FilterPreferences.FilterSelection.BOTH_SELECTED.getValue()) {
            onDemandCheckBox.setChecked(true);
            nowPlayingCheckBox.setChecked(true);
        } else if (this.prefs.getSelection() == FilterPreferences.FilterSelection.ON_DEMAND_SELECTED.getValue()) {
            onDemandCheckBox.setChecked(true);
        } else if (this.prefs.getSelection() == FilterPreferences.FilterSelection.NOW_PLAYING_SELECTED.getValue()) {
            nowPlayingCheckBox.setChecked(true);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If both checkboxes are not checked, then we show a dialog indicating that it cannot be done.
                if (!nowPlayingCheckBox.isChecked() && !onDemandCheckBox.isChecked()) {
                    showInvalidFiltersDialog();
                } else {
                    // With at least one box checked, exactly one branch matches: both checked maps
                    // to BOTH_SELECTED, otherwise the single checked box picks its value.
                    if (nowPlayingCheckBox.isChecked() && onDemandCheckBox.isChecked()) {
                        prefs.setSelection(FilterPreferences.FilterSelection.BOTH_SELECTED.getValue());
                    } else if (nowPlayingCheckBox.isChecked()) {
                        prefs.setSelection(FilterPreferences.FilterSelection.NOW_PLAYING_SELECTED.getValue());
                    } else if (onDemandCheckBox.isChecked()) {
                        prefs.setSelection(FilterPreferences.FilterSelection.ON_DEMAND_SELECTED.getValue());
                    }

                    // The preference is written before applyFilters runs, and
                    // invalidateOptionsMenu makes onCreateOptionsMenu pick the icon for the new
                    // choice.
                    applyFilters();
                    getActivity().invalidateOptionsMenu();
                    dismissFilterPopup();
                }
            }
        });

        filterPopup = new PopupWindow(getAppContext());

        filterPopup.setContentView(popupView);
        filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopup.setOutsideTouchable(false);
        filterPopup.setBackgroundDrawable(new BitmapDrawable());

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Without a view or action bar the popup stays assigned but is never shown, so the next
        // menu tap finds it not showing and builds a new one.
        if (getView() != null && actionBar != null) {
            getView().post(new Runnable() {

                @Override
                public void run() {
                    // The y offset is the action bar height plus 45 pixels, for example 56 + 45 =
                    // 101; running it in a posted Runnable delays the call until the view's
                    // message queue handles it.
                    filterPopup.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, actionBar.getHeight() + 45);

                    if (getRefreshLayout() != null) {
                        getRefreshLayout().setEnabled(false);
                    }
                }
            });
        }
    }   

    /**
     * To be implemented in classes that implement the AbsFilterFragment class, it is used to get and apply the
     * appropriate item list filter(s) for the Generic list view.
     */
    protected abstract void applyFilters();
}
