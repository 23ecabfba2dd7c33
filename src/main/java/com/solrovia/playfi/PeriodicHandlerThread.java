package com.solrovia.playfi;

import android.os.Handler;

/**
 * Sends an empty message to a handler every period until stopped. A stopped thread is not restarted; callers build a
 * new one.
 */
public class PeriodicHandlerThread {

    private final Handler handler;
    private final long periodMs;
    private final Thread thread;
    private volatile boolean running;

    public PeriodicHandlerThread(Handler handler, long periodMs, String name) {
        this.handler = handler;
        this.periodMs = periodMs;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(PeriodicHandlerThread.this.periodMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (running) {
                        PeriodicHandlerThread.this.handler.sendEmptyMessage(0);
                    }
                }
            }
        }, name);
    }

    public synchronized void start() {
        if (!running && thread.getState() == Thread.State.NEW) {
            running = true;
            thread.start();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stopPolling() {
        running = false;
        thread.interrupt();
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
}
