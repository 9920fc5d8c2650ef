/*
 * A process-wide singleton that limits how many requests run at once, each on its own new thread.
 * enqueue adds to the pending list and starts the oldest pending request while fewer than five
 * run. finish removes a finished request and starts the next, so pending requests start in arrival
 * order.
 */
package com.renrino.appviewer.async;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class RequestQueue {

    private ArrayList running = new ArrayList();
    private ArrayList pending = new ArrayList();

    private static RequestQueue instance;

    public synchronized static RequestQueue getInstance() {
        if (instance==null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    private void startNext() {
        if (!pending.isEmpty()) {
            Runnable next = (Runnable) pending.get(0);
            pending.remove(0);
            running.add(next);
            Thread runner = new Thread(next);
            runner.start();
        }
    }

    public synchronized void finish(Runnable request) {
        running.remove(request);
        startNext();
    }

    public synchronized void enqueue(Runnable request) {
        pending.add(request);
        // at most five requests run at the same time
        if (running.size() < 5) {
            startNext();
        }
    }

}
