package com.solrovia.playfi.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.ProductBrand;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.SpeakerChannel;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AboutFragment extends BaseListFragment2 {

    /**
     * True when the installed application has FLAG_DEBUGGABLE set; it selects the longer row
     * layouts and the extra debug subtexts in buildItemList and buildSpeakerItem.
     */
    private boolean debuggable;

    private LocalBroadcastManager broadcastManager;

    private PlayFiController controller;

    /**
     * Read once in onCreate from string resources and reused for every channel row that
     * buildItemList adds.
     */
    private String leftSurroundLabel, rightSurroundLabel, rearSpeakerLabel;

    // App version and Caprica version are determined when fragment is attached
    private String versionName;
    /**
     * Holds the last line of the PLAYFI_VERSION.txt asset, or stays null when the asset cannot be
     * opened; it is shown only when debuggable is true.
     */
    private String capricaVersion;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Shared controller singleton that supplies the phone IP, the device list and per-player
        // versions; buildItemList depends on it being set here first.
        controller = PlayFiController.getInstance();

        broadcastManager = LocalBroadcastManager.getInstance(context);

        // Starts false, so any failure in the lookup below leaves the release layouts in place.
        debuggable = false;
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // Bitwise test of the debuggable flag: a nonzero result means the package was built
            // debuggable.
            debuggable = (0 != (info.flags &= ApplicationInfo.FLAG_DEBUGGABLE));

        } catch (Exception e) {
            AppLogger.error(TAG, "Error: " + e);
        }

        // Version Name from Manifest
        versionName = "???";
        // If the package name cannot be resolved, the row shows the placeholder instead of a
        // version.
        try {
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error(TAG, "NameNotFoundException: " + e);
        }

        // Caprica Version from Assets Folder
        try {
            AssetManager am = getActivity().getApplicationContext().getAssets();
            InputStream inputStream = am.open("PLAYFI_VERSION.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // Each line overwrites the previous one, so the field ends up holding the file's last
            // line; an empty file leaves it null.
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                AppLogger.verbose(TAG, "get PlayFi Version: " + line);
                capricaVersion = line;
            }
            bufferedReader.close();
            inputStream.close();
        } catch (IOException e) {
            // A failure is only logged, and capricaVersion keeps whatever it already held.
            AppLogger.error(TAG, "IOException when trying to get PlayFiVersion");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called and the refresh action is shown.
        setHasOptionsMenu(true);

        // Pre-fetch labels for surround speakers
        leftSurroundLabel = getString(R.string.Left_Surround);
        rightSurroundLabel = getString(R.string.Right_Surround);
        rearSpeakerLabel = getString(R.string.Rear_Speaker);
    }

    /**
     * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLogger.debug(TAG, "onCreateOptionsMenu [" + this + "]");

        inflater.inflate(R.menu.generic_refresh_menu, menu);
    }

    /**
     * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventHandled = false;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                eventHandled = true;
                // Rebuilds the rows from current controller data, which picks up devices, IPs and
                // versions that changed since the list was shown; the fields set in onAttach are
                // not read again.
                setListItems(buildItemList());
                Toast.makeText(getActivity().getApplicationContext(), R.string.Refreshed, Toast.LENGTH_SHORT).show();
                break;
            default:
                // Items other than refresh, such as home navigation, are left to the base class.
                eventHandled = super.onOptionsItemSelected(item);
                break;
        }

        return eventHandled;
    }

    @Override
    protected View createView(final Context myContext, final ViewGroup container, final Bundle savedInstanceState) {
        // Create base view
        View view = super.createView(myContext, container, savedInstanceState);

        // Remove default divider
        getItemListView().setDivider(null);

        return view;
    }

    @Override
    protected List<ListItem> buildItemList() {
        List<ListItem> items = new ArrayList<ListItem>();

        ListItem listItem;

        // Add App Version Item
        if (debuggable) {
            // Debug builds use a layout with a third subtext line that holds the Caprica version.
            listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT);
        } else {
            listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT);
        }

        String text = String.format(getResources().getString(R.string.App_Name_Application), getResources()
            .getString(R.string.App_Name));
        listItem.setText(text);

        text = getResources().getString(R.string.Version) + ": " + versionName;
        listItem.setSubtext(text);

        // The phone's IP address from the controller; a null address is shown as the placeholder.
        String ipAddress = controller.getIpAddress();
        if (ipAddress == null) {
            ipAddress = "???";
        }
        listItem.setSecondSubtext(getResources().getString(R.string.IP_Address) + ": " + ipAddress);

        if (debuggable) {
            listItem.setThirdSubtext("Caprica Version: " + capricaVersion);
        }

        listItem.setClickable(false);
        // Tag 1 is shared with the license agreement row; this row is marked non-clickable above.
        listItem.setData(1);
        items.add(listItem);

        // Add item for each speaker device and its channels to list
        List<PlayFiDevice> playFiDevices = controller.getDevices();
        if (playFiDevices != null) {
            for (PlayFiDevice device : playFiDevices) {
                if (device != null) {
                    for (String playerId : device.getPlayerIds()) {
                        // Add Speaker Device Item
                        if (debuggable) {
                            listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT_SUBTEXT);
                        } else {
                            listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT);
                        }

                        listItem.setClickable(false);
                        listItem.setData(1);

                        // Set the label for the listItem based on the role of the device
                        if (ControllerEnums.DeviceRole.SPEAKER == device.getRole(playerId)) {
                            text = getString(R.string.PlayFi) + " " + getString(R.string.Speaker) + " - " + device
                                .getName(playerId);
                        } else {
                            text = getString(R.string.PlayFi) + " " + getString(R.string.Receiver) + " - " + device
                                .getName(playerId);
                        }

                        listItem.setText(text);

                        String productName = device.getPartnerName(playerId);
                        // Uses master-device formatting: for supported brands, the version string
                        // is cut at MCU and the decoded MCU numbers are appended.
                        String capVersion = formatCapText(productName, controller.getVersionNumbers(playerId),
                            controller.getVersionString(playerId), true, null);
                        // Uses the network entry of this row's player id.
                        text = getConnectionDescription(device, playerId);
                        listItem.setSubtext(text);
                        listItem.setSecondSubtext(capVersion);

                        // The ID shown drops the first six characters of the player id, so the id
                        // must be at least six characters long or substring throws.
                        listItem
                            .setThirdSubtext(getString(R.string.IP_Address) + ": " + controller.getPlayerIpAddress(playerId)
                                + ", " + getString(R.string.ID) + ": " + playerId.substring(6));

                        // Debug builds add a line with the partner name, product id and module of
                        // this player.
                        if (debuggable) {
                            String partnerProductText = formatPartnerProductModule(productName,
                                device.getProductId(playerId), device.getModule(playerId));
                            listItem.setFourthSubtext(partnerProductText);
                        }

                        items.add(listItem);

                        // Add Speaker Channel Items
                        if (device instanceof ExtendedDevice) {
                            ExtendedDevice extended = (ExtendedDevice) device;
                            // Determine whether rear channels show Rear Speaker or surround speaker naming
                            boolean isDualChannelSetup = false;
                            if (ExtendedDevice.SetupType.SINGLE_RECEIVER_TWO_REAR_SETUP == extended
                                    .getSetupType()) {
                                isDualChannelSetup = true;
                            }

                            for (SpeakerChannel channel : extended.getChannels()) {
                                String channelString = null;
                                switch (channel.getChannel()) {
                                    case LEFT_CHANNEL:
                                        channelString = isDualChannelSetup ? rearSpeakerLabel : leftSurroundLabel;
                                        break;
                                    case RIGHT_CHANNEL:
                                        channelString = isDualChannelSetup ? rearSpeakerLabel : rightSurroundLabel;
                                        break;
                                    case REAR_CHANNEL:
                                        channelString = rearSpeakerLabel;
                                        break;
                                }
                                if (channelString != null) {
                                    String mcu = channel.getMcuVersion();

                                    // The group name and channel label feed the Connected to
                                    // Master subtext; mcu is used only when formatCapText falls
                                    // back to its plain format.
                                    listItem = buildSpeakerItem(channel.getName(), channel.getVersion(),
                                        channel.getVersionNumbers(), channel.getUid(), channel.getProductId(),
                                        channel.getPartnerId(), extended.getGroupName(), channelString, mcu);
                                    items.add(listItem);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Add Copyright Item
        String company = "";
        switch (ProductBrand.currentBrand) {
            case POLK_OMNI:
                company = String.format(getString(R.string.Copyright_License), getString(R.string.Polk_Audio));
                break;
            case DEFINITIVE:
                company =
                    String.format(getString(R.string.Copyright_License), getString(R.string.Definitive_Technology));
                break;
            default:
                break;
        }
        listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        listItem.setText(getResources().getString(R.string.Copyright) + company);
        listItem.setSubtext(getResources().getString(R.string.All_Rights_Reserved) + ".");
        listItem.setClickable(false);
        listItem.setData(1);
        items.add(listItem);

        // Add End User License Agreement
        listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_WITH_DIVIDER);
        listItem.setText(getResources().getString(R.string.End_User_License_Agreement));
        listItem.setClickable(true);
        listItem.setData(1);
        items.add(listItem);

        // Add Licenses
        listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_WITH_DIVIDER);
        listItem.setText(getResources().getString(R.string.Licenses));
        listItem.setClickable(true);
        // Tag 2 is the only value that onItemClick maps to the licenses screen.
        listItem.setData(2);
        items.add(listItem);

        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View v, int position, long id, ListItem item) {
        // The cast requires the data to be an Integer; every row built in buildItemList sets one.
        int itemId = (Integer) item.getData();
        Intent intent;
        switch (itemId) {
            // Tag 1 asks for the license agreement screen through a local broadcast; the screen
            // change is left to a receiver registered for this action.
            case 1:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.end_user_license_agreement");
                broadcastManager.sendBroadcast(intent);
                break;
            case 2:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.licenses_fragment");
                broadcastManager.sendBroadcast(intent);
                break;
        }
    }

    /**
     * Returns the style for this fragment.
     */
    @Override
    protected int getTheme() {
        return R.style.Theme_Brandable_Settings_About;
    }

    @Override
    protected String getFragmentName() {
        return "AboutFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.About);
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    protected Drawable getNavigationIcon() {
        ApplicationSingleton appSingleton = ApplicationSingleton.getInstance();

        // Menu icon
        Drawable drawable = appSingleton.combineImages(getResources(),
            R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.ic_settings_about);

        // Tint the icon to match the theme
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.modular_menu_icon_color));
        return drawable;
    }

    /**
     * Builds one channel row: its name, the group and channel it connects through, the CAP text,
     * and the uid without its first six characters. Debug builds add the partner and product ids.
     * The CAP text uses non-master formatting, so a supplied MCU version is appended when the
     * brand format does not apply.
     */
    private ListItem buildSpeakerItem(String friendlyName, String version, int[] capVersionOrMcuVersion, String
        playerUid, String productId, String partnerId, String groupName, String channelName, String mcuOrMcuUpdaterVersion) {
        ListItem listItem;

        // Add Speaker Channel Item
        if (debuggable) {
            listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT_SUBTEXT);
        } else {
            listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT);
        }

        listItem.setClickable(false);
        listItem.setData(1);

        listItem.setText(getString(R.string.PlayFi) + " " + getString(R.string.Speaker) + " - " + friendlyName);

        String text = formatCapText(partnerId, capVersionOrMcuVersion, version, false, mcuOrMcuUpdaterVersion);
        listItem.setSubtext(String.format(getString(R.string.Connected_to_Master), groupName, channelName));

        listItem.setSecondSubtext("CAP: " + text);

        listItem.setThirdSubtext(getString(R.string.ID) + ": " + playerUid.substring(6));

        if (debuggable) {
            String partnerProductText = formatPartnerProduct(partnerId, productId);
            listItem.setFourthSubtext(partnerProductText);
        }

        return listItem;
    }

    /**
     * Returns the version text for a player or a channel. The brand comes from productName. For
     * Definitive or Polk Omni, when versionNumbers holds exactly two values and the first is at
     * least 0x80, it appends MCU: (first minus 0x80).(second padded to three digits); for example,
     * {0x83, 7} gives MCU: 3.007. Otherwise, a master device or a null mcuUpdaterVersion returns
     * version unchanged, and any other case returns version plus " MCU: " plus mcuUpdaterVersion.
     */
    private String formatCapText(String productName, int[] versionNumbers, String version, boolean isMasterDevice, String mcuUpdaterVersion) {
        String capVersion = "";
        boolean foundFormat = false;

        switch (ApplicationSingleton.getInstance().getProductBrand(productName)) {
            case DEFINITIVE:
            case POLK_OMNI:
                if ((versionNumbers != null) && (versionNumbers.length == 2)
                    && (versionNumbers[0] >= 0x80)) {
                    foundFormat = true;
                    AppLogger.verbose(TAG, "temp (1): " + version);
                    String temp = version;
                    if (isMasterDevice) {
                        // Master versions are cut just before MCU, so the decoded MCU text
                        // replaces the one already there; the version must contain MCU or
                        // substring throws.
                        temp = temp.substring(0, temp.indexOf("MCU"));
                        AppLogger.verbose(TAG, "temp (2): " + temp);
                    }

                    capVersion =
                        temp.concat("MCU: " + (versionNumbers[0] - 0x80) + "." + String.format(
                            Locale.getDefault(), "%03d", versionNumbers[1]));
                    AppLogger.verbose(TAG, "temp (3): " + capVersion);

                }
                break;
            default:
                break;
        }

        if (!foundFormat) {
            if (isMasterDevice || mcuUpdaterVersion == null) {
                capVersion = version;

            } else {
                capVersion = version + " MCU: " + mcuUpdaterVersion;
            }
        }

        return capVersion;
    }

    /**
     * Gives the same text without a module part; it is used for channel rows.
     */
    private String formatPartnerProduct(String partnerId, String productId) {
        return formatPartnerProductModule(partnerId, productId, null);
    }

    private String formatPartnerProductModule(String partnerId, String productId, String module) {
        // Format Partner and Product
        String text = "Partner: " + partnerId + ", Product: " + productId;
        if (module != null) {
            // Append Module information
            text += ", Module: " + module;
        }

        return text;
    }

    /**
     * Uses the network type and SSID stored for the given player id. A null network type throws
     * in the switch.
     */
    private String getConnectionDescription(final PlayFiDevice device, final String playerId) {
        String description = "";

        ControllerEnums.NetworkType networkType = device.getNetworkTypes().get(playerId);
        String ssid = device.getSsids().get(playerId);

        switch (networkType) {
            case WIRED:
                description += getString(R.string.Wired_Connection);
                break;
            case WIRELESS_2_4_G:
                description += getString(R.string.WiFi_Connection) + ": " + ssid + " (2.4GHz)";
                break;
            case WIRELESS_5_G:
                description += getString(R.string.WiFi_Connection) + ": " + ssid + " (5GHz)";
                break;
            case OTHER_NETWORK_TYPE:
                // Other network types show the enum's own value instead of a translated label.
                description += networkType.getValue();
                break;
        }

        return description;
    }

}
