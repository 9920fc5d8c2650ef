/*
 * Drives the bookmark panel, the history dropdown and URL-bar suggestions through the real
 * MainActivity as a user would. Settings rows, buttons, dialogs and list rows are clicked, and
 * results are read back from the views and the WebView shadow. The helpers share the fields a and
 * c that start() sets, and most end with a short idle so that posted work, such as local
 * broadcasts, runs before the next check. Two tests talk to in-process stub servers on other
 * threads, so they combine real sleeps with looper time. History tests sleep for real between
 * pages because the tab reads the wall clock.
 */
package com.renrino.appviewer.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrino.appviewer.BrowserURLObject;
import com.renrino.appviewer.MainActivity;
import com.renrino.appviewer.ToolbarItem;
import com.renrino.photon.R;
import com.renrino.stubs.AppServer;
import com.renrino.stubs.SuggestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 7: bookmarks, history and suggestions, each job from the app's start as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    ActivityController<MainActivity> ac;
    MainActivity a;
    BrowserController c;

    /**
     * Also keeps the ActivityController, so a test can take the activity through pause, stop and
     * destroy and then call start() again for a fresh one.
     */
    void start() {
        ac = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        a = ac.get();
        c = a.controller;
        idle(100);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks the view with this id in the current activity, then gives posted work 50 ms.
     */
    void click(int id) {
        a.findViewById(id).performClick();
        idle(50);
    }

    /**
     * The WebView of whichever tab is active when this is called.
     */
    WebView web() { return c.browserObjects.getActiveObject().getBrowser(); }

    /** The active tab loads a page, its events sent through the client the app set. */
    void page(String url) {
        WebView w = web();
        WebViewClient client = shadowOf(w).getWebViewClient();
        w.loadUrl(url);
        // The client is called by hand with start, then finish, the order in which a real load
        // reports them.
        client.onPageStarted(w, url, null);
        client.onPageFinished(w, url);
        idle(100);
    }

    /** Lets enough time pass that the tab's next page is a new history entry, not a replacement. */
    static void later() throws InterruptedException {
        // idle() does not move that clock, so a real sleep of just over five seconds is used.
        Thread.sleep(5100); // the tab reads the wall clock
    }

    /** Taps the settings button, then the row with the given title. */
    void settingsRow(int title) {
        // Opens the settings list, then searches its rows by title text rather than by a fixed
        // position.
        click(R.id.settingsButton);
        ListView lv = (ListView) a.findViewById(R.id.settingsList);
        for (int p = 0; p < lv.getCount(); p++)
            if (((ToolbarItem) lv.getItemAtPosition(p)).getTitle().equals(a.getString(title))) {
                // Clicks through the list's item handler with a view the adapter builds for that
                // position, as a tap on the row would.
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
                idle(50);
                return;
            }
        // Reached only when no row's title matched.
        fail("no settings row " + a.getString(title));
    }

    ListView bookmarkList() { return (ListView) a.findViewById(R.id.bookmarkListView); }

    /** The titles of the bookmark panel's rows. */
    List<String> rows() {
        List<String> r = new ArrayList<>();
        ListView lv = bookmarkList();
        // Each row's item is a ToolbarItem, and its title is the text the row shows.
        for (int p = 0; p < lv.getCount(); p++) r.add(((ToolbarItem) lv.getItemAtPosition(p)).getTitle());
        return r;
    }

    /** The panel's row with this title, as the list shows it. */
    View row(String title) {
        int p = rows().indexOf(title);
        assertTrue("no row " + title + " in " + rows(), p >= 0);
        // Builds a fresh view from the adapter for that position, so that clicks run the listeners
        // the adapter set on that row.
        return bookmarkList().getAdapter().getView(p, null, bookmarkList());
    }

    void tapRow(String title) {
        row(title).performClick();
        idle(50);
    }

    void newFolder(String name) {
        click(R.id.buttonnewfolder);
        // The latest alert dialog is the one the new-folder button just opened.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(9000)).setText(name);
        // Confirms with the positive button. A refused name leaves the list unchanged, as the
        // duplicate check below shows.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
    }

    /** Add in the panel: the dialog, its fields set, then its Add button. */
    void addBookmark(String title, String url) {
        click(R.id.buttonadd);
        // The latest dialog is the add-bookmark form that the button opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.bookmarktitle)).setText(title);
        ((EditText) d.findViewById(R.id.bookmarkurl)).setText(url);
        d.findViewById(R.id.bookmarkadd).performClick();
        idle(50);
    }

    /**
     * The panel's header shows the folder name, or Bookmarks at the top level.
     */
    String title() { return ((TextView) a.findViewById(R.id.listtitle)).getText().toString(); }

    /**
     * Opening the panel from settings shows three default bookmarks, and closing and reopening it
     * does not add them a second time.
     */
    @Test
    public void panelOpensFromSettingsWithDefaultsOnce() {
        start();
        settingsRow(R.string.bookmarks);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bookmarkView).getVisibility());
        assertEquals("Bookmarks", title());
        String app = a.getString(R.string.app_name);
        assertEquals(List.of("Amazon Shopping", app + " Tutorial", app + " FAQ"), rows());
        // Close hides the panel with GONE.
        click(R.id.buttonclose);
        assertEquals(View.GONE, a.findViewById(R.id.bookmarkView).getVisibility());
        settingsRow(R.string.bookmarks);
        assertEquals(3, rows().size());
    }

    /**
     * Tapping a bookmark hides the panel with INVISIBLE, not GONE as close does, and loads the
     * bookmark's URL in the active WebView.
     */
    @Test
    public void tappingABookmarkLoadsItInTheActiveTab() {
        start();
        page("http://first.example/");
        settingsRow(R.string.bookmarks);
        tapRow("Amazon Shopping");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.bookmarkView).getVisibility());
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith("http://www.amazon.com/"));
    }

    /**
     * Once the flash button has switched the tab to remote mode, a bookmark goes to the stub
     * server as a go command instead of loading in the WebView.
     */
    @Test
    public void onARemoteModeTabABookmarkGoesThroughTheSession() throws Exception {
        // Starting and resetting puts the stub server in a known state with an empty received
        // list.
        AppServer.start();
        AppServer.reset();
        try {
            start();
            page("http://first.example/");
            click(R.id.flashButton);
            // The switch itself sends the current page, so waiting for that message confirms the
            // session is up before the bookmark tap.
            waitFor(() -> AppServer.received.contains("text:gohttp://first.example/"));
            assertTrue(c.browserObjects.getActiveObject().isFlashMode());
            settingsRow(R.string.bookmarks);
            tapRow("Amazon Shopping");
            // The list is locked while it is streamed, because the server thread appends to it.
            waitFor(() -> { synchronized (AppServer.received) { return AppServer.received.stream().anyMatch(m -> m.startsWith("text:gohttp://www.amazon.com/")); } });
        } finally {
            // Ends the sessions and lets the app handle the disconnect, even if an assertion
            // failed.
            AppServer.dropSessions();
            idle(300);
        }
    }

    /** Runs the main looper until the condition holds (a server on another thread answers). */
    static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // Runs at most 400 rounds of a 25 ms sleep and 25 ms of looper time, about ten seconds of
        // real time. The sleep lets the other thread work, and the idle runs the app's callbacks.
        // The final assert fails the test if the condition never held.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
        assertTrue(cond.getAsBoolean());
    }

    /**
     * A second folder with the same name is refused. Entering a folder shows its name, a back
     * button and, while it is empty, one blank placeholder row.
     */
    @Test
    public void foldersEnterLeaveAndRefuseADuplicateName() {
        start();
        settingsRow(R.string.bookmarks);
        newFolder("Trips");
        assertEquals(4, rows().size());
        newFolder("Trips");
        // Still four rows: three defaults and one Trips.
        assertEquals(4, rows().size());
        tapRow("Trips");
        assertEquals("Trips", title());
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonback).getVisibility());
        assertEquals(List.of(""), rows()); // the empty folder's placeholder row
        click(R.id.buttonback);
        assertEquals("Bookmarks", title());
        assertEquals(4, rows().size());
    }

    /**
     * Inside a folder, the add dialog starts with the current page's URL in both fields, and the
     * saved bookmark joins only that folder.
     */
    @Test
    public void addDialogFilledFromThePageAddsToTheFolderShown() {
        start();
        page("http://trip.example/plan");
        settingsRow(R.string.bookmarks);
        newFolder("Trips");
        tapRow("Trips");
        click(R.id.buttonadd);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("http://trip.example/plan", ((EditText) d.findViewById(R.id.bookmarkurl)).getText().toString());
        assertEquals("http://trip.example/plan", ((EditText) d.findViewById(R.id.bookmarktitle)).getText().toString());
        ((EditText) d.findViewById(R.id.bookmarktitle)).setText("Plan");
        d.findViewById(R.id.bookmarkadd).performClick();
        // The dialog closes as soon as Add is clicked.
        assertFalse(d.isShowing());
        assertEquals(List.of(""), rows()); // the list waits for the local broadcast
        idle(50);
        assertEquals(List.of("Plan"), rows());
        // A row's caption shows the bookmark's URL under its title.
        assertEquals("http://trip.example/plan", ((ToolbarItem) bookmarkList().getItemAtPosition(0)).getCaption());
        click(R.id.buttonback);
        // Back at the top level, the new bookmark is not listed.
        assertFalse(rows().contains("Plan"));
    }

    /**
     * Ticks folder A and one default bookmark, then deletes. It checks that A went with everything
     * inside it, while AB, whose name starts with A, kept its contents.
     */
    @Test
    public void deleteRemovesTheTickedAndAllUnderAFolderOnly() {
        start();
        settingsRow(R.string.bookmarks);
        // Builds A, holding "in A" and folder deep with one bookmark, and AB, holding "in AB".
        newFolder("A");
        newFolder("AB");
        tapRow("A");
        addBookmark("in A", "http://a.example/");
        newFolder("deep");
        tapRow("deep");
        addBookmark("in A/deep", "http://deep.example/");
        click(R.id.buttonback);
        click(R.id.buttonback);
        tapRow("AB");
        addBookmark("in AB", "http://ab.example/");
        click(R.id.buttonback);

        ListAdapter adapter = bookmarkList().getAdapter();
        View ticked = row("A");
        ((CheckBox) ticked.findViewById(R.id.checkboxChoice)).performClick();
        ((CheckBox) row("Amazon Shopping").findViewById(R.id.checkboxChoice)).performClick();
        // a row reused for another item shows that item's tick, not the old one
        int p = rows().indexOf("AB");
        // Passes A's row as the view to reuse for AB. The box must show AB's own state, and
        // reusing it again for A must show A ticked.
        View reused = adapter.getView(p, ticked, bookmarkList());
        assertFalse(((CheckBox) reused.findViewById(R.id.checkboxChoice)).isChecked());
        assertTrue(((CheckBox) adapter.getView(rows().indexOf("A"), reused, bookmarkList()).findViewById(R.id.checkboxChoice)).isChecked());

        // Deletes every ticked row at once.
        click(R.id.buttondelete);
        String app = a.getString(R.string.app_name);
        assertEquals(List.of(app + " Tutorial", app + " FAQ", "AB"), rows());
        tapRow("AB");
        assertEquals(List.of("in AB"), rows());
        click(R.id.buttonback);
        // A new folder with the old name starts empty, so nothing under the old A, including deep,
        // was kept.
        newFolder("A"); // A's old contents are gone too
        tapRow("A");
        assertEquals(List.of(""), rows());
    }

    /**
     * The link menu's add entry bookmarks the current page with its URL as the title, shows a
     * toast and hides the menu.
     */
    @Test
    public void linkMenuBookmarksThePage() {
        start();
        page("http://news.example/today");
        click(R.id.loveButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linkMenu).getVisibility());
        click(R.id.addBookmark);
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.linkMenu).getVisibility());
        settingsRow(R.string.bookmarks);
        assertTrue(rows().contains("http://news.example/today"));
    }

    /**
     * A bookmark saved inside a folder is still there after the activity is destroyed and a new
     * one is started.
     */
    @Test
    public void bookmarksSurviveARestart() {
        start();
        settingsRow(R.string.bookmarks);
        newFolder("Kept");
        tapRow("Kept");
        addBookmark("Saved page", "http://saved.example/");
        // Destroys this activity; start() then builds a new one.
        ac.pause().stop().destroy();

        start();
        settingsRow(R.string.bookmarks);
        // Three defaults plus Kept, so the defaults are not added a second time.
        assertEquals(4, rows().size());
        tapRow("Kept");
        assertEquals(List.of("Saved page"), rows());
        tapRow("Saved page");
        assertEquals("http://saved.example/", shadowOf(web()).getLastLoadedUrl());
    }

    /**
     * Lists the URL dropdown's entries, writing an entry without a URL, such as a search
     * suggestion, as a question mark plus its title.
     */
    List<String> dropdown() {
        List<String> r = new ArrayList<>();
        for (int p = 0; p < c.urlHistoryList.getCount(); p++) {
            BrowserURLObject o = (BrowserURLObject) c.urlHistoryList.getItemAtPosition(p);
            r.add(o.getWeburl() != null ? o.getWeburl() : "? " + o.getWebtitle());
        }
        return r;
    }

    void tapDropdown(String entry) {
        int p = dropdown().indexOf(entry);
        assertTrue("no entry " + entry + " in " + dropdown(), p >= 0);
        // Clicks by position, with no row view.
        c.urlHistoryList.performItemClick(null, p, p);
        idle(50);
    }

    /**
     * Loads three pages far enough apart to be separate entries, then opens history three ways: a
     * long press on back, a long press on forward, and the settings row.
     */
    @Test
    public void historyListsTheTabsPagesAndLoadsOne() throws Exception {
        start();
        page("http://one.example/");
        later();
        page("http://two.example/");
        later();
        page("http://three.example/");
        // Newest first.
        List<String> pages = List.of("http://three.example/", "http://two.example/", "http://one.example/");

        // A long press on the back button opens the dropdown; entries after the first three are
        // not checked.
        assertTrue(a.findViewById(R.id.leftButton).performLongClick());
        assertEquals(View.VISIBLE, c.urlHistoryList.getVisibility());
        assertEquals(pages, dropdown().subList(0, 3));
        tapDropdown("http://one.example/");
        assertEquals("http://one.example/", shadowOf(web()).getLastLoadedUrl());
        // Choosing an entry loads it and hides the dropdown.
        assertEquals(View.GONE, c.urlHistoryList.getVisibility());

        assertTrue(a.findViewById(R.id.rightButton).performLongClick());
        assertEquals(pages, dropdown().subList(0, 3));
        c.hideMenus();

        settingsRow(R.string.history); // the first time, a tip about the long press
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals(View.VISIBLE, c.urlHistoryList.getVisibility());
        c.hideMenus();
        settingsRow(R.string.history); // then the list at once
        // No new alert dialog was made the second time, so the latest is still the tip.
        assertSame(tip, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, c.urlHistoryList.getVisibility());
        tapDropdown("http://two.example/");
        assertEquals("http://two.example/", shadowOf(web()).getLastLoadedUrl());
    }

    /**
     * Typing in the URL bar first lists matching history, then adds suggestions from the stub
     * server, and tapping a suggestion runs a search.
     */
    @Test
    public void typingListsHistoryThenSuggestionsAndATapSearches() throws Exception {
        SuggestServer.start();
        try {
            start();
            page("http://foo.example/a");
            later();
            page("http://bar.example/");
            c.urlText.requestFocus();
            c.urlText.setText("foo");
            // Setting text while the field has focus shows the dropdown at once.
            assertEquals(View.VISIBLE, c.urlHistoryList.getVisibility());
            // After 350 ms of looper time, the matching history entry is listed first.
            idle(350); // the history first
            assertEquals("http://foo.example/a", dropdown().get(0));
            // Runs up to 200 rounds of a 25 ms sleep and 10 ms of looper time, stopping once five
            // entries show, while the stub server answers on its own thread.
            for (int i = 0; i < 200 && dropdown().size() < 5; i++) {
                Thread.sleep(25);
                idle(10);
            }
            assertEquals(List.of("http://foo.example/a", "? foo", "? foo news", "? foo weather", "? foo.com"), dropdown());
            tapDropdown("? foo news");
            // The search URL is the controller's template with the suggestion put in for {search},
            // its space encoded as %20.
            assertEquals(c.searchUrlTemplate.replace("{search}", "foo%20news"), shadowOf(web()).getLastLoadedUrl());
            assertEquals(View.GONE, c.urlHistoryList.getVisibility());
        } finally {
            // Stops the stub server even if an assertion failed.
            SuggestServer.stop();
        }
    }
}
