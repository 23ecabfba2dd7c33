/*
 * Polls every 30 seconds on a background thread and, when a SiriusXM radio or episode item is
 * playing and SxmManager's duration exceeds its timestamp limit, flags auto-play, pauses that zone
 * and opens the timeout dialog. The static running flag and timerThread reference are shared by
 * the thread and by start, stop and resume. After a timeout, stop clears both, and resume, called
 * from the dialog, starts a new thread.
 */
package com.solrovia.playfi.siriusxm;

import android.app.Activity;
import android.content.Intent;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.sdk.controller.ActivityTracker;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;

class IdleTimeoutManager {
    private static boolean running;
    private static InteractionTimerThread timerThread;
    private static SxmManager siriusXmManager;

    /* Start thread only once */
    static void start(){
        // Only start assigns siriusXmManager, which the loop reads, so start must run before
        // resume.
        siriusXmManager = SxmManager.getInstance();
        if (timerThread == null){
            running = true;
            timerThread = new InteractionTimerThread();
            timerThread.start();
        }
    }

    /* Stops the timer loop; called once an idle timeout has been handled. */
    private static void stop(){
        running = false;
        if (timerThread != null){
            timerThread = null;
        }

    }

    /* Restarts the timer thread if it is not running. */
    static void resume(){
        running = true;
        if (timerThread == null){
            timerThread = new InteractionTimerThread();
            timerThread.start();
        }
    }

    private static class InteractionTimerThread extends Thread {
        @Override
        public void run() {
            while (true) {
                if (running) {
                    // Uses the SiriusXM source zone if one is set, otherwise the controller's
                    // current zone.
                    ZoneType zone = (SxmManager.getInstance().getCurrentSource() == null)  ? PlayFiController.getInstance().getCurrentZone() : SxmManager.getInstance().getCurrentSource();
                    if((PlayerManager.getInstance().isPlaying(zone)) && ((MediaType.SIRIUSXM_RADIO == PlayerManager.getInstance().getMediaType(zone)) || (MediaType.SIRIUSXM_EPISODE == PlayerManager.getInstance().getMediaType(zone)))) {
                        long millisecondsSinceLastInteracted = SxmManager.getInstance().getDuration();
                        if (millisecondsSinceLastInteracted > IdleTimeoutManager.siriusXmManager.getTimestamp()) {
                            AppLogger.debug("SXM","IDLE timeout: getMillisecondsSinceLastInteracted = " + SxmManager.getInstance().getDuration() + ", getConfigMaxIdleTime = " + IdleTimeoutManager.siriusXmManager.getTimestamp());
                            SxmManager.getInstance().setAutoPlay(true);
                            PlayerManager.getInstance().pausePlayback(zone);
                            Activity currentActivity = ActivityTracker.getInstance().getActivity();
                            if (currentActivity != null) {
                                Intent notificationIntent = new Intent(currentActivity, SiriusXMPlaybackTimeoutDialogActivity.class);
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                currentActivity.startActivityForResult(notificationIntent, 0);
                            }
                            // Clears running and timerThread, so this thread breaks after its next
                            // sleep unless resume has already taken over.
                            stop();
                        }
                    }
                }
                try {
                    // Idle checks happen at most every 30 seconds, so a pause can come up to 30
                    // seconds after the limit is passed.
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException exception) {
                    AppLogger.error("","thread.sleep exception in the InteractionTimerThread. Exception = " + exception);
                }

                /* Exit the loop once stopped. */
                if (!running || timerThread != this) {
                    break;
                }
            }
        }
    }
}
