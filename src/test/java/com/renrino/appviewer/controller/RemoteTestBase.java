/*
 * Shared setup for tests that need AppServer running. Before each test it starts and resets the
 * server and opens MainActivity on START with an ACTION_VIEW intent. It then reports that page as
 * loaded and waits until the start-up profile has set adMode to 2. After each test it drops all
 * sessions. The helpers wait by moving Robolectric's main looper clock and also sleeping in real
 * time, because the server answers on its own threads; they read the server's received messages by
 * prefix.
 */
package com.renrino.appviewer.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.renrino.appviewer.MainActivity;
import com.renrino.appviewer.ToolbarItem;
import com.renrino.photon.R;
import com.renrino.stubs.AppServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app with the stand-in app server (stubs/servers) and waits on both. */
public abstract class RemoteTestBase {
    /**
     * The page the activity is opened on. Tests expect "text:go" followed by this URL when a
     * session starts.
     */
    protected static final String START = "http://page.example/start";
    protected ActivityController<MainActivity> ac;
    protected MainActivity activity;
    protected BrowserController c;

    @Before
    public void startApp() throws Exception {
        AppServer.start();
        AppServer.reset();
        // setup() takes the activity through create, start and resume, so the activity's
        // controller exists when it is read on the next lines.
        ac = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(START))).setup();
        activity = ac.get();
        c = activity.controller;
        // Robolectric's WebView loads no pages, so the page-load callbacks are fired by hand.
        pageLoaded(START);
        waitFor("the profile fetched at the start", () -> c.adMode == 2);
    }

    @After
    public void endSessions() {
        // The short idle lets the app handle the disconnect before the next test starts the server
        // and a new activity.
        AppServer.dropSessions();
        idleFor(300);
    }

    /** What the tab's WebView reports once it has loaded a page. */
    protected void pageLoaded(String url) {
        WebView web = c.browserObjects.getActiveObject().getBrowser();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        idleFor(10);
    }

    /** Runs the main looper until the condition holds (fails after 20 s). */
    protected void waitFor(String what, BooleanSupplier cond) {
        // The deadline is in wall-clock time because idleFor also sleeps. Each round takes about
        // 50 ms, so a wait gets roughly 400 tries, and a timeout reports everything the server
        // received.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; server got " + AppServer.received);
            idleFor(50);
        }
    }

    protected void idleFor(long ms) {
        // The looper clock moves first so that posted work runs, then the same time passes for
        // real so server threads can reply. An interrupt is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try { Thread.sleep(ms); } catch (InterruptedException e) { }
    }

    protected static boolean serverGot(String prefix) {
        // Locks the list while iterating, because server threads add to it.
        synchronized (AppServer.received) {
            for (String s : AppServer.received) if (s.startsWith(prefix)) return true;
        }
        return false;
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** Presses the flash button; a free-tier dialog is passed with Continue once it counts down. */
    protected void startSession() {
        ShadowAlertDialog.reset();
        AppServer.received.clear();
        activity.findViewById(R.id.flashButton).performClick();
        // A first session goes straight to go, while a later one shows the free-tier dialog, so
        // either outcome ends this wait.
        waitFor("the session or the upgrade dialog", () -> serverGot("text:go") || (dialog() != null && dialog().isShowing()));
        if (!serverGot("text:go")) {
            // Twelve seconds on the looper clock let Continue count down and become enabled before
            // it is clicked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            Button b = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
            (b.getText().toString().startsWith("Continue") ? b : dialog().getButton(DialogInterface.BUTTON_NEGATIVE)).performClick();
        }
        waitFor("the session", () -> c.flashBrowser.isSessionStarted() && serverGot("text:go"));
    }

    /** Picks a choice in a settings row's spinner, as a user does in the settings panel. */
    protected void pick(BrowserSettings s, int choice) {
        // The settings button toggles the panel, so it is clicked only when the panel is hidden.
        if (c.settingsLayout.getVisibility() != android.view.View.VISIBLE) {
            activity.findViewById(R.id.settingsButton).performClick();
            idleFor(50);
        }
        ListView list = activity.findViewById(R.id.settingsList);
        for (int p = 0; p < list.getCount(); p++)
            if (((ToolbarItem) list.getItemAtPosition(p)).getSettingId() == s.ordinal()) {
                // Selecting the position scrolls the row into view. Its child index is the
                // position minus the first visible position, so position 12 with 10 first visible
                // is child 2.
                list.setSelection(p);
                idleFor(50);
                ((Spinner) list.getChildAt(p - list.getFirstVisiblePosition()).findViewById(R.id.spinnerChoice)).setSelection(choice);
                idleFor(100);
                return;
            }
        // Reached only when no row's setting id equals the setting's ordinal.
        throw new AssertionError(s + " has no row");
    }
}
