package com.solrovia.playfi.sdk.player;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.TrackInfo;

import java.util.UUID;

/**
 * The player's notification: the now-playing track of the active zone with previous, play/pause,
 * next and close buttons. Close asks the app to close: the request is kept until an activity
 * consumes it, and {@code <package>solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON} is
 * broadcast for the activity in front. Also keeps the screen awake while playing, when the user
 * asked for it, by an alarm every minute.
 */
public class PlayerNotificationHelper {

    private static final int NOTIFICATION_ID = 391800;
    private static final String CHANNEL = "playfi.player";
    private static final long SCREEN_WAKE_INTERVAL_MS = 60000;

    private static class InstanceHolder {
        private static final PlayerNotificationHelper INSTANCE = new PlayerNotificationHelper();
    }

    public static PlayerNotificationHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Context context;
    private int[] ids;
    private Class<?> activityClass;
    private boolean closeRequested;
    private Context receiverContext;
    private BroadcastReceiver receiver;
    private final String token = UUID.randomUUID().toString();

    private PlayerNotificationHelper() {
    }

    /**
     * The layout, view and drawable ids, in the order of PlayerManager.setNotificationResources.
     */
    void setResources(Context context, int[] ids, Class<?> activityClass) {
        this.context = context;
        this.ids = ids;
        this.activityClass = activityClass;
        if (receiverContext != context) {
            if (receiverContext != null && receiver != null) {
                try {
                    receiverContext.unregisterReceiver(receiver);
                } catch (IllegalArgumentException ignored) {
                    // already unregistered when its context was destroyed
                }
            }
            receiverContext = context;
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!token.equals(intent.getStringExtra("token"))) {
                        return;
                    }
                    onButton(intent.getIntExtra("button", 0), ZoneType.values()[intent.getIntExtra("zone", 0)]);
                }
            };
            context.registerReceiver(receiver, new IntentFilter(buttonAction()));
        }
    }

    private String buttonAction() {
        return context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_BUTTON";
    }

    private void onButton(int viewId, ZoneType zone) {
        PlayerManager player = PlayerManager.getInstance();
        if (viewId == ids[17]) {
            // close: kept until an activity consumes it, so a close in the background is handled
            // on the next resume
            closeRequested = true;
            dismissNotification();
            context.sendBroadcast(new Intent(context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON")
                    .setPackage(context.getPackageName()));
        } else if (viewId == ids[16]) {
            if (player.isPlaying(zone)) {
                player.pause(zone);
            } else {
                player.resume(zone);
            }
        } else if (viewId == ids[14]) {
            player.skipForward(zone);
        } else if (viewId == ids[15]) {
            player.playPreviousTrack(zone.ordinal(), false);
        }
    }

    /**
     * Returns whether the notification's close button was pressed since the last call.
     */
    public synchronized boolean consumeCloseRequest() {
        boolean requested = closeRequested;
        closeRequested = false;
        return requested;
    }

    /**
     * Shows (or refreshes) the notification for the zone's track.
     */
    void showNotification(ZoneType zone, TrackInfo track, boolean playing, boolean canGoNext, boolean timedOut) {
        if (context == null || ids == null || track == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "PlayFi", NotificationManager.IMPORTANCE_LOW));
        }
        if (timedOut) {
            // the playback timed out: the timeout layout says so, and tapping it opens the app
            RemoteViews views = new RemoteViews(context.getPackageName(), ids[3]);
            views.setTextViewText(ids[12], context.getString(ids[13]));
            show(manager, views, track, false);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), ids[0]);
        views.setTextViewText(ids[5], track.getSongName());
        views.setTextViewText(ids[6], track.getArtistName());
        views.setTextViewText(ids[7], track.getAlbumName());
        views.setImageViewResource(ids[9], ids[10]);
        views.setImageViewResource(ids[16], playing ? ids[20] : ids[18]);
        views.setImageViewResource(ids[14], canGoNext ? ids[22] : ids[24]);
        for (int button = 14; button <= 17; button++) {
            Intent intent = new Intent(buttonAction()).setPackage(context.getPackageName())
                    .putExtra("button", ids[button]).putExtra("zone", zone.ordinal()).putExtra("token", token);
            views.setOnClickPendingIntent(ids[button], PendingIntent.getBroadcast(context, button, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        show(manager, views, track, playing);
    }

    private void show(NotificationManager manager, RemoteViews views, TrackInfo track, boolean playing) {
        Intent open = new Intent(context, activityClass).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(ids[8])
                .setContentTitle(track.getSongName())
                .setContentText(track.getArtistName())
                .setContent(views)
                .setOngoing(playing)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    int getDefaultArt() {
        return ids == null ? 0 : ids[10];
    }

    public void dismissNotification() {
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Wakes the screen while a zone plays and the keep-screen-on setting is on, and sets the next
     * alarm; otherwise lets the alarm lapse.
     */
    public void handleScreenWake(Context context) {
        PlayerManager player = PlayerManager.getInstance();
        if (!player.isKeepScreenOn() || !player.isAnyZonePlaying()) {
            return;
        }
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "playfi:screenwake");
        lock.acquire(1000);
        scheduleScreenWake(context);
    }

    void scheduleScreenWake(Context context) {
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, ScreenWakeAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + SCREEN_WAKE_INTERVAL_MS, alarm);
    }
}
