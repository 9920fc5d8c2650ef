/*
 * Runs the real config thread against a local HTTPS config server and checks what a served script
 * can do. Each test writes config.js into the served folder, starts the activity, and if the
 * configManager thread already exists from an earlier test interrupts it so it polls now instead
 * of after its sleep. await then spins with the main looper idled, because script calls such as
 * dialogs reach the UI through it. The server, its request log and the thread outlive each test,
 * so tests compare request counts before and after rather than totals.
 */
package com.renrino.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.os.Looper;

import com.renrino.appviewer.MainActivity;
import com.renrino.appviewer.controller.MainApp;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.photon.R;
import com.renrino.stubs.ConfigServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 10: the config poll, the script's calls, and refused scripts, with the config server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * The folder the config server serves from, shared by every test in the class.
     */
    static Path served;

    @BeforeClass
    public static void server() throws Exception {
        served = Files.createTempDirectory("config-served");
        // Started once for the class with its own certificate folder; trust makes the app's HTTPS
        // client accept that certificate.
        ConfigServer.start(served, Files.createTempDirectory("config-cert"));
        ConfigServer.trust();
    }

    /** Serves the script, starts the app and has the config thread poll now. */
    private static MainActivity start(String script) throws Exception {
        Files.write(served.resolve("config.js"), script.getBytes("UTF-8"));
        // The check comes before setup because setup may create the thread, and only a thread that
        // was already running needs the interrupt.
        boolean running = configThread() != null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (running) configThread().interrupt(); // started by an earlier test: it sleeps between polls
        return activity;
    }

    private static Thread configThread() {
        // Finds the config thread by its name among all live threads, or null when none is
        // running.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ("configManager".equals(t.getName())) return t;
        return null;
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Checks the condition every 100 ms for up to 30 seconds, idling the main looper each
        // round so work posted there by the config thread runs.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(100)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle flushes work posted just before the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Script line that creates the helper through the script engine's Packages bridge to Java
     * classes.
     */
    private static final String HELPER = "var h = new Packages.com.renrino.config.AVScriptHelper();\n";

    @Test
    public void pollDownloadsAndRunsTheScript() throws Exception {
        String script = "function process() {\n" + HELPER + "h.setVersion(41);\n}\n";
        start(script);
        // Setting version 41 from the script is the signal that the downloaded script ran; the
        // saved copy in the files folder must match what was served byte for byte.
        await(() -> AppUtils.getIntSetting(SettingNames.lastConfigVersion, 0) == 41);
        assertEquals(script, new String(Files.readAllBytes(new File(MainApp.instance.getFilesDir(), "config.js").toPath()), "UTF-8"));
        assertTrue(ConfigServer.requests.contains("config.js"));
    }

    @Test
    public void scriptCallsReachSettingsResourcesDialogAndDownloads() throws Exception {
        // The two files have different lengths, 4 and 6 bytes, so each downloaded file's length
        // shows it got its own contents.
        Files.write(served.resolve("upgrade.zip"), new byte[] {'P', 'K', 3, 4});
        Files.write(served.resolve("other.zip"), new byte[] {'P', 'K', 5, 6, 0, 0});
        // The request log spans all tests, so the failed download is counted relative to this
        // baseline.
        int missingBefore = Collections.frequency(ConfigServer.requests, "missing.zip");
        // The early return on version 1 or higher makes the body run once; from defaults it gives
        // newAds false, counter 0 + 2 = 2, lastdiscmsg 3, buffer 1.25 and wallMeta meta/id/group.
        MainActivity activity = start("function process() {\n" + HELPER
                + "if (h.getVersion() >= 1) return;\n"
                + "h.setBoolValue('newAds', !h.getBoolValue('newAds', true));\n"
                + "h.setIntValue('upgradeMessageCounter', h.getIntValue('upgradeMessageCounter', 0) + 2);\n"
                + "h.setLongValue('lastdiscmsg', h.getLongValue('lastdiscmsg', 0) + 3);\n"
                + "h.setFloatValue('MOVIE_BUFFER_IN_SEC', h.getFloatValue('MOVIE_BUFFER_IN_SEC', 0) + 1.25);\n"
                + "h.setStringValue('wallMeta', h.getStringValue('wallMeta', 'meta') + '/' + h.getId() + '/' + h.getUserGroup());\n"
                + "h.setResourceString('com.renrino.photon:string/upgrade', 'Go premium');\n"
                + "h.showMessage('Notice', 'Hello from the config script');\n"
                + "h.downloadFile('https://config.example/upgrade.zip', 'upgrade.zip');\n"
                + "h.downloadFile('https://config.example/missing.zip', 'missing.zip');\n"
                + "h.downloadFile('https://config.example/other.zip', 'other.zip');\n"
                + "h.setVersion(1);\n}\n");
        File zip = new File(MainApp.instance.getFilesDir(), "upgrade.zip");
        File other = new File(MainApp.instance.getFilesDir(), "other.zip");
        // other.zip is queued last, so its full 6 bytes mean the downloads of this poll are done.
        await(() -> other.length() == 6);
        assertEquals(4, zip.length()); // each download keeps its own contents
        assertFalse(AppUtils.getBooleanSetting(SettingNames.newAds, true));
        assertEquals(2, AppUtils.getIntSetting(SettingNames.upgradeMessageCounter, 0));
        assertEquals(3L, AppUtils.getLongSetting(SettingNames.lastdiscmsg, 0));
        assertEquals(1.25f, AppUtils.getFloatSetting(SettingNames.MOVIE_BUFFER_IN_SEC, 0), 0);
        assertEquals("meta/" + AppUtils.getAvid() + "/" + AppUtils.getUserGroup(), AppUtils.getStringSetting(SettingNames.wallMeta, null));
        assertEquals("Go premium", AppUtils.getResourceString(R.string.upgrade));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context wraps the activity, which shows the message is built on the running
        // activity.
        assertEquals(activity, ((ContextWrapper) dialog.getContext()).getBaseContext()); // built on the activity
        assertEquals("Hello from the config script", shadowOf(dialog).getMessage().toString());
        // the failing download is tried on each poll, five times in all, then dropped
        await(() -> {
            // The missing file sits in download slot 1; while it is still queued each round
            // interrupts the thread to force another poll, until the slot is cleared.
            if (!AppUtils.getStringSetting(SettingNames.downloadUrl1, "").isEmpty()) configThread().interrupt();
            return AppUtils.getStringSetting(SettingNames.downloadUrl1, "").isEmpty();
        });
        // Exactly five requests for the missing file are made before its URL and file name are
        // dropped.
        assertEquals(5, Collections.frequency(ConfigServer.requests, "missing.zip") - missingBefore);
        assertEquals("", AppUtils.getStringSetting(SettingNames.downloadFileName1, ""));
    }

    @Test
    public void brokenOrOutOfSandboxScriptsAreRefusedAndTheAppGoesOn() throws Exception {
        // The script records version 5 and then calls java.lang.System; the version still arrives,
        // and the extra 500 ms let the rest of the script finish before the property is checked.
        MainActivity activity = start("function process() {\n" + HELPER + "h.setVersion(5);\n"
                + "java.lang.System.setProperty('config.escaped', 'yes');\n}\n");
        await(() -> AppUtils.getIntSetting(SettingNames.lastConfigVersion, 0) == 5);
        Thread.sleep(500);
        assertEquals(null, System.getProperty("config.escaped")); // the shutter refused java.lang.System
        Files.write(served.resolve("config.js"), "function process( {".getBytes("UTF-8"));
        // Counts fetches so far, so the await below waits for a fresh download of the broken
        // script.
        int fetches = Collections.frequency(ConfigServer.requests, "config.js");
        configThread().interrupt();
        await(() -> Collections.frequency(ConfigServer.requests, "config.js") > fetches);
        Thread.sleep(500);
        // After the broken script was fetched and 500 ms passed, the version is still 5, so none
        // of it ran.
        assertEquals(5, AppUtils.getIntSetting(SettingNames.lastConfigVersion, 0)); // the broken script did not run
        Files.write(served.resolve("config.js"), ("function process() {\n" + HELPER + "h.setVersion(6);\n}\n").getBytes("UTF-8"));
        configThread().interrupt();
        // A valid script served afterwards still reaches version 6 and the activity keeps running,
        // so a refused script does not stop the config thread.
        await(() -> AppUtils.getIntSetting(SettingNames.lastConfigVersion, 0) == 6); // the thread goes on
        assertFalse(activity.isFinishing());
    }
}
