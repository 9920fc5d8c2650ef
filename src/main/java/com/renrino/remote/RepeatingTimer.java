/*
 * Runs an action on an Android Handler after a delay given in seconds, either once or repeatedly,
 * by posting itself as the Runnable. start posts the first tick. adjustDelay can push the next
 * firing later. cancel sets a flag and also removes queued posts, so a tick that was already
 * dequeued does nothing.
 */
package com.renrino.remote;

import android.os.Handler;

public class RepeatingTimer implements Runnable {
    Runnable action;
    Handler handler;
    boolean repeating;
    long intervalMillis;
    long pendingDelay;
    long currentDelay;
    long lastTick;
    boolean cancelled;
    
    public RepeatingTimer(Handler mainHandler, double interval, boolean repeat, Runnable action) {
        this.handler = mainHandler;
        this.intervalMillis = (long) (interval * 1000);
        this.action = action;
        this.repeating = repeat;
    }
    
    public void start() {
        if (handler != null) {
            lastTick = System.currentTimeMillis();
            currentDelay = intervalMillis;
            handler.postDelayed(this, currentDelay);
        }
    }
    
    /**
     * Makes the next firing happen delta seconds from now by storing the extra wait that run will
     * add. Example: currentDelay is 1000 ms and 400 ms have elapsed, so 600 ms remain; delta 1.5
     * gives 1500 - 600 = 900 ms pending. It can only lengthen the wait: a result of zero or less
     * is ignored.
     */
    public void adjustDelay(double delta) {
        long now = System.currentTimeMillis();
        long elapsed = now - lastTick;
        // calc time remaining
        long remaining = currentDelay - elapsed;
        
        long delay = ((long) (delta * 1000)) - remaining;
        if (delay > 0) {
            pendingDelay = delay;
        }
    }
    
    public void cancel () {
        cancelled = true;
        if (handler != null) {
            handler.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        
        // A pending delay uses up this tick: the timer re-posts for the extra time and fires the
        // action on the following tick.
        if (pendingDelay != 0 ) {
            lastTick = System.currentTimeMillis();
            currentDelay = pendingDelay;
            handler.postDelayed(this, pendingDelay);
            pendingDelay = 0;
            return;
        }
        
        if(!repeating) cancelled = true;
        
        action.run();
        
        if (repeating){
            lastTick = System.currentTimeMillis();
            currentDelay = intervalMillis;
            handler.postDelayed(this, intervalMillis);
        }
    }
}
