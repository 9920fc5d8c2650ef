/*
 * Checks each settings-panel row from a fresh start of MainActivity, as an unpaid user would use
 * it. A row is found by matching a ToolbarItem's setting id to a BrowserSettings ordinal, and is
 * then tapped or given a spinner choice. The effect is read from the WebView shadow, saved
 * settings, the latest dialog or the next started intent. The main looper is moved by hand after
 * each step so that click and selection handlers run. FindShadow records WebView find calls for
 * the find-in-page test, and only the session test uses AppServer, dropping sessions in a finally
 * block.
 */
package com.renrino.appviewer.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.renrino.appviewer.BrowserObject;
import com.renrino.appviewer.MainActivity;
import com.renrino.appviewer.RichDialogView;
import com.renrino.appviewer.ToolbarItem;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.photon.R;
import com.renrino.stubs.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Issue 6: each settings row, from the app's start, tapped as a user would (a new user who has not paid). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsMenuTest.FindShadow.class)
public class SettingsMenuTest {
    /**
     * Both fields are replaced on every start call. After a second start, they refer to the new
     * activity.
     */
    MainActivity a;
    BrowserController c;

    /** The WebView's find calls, which Robolectric's WebView does not run. */
    @Implements(WebView.class)
    public static class FindShadow extends ShadowWebView {
        /**
         * Each call is recorded in order as a string, and findInPage compares the whole list.
         */
        static final List<String> calls = new ArrayList<>();
        @Implementation protected int findAll(String s) { calls.add("findAll:" + s); return 0; }
        @Implementation protected void findNext(boolean forward) { calls.add("findNext:" + forward); }
        @Implementation protected void clearMatches() { calls.add("clearMatches"); }
    }

    void start(Intent intent) {
        // setup() runs the lifecycle, and the 100 ms idle lets posted start-up work run before the
        // controller is read.
        a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(100);
        c = a.controller;
    }

    void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    WebView web() {
        return c.browserObjects.getActiveObject().getBrowser();
    }

    /** A page load as the WebView reports it. */
    void visit(String url) {
        // The WebView client's callbacks are fired by hand after the load request, because
        // Robolectric's WebView loads nothing.
        c.loadUrlOrSearch(url);
        shadowOf(web()).getWebViewClient().onPageStarted(web(), url, null);
        shadowOf(web()).getWebViewClient().onPageFinished(web(), url);
        idle(100);
    }

    ListView list() {
        return (ListView) a.findViewById(R.id.settingsList);
    }

    /** Taps the settings button and scrolls the list to the row of setting s. */
    View row(BrowserSettings s) {
        if (c.settingsLayout.getVisibility() != View.VISIBLE) {
            a.findViewById(R.id.settingsButton).performClick();
            idle(50);
        }
        for (int p = 0; p < list().getCount(); p++)
            if (((ToolbarItem) list().getItemAtPosition(p)).getSettingId() == s.ordinal()) {
                list().setSelection(p);
                idle(50);
                // The child index is the position minus the first visible position, because the
                // list only holds views for visible rows.
                return list().getChildAt(p - list().getFirstVisiblePosition());
            }
        throw new AssertionError(s + " has no row");
    }

    void tap(BrowserSettings s) {
        View r = row(s);
        // performItemClick sends the row and its position to the list's item-click listener, as a
        // real tap would.
        list().performItemClick(r, list().getPositionForView(r), 0);
        idle(100);
    }

    Spinner pick(BrowserSettings s, int choice) {
        Spinner sp = row(s).findViewById(R.id.spinnerChoice);
        // The spinner's selection listener runs while the looper idles for 100 ms, so the setting
        // is saved before the caller asserts.
        sp.setSelection(choice);
        idle(100);
        return sp;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle(100);
    }

