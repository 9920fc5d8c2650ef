/*
 * Exercises the WebViewClient, WebChromeClient and download listener that BrowserController puts
 * on the active tab's WebView, calling their callbacks by hand under Robolectric. Setup and
 * helpers such as start(), web(), visit(), loaded() and idle() come from ShellBase, and every test
 * calls start() before anything else. Each test fires one callback and then checks the
 * controller's views, its tab list, the intents started, or the latest dialog or toast. The
 * downloads test runs a local HTTP server for real traffic, and waitFor polls for results that
 * arrive from background threads.
 */
package com.renrino.appviewer.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.photon.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Issue 5: what the WebView clients that BrowserController sets do while pages load. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends ShellBase {

    WebViewClient client() {
        // Fetched on each call rather than cached, so it follows whatever WebView web() returns at
        // that moment.
        return shadowOf(web()).getWebViewClient();
    }

    WebChromeClient chrome() {
        return shadowOf(web()).getWebChromeClient();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds, each idling the looper and sleeping 20 ms, which is about five seconds
        // of real time before the final assertion fails.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    void acceptChooser() {
        // Registers a chooser activity with an ACTION_CHOOSER filter in the shadow package
        // manager, so a chooser intent started by a finished download can resolve.
        ComponentName chooser = new ComponentName("android", "Chooser");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(chooser, filter);
    }

    @Test
    public void pageLoadState() throws Exception {
        start();
        String url = "http://example.com/a";
        c.loadUrlOrSearch(url);
        client().onPageStarted(web(), url, null);
        assertTrue(c.browserObjects.getActiveObject().isLoading);
        assertEquals(View.VISIBLE, c.progressBar.getVisibility());
        assertEquals(View.VISIBLE, c.stopButton.getVisibility());
        assertEquals(View.GONE, c.refreshButton.getVisibility());
        // The address bar shows the URL without its scheme.
        assertEquals("example.com/a", c.urlText.getText().toString());
        assertEquals(url, c.browserObjects.getActiveObject().getWeburl());
        chrome().onProgressChanged(web(), 40);
        // A chrome progress of 40 shows as 50 on the bar, so the bar does not hold the raw
        // percentage.
        assertEquals(50, c.progressBar.getProgress());
        File saved = a.getFileStreamPath("appsv_boj2");
        // Deleted first, so waitFor below can only see a file written after the page finished.
        saved.delete();
        client().onPageFinished(web(), url);
        assertFalse(c.browserObjects.getActiveObject().isLoading);
        assertEquals(View.GONE, c.progressBar.getVisibility());
        assertEquals(View.GONE, c.stopButton.getVisibility());
        assertEquals(View.VISIBLE, c.refreshButton.getVisibility());
        assertEquals(url, c.browserObjects.getActiveObject().getWebtitle());
        // Just over ten seconds of looper time, after which the saved file is polled for.
        idle(10100);
        waitFor(saved::exists);
    }

    @Test
    public void failedLoads() {
        start();
        visit("http://a.example/");
        visit("http://b.example/");
        // A host lookup failure turns the failed URL into a search, with the host and the path
        // segments joined by %20: no-such-host.invalid/cheap/flights gives
        // q=no-such-host.invalid%20cheap%20flights.
        client().onReceivedError(web(), WebViewClient.ERROR_HOST_LOOKUP, "", "http://no-such-host.invalid/cheap/flights");
        assertEquals("http://search.vendor.example/Index?dt=androidphotonurl&q=no-such-host.invalid%20cheap%20flights", loaded(web()));
        // Visited again so the tab once more has a.example behind b.example for the back check
        // below.
        visit("http://b.example/");
        // a scheme no web page has goes to an app that takes it, and the tab goes back
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dial";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        client().onReceivedError(web(), WebViewClient.ERROR_UNSUPPORTED_SCHEME, "", "tel:123");
        assertEquals("tel:123", shadowOf(a).getNextStartedActivity().getDataString());
        // The tab has gone back to the page before b.example.
        assertEquals("http://a.example/", loaded(web()));
        // offline
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        client().onReceivedError(web(), WebViewClient.ERROR_HOST_LOOKUP, "", "http://c.example/");
        assertEquals("Internet not available", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void httpAuthentication() {
        start();
        // Slots for the user, the password and a cancel marker, so one array shows which handler
        // method ran.
        final String[] got = new String[3];
        HttpAuthHandler handler = new HttpAuthHandler() {
            public boolean useHttpAuthUsernamePassword() { return false; }
            public void proceed(String user, String password) { got[0] = user; got[1] = password; }
            public void cancel() { got[2] = "cancelled"; }
        };
        client().onReceivedHttpAuthRequest(web(), handler, "example.com", "Members");
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.txtUsername)).setText("bob");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("secret");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button click is delivered through the looper, so it is idled before got is
        // read.
        idle(10);
        assertArrayEquals(new String[] {"bob", "secret", null}, got);
        // A second request gets a new dialog, and its negative button cancels.
        client().onReceivedHttpAuthRequest(web(), handler, "example.com", "Members");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals("cancelled", got[2]);
    }

    @Test
    public void certificateErrors() {
        start();
        final String[] got = new String[1];
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { got[0] = "proceed"; }
            public void cancel() { got[0] = "cancel"; }
        };
        // An untrusted authority plus, through addError, a name mismatch, so the message has to
        // report both.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=other.example", "CN=Unknown CA", "", ""), "https://example.com/");
        error.addError(SslError.SSL_IDMISMATCH);
        client().onReceivedSslError(web(), handler, error);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Both names come from the CN values of the certificate's subject and issuer.
        assertTrue(message.contains("The name of the certificate other.example does not match"));
        assertTrue(message.contains("The certificate authority Unknown CA is not trusted"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("proceed", got[0]);
        client().onReceivedSslError(web(), handler, error);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals("cancel", got[0]);
    }

    @Test
    public void adBlockingIsPremium() {
        start();
        AppUtils.setIntSetting(SettingNames.SETTINGS_ADBLOCK, 0);
        assertTrue(c.adBlockList.contains("ad.doubleclick.net"));
        // a new user has not paid: the listed host is not blocked, and the visit is logged
        assertTrue(AppUtils.isExpired());
        // A null response leaves the request to the WebView, so the listed host is loaded as
        // usual.
        assertNull(client().shouldInterceptRequest(web(), "http://ad.doubleclick.net/ads/x"));
        // The visited key is the host, a colon, and the path with a trailing slash: /ads/x is
        // stored as host:/ads/x/.
        assertTrue(c.browserObjects.domainsVisited.containsKey("ad.doubleclick.net:/ads/x/"));
    }

    @Test
    public void storeLinks() {
        start();
        visit("http://a.example/");
        visit("http://b.example/");
        // A store web link is opened as a market: intent with the same query, and the tab goes
        // back.
        client().shouldOverrideUrlLoading(web(), "https://play.google.com/store/apps/details?id=com.x");
        assertEquals("market://details?id=com.x", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals("http://a.example/", loaded(web()));
        client().shouldOverrideUrlLoading(web(), "market://details?id=com.y");
        assertEquals("market://details?id=com.y", shadowOf(a).getNextStartedActivity().getDataString());
        // Other store schemes are passed on unchanged.
        client().shouldOverrideUrlLoading(web(), "amzn://apps/android?p=com.z");
        assertEquals("amzn://apps/android?p=com.z", shadowOf(a).getNextStartedActivity().getDataString());
        // with no store app on the device the link is dropped, not a crash
        shadowOf(a.getApplication()).checkActivities(true);
        assertFalse(client().shouldOverrideUrlLoading(web(), "market://details?id=com.w"));
    }

    boolean openWindow(boolean gesture) {
        // The transport travels in a Message, as onCreateWindow expects, so the client can hand
        // the new tab's WebView back through it.
        WebView.WebViewTransport transport = web().new WebViewTransport();
        return chrome().onCreateWindow(web(), false, gesture, new Handler().obtainMessage(0, transport));
    }

    @Test
    public void newWindows() {
        start();
        // With popup setting 0, only a window opened by a user gesture is allowed.
        AppUtils.setIntSetting(SettingNames.SETTINGS_POPUP, 0);
        assertFalse(openWindow(false));
        assertTrue(openWindow(true));
        // The allowed window opens a second tab, which is active and marked as a popup.
        assertEquals(2, c.browserObjects.size());
        assertTrue(c.browserObjects.getActiveObject().isPopup());
        // Closing the active popup's window removes its tab.
        chrome().onCloseWindow(web());
        assertEquals(1, c.browserObjects.size());
        // Setting 1 allows a window without a gesture, while setting 2 refuses one even with a
        // gesture, so the count stays at two.
        AppUtils.setIntSetting(SettingNames.SETTINGS_POPUP, 1);
        assertTrue(openWindow(false));
        AppUtils.setIntSetting(SettingNames.SETTINGS_POPUP, 2);
        assertFalse(openWindow(true));
        assertEquals(2, c.browserObjects.size());
    }

    /** Issue 15: a page's file input opens a chooser for result 1, and its result reaches the page. */
    @Test
    public void fileInputGetsThePickedFile() {
        start();
        // One slot per chooser call; Uri.EMPTY tells an untouched slot from one set to null by a
        // cancel.
        Uri[] got = {Uri.EMPTY, Uri.EMPTY};
        ((BrowserChromeClient) chrome()).openFileChooser(v -> got[0] = v, "image/*", "");
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("image/*", pick.getType());
        Uri file = Uri.parse("content://media/external/images/1");
        // receiveResult hands the result to the activity as if the chooser had returned it.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, got[0]);
        ((BrowserChromeClient) chrome()).openFileChooser(v -> got[1] = v, null, null);
        chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("*/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick reaches the page as null, and the callback is cleared.
        assertNull(got[1]);
        assertNull(a.fileUploadCallback);
    }

    @Test
    public void fullscreenVideo() {
        start();
        final boolean[] hidden = {false};
        View video = new View(a);
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        // The custom view goes first in the main layout while the normal container is hidden.
        assertEquals(View.GONE, c.mainContainer.getVisibility());
        assertSame(video, c.mainLayout.getChildAt(0));
        // Back ends fullscreen: the callback runs, the view is removed and the container is shown
        // again.
        a.onBackPressed();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, c.mainContainer.getVisibility());
    }

    @Test
    public void contextMenu() throws Exception {
        start();
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/link"));
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        web().createContextMenu(menu);
        // Item id 1 opens the link in a new tab; id 0 is used below for an image's download.
        assertEquals("Open in new tab", menu.findItem(1).getTitle().toString());
        menu.performIdentifierAction(1, 0);
        assertEquals(2, c.browserObjects.size());
        assertEquals("http://example.com/link", loaded(web()));
        // an image offers its download
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:9/a.png"));
        menu = new ContextMenuBuilder(a);
        web().createContextMenu(menu);
        menu.performIdentifierAction(0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Download error"));
    }

    @Test
    public void downloads() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/report.pdf", x -> {
            x.getResponseHeaders().add("Content-Type", "application/pdf");
            x.sendResponseHeaders(200, 7);
            x.getResponseBody().write("%PDF-1.".getBytes());
            x.close();
        });
        // Sends 100 KiB in 1 KiB chunks 50 ms apart, about five seconds, which is long enough to
        // cancel mid-transfer; write errors after the cancel are ignored.
        server.createContext("/files/big.pdf", x -> {
            x.sendResponseHeaders(200, 100 * 1024);
            try (OutputStream out = x.getResponseBody()) {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
            start();
            acceptChooser();
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
            // An HTML response is not downloaded, so no progress dialog appears.
            shadowOf(web()).getDownloadListener().onDownloadStart(base + "page.html", "", "", "text/html", 0);
            assertNull(ShadowDialog.getLatestDialog());
            shadowOf(web()).getDownloadListener().onDownloadStart(base + "report.pdf", "", "", "application/pdf", 7);
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            // A wake lock is held while the transfer runs.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            waitFor(() -> "File downloaded".equals(ShadowToast.getTextOfLatestToast()));
            // The saved name is the URL path with its slashes percent-encoded: /files/report.pdf
            // becomes %2Ffiles%2Freport.pdf.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "%2Ffiles%2Freport.pdf");
            assertEquals("%PDF-1.", new String(Files.readAllBytes(file.toPath())));
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            // The finished download starts a chooser whose EXTRA_INTENT opens the file with its
            // MIME type.
            Intent open = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Uri.fromFile(file), open.getData());
            assertEquals("application/pdf", open.getType());
            // a cancelled download releases the wake lock too
            shadowOf(web()).getDownloadListener().onDownloadStart(base + "big.pdf", "", "", "application/pdf", 0);
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            // Cancelling the progress dialog stops the transfer.
            ShadowDialog.getLatestDialog().cancel();
            waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        } finally {
            // stop(0) closes the server at once, even when an assertion above failed.
            server.stop(0);
        }
    }

    @Test
    public void upgradePanel() throws Exception {
        start();
        // An upgrade.zip in the files directory makes startUpgradeFlow show a panel.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(a.getFilesDir(), "upgrade.zip")))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html><body>Go premium</body></html>".getBytes());
        }
        c.settingsMenu.startUpgradeFlow(false, "Test");
        View panel = a.activePopup;
        assertSame(c.mainLayout, panel.getParent());
        WebView page = panel.findViewById(R.id.fullScreenWebViewWebView);
        // The panel's WebView loads index.html from a fixed origin, and its client answers that
        // request from the zip.
        assertEquals("http://richdialog.example/index.html", loaded(page));
        // The intercepted request returns the zip entry's bytes with the text/html type.
        WebResourceResponse index = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "http://richdialog.example/index.html");
        assertEquals("text/html", index.getMimeType());
        assertEquals("<html><body>Go premium</body></html>", new String(index.getData().readAllBytes()));
        LinearLayout buttons = panel.findViewById(R.id.fullScreenWebViewButtonBar);
        assertEquals(2, buttons.getChildCount());
        // Back removes the panel and clears activePopup.
        a.onBackPressed();
        assertNull(panel.getParent());
        assertNull(a.activePopup);
    }
}
