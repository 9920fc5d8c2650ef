/*
 * Drives the browser screen from a real activity start and checks each job through the
 * controller's fields and the views: theme and first page on a cold start, the tab strip, the URL
 * bar with its history and search, back and forward, the sliding toolbar, the back key's order of
 * cases, the link menu's sharing intents, saving and restoring tabs and cookies across starts,
 * links handed in by other apps, dropping inactive pages on low memory, and the tutorial's steps.
 * Each test begins with start from ShellBase.
 */
package com.renrino.appviewer.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrino.appviewer.BrowserObject;
import com.renrino.appviewer.MainActivity;
import com.renrino.appviewer.TabFolder;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.photon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Issue 4: the browser screen's jobs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends ShellBase {

    /**
     * The strip holds one child view per tab, in the same order as browserObjects.
     */
    TabFolder strip() {
        return (TabFolder) a.findViewById(R.id.tabFolder);
    }

    @Test
    public void coldStart() {
        // The theme index is stored before start because the activity reads it while it is
        // created; index 2 is expected to give the green style.
        AppUtils.setIntSetting(SettingNames.currentTheme, 2);
        start();
        assertEquals(R.style.Theme_AV_AppTheme_Green, a.getThemeResId());
        assertSame(a.findViewById(R.id.flashView), c.flashBrowser);
        assertNotNull(c.settingsMenu);
        assertEquals(1, c.browserObjects.size());
        // With nothing saved, the single tab opens the packaged tutorial page and its WebView is
        // already attached to a parent.
        assertEquals("http://www.android.vendor.example/tutorial/index.html", loaded(web()));
        assertNotNull(web().getParent());
        assertEquals(1, strip().getChildCount());
        assertNotNull(c.autoSaveTimer);
        // the page is placed below the toolbar once the screen is laid out
        assertTrue(c.topBarLayout.getHeight() > 0);
        // The WebView is shifted down by exactly the toolbar's height, within half a pixel, so the
        // page is not hidden behind it.
        assertEquals(c.topBarLayout.getHeight(), web().getTranslationY(), 0.5f);
    }

    @Test
    public void tabs() {
        start();
        // The new tab is appended and made active, so it sits at index 1 and its strip child is
        // the selected one.
        v(R.id.plusButton).performClick();
        assertEquals(2, c.browserObjects.size());
        assertEquals(1, c.browserObjects.getActiveObjectIndex());
        assertEquals(2, strip().getChildCount());
        assertTrue(strip().getChildAt(1).isSelected());
        // tap the first tab: it becomes active; a second tap at once scrolls its page to the top
        WebView first = c.browserObjects.get(0).getBrowser();
        strip().getChildAt(0).performClick();
        assertEquals(0, c.browserObjects.getActiveObjectIndex());
        assertTrue(strip().getChildAt(0).isSelected());
        first.scrollTo(0, 300);
        // A second tap on the tab that is already active, plus 500 ms of looper time for the
        // scroll, must bring scrollY from 300 back to 0.
        strip().getChildAt(0).performClick();
        idle(500);
        assertEquals(0, first.getScrollY());
        // title updates reach the strip
        visit("http://example.com/");
        // A tab's strip view has its title text as child 0; visit reports no page title, so the
        // URL is the text expected there.
        assertEquals("http://example.com/", ((TextView) ((ViewGroup) strip().getChildAt(0)).getChildAt(0)).getText().toString());
        // the close control closes its tab
        ((ViewGroup) strip().getChildAt(1)).getChildAt(1).performClick();
        assertEquals(1, c.browserObjects.size());
        assertEquals(1, strip().getChildCount());
    }

    @Test
    public void urlBar() {
        start();
        visit("http://example.com/a");
        // While the URL field has focus the back button gives way to the clear-text button.
        c.urlText.requestFocus();
        assertEquals(View.GONE, c.backButton.getVisibility());
        assertEquals(View.VISIBLE, c.clearTextButton.getVisibility());
        c.urlText.setText("example.com");
        // The history list shows as soon as the text changes, but its adapter is filled later, so
        // 400 ms pass before counting the one visited entry that matches.
        assertEquals(View.VISIBLE, c.urlHistoryList.getVisibility());
        idle(400);
        assertEquals(1, c.urlHistoryList.getAdapter().getCount());
        c.urlText.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.com", loaded(web()));
        c.urlText.requestFocus();
        // Text with spaces is not taken as an address, so it goes to the search page with the
        // query percent-encoded, each space as %20.
        c.urlText.setText("cats and dogs");
        c.urlText.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://search.vendor.example/Index?dt=androidphotonurl&q=cats%20and%20dogs", loaded(web()));
        // blur: the toolbar goes back to browsing
        c.urlText.requestFocus();
        // Moving focus to another view is the blur that returns the toolbar to its browsing
        // buttons.
        c.flashKeyboardText.requestFocus();
        assertEquals(View.VISIBLE, c.backButton.getVisibility());
        assertEquals(View.GONE, c.clearTextButton.getVisibility());
    }

    @Test
    public void navigation() {
        start();
        visit("http://a.example/");
        visit("http://b.example/");
        // Back and forward move through the two visited pages and load them again in the same
        // WebView.
        c.backButton.performClick();
        assertEquals("http://a.example/", loaded(web()));
        c.forwardButton.performClick();
        assertEquals("http://b.example/", loaded(web()));
        // A long press on back returns true and opens the history list with both visited pages.
        assertTrue(c.backButton.performLongClick());
        assertEquals(View.VISIBLE, c.urlHistoryList.getVisibility());
        assertEquals(2, c.urlHistoryList.getAdapter().getCount());
        c.refreshButton.performClick();
        // The reload counter comes from the shadow, so one refresh tap must give exactly one
        // reload.
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        // stop: the page's load is stopped, not reloaded
        final boolean[] stopped = {false};
        BrowserObject tab = c.browserObjects.getActiveObject();
        // The tab's browser is swapped for a subclass whose stopLoading only records the call,
        // because the shadow WebView gives no way to see a stop.
        tab.setBrowser(new WebView(a) {
            @Override
            public void stopLoading() {
                stopped[0] = true;
            }
        });
        c.stopButton.performClick();
        assertTrue(stopped[0]);
        // The swapped WebView's reload count stays 0, which shows the stop button did not reload
        // the page.
        assertEquals(0, shadowOf(tab.getBrowser()).getReloadInvocations());
    }

    @Test
    public void toolbar() {
        start();
        // The toolbar moves with an animation, so 500 ms of looper time pass before its state is
        // checked.
        v(R.id.fullScreenButton).performClick();
        idle(500);
        assertTrue(c.toolbarHidden);
        assertEquals(View.VISIBLE, v(R.id.normalScreenButton).getVisibility());
        v(R.id.normalScreenButton).performClick();
        idle(500);
        assertFalse(c.toolbarHidden);
        // Back in normal mode the toolbar sits at translation 0, within half a pixel.
        assertEquals(0, v(R.id.topLayout).getTranslationY(), 0.5f);
        // a drag up on the page slides the toolbar away (AppWebView through ViewGestureCallback)
        WebView w = web();
        long t = SystemClock.uptimeMillis();
        // A drag from y 400 to 380 and then to 100 is 300 px upward; the toolbar must end
        // translated up by its full height, and stay hidden after the finger lifts.
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 380, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
        assertEquals(-c.topBarLayout.getHeight(), v(R.id.topLayout).getTranslationY(), 0.5f);
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(c.toolbarHidden);
    }

    @Test
    public void backKey() {
        start();
        // custom view
        c.webChromeClient.onShowCustomView(new View(a), (WebChromeClient.CustomViewCallback) () -> { });
        a.onBackPressed();
        assertNull(c.fullscreenView);
        assertEquals(View.VISIBLE, c.mainContainer.getVisibility());
        // menus
        c.settingsButton.performClick();
        assertEquals(View.VISIBLE, c.settingsLayout.getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, c.settingsLayout.getVisibility());
        // page history
        visit("http://a.example/");
        visit("http://b.example/");
        a.onBackPressed();
        assertEquals("http://a.example/", loaded(web()));
        // a popup tab goes back to its creator
        BrowserObject creator = c.browserObjects.getActiveObject();
        // The transport is passed in a Message, as a WebView does when a page opens a new window;
        // the controller answers with a second tab.
        WebView.WebViewTransport transport = web().new WebViewTransport();
        c.webChromeClient.onCreateWindow(web(), false, true, new android.os.Handler().obtainMessage(0, transport));
        assertEquals(2, c.browserObjects.size());
        // Back in a popup tab closes it and makes the tab that created it active again.
        a.onBackPressed();
        assertEquals(1, c.browserObjects.size());
        assertSame(creator, c.browserObjects.getActiveObject());
        // a tab opened by a link from another app closes and the app goes back
        ac.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/")));
        assertEquals(2, c.browserObjects.size());
        a.onBackPressed();
        assertEquals(1, c.browserObjects.size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void linkMenu() {
        start();
        visit("http://example.com/page");
        // The love button toggles the link menu: the first tap shows it, the second hides it.
        c.loveButton.performClick();
        assertEquals(View.VISIBLE, v(R.id.linkMenu).getVisibility());
        c.loveButton.performClick();
        assertEquals(View.GONE, v(R.id.linkMenu).getVisibility());
        c.emailLink.performClick();
        // The started activity wraps the real intent in EXTRA_INTENT, so the mail intent is read
        // from there and must carry the page URL in its text.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("http://example.com/page"));
        // send to another app: the system chooser
        ComponentName chooser = new ComponentName("android", "Chooser");
        // An activity with an ACTION_CHOOSER filter is registered so the chooser intent can
        // resolve under Robolectric's package manager.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        v(R.id.sendToAnotherApp).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("http://example.com/page"), send.getData());
        v(R.id.shareTwitter).performClick();
        // The share link carries the page URL percent-encoded as the last query parameter.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("&url=http%3A%2F%2Fexample.com%2Fpage"));
    }

    @Test
    public void saveAndRestore() throws Exception {
        start();
        visit("http://a.example/");
        visit("http://b.example/");
        v(R.id.plusButton).performClick();
        visit("http://c.example/");
        c.activateTab(0);
        // A cookie is handed to the controller so the save below has one to write.
        c.onCookieReceived("example.com", "/", "sid", "42", false, false, true, "");
        // Pausing starts the save; it runs off the main thread, so the test waits up to 100 times
        // 50 ms, 5 seconds, for the cookie file and then 200 ms more for the writes to end.
        ac.pause();
        java.io.File cookies = a.getFileStreamPath("appsv_cks");
        for (int i = 0; i < 100 && !cookies.exists(); i++) Thread.sleep(50);
        Thread.sleep(200);
        // the next start
        BrowserController first = c;
        // A second start builds a new activity and controller that must rebuild the saved state:
        // two tabs, tab 0 active at b.example with both of its pages in history, and the cookie
        // back in the store.
        start();
        assertNotSame(first, c);
        assertEquals(2, c.browserObjects.size());
        assertEquals(0, c.browserObjects.getActiveObjectIndex());
        assertEquals("http://b.example/", c.browserObjects.get(0).getWeburl());
        assertEquals(2, c.browserObjects.get(0).getHistoryList().size());
        assertEquals("http://b.example/", loaded(web()));
        assertEquals(2, strip().getChildCount());
        // The cookie store maps a domain to a HashMap keyed by cookie name.
        assertTrue(((HashMap) c.getCookieStore().get("example.com")).containsKey("sid"));
    }

    @Test
    public void linksFromOtherApps() {
        // A VIEW intent at start adds a tab beside the usual first one, makes it active, marks it
        // as intent-created and loads the link.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/x")));
        assertEquals(2, c.browserObjects.size());
        assertTrue(c.browserObjects.getActiveObject().isIntentCreated());
        assertEquals("http://example.com/x", loaded(web()));
        // Any activity started so far is taken off the queue so the next read sees only the store
        // link's result.
        shadowOf(a).getNextStartedActivity();
        ac.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.x")));
        // A store link is rewritten to a market: URI with the same id and handed to another
        // activity; no tab is added.
        assertEquals("market://details?id=com.x", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(2, c.browserObjects.size());
        // Any other link opens a third tab and loads there.
        ac.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/y")));
        assertEquals(3, c.browserObjects.size());
        assertEquals("http://example.org/y", loaded(web()));
    }

    @Test
    public void memoryTrim() {
        start();
        visit("http://a.example/");
        v(R.id.plusButton).performClick();
        WebView old = c.browserObjects.get(0).getBrowser();
        // On a low-memory trim the inactive tab 0 loses its WebView, which is destroyed, while the
        // active tab 1 keeps its own.
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNull(c.browserObjects.get(0).getBrowser());
        assertTrue(shadowOf(old).wasDestroyCalled());
        assertNotNull(c.browserObjects.get(1).getBrowser());
        // Activating the trimmed tab builds a new WebView and loads the tab's saved URL into it.
        c.activateTab(0);
        assertNotNull(web());
        assertNotSame(old, web());
        assertEquals("http://a.example/", loaded(web()));
    }

    @Test
    public void tutorial() {
        // Stage 0 makes the tutorial start with the highlighter shown and the welcome text.
        AppUtils.setIntSetting(SettingNames.helpStage, 0);
        start();
        assertEquals(View.VISIBLE, c.highlighterLayout.getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.helpText)).getText().toString().startsWith("Welcome"));
        a.findViewById(R.id.helpNextButton).performClick();
        // The default 12 is only returned when no stage is stored; the Next button must have
        // stored stage 1.
        assertEquals(1, AppUtils.getIntSetting(SettingNames.helpStage, 12));
        assertTrue(((TextView) a.findViewById(R.id.helpText)).getText().toString().contains("tabs"));
        // Tapping the highlighted view also moves the tutorial on, here to stage 2.
        c.viewHighlighter.performClick();
        assertEquals(2, AppUtils.getIntSetting(SettingNames.helpStage, 12));
        assertTrue(((TextView) a.findViewById(R.id.helpText)).getText().toString().contains("+"));
    }
}
