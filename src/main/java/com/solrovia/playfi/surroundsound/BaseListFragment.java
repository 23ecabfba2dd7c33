/*
 * Base for list screens that build their whole view in code: a themed FrameLayout holding a
 * ListView, an optional empty view and an optional bottom-end image button. Subclasses supply the
 * rows, theme, title and navigation icon. They override the no-op hooks for clicks, long clicks,
 * popup menus, the button and the surround dialogs. The adapter is attached in onActivityCreated
 * and refilled from buildListItems on every onResume, so the rows reflect the current state each
 * time the screen comes back. AudioCueTask lets subclasses play a speaker's tone off the main
 * thread.
 */
package com.solrovia.playfi.surroundsound;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen of the surround sound steps: rows built by buildListItems (title, subtitle, icon, popup menu), an
 * optional add button, the title and back icon in the action bar, and the confirmations of the surround dialogs.
 */
public abstract class BaseListFragment extends Fragment {
    /**
     * Process-wide singletons made available to subclasses.
     */
    protected final UpdateManager updateChecker = UpdateManager.getInstance();
    protected final ApplicationSingleton settingChangeMonitor = ApplicationSingleton.getInstance();

    private ListView listView;
    private ImageButton floatingActionButton;
    private ArrayAdapter<ListItem> adapter;

    /**
     * Called on every onResume, and the returned list replaces all current rows.
     */
    protected abstract List<ListItem> buildListItems();

    protected abstract int getThemeResId();

    protected abstract String getLogTag();

    protected abstract CharSequence getTitle();

