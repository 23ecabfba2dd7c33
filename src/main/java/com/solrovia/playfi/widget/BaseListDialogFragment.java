/*
 * Shows a dialog whose body is a list of rows that the subclass's createMenuItems() supplies again
 * each time the view is built. The final onCreateView may wrap the inflater's context in a theme
 * and hands it to createView. createView fills the items field, builds an adapter over it and
 * forwards each row click, with its item, to onMenuItemClick. Subclass state goes to saveState and
 * comes back through restoreState, both under the key from getDialogTag().
 */
package com.solrovia.playfi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;

import com.solrovia.playfi.widget.list.GenericListAdapter;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog showing a list of {@link ListItem} rows ({@link #createMenuItems()}) under a title, with a footer button.
 */
public abstract class BaseListDialogFragment extends DialogFragment {

    /**
     * The rows backing the adapter; emptied and refilled on every createView, and the source of
     * the item passed to onMenuItemClick.
     */
    private final List<ListItem> items = new ArrayList<>();
    /**
     * Non-null only from createView until onDestroyView, so notifyListChanged does nothing outside
     * that span.
     */
    private GenericListAdapter adapter;

    protected abstract List<ListItem> createMenuItems();

    protected abstract void onMenuItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item);

    /**
     * Both saveState and restoreState get this key, so an override must return the same value
     * across a re-creation.
     */
    protected String getDialogTag() {
        return getClass().getSimpleName();
    }

    /**
     * 0 means no theme: onCreateView then inflates with the inflater's own context.
     */
    protected int getThemeResId() {
        return 0;
    }

    /**
     * Handed to Dialog.setTitle in onCreateDialog; the default passes null.
     */
    protected CharSequence getDialogTitle() {
        return null;
    }

    protected void saveState(Bundle outState, String key) {
    }

    protected void restoreState(Bundle savedInstanceState, String key) {
    }

    /**
     * Needs the fragment attached, since the manager is looked up from getActivity().
     */
    protected LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getDialogTitle());
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a re-created fragment gets a saved Bundle, so restoreState runs only then.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState, getDialogTag());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int theme = getThemeResId();
        // For example, a subclass returning a style resource gets a ContextThemeWrapper around the
        // inflater's context, while the default 0 uses that context as is.
        Context context = theme != 0 ? new ContextThemeWrapper(inflater.getContext(), theme) : inflater.getContext();
        return createView(context, container, savedInstanceState);
    }

    /** Inflates the list with its footer button (R.id.button1) and fills the list. */
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a ListView with id android.R.id.list, since setAdapter is called on
        // it without a check.
        View view = LayoutInflater.from(context).inflate(R.layout.generic_loading_list_with_footer_button, container, false);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Cleared first so a view rebuilt after onDestroyView does not keep the previous build's
        // rows.
        items.clear();
        items.addAll(createMenuItems());
        // Rows report no selection or now-playing state and every action callback declines or does
        // nothing; the last argument is the number of ListItemType constants.
        adapter = new GenericListAdapter(context, items, R.drawable.generic_list_album_art, null,
                new GenericListAdapter.NowPlayingChecker() {
                    @Override
                    public boolean isNowPlaying(ListItem item, int position) {
                        return false;
                    }
                }, new GenericListAdapter.ItemActionListener() {
                    @Override public boolean isItemSelected(ListItem item, int position) { return false; }
                    @Override public boolean onDeleteClick(ListItem item, int position) { return false; }
                    @Override public void onCounterClick(ListItem item, int position, TextView counter) { }
                    @Override public boolean onIncrementTouchDown(ListItem item, int position, TextView counter) { return false; }
                    @Override public boolean onIncrementTouchUp(ListItem item, int position) { return false; }
                    @Override public boolean onDecrementTouchDown(ListItem item, int position, TextView counter) { return false; }
                    @Override public boolean onDecrementTouchUp(ListItem item, int position) { return false; }
                    @Override public boolean onImageClick(ListItem item, int position) { return false; }
                    @Override public boolean hasImageClickListener(ListItem item, int position) { return false; }
                    @Override public boolean onAudioCueClick(ListItem item, int position) { return false; }
                    @Override public boolean onSeekStop(ListItem item, int position, int value) { return false; }
                    @Override public boolean onSeekStart(ListItem item, int position, int value) { return false; }
                    @Override public void onMuteClick(ListItem item, int position) { }
                    @Override public ApplicationSingleton.PaddingSide getMenuListener() { return ApplicationSingleton.PaddingSide.ALL; }
                }, ListItemType.values().length);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes items directly, with no header offset.
                onMenuItemClick(parent, view, position, id, items.get(position));
            }
        });
        return view;
    }

    /** Shows the rows again; rebuilt from createMenuItems() when rebuild is true. */
    protected void notifyListChanged(boolean rebuild) {
        if (adapter != null) {
            // With rebuild false only a redraw is requested, for rows changed in place.
            if (rebuild) {
                adapter.setItems(createMenuItems());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState, getDialogTag());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Released with the view it fed; createView builds a new one.
            adapter.release();
            adapter = null;
        }
    }
}
