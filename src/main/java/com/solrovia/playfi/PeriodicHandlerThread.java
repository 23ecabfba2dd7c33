package com.solrovia.playfi;

import android.os.Handler;

/**
 * Sends an empty message to a handler every period, on the handler's own thread, until stopped. A stopped poller is
 * not restarted; callers build a new one.
 */
public class PeriodicHandlerThread {

    private final Handler handler;
    private final long periodMs;
    private final String name;
    private boolean started;
    private volatile boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                handler.sendEmptyMessage(0);
                handler.postDelayed(this, periodMs);
            }
        }
    };

    public PeriodicHandlerThread(Handler handler, long periodMs, String name) {
        this.handler = handler;
        this.periodMs = periodMs;
        this.name = name;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            running = true;
            handler.postDelayed(tick, periodMs);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stopPolling() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        stopPolling();
    }

    public void cancel() {
        stopPolling();
    }

    public void terminate() {
        stopPolling();
    }

    public void quit() {
        stopPolling();
    }

    @Override
    public String toString() {
        return name;
    }
}
