/*
 * Checks the browser's tab list, per-tab history, stored bookmarks and URL-bar dispatch directly
 * against the app's classes under Robolectric. The tab test builds its objects on its own; the
 * others start the real MainActivity through start() and drive its BrowserController. Time moves
 * only through idle(), which advances the main looper. The app's own package is instrumented so
 * that its time reads follow that looper, which lets 2100 ms of idling cross the two-second
 * redirect window without a real sleep. WebView loads are read back from the Robolectric shadow.
 */
package com.renrino.appviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.renrino.appviewer.controller.BrowserController;
import com.renrino.photon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Rules the tab, history, bookmark and URL bar jobs rest on; the app's clock is the looper's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renrino")
public class BrowserRulesTest {
    MainActivity a;
    BrowserController c;

    /**
     * Builds and sets up the activity with a plain launch intent and keeps its controller. It then
     * runs 100 ms of looper time so that work posted during setup finishes before a test reads any
     * state.
     */
    void start() {
        a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        c = a.controller;
        idle(100);
    }

    /**
     * Advances the paused main looper by ms, running every task that falls due in that span,
     * including delayed ones.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the URL most recently passed to a load call on this WebView; no page actually
     * renders.
     */
    static String loaded(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /**
     * Builds a BrowserObjects with no activity and records active-tab notifications, to check how
     * removals move the active index.
     */
    @Test
    public void closingATabShiftsOrClearsTheActiveIndex() {
        // Collects every index passed to onActiveTabChanged; only the last one is checked.
        final List<Integer> activated = new ArrayList<>();
        BrowserObjects tabs = new BrowserObjects();
        tabs.setDelegate(new BrowserObjectsListener() {
            public void onTabRemoved(BrowserObjects t, int i) { }
            public void onTabUpdated(BrowserObjects t, int i, BrowserObject o) { }
            public void onTabAdded(BrowserObjects t, BrowserObject o) { }
            public void onActiveTabChanged(BrowserObjects t, int i) { activated.add(i); }
        });
        // Each add appends, so the returned index equals the count before the call: 0, 1, 2, 3.
        for (int i = 0; i < 4; i++)
            assertEquals(i, tabs.add(null, null, null, "t" + i, "http://t" + i + ".example/", false, null, false));
        assertEquals(-1, tabs.getActiveObjectIndex()); // adding does not activate
        tabs.setActiveObjectIndex(3);
        // Kept to confirm that the same tab object is still active after the shift below.
        BrowserObject active = tabs.get(3);
        tabs.setActiveObjectIndex(4); // out of range: ignored
        assertEquals(3, tabs.getActiveObjectIndex());
        tabs.remove(1); // a tab before the active one
        // Removing slot 1 moves every later tab down by one, so active index 3 becomes 2.
        assertEquals(2, tabs.getActiveObjectIndex());
        assertSame(active, tabs.getActiveObject());
        tabs.remove(2); // the active one
        // With the active tab gone, the index is cleared rather than moved to a neighbour, and the
        // listener hears -1.
        assertEquals(-1, tabs.getActiveObjectIndex());
        assertEquals(Integer.valueOf(-1), activated.get(activated.size() - 1));
        assertSame(tabs.get(0), tabs.getActiveObject()); // none active: the first stands in
    }

    /**
     * Drives one tab's history through updateLocation and the tab's back and forward calls. The
     * list is newest first, as the index-0 checks show.
     */
    @Test
    public void historyReplacesQuickRedirectsAndBranchesAfterBack() {
        start();
        BrowserObject tab = c.browserObjects.getActiveObject();
        WebView w = tab.getBrowser();
        // A fresh empty list, then 6000 ms of looper time so that the next update is far from any
        // earlier change and counts as a new page.
        tab.setHistoryList(new ArrayList());
        idle(6000);
        tab.updateLocation(" ", "http://a.example/");
        // A blank title falls back to the URL.
        assertEquals("http://a.example/", ((BrowserURLObject) tab.getHistoryList().get(0)).getWebtitle());
        tab.updateLocation("A", "http://a.example/"); // same page: only its title
        tab.updateLocation("A2", "http://a2.example/"); // within 2 s: a redirect replaces the entry
        tab.updateLocation("X", " "); // no URL: ignored
        assertEquals(1, tab.getHistoryList().size());
        assertEquals("http://a2.example/", ((BrowserURLObject) tab.getHistoryList().get(0)).getWeburl());
        // 2100 ms is just over the 2 s window, so B and then C each add an entry, giving C, B, A2.
        idle(2100);
        tab.updateLocation("B", "http://b.example/");
        idle(2100);
        tab.updateLocation("C", "http://c.example/");
        assertEquals(3, tab.getHistoryList().size());

        // Going back from C loads B, and the history stays C, B, A2.
        assertTrue(tab.goBack());
        assertEquals("http://b.example/", loaded(w));
        tab.updateLocation("B", "http://b.example/");
        tab.updateLocation("C", "http://c.example/"); // the page just left: history and position kept
        assertEquals(3, tab.getHistoryList().size());
        tab.goForward();
        assertEquals("http://c.example/", loaded(w));
        assertTrue(tab.goBack());
        tab.updateLocation("D", "http://d.example/"); // a new page after back drops the forward entry
        // Forward went to C and back to B, then D replaced C, giving D, B, A2, still three
        // entries.
        assertEquals(3, tab.getHistoryList().size());
        assertEquals("http://d.example/", ((BrowserURLObject) tab.getHistoryList().get(0)).getWeburl());
        // Two steps back from D pass B and reach A2.
        assertTrue(tab.goBack());
        assertTrue(tab.goBack());
        assertEquals("http://a2.example/", loaded(w));
        assertFalse(tab.goBack()); // the oldest entry
        tab.goForward();
        assertEquals("http://b.example/", loaded(w));
        tab.goForward();
        tab.goForward(); // already the newest: nothing loads
        assertEquals("http://d.example/", loaded(w));

        // Prefilled with 100 entries. The checks below read full directly, which shows that
        // setHistoryList keeps this very list.
        ArrayList full = new ArrayList();
        for (int i = 0; i < 100; i++) full.add(new BrowserURLObject("p" + i, "http://p" + i + ".example/"));
        tab.setHistoryList(full);
        idle(6000);
        tab.updateLocation("N", "http://n.example/");
        assertEquals(100, full.size()); // capped: the oldest goes
        // The newest entry goes in at index 0, p0 to p98 shift to indexes 1 to 99, and p99 falls
        // off the end.
        assertEquals("http://n.example/", ((BrowserURLObject) full.get(0)).getWeburl());
        assertEquals("http://p98.example/", ((BrowserURLObject) full.get(99)).getWeburl());
    }

    /**
     * Writes a bookmarks file as another build would, with a changed serialVersionUID. It checks
     * that the app still loads it, places moved items in their new folder and keeps whole-list
     * indexes.
     */
    @Test
    public void bookmarksFromAnotherBuildLoadWithMovesAppliedAndWholeListIndexes() throws Exception {
        start();
        // Four entries with paths: Top at the root, folder A, In A inside //A, and Moved, stored
        // at the root but marked as moved to //A.
        ArrayList list = new ArrayList();
        list.add(new BookmarkData("http://top.example/", "Top", false, "/"));
        list.add(new BookmarkData(null, "A", true, "/"));
        list.add(new BookmarkData("http://in-a.example/", "In A", false, "//A"));
        BookmarkData moved = new BookmarkData("http://moved.example/", "Moved", false, "/");
        moved.setMovedfolderpath("//A");
        list.add(moved);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(list);
        // another build's serialVersionUID for BookmarkData (the 8 bytes after the class name)
        byte[] b = bytes.toByteArray();
        byte[] name = BookmarkData.class.getName().getBytes("UTF-8");
        // ISO-8859-1 maps each byte to one char, so the char index of the class name equals its
        // byte offset, and at points to the first byte after the name.
        int at = new String(b, "ISO-8859-1").indexOf(new String(name, "ISO-8859-1")) + name.length;
        // Flips the lowest bit of the last of the eight UID bytes, so the UID no longer matches
        // the class's own.
        b[at + 7] ^= 1;
        // Replaces the app's private bookmarks file, which the controller below reads.
        try (OutputStream out = a.openFileOutput("bookmarks", 0)) { out.write(b); }

        BrowserObject tab = c.browserObjects.getActiveObject();
        // A root controller over path /, with an empty BookmarkData as its parent.
        BookmarkListController root = new BookmarkListController(c, "/", new BookmarkData(null, null, false, null), tab, c.browserObjects, a);
        ArrayList items = root.getItems();
        // The root shows Top and folder A. Moved does not appear there because its move points to
        // A.
        assertEquals(2, items.size());
        BookmarkListItem folder = (BookmarkListItem) items.get(1);
        assertTrue(folder.isFolder());
        BookmarkListController a1 = (BookmarkListController) folder.getPresenter();
        ArrayList inA = a1.getItems();
        // Inside A are In A, then Moved.
        assertEquals(2, inA.size());
        BookmarkListItem m = (BookmarkListItem) inA.get(1);
        assertEquals("Moved", m.getTitle());
        assertEquals(3, m.getIndex()); // the index in the whole list
        assertEquals("http://moved.example/", root.getUrl(m.getIndex()));
        // An index past the four stored entries yields an empty string, not an exception.
        assertEquals("", root.getUrl(9));
        a1.openItem(m);
        assertEquals("http://moved.example/", loaded(tab.getBrowser()));
    }

    /**
     * Checks how loadUrlOrSearch treats blank input, the search-box hint, a scheme an installed
     * app handles and a scheme nothing handles.
     */
    @Test
    public void otherSchemesOpenAnAppOrAreSearched() {
        start();
        WebView w = c.browserObjects.getActiveObject().getBrowser();
        c.loadUrlOrSearch("http://here.example/");
        c.loadUrlOrSearch("   "); // blank: nothing loads
        assertEquals("http://here.example/", loaded(w));
        // Submitting the hint text itself loads the homepage.
        c.loadUrlOrSearch(a.getString(R.string.type_here_to_search));
        assertEquals(c.settingsMenu.getHomepage(), loaded(w));

        // Registers a fake store activity so that the package manager resolves this market intent.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.x"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "Store";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(market, store);
        // Drains any activity started during setup, so the next read returns only what this call
        // starts.
        shadowOf(a).getNextStartedActivity();
        c.loadUrlOrSearch("market://details?id=com.x");
        assertEquals("market://details?id=com.x", shadowOf(a).getNextStartedActivity().getDataString());
        // The WebView keeps the homepage, because the URL went to the other app instead.
        assertEquals(c.settingsMenu.getHomepage(), loaded(w));

        c.loadUrlOrSearch("nothing://handles.this");
        // No activity resolves, so nothing starts and the text goes to the search page.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The whole input becomes the percent-encoded q parameter: the colon becomes %3A and each
        // slash %2F.
        assertEquals("http://search.vendor.example/Index?dt=androidphotonurl&q=nothing%3A%2F%2Fhandles.this", loaded(w));
    }
}
