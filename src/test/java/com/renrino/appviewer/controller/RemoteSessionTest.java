/*
 * Checks remote-session features by driving MainActivity's buttons, sending server messages with
 * AppServer.send and moving the main looper's clock so timers fire, then polling until the app's
 * state or the server's received messages match. Every test starts from the base class setup.
 * startSession gets past any free-tier dialog, and waitFor with serverGot repeats until the
 * expected message prefix appears. Server behaviour is switched through AppServer's static state:
 * session counts, refusals, and stopping and starting the server. AppServer.received is cleared
 * before an action so that a later prefix match can only come from that action.
 */
package com.renrino.appviewer.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.renrino.appviewer.BrowserObject;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.photon.R;
import com.renrino.stubs.AppServer;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8's remote-mode jobs, from the flash button, against the stand-in app server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSessionTest extends RemoteTestBase {
    /**
     * Drops every session on the server side, then polls until the flash browser reports it is
     * disconnected. A flash press made afterwards therefore starts a new session instead of
     * reusing the old one.
     */
    void endSessionAndWait() {
        AppServer.dropSessions();
        waitFor("the session's end", () -> !c.flashBrowser.isConnected());
    }

    /**
     * Fails with a NullPointerException if no alert dialog has been shown since the last
     * ShadowAlertDialog.reset. The 50 ms idle lets the click's handlers run before the caller
     * asserts.
     */
    void press(int which) {
        dialog().getButton(which).performClick();
        idleFor(50);
    }

    /** J1: the first start goes straight through; later ones ask first, Continue counts down. */
    @Test
    public void flashButtonStartsSessionThroughFreeTier() {
        // no forced update when the installed version is above the forced one: 1.10 > 1.9
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.10";
        // The forced version is set below the installed one so that no forced-update prompt stands
        // in the way of the first start.
        AppUtils.setStringSetting(CommonUtils.SettingNames.forceversion, "1.9");
        startSession();
        // Both the profile request and the movie-profile header must reach the server before the
        // go message for the start page is checked.
        assertTrue(serverGot("profile:host=YES") && serverGot("header:movieprofile:q0-2-ipad"));
        assertTrue(serverGot("text:go" + START));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.globeButton).getVisibility());
        // After one session has run, a second flash press must show the dialog instead of starting
        // at once.
        endSessionAndWait();
        activity.findViewById(R.id.flashButton).performClick();
        waitFor("the upgrade dialog", () -> dialog() != null && dialog().isShowing());
        Button cont = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
        // The countdown text " in (" is on whichever button is Continue. The positive button is
        // tried first and the negative one is taken otherwise.
        if (!cont.getText().toString().contains(" in (")) cont = dialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(cont.isEnabled());
        // Moving the looper clock 12 seconds runs the countdown to its end. The button is disabled
        // before the move and enabled after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(cont.isEnabled());
        // Cleared so that the go check below can only match a message sent because of this
        // Continue.
        AppServer.received.clear();
        cont.performClick();
        waitFor("the session", () -> c.flashBrowser.isSessionStarted() && serverGot("text:go"));
        // Past maxsess (3 in the profile) only Upgrade is offered: the profile says 3 sessions
        // when the app comes back to the foreground.
        endSessionAndWait();
        // The server now reports 3 sessions for this device's guid. The pause and resume make the
        // app fetch the profile again, and flashOpenCount takes that count.
        AppServer.sessionCounts.put(AppUtils.getGuid(), 3);
        ac.pause().resume();
        waitFor("the profile", () -> c.flashOpenCount == 3);
        // Resetting means dialog() can only return the dialog from the next press, not the upgrade
        // dialog shown earlier.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.flashButton).performClick();
        waitFor("the upgrade dialog", () -> dialog() != null && dialog().isShowing());
        assertEquals(activity.getString(R.string.upgrade), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /** J5: the keyboard button (with its first-use tip), typed text, backspace and the D-pad. */
    @Test
    public void keyboardSendsKeys() {
        startSession();
        // The first keyboard press shows a tip. Its positive button closes the tip, and the
        // keyboard field must then hold focus.
        activity.findViewById(R.id.keyboardButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(c.flashKeyboardText.isFocused());
        // The text is changed in three ways: it is appended, a character is deleted through the
        // input connection as an IME would do it, and the Editable is edited directly. A D-pad key
        // event follows, and each change must reach the server as key messages.
        c.flashKeyboardText.append("a\n");
        c.flashKeyboardText.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        c.flashKeyboardText.getText().replace(0, 1, "bc");   // a word's one letter becomes two
        c.flashKeyboardText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Each expected message is waited for on its own, and serverGot only checks that a message
        // is present, so the order in which they arrived is not checked.
        for (String k : new String[] {"key:1:61", "key:0:61", "key:1:ff0d", "key:1:ff08", "key:0:ff08", "key:1:62", "key:1:63", "key:1:ff51"})
            waitFor(k, () -> serverGot(k));
    }

    /** J6: the mouse-mode button cycles the modes; its tip shows the first time only. */
    @Test
    public void mouseModeCycles() {
        startSession();
        View button = activity.findViewById(R.id.mouseModeButton);
        // The first click shows the instructions dialog, and pressing its positive button moves
        // the navigation to mode 1 with a toast.
        button.performClick();
        assertEquals(activity.getString(R.string.mouse_mode_instructions), message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, SettingsMenu.getFlashNavigation());
        assertEquals(activity.getString(R.string.flashmode_1), ShadowToast.getTextOfLatestToast());
        // After the reset, a second click must show no dialog and move to mode 2, which proves the
        // tip is shown only once.
        ShadowAlertDialog.reset();
        button.performClick();
        assertEquals(null, dialog());
        assertEquals(2, SettingsMenu.getFlashNavigation());
        assertEquals(activity.getString(R.string.flashmode_2), ShadowToast.getTextOfLatestToast());
    }

    /** J7: a settings warning's Terminate ends the session at once; the globe button and closing
     *  the tab leave it, and it ends 120 s later (gc, pk). */
    @Test
    public void leavingEndsSession() {
        startSession();
        // Choice 0 of FLASH_LOCAL during a session shows a warning. Its positive button ends the
        // session: gc and about:blank reach the server and the tab leaves flash mode.
        pick(BrowserSettings.FLASH_LOCAL, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the end", () -> !c.flashBrowser.isConnected() && serverGot("text:gc") && serverGot("text:goabout:blank"));
        assertFalse(c.browserObjects.getActiveObject().isFlashMode());
        startSession();
        // Cleared before the globe press so that the about:blank wait only matches this departure.
        AppServer.received.clear();
        activity.findViewById(R.id.globeButton).performClick();
        waitFor("about:blank", () -> serverGot("text:goabout:blank"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flashButton).getVisibility());
        activity.findViewById(R.id.flashButton).performClick();   // the session is still up: reused
        waitFor("the page", () -> serverGot("text:go" + START) && c.browserObjects.getActiveObject().isFlashMode());
        AppServer.received.clear();
        // Closing the tab does not end the session at once. The looper is moved 121 seconds, just
        // past the 120 s delay, before gc, pk and the disconnect are expected.
        c.closeTab(c.browserObjects.getActiveObjectIndex());
        waitFor("about:blank", () -> serverGot("text:goabout:blank"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        waitFor("gc, pk and the end", () -> serverGot("text:gc") && serverGot("text:pk") && !c.flashBrowser.isConnected());
    }

    /** J8: what the server asks for: tabs, loading, keyboard, fullscreen, JS dialogs, cookies,
     *  messages and the inactivity reminder. */
    @Test
    public void serverMessagesDriveTheUi() {
        startSession();
        // The tab count is taken first so that the new-tab check and the later close check compare
        // against it.
        int tabs = c.browserObjects.size();
        // This form of the message carries a URL, a title and a tab id, separated by semicolons.
        // It must open a new tab titled Popup, and the app must answer with at5.
        AppServer.send("gohttp://popup.example/;Popup;5");
        waitFor("the new tab", () -> c.browserObjects.size() == tabs + 1 && serverGot("text:at5"));
        BrowserObject tab = c.browserObjects.getActiveObject();
        assertEquals("Popup", tab.getWebtitle());
        // ld5 and sp5 both name tab 5, the new tab, and switch its loading flag on and then off.
        AppServer.send("ld5");
        waitFor("loading", () -> tab.isLoading);
        AppServer.send("sp5");
        waitFor("loaded", () -> !tab.isLoading);
        AppServer.send("tc5");
        waitFor("the tab's close", () -> c.browserObjects.size() == tabs);
        // With no title or id, the address goes to the active tab, which is the first one again
        // once tab 5 has closed.
        AppServer.send("gohttp://short.example/");   // no title or tab id: the first tab's
        waitFor("the short form's address", () -> "http://short.example/".equals(c.browserObjects.getActiveObject().getWeburl()));
        AppServer.send("sk");
        waitFor("the keyboard", () -> c.flashKeyboardText.isFocused());
        AppServer.send("hk");
        waitFor("no keyboard", () -> !c.flashKeyboardText.isFocused());
        // fstrue sets flashPending. Three seconds on the looper clock then bring up the fullscreen
        // upgrade dialog and a key message to the server.
        AppServer.send("fstrue");
        waitFor("fullscreen", () -> c.flashPending);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(activity.getString(R.string.fullscreen_upgrade), message(dialog()));
        waitFor("escape", () -> serverGot("key:1:ff1b"));
        // The number after ja and jp is echoed back in each jr answer. The alert answers true and
        // the prompt answers its default text, Bob, when Continue is pressed.
        AppServer.send("ja1;Hello");
        waitFor("the alert", () -> "Hello".equals(message(dialog())));
        press(DialogInterface.BUTTON_POSITIVE);
        AppServer.send("jp7;Name?;Bob");
        waitFor("the prompt", () -> "Name?".equals(message(dialog())));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the answers", () -> serverGot("text:jr1;true") && serverGot("text:jr7;Bob"));
        // The cookie fields are separated by semicolons. The test only checks that the store has
        // an entry for the domain, held as a HashMap keyed by cookie name, that contains sid.
        AppServer.send("ckexample.com;/;sid;42;false;true;true;0");
        waitFor("the cookie", () -> c.getCookieStore().get("example.com") != null);
        assertTrue(((HashMap) c.getCookieStore().get("example.com")).containsKey("sid"));
        AppServer.send("mgServer says hi");
        waitFor("the message", () -> "Server says hi".equals(message(dialog())));
        AppServer.send("rm");
        waitFor("the reminder", () -> c.flashBrowser.findViewById(R.id.reminder_view).getVisibility() == View.VISIBLE);
    }

    /** J11: no session (the server refuses it), a dropped connection, and the server down: the
     *  dialogs, and the profile retried with back-off. */
    @Test
    public void errorsShowDialogsAndRetry() {
        startSession();
        // The reset comes before the session ends, so the null check below proves that ending a
        // session shows no dialog.
        ShadowAlertDialog.reset();
        endSessionAndWait();
        assertFalse(c.browserObjects.getActiveObject().isFlashMode());
        assertEquals(null, dialog());
        // With refusals on, the dialog's Continue leads to a server refusal, which must show the
        // "Error connecting to server" dialog.
        AppServer.refuseSessions = true;
        activity.findViewById(R.id.flashButton).performClick();
        waitFor("the upgrade dialog", () -> dialog() != null && dialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // As in startSession, Continue may be either button, so the positive button is used if its
        // text starts with Continue and the negative one otherwise.
        Button b = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
        (b.getText().toString().startsWith("Continue") ? b : dialog().getButton(DialogInterface.BUTTON_NEGATIVE)).performClick();
        waitFor("the error", () -> message(dialog()).startsWith("Error connecting to server"));
        // The server down: the profile fetched on resume is retried after 2 s, 4 s, ...
        AppServer.stop();
        ac.pause().resume();
        // The retry timer is set once the resume's profile fetch has failed against the stopped
        // server.
        waitFor("a retry planned", () -> c.flashConfigRetryTimer != null);
        restartServer();
        // The clock moves one second per round, plus 200 ms of real time for the server thread.
        // The limit of 30 rounds makes a retry that never comes fail at the assert below instead
        // of hanging.
        for (int i = 0; i < 30 && !serverGot("profile:host=NO"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idleFor(200);
        }
        assertTrue(serverGot("profile:host=NO"));
        // ... and the flash button's own profile request fails with a dialog.
        AppServer.stop();
        ac.pause().resume();
        idleFor(500);
        activity.findViewById(R.id.flashButton).performClick();
        waitFor("the error", () -> "Error connecting".equals(String.valueOf(shadowOf(dialog()).getTitle())));
        assertTrue(activity.findViewById(R.id.flashButton).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flashButton).getVisibility());
    }

    /** Issue 14: after a failed flash-button fetch the profile is still fetched in the background. */
    @Test
    public void profileFetchedAgainAfterAFailedFlashPress() {
        // The background fetch has failed and a retry is planned before the button is pressed. The
        // press's own failure must not stop a later resume from fetching the profile once the
        // server is back.
        AppServer.stop();
        ac.pause().resume();
        waitFor("a retry planned", () -> c.flashConfigRetryTimer != null);
        activity.findViewById(R.id.flashButton).performClick();
        waitFor("the error", () -> dialog() != null && "Error connecting".equals(String.valueOf(shadowOf(dialog()).getTitle())));
        restartServer();
        ac.pause().resume();
        waitFor("the profile fetched again", () -> serverGot("profile:host=NO"));
    }

    /**
     * Any exception from starting the server becomes a test failure. received is then cleared, so
     * matches that follow come only from the restarted server.
     */
    static void restartServer() {
        try {
            AppServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        AppServer.received.clear();
    }

    /** J12: bandwidth or mode changed in settings during a session sends the new profile. */
    @Test
    public void settingsChangeSendsProfile() {
        startSession();
        // The expected strings show bandwidth choice 3 staying in the profile when the mode
        // changes to 1: q0-3-ipad becomes q1-3-ipad.
        pick(BrowserSettings.FLASH_BANDWIDTH, 3);
        waitFor("mp", () -> serverGot("text:mpq0-3-ipad"));
        pick(BrowserSettings.FLASH_MODE, 1);
        waitFor("mp", () -> serverGot("text:mpq1-3-ipad"));
    }
}
