package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.listitem.ListItem;
import com.solrovia.playfi.speaker.listitem.ListItemLayout;
import com.solrovia.playfi.speaker.views.StaticList;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of the speaker screen: a header (icon, title, accessories such as the close button, and
 * the track metadata below them), a hairline, a sub-header, the master volume slider, a content
 * area (status text and progress) and the speaker rows. Subclasses fill it and react to taps, row
 * menus and slider moves; the host that shows the cards is reached through {@link #sessionHelper}.
 */
abstract class BaseModule {

    /**
     * What a module asks of the screen that shows it.
     */
    interface SessionHelper {
        void closeModule(String sessionId);

        void replaceSessionId(String oldSessionId, String newSessionId);

        void refreshMultiroomSession(String primaryDeviceId);

        void startUpdate(UpdateStatus status, String sessionId);

        void startExtendedUpdate(String sessionId);

        void onZonePaired(ControllerEnums.ZoneType zoneType);

        void onZoneUnpaired(ControllerEnums.ZoneType zoneType);

        void onCommunicationLost(String sessionId);

        void onTakenOver(String sessionId);

        void onRedistributionStopped(String sessionId);

        void onInputSourcesFetched(String primaryDeviceId);
    }

    protected final Context context;
    protected final SessionHelper sessionHelper;
    private final List<ListItem> listItems = new ArrayList<>();
    private final RowAdapter rowAdapter = new RowAdapter();
    private ViewGroup moduleView;
    private ViewGroup headerContainer;
    private ViewGroup subHeaderContainer;
    private ViewGroup contentContainer;
    private ViewGroup accessoryContainer;
    private StaticList speakerList;
    private SeekBar masterVolume;

    BaseModule(Activity activity, ViewGroup speakerList, ModuleParams moduleParams) {
        this.context = activity;
        this.sessionHelper = moduleParams.sessionHelper;
    }

    //region Subclass hooks
    protected abstract int getThemeResId();

    public abstract String getSessionId();

    public abstract void resumeModule();

    public abstract void pauseModule();

    public abstract void destroyModule(boolean deleteSession);

    public abstract void onSessionIdle();

    protected abstract void onItemClick(ViewGroup parent, View view, int position, long id, ListItem item);

    protected abstract boolean isSessionReady();

    protected abstract boolean hasPlaybackControls();

    protected abstract boolean hasSpeakerVolumeSlider();

    protected abstract SpeakerIconTinter.BackgroundStyle getBackgroundStyle();

    protected abstract boolean isVolumeLocked();

    protected abstract boolean allDevicesAbsoluteVolume();

    protected abstract int getMasterVolume();

    protected abstract int getMasterMaxVolume();

    protected abstract int getSpeakerVolume(PlayFiDevice device);

    protected abstract int getPreviousVolumeOfDevice(PlayFiDevice device);

    protected abstract boolean onPopupMenuItemClick(PopupMenu menu, MenuItem item, ListItem listItem, int index);

    protected void onMasterVolumeChanged(int level) {
        masterVolume.setProgress(level);
    }

    protected void setMasterVolumeLevelToItsPreviousLevel() {
        masterVolume.setProgress(getMasterVolume());
    }

    protected void onSpeakerVolumeChanged(PlayFiDevice device, int level) {
        for (ListItem item : listItems) {
            if (device.equals(item.getTag())) {
                item.setTextResId(level);
            }
        }
    }

    protected boolean onListItemAction(ListItem item, int command) {
        return false;
    }

    protected boolean weArePlaying() {
        return isSessionReady();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
    //endregion

    //region Module view
    /**
     * Inflates the card in the subclass's theme.
     */
    public ViewGroup createModule() {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, getThemeResId()));
        moduleView = (ViewGroup) inflater.inflate(R.layout.speaker_module, null, false);
        headerContainer = (ViewGroup) moduleView.findViewById(R.id.module_header);
        accessoryContainer = (ViewGroup) moduleView.findViewById(R.id.module_accessories);
        subHeaderContainer = (ViewGroup) moduleView.findViewById(R.id.module_sub_header);
        contentContainer = (ViewGroup) moduleView.findViewById(R.id.module_content);
        masterVolume = (SeekBar) moduleView.findViewById(R.id.module_master_volume);
        masterVolume.setOnSeekBarChangeListener(new VolumeListener(null));
        speakerList = (StaticList) moduleView.findViewById(R.id.module_list);
        speakerList.setAdapter(rowAdapter);
        speakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseModule.this.onItemClick(speakerList, view, position, id, listItems.get(position));
            }
        });
        return moduleView;
    }

    public ViewGroup getModuleView() {
        return moduleView;
    }

    protected ViewGroup getHeaderContainer() {
        return headerContainer;
    }

    protected ViewGroup getSubHeaderContainer() {
        return subHeaderContainer;
    }

    protected ViewGroup getContentContainer() {
        return contentContainer;
    }

    protected void addContent(View view) {
        contentContainer.addView(view);
    }

    protected void addSubHeader(View view) {
        subHeaderContainer.addView(view);
    }

    protected void clearSubHeader() {
        subHeaderContainer.removeAllViews();
    }

    /**
     * Drops the track metadata and the accessories, so the header is built anew.
     */
    protected void clearHeaders(Activity activity) {
        removeMetaDataView();
        accessoryContainer.removeAllViews();
    }

    protected void removeMetaDataView() {
        View metaData = headerContainer.findViewById(R.id.metadata_control_container);
        if (metaData != null) {
            headerContainer.removeView(metaData);
        }
    }

    /**
     * Pads a view made for the header (the track metadata) and places it below the title row.
     */
    protected void applyDefaultPadding(View view) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.speaker_module_padding);
        view.setPadding(padding, padding, padding, padding);
        if (view.getParent() == null) {
            headerContainer.addView(view);
        }
    }

    protected void setHeader(int color, Drawable icon, boolean isCircle, String title, List<View> accessories) {
        headerContainer.setBackgroundColor(color);
        ((ImageView) moduleView.findViewById(R.id.module_icon)).setImageDrawable(icon);
        ((TextView) moduleView.findViewById(R.id.module_title)).setText(title);
        accessoryContainer.removeAllViews();
        for (View accessory : accessories) {
            accessoryContainer.addView(accessory);
        }
    }

    /**
     * Shows the master volume of a ready session; it moves only when every speaker takes absolute
     * volume and the volume is not locked.
     */
    protected void finishHeader() {
        boolean ready = isSessionReady();
        masterVolume.setVisibility(ready ? View.VISIBLE : View.GONE);
        if (ready) {
            masterVolume.setMax(getMasterMaxVolume());
            masterVolume.setProgress(getMasterVolume());
            masterVolume.setEnabled(!isVolumeLocked() && allDevicesAbsoluteVolume());
        }
    }

    /**
     * @param color       Background of the card below the header.
     * @param playbackRes Colour of the playback controls, -666 for none.
     */
    protected void applyColors(int color, int playbackRes, boolean animate) {
        moduleView.findViewById(R.id.module_body).setBackgroundColor(color);
        if (playbackRes != -666) {
            SpeakerIconTinter.tintSeekBar(masterVolume, playbackRes);
        }
    }

    protected void setHairlineColor(int color) {
        moduleView.findViewById(R.id.module_hairline).setBackgroundColor(color);
    }

    /**
     * The content area: the status text and its progress bar (hidden until a step is in progress),
     * in the given colour.
     */
    protected void setHeaderVisibility(int visibility) {
        contentContainer.setVisibility(visibility);
    }

    protected void setHeaderColor(int color) {
        ProgressBar progress = (ProgressBar) contentContainer.findViewById(R.id.progress);
        if (progress != null && color != -666) {
            progress.getIndeterminateDrawable().mutate().setTint(color);
        }
    }

    protected void setListVisibility(int visibility) {
        speakerList.setVisibility(visibility);
    }

    /**
     * Shows the rows, the list included.
     */
    protected void setListItems(List<ListItem> items) {
        listItems.clear();
        listItems.addAll(items);
        rowAdapter.notifyDataSetChanged();
        speakerList.setVisibility(View.VISIBLE);
    }

    protected int getListItemCount() {
        return listItems.size();
    }
    //endregion

    /**
     * Speaker rows. The session module's items carry, on the volume row (and on a ticked row of a
     * module with speaker volume sliders), the volume in textResId, the slider colour in volume and
     * the icon colour in rangeMin; a check box or radio button is ticked when the item is
     * checkable; a context menu resource sits in iconResId.
     */
    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_module_list_item, parent, false);
            final ListItem item = listItems.get(position);
            ListItemLayout layout = item.getItemType();
            boolean hasMenu = layout == ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU
                    || layout == ListItemLayout.LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU;
            // a ticked speaker row has its volume too in a module with speaker volume sliders
            boolean hasVolume = layout == ListItemLayout.LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU || (hasSpeakerVolumeSlider()
                    && layout == ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX && item.isCheckable());

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            Drawable drawable = item.getIcon();
            if (drawable != null && item.getIconLevel() != -666) {
                drawable = SpeakerIconTinter.tint(drawable, item.getIconLevel());
            }
            icon.setImageDrawable(drawable);
            icon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);

            ((TextView) row.findViewById(R.id.text1)).setText(item.getTitle());
            TextView subtitle = (TextView) row.findViewById(R.id.text2);
            subtitle.setText(item.getSubtitle());
            subtitle.setVisibility(item.getSubtitle() != null ? View.VISIBLE : View.GONE);

            CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);
            checkBox.setVisibility(layout == ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX ? View.VISIBLE : View.GONE);
            checkBox.setChecked(item.isCheckable());
            RadioButton radioButton = (RadioButton) row.findViewById(R.id.radio);
            radioButton.setVisibility(layout == ListItemLayout.LIST_ITEM_TEXT_RADIO_BUTTON ? View.VISIBLE : View.GONE);
            radioButton.setChecked(item.isCheckable());
            row.findViewById(R.id.progress).setVisibility(layout == ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_PROGRESS ? View.VISIBLE : View.GONE);

            SeekBar volume = (SeekBar) row.findViewById(R.id.seekbar);
            volume.setVisibility(hasVolume ? View.VISIBLE : View.GONE);
            if (hasVolume) {
                volume.setOnSeekBarChangeListener(null);
                volume.setMax(100);
                volume.setProgress(item.getTextResId());
                if (item.getVolume() != -666) {
                    SpeakerIconTinter.tintSeekBar(volume, item.getVolume());
                }
                volume.setEnabled(!isVolumeLocked());
                volume.setOnSeekBarChangeListener(new VolumeListener((PlayFiDevice) item.getTag()));
            }

            final View menuButton = row.findViewById(R.id.menu_button);
            menuButton.setVisibility(hasMenu ? View.VISIBLE : View.GONE);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu menu = new PopupMenu(context, menuButton);
                    menu.inflate(item.getIconResId());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            return onPopupMenuItemClick(menu, menuItem, item, position);
                        }
                    });
                    menu.show();
                }
            });
            return row;
        }
    }

    /**
     * Passes the level on when the user lets go of a slider: the master slider's without a device,
     * a row's with its speaker.
     */
    private class VolumeListener implements SeekBar.OnSeekBarChangeListener {
        private final PlayFiDevice device;

        VolumeListener(PlayFiDevice device) {
            this.device = device;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (device == null) {
                onMasterVolumeChanged(seekBar.getProgress());
            } else {
                onSpeakerVolumeChanged(device, seekBar.getProgress());
            }
        }
    }
}