    /** Taps a clear row and checks its question; No leaves all as it was, Yes runs it. */
    void ask(BrowserSettings s, int question, Runnable unchanged) {
        // The first tap must ask the given question. After No, the unchanged check runs. The row
        // is then tapped again and answered Yes, so the caller checks the effect afterwards.
        tap(s);
        assertEquals(AppUtils.getResourceString(question), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        unchanged.run();
        tap(s);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void panelOpensAndCloses() {
        start();
        View button = a.findViewById(R.id.settingsButton);
        button.performClick();
        assertEquals(View.VISIBLE, c.settingsLayout.getVisibility());
        assertTrue(list().getCount() > 20);
        button.performClick();
        assertEquals(View.GONE, c.settingsLayout.getVisibility());
        button.performClick();
        // Back with the panel open closes the panel, and the activity must not finish.
        a.onBackPressed();
        assertEquals(View.GONE, c.settingsLayout.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void desktopVersion() {
        start();
        visit("http://m.example.com/page");
        tap(BrowserSettings.DESKTOP_SITE);
        assertEquals(View.GONE, c.settingsLayout.getVisibility());
        assertEquals(SettingsMenu.userAgentStrings[1], web().getSettings().getUserAgentString());
        assertEquals("http://example.com/page", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void remoteSettingsAreSaved() {
        start();
        pick(BrowserSettings.FLASH_BANDWIDTH, 4);
        pick(BrowserSettings.FLASH_MODE, 2);
        pick(BrowserSettings.FLASH_PORT, 3);
        pick(BrowserSettings.FLASH_ENGINE, 0);
        pick(BrowserSettings.FLASH_LOCAL, 2);
        // The saved values are read back through SettingsMenu's getters. With no session running,
        // no warning dialog may appear.
        assertEquals(4, SettingsMenu.getFlashBandwidth());
        assertEquals(2, SettingsMenu.getFlashMode());
        assertEquals(3, SettingsMenu.getFlashPort());
        assertEquals(0, SettingsMenu.getFlashEngine());
        assertEquals(2, SettingsMenu.getFlashLocal());
        // no session runs: no warning
        assertNull(dialog());
        // bandwidth 7 and 8 are premium: a new user gets the upgrade prompt and stays at 6
        for (int premium : new int[]{6, 7}) {
            // Positions 6 and 7 are premium. Pressing No on the upgrade prompt must set both the
            // saved value and the spinner back to position 5.
            pick(BrowserSettings.FLASH_BANDWIDTH, premium);
            assertEquals(AppUtils.getResourceString(R.string.bandwidth_upgrade), message(dialog()));
            press(dialog(), AlertDialog.BUTTON_NEGATIVE);
            assertEquals(5, SettingsMenu.getFlashBandwidth());
            assertEquals(5, ((Spinner) row(BrowserSettings.FLASH_BANDWIDTH).findViewById(R.id.spinnerChoice)).getSelectedItemPosition());
        }
    }

    /** With a session running (the stand-in server): the warnings, and bandwidth or mode sends the new profile. */
    @Test
    public void remoteSettingsDuringASession() throws Exception {
        AppServer.start();
        AppServer.reset();
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/start")));
        visit("http://page.example/start");
        // The flash press starts a real session against AppServer. Connected plus a go message
        // marks it as running.
        a.findViewById(R.id.flashButton).performClick();
        waitFor(() -> c.flashBrowser.isConnected() && sent("text:go"));
        try {
            // During a session, engine and local-access changes show warnings. No must keep the
            // session connected.
            pick(BrowserSettings.FLASH_ENGINE, 0);
            assertEquals(AppUtils.getResourceString(R.string.engine_warning), message(dialog()));
            press(dialog(), AlertDialog.BUTTON_NEGATIVE);
            pick(BrowserSettings.FLASH_LOCAL, 0);
            assertEquals(AppUtils.getResourceString(R.string.local_access_warning), message(dialog()));
            press(dialog(), AlertDialog.BUTTON_NEGATIVE);
            assertTrue(c.flashBrowser.isConnected());
            // Cleared before each choice so that the mp wait can only match the profile sent for
            // that change.
            AppServer.received.clear();
            pick(BrowserSettings.FLASH_BANDWIDTH, 3);
            waitFor(() -> sent("text:mp"));
            AppServer.received.clear();
            pick(BrowserSettings.FLASH_MODE, 1);
            waitFor(() -> sent("text:mp"));
        } finally {
            AppServer.dropSessions();
        }
    }

    static boolean sent(String prefix) {
        synchronized (AppServer.received) {
            for (String s : AppServer.received) if (s.startsWith(prefix)) return true;
        }
        return false;
    }

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // The deadline is 20 s of wall-clock time. Each round asserts it, moves the looper 50 ms,
        // then sleeps 50 ms so the server can reply.
        for (long end = System.currentTimeMillis() + 20000; !cond.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out; the server got " + AppServer.received, System.currentTimeMillis() < end);
            idle(50);
        }
    }

    @Test
    public void clearRows() {
        start();
        visit("http://example.com/a");
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("http://example.com/", "k=v");
        // The cookie is put both in CookieManager and in the controller's own store, so clearing
        // cookies can be checked in both places.
        c.getCookieStore().put("example.com", "k=v");
        ask(BrowserSettings.PRIVACY_CLEAR_CACHE, R.string.dialog_clearcache,
                () -> assertFalse(shadowOf(web()).wasClearCacheCalled()));
        // After Yes, the cache clear must also remove disk files.
        assertTrue(shadowOf(web()).didClearCacheIncludeDiskFiles());
        ask(BrowserSettings.PRIVACY_CLEAR_COOKIES, R.string.dialog_clearcookie,
                () -> assertEquals("k=v", cookies.getCookie("http://example.com/")));
        assertNull(cookies.getCookie("http://example.com/"));
        assertTrue(c.getCookieStore().isEmpty());
        ask(BrowserSettings.PRIVACY_CLEAR_HISTORY, R.string.dialog_clearhistory,
                () -> assertFalse(shadowOf(web()).wasClearHistoryCalled()));
        // Clearing history must call the WebView's clearHistory, load the homepage and remove the
        // visited address from the tab's history list.
        assertTrue(shadowOf(web()).wasClearHistoryCalled());
        assertEquals(c.settingsMenu.getHomepage(), shadowOf(web()).getLastLoadedUrl());
        for (Object o : c.browserObjects.getActiveObject().getHistoryList())
            assertNotEquals("http://example.com/a", ((com.renrino.appviewer.BrowserURLObject) o).getWeburl());
        // clear all: every kind, and the tabs close
        a.findViewById(R.id.plusButton).performClick();
        cookies.setCookie("http://example.com/", "k=v");
        ask(BrowserSettings.PRIVACY_CLEAR_ALL, R.string.dialog_clearall,
                () -> assertEquals(2, c.browserObjects.size()));
        assertEquals(1, c.browserObjects.size());
        assertNull(cookies.getCookie("http://example.com/"));
    }

    @Test
    public void privateBrowsingWipesAtNextStart() {
        start();
        // Choice 0 turns private browsing on with an info dialog. The cookie set afterwards must
        // be gone after the next start of the activity.
        pick(BrowserSettings.PRIVACY_PRIVATEBROWSING, 0);
        assertEquals(AppUtils.getResourceString(R.string.dialog_privatebrowsing), message(dialog()));
        assertTrue(c.settingsMenu.isPrivateBrowsing());
        CookieManager.getInstance().setCookie("http://example.com/", "k=v");
        start();
        assertNull(CookieManager.getInstance().getCookie("http://example.com/"));
    }

    @Test
    public void browserRows() {
        start();
        a.findViewById(R.id.plusButton).performClick();
        // auto fullscreen Manual: the page sits below the toolbar
        pick(BrowserSettings.SETTINGS_AUTOFULLSCREEN, 1);
        assertEquals(1, SettingsMenu.getAutoFullscreen());
        assertEquals(c.topBarLayout.getHeight(), ((RelativeLayout.LayoutParams) a.findViewById(R.id.webviewContainer).getLayoutParams()).topMargin);
        // pop-ups On: only on a user gesture
        pick(BrowserSettings.SETTINGS_POPUP, 0);
        // With pop-ups on, a window request without a user gesture is refused.
        assertFalse(shadowOf(web()).getWebChromeClient().onCreateWindow(web(), false, false, null));
        // ad block is premium: the upgrade prompt, and it stays off
        pick(BrowserSettings.SETTINGS_ADBLOCK, 0);
        assertEquals(AppUtils.getResourceString(R.string.adblock_premium_upgrade), message(dialog()));
        // Declining the ad-block premium prompt leaves the saved value at 1.
        assertEquals(1, SettingsMenu.getAdBlock());
        // user agent and font size reach every tab
        pick(BrowserSettings.SETTINGS_USERAGENT, 2);
        pick(BrowserSettings.FONT_SIZE, 5);
        // Every open tab must carry userAgentStrings[2], have reloaded, and have text zoom 150 for
        // font-size position 5.
        for (int i = 0; i < c.browserObjects.size(); i++) {
            WebView w = c.browserObjects.get(i).getBrowser();
            assertEquals(SettingsMenu.userAgentStrings[2], w.getSettings().getUserAgentString());
            assertTrue(shadowOf(w).getReloadInvocations() > 0);
            assertEquals(150, w.getSettings().getTextZoom());
        }
    }

    @Test
    public void homepageIsPremium() {
        start();
        tap(BrowserSettings.DEFAULT_HOMEPAGE);
        AlertDialog d = dialog();
        assertEquals(AppUtils.getResourceString(R.string.homepage_premium_upgrade), message(d));
        assertEquals(AppUtils.getResourceString(R.string.maybe_later), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(d, AlertDialog.BUTTON_NEGATIVE);
        // Passing null as the default means any value read back would have to have been saved by
        // the row.
        assertNull(AppUtils.getStringSetting(SettingNames.DEFAULT_HOMEPAGE, null));
    }

    @Test
    public void findInPage() {
        start();
        tap(BrowserSettings.SETTINGS_SEARCHTEXT);
        // The search bar replaces the settings panel. Enter runs findAll, Next runs
        // findNext(true), and Close runs clearMatches and hides the bar.
        assertEquals(View.VISIBLE, c.textSearchLayout.getVisibility());
        assertEquals(View.GONE, c.settingsLayout.getVisibility());
        EditText text = (EditText) a.findViewById(R.id.searchField);
        text.setText("flash");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.findViewById(R.id.nextButton).performClick();
        a.findViewById(R.id.closeButton).performClick();
        assertEquals(List.of("findAll:flash", "findNext:true", "clearMatches"), FindShadow.calls);
        assertEquals(View.GONE, c.textSearchLayout.getVisibility());
    }

    @Test
    public void themeRestartsTheActivity() {
        start();
        pick(BrowserSettings.THEME_COLOR, 1);
        // Theme choice 1 is saved, and the activity finishes and starts MainActivity again.
        // Starting it with that intent must apply the blue theme.
        assertEquals(1, AppUtils.getIntSetting(SettingNames.currentTheme, 0));
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        start(next);
        assertEquals(R.style.Theme_AV_AppTheme_Blue, a.getThemeResId());
    }

    @Test
    public void emailSupport() {
        start();
        tap(BrowserSettings.SETTINGS_EMAILSUPPORT);
        // The row starts a chooser around an ACTION_SEND intent. Its subject is the app name plus
        // " Help", and its body must contain the guid and the model-product pair.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(AppUtils.getResourceString(R.string.app_name) + " Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains(AppUtils.getGuid()) && body.contains(Build.MODEL + "-" + Build.PRODUCT));
    }

    @Test
    public void historyBookmarksAndTutorialRows() {
        start();
        visit("http://example.com/a");
        // the history tip, once; its Dismiss opens the list
        tap(BrowserSettings.HISTORY_SHORTCUT);
        // The first tap shows a tip and keeps the history list hidden. The tip's positive button
        // opens the list.
        AlertDialog tip = dialog();
        assertEquals(View.GONE, c.urlHistoryList.getVisibility());
        press(tip, AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, c.urlHistoryList.getVisibility());
        c.hideMenus();
        tap(BrowserSettings.HISTORY_SHORTCUT);
        // The latest dialog is still the first tip, which proves the second tap showed none and
        // opened the list directly.
        assertSame(tip, dialog());
        assertEquals(View.VISIBLE, c.urlHistoryList.getVisibility());
        tap(BrowserSettings.BOOKMARKS_SHORTCUT);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bookmarkView).getVisibility());
        tap(BrowserSettings.SETTINGS_RUN_TUTORIAL_AGAIN);
        // The default of 12 makes the 0 come from a saved value; the tutorial row resets the stage
        // and shows the highlighter.
        assertEquals(0, AppUtils.getIntSetting(SettingNames.helpStage, 12));
        assertEquals(View.VISIBLE, c.highlighterLayout.getVisibility());
    }

    @Test
    public void buyRowStartsTheUpgradeFlow() throws Exception {
        start();
        // An upgrade.zip with one index.html entry is written to the files directory before the
        // buy row is tapped.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(a.getFilesDir() + "/upgrade.zip"))) {
            z.putNextEntry(new ZipEntry("index.html"));
            z.write("<p>Upgrade</p>".getBytes());
        }
        row(BrowserSettings.FLASH_BUY);
        // FLASH_BUY must sit at position 0 of the list.
        assertEquals(BrowserSettings.FLASH_BUY.ordinal(), ((ToolbarItem) list().getItemAtPosition(0)).getSettingId());
        tap(BrowserSettings.FLASH_BUY);
        ViewGroup main = (ViewGroup) a.findViewById(R.id.mainLayout);
        // The buy flow adds a RichDialogView as the last child of mainLayout and records it as the
        // active popup.
        View top = main.getChildAt(main.getChildCount() - 1);
        assertTrue(top instanceof RichDialogView);
        assertSame(top, a.activePopup);
    }
}
