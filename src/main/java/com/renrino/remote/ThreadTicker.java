/*
 * Runs a background thread that waits out a period given in seconds and then posts the action to
 * the front of a Handler's queue, so the action runs on the handler's thread rather than this one.
 * stop sets a volatile flag and interrupts any sleep so the loop exits.
 */
package com.renrino.remote;

import android.os.Handler;

public class ThreadTicker implements Runnable {
    Runnable action;
    Handler handler;
    long lastTick;
    boolean repeating;
    double periodSeconds;
    volatile boolean stopped;
    Thread thread;
    
    public ThreadTicker(Handler mainHandler, double interval, boolean repeat, Runnable action) {
        lastTick = System.currentTimeMillis();
        this.handler = mainHandler;
        this.periodSeconds = interval;
        this.action = action;
        this.repeating = repeat;
    }
    
    public void start() {
        lastTick = System.currentTimeMillis();
        thread = new Thread(this);
        thread.start();
    }
    
    public void stop() {
        stopped = true;
        try {
            thread.interrupt();
        } catch (Exception e) {}
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                long now = System.currentTimeMillis();
                long diff = now - lastTick;
                // Sleeps only for what is left of the period since lastTick. lastTick is reset
                // after each post, so the period counts from posting, not from when the action
                // finishes.
                long delayMillis = ((long)(periodSeconds * 1000) - diff);
                if( delayMillis > 0 ) {
                    Thread.sleep(delayMillis, 0);
                }
            } catch (InterruptedException e) {
                break;
            }
            
            if (stopped) {
                break;
            }
            handler.postAtFrontOfQueue(action);
            
            if (!repeating) {
                break;
            }
            
            lastTick = System.currentTimeMillis();
        }
    }
}
