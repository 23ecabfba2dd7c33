package com.solrovia.playfi.sdk.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.solrovia.playfi.sdk.controller.ControllerEnums.DeviceRole;
import com.solrovia.playfi.sdk.controller.ControllerEnums.PairingStatus;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.playfi.sdk.controller.InputType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.SpeakerChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The UpdateManager2 implements functionality for updating devices. This class includes utility functions for
 * updating speakers as well as maintains the runnable thread that does the updating after {@link #startUpdate()} is
 * called. The main functions included in this class can be used to initiate/stop the update process as well as
 * providing feedback on the current state of the update process.
 */
class UpdateManager2
{
    /**
     * Friendly TAG for logging
     */
    private final String logTag = "sdk - update";

    /**
     * Prefix to use with log messages
     */
    private final String logPrefix = "PlayFiUpdateSingleton - ";

    /**
     * The update thread algorithm in use
     */
    private final UpdaterThreadKind threadKind = UpdaterThreadKind.DEVICE_UPDATER_THREAD2;

    /**
     * Context object of this class instance.
     */
    private Context context;

    /**
     * The version read from the bundled PLAYFI_VERSION.txt asset
     */
    private int currentVersion;

    /**
     * Flag indicating whether the update files existed in APK
     */
    private boolean updateFilesExist;

    /**
     * Flag indicating whether the background web server using the update file is running
     */
    private boolean updateServerRunning;

    /**
     * Reference to the ControllerSDK's instance
     */
    private PlayFiController controllerSDK;

    /**
     * Reference to the {@link UpdateManager2.UpdaterThread} object.
     */
    private UpdaterThread updaterThread;

    /**
     * Reference to the {@link UpdateManager2.SecondUpdaterThread} object.
     */
    private SecondUpdaterThread updaterThread2;

    /**
     * The most recently started {@link UpdateManager2.SecondUpdaterThread}, which the next one waits for.
     */
    private SecondUpdaterThread lastUpdaterThread2;

    /**
     * List of devices to perform the device update operation on.
     */
    private List<UpdateDevice> deviceList;

    /**
     * Map containing the device IDs and their last known update status.
     */
    private final HashMap<String, String> statusByDevice;

    /**
     * Map containing the device IDs and their last known update response.
     */
    private final HashMap<String, String> responseByDevice;

    /**
     * IDs of the devices that sent a response.
     */
    private final ArrayList<String> responseIds;

    /**
     * The URL for accessing the local web server hosting the update file
     */
    private String serverUrl;

    /**
     * Flag indicating a user requested update
     */
    private boolean updateRequested;

    /**
     * The color for the text in the updating notification
     */
    private Integer textColor = null;

    /**
     * Wakelock object used to keep the device awake while updating speakers
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Wifilock object used to keep the device's WiFi connection awake while updating speakers
     */
    private WifiManager.WifiLock wifiLock;

    /**
     * The application's {@link Notification} object
     */
    private Notification cachedNotification;

    /**
     * The version number for the recovery
     */
    private int recoveryVersion;

    /**
     * The {@link android.app.Activity} class started when the update notification is selected. When it is null,
     * the update notification service is not started.
     */
    private Class<?> notificationActivityClass;

    /**
     * ID of the layout file to be used in the update notification
     */
    private int layoutId;

    /**
     * ID of the alternate layout file to be used in the update notification
     */
    private int altLayoutId;

    /**
     * ID of the textview to be used in the update notification
     */
    private int textViewId;

    /**
     * ID of the string to be used in the update notification
     */
    private int textStringId;

    /**
     * Package name used to look up the notification resources
     */
    private String resourcePackageName;

    /**
     * ID of the drawable to be used as the small notification icon.
     */
    private int smallIconId;

    /**
     * Enum for versions of the update process
     */
    private enum UpdateType
    {
        /**
         * waitForUpdateServer passes 1 for PREREQUISITE_UPDATE, 2 for SYS0_UPDATE and 0 for
         * NORMAL_UPDATE and FINAL_UPDATE to the server service. Adding a type means extending that
         * switch and the mapping switches in the selection and completion checks.
         */
        NORMAL_UPDATE, PREREQUISITE_UPDATE, FINAL_UPDATE, SYS0_UPDATE
    }

    /**
     * The enum for the type of internal state in the update threads
     */
    private enum UpdateState
    {
        /**
         * The trailing numbers are the ordinals. Inserting a state shifts every later number.
         */
        NOT_UPDATING,                                    // 0
        WEB_SERVER_START_STATE,
        SELECT_DEVICE_TO_UPDATE_STATE,
        REBOOT_DEVICE_AT_START_STATE,                    // 3
        CONNECT_TO_DEVICE_STATE,
        SEND_UPDATE_MESSAGE_STATE,
        PROGRESS_UPDATE_STATE,
        CLEANUP_STATE,                                   // 7
        SEARCH_FOR_DEVICES_STATE,
        COMPLETE_UPDATE_STATE,
        FAILURE_STATE,                                   // 10
    }

    // Designates which update thread algorithm is used.
    private enum UpdaterThreadKind
    {
        /**
         * startUpdate, stopUpdate, getUpdateDeviceList and isUpdaterThreadRunning act only on the
         * thread matching threadKind.
         */
        DEVICE_UPDATER_THREAD,
        DEVICE_UPDATER_THREAD2
    }

    /**
     * Returns an instance of UpdateManager2. If it doesn't already exist, a new one is created.
     *
     * @return  the {@link UpdateManager2} instance
     */
    public static UpdateManager2 getInstance()
    {
        // The JVM initializes SingletonHolder once, on first access, so the instance is created
        // lazily and without explicit locking.
        return SingletonHolder.instance;
    }

    /**
     * Holder that creates the {@link UpdateManager2} instance the first time
     * {@link UpdateManager2#getInstance()} is called.
     */
    private static class SingletonHolder
    {
        /**
         * Instance to use for the lifetime of the application.
         */
        private static final UpdateManager2 instance = new UpdateManager2();
    }

    /**
     * Instantiates required variables and objects. This constructor performs no actual config and does not put this
     * object in a useable state. The {@link #configure(String, int, int, int, int, int, Class)} and {@link
     * #initialize(Context)} methods should both be called to finalize the configuration of the update process for
     * normal use.
     */
    private UpdateManager2()
    {
        UpdateLogger.info(
                logTag,
                logPrefix+"PlayFiUpdateSingleton() object JUST created... should only ever see this once!!!" );
        // The controller instance is captured once, when the singleton is created.
        this.controllerSDK = PlayFiController.getInstance();

        this.updaterThread = null;
        this.updaterThread2 = null;
        this.statusByDevice = new HashMap<>();
        this.responseByDevice = new HashMap<>();
        this.responseIds = new ArrayList<>();
    }

    /**
     * Returns the alternate layout ID.
     *
     * @return  int of the layout ID
     */
    int getAltLayoutId()
    {
        return altLayoutId;
    }

    /**
     * Returns the layout ID.
     *
     * @return  int of the layout ID
     */
    int getLayoutId()
    {
        return layoutId;
    }

    /**
     * Returns the string resource ID.
     *
     * @return string resource ID
     */
    int getTextStringId()
    {
        return textStringId;
    }

    /**
     * Returns the text view ID.
     *
     * @return text view ID
     */
    int getTextViewId()
    {
        return textViewId;
    }

    /**
     * Returns the package name used for the {@link Notification}'s icon.
     *
     * @return resource package name
     */
    String getResourcePackageName()
    {
        return resourcePackageName;
    }

    /**
     * Returns the small icon drawable ID.
     *
     * @return drawable ID
     */
    int getSmallIconId()
    {
        return smallIconId;
    }

    /**
     * Configure method for the UpdateManager. This method allows for an application to initialize the UpdateManager
     * to utilize specific resources required to interface with the application's {@link Notification} as well as the
     * application's {@link Notification} icon.
     *
     * @param resourcePackageName String used to determine which package to search for resources
     * @param layoutResourceId    ID of the layout file to be used in the update notification
     * @param altLayoutResId      ID of the alternate layout file to be used in the update notification
     * @param textViewId          ID of the textview to be used in the update text status
     * @param textStringId        ID of the string resource shown in the update notification
     * @param smallIconResId      ID of the drawable resource to be used as the small notification icon
     * @param notificationActivityClass the {@link android.app.Activity} class started when the notification is
     *                                  selected
     */
    void configure( String resourcePackageName, int layoutResourceId, int altLayoutResId, int textViewId, int textStringId, int smallIconResId, Class<?> notificationActivityClass )
    {
        // Store the resourcePackageName and notificationActivity variables
        this.resourcePackageName = resourcePackageName;
        // A null activity class means the update notification service is never started or stopped.
        this.notificationActivityClass = notificationActivityClass;
        this.layoutId = layoutResourceId;
        this.altLayoutId = altLayoutResId;
        this.textViewId = textViewId;
        this.textStringId = textStringId;
        this.smallIconId = smallIconResId;
        // get reference to colors needed by the notification views
        extractColors();
    }

    /**
     * Initializes the UpdateManager with the current Content {@link Context}. You should ensure that the
     * {@link Context} being passed in lives for the lifetime of the application.
     *
     * @param context   Current Context of the Application
     */
    void initialize( Context context )
    {
        // Set the context before anything else. Without it, both version reads and the file check
        // leave their "nothing available" defaults. extractColors, called from configure(), also
        // needs this context, so initialize() has to come first.
        this.context = context;
        // Get version of playcast.zip, and also see if it exists.
        loadCurrentVersions();
        verifyUpdateFilesExist();
    }

    /**
     * Method called to access the color resources needed to configure the attributes of the update
     * notification view.
     * <br><br>
     * The method will populate the following data:
     * <ul>
     *   <li>{@link #textColor}</li>
     * </ul>
     */
    private void extractColors()
    {
        // textColor is looked up only once. If context is still null, or building the sample
        // notification fails, the exception is logged, textColor stays null, and a later
        // configure() tries again.
        if( textColor == null )
        {
            try
            {
                // A throwaway notification with the marker texts "TITLE" and "TEXT" is built so
                // that its default layout shows which text color the platform uses.
                final Notification notification = new NotificationCompat.Builder( context )
                        .setContentTitle( titleKey )
                        .setContentText( textKey )
                        .build();

                final LinearLayout layout = new LinearLayout( context );
                // The content view is inflated under a temporary layout only so that its TextViews
                // can be searched. From API 24 on, a built notification no longer carries it, and
                // the platform builder makes it.
                final RemoteViews contentView = Build.VERSION.SDK_INT >= 24
                        ? Notification.Builder.recoverBuilder( context, notification ).createContentView()
                        : notification.contentView;
                findTextColor( (ViewGroup) contentView.apply( context, layout ) );
                layout.removeAllViews();
            }
            catch( Exception e )
            {
                UpdateLogger.exception( logTag, logPrefix+"exception in extractColors()", e );
            }
        }
    }

    /**
     * A "key" string that is used to identify the title text in the `notification` layout of the update notification.
     * The "key" is the string itself; in this case, "TITLE."
     */
    private final String titleKey = "TITLE";

    /**
     * A "key" string that is used to identify the body text in the `notification` layout of the update notification.
     * The "key" is the string itself, in this case "TEXT."
     */
    private final String textKey = "TEXT";

    /**
     * Searches ViewGroups and TextViews drawn programmatically in order to retrieve the text color for
     * the notification view.
     *
     * @param viewGroup An instance of {@link ViewGroup} to be searched for the {@link TextView}
     */
    private void findTextColor( ViewGroup viewGroup )
    {
        // All direct children are gathered first and checked for a TextView showing the "TEXT"
        // marker; nested groups are searched afterwards.
        int numChildren = viewGroup.getChildCount();
        final ArrayList<View> leftOver = new ArrayList<>();

        for( int i = 0; i < numChildren; i++ )
        {
            leftOver.add(viewGroup.getChildAt(i));
            if( viewGroup.getChildAt(i) instanceof TextView )
            {
                final TextView tv = (TextView) viewGroup.getChildAt(i);
                // Get the body text view
                if (textKey.equalsIgnoreCase(tv.getText().toString()))
                {
                    // Only the default color of the color state list is kept. A matching TextView
                    // found deeper in the tree overwrites an earlier match.
                    textColor = tv.getTextColors().getDefaultColor();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    WindowManager wm = (WindowManager) context
                            .getSystemService( Context.WINDOW_SERVICE );
                    wm.getDefaultDisplay().getMetrics(displayMetrics);
                }
            }
        }

        // Iterate through the ViewGroups within this ViewGroup
        numChildren = leftOver.size();

        // Recursion covers every nested ViewGroup, so the marker is found at any depth of the
        // layout.
        for (int j = 0; j < numChildren; j++)
        {
            if (leftOver.get(j) instanceof ViewGroup)
            {
                findTextColor((ViewGroup) leftOver.get(j));
            }
        }
    }

    /**
     * Initializes if necessary, and then returns the application's {@link Notification} to be displayed
     * during the updating process.
     *
     * @return the {@link Notification}
     */
    public Notification getNotification()
    {
        Notification notification;
        // The notification is built once and then reused. Later changes to the layout IDs, the
        // alternate-layout setting or the text color do not reach it.
        if (cachedNotification != null)
        {
            notification = cachedNotification;
        }
        else
        {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder( context.getApplicationContext() );

            builder.setOngoing( true );
            builder.setWhen( System.currentTimeMillis() );
            builder.setSmallIcon( getSmallIconId() );

            // Set notification appearance when in lock screen
            if( Build.VERSION.SDK_INT >= 21 )
            {
                // Lock-screen visibility exists only from API 21, hence the version check.
                builder.setVisibility( NotificationCompat.VISIBILITY_PUBLIC );
            }

            // Set new intent to be triggered when the notification is clicked
            final Intent startSingleTop = new Intent(context, notificationActivityClass)
                    .setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER);

            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 and an
            // equal intent, so only the one attached here remains valid.
            final PendingIntent intent = PendingIntent.getActivity( context, 0, startSingleTop,
                    PendingIntent.FLAG_CANCEL_CURRENT );

            final RemoteViews remoteViews;
            // The alternate layout is chosen by the controller's setting at the time the
            // notification is first built.
            if( PlayFiController.getInstance().isAltLayoutEnabled() )
            {
                remoteViews = new RemoteViews(context.getPackageName(), getAltLayoutId());
            }
            else
            {
                remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
            }

            // getString throws Resources.NotFoundException for an unknown ID, including 0 when
            // configure() has not run.
            final String textString = context.getResources().getString( getTextStringId() );
            remoteViews.setTextViewText( getTextViewId(), textString );
            // textColor is unboxed here, so extractColors must have found a color before the first
            // notification is built.
            remoteViews.setTextColor( getTextViewId(), textColor );

            // The layout comes from the application's own package. The image view and drawable are
            // looked up by name in resourcePackageName, and getIdentifier returns 0 for a name
            // that does not exist.
            final Resources res = context.getResources();

            // Show the application's launcher icon in the notification
            remoteViews.setImageViewResource(
                    res.getIdentifier( "launcherImageView", "id", getResourcePackageName() ),
                    res.getIdentifier( "ic_launcher", "drawable", getResourcePackageName() ));

            // contentView and contentIntent are set on the built notification, so they replace
            // whatever the builder produced.
            cachedNotification = builder.build();

            cachedNotification.contentView = remoteViews;
            cachedNotification.contentIntent = intent;
            notification = cachedNotification;
        }
        return notification;
    }

    // ****************************************************
    // VERSION CODE
    // ****************************************************

    /**
     * Method for retrieving the current version of Playcast.zip and the current version for SYS0 (Recovery).
     */
    private synchronized void loadCurrentVersions()
    {
        // reset version variables
        this.currentVersion = -1;
        this.recoveryVersion = -1;

        // Without a context both versions stay -1. checkForUpdate, getUpdateAvailability and
        // createUpdateDeviceList then treat nothing as updatable.
        if (context != null)
        {
            final AssetManager assetManager = context.getAssets();
            InputStream inputStream;
            BufferedReader reader;

            // Set version to the version in asset manager PLAYFI_VERSION.txt
            try
            {
                inputStream = assetManager.open("PLAYFI_VERSION.txt");
                reader = new BufferedReader( new InputStreamReader(inputStream, "UTF-8") );

                String lines = reader.readLine();
                while (lines != null)
                {
                    UpdateLogger.verbose( logTag, logPrefix+"setCurrentPlayFiVersion - line: "+lines );
                    this.currentVersion = parseVersion(lines);
                    lines = reader.readLine();
                }
                reader.close();
                inputStream.close();
            }
            catch (IOException e)
            {
                UpdateLogger.warn( logTag, "setCurrentPlayFiVersion - IOException when trying to get PlayFiVersion" );
            }
            // Set version to the version in asset manager RECOVERY_PLAYFI_VERSION.txt
            try
            {
                inputStream = assetManager.open("RECOVERY_PLAYFI_VERSION.txt");
                reader = new BufferedReader( new InputStreamReader(inputStream, "UTF-8") );

                String lines = reader.readLine();
                while (lines != null)
                {
                    UpdateLogger.verbose( logTag, logPrefix+"setCurrentPlayFiVersion(SYS0) - line: "+lines );
                    // The same rules apply as for PLAYFI_VERSION.txt. The result feeds only the
                    // d.d.d.ddd string sent with the 4100001 recovery command.
                    this.recoveryVersion = parseVersion(lines);
                    lines = reader.readLine();
                }
                reader.close();
                inputStream.close();
            }
            catch (IOException e)
            {
                UpdateLogger.warn( logTag, "setCurrentPlayFiVersion - IOException when trying to get PlayFiVersion for SYS0" );
            }
        }

        try
        {
            // Every update step uses this one path on port 8080; waitForUpdateServer refreshes the
            // host part once the server runs.
            this.serverUrl = "http://"+controllerSDK.getIpAddress()+":8080/update/playcast.zip";
        }
        catch(NullPointerException nullPointerException)
        {
            UpdateLogger.exception( logTag, logPrefix+"NullPointerException when getting IP Address", nullPointerException );
            this.serverUrl = "http://" + "0.0.0.0" + ":" + "8080" + "/update/playcast.zip";
        }
    }

    /**
     * Method used to query what version of the update files the UpdateManager has.
     *
     * @return The version of the update files. A value of -1 means the version number couldn't be retrieved.
     */
    int getCurrentVersion()
    {
        return currentVersion;
    }

    /**
     * Method called to check if the required assets exist and that can be used in the update process.
     */
    private void verifyUpdateFilesExist()
    {
        if (context != null)
        {
            boolean bIsUsingExpansionFile = false;
            // try to get isPlayFiUsingExpansion
            try
            {
                // getIdentifier returns 0 when the bool is not defined. getBoolean(0) then throws
                // Resources.NotFoundException, which leaves the flag false.
                int resourceBoolIsUsingExpansionFile = context.getResources().getIdentifier("isPlayFiUsingExpansion", "bool", context.getPackageName());
                bIsUsingExpansionFile = context.getResources().getBoolean(resourceBoolIsUsingExpansionFile);
            }
            catch (Exception e)
            {
                UpdateLogger.warn( logTag, "verifyUpdateFilesExist - Failed to get R.bool.isPlayFiUsingExpansion" );
            }
            UpdateLogger.info( logTag, "verifyUpdateFilesExist - bIsUsingExpansionFile: "+bIsUsingExpansionFile );

            // With an expansion file the zip is not looked for in the assets, and the files are
            // assumed present.
            if( bIsUsingExpansionFile )
            {
                // b/c we're on expansion file path... just assume we worked.
                updateFilesExist = true;
            }
            else
            {
                boolean zFound = true;
                final AssetManager assetManager = context.getAssets();
                InputStream inputStream;

                // opening the asset throws an exception if it doesn't exist
                try
                {
                    UpdateLogger.info( logTag, logPrefix+"verifyUpdateFilesExist - Entered to check" );
                    // Opening the asset proves only that it exists; its contents are not checked.
                    inputStream = assetManager.open("playcast.zip");
                    zFound = true;
                    inputStream.close();
                }
                catch ( IOException ioException )
                {
                    zFound = false;
                    UpdateLogger.warn( logTag, "verifyUpdateFilesExist - IOException on open( playcast.zip )" );
                }
                this.updateFilesExist = zFound;
            }
            UpdateLogger.info(
                    logTag,
                    logPrefix+"verifyUpdateFilesExist - boolean is " +this.updateFilesExist );
        }
        else
        {
            this.updateFilesExist = false;
        }
    }

    /**
     * Method called to indicate if the assets to be used in the update process exist.
     *
     * @return True if update assets exist; False if assets not found.
     */
    boolean isUpdateFilesExist()
    {
        return updateFilesExist;
    }

    // *************************************************************
    // ************* methods for communicating with the device threads
    // *************************************************************

    /**
     * Sync'd method for putting a devices status in the status map of last known {@link DeviceUpdateStatus}
     *
     * @param deviceId    The device ID for the specific speaker to put the status.
     * @param updateStatus  String with the latest status for this device.
     */
    synchronized void putStatus(String deviceId, String updateStatus)
    {
        // One entry per device. A newer status overwrites the older one, so checkProgressUpdate
        // sees only the latest.
        statusByDevice.put(deviceId, updateStatus);
    }

    /**
     * Sync'd method for getting all device status' in the status map of last known {@link DeviceUpdateStatus}
     *
     * @return contents of the status Map
     */
    private synchronized HashMap<String, String> getStatusMap()
    {
        return statusByDevice;
    }

    /**
     * Sync'd method for putting a response in the responseMessage map for a specific device.
     *
     * @param deviceId The device ID for the specific speaker to put the response.
     * @param updateRecoveryResponseMessageStatus String with the response message status.
     */
    synchronized void putResponse(String deviceId, String updateRecoveryResponseMessageStatus)
    {
        // One entry per device; the latest response replaces the previous one.
        responseByDevice.put(deviceId, updateRecoveryResponseMessageStatus);
    }

    /**
     * Method for accessing the last response message status of a speaker.
     *
     * @param deviceId ID of the device to query.
     * @return  the String the last response status for the device with the <code>deviceId</code>, or null.
     */
    private String getDeviceResponse(String deviceId)
    {
        String returnString = null;
        if (responseByDevice.containsKey(deviceId))
        {
            returnString = responseByDevice.get(deviceId);
            UpdateLogger.error( logTag, "getDeviceUpdateRecoveryResponseMessageStatus - "+returnString );
        }
        return returnString;
    }

    /**
     * Sync'd method for adding a new device Id to the responseIds list.
     *
     * @param newId device ID String to be added.
     */
    synchronized void addResponseId(String newId)
    {
        UpdateLogger.error( "temp3", "Response from "+newId );
        // Duplicates are kept, and the list only grows until clearState() empties it.
        responseIds.add(newId);
    }

    /**
     * Sync'd method for returning a copy of the list responseIds
     *
     * @return responseIds List<String>
     */
    private synchronized ArrayList<String> getResponseIds()
    {
        return new ArrayList<>(responseIds);
    }

    // *************************************************************
    // ************* Work the update request flag
    // *************************************************************
    /**
     * Sync'd method for notifying the updater thread that we've had a state change
     */
    synchronized void requestUpdate()
    {
        updateRequested = true;
    }

    /**
     * Sync'd method for reading and clearing the update request flag.
     *
     * @return true if an update had been requested
     */
    private synchronized boolean consumeUpdateRequest()
    {
        boolean zReturn = false;
        // Reading and clearing under one lock means one request yields exactly one status check.
        if( updateRequested )
        {
            updateRequested = false;
            zReturn = true;
        }
        return zReturn;
    }

    /**
     * Method for cleaning out the common variables used in the update threads.
     */
    private synchronized void clearState()
    {
        // Also drops a pending update request, so a status posted before the clear is not
        // processed afterwards.
        statusByDevice.clear();
        responseByDevice.clear();
        responseIds.clear();
        updateRequested = false;
    }

    // *************************************************************
    // ************* speaker PlayFi update related methods
    // *************************************************************
    /**
     * Method for checking if an update is necessary and available and whether such an update is mandatory.
     * If the input is not null this device will be checked for an update status. If the input is null, the
     * devices that are in the update list will be checked.
     * <p>
     * The possible statuses that are returned from this method are as follows:
     * <ul>
     *  <li>{@link UpdateStatus#UPDATE}: An update is available and applicable to at least one speaker.</li>
     *  <li>{@link UpdateStatus#MANDATORY_UPDATE}: An update is available and is mandatory for at least one speaker.</li>
     *  <li>{@link UpdateStatus#NO_UPDATE}: No update(s) available.</li>
     *  <li>{@link UpdateStatus#NO_LONGER_SUPPORTED}: At least one speaker has a version below 100099.</li>
     * </ul>
     *
     * @param speaker  device or device group object
     * @return the appropriate update status
     */
    UpdateStatus checkForUpdate( PlayFiDevice speaker )
    {
        UpdateStatus status      = UpdateStatus.NO_UPDATE;

        if( speaker != null )
        {
            // A bundle without a readable version or without the update files never reports an
            // update.
            if( this.currentVersion == -1 || !isUpdateFilesExist() )
            {
                return status;
            }

            // loop through the channel map each individual channel
            for (String channel : speaker.getDeviceIds())
            {
                if(speaker.isDeviceOnline(channel))
                {
                    final int nDeviceVersion = parseVersion( keepDigits( speaker.getFirmwareVersion( channel ) ) );

                    if ( nDeviceVersion < 100099 )
                    {
                        status = UpdateStatus.NO_LONGER_SUPPORTED;
                        break;
                    }

                    if ( this.currentVersion > nDeviceVersion )
                    {
                        status = UpdateStatus.UPDATE;

                        // Mandatory rules apply only when the bundle is 103800 or newer. Example:
                        // bundle 140080 with a device at 130000 is MANDATORY_UPDATE because 130000
                        // < 140075. Bundle 103900 with a device at 110000 is MANDATORY_UPDATE
                        // because 110000 < 120001. Bundle 140080 with a device at 140076 is only
                        // UPDATE.
                        if ( this.currentVersion >= 103800 )
                        {
                            if ( this.currentVersion >= 140075 && ( 140075 > nDeviceVersion ) )
                            {
                                status = UpdateStatus.MANDATORY_UPDATE;
                                break;
                            }
                            if ( 120001 > nDeviceVersion )
                            {
                                status = UpdateStatus.MANDATORY_UPDATE;
                                break;
                            }
                        }
                        // The first online channel that is older than the bundle decides the
                        // result, and the remaining channels are not looked at. Offline channels
                        // are skipped entirely. If no channel is online, the result stays
                        // NO_UPDATE.
                        break;
                    }
                }
            }
        }
        else
        {
            // With no speaker given, only devices that createUpdateDeviceList picked are checked.
            // Those are updatable devices already older than the bundle.
            List<String> listVersions = new ArrayList<>();

            List<UpdateDevice> updateListFromSpecDevCheckForUpdate = createUpdateDeviceList();

            // An empty list, including the case where the files or bundle version are missing,
            // leaves NO_UPDATE.
            if (updateListFromSpecDevCheckForUpdate.size() > 0)
            {
                for( final UpdateDevice curDevice: updateListFromSpecDevCheckForUpdate )
                {
                    listVersions.add( curDevice.getVersion() );
                }

                for( final String curVersion: listVersions )
                {
                    final int nDeviceVersion = parseVersion( keepDigits( curVersion ) );
                    if (nDeviceVersion < 100099)
                    {
                        status = UpdateStatus.NO_LONGER_SUPPORTED;
                        break;
                    }
                }
                if (status != UpdateStatus.NO_LONGER_SUPPORTED)
                {
                    // The same mandatory thresholds as the single-speaker branch apply. Here the
                    // check covers every listed device until the first mandatory one.
                    if ( this.currentVersion >= 103800 )
                    {
                        for( final UpdateDevice curDevice: updateListFromSpecDevCheckForUpdate )
                        {
                            final int nDeviceVersion =
                                    parseVersion( keepDigits( curDevice.getVersion() ) );
                            if ( this.currentVersion >= 140075 && ( 140075 > nDeviceVersion ) )
                            {
                                status = UpdateStatus.MANDATORY_UPDATE;
                                break;
                            }
                            if ( 120001 > nDeviceVersion )
                            {
                                status = UpdateStatus.MANDATORY_UPDATE;
                                break;
                            }
                        }
                        if (status != UpdateStatus.MANDATORY_UPDATE)
                        {
                            status = UpdateStatus.UPDATE;
                        }
                    }
                    else
                    {
                        status = UpdateStatus.UPDATE;
                    }
                }
            }

        }
        return status;
    }

    /**
     * Method for checking with PlayFi if an update is necessary and available for any speaker in the households.
     *
     * @return  True if any device has an update available; False if no device has an update available
     */
    boolean hasAnyUpdate()
    {
        final List<ExtendedDevice> devices = controllerSDK.getExtendedDevices();
        boolean updateNeeded = false;

        // Only UPDATE counts. A device reporting UPDATE_NOT_SUPPORTED does not make this true.
        for( final ExtendedDevice device : devices )
        {
            if( getUpdateAvailability(device) == UpdateAvailability.UPDATE )
            {
                updateNeeded = true;
                break;
            }
        }
        return updateNeeded;
    }

    /**
     * Method used to check for updates for a specific {@link ExtendedDevice} instance. This method will
     * return a {@link UpdateAvailability} status representing the following:
     *
     * <ul>
     *  <li>{@link UpdateAvailability#UPDATE}: An update is available and applicable to the device.</li>
     *  <li>{@link UpdateAvailability#NO_UPDATE}: No update is available for the given <code>device</code>.</li>
     *  <li>{@link UpdateAvailability#UPDATE_NOT_SUPPORTED}: One or more speaker channels of the given
     *      <code>device</code> do not support the update.</li>
     * </ul>
     *
     * @param device The instance of {@link ExtendedDevice} for which to check for a software update for.
     *
     * @return One of the update status as described above.
     */
    UpdateAvailability getUpdateAvailability( ExtendedDevice device )
    {
        UpdateAvailability updateStatus = UpdateAvailability.NO_UPDATE;

        if( currentVersion != -1 && isUpdateFilesExist() )
        {
            int version;
            for( final SpeakerChannel spk : device.getSpeakerChannels() )
            {
                // Master channels are skipped; only the other channels decide availability.
                if( spk.getChannelType() != SpeakerChannel.ChannelType.MASTER_CHANNEL )
                {
                    if( spk.isUpdateSupported() )
                    {
                        version = parseVersion( keepDigits(spk.getVersion()) );
                        if( currentVersion > version )
                        {
                            updateStatus = UpdateAvailability.UPDATE;
                        }
                    }
                    else
                    {
                        // One channel that does not support updating overrides any UPDATE already
                        // found for the device.
                        updateStatus = UpdateAvailability.UPDATE_NOT_SUPPORTED;
                        break;
                    }
                }
            }
        }

        return updateStatus;
    }

    /**
     * Method for prepping and then starting the update thread for this class instance.
     *
     * @return  True if devices have been successfully prepped and the thread initialized. False if the initialization
     *          failed (i.e. there were no devices to update).
     */
    boolean startUpdate()
    {
        // stopUpdate() runs first so that a running thread, server, wake locks and stored replies
        // from a previous run are gone before a new thread starts.
        boolean zReturn = true;
        // kill the update threads to avoid confusion
        stopUpdate();

        // see if we're going to at least get into the update thread
        List<UpdateDevice> tempList = createUpdateDeviceList();
        // An empty list returns false and starts no thread.
        if (tempList.size() == 0) zReturn = false;

        if (zReturn)
        {
            // had devices to work with...
            // save it
            deviceList = createUpdateDeviceList();
            // deviceList holds a separate list built at start. The running thread builds its own
            // list, and getUpdateDeviceList copies that list back into deviceList.
            if( threadKind == UpdaterThreadKind.DEVICE_UPDATER_THREAD )
            {
                // start thread for this UpdateManager
                updaterThread = new UpdaterThread();
                updaterThread.start();
            }
            else if( threadKind == UpdaterThreadKind.DEVICE_UPDATER_THREAD2 )
            {
                updaterThread2 = new SecondUpdaterThread();
                // The new thread waits for the previous one to finish its step and cleanup
                updaterThread2.previousThread = lastUpdaterThread2;
                lastUpdaterThread2 = updaterThread2;
                updaterThread2.start();
            }
            zReturn = true;
        }
        return zReturn;
    }

    /**
     * Method for stopping all update threads for this class instance.
     */
    void stopUpdate()
    {
        // Stored replies are cleared before the threads are stopped, so a terminating thread does
        // not act on them.
        clearState();
        releaseWakeLocks();
        stopUpdateServer();
        if( this.updaterThread != null )
        {
            // terminate() only marks the thread to stop. It finishes its current step and sleeps
            // before exiting, and the field is dropped at once.
            this.updaterThread.terminate();
            this.updaterThread = null;
        }
        if( this.updaterThread2 != null )
        {
            this.updaterThread2.terminate();
            this.updaterThread2 = null;
        }
    }

    /**
     * Method for marking timed out devices in the update list as COMPLETE if the version
     * matches the current version number.
     *
     * @param theList List of {@link UpdateDevice} objects to update the individual devices with the corresponding status
     * @return  list of {@link UpdateDevice} objects showing their respective status
     */
    List<UpdateDevice> markTimedOutDevices( List<UpdateDevice> theList )
    {
        for( int i = 0; i < theList.size(); i++ )
        {
            // Only TIMEOUT devices are reconsidered. One that reports exactly the bundled version
            // is turned into COMPLETE.
            if( theList.get(i).getUpdateStatus() == DeviceUpdateStatus.TIMEOUT )
            {
                // fix it if they timed out but got the update anyway
                final List<String> currentIds = theList.get(i).getDeviceIds();

                if( currentIds.size() > 0 )
                {
                    // Only the first device ID is queried for its version.
                    if( isProperlyUpdated( currentIds.get(0), currentVersion ) )
                    {
                        theList.get(i).setUpdateStatus( DeviceUpdateStatus.COMPLETE );
                    }

                }
                else
                {
                    // No device ID to check; treat this as complete
                    theList.get(i).setUpdateStatus( DeviceUpdateStatus.COMPLETE );
                }
            }
        }
        return theList;
    }

    /**
     * Method for acquiring the current device list being updated by the update thread.
     *
     * @return  deviceList variable containing the list of devices being updated by the update thread.
     */
    List<UpdateDevice> getUpdateDeviceList()
    {
        // Before any update has started, an empty list is returned instead of null.
        if(deviceList == null) deviceList = new ArrayList<>();

        List<UpdateDevice> listTemp = null;

        if( threadKind == UpdaterThreadKind.DEVICE_UPDATER_THREAD && updaterThread != null )
        {
            listTemp = updaterThread.getDevices();
        }
        else if( threadKind == UpdaterThreadKind.DEVICE_UPDATER_THREAD2 && updaterThread2 != null )
        {
            listTemp = updaterThread2.getDevices();
        }

        // The thread's list is copied element by element into deviceList, so callers keep the same
        // list object across calls. The UpdateDevice entries themselves are shared with the
        // thread.
        if(listTemp != null)
        {
            deviceList.clear();
            for( int i = 0; i < listTemp.size(); i++ )
            {
                deviceList.add( listTemp.get( i ) );
            }
        }

        return deviceList;
    }

    /**
     * Method for starting the update web server and waiting for it to run before checking the URL
     *
     * @param upType Current {@link UpdateType} being performed
     * @return  True if the update server is running; False if it didn't start in time
     */
    private boolean waitForUpdateServer(UpdateType upType)
    {
        boolean zReturn = false;

        // start the web server with a different zip for different update types
        switch (upType)
        {
            // The integer tells UpdateServerService which file to serve. This is the only place
            // the UpdateType-to-integer mapping is made.
            case PREREQUISITE_UPDATE:
                startUpdateServer(1);
                break;
            case SYS0_UPDATE   :
                startUpdateServer(2);
                break;
            case NORMAL_UPDATE :
            case FINAL_UPDATE  :
                startUpdateServer(0);
                break;
        }

        // This loop should run for 30 seconds maximum waiting on the web server
        //  to start and set its IP address.
        int i = 0;
        // i runs from 0 to 30, so there are at most 31 one-second waits. The loop also stops as
        // soon as the selected update thread is no longer running; with no thread at all, it
        // returns false at once.
        while (isUpdaterThreadRunning() && i <= 30)
        {
            i++;
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
            }
            if( isUpdateServerRunning() )
            {
                zReturn = true;

                // Set the server URL
                final String lastIpAddressByServer = controllerSDK.getIpAddress();
                // The server URL is rebuilt only when the controller's address differs from the
                // one baked into serverUrl, so a changed address is picked up before the update
                // command is sent.
                if ( !this.serverUrl.contentEquals( "http://"+lastIpAddressByServer+":"+"8080"+"/update/playcast.zip" ) )
                {
                    try
                    {
                        this.serverUrl =
                                "http://"+lastIpAddressByServer+":"+"8080"+"/update/playcast.zip";
                    }
                    catch(NullPointerException nullPointerException)
                    {
                        UpdateLogger.exception( logTag, logPrefix+"NullPointerException when getting IP Address", nullPointerException );
                        this.serverUrl =
                                "http://" + "0.0.0.0"
                                        + ":"+"8080"+"/update/playcast.zip";
                    }
                }
                break;
            }
        }

        return zReturn;
    }

    /**
     * Method for (re)starting the update web server for the given update type.
     *
     * @param intForUpdateType Integer representing the current {@link UpdateType} being performed
     */
    void startUpdateServer( int intForUpdateType )
    {
        UpdateLogger.info(
                "temp3",
                logPrefix+"startUpdateServer() - updateType: "+intForUpdateType );
        // The service is stopped first so that the new start receives the new update type.
        stopUpdateServer();
        final Intent intent = new Intent(context, UpdateServerService.class);
        intent.putExtra( "playfi.extra.updateType", intForUpdateType );
        // updateServerRunning changes only through setUpdateServerRunning, which the caller of
        // waitForUpdateServer polls for.
        context.startService(intent);
    }

    /**
     * Method for stopping the update web server.
     */
    void stopUpdateServer()
    {
        // Without a context there is no service to stop, and the call does nothing.
        if (context != null)
        {
            final Intent intent = new Intent(context, UpdateServerService.class);
            context.stopService(intent);
        }
    }

    /**
     * Method called to indicate if the {@link UpdateServerService} is currently running.
     *
     * @return <code>true</code> if the update server is currently running.
     */
    boolean isUpdateServerRunning()
    {
        UpdateLogger.info( "temp3", "isUpdateServerRunning: "+updateServerRunning );
        return updateServerRunning;
    }

    /**
     * Setter for indicating if the {@link UpdateServerService} is currently running.
     *
     * @param b Boolean indicating whether the service is running (True) or not (False).
     */
    void setUpdateServerRunning(boolean b)
    {
        UpdateLogger.info( "temp3", "setUpdateServerRunning: "+b );
        updateServerRunning = b;
    }


    /**
     * Method used to determine whether the selected device update thread is still running.
     *
     * @return  true if the selected device thread is still running, false if the device thread has shutdown.
     */
    boolean isUpdaterThreadRunning()
    {
        // Running means runState is 1. A missing thread of the selected kind counts as not
        // running.
        boolean returnedBool = true;
        if( threadKind == UpdaterThreadKind.DEVICE_UPDATER_THREAD && updaterThread != null )
        {
            if (updaterThread.runState != 1)
                returnedBool = false;
        }
        else if( threadKind == UpdaterThreadKind.DEVICE_UPDATER_THREAD2 && updaterThread2 != null )
        {
            if (updaterThread2.runState != 1)
                returnedBool = false;
        }
        else
            returnedBool = false;
        return returnedBool;
    }

    /**
     * Method used to pair the SDK with a given device.
     *
     * @param theDevice instance of the {@link UpdateDevice} class to be used in the pairing operation.
     * @return  true if the pairing operation was successful, false otherwise.
     */
    private boolean pairWithDevice(UpdateDevice theDevice)
    {
        boolean zReturn = false;

        int killTimer = 0;

        try
        {
            // An exception from pair() is ignored on purpose; success is judged only by
            // weArePaired below.
            controllerSDK.pair( theDevice.getDevice(), ZoneType.ZONE_0, InputType.UPDATE );
        }
        catch( PlayFiDevice.PlayFiDeviceException playFiDeviceException )
        {
            // The pairing outcome is handled in the loop below
        }

        // killTimer runs from 0 to 25, giving up to 26 one-second polls. The loop stops early if
        // pairing succeeds or the update thread is stopped.
        while( isUpdaterThreadRunning() && !controllerSDK.weArePaired( ZoneType.ZONE_0 ) && killTimer <= 25 )
        {
            try
            {
                Thread.sleep(1000);
                UpdateLogger.info( logTag, logPrefix+"Pairing Loop - killTimer: "+killTimer );
            }
            catch (InterruptedException e)
            {
                UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
            }
            killTimer++;
        }

        UpdateLogger.info(
                logTag,
                logPrefix+"Exited pairing loop - isDeviceUpdaterThreadRunning(): " + isUpdaterThreadRunning() +
                        ", mControllerSDK.weArePaired( ZONE_0 ): " + controllerSDK.weArePaired( ZoneType.ZONE_0 ) +
                        ", killTimer: " + killTimer);

        if ( controllerSDK.weArePaired( ZoneType.ZONE_0 ) )
        {
            zReturn = true;
        }
        else
        {
            // On failure, ZONE_0 is unpaired and the controller refreshed, so a half-finished
            // pairing does not carry into the next attempt.
            controllerSDK.unpair( ZoneType.ZONE_0 );
            controllerSDK.refresh();
        }

        return zReturn;
    }

    /**
     * Method used to send the update or recovery message to devices.
     *
     * @param  thisUpdateType the type of update being performed.
     * @param  selectedDevice the {@link UpdateDevice} to be sent the update or recovery message.
     * @return true if the update or recovery message was sent, false otherwise.
     */
    private boolean sendUpdateMessage(UpdateType thisUpdateType, UpdateDevice selectedDevice)
    {
        boolean zReturn = false;

        String stringForBuild;

        if (selectedDevice == null)
            UpdateLogger.warn( logTag, logPrefix+"sendUpdateMessage returning false" );
        else
        {
            stringForBuild = selectedDevice.getDeviceId();
            ArrayList<String> sendTo;

            switch (thisUpdateType)
            {
                // Regular steps all send command 4100000 with the server URL. The file served
                // depends on the type the server was started with.
                case PREREQUISITE_UPDATE:
                case NORMAL_UPDATE:
                case FINAL_UPDATE    :
                    // send 4100000
                    sendTo = new ArrayList<>();
                    sendTo.add(stringForBuild);
                    controllerSDK.sendUpdateCommand(
                            4100000,
                            "YOUR_COMMAND_KEY",
                            sendTo, this.serverUrl
                    );
                    break;
                case SYS0_UPDATE:
                    int deviceVersion = parseVersion( keepDigits( selectedDevice.getVersion() ) );
                    // This uses the same version test as needsRecovery. Devices below 120001 and
                    // outside 103800..104999 get the 4100000 command. All others get the 4100001
                    // recovery command, which carries the formatted recoveryVersion. serverUrl is
                    // the same path for every step; which file is served behind it depends on the
                    // type passed to startUpdateServer.
                    if ( deviceVersion < 120001 && ( deviceVersion < 103800 || deviceVersion > 104999 ) )
                    {
                        // old 4100000
                        sendTo = new ArrayList<>();
                        sendTo.add(stringForBuild);
                        controllerSDK.sendUpdateCommand(
                                4100000,
                                "YOUR_COMMAND_KEY",
                                sendTo, this.serverUrl
                        );
                    }
                    else
                    {
                        // new 4100001, with the recovery version formatted as d.d.d.ddd
                        String sysZeroConvert = Integer.toString(recoveryVersion);
                        if ( sysZeroConvert.length() < 6 )
                        {
                            UpdateLogger.warn( logTag, logPrefix+"sendUpdateMessage - no usable recovery version: "+recoveryVersion );
                            selectedDevice.setUpdateStatus(DeviceUpdateStatus.FAILURE);
                            break;
                        }
                        String actualVersionS = sysZeroConvert.charAt( 0 )+"."+sysZeroConvert.charAt( 1 )+"."
                                +sysZeroConvert.charAt( 2 )+"."+sysZeroConvert.substring( 3, 6 );

                        UpdateLogger.verbose( logTag, logPrefix+"sendUpdateMessage - RECOVERY sending: "+actualVersionS );
                        controllerSDK.sendRecoveryCommand(
                                4100001,
                                "YOUR_COMMAND_KEY",
                                stringForBuild, this.serverUrl, actualVersionS
                        );
                    }
                    // Both SYS0 branches leave the device in CREATING_RECOVERY unless no usable
                    // recovery version was available. From then on
                    // checkProgressUpdate only reacts to "Failed" replies for it and never reports
                    // a change.
                    selectedDevice.setUpdateStatus(DeviceUpdateStatus.CREATING_RECOVERY);
                    break;
            }
            // Any non-null device returns true; whether the command reached the device is judged
            // later by replies.
            zReturn = true;
        }
        return zReturn;
    }

    /**
     * Method for creating the list of devices that require updating.
     *
     * @return update_list the List of {@link UpdateDevice} objects of devices that need to be updated.
     */
    private synchronized List<UpdateDevice> createUpdateDeviceList()
    {
        List<UpdateDevice> update_list = new ArrayList<>();
        // Without update files or a bundle version the list is empty, and startUpdate then returns
        // false.
        if ( !isUpdateFilesExist() || currentVersion == -1 )
        {
            // nothing to do.
        }
        else
        {
            // create list using a local list
            List<PlayFiDevice> local_controller_SDK_device_list =
                    controllerSDK.getDevices( ZoneType.ZONE_0, false );
            // A null controller list also yields an empty list.
            if ( local_controller_SDK_device_list == null )
            {
                // Nothing to do, since there's no device list.
            }
            else
            {
                int onlineVersion = this.currentVersion;
                UpdateLogger.verbose(
                        logTag,
                        logPrefix+"createListOfDevicesToUpdate - Online Version: " + onlineVersion);

                final int deviceListSize = local_controller_SDK_device_list.size();
                for ( int mAllControllerSpeakerCount = 0;
                      mAllControllerSpeakerCount < deviceListSize ;
                      mAllControllerSpeakerCount++ )
                {
                    final PlayFiDevice
                            mSpecifiedDevice = local_controller_SDK_device_list.get(mAllControllerSpeakerCount);

                    // Only devices the controller marks updatable and that are strictly older than
                    // the bundle are listed.
                    if ( mSpecifiedDevice.isUpdatable() )
                    {
                        int nDeviceVersion =
                                parseVersion( keepDigits( mSpecifiedDevice.getVersion() ) );

                        if ( nDeviceVersion < onlineVersion )
                        {
                            if (false && !((Set<?>) null).contains(mSpecifiedDevice.getName()))
                            {
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+"manuallySelectedDeviceToUpdate - skipping " +
                                                mSpecifiedDevice.getName());
                            }
                            else
                            {
                                update_list.add(new UpdateDevice(mSpecifiedDevice));
                            }
                        }
                    }
                }
                UpdateLogger.verbose(
                        logTag,
                        logPrefix+"getUpdateList - Update List Size: " + update_list.size());
            }
        }
        return update_list;
    }

    /**
     * Sub-method for creating a hash from the list of devices that require updating.
     *
     * @param updateList The List of {@link UpdateDevice} objects of devices that need to be updated.
     * @return A HashMap containing the Update Device's ID and an initial value of true
     */
    private HashMap<String, Boolean> createDeviceHash(List<UpdateDevice> updateList)
    {
        HashMap<String,Boolean> tempHash = new HashMap<>();

        if (updateList != null)
        {
            for (UpdateDevice device : updateList)
            {
                // Devices sharing an ID collapse into one entry.
                tempHash.put(device.getDeviceId(),true);
            }
        }
        else
        {
            UpdateLogger.warn( logTag, logPrefix+"createHashForDeviceReboot - parameter was NULL!!" );
        }

        return tempHash;
    }

    /**
     * Method for checking whether any device in the list requires a recovery (SYS0) update.
     *
     * @param updateList current list of devices on the network found.
     * @return  true if a device requires download of Recovery rather than Playcast.
     */
    private boolean needsRecovery(List<UpdateDevice> updateList)
    {
        boolean zNeedsRecovery = false;

        // A bundle below 120001 never triggers a recovery sequence.
        if (currentVersion >= 120001)
        {
            int versionInt;
            for (int i = 0; i < updateList.size(); i++)
            {
                versionInt = parseVersion(keepDigits(updateList.get(i).getVersion()));
                // A device needs recovery when it is below 120001 and outside the inclusive range
                // 103800..104999. With a bundle at 130000, a device at 102500 sets this to true,
                // while one at 104200 or 125000 does not. If the bundle itself is below 120001,
                // the result is always false.
                if ( versionInt < 120001 && ( versionInt < 103800 || versionInt > 104999 ) )
                {
                    zNeedsRecovery =  true;
                    break;
                }
            }
        }

        return zNeedsRecovery;
    }

    /**
     * Method for selecting the next device to update based off the {@link DeviceUpdateType}.
     *
     * @param updateType  The current {@link UpdateType}
     * @param bNeedsRecovery    Boolean that returns if the device needs recovery or not.
     * @param updateList    Current list of devices on the network found.
     * @param previousDeviceId  The index of the previously selected device in the list.
     * @param versionForDevice  The version the device should be updated to
     * @return  The integer position of the next device to update; -1 indicates no more devices require updates;
     *          -2 indicates a null list.
     */
    private int selectDeviceToUpdate
            (UpdateType updateType, boolean bNeedsRecovery, List<UpdateDevice> updateList, int previousDeviceId, int versionForDevice)
    {
        // -2 is reserved for a null list; the threads treat it as an error and go to
        // FAILURE_STATE.
        if (updateList == null)
        {
            UpdateLogger.warn( logTag, logPrefix+"selectDeviceToUpdate - updateList was NULL" );
            return -2;
        }
        else if (previousDeviceId < updateList.size()-1)
        {
            // When previousDeviceId is already the last index, or beyond it, -1 is returned
            // without scanning.
            DeviceUpdateType deviceUpdateType = DeviceUpdateType.NOT_UPDATING;

            switch (updateType)
            {
                case NORMAL_UPDATE       :
                    deviceUpdateType = DeviceUpdateType.NORMAL_UPDATE;
                    break;
                case PREREQUISITE_UPDATE :
                    deviceUpdateType = DeviceUpdateType.PREREQUISITE_UPDATE;
                    break;
                case FINAL_UPDATE      :
                    deviceUpdateType = DeviceUpdateType.FINAL_UPDATE;
                    break;
                case SYS0_UPDATE       :
                    // SYS0_UPDATE selects FINAL_UPDATE devices when recovery is needed and
                    // NORMAL_UPDATE devices otherwise. These are the types that assignUpdateTypes
                    // or setDevicesUpdateType gave them.
                    if (bNeedsRecovery)
                        deviceUpdateType = DeviceUpdateType.FINAL_UPDATE;
                    else
                        deviceUpdateType = DeviceUpdateType.NORMAL_UPDATE;
                    break;
            }

            UpdateLogger.debug(
                    logTag,
                    logPrefix+"selectDeviceToUpdate - deviceUpdateType: "+deviceUpdateType );

            // The scan only moves forward from previousDeviceId + 1. The threads keep the returned
            // -1 as their index, so the next selection after a step change starts again at
            // position 0.
            for (int i = previousDeviceId+1; i < updateList.size(); i++)
            {
                UpdateDevice updateDevice = updateList.get(i);

                if ( (updateDevice.getUpdateStatus() == DeviceUpdateStatus.FAILURE) || (updateDevice.getUpdateStatus() == DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE) )
                    continue;
                else if (updateDevice.getUpdateStatus() == DeviceUpdateStatus.COMPLETE)
                    continue;
                else if (updateDevice.getUpdateStatus() == DeviceUpdateStatus.DEVICE_UNAVAILABLE)
                    continue;
                else
                {
                    // check max version
                    int nDeviceVersion =
                            parseVersion( keepDigits( queryDeviceVersion( updateDevice.getDeviceId() ) ) );
                    // The version is queried live from the device rather than taken from the list.
                    // During SYS0_UPDATE, devices already in the recovery range 103800..104999 are
                    // passed over.
                    if ( updateType == UpdateType.SYS0_UPDATE )
                    {
                        // SYS0: skip devices that already run a recovery version
                        if ( nDeviceVersion <= 104999 && nDeviceVersion >= 103800 )
                            continue;
                    }


                    // The pairing status is only logged; it doesn't decide the selection.
                    if (controllerSDK.getPairingStatus(
                            updateList.get(i).getDevice(),
                            ZoneType.ZONE_0) !=
                            PairingStatus.AVAILABLE_TO_PAIR_OR_LINK)
                    {
                        UpdateLogger.debug(
                                logTag,
                                logPrefix+"selectDeviceToUpdate - "
                                         + updateList.get(i).getName()
                                        + " is IN-USE" );
                    }
                    else if (hasSpeakerAuxIn(updateList.get(i)))
                    {
                        UpdateLogger.debug(
                                logTag,
                                logPrefix+"selectDeviceToUpdate - "
                                         + updateList.get(i).getName()
                                        + " has AUX-IN" );
                    }

                    // A device is picked only if it has this step's type and does not already
                    // report versionForDevice exactly. Pairing status and Aux-In do not affect the
                    // choice.
                    if (updateDevice.getUpdateType() == deviceUpdateType && !(isProperlyUpdated( updateDevice.getDeviceId(), versionForDevice )) )
                    {
                        UpdateLogger.info(
                                logTag,
                                logPrefix+"selectDeviceToUpdate - selected position: " + i +
                                        ", Device Name: " + updateDevice.getName() +
                                        ", ID: " + updateDevice.getDeviceId());
                        return i;
                    }
                }
            }
            // No other devices to update
            return -1;
        }
        else
        {
            UpdateLogger.warn( logTag, logPrefix+"selectDeviceToUpdate - currentDevice was greater than updateList.size()!" );
            return -1;
        }
    }

    /**
     * Method for selecting the next device to update.
     *
     * @param updateList        List of {@link UpdateDevice} objects that is a list of devices being updated
     * @param previousDeviceId  The index of the previously selected device in the list
     * @param versionForDevice  The version the device should be updated to
     * @return          If the device is found, then its index is returned, if not found then returns -1; a null list
     *                  returns -2
     */
    private int selectNextDeviceToUpdate(List<UpdateDevice> updateList, int previousDeviceId, int versionForDevice)
    {
        if (updateList == null)
        {
            UpdateLogger.warn( logTag, logPrefix+"selectNextDeviceToUpdate - updateList was NULL" );
            return -2;
        }
        else if (previousDeviceId < updateList.size()-1)
        {
            for (int i = previousDeviceId+1; i < updateList.size(); i++)
            {
                UpdateDevice updateDevice = updateList.get(i);

                if ((updateDevice.getUpdateStatus() == DeviceUpdateStatus.FAILURE) || (updateDevice.getUpdateStatus() == DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE))
                    continue;
                else if (updateDevice.getUpdateStatus() == DeviceUpdateStatus.COMPLETE)
                    continue;
                else if (updateDevice.getUpdateStatus() == DeviceUpdateStatus.DEVICE_UNAVAILABLE)
                    continue;
                else
                {
                    // The pairing status is only logged; it doesn't decide the selection.
                    if (controllerSDK.getPairingStatus(
                            updateList.get(i).getDevice(),
                            ZoneType.ZONE_0) !=
                            PairingStatus.AVAILABLE_TO_PAIR_OR_LINK)
                    {
                        UpdateLogger.debug(
                                logTag,
                                logPrefix+"selectNextDeviceToUpdate - "
                                        + updateList.get(i).getName()
                                        + " is IN-USE" );
                    }
                    else if (hasSpeakerAuxIn(updateList.get(i)))
                    {
                        UpdateLogger.debug(
                                logTag,
                                logPrefix+"selectNextDeviceToUpdate - "
                                        + updateList.get(i).getName()
                                        + " has AUX-IN" );
                    }

                    // Unlike selectDeviceToUpdate, the device's update type plays no part here.
                    // Any device that is not finished, failed or unavailable, and not yet at
                    // versionForDevice, is taken.
                    if (!(isProperlyUpdated( updateDevice.getDeviceId(), versionForDevice )) )
                    {
                        UpdateLogger.info(
                                logTag,
                                logPrefix+"selectNextDeviceToUpdate - selected position: " + i +
                                        ", Device Name: " + updateDevice.getName() +
                                        ", ID: " + updateDevice.getDeviceId());
                        return i;
                    }
                }
            }
            // No other devices to update
            return -1;
        }
        else
        {
            UpdateLogger.warn( logTag, logPrefix+"selectNextDeviceToUpdate - currentDevice was greater than updateList.size()!" );
            return -1;
        }
    }

    /**
     * Method for performing the reboot of a device before updating it.
     * <ol>
     *   <li>Pair device</li>
     *   <li>Send the reboot message to the speaker</li>
     *   <li>Pause the thread and monitor the response cache</li>
     *   <li>Reset the response cache</li>
     *   <li>Wait for the device to reboot then make sure the device is on the list of possible speakers</li>
     * </ol>
     * @param deviceToManuallyReboot object of the {@link UpdateDevice} to be rebooted manually
     * @return  true if the device was found again after the reboot, false otherwise
     */
    private boolean performPreUpdateReboot(UpdateDevice deviceToManuallyReboot)
    {
        // Worst case timing: two pairing attempts of about 26 s each with 10 s between them, 10 s
        // before the reboot command, 11 s waiting for its reply, 10 s, 32 s, and 31 s of
        // discovery.
        boolean zSuccess = false;

        if (deviceToManuallyReboot == null)
        {
            UpdateLogger.warn( logTag, logPrefix+"performPreUpdateReboot - device was NULL!" );
        }
        else
        {
            deviceToManuallyReboot.setUpdateStatus(DeviceUpdateStatus.PREUPDATE_REBOOT);


            UpdateLogger.debug(
                    logTag,
                    logPrefix+"Entered performPreUpdateReboot for " +
                             deviceToManuallyReboot.getName());

            // Pair SDK with that device
            UpdateLogger.debug(
                    logTag, logPrefix+"performPreUpdateReboot - about to pair!" );
            zSuccess = pairWithDevice(deviceToManuallyReboot);
            if (zSuccess)
                UpdateLogger.debug(
                        logTag, logPrefix+"performPreUpdateReboot - connected to device (1)!" );
            else
            {
                UpdateLogger.debug(
                        logTag, logPrefix+"performPreUpdateReboot - failed to connect (1)!" );
                // sleep and try again...
                try
                {
                    // A failed first pairing gets one retry after 10 s.
                    Thread.sleep(10000);
                }
                catch (InterruptedException e)
                {
                    UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                }
                zSuccess = pairWithDevice(deviceToManuallyReboot);
                if (zSuccess)
                    UpdateLogger.debug(
                            logTag, logPrefix+"performPreUpdateReboot - connected to device (2)!" );
                else
                    UpdateLogger.debug(
                            logTag,
                            logPrefix+"performPreUpdateReboot - failed to connect (2)!"+
                                     " We are failing out!");
            }

            if (zSuccess)
            {
                try
                {
                    Thread.sleep(10000);
                }
                catch (InterruptedException e)
                {
                    UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                }
                // Send reboot command
                UpdateLogger.debug(
                        logTag, logPrefix+"performPreUpdateReboot - about to send reboot!" );
                ArrayList<String> rebootTargets = new ArrayList<>();
                rebootTargets.add(deviceToManuallyReboot.getDeviceId());
                // 4100002 is the reboot command. Its reply arrives through addResponseId and is
                // read back from responseIds.
                controllerSDK.sendRebootCommand(
                        4100002,
                        "YOUR_COMMAND_KEY",
                        rebootTargets);

                zSuccess = false;

                // This counts down, not up; see the loop condition below.
                int rebootTimeoutLimit = 10;

                // Loop until timeout or received a reboot response
                do
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                    }
                    UpdateLogger.debug(
                            logTag,
                            logPrefix+"performPreUpdateReboot - checking reboot response for " +
                                   deviceToManuallyReboot.getName() +
                                  ", timeout countdown = " + rebootTimeoutLimit);
                    List<String> responseIds = getResponseIds();
                    for (String id : responseIds)
                    {
                        if (id != null)
                        {
                            UpdateLogger.debug(
                                    logTag,
                                    logPrefix + "performPreUpdateReboot - ID in response: " + id);
                            // A response with the wildcard ID 000000000000 is accepted as well
                            if ( id.contentEquals(deviceToManuallyReboot.getDeviceId()) || id.contentEquals( "000000000000" ) )
                            {
                                UpdateLogger.info(
                                        logTag,
                                        logPrefix+"performPreUpdateReboot - received reboot response for "
                                                + deviceToManuallyReboot.getName());
                                zSuccess = true;
                            }
                        }
                    }
                    // rebootTimeoutLimit counts from 10 down to 0 inclusive, giving up to 11
                    // one-second checks for a reboot reply.
                    rebootTimeoutLimit--;
                } while (!zSuccess && rebootTimeoutLimit >= 0);


                // clear out the responseCache
                clearState();

                // The clearState() call above drops the reboot reply and any queued status, so
                // they cannot be taken as replies later in the update.
                try
                {
                    Thread.sleep(10000);
                }
                catch (InterruptedException e)
                {
                    UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                }

                // Unpair the zone and refresh the controller
                controllerSDK.unpair( ZoneType.ZONE_0 );
                controllerSDK.refresh();

                // Give the device time to go through its reboot cycle
                UpdateLogger.debug(
                        logTag,
                        logPrefix+"performPreUpdateReboot - waiting 32 seconds for device reboot" );
                try
                {
                    // The 32 s wait gives the speaker time to go through its reboot before
                    // discovery polling starts.
                    Thread.sleep(32000);
                }
                catch (InterruptedException e)
                {
                    UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                }
                UpdateLogger.debug(
                        logTag,
                        logPrefix+"performPreUpdateReboot - returned from 32 seconds for device reboot" );

                // The reboot reply only ends the wait above. The method's result depends solely on
                // whether the device is seen again in ZONE_0 after the reboot.
                zSuccess = false;

                // discoTimeoutLimit counts from 30 down to 0 inclusive, giving up to 31 one-second
                // discovery polls.
                int discoTimeoutLimit = 30;

                // Loop until timeout or device found to be up and running
                do
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                    }
                    UpdateLogger.debug(
                            logTag,
                            logPrefix+"performPreUpdateReboot - searching for " +
                                    deviceToManuallyReboot.getName() +
                                    ", search countdown = " + discoTimeoutLimit);

                    // Loop through each device in Controller SDK... look for the one we just rebooted.
                    List<PlayFiDevice> temp_controller_SDK_device_list =
                            controllerSDK.getDevicesInZone( ZoneType.ZONE_0 );
                    if (temp_controller_SDK_device_list != null)
                        for (PlayFiDevice i_device : temp_controller_SDK_device_list)
                        {
                            if (i_device != null)
                            {
                                String currentId = "";

                                final List<String> currentIds = i_device.getDeviceIds();

                                // Only the first ID of each listed device is compared. A device
                                // with no IDs is compared as "".
                                if( currentIds.size() > 0 )
                                {
                                    currentId = currentIds.get(0);
                                }

                                UpdateLogger.info(
                                        logTag,
                                        logPrefix+"performPreUpdateReboot - comparing ID: " + currentId +
                                                 ", name: " + i_device.getName() );
                                if ( deviceToManuallyReboot.getDeviceId().
                                        contentEquals(currentId) )
                                    zSuccess = true;
                            }
                        }
                    discoTimeoutLimit--;
                } while (!zSuccess && discoTimeoutLimit >= 0);

                UpdateLogger.debug(
                        logTag,
                        logPrefix+"Exiting performPreUpdateReboot for "
                                + deviceToManuallyReboot.getName() +" with result success = " + zSuccess);
            }
        }

        return zSuccess;
    }

    /**
     * Method for reading the last status message of a device and updating its status accordingly.
     * <p>
     * "Downloading:0" sets {@link DeviceUpdateStatus#CONNECTING_DEVICE_FOR_UPDATE}, other "Downloading" messages set
     * {@link DeviceUpdateStatus#DOWNLOADING} with the reported percentage, "Installing" sets
     * {@link DeviceUpdateStatus#INSTALLING} and "Failed" sets {@link DeviceUpdateStatus#FAILURE} with the reported
     * error code. While a recovery is being created only failures are handled.
     *
     * @param  device device being paired to, which has posted an update status message
     * @return whether the status or progress of the device changed
     */
    private boolean checkProgressUpdate(UpdateDevice device)
    {
        String replyReceived = null;
        boolean statusHasUpdated = false;

        if (device == null)
        {
            UpdateLogger.warn( logTag, logPrefix+"checkProgressUpdate - device was NULL!" );
        }
        else
        {
            // consumeUpdateRequest reads and clears the flag under the lock, so status replies are
            // examined only after requestUpdate() has been called since the last check. Several
            // requests arriving between two checks collapse into one. Only the latest status per
            // device is read, because putStatus overwrites.
            if (consumeUpdateRequest())
            {
                final HashMap<String, String> statusMap = getStatusMap();
                if (statusMap != null)
                {
                    replyReceived = statusMap.get( device.getDeviceId() );
                    // While a recovery is being created, only a "Failed" reply is acted on, and
                    // statusHasUpdated stays false.
                    if (device.getUpdateStatus() == DeviceUpdateStatus.CREATING_RECOVERY)
                    {
                        if (replyReceived != null)
                        {
                            if (replyReceived.contains("Failed"))
                            {
                                if (device.getUpdateStatus() != DeviceUpdateStatus.FAILURE)
                                {
                                    device.setUpdateStatus(DeviceUpdateStatus.FAILURE);
                                    int num = -666;
                                    try
                                    {
                                        // Takes everything after the first ':' as the error code.
                                        // For example, "Failed:12" stores 12. A reply with no
                                        // number or no ':' keeps -666.
                                        num = Integer.parseInt(replyReceived.substring(replyReceived.indexOf(":") + 1, replyReceived.length()));
                                    }
                                    catch (Exception e)
                                    {
                                        UpdateLogger.verbose(
                                                logTag,
                                                logPrefix+"checkProgressUpdate - Failed to parseInt in FAILURE state, error is "
                                                + e);
                                    }
                                    device.setProgress(num);
                                    UpdateLogger.warn( logTag, logPrefix+"checkProgressUpdate - FAILURE - error code: " + device.getProgress() );
                                }
                            }
                        }
                    }
                    else if (replyReceived != null)
                    {
                        final DeviceUpdateStatus previousUpdateStatus = device.getUpdateStatus();
                        int previousDownloadPercent = device.getProgress();
                        UpdateLogger.debug(
                                logTag,
                                logPrefix+"checkProgressUpdate - Device: " + device.getName() +
                                        " received status: " + replyReceived +
                                        ", previousUpdateStatus: " + previousUpdateStatus +
                                        ", previousDownloadPercent: " + previousDownloadPercent );
                        // check for progress updating
                        if (replyReceived.contains("Downloading"))
                        {
                            int num;

                            // Replies have the form "Keyword:number". "Downloading:0" means the
                            // device has connected but not started downloading. "Downloading:42"
                            // sets DOWNLOADING with progress 42. The return value turns true only
                            // when the status or the percentage actually changed.
                            if (replyReceived.contentEquals("Downloading:0"))
                            {
                                if (previousUpdateStatus == DeviceUpdateStatus.CONNECTING_DEVICE_FOR_UPDATE)
                                    statusHasUpdated = false;
                                else
                                    statusHasUpdated = true;
                                device.setUpdateStatus(DeviceUpdateStatus.CONNECTING_DEVICE_FOR_UPDATE);
                            }
                            else
                            {
                                if (previousUpdateStatus == DeviceUpdateStatus.DOWNLOADING)
                                    statusHasUpdated = false;
                                else
                                    statusHasUpdated = true;
                                device.setUpdateStatus(DeviceUpdateStatus.DOWNLOADING);
                                try
                                {
                                    num = Integer.parseInt
                                            (
                                                    replyReceived.substring(replyReceived.indexOf(":") + 1,
                                                            replyReceived.length())
                                            );
                                    device.setProgress(num);
                                    if (previousDownloadPercent != device.getProgress())
                                        statusHasUpdated = true;
                                }
                                catch (Exception e)
                                {
                                    UpdateLogger.verbose(
                                            logTag,
                                            logPrefix+"checkProgressUpdate - Failed to parseInt in DOWNLOADING, error is " + e);
                                    // If the percentage cannot be parsed, progress is reset to 0
                                    // while the status still becomes DOWNLOADING.
                                    device.setProgress(0);
                                }
                            }
                        }
                        else if (replyReceived.contains("Installing"))
                        {
                            if (previousUpdateStatus == DeviceUpdateStatus.INSTALLING)
                                statusHasUpdated = false;
                            else
                                statusHasUpdated = true;
                            device.setUpdateStatus(DeviceUpdateStatus.INSTALLING);
                            // Installing is shown as 100 percent. An "Install Complete" reply
                            // changes nothing here; completion is detected separately through the
                            // version check in checkIfUpdateComplete.
                            device.setProgress(100);
                        }
                        else if (replyReceived.contains("Install Complete"))
                        {
                            statusHasUpdated = false;
                        }
                        else if (replyReceived.contains("Failed"))
                        {
                            if (device.getUpdateStatus() != DeviceUpdateStatus.FAILURE)
                            {
                                // -666 marks a failure whose code could not be read. Later
                                // "Failed" replies for a device already in FAILURE are ignored, so
                                // the first code is the one kept.
                                int num = -666;
                                statusHasUpdated = true;
                                device.setUpdateStatus(DeviceUpdateStatus.FAILURE);
                                try
                                {
                                    num = Integer.parseInt(replyReceived.substring(replyReceived.indexOf(":") + 1, replyReceived.length()));
                                }
                                catch (Exception e)
                                {
                                    UpdateLogger.verbose(
                                            logTag,
                                            logPrefix+"checkProgressUpdate - Failed to parseInt in FAILURE state, error is "
                                            + e);
                                }
                                device.setProgress(num);
                                UpdateLogger.warn( logTag, logPrefix+"checkProgressUpdate - FAILURE - error code: " + device.getProgress() );
                            }
                        }
                    }
                }
            }
        }
        return statusHasUpdated;
    }

    /**
     * Method for marking devices that run the given version as completed
     *
     * @param updateList    List of {@link UpdateDevice} objects to validate as to whether the update is complete
     * @param versionToCheck    current version number
     */
    private void checkIfUpdateComplete(List<UpdateDevice> updateList, int versionToCheck)
    {
        if (updateList == null)
        {
            UpdateLogger.warn( logTag, logPrefix+"checkIfUpdateComplete - null parameter" );
        }
        else
        {
            for (UpdateDevice currentDevice : updateList)
            {
                if (currentDevice != null)
                {
                    // The version must equal versionToCheck exactly. A device newer than the
                    // bundle is never marked COMPLETE here.
                    if ( isProperlyUpdated( currentDevice.getDeviceId(), versionToCheck) )
                    {
                        UpdateLogger.info(
                                logTag,
                                logPrefix+"checkIfUpdateCompleted - device: " +
                                currentDevice.getName() +
                                        " being set to complete!" );
                        currentDevice.setUpdateStatus(DeviceUpdateStatus.COMPLETE);
                    }
                }
            }
        }
    }

    /**
     * Method for marking devices whose version is within the recovery range as RECOVERY_CREATED
     *
     * @param updateList List of {@link UpdateDevice} objects to validate as to whether the recovery is complete
     * @param i_recovery_version_low    minimum value to check.
     * @param i_recovery_version_max    maximum value to check.
     */
    private void checkIfRecoveryCompleted( List<UpdateDevice> updateList, int i_recovery_version_low, int i_recovery_version_max)
    {
        if (updateList == null)
        {
            UpdateLogger.warn( logTag, logPrefix+"checkIfRecoveryCompleted - null parameter" );
        }
        else
        {
            for (UpdateDevice currentDevice : updateList)
            {
                if (currentDevice != null)
                {
                    // Both limits are inclusive; 103800..104999 is the range passed in by the
                    // threads.
                    if ( isProperlyUpdatedInRange( currentDevice.getDeviceId(), i_recovery_version_low, i_recovery_version_max ) )
                    {
                        UpdateLogger.info(
                                logTag,
                                logPrefix+"checkIfRecoveryCompleted - device: " +
                                currentDevice.getName() +
                                        " being set to RECOVERY_CREATED!");
                        currentDevice.setUpdateStatus(DeviceUpdateStatus.RECOVERY_CREATED);
                    }
                }
            }
        }
    }

    /**
     * Method for checking whether the recovery is done for a device and marking it as RECOVERY_CREATED.
     *
     * @param nextDevice    the device to check.
     * @param i_recovery_version_low    minimum value to check.
     * @param i_recovery_version_max    maximum value to check.
     * @return  True if the recovery of the device is complete.
     */
    private boolean isRecoveryCompleted( UpdateDevice nextDevice, int i_recovery_version_low, int i_recovery_version_max)
    {
        boolean zCompleted = false;
        if (nextDevice != null)
        {
            // Returns true and sets RECOVERY_CREATED in one call, so a true result always leaves
            // the status changed.
            if ( isProperlyUpdatedInRange( nextDevice.getDeviceId(), i_recovery_version_low, i_recovery_version_max ) )
            {
                UpdateLogger.info(
                        logTag,
                        logPrefix+"checkIfRecoveryCompleted - device: " +
                        nextDevice.getName() +
                                " being set to RECOVERY_CREATED!");
                zCompleted = true;

                nextDevice.setUpdateStatus(DeviceUpdateStatus.RECOVERY_CREATED);
            }
        }
        return zCompleted;
    }


    /**
     * Method for checking if a device has sent a reboot response.
     *
     * @param device instance of the {@link UpdateDevice} to check for its reboot response status.
     * @return  true if the given <code>device</code> sent a reboot response, false otherwise.
     */
    private boolean hasRebootResponse(UpdateDevice device)
    {
        boolean zReturn = false;
        List<String> listOfResponses = getResponseIds();

        if (listOfResponses != null)
        {
            for (String devID : listOfResponses)
            {
                // Only an exact ID match counts here. The wildcard ID accepted during the
                // pre-update reboot is not accepted here.
                if((devID != null) && (devID.contentEquals(device.getDeviceId())))
                {
                    zReturn = true;
                    break;
                }
            }
        }
        return zReturn;
    }

    /**
     * Method for checking whether a recovery response reports success.
     *
     * @param reply the response message received for the recovery command.
     * @return  True if the reply is "success"; False otherwise
     */
    private boolean isSuccessResponse(String reply)
    {
        boolean zReturn = false;
        // An exact, case-sensitive match on "success". A null reply would throw, so callers check
        // for null first.
        if (reply.contentEquals("success"))
        {
            zReturn = true;
        }
        return zReturn;
    }

    /**
     * Method for assigning each device in the list a {@link DeviceUpdateType} based on its version and
     * setting its status to {@link DeviceUpdateStatus#PLEASE_WAIT}.
     *
     * @param updateList    List of {@link UpdateDevice} objects to ready for an update assignment
     * @param needsRecovery whether any device in the list needs a recovery update first
     * @param useRecoveryUpdate whether devices outside the recovery range get
     *                          {@link DeviceUpdateType#RECOVERY_UPDATE} instead of a final or normal update
     */
    private void assignUpdateTypes(List<UpdateDevice> updateList, boolean needsRecovery, boolean useRecoveryUpdate)
    {
        for (int i = 0; i < updateList.size(); i++)
        {
            int versionInt = parseVersion(keepDigits(updateList.get(i).getVersion()));

            // Type table when some device needs recovery. 103800..104999 gives FINAL_UPDATE. Any
            // other version below 120001 gives PREREQUISITE_UPDATE. 120001 and above gives
            // RECOVERY_UPDATE if useRecoveryUpdate is set, otherwise FINAL_UPDATE. Example: 102000
            // becomes PREREQUISITE_UPDATE, 104500 becomes FINAL_UPDATE, 130000 becomes
            // RECOVERY_UPDATE in the second thread. An unparsable version gives -1, which falls
            // into PREREQUISITE_UPDATE.
            if (needsRecovery)
            {
                if ( versionInt <= 104999 && versionInt >= 103800 )
                {
                    updateList.get(i).setUpdateType(DeviceUpdateType.FINAL_UPDATE);
                }
                else if ( versionInt < 120001 )
                {
                    updateList.get(i).setUpdateType(DeviceUpdateType.PREREQUISITE_UPDATE);
                }
                else if ( useRecoveryUpdate )
                {
                    updateList.get(i).setUpdateType(DeviceUpdateType.RECOVERY_UPDATE);
                }
                else
                {
                    updateList.get(i).setUpdateType(DeviceUpdateType.FINAL_UPDATE);
                }
            }
            else
            {
                // Without recovery, 103800..104999 gives NORMAL_UPDATE. Anything else gives
                // RECOVERY_UPDATE when useRecoveryUpdate is set, otherwise NORMAL_UPDATE. The
                // first thread passes false and the second passes true.
                if ( versionInt <= 104999 && versionInt >= 103800 )
                {
                    updateList.get(i).setUpdateType(DeviceUpdateType.NORMAL_UPDATE);
                }
                else if ( useRecoveryUpdate )
                {
                    updateList.get(i).setUpdateType(DeviceUpdateType.RECOVERY_UPDATE);
                }
                else
                {
                    updateList.get(i).setUpdateType(DeviceUpdateType.NORMAL_UPDATE);
                }
            }

            // The pairing status is only logged
            if (controllerSDK.getPairingStatus(
                    updateList.get(i).getDevice(),
                    ZoneType.ZONE_0) !=
                    PairingStatus.AVAILABLE_TO_PAIR_OR_LINK)
            {
                UpdateLogger.debug(
                        logTag,
                        logPrefix+"selectNextDeviceToUpdate - "
                                + updateList.get(i).getName()
                                + " is IN-USE" );
            }
            else if (hasSpeakerAuxIn(updateList.get(i)))
            {
                UpdateLogger.debug(
                        logTag,
                        logPrefix+"selectNextDeviceToUpdate - "
                                + updateList.get(i).getName()
                                + " has AUX-IN" );
            }

            // put each device in default please wait state
            updateList.get(i).setUpdateStatus(DeviceUpdateStatus.PLEASE_WAIT);
        }
    }

    /**
     * Method for checking whether all devices of the update list are unavailable.
     *
     * @param updateList  custom type object {@link UpdateDevice} used by the library to represent a playfi resource
     *                    being updated.
     * @return true if all devices are unavailable or the list is null
     */
    private boolean allDevicesUnavailable(List<UpdateDevice> updateList)
    {
        // A null or empty list counts as all unavailable. Null entries are ignored.
        boolean bToReturn = true;

        if (updateList == null)
        {
            UpdateLogger.warn( logTag, logPrefix+"checkIfAllDevicesAreUnavailable - parameter NULL!" );
        }
        else
        {
            bToReturn = true;
            for (UpdateDevice aDevice : updateList)
            {
                if (aDevice != null)
                    if (aDevice.getUpdateStatus() != DeviceUpdateStatus.DEVICE_UNAVAILABLE) bToReturn = false;
            }
        }

        return bToReturn;
    }



    /**
     * Method for setting the update type of every device that hasn't failed or become unavailable.
     *
     * @param updateList    object {@link UpdateDevice} used by the library to represent a playfi resource
     *                      being updated.
     * @param upDeviceUpdateType the update type to set
     */
    private void setDevicesUpdateType(List<UpdateDevice> updateList, DeviceUpdateType upDeviceUpdateType)
    {
        for (UpdateDevice currentDevice : updateList)
        {
            if (currentDevice != null)
            {
                // COMPLETE devices are reset as well. checkIfUpdateComplete marks them COMPLETE
                // again on the next loop pass if they already run the bundled version.
                if (currentDevice.getUpdateStatus() != DeviceUpdateStatus.DEVICE_UNAVAILABLE &&
                        currentDevice.getUpdateStatus() != DeviceUpdateStatus.FAILURE &&
                        currentDevice.getUpdateStatus() != DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE)
                {
                    UpdateLogger.debug(
                            logTag,
                            logPrefix+"Setting device " + currentDevice.getName() +
                                  " to " + upDeviceUpdateType );
                    // Set the given update type
                    currentDevice.setUpdateType(upDeviceUpdateType);
                    // Set the device to PLEASE_WAIT_FOR_FINAL update status
                    currentDevice.setUpdateStatus(DeviceUpdateStatus.PLEASE_WAIT_FOR_FINAL);
                    // Reset the search counter
                    currentDevice.setSearchCount(0);
                }
            }
        }
    }

    /**
     * Method for checking whether every device of the current update step has completed or failed
     *
     * @param updateType    the current {@link UpdateType}.
     * @param needsRecovery whether any device in the list needed a recovery update.
     * @param updateList    List of the objects to be updated and their status to review.
     * @return true if all devices at this state have updated or failed
     */
    private boolean areAllUpdatedOrFailed
            (UpdateType updateType, boolean needsRecovery, List<UpdateDevice> updateList)
    {
        boolean bAllCompleted = false;
        int i;

        DeviceUpdateType thisDeviceUpdateType = DeviceUpdateType.NOT_UPDATING;

        // SYS0_UPDATE has no device type of its own. It checks FINAL_UPDATE devices when recovery
        // is needed and NORMAL_UPDATE devices otherwise, matching the mapping in
        // selectDeviceToUpdate.
        switch (updateType)
        {
            case NORMAL_UPDATE       :
                thisDeviceUpdateType = DeviceUpdateType.NORMAL_UPDATE;
                break;
            case PREREQUISITE_UPDATE :
                thisDeviceUpdateType = DeviceUpdateType.PREREQUISITE_UPDATE;
                break;
            case FINAL_UPDATE      :
                thisDeviceUpdateType = DeviceUpdateType.FINAL_UPDATE;
                break;
            case SYS0_UPDATE       :
                if (needsRecovery)
                    thisDeviceUpdateType = DeviceUpdateType.FINAL_UPDATE;
                else
                    thisDeviceUpdateType = DeviceUpdateType.NORMAL_UPDATE;
                break;
        }

        // Devices of any other type than the current step's are ignored. A device of the step's
        // type counts as finished when it is COMPLETE, RECOVERY_CREATED, DEVICE_UNAVAILABLE,
        // FAILURE or UPDATE_FAILED_TO_INITIALIZE. An empty list returns true.
        for (i = 0; i < updateList.size(); i++)
        {
            // A device still typed PREREQUISITE_UPDATE holds up completion in every step.
            // hasReturnedFromPrerequisite can only return true while the step is
            // PREREQUISITE_UPDATE and the device is REBOOTING_FOR_PREREQUISITE.
            if ( updateList.get(i).getUpdateType() == DeviceUpdateType.PREREQUISITE_UPDATE &&
                    !hasReturnedFromPrerequisite( thisDeviceUpdateType, updateList.get(i) ) )
            {
                UpdateLogger.debug(
                        logTag,
                        logPrefix+"areAllUpdatedOrFailed - returning false(1) for reasons - Type: " +
                                updateList.get(i).getUpdateType() +
                                ", Status: " + updateList.get(i).getUpdateStatus() + " while in " +
                                "PREREQUISITE_UPDATE and hasDeviceReturnedFromPrerequisiteUpdate returned false for " +
                                updateList.get(i).getName() );
                return bAllCompleted;
            }
            else if ( updateList.get(i).getUpdateType() == thisDeviceUpdateType &&
                    updateList.get(i).getUpdateType() != DeviceUpdateType.PREREQUISITE_UPDATE &&
                    updateList.get(i).getUpdateStatus() != DeviceUpdateStatus.COMPLETE &&
                    updateList.get(i).getUpdateStatus() != DeviceUpdateStatus.RECOVERY_CREATED &&
                    updateList.get(i).getUpdateStatus() != DeviceUpdateStatus.DEVICE_UNAVAILABLE &&
                    updateList.get(i).getUpdateStatus() != DeviceUpdateStatus.FAILURE &&
                    updateList.get(i).getUpdateStatus() != DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE)
            {
                UpdateLogger.debug(
                        logTag,
                        logPrefix+"areAllUpdatedOrFailed - returning false(2) for reasons - Type: " +
                                  updateList.get(i).getUpdateType() + ", Status: "
                                 + updateList.get(i).getUpdateStatus() + " while in " + thisDeviceUpdateType + " for "
                                 + updateList.get(i).getName() );
                return bAllCompleted;
            }
        }
        bAllCompleted = true;
        return bAllCompleted;
    }

    /**
     * Method checks if the current device has returned from its prerequisite update.
     *
     * @param thisDeviceUpdateType  {@link DeviceUpdateType} of the current update step.
     * @param updateDevice          Single object {@link UpdateDevice} used by the library to represent a PlayFi resource being updated.
     * @return  true if the device rebooting for the prerequisite update is found on the network again; false otherwise.
     */
    private boolean hasReturnedFromPrerequisite(DeviceUpdateType thisDeviceUpdateType, UpdateDevice updateDevice)
    {
        boolean zReturn = false;

        // The check only applies during the prerequisite step and to devices rebooting for it; in
        // any other case the result is false.
        if ( thisDeviceUpdateType == DeviceUpdateType.PREREQUISITE_UPDATE &&
                updateDevice.getUpdateStatus() == DeviceUpdateStatus.REBOOTING_FOR_PREREQUISITE)
        {
            // loop through the list to see if the device is available over the network
            final List<PlayFiDevice> local_controller_SDK_device_list =
                    controllerSDK.getDevices( ZoneType.ZONE_0, false );

            if (local_controller_SDK_device_list != null)
            {
                for( PlayFiDevice thisDevice : local_controller_SDK_device_list )
                {
                    final List<String> currentIds = thisDevice.getDeviceIds();
                    // Only the first ID of each listed device is compared, and a device with no
                    // IDs compares as "".
                    String currentId = currentIds.size() > 0 ? currentIds.get(0) : "";
                    if( currentId.contentEquals( updateDevice.getDeviceId() ) )
                    {
                        // The prereq device is back online.
                        zReturn = true;
                        break;
                    }
                }
            }
            else
            {
                UpdateLogger.warn( logTag, logPrefix+"hasDeviceReturnedFromPrerequisiteUpdate - deviceList was NULL!" );
            }
        }
        return zReturn;
    }

    /**
     * Method for checking if all the devices are either unavailable or failed.
     *
     * @param updateList object {@link UpdateDevice} used by the library to represent a playfi resource being updated.
     * @return  True if every device is unavailable, failed or failed to initialize; False otherwise
     */
    private boolean allDevicesFailed( List<UpdateDevice> updateList )
    {
        boolean zAllFailed = false;
        // Returns true for an empty list. Any device that is not unavailable, failed or failed to
        // initialize makes it false.
        for( int i = 0; i < updateList.size(); i++ )
        {
            if (updateList.get(i).getUpdateStatus() != DeviceUpdateStatus.DEVICE_UNAVAILABLE &&
                    updateList.get(i).getUpdateStatus() != DeviceUpdateStatus.FAILURE &&
                    updateList.get(i).getUpdateStatus() != DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE)
            {
                return zAllFailed;
            }
        }
        zAllFailed = true;
        return zAllFailed;
    }

    /**
     * Method for checking that the current device that's getting updated is running the right version
     *
     * @param device_id  The device_id of the device to check
     * @param version_to_check  current version number
     * @return a logical true if the player has this as a version
     */
    private boolean isProperlyUpdated( String device_id, int version_to_check )
    {
        boolean bUpdated = false;

        // A null ID or a version of -1 can never count as updated.
        if ( device_id != null && version_to_check != -1 )
        {
            int versionInt;
            try
            {
                versionInt = parseVersion(keepDigits(queryDeviceVersion(device_id)));
            }
            catch ( NullPointerException nullptr )
            {
                return bUpdated;
            }

            UpdateLogger.debug(
                    logTag,
                    logPrefix+"In isProperlyUpdated - ID: " + device_id +
                         ", Version: " + versionInt + ", looking for: " + version_to_check);

            if ( versionInt != -1 )
            {
                if ( versionInt == version_to_check )
                {
                    bUpdated = true;
                }
            }
        }

        return bUpdated;
    }

    /**
     * Method for checking that the current device that's getting updated has updated to a version in
     * the specified update version range.
     *
     * @param device_id  The device_id of the device to check
     * @param i_version_min  minimum value to check.
     * @param i_version_max  maximum value to check.
     * @return  a logical true if the player has a version within the specified range.
     */
    private boolean isProperlyUpdatedInRange( String device_id, int i_version_min, int i_version_max )
    {
        boolean bUpdated = false;

        if ( device_id != null && i_version_min != -1 && i_version_max != -1 )
        {
            int versionInt;
            try
            {
                versionInt = parseVersion(keepDigits(queryDeviceVersion(device_id)));
            }
            catch ( NullPointerException nullptr )
            {
                return bUpdated;
            }

            UpdateLogger.info(
                    logTag,
                    logPrefix+"In isProperlyUpdated - ID: " + device_id +
                            ", Version: " + versionInt + ", looking for between: " +
                    i_version_min +" - "+ i_version_max );

            if ( versionInt != -1 )
            {
                // A device that cannot be queried gives -1, which never falls in range.
                if ( versionInt >= i_version_min &&
                     versionInt <= i_version_max )
                {
                    bUpdated = true;
                }
            }
        }

        return bUpdated;
    }

    // ************* individual device update related methods
    /**
     * Method for keeping only digits in a string
     *
     * @param inString string to filter.
     * @return  string containing only the digits of the input, or null for a null input.
     */
    String keepDigits(String inString)
    {
        String stringToReturn;
        // Null passes through as null, and parseVersion then turns it into -1.
        if ( inString == null )
        {
            stringToReturn = null;
        }
        else
        {
            StringBuffer outBuf = new StringBuffer();
            char c;
            for( int i = 0; i < inString.length(); i++ )
            {
                c = inString.charAt(i);
                if ( Character.isDigit(c) )
                {
                    outBuf.append(c);
                }
            }
            stringToReturn = outBuf.toString();
        }
        return stringToReturn;
    }

    /**
     * Method for converting string to integer values
     *
     * @param inString string containing a numeric value.
     * @return integer representation of the string, or -1 if it can't be parsed
     */
    int parseVersion(String inString)
    {
        int returnValue = -1;

        try
        {
            // Null, "", non-numeric text and values above 2147483647 all make parseInt throw, so
            // each of them returns -1. For example, "12345678901" gives -1.
            returnValue = Integer.parseInt(inString);
        }
        catch (Exception e)
        {
            UpdateLogger.verbose( logTag, logPrefix+"convertStringToInt - Failed to parseInt, error is " + e);
        }

        return returnValue;
    }

    /**
     * Method for checking if the given <code>device</code> is a speaker in use by the Aux-In feature.
     */
    private boolean hasSpeakerAuxIn( UpdateDevice device )
    {
        boolean isInUse = false;
        if( device != null )
        {
            // player has Aux ins
            isInUse = controllerSDK.hasAuxIn( device.getDevice() );

            // only speakers count
            if (isInUse)
            {
                // Aux-In counts only when the device's role is SPEAKER.
                isInUse =
                        ( DeviceRole.SPEAKER == device.getDeviceRole() );
            }
        }

        return isInUse;
    }

    // ************* Wakelock monitoring methods **************
    /**
     * Method for generating the wakelock objects and acquiring the lock.
     */
    @SuppressLint({"Wakelock", "InlinedApi"})
    synchronized void acquireWakeLocks()
    {
        // partial wake lock keeps the CPU running with the screen off
        PowerManager powerManager = null;
        // A partial wake lock keeps the CPU running with the screen off; it does not keep the
        // screen on.
        powerManager =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (wakeLock == null)
            wakeLock =
                    powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "com.solrovia.playfi.sdk.updatecpulock");

        if (wakeLock != null)
        {
            // Wake locks are reference counted by default, so a second acquire() would need a
            // second release(). If the lock is already held, it is released and replaced, so
            // repeated calls leave exactly one acquisition outstanding.
            if (!wakeLock.isHeld())
                wakeLock.acquire();
            else
            {
                // The replacement lock uses the same tag and is acquired once.
                wakeLock.release();
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.solrovia.playfi.sdk.updatecpulock");
                wakeLock.acquire();
            }
        }

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wm == null)
        {
            wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        if (wm != null)
        {
            if (wifiLock == null)
            {
                // WIFI_MODE_FULL_HIGH_PERF keeps the WiFi radio in high-performance mode for the
                // transfers.
                wifiLock =
                        wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                            "com.solrovia.playfi.sdk.updatewifilock");
            }

            if (wifiLock != null)
            {
                // The WiFi lock is acquired only when it is not already held, which keeps a single
                // acquisition outstanding for the same reason.
                if (!wifiLock.isHeld())
                    wifiLock.acquire();
                UpdateLogger.debug("temp4", "Update - takeWiFiWakeLocks - Wifi Lock held? " + wifiLock.isHeld());
            }
        }
    }

    /**
     * Method for releasing the wake and WiFi locks.
     */
    void releaseWakeLocks()
    {
        // Releasing a reference-counted lock that is not held throws, hence the isHeld() check.
        // Nulling the field makes the next acquireWakeLocks() create a fresh lock.
        if (wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
            wakeLock = null;
        }

        // The WiFi lock is released and dropped only if it is held.
        if (wifiLock != null && wifiLock.isHeld())
        {
            wifiLock.release();
            UpdateLogger.debug(
                    "temp4", "Update - releaseWiFiWakeLocks - Wifi Lock held? " + wifiLock.isHeld());
            wifiLock = null;
        }
    }

    /**
     * Queries the version of the device with the given ID.
     *
     * @param deviceId The device's ID corresponding to the speaker being queried.
     * @return  String object containing the version of the device
     */
    private String queryDeviceVersion( String deviceId )
    {
        // 4100003 asks the device for its version. Callers run the reply through keepDigits and
        // parseVersion, where a null reply becomes -1.
        final String version = (String) controllerSDK
                .sendQueryCommand( 4100003,
                    "YOUR_COMMAND_KEY",
                    deviceId );
        return version;
    }



    /**
     * Thread for monitoring state of device updates.
     */
    private class UpdaterThread extends Thread
    {
        /**
         * startTime only identifies this thread in the logs.
         */
        private long startTime = System.currentTimeMillis();
        private int runState;
        private UpdateState currentState;
        private UpdateType updateType;
        private int currentDevice = -1;
        private boolean needsRecovery=false;
        private List<UpdateDevice> devices=null;
        private int searchTimeoutCount=0;
        private boolean prerequisiteWaitDone;

        private HashMap<String, Boolean> statusMap;

        /**
         * Default constructor that does nothing
         */
        UpdaterThread()
        {
            super();
        }

        /**
         * Method for returning the class instance variable of {@link #devices}
         *
         * @return  {@link #devices}, list of devices getting updated.
         */
        List<UpdateDevice> getDevices()
        {
            return devices;
        }

        /**
         * Runs the update state machine, updating all devices step by step for each update type.
         */
        @Override
        public void run()
        {
            // runState 1 is what isUpdaterThreadRunning and the wait loops treat as running.
            runState = 1;
            UpdateLogger.debug(
                    logTag,
                    logPrefix+"DeviceUpdaterThread - starting UpdaterThreadId: " + startTime );

            acquireWakeLocks();
            searchTimeoutCount = 0;

            // terminate all connections to speakers
            if ( controllerSDK.getPairedZoneCount() > 0 )
            {
                // Zones 0 to 5 are all unpaired so that no earlier session holds a speaker. The 10
                // s wait gives the speakers time to drop those connections before the update list
                // is built.
                for( int i = 0; i < 6; i++ )
                {
                    controllerSDK.unpair(controllerSDK.getZone( i ));
                }
                controllerSDK.refresh();

                try
                {
                    Thread.sleep(10000);
                }
                catch (InterruptedException e)
                {
                    UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                }
            }

            // setup list of devices to be updated
            devices = createUpdateDeviceList();


            // The thread builds its own list here, independent of the one startUpdate stored in
            // deviceList. getUpdateDeviceList copies this list back.
            if (devices.size() == 0)
            {
                UpdateLogger.warn( logTag, logPrefix+"ERROR - no devices in update list!" );
                terminate();
            }
            else
            {
                // The starting step depends on needsRecovery: PREREQUISITE_UPDATE if any device
                // needs recovery, SYS0_UPDATE otherwise.
                needsRecovery = needsRecovery(devices);
                boolean boolPrereqDone = false;
                prerequisiteWaitDone = boolPrereqDone;

                if (needsRecovery)
                    updateType = UpdateType.PREREQUISITE_UPDATE;
                else
                    updateType = UpdateType.SYS0_UPDATE;

                // false means devices at 120001 and above get FINAL_UPDATE or NORMAL_UPDATE, never
                // RECOVERY_UPDATE, in this thread.
                assignUpdateTypes(devices, needsRecovery, false);

                if (allDevicesUnavailable(devices))
                {
                    UpdateLogger.warn( logTag, logPrefix+"ERROR - ALL devices in update list are IN-USE!" );
                    terminate();
                }
                else
                {
                    statusMap = createDeviceHash(devices);

                    // start the update server
                    currentState = UpdateState.WEB_SERVER_START_STATE;

                    // Show the notification while updating
                    if (notificationActivityClass != null)
                    {
                        // The notification service is started only when configure() supplied an
                        // activity class, and it is stopped under the same condition.
                        Intent notificationServiceIntent = new Intent(context, UpdateNotificationService.class);
                        context.startService(notificationServiceIntent);
                    }

                    // loop state machine thru devices
                    while (runState == 1)
                    {
                        try
                        {
                            // Every state step is preceded by a one-second pause. Counters such as
                            // searchTimeoutCount therefore approximate seconds.
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                        }

                        switch (currentState)
                        {
                            case WEB_SERVER_START_STATE:
                            {
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Entering WEB_SERVER_START_STATE with mCurrentDevice = " +
                                                currentDevice);
                                // start up the web server for this round of updates
                                waitForUpdateServer(updateType);

                                // The result of waitForUpdateServer is not checked. The state
                                // moves on even if the server did not report running within its
                                // wait.
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" In WEB_SERVER_START_STATE with mCurrentDevice = " +
                                                currentDevice);

                                // move to next state
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" "+
                                                "Switching State to: SELECT_DEVICE_TO_UPDATE_STATE, from: WEB_SERVER_START_STATE");
                                currentState = UpdateState.SELECT_DEVICE_TO_UPDATE_STATE;

                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Exiting WEB_SERVER_START_STATE with mCurrentDevice = " +
                                                currentDevice);
                                break;
                            }
                            case SELECT_DEVICE_TO_UPDATE_STATE:
                            {
                                // currentDevice is -1 at the start of each step, so selection
                                // starts at index 0.
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Entering SELECT_DEVICE_TO_UPDATE_STATE with mCurrentDevice = " +
                                                currentDevice);

                                // select device
                                currentDevice =
                                        selectDeviceToUpdate
                                                (
                                                    updateType,
                                                    needsRecovery,
                                                    devices,
                                                    currentDevice,
                                                    currentVersion
                                                );

                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+"selectDeviceToUpdate returned mCurrentDevice: "+currentDevice);

                                // check if anything has been selected
                                if (currentDevice < 0)
                                {
                                    // -1 means no device of this step is left to start. The thread
                                    // then waits in SEARCH_FOR_DEVICES_STATE until every device of
                                    // the step has finished, failed or timed out.
                                    if (currentDevice == -1)
                                    {
                                        // no other devices to update
                                        UpdateLogger.info(
                                                logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "selectDeviceToUpdate returned -1! Moving to SEARCH_FOR_DEVICES_STATE");

                                        currentState = UpdateState.SEARCH_FOR_DEVICES_STATE;
                                    }
                                    else if (currentDevice == -2)
                                    {
                                        // error in selectDeviceToUpdate
                                        UpdateLogger.warn( logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "SELECT_DEVICE_TO_UPDATE_STATE - ERROR from selectDeviceToUpdate " +
                                                            "move to FAILURE_STATE" );
                                        currentState = UpdateState.FAILURE_STATE;
                                    }
                                }
                                else
                                {
                                    // Device successfully selected, move to next state
                                    UpdateLogger.debug(
                                            logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "Switching State to: CONNECT_TO_DEVICE_STATE, from: SELECT_DEVICE_TO_UPDATE_STATE");

                                    currentState = UpdateState.CONNECT_TO_DEVICE_STATE;
                                }
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Exiting SELECT_DEVICE_TO_UPDATE_STATE with mCurrentDevice = " +
                                                currentDevice);
                                break;
                            }
                            case REBOOT_DEVICE_AT_START_STATE:
                            {
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Entering REBOOT_DEVICE_AT_START_STATE with mCurrentDevice = " +
                                                currentDevice);
                                // Updating, reboot speaker first
                                if (performPreUpdateReboot(devices.get(currentDevice)))
                                {
                                    UpdateLogger.debug(
                                            logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "Switching State to: CONNECT_TO_DEVICE_STATE, from: REBOOT_DEVICE_AT_START_STATE");

                                    currentState = UpdateState.CONNECT_TO_DEVICE_STATE;
                                }
                                else
                                {
                                    UpdateLogger.debug(
                                            logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "Switching State to: FAILURE_STATE, from: REBOOT_DEVICE_AT_START_STATE");

                                    currentState = UpdateState.FAILURE_STATE;
                                }
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Exiting REBOOT_DEVICE_AT_START_STATE with mCurrentDevice = " +
                                                currentDevice);
                                break;
                            }
                            case CONNECT_TO_DEVICE_STATE:
                            {
                                // connect to device
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Entering CONNECT_TO_DEVICE_STATE with mCurrentDevice = " +
                                                currentDevice);
                                // The status is set before pairing, so a pairing failure is
                                // visible as the device moves to FAILURE_STATE.
                                devices.get(currentDevice).setUpdateStatus(DeviceUpdateStatus.CONNECTING_DEVICE_FOR_UPDATE);

                                if (pairWithDevice(devices.get(currentDevice)))
                                {
                                    UpdateLogger.debug(
                                            logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "Switching State to: SEND_UPDATE_MESSAGE_STATE, from: CONNECT_TO_DEVICE_STATE");
                                    currentState = UpdateState.SEND_UPDATE_MESSAGE_STATE;
                                }
                                else
                                {
                                    // couldn't connect to device, try again
                                    try
                                    {
                                        // A device gets two pairing attempts, 10 s apart, before
                                        // it is marked failed.
                                        Thread.sleep(10000);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                                    }
                                    if (pairWithDevice(devices.get(currentDevice)))
                                    {
                                        UpdateLogger.debug(
                                                logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "Switching State to: SEND_UPDATE_MESSAGE_STATE, from: CONNECT_TO_DEVICE_STATE");
                                        currentState = UpdateState.SEND_UPDATE_MESSAGE_STATE;
                                    }
                                    else
                                    {
                                        UpdateLogger.warn( logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "Switching State to: FAILURE_STATE, from: CONNECT_TO_DEVICE_STATE");

                                        currentState = UpdateState.FAILURE_STATE;
                                    }
                                }
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Exiting CONNECT_TO_DEVICE_STATE with mCurrentDevice = " +
                                                currentDevice);
                                break;
                            }
                            case SEND_UPDATE_MESSAGE_STATE:
                            {
                                // Send the update to the device
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Entering SEND_UPDATE_MESSAGE_STATE with mCurrentDevice = " +
                                                currentDevice);
                                // sendUpdateMessage returns false only for a null device. The
                                // state still moves on so that the progress checks can time out or
                                // fail the device.
                                if (!sendUpdateMessage(updateType, devices.get(currentDevice)))
                                {
                                    // message wasn't sent; move on anyway
                                    UpdateLogger.warn( logTag,
                                        logPrefix+"sendUpdateMessage returned FALSE!" );
                                }
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" "+
                                                "Switching State to: PROGRESS_UPDATE_STATE, from: SEND_UPDATE_MESSAGE_STATE");

                                currentState = UpdateState.PROGRESS_UPDATE_STATE;

                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Exiting SEND_UPDATE_MESSAGE_STATE with mCurrentDevice = " +
                                                currentDevice);
                                break;
                            }
                            case PROGRESS_UPDATE_STATE:
                            {
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Entering PROGRESS_UPDATE_STATE with mCurrentDevice = " +
                                                currentDevice);
                                // This thread has no progress timer. The state changes only on a
                                // FAILURE status, a non-"success" recovery reply, or a reboot
                                // reply.
                                UpdateDevice currentUpdateDevice = devices.get(currentDevice);
                                // Updates status of the device
                                checkProgressUpdate(currentUpdateDevice);

                                // check for successful recovery command
                                if (updateType == UpdateType.SYS0_UPDATE)
                                {
                                    // Any recovery reply other than exactly "success" counts as a
                                    // failed recovery.
                                    String checkRecovery = getDeviceResponse(currentUpdateDevice.getDeviceId());
                                    if (checkRecovery != null)
                                    {
                                        if (isSuccessResponse(checkRecovery))
                                        {
                                            UpdateLogger.warn( logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "SYS0 (Recovery) SUCCESS!" );
                                        }
                                        else
                                        {
                                            UpdateLogger.warn( logTag,
                                                    logPrefix+" "+updateType+" "+
                                                            "SYS0 (Recovery) Failed!" );
                                            UpdateLogger.warn( logTag,
                                                    logPrefix+" "+updateType+" "+
                                                            "Switching State to: FAILURE_STATE, from: PROGRESS_UPDATE_STATE");

                                            currentState = UpdateState.FAILURE_STATE;
                                        }
                                    }
                                }

                                // Check if device has failed the update
                                if (currentUpdateDevice.getUpdateStatus() == DeviceUpdateStatus.FAILURE)
                                {
                                    // This check runs after the SYS0 reply check. If a reboot
                                    // reply is also present, the else-if below can replace a
                                    // FAILURE_STATE set by a failed recovery reply in the same
                                    // pass.
                                    UpdateLogger.warn( logTag, logPrefix+" "+updateType+" "+
                                            "Received FAILURE message from speaker!" );
                                    UpdateLogger.warn( logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "Switching State to: FAILURE_STATE, from: PROGRESS_UPDATE_STATE");

                                    currentState = UpdateState.FAILURE_STATE;
                                }
                                // Check for reboot
                                else if (hasRebootResponse(currentUpdateDevice))
                                {
                                    UpdateLogger.warn( logTag, logPrefix+" "+updateType+" "+
                                            "Reboot Response received!" );
                                    UpdateLogger.warn( logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "Switching State to: CLEANUP_STATE, from: PROGRESS_UPDATE_STATE");

                                    currentState = UpdateState.CLEANUP_STATE;
                                    // The prerequisite reboot gets its own status.
                                    // hasReturnedFromPrerequisite and the one-time 40 s wait only
                                    // look for REBOOTING_FOR_PREREQUISITE.
                                    if (updateType == UpdateType.PREREQUISITE_UPDATE)
                                        devices.get(currentDevice).setUpdateStatus(DeviceUpdateStatus.REBOOTING_FOR_PREREQUISITE);
                                    else
                                        devices.get(currentDevice).setUpdateStatus(DeviceUpdateStatus.REBOOTING);
                                }

                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Exiting PROGRESS_UPDATE_STATE with mCurrentDevice = " +
                                                currentDevice);
                                break;
                            }
                            case CLEANUP_STATE:
                            {
                                // unpair from device and wait a bit
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Entering CLEANUP_STATE with mCurrentDevice = " +
                                                currentDevice);
                                controllerSDK.unpair( ZoneType.ZONE_0 );
                                controllerSDK.refresh();

                                try
                                {
                                    Thread.sleep(10000);
                                }
                                catch (InterruptedException e)
                                {
                                    UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                                }
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" "+
                                                "cleaning common update variables in CLEANUP_STATE");

                                // clearState() drops the statuses, responses and reboot IDs of the
                                // device just handled, so the next device's progress and reboot
                                // checks do not read old replies. It also clears a pending
                                // requestUpdate.
                                clearState();
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" "+
                                                "Switching State to: SELECT_DEVICE_TO_UPDATE_STATE, from: CLEANUP_STATE");

                                currentState = UpdateState.SELECT_DEVICE_TO_UPDATE_STATE;
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Exiting CLEANUP_STATE with mCurrentDevice = " +
                                                currentDevice);
                                break;
                            }
                            case SEARCH_FOR_DEVICES_STATE:
                            {
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Entering SEARCH_FOR_DEVICES_STATE with mCurrentDevice = " +
                                                currentDevice);
                                // Wait once for devices rebooting for the prerequisite update
                                if (!prerequisiteWaitDone)
                                {
                                    for( UpdateDevice update_device : devices )
                                    {
                                        if( update_device.getUpdateStatus() == DeviceUpdateStatus.REBOOTING_FOR_PREREQUISITE)
                                        {
                                            prerequisiteWaitDone = true;
                                            int timeToSleep = 40000;
                                            UpdateLogger.debug( logTag, logPrefix+" "+updateType+" About to sleep for 40 seconds for REBOOTING_FOR_PREREQUISITE" );
                                            try
                                            {
                                                Thread.sleep(timeToSleep);
                                            }
                                            catch (InterruptedException e)
                                            {
                                                e.printStackTrace();
                                            }
                                            UpdateLogger.debug( logTag, logPrefix+" "+updateType+" Returned from 40 seconds sleep for REBOOTING_FOR_PREREQUISITE" );
                                            break;
                                        }
                                    }
                                }
                                // Check if all devices have failed
                                if (allDevicesFailed(devices))
                                {
                                    // Every device has failed or become unavailable, so no step
                                    // can make progress.
                                    UpdateLogger.warn( logTag, logPrefix+" "+updateType+" All devices show failure!!! Terminating!!!" );
                                    terminate();

                                }
                                // Check if all devices have completed
                                else if (areAllUpdatedOrFailed(updateType, needsRecovery, devices))
                                {
                                    // reset timer
                                    searchTimeoutCount = 0;

                                    // Step order is PREREQUISITE_UPDATE, then SYS0_UPDATE, then
                                    // FINAL_UPDATE when recovery is needed. Otherwise it is
                                    // SYS0_UPDATE, then NORMAL_UPDATE. Each step restarts the web
                                    // server with its own file type.
                                    switch (updateType)
                                    {
                                        case PREREQUISITE_UPDATE:
                                        {
                                            // prerequisite done, next is the recovery update
                                            updateType = UpdateType.SYS0_UPDATE;
                                            UpdateLogger.debug(
                                                    logTag,
                                                    logPrefix+" "+updateType+" "+
                                                            "Switching TYPE to: SYS0_UPDATE, from: PREREQUISITE_UPDATE");

                                            // move to web server start state
                                            currentState = UpdateState.WEB_SERVER_START_STATE;
                                            UpdateLogger.debug(
                                                    logTag,
                                                    logPrefix+" "+updateType+" "+
                                                            "Switching STATE to: WEB_SERVER_START_STATE, from: SEARCH_FOR_DEVICES_STATE");

                                            // Every remaining device becomes FINAL_UPDATE. During
                                            // SYS0_UPDATE with needsRecovery, selectDeviceToUpdate
                                            // and areAllUpdatedOrFailed look for FINAL_UPDATE, so
                                            // the same devices go through the recovery step and
                                            // then the final step.
                                            setDevicesUpdateType
                                                    (
                                                            devices,
                                                            DeviceUpdateType.FINAL_UPDATE
                                                    );
                                            break;
                                        }

                                        case SYS0_UPDATE       :
                                        {
                                            // set the next update type (final or normal)
                                            if (needsRecovery)
                                            {
                                                UpdateLogger.debug(
                                                        logTag,
                                                        logPrefix+" "+updateType+" "+
                                                                "Switching TYPE to: FINAL_UPDATE, from: SYS0_UPDATE");

                                                updateType = UpdateType.FINAL_UPDATE;
                                                setDevicesUpdateType
                                                        (
                                                                devices,
                                                                DeviceUpdateType.FINAL_UPDATE
                                                        );
                                            }
                                            else
                                            {
                                                UpdateLogger.debug(
                                                        logTag,
                                                        logPrefix+" "+updateType+" "+
                                                                "Switching TYPE to: NORMAL_UPDATE, from: SYS0_UPDATE");

                                                updateType = UpdateType.NORMAL_UPDATE;
                                                setDevicesUpdateType
                                                        (
                                                                devices,
                                                                DeviceUpdateType.NORMAL_UPDATE
                                                        );
                                            }
                                            // move to web server start state
                                            currentState = UpdateState.WEB_SERVER_START_STATE;
                                            UpdateLogger.debug(
                                                    logTag,
                                                    logPrefix+" "+updateType+" "+
                                                            "Switching STATE to: WEB_SERVER_START_STATE, from: SEARCH_FOR_DEVICES_STATE");

                                            break;
                                        }

                                        case NORMAL_UPDATE :
                                        case FINAL_UPDATE  :
                                        {
                                            // done with this update, exit
                                            UpdateLogger.debug(
                                                    logTag,
                                                    logPrefix+" "+updateType+" "+
                                                            "Switching State to: COMPLETE_UPDATE_STATE, from: SEARCH_FOR_DEVICES_STATE");
                                            // NORMAL_UPDATE and FINAL_UPDATE are the last steps;
                                            // their completion ends the run.
                                            currentState = UpdateState.COMPLETE_UPDATE_STATE;

                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    // handle timeouts
                                    searchTimeoutCount++;
                                    UpdateLogger.debug(
                                            logTag,
                                            logPrefix+" "+updateType+" "+
                                                            "SEARCH_FOR_DEVICES_STATE counting timeout = "
                                                    + searchTimeoutCount);

                                    // The count rises once per loop pass of at least one second.
                                    // Exceeding 180 passes, about three minutes without every
                                    // device finishing, marks all unfinished devices TIMEOUT and
                                    // ends the thread.
                                    if (searchTimeoutCount > 180)
                                    {
                                        // Set any unfinished devices to "timeout"
                                        UpdateLogger.debug(
                                                logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "SEARCH_FOR_DEVICES_STATE Passed Timeout!! Terminating!");

                                        for( UpdateDevice update_device : devices )
                                        {
                                            if (update_device != null)
                                            {
                                                if (update_device.getUpdateStatus() != DeviceUpdateStatus.COMPLETE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.FAILURE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.DEVICE_UNAVAILABLE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE)
                                                {
                                                    update_device.setUpdateStatus(DeviceUpdateStatus.TIMEOUT);
                                                }
                                            }
                                        }
                                        terminate();
                                    }
                                    else
                                    {
                                        for( UpdateDevice update_device : devices )
                                        {
                                            if (update_device != null)
                                            {
                                                if (update_device.getUpdateStatus() != DeviceUpdateStatus.COMPLETE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.FAILURE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.DEVICE_UNAVAILABLE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE) {
                                                    // Unfinished devices carry the current count so that
                                                    // callers of getUpdateDeviceList can show how long
                                                    // the search has run.
                                                    update_device.setSearchCount(searchTimeoutCount);
                                                }
                                            }
                                        }
                                    }

                                    // Periodically refresh the controller
                                    if (searchTimeoutCount % 30 == 0)
                                    {
                                        // The controller is refreshed every 30 passes, about every
                                        // 30 seconds, so devices that rebooted are rediscovered.
                                        controllerSDK.refresh();
                                    }
                                }
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Exiting SEARCH_FOR_DEVICES_STATE with mCurrentDevice = " +
                                                currentDevice);
                                break;
                            }
                            case COMPLETE_UPDATE_STATE:
                            {
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Entering COMPLETE_UPDATE_STATE with mCurrentDevice = " +
                                                currentDevice);
                                // Updates Complete!
                                terminate();
                                // terminate() has set runState to 0, so the loop ends after this
                                // pass.
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Exiting COMPLETE_UPDATE_STATE with mCurrentDevice = " +
                                                currentDevice);
                                break;
                            }
                            case FAILURE_STATE:
                            {
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Entering FAILURE_STATE with mCurrentDevice = " +
                                                currentDevice);
                                // Updates Failed!
                                devices.get(currentDevice).setUpdateStatus(DeviceUpdateStatus.FAILURE);

                                // cleanup and move onto the next device.
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" "+
                                                        "Switching State to: "+
                                                        "SELECT_DEVICE_TO_UPDATE_STATE, from: FAILURE_STATE"
                                );

                                // Selection continues after the failed index, because
                                // currentDevice still points at it. A failed device is skipped by
                                // selection from then on.
                                currentState = UpdateState.SELECT_DEVICE_TO_UPDATE_STATE;

                                // unpair from device and wait a bit
                                controllerSDK.unpair( ZoneType.ZONE_0 );
                                controllerSDK.refresh();

                                try
                                {
                                    Thread.sleep(10000);
                                }
                                catch (InterruptedException e)
                                {
                                    UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                                }
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" "+
                                                "cleaning common update variables in FAILURE_STATE");

                                clearState();
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" Exiting FAILURE_STATE with mCurrentDevice = " +
                                                currentDevice);
                                break;
                            }
                        }

                        // Mark devices that reached the current version as complete
                        checkIfUpdateComplete(devices, currentVersion);

                        // This runs after every state step, so each device in the list is queried
                        // for its version once per loop pass.
                        if(updateType == UpdateType.SYS0_UPDATE)
                        {
                            UpdateLogger.debug( logTag, logPrefix+
                                    "mUpdateType is SYS0_UPDATE; about to call checkIfRecoveryCompleted");
                            // The inclusive range 103800..104999 is the recovery range used
                            // throughout. Devices reaching it during SYS0_UPDATE become
                            // RECOVERY_CREATED, which areAllUpdatedOrFailed accepts as finished.
                            checkIfRecoveryCompleted
                                    (
                                            devices,
                                            103800,
                                            104999
                                    );
                        }
                    }
                    // When the loop ended through terminate(), these calls repeat its cleanup.
                    // releaseWakeLocks checks for a held lock, and stopService on a stopped
                    // service has no effect.
                    releaseWakeLocks();

                    // kill the update server
                    stopUpdateServer();

                    if (notificationActivityClass != null)
                    {
                        // Stop the UpdateNotificationService
                        Intent notificationServiceIntent = new Intent(context, UpdateNotificationService.class);
                        context.stopService(notificationServiceIntent);
                    }
                    UpdateLogger.debug( logTag,
                            logPrefix+
                                    "cleaning common update variables at end of thread");
                    clearState();
                    UpdateLogger.debug(
                            logTag,
                            logPrefix+"DeviceUpdaterThread - terminating UpdaterThreadId: " +
                                    startTime);
                }
            }
        }

        /**
         * Terminating method for the Updating Thread class that cleans up the running variables and loops.
         */
        public void terminate()
        {
            UpdateLogger.info( "temp4", "UpdaterThread terminated!" );

            releaseWakeLocks();

            // kill the update server
            stopUpdateServer();

            // Stop the UpdateNotificationService
            if (notificationActivityClass != null)
            {
                Intent notificationServiceIntent = new Intent(context, UpdateNotificationService.class);
                context.stopService(notificationServiceIntent);
            }

            UpdateLogger.debug( logTag, logPrefix+
                    "cleaning common update variables in terminate()");
            clearState();

            // runState 0 makes the while loop exit after the current step and its sleeps finish;
            // nothing interrupts a sleep that is in progress.
            runState = 0;
        }
    }

    /**
     * Thread for monitoring state of device updates, updating each device through all of its steps before
     * moving on to the next one.
     */
    private class SecondUpdaterThread extends Thread
    {
        private long startTime = System.currentTimeMillis();
        private volatile int runState;
        /**
         * Thread of the previous run, joined before this one starts working.
         */
        private Thread previousThread;
        private UpdateState currentState;
        private UpdateType updateType;
        private int currentDevice = -1;
        private boolean needsRecovery=false;
        private List<UpdateDevice> devices=null;
        private int searchTimeoutCount=0;
        private boolean rebootHandled;
        /**
         * Time of the last progress change, in epoch milliseconds.
         */
        private long lastProgressTime;

        /**
         * Default constructor that does nothing
         */
        SecondUpdaterThread()
        {
            super();
        }

        /**
         * Method for returning the class instance variable of <code>devices</code>
         *
         * @return  {@link #devices}, list of devices getting updated.
         */
        List<UpdateDevice> getDevices()
        {
            return devices;
        }

        /**
         * Runs the update state machine, taking one device at a time through all of its update steps.
         */
        @Override
        public void run()
        {
            runState = 1;
            UpdateLogger.debug(
                    logTag,
                    logPrefix+"DeviceUpdaterThread2 - starting UpdaterThreadId: " + startTime );

            if (previousThread != null)
            {
                try
                {
                    previousThread.join();
                }
                catch (InterruptedException e)
                {
                    UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                }
                previousThread = null;
                if (runState == 0)
                {
                    return;
                }
            }

            acquireWakeLocks();
            searchTimeoutCount = 0;

            // terminate all connections to speakers
            if ( controllerSDK.getPairedZoneCount() > 0 )
            {
                for( int i = 0; i < 6; i++ )
                {
                    controllerSDK.unpair(controllerSDK.getZone( i ));
                }
                controllerSDK.refresh();

                try
                {
                    Thread.sleep(10000);
                }
                catch (InterruptedException e)
                {
                    UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                }
            }

            // setup list of devices to be updated
            devices = createUpdateDeviceList();


            if (devices.size() == 0)
            {
                UpdateLogger.warn( logTag, logPrefix+"ERROR - no devices in update list!" );
                terminate();
            }
            else
            {
                needsRecovery = needsRecovery(devices);

                rebootHandled = false;

                // true makes devices at 120001 and above start with RECOVERY_UPDATE, so each
                // device goes through recovery before its normal or final update.
                assignUpdateTypes(devices, needsRecovery, true);

                if (allDevicesUnavailable(devices))
                {
                    UpdateLogger.warn( logTag, logPrefix+"ERROR - ALL devices in update list are IN-USE!" );
                    terminate();
                }
                else
                {
                    // This thread picks a device first and starts the web server per device,
                    // because each device may need a different file.
                    currentState = UpdateState.SELECT_DEVICE_TO_UPDATE_STATE;

                    // Show the notification while updating
                    if (notificationActivityClass != null)
                    {
                        Intent notificationServiceIntent = new Intent(context, UpdateNotificationService.class);
                        context.startService(notificationServiceIntent);
                    }

                    // loop state machine thru devices
                    while (runState == 1)
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                        }

                        UpdateLogger.debug(
                                logTag,
                                logPrefix+" " + updateType + " "+
                                        "Entering " + currentState + " with mCurrentDevice = " + currentDevice);

                        switch (currentState)
                        {
                            case WEB_SERVER_START_STATE:
                            {
                                // The step is derived from the selected device's own update type,
                                // so updateType follows whichever device is being handled.
                                DeviceUpdateType theDeviceType = devices.get(currentDevice).getUpdateType();
                                switch (theDeviceType)
                                {
                                    case PREREQUISITE_UPDATE:
                                        updateType = UpdateType.PREREQUISITE_UPDATE;
                                        break;
                                    case NORMAL_UPDATE:
                                        updateType = UpdateType.NORMAL_UPDATE;
                                        break;
                                    case FINAL_UPDATE:
                                        updateType = UpdateType.FINAL_UPDATE;
                                        break;
                                    case RECOVERY_UPDATE:
                                        updateType = UpdateType.SYS0_UPDATE;
                                        break;
                                }


                                UpdateLogger.debug( logTag,
                                        logPrefix+" " + updateType + " "+
                                                "In WEB_SERVER_START_STATE with " +
                                                         "mCurrentDevice = " + currentDevice );
                                 // start up the web server for this round of updates
                                waitForUpdateServer(updateType);

                                // move to next state
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" " + updateType + " "+
                                                        "Switching State to: " +
                                                        "CONNECT_TO_DEVICE_STATE, from: WEB_SERVER_START_STATE"
                                );
                                currentState = UpdateState.CONNECT_TO_DEVICE_STATE;
                                break;
                            }
                            case SELECT_DEVICE_TO_UPDATE_STATE:
                            {
                                // select device
                                currentDevice = selectNextDeviceToUpdate(devices,currentDevice, currentVersion);

                                // After a normal or final device, the search continues from the
                                // current index onward.
                                UpdateLogger.debug( logTag, logPrefix+"selectNextDeviceToUpdate returned mCurrentDevice: "+currentDevice);

                                // check if anything has been selected
                                if (currentDevice < 0)
                                {
                                    if (currentDevice == -1)
                                    {
                                        // no other devices to update
                                        UpdateLogger.info(
                                                logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "selectDeviceToUpdate returned -1! Moving to SEARCH_FOR_DEVICES_STATE");

                                        currentState = UpdateState.SEARCH_FOR_DEVICES_STATE;
                                    }
                                    else if (currentDevice == -2)
                                    {
                                        // error in selectNextDeviceToUpdate
                                        UpdateLogger.warn( logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "SELECT_DEVICE_TO_UPDATE_STATE - ERROR from selectDeviceToUpdate " +
                                                            "move to FAILURE_STATE" );
                                        currentState = UpdateState.FAILURE_STATE;
                                    }
                                }
                                else
                                {
                                    // Device successfully selected, move to next state
                                    UpdateLogger.debug(
                                            logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "Switching State to: WEB_SERVER_START_STATE, from: SELECT_DEVICE_TO_UPDATE_STATE");

                                    // The server is started per device, because the file it must
                                    // serve depends on that device's type.
                                    currentState = UpdateState.WEB_SERVER_START_STATE;
                                }
                                break;
                            }
                            case CONNECT_TO_DEVICE_STATE:
                            {
                                // connect to device
                                devices.get(currentDevice).setUpdateStatus(DeviceUpdateStatus.CONNECTING_DEVICE_FOR_UPDATE);

                                if (pairWithDevice(devices.get(currentDevice)))
                                {
                                    UpdateLogger.debug(
                                            logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "Switching State to: SEND_UPDATE_MESSAGE_STATE, from: CONNECT_TO_DEVICE_STATE");
                                    currentState = UpdateState.SEND_UPDATE_MESSAGE_STATE;
                                }
                                else
                                {
                                    // couldn't connect to device, try again
                                    try
                                    {
                                        Thread.sleep(10000);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                                    }
                                    if (pairWithDevice(devices.get(currentDevice)))
                                    {
                                        UpdateLogger.debug(
                                                logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "Switching State to: SEND_UPDATE_MESSAGE_STATE, from: CONNECT_TO_DEVICE_STATE");
                                        currentState = UpdateState.SEND_UPDATE_MESSAGE_STATE;
                                    }
                                    else
                                    {
                                        UpdateLogger.warn( logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "Switching State to: FAILURE_STATE, from: CONNECT_TO_DEVICE_STATE");

                                        currentState = UpdateState.FAILURE_STATE;
                                    }
                                }
                                break;
                            }
                            case SEND_UPDATE_MESSAGE_STATE:
                            {
                                // Send the update to the device
                                if (!sendUpdateMessage(updateType,devices.get(currentDevice)))
                                {
                                    // message wasn't sent; move on anyway
                                    UpdateLogger.warn( logTag,
                                            logPrefix+"sendUpdateMessage returned FALSE!" );
                                }
                                UpdateLogger.debug(
                                        logTag,
                                        logPrefix+" "+updateType+" "+
                                                "Switching State to: PROGRESS_UPDATE_STATE, from: SEND_UPDATE_MESSAGE_STATE");
                                currentState = UpdateState.PROGRESS_UPDATE_STATE;
                                // The progress timer starts when the command is sent. It is reset
                                // only when checkProgressUpdate reports a change.
                                lastProgressTime = System.currentTimeMillis();
                                break;
                            }
                            case PROGRESS_UPDATE_STATE:
                            {
                                UpdateDevice currentUpdateDevice = devices.get(currentDevice);

                                // Updates status of the device
                                boolean bProgressUpdated = checkProgressUpdate( currentUpdateDevice );
                                long currentTime = System.currentTimeMillis();
                                UpdateLogger.debug( logTag, logPrefix+"PROGRESS_UPDATE_STATE - " +
                                        "bProgressUpdated: "   +  bProgressUpdated +
                                        ", currentTime: " +  currentTime +
                                        ", mLastTimeProgressWasUpdated: "  +  lastProgressTime +
                                        ", delta: "+ (currentTime -  lastProgressTime) );
                                // A change in status or percentage resets the timer, so a download
                                // that keeps advancing never times out.
                                if (bProgressUpdated)
                                {
                                    // reset the timer
                                    lastProgressTime = currentTime;
                                }
                                else
                                {
                                    // 180000 * 5 = 900000 ms, which is 15 minutes for a recovery
                                    // step. Other steps get 180000 ms, which is 3 minutes. During
                                    // SYS0_UPDATE, sendUpdateMessage sets CREATING_RECOVERY.
                                    // checkProgressUpdate never returns true in that status, so
                                    // the 15 minutes count from the moment the command was sent,
                                    // not from the last progress message.
                                    if (updateType == UpdateType.SYS0_UPDATE && currentTime-lastProgressTime > 180000 * 5 /* 15 minutes */)
                                    {
                                        // fail SYS0 timeout
                                        currentUpdateDevice.setUpdateStatus( DeviceUpdateStatus.FAILURE);

                                        // Failure codes written by this timer sit next to -666,
                                        // which checkProgressUpdate stores when a "Failed" reply
                                        // carries no parsable number. This SYS0 path stores -667 -
                                        // 1 = -668.
                                        int temp = -667;
                                        temp--;
                                        currentUpdateDevice.setProgress( temp );

                                    }
                                    else if (updateType != UpdateType.SYS0_UPDATE && currentTime-lastProgressTime > 180000 /* 3 minutes */)
                                    {
                                        // fail non-SYS0 timeout
                                        currentUpdateDevice.setUpdateStatus( DeviceUpdateStatus.FAILURE);

                                        // This path stores -666 - 1 = -667. Codes -666, -667 and
                                        // -668 therefore tell apart an unparsable failure reply, a
                                        // plain progress timeout and a recovery timeout.
                                        int temp = -666;
                                        temp--;
                                        currentUpdateDevice.setProgress( temp );
                                    }
                                }

                                // check for successful recovery command
                                if (updateType == UpdateType.SYS0_UPDATE)
                                {
                                    // Any reply other than exactly "success" fails the recovery.
                                    String checkRecovery = getDeviceResponse(currentUpdateDevice.getDeviceId());
                                    if (checkRecovery != null)
                                    {
                                        if (isSuccessResponse(checkRecovery))
                                        {
                                            UpdateLogger.error( logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "SYS0 (Recovery) SUCCESS!" );
                                        }
                                        else
                                        {
                                            UpdateLogger.warn( logTag,
                                                    logPrefix+" "+updateType+" "+
                                                            "SYS0 (Recovery) Failed!" );
                                            UpdateLogger.warn( logTag,
                                                    logPrefix+" "+updateType+" "+
                                                            "Switching State to: FAILURE_STATE, from: PROGRESS_UPDATE_STATE");

                                            currentState = UpdateState.FAILURE_STATE;
                                        }
                                    }
                                }



                                // Check if device has failed the update
                                if (currentUpdateDevice.getUpdateStatus() == DeviceUpdateStatus.FAILURE)
                                {
                                    // This covers both a "Failed" reply and the timeouts above.
                                    UpdateLogger.warn( logTag, logPrefix+" "+updateType+" "+
                                            "Received FAILURE message from speaker!" );
                                    UpdateLogger.warn( logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "Switching State to: FAILURE_STATE, from: PROGRESS_UPDATE_STATE");

                                    currentState = UpdateState.FAILURE_STATE;
                                }
                                // Check for reboot
                                else if (hasRebootResponse(currentUpdateDevice))
                                {
                                    UpdateLogger.warn( logTag, logPrefix+" "+updateType+" "+
                                            "Reboot Response received!" );
                                    UpdateLogger.warn( logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "Switching State to: CLEANUP_STATE, from: PROGRESS_UPDATE_STATE");

                                    // The status tells the cleanup state which reboot the device
                                    // went through.
                                    currentState = UpdateState.CLEANUP_STATE;
                                    if (updateType == UpdateType.PREREQUISITE_UPDATE)
                                        devices.get(currentDevice).setUpdateStatus(DeviceUpdateStatus.REBOOTING_FOR_PREREQUISITE);
                                    else
                                        devices.get(currentDevice).setUpdateStatus(DeviceUpdateStatus.REBOOTING);
                                }
                                break;
                            }
                            case CLEANUP_STATE:
                            {
                                // unpair from device and wait a bit
                                controllerSDK.unpair( ZoneType.ZONE_0 );
                                controllerSDK.refresh();

                                try
                                {
                                    Thread.sleep(10000);
                                }
                                catch (InterruptedException e)
                                {
                                    UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                                }
                                UpdateLogger.debug( logTag,
                                        logPrefix+" "+updateType+" "+
                                                "cleaning common update variables in CLEANUP_STATE");

                                // Replies from before the reboot are dropped, so the checks after
                                // the reboot only see new replies.
                                clearState();

                                boolean zAlreadyInSteadyState = false;
                                // Chains for one device: PREREQUISITE_UPDATE goes to
                                // RECOVERY_UPDATE, then to FINAL_UPDATE when recovery is needed or
                                // NORMAL_UPDATE otherwise. NORMAL_UPDATE and FINAL_UPDATE are
                                // final and lead to selecting the next device.
                                DeviceUpdateType theDeviceType = devices.get(currentDevice).getUpdateType();
                                switch (theDeviceType)
                                {
                                    case PREREQUISITE_UPDATE:
                                    {
                                        // The same device stays selected and the web server
                                        // restarts for its recovery file.
                                        devices.get(currentDevice).setUpdateType(DeviceUpdateType.RECOVERY_UPDATE);

                                        UpdateLogger.debug( logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "Current device " + currentDevice +
                                                         " was PREREQUISITE_UPDATE change to RECOVERY_UPDATE.");
                                        currentState = UpdateState.WEB_SERVER_START_STATE;
                                        break;
                                    }
                                    case NORMAL_UPDATE:
                                    {
                                        currentState = UpdateState.SELECT_DEVICE_TO_UPDATE_STATE;
                                        zAlreadyInSteadyState = true;
                                        break;
                                    }
                                    case RECOVERY_UPDATE:
                                    {
                                        if (needsRecovery)
                                        {
                                            UpdateLogger.debug( logTag,
                                                    logPrefix+" "+updateType+" "+
                                                            "Switching TYPE to: FINAL_UPDATE, from: SYS0_UPDATE");
                                            // The same device continues with its last step on a
                                            // newly started server.
                                            devices.get(currentDevice).setUpdateType(DeviceUpdateType.FINAL_UPDATE);

                                        }
                                        else
                                        {
                                            UpdateLogger.debug( logTag,
                                                    logPrefix+" "+updateType+" "+
                                                            "Switching TYPE to: NORMAL_UPDATE, from: SYS0_UPDATE");
                                            devices.get(currentDevice).setUpdateType(DeviceUpdateType.NORMAL_UPDATE);
                                        }
                                        currentState = UpdateState.WEB_SERVER_START_STATE;
                                        break;
                                    }
                                    case FINAL_UPDATE:
                                    {
                                        currentState = UpdateState.SELECT_DEVICE_TO_UPDATE_STATE;
                                        zAlreadyInSteadyState = true;
                                        break;
                                    }
                                }

                                // Only intermediate steps wait for the device to come back. After
                                // a final or normal step, completion is left to
                                // checkIfUpdateComplete.
                                if ( !zAlreadyInSteadyState )
                                {
                                    UpdateLogger.debug( logTag, logPrefix+" "+updateType+" "+
                                            "In CLEANUP_STATE; going to wait for device to finish reboot. Sleep time: 60000");
                                    try
                                    {
                                        Thread.sleep(60000);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }

                                    boolean zDeviceIsUp = false;
                                    // Waits 60 s first, then polls up to 180 times at about
                                    // one-second intervals. Together that is about 240 s before
                                    // the device is declared lost. theDeviceType is the type read
                                    // before the switch above changed it, so the check matches the
                                    // step that just finished.
                                    for (int i = 0; i < 180; i++)
                                    {
                                        UpdateLogger.debug( logTag, logPrefix+" "+updateType+" "+
                                                "CLEANUP_STATE loop for WAIT_FOR_DEVICE_REBOOT. i = "+i );

                                        // check whether the device is back after the reboot
                                        switch (theDeviceType)
                                        {
                                            case PREREQUISITE_UPDATE:
                                            {
                                                // True only while the device status is
                                                // REBOOTING_FOR_PREREQUISITE, which the progress
                                                // state set when the reboot reply arrived, and once
                                                // the controller lists the device in ZONE_0 again.
                                                zDeviceIsUp = hasReturnedFromPrerequisite(theDeviceType, devices.get(currentDevice));
                                                break;
                                            }
                                            // NORMAL_UPDATE and FINAL_UPDATE never enter this
                                            // loop, because zAlreadyInSteadyState is true for
                                            // them.
                                            case NORMAL_UPDATE:
                                            {
                                                break;
                                            }
                                            case RECOVERY_UPDATE:
                                            {
                                                // Counts as back once the device reports a version
                                                // in the recovery range 103800..104999. This also
                                                // marks it RECOVERY_CREATED.
                                                zDeviceIsUp =
                                                        isRecoveryCompleted(
                                                                devices.get(currentDevice),
                                                                103800,
                                                                104999 );

                                                break;
                                            }
                                            case FINAL_UPDATE:
                                            {
                                                break;
                                            }
                                        }

                                        if(zDeviceIsUp)
                                        {
                                            break;
                                        }

                                        try
                                        {
                                            Thread.sleep(1000);
                                        }
                                        catch (InterruptedException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The type was already advanced above, so a device that does
                                    // not return is marked FAILURE with its next type recorded.
                                    if (!zDeviceIsUp)
                                    {
                                        // device not found after a timeout, assume the update failed
                                        UpdateLogger.warn( logTag, logPrefix+" "+updateType+" "+
                                                "Device not found after reboot! Waited 240 for device " + currentDevice );
                                        UpdateLogger.warn( logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "Switching State to: FAILURE_STATE, from: CLEANUP_STATE");

                                        currentState = UpdateState.FAILURE_STATE;
                                    }
                                }
                                UpdateLogger.debug( logTag,
                                        logPrefix+" "+updateType+" "+
                                                "Switching State to: "+currentState+", from: CLEANUP_STATE");

                                break;
                            }
                            case SEARCH_FOR_DEVICES_STATE:
                            {
                                // Check if all devices have failed
                                if (allDevicesFailed(devices))
                                {
                                    // Once here, this thread never goes back to selection. The run
                                    // ends through completion, all devices failing, or the timeout
                                    // below.
                                    UpdateLogger.warn( logTag, logPrefix+" "+updateType+" "+
                                            "All devices show failure!!! Terminating!!!" );
                                    terminate();

                                }
                                // Check if all devices have completed
                                else if (areAllUpdatedOrFailed(updateType, needsRecovery, devices))
                                {
                                    // reset timer
                                    searchTimeoutCount = 0;

                                    // updateType is the step of the last device handled.
                                    // areAllUpdatedOrFailed therefore only checks devices of the
                                    // matching type, plus any still typed PREREQUISITE_UPDATE.
                                    UpdateLogger.debug( logTag, logPrefix+" "+updateType+
                                            "completed with areAllUpdatedOrFailed");

                                    UpdateLogger.debug( logTag,
                                            logPrefix+" "+updateType+" "+
                                                    "Switching State to: COMPLETE_UPDATE_STATE, from: SEARCH_FOR_DEVICES_STATE");

                                    // terminate() runs on the next pass, from
                                    // COMPLETE_UPDATE_STATE.
                                    currentState = UpdateState.COMPLETE_UPDATE_STATE;
                                }
                                else
                                {
                                    // handle timeouts
                                    searchTimeoutCount++;
                                    UpdateLogger.debug( logTag,
                                            logPrefix+" "+updateType+" "+
                                                            "SEARCH_FOR_DEVICES_STATE counting timeout = "
                                                    + searchTimeoutCount);

                                    // More than 180 one-second passes, about three minutes, end
                                    // the run with unfinished devices marked TIMEOUT.
                                    if (searchTimeoutCount > 180)
                                    {
                                        // Set any unfinished devices to "timeout"
                                        UpdateLogger.debug( logTag,
                                                logPrefix+" "+updateType+" "+
                                                        "SEARCH_FOR_DEVICES_STATE Passed Timeout!! Terminating!");

                                        for( UpdateDevice update_device : devices )
                                        {
                                            if (update_device != null)
                                            {
                                                if (update_device.getUpdateStatus() != DeviceUpdateStatus.COMPLETE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.FAILURE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.DEVICE_UNAVAILABLE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE)
                                                {
                                                    update_device.setUpdateStatus(DeviceUpdateStatus.TIMEOUT);
                                                }
                                            }
                                        }
                                        terminate();

                                    }
                                    else
                                    {
                                        for( UpdateDevice update_device : devices )
                                        {
                                            if (update_device != null)
                                            {
                                                if (update_device.getUpdateStatus() != DeviceUpdateStatus.COMPLETE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.FAILURE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.DEVICE_UNAVAILABLE &&
                                                        update_device.getUpdateStatus() != DeviceUpdateStatus.UPDATE_FAILED_TO_INITIALIZE)
                                                {
                                                    update_device.setSearchCount( searchTimeoutCount );
                                                }
                                            }
                                        }
                                    }

                                    // Periodically refresh the controller
                                    if (searchTimeoutCount % 30 == 0)
                                    {
                                        // The controller is refreshed every 30 passes so that
                                        // rebooted devices are rediscovered.
                                        controllerSDK.refresh();
                                    }
                                }
                                break;
                            }
                            case COMPLETE_UPDATE_STATE:
                            {
                                // Updates Complete!
                                terminate();
                                break;
                            }
                            case FAILURE_STATE:
                            {
                                // Updates Failed!
                                devices.get(currentDevice).setUpdateStatus(DeviceUpdateStatus.FAILURE);

                                // cleanup and move onto the next device.
                                UpdateLogger.debug( logTag,
                                        logPrefix+" "+updateType+" "+
                                                        "Switching State to: "+
                                                        "SELECT_DEVICE_TO_UPDATE_STATE, from: FAILURE_STATE"
                                );

                                // The next selection starts after the failed index.
                                currentState = UpdateState.SELECT_DEVICE_TO_UPDATE_STATE;

                                // unpair from device and wait a bit
                                controllerSDK.unpair( ZoneType.ZONE_0 );
                                controllerSDK.refresh();

                                try
                                {
                                    Thread.sleep(10000);
                                }
                                catch (InterruptedException e)
                                {
                                    UpdateLogger.warn( logTag, logPrefix+"Thread Interrupted" );
                                }
                                UpdateLogger.debug( logTag,
                                        logPrefix+" "+updateType+" "+
                                                        "cleaning common update variables in FAILURE_STATE");

                                // Cleared so that the next device does not read this device's
                                // replies.
                                clearState();
                                break;
                            }
                        }

                        UpdateLogger.debug( logTag,
                                logPrefix+" "+updateType+" Exiting with "+currentState+" with mCurrentDevice = "+currentDevice );

                        // Mark devices that reached the current version as complete
                        checkIfUpdateComplete(devices, currentVersion);
                    }
                    // This repeats terminate()'s cleanup when the loop ended through it; each call
                    // here tolerates having already run.
                    releaseWakeLocks();

                    // kill the update server
                    stopUpdateServer();

                    if (notificationActivityClass != null)
                    {
                        // Stop the UpdateNotificationService
                        Intent notificationServiceIntent = new Intent(context, UpdateNotificationService.class);
                        context.stopService(notificationServiceIntent);
                    }
                    UpdateLogger.debug( logTag,
                            logPrefix+
                                    "cleaning common update variables at end of thread");
                    clearState();
                    UpdateLogger.debug(
                            logTag,
                            logPrefix+"DeviceUpdaterThread2 - terminating UpdaterThreadId: " +
                                    startTime);
                }
            }
        }

        /**
         * Terminating method for the Updating Thread class that cleans up the running variables and loops.
         */
        public void terminate()
        {
            UpdateLogger.info( "temp4", "DeviceUpdaterThread2 terminated!" );

            releaseWakeLocks();

            // kill the update server
            stopUpdateServer();

            if (notificationActivityClass != null)
            {
                // Stop the UpdateNotificationService
                Intent notificationServiceIntent = new Intent(context, UpdateNotificationService.class);
                context.stopService(notificationServiceIntent);
            }

            UpdateLogger.debug( logTag,
                    logPrefix+"cleaning common update variables in terminate()");
            clearState();

            // The loop exits after the step and sleeps currently running have finished.
            runState = 0;
        }
    }
}
