/*
 * Gives Robolectric tests a running MainActivity and small helpers to drive it. start builds and
 * sets up the activity from an intent, advances the main looper 100 ms so startup work posted
 * during setup has run, and keeps the ActivityController, the activity and its controller in
 * fields that every later helper reads, so start must come first. visit sends a load through the
 * controller and then plays the page events a real WebView would report to its clients, in the
 * order started, progress 100, finished.
 */
package com.renrino.appviewer.controller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.renrino.appviewer.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The app's start (MainApp, then MainActivity as a device runs it) and a page's load events. The
 * app's classes are instrumented so that their clock is the looper's.
 */
@Config(instrumentedPackages = "com.renrino")
abstract class ShellBase {
    ActivityController<MainActivity> ac;
    MainActivity a;
    BrowserController c;

    BrowserController start(Intent intent) {
        ac = Robolectric.buildActivity(MainActivity.class, intent).setup();
        a = ac.get();
        idle(100);
        return c = a.controller;
    }

    BrowserController start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Advances the main looper's clock by ms, so delayed runnables due within that span run on the
     * calling thread.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View v(int id) {
        return a.findViewById(id);
    }

    WebView web() {
        return c.browserObjects.getActiveObject().getBrowser();
    }

    static String loaded(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /** The app loads url in the active tab; the WebView then reports the load through its clients. */
    void visit(String url) {
        c.loadUrlOrSearch(url);
        WebView w = web();
        shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        // Advances 5.1 seconds so delayed work queued after the page finished has run before the
        // caller asserts.
        idle(5100);
    }
}