    protected abstract Drawable getNavigationIcon();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater's context is wrapped with the subclass theme, so every view created in code
        // below takes that theme.
        return createContentView(new ContextThemeWrapper(inflater.getContext(), getThemeResId()), container, savedInstanceState);
    }

    /**
     * A hook between the framework call and view building. By default it goes straight to the
     * Context overload below.
     */
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(context, container, savedInstanceState);
    }

    protected View onCreateView(final Context context, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(context);
        listView = new ListView(context);
        root.addView(listView);
        // While the adapter has no rows, the ListView shows the empty view in place of the list.
        // There is no empty view by default.
        View emptyView = createEmptyView(LayoutInflater.from(context));
        if (emptyView != null) {
            root.addView(emptyView);
            listView.setEmptyView(emptyView);
        }
        if (isFloatingActionButtonEnabled()) {
            floatingActionButton = new ImageButton(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            // These margins are raw pixel values.
            params.setMargins(32, 32, 32, 32);
            root.addView(floatingActionButton, params);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFloatingActionButtonClick(v);
                }
            });
        }
        // Layout id 0 is never inflated because getView builds each row itself. convertView is
        // ignored, so a row is built anew every time it is shown.
        adapter = new ArrayAdapter<ListItem>(context, 0, new ArrayList<ListItem>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return createRow(context, getItem(position), position);
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseListFragment.this.onItemClick(parent, view, position, id, (ListItem) parent.getItemAtPosition(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is not handed on, and the long click is left unconsumed.
                ListItem item = (ListItem) parent.getItemAtPosition(position);
                return item != null && BaseListFragment.this.onItemLongClick(item, position);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here rather than at view creation, while the rows arrive from
        // onResume.
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getTitle());
            actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
            // A subclass can drop the back arrow through isHomeAsUpEnabled or replace it through
            // getNavigationIcon.
            actionBar.setHomeAsUpIndicator(getNavigationIcon());
        }
        // Rebuilding on each resume means changes made on screens above show up when the user
        // returns.
        setListItems(buildListItems());
    }

    private View createRow(Context context, final ListItem item, final int position) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(24, 16, 24, 16);
        TextView text = new TextView(context);
        // A subtitle, when present, goes on a second line of the same text view.
        text.setText(item.getSubtitle() == null ? item.getTitle() : item.getTitle() + "\n" + item.getSubtitle());
        text.setCompoundDrawablesWithIntrinsicBounds(item.getImageDrawable(), null, null, null);
        text.setCompoundDrawablePadding(16);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // A menu resource of 0 means the row gets no popup menu button.
        if (item.getMenuResId() != 0) {
            final ImageButton menuButton = new ImageButton(context);
            menuButton.setImageResource(android.R.drawable.ic_menu_more);
            // The button is not focusable so that the list's item clicks and long clicks still
            // reach the row.
            menuButton.setFocusable(false);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                    popupMenu.inflate(item.getMenuResId());
                    // Called after inflating and before showing, so a subclass can hide or change
                    // items for this particular row.
                    onPreparePopupMenu(popupMenu, item, position);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            return onPopupMenuItemClick(popupMenu, menuItem, item, position);
                        }
                    });
                    popupMenu.show();
                }
            });
            row.addView(menuButton);
        }
        return row;
    }

    protected void setListItems(List<ListItem> items) {
        // The adapter is null until the view is created, so calls made before that are dropped.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(items);
        }
    }

    protected void updateListItems(List<ListItem> items) {
        setListItems(items);
    }

    protected ListView getListView() {
        return listView;
    }

    protected Context getFragmentContext() {
        return getActivity();
    }

    /**
     * The application context stays usable after the activity is gone. This returns null once the
     * fragment is detached.
     */
    protected Context getSafeContext() {
        return getActivity() != null ? getActivity().getApplicationContext() : null;
    }

    protected LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(getActivity());
    }

    protected View createEmptyView(LayoutInflater inflater) {
        return null;
    }

    protected boolean isHeaderEnabled() {
        return false;
    }

    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    protected boolean isFloatingActionButtonEnabled() {
        return false;
    }

    /**
     * Precondition: isFloatingActionButtonEnabled returned true and the view has been created;
     * otherwise the button field is null.
     */
    protected void setFloatingActionButtonIcon(int resId) {
        floatingActionButton.setImageResource(resId);
    }

    /**
     * The default click path forwards to onListItemClicked, so a subclass may override either one.
     */
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        onListItemClicked(parent, view, position, id, item);
    }

    protected void onListItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
    }

    protected boolean onItemLongClick(ListItem item, int position) {
        return false;
    }

    protected void onPreparePopupMenu(PopupMenu popupMenu, ListItem item, int position) {
    }

    protected boolean onPopupMenuItemClick(PopupMenu popupMenu, MenuItem menuItem, ListItem item, int position) {
        return false;
    }

    protected void onFloatingActionButtonClick(View view) {
    }

    protected void onDeviceSelected(PlayFiDevice device) {
    }

    protected void onDeleteSetupConfirmed(PlayFiDevice setup) {
    }

    protected void onDeleteSetupForUpdate(PlayFiDevice setup) {
    }

    protected void showSetupDialog(SurroundSetupManager.SetupDialogType type, PlayFiDevice device) {
        setupDialog(type, device);
    }

    /** Delete dialogs ask first and then call back; the others tell why the speaker can't be used yet. */
    protected void setupDialog(final SurroundSetupManager.SetupDialogType type, final PlayFiDevice device) {
        // Every dialog is titled with the device's name.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(device.getName());
        switch (type) {
            case DELETE_SETUP_DIALOG:
            case DELETE_SURROUND_SETUP_FOR_UPDATE:
                // The two delete types share their buttons and differ only in message and in the
                // callback run on OK. Cancel just dismisses.
                builder.setMessage(type == SurroundSetupManager.SetupDialogType.DELETE_SETUP_DIALOG
                        ? R.string.surround_delete_setup_message : R.string.surround_delete_for_update_message)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (type == SurroundSetupManager.SetupDialogType.DELETE_SETUP_DIALOG) {
                                    onDeleteSetupConfirmed(device);
                                } else {
                                    onDeleteSetupForUpdate(device);
                                }
                            }
                        });
                break;
            case MASTER_CONNECTED_24_WARNING_DIALOG:
                builder.setMessage(R.string.surround_24g_warning_message).setPositiveButton(android.R.string.ok, null);
                break;
            // MANDATORY_CAPRICA_UPDATE_DIALOG and MCU_UPDATE_DIALOG land here and get one shared
            // message with an OK that only dismisses.
            default:
                builder.setMessage(R.string.surround_update_required_message).setPositiveButton(android.R.string.ok, null);
                break;
        }
        builder.show();
    }

    /** Plays the speaker's test tone so the user can tell which speaker a row is. */
    protected class AudioCueTask extends AsyncTask<Void, Void, Boolean> {
        private final PlayFiDevice device;

        public AudioCueTask(PlayFiDevice device) {
            this.device = device;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // 50 is passed through as given. The call's Boolean becomes the task result, and a
                // device exception gives false.
                return PlayFiController.getInstance().playAudioCue(device, 50);
            } catch (PlayFiDevice.PlayFiDeviceException e) {
                return false;
            }
        }
    }
}
