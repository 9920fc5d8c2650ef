/*
 * Drives MainActivity under Robolectric against a local AppServer whose profile leaves the user
 * unpaid. It checks the discount offer on resume, the upgrade dialog and panel reached from the
 * flash button, the ad banners in remote mode, and the billing helper's lifetime. Each test first
 * calls start(), which builds the activity from a VIEW intent, waits for the controller's adMode
 * to reach 2, and then feeds the WebView client a started and a finished page. The fields app and
 * bc are set there and read by every helper, so no helper may run before start(). Most steps tap a
 * view, idle the main looper, and then inspect the latest AlertDialog or the view on top of the
 * main layout.
 */
package com.renrino.appviewer.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.google.android.gms.ads.AdView;
import com.renrino.appviewer.MainActivity;
import com.renrino.appviewer.RichDialogView;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.photon.R;
import com.renrino.stubs.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 9: the free tier, tried as a new user who has not paid (the app server's profile has a past expiration). */
@RunWith(RobolectricTestRunner.class)
public class FreeTierTest {
    /**
     * Set by start() in each test; resumeWith drives its lifecycle and every view lookup goes
     * through it.
     */
    ActivityController<MainActivity> app;
    /**
     * The activity's controller, read once after setup; the tests poll its adMode, flashBrowser
     * and mainLayout.
     */
    BrowserController bc;

    /**
     * Runs before each test: the server is started and then reset, so each test begins from the
     * reset state.
     */
    @Before
    public void server() throws Exception {
        AppServer.start();
        AppServer.reset();
    }

    /** Starts the app and waits for the profile fetched on resume to be handled. */
    private void start() throws Exception {
        String page = "http://page.example/start";
        app = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup();
        bc = app.get().controller;
        // await idles the main looper while it polls, so the profile reply and the work posted
        // from it can run before adMode is read.
        await(() -> bc.adMode == 2);
        android.webkit.WebView web = bc.browserObjects.getActiveObject().getBrowser(); // the page as the WebView reports it
        // The client callbacks are called by hand because Robolectric's WebView loads nothing, so
        // only this marks the page as started and finished.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server now counts this many sessions for the user; the app comes back to the front. */
    private void resumeWith(int sessions) throws Exception {
        // Keyed by this install's guid, so the profile fetched on the next resume reports the
        // given count.
        AppServer.sessionCounts.put(AppUtils.getGuid(), sessions);
        // A pause followed by a resume makes the activity fetch the profile again, just as in
        // start().
        app.pause().resume();
        await(() -> bc.adMode == 2);
    }

    @After
    public void endSessions() {
        // Runs after every test, whether it passed or failed.
        AppServer.dropSessions();
    }

    private static void idleFor(long seconds) {
        // Advances the looper's clock rather than waiting in real time, so delayed posts such as
        // the ten-second countdown or the ad refresh run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A tap, and what it posts (dialog buttons post their listeners). */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return app.get().findViewById(id);
    }

    private AlertDialog pressFlash() throws Exception {
        // Cleared first, so a null result means this press showed no dialog rather than returning
        // one from earlier.
        ShadowAlertDialog.reset();
        click(view(R.id.flashButton));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog's button whose text is the given one, or else the other button. */
    private static Button button(AlertDialog d, String text, boolean matching) {
        // Compares the positive button's label with text; when that comparison equals matching,
        // the positive button is returned, otherwise the negative one. For example, with text
        // "Upgrade" and matching false, a positive button labelled "Upgrade" gives the negative
        // button.
        Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
        return b.getText().toString().equals(text) == matching ? b : d.getButton(DialogInterface.BUTTON_NEGATIVE);
    }

    /** The upgrade panel on top of the main layout, or null. */
    private RichDialogView panel() {
        ViewGroup main = (ViewGroup) view(R.id.mainLayout);
        // Only the last child is checked, because a new panel is added on top; a panel lying under
        // another panel is not found.
        View top = main.getChildAt(main.getChildCount() - 1);
        return top instanceof RichDialogView ? (RichDialogView) top : null;
    }

    /** Nothing was bought: no store screen started and the user is still unpaid. */
    private void nothingBought() {
        // getNextStartedActivity takes the queued intent off the queue, so each call sees only
        // what was started since the call before.
        assertNull(shadowOf(app.get()).getNextStartedActivity());
        assertTrue(AppUtils.isExpired());
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Polls every 50 ms of real time for up to 20 s and idles the main looper each round, so
        // work posted from other threads gets to run; the assertion fails the test once the
        // deadline has passed.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle after the condition holds, so work posted along with it finishes before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    @Test
    public void discountOfferOnResumeUnderItsLimits() throws Exception {
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no sessions yet
        // Twelve sessions is the first count at which this test expects the offer.
        resumeWith(12);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppUtils.getResourceString(R.string.upgrade_special_offer), title(offer));
        click(offer.getButton(DialogInterface.BUTTON_POSITIVE)); // get offer: no billing, nothing bought
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.isExpired());
        // Cleared so that the next assertNull sees only dialogs from the coming resume.
        ShadowAlertDialog.reset();
        resumeWith(12); // once per session count
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        resumeWith(13); // every third count only
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 15 is the next multiple of three after 12 and has not been seen before, so the offer
        // returns.
        resumeWith(15);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        AppUtils.setLongSetting(SettingNames.lastdistimes, 4); // at most four times in all
        ShadowAlertDialog.reset();
        // 18 is new and a multiple of three, so only the lastdistimes count of 4 can keep the
        // offer away.
        resumeWith(18);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void upgradeFlowShowsThePanelOrAsksForThePurchase() throws Exception {
        start();
        File zip = new File(app.get().getFilesDir(), "upgrade.zip"); // as a config download leaves it
        // The archive holds a single index.html; the end of the test deletes it to show the flow
        // without a panel.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("index.html"));
            z.write("<p>Premium</p>".getBytes());
        }
        AppUtils.setIntSetting(SettingNames.lbolt, 1); // one earlier press of the flash button
        String upgrade = app.get().getString(R.string.upgrade);
        click(button(pressFlash(), upgrade, true)); // the flash button's upgrade dialog
        RichDialogView panel = panel();
        // The activity records the panel as its active popup.
        assertSame(panel, app.get().activePopup);
        bc.onFullscreenRequested(); // the remote session asks for fullscreen: premium, so the prompt after 3 s
        // Four seconds of looper time passes the three-second delay before the prompt appears.
        idleFor(4);
        click(button(ShadowAlertDialog.getLatestAlertDialog(), upgrade, true));
        RichDialogView second = panel(); // a second panel over the first
        // Compared by identity: the second Upgrade adds a new panel rather than reusing the first.
        assertTrue(second != panel);
        ViewGroup bar = (ViewGroup) second.findViewById(R.id.fullScreenWebViewButtonBar);
        // In the bar, the first child is Upgrade and the second is Close, which is how they are
        // used below.
        assertEquals("Upgrade", ((Button) bar.getChildAt(0)).getText().toString());
        click(bar.getChildAt(0)); // Upgrade: the purchase, which no billing service completes
        // Upgrade removes the second panel, so the first is on top and active again.
        assertSame(panel, panel());
        assertSame(panel, app.get().activePopup);
        click(((ViewGroup) panel.findViewById(R.id.fullScreenWebViewButtonBar)).getChildAt(1)); // Close
        assertNull(panel());
        nothingBought();
        assertTrue(zip.delete()); // no panel: the purchase is asked for directly
        click(button(pressFlash(), upgrade, true));
        assertNull(panel());
        nothingBought();
        // The flash button is enabled again once the purchase has been asked for.
        assertTrue(view(R.id.flashButton).isEnabled());
    }

    @Test
    public void upgradeDialogBeforeASession() throws Exception {
        start();
        AppUtils.setIntSetting(SettingNames.lbolt, 1); // one earlier press of the flash button
        AlertDialog d = pressFlash();
        assertEquals(AppUtils.getResourceString(R.string.upgrade_to_premium_message0), shadowOf(d).getMessage().toString());
        // The flash button stays disabled while the dialog is open.
        assertFalse(view(R.id.flashButton).isEnabled());
        String upgrade = app.get().getString(R.string.upgrade);
        Button cont = button(d, upgrade, false);
        // Continue starts disabled, with a ten-second countdown in its label.
        assertEquals("Continue with Ads in (10s)", cont.getText().toString());
        assertFalse(cont.isEnabled());
        click(button(d, upgrade, true)); // Upgrade: no billing, nothing bought
        assertTrue(view(R.id.flashButton).isEnabled());
        nothingBought();
        pressFlash().cancel(); // cancel gives the buttons back
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(R.id.flashButton).isEnabled() && view(R.id.globeButton).isEnabled());
        AppUtils.setStringSetting(SettingNames.admob, "NO"); // the profile's ads off: no dialog, the purchase
        assertNull(pressFlash());
        assertTrue(view(R.id.flashButton).isEnabled());
        nothingBought();
        AppUtils.setStringSetting(SettingNames.admob, "YES");
        cont = button(pressFlash(), upgrade, false);
        // Twelve seconds passes the ten-second countdown with a margin for its last tick.
        idleFor(12);
        assertTrue(cont.isEnabled());
        assertEquals("Continue with Ads", cont.getText().toString());
        click(cont); // sessions remain (0 of 3): the session starts
        // Continuing counts one shown upgrade message.
        assertEquals(1, AppUtils.getIntSetting(SettingNames.upgradeMessageCounter, 0));
        // A connected flash browser shows that the session started.
        await(() -> bc.flashBrowser.isConnected());
    }

    @Test
    public void adsInRemoteModeForAnUnpaidUser() throws Exception {
        start();
        AppUtils.setIntSetting(SettingNames.lbolt, 2); // two earlier presses: past the interstitial threshold
        AlertDialog d = pressFlash();
        // The countdown must run out first, since a click on a disabled Continue does nothing.
        idleFor(12);
        click(button(d, app.get().getString(R.string.upgrade), false)); // Continue
        // no interstitial loaded (the ad stand-in never fills): the session starts without it
        await(() -> bc.flashBrowser.isConnected() && bc.mainLayout.adView != null);
        // newAdContainer holds the banner while newAds has not been set false.
        View container = view(R.id.newAdContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        idleFor(2); // the banner's no fill: the house ad in its place
        View house = bc.mainLayout.adView;
        // Not an AdView: the house ad has taken the banner's place and sits in the same container.
        assertFalse(house instanceof AdView);
        assertSame(container, house.getParent());
        idleFor(62); // refreshed: a new ad asked for, no fill again, a new house ad
        assertFalse(bc.mainLayout.adView instanceof AdView);
        assertTrue(bc.mainLayout.adView != house && bc.mainLayout.adView.getParent() == container);
        click(bc.mainLayout.adView); // the house ad starts the upgrade flow: no panel, no billing
        nothingBought();
        // the older banner path, which a config script turns on (newAds false), at the next page
        AppUtils.setBooleanSetting(SettingNames.newAds, false);
        // Typing an address and pressing Go loads a new page, where the newAds setting is read
        // again.
        bc.urlText.setText("http://page.example/next");
        bc.urlText.onEditorAction(EditorInfo.IME_ACTION_GO);
        View adContainer = view(R.id.adContainer);
        View closeButton = view(R.id.closeAdButton);
        await(() -> adContainer.getVisibility() == View.VISIBLE);
        idleFor(2); // the banner's no fill: the house ad, with its close button after 8 s
        // Two seconds in, the close button is still hidden; it shows only after eight more
        // seconds.
        assertEquals(View.INVISIBLE, closeButton.getVisibility());
        idleFor(8);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        click(closeButton);
        assertEquals(View.GONE, adContainer.getVisibility());
        idleFor(31); // closeAdSeconds (30 in the profile) later it returns
        assertEquals(View.VISIBLE, adContainer.getVisibility());
    }

    @Test
    public void billingHelperLivesWithTheActivity() throws Exception {
        start();
        MainActivity a = app.get();
        assertNotNull(a.getBillingHelper()); // the Google Play store type
        // An array so the lambda can record what it is given; Uri.EMPTY marks that it was never
        // called.
        Uri[] chosen = {Uri.EMPTY};
        a.fileUploadCallback = uri -> chosen[0] = uri;
        shadowOf(a).callOnActivityResult(10001, Activity.RESULT_OK, new Intent()); // a purchase result: the helper's
        // Request code 10001 does not reach the upload callback.
        assertSame(Uri.EMPTY, chosen[0]);
        Uri file = Uri.parse("content://files/1");
        shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(file)); // the file chooser's
        assertSame(file, chosen[0]);
        // The callback is cleared once the chooser's result has been delivered.
        assertNull(a.fileUploadCallback);
        nothingBought();
        // Destroying the activity is what disposes the helper.
        app.pause().stop().destroy();
        assertNull(a.getBillingHelper()); // disposed
    }
}
