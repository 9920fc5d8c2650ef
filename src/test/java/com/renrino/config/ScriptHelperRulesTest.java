/*
 * Calls AVScriptHelper and ScriptClassShutter directly, with no config server, to check what the
 * helper refuses: deleteFile outside the top of the files folder, bad or excess entries in the
 * ten-slot download queue kept in downloadUrl0 to downloadUrl9, unknown setting names, and
 * incomplete or overlapping messages. Refused setters change nothing, refused getters return the
 * caller's default, and the shutter admits only the helper's exact class name.
 */
package com.renrino.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrino.appviewer.controller.MainApp;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the config script's helper refuses: names leaving the files folder, a full download queue,
 *  unknown setting names, incomplete messages; and the shutter admits the helper alone. */
@RunWith(RobolectricTestRunner.class)
public class ScriptHelperRulesTest {
    final AVScriptHelper h = new AVScriptHelper();

    /**
     * Creates an empty file under the app's files folder, making parent folders first, so
     * deleteFile has something real to act on.
     */
    static File file(String name) throws Exception {
        File f = new File(MainApp.instance.getFilesDir(), name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    @Test
    public void deleteFileStaysInTheFilesFolder() throws Exception {
        File inSub = file("sub/keep.txt");
        File gone = file("gone.txt");
        // A path into a subfolder, a parent reference, a blank name and null are all refused, and
        // neither the subfolder file nor the files folder itself is touched.
        assertFalse(h.deleteFile("sub/keep.txt"));
        assertFalse(h.deleteFile(".."));
        assertFalse(h.deleteFile(" "));
        assertFalse(h.deleteFile(null));
        assertTrue(inSub.exists());
        assertTrue(MainApp.instance.getFilesDir().exists());
        assertTrue(h.deleteFile("gone.txt"));
        assertFalse(gone.exists());
        // Deleting a top-level file that no longer exists still returns true.
        assertTrue("a missing file is no error", h.deleteFile("gone.txt"));
    }

    static String url(int i) {
        return AppUtils.getStringSetting(SettingNames.valueOf("downloadUrl" + i), "");
    }

    @Test
    public void downloadQueueTakesTenValidEntries() {
        // Clears all ten slots first because settings may carry entries from other tests.
        for (int i = 0; i < 10; i++) AppUtils.setStringSetting(SettingNames.valueOf("downloadUrl" + i), "");
        // A file name that leaves the files folder, a nested name, an empty name or an empty URL
        // is refused and nothing is queued.
        assertFalse(h.downloadFile("https://config.example/a.zip", ".."));
        assertFalse(h.downloadFile("https://config.example/a.zip", "x/a.zip"));
        assertFalse(h.downloadFile("https://config.example/a.zip", ""));
        assertFalse(h.downloadFile("", "a.zip"));
        assertEquals("nothing queued", "", url(0));
        for (int i = 0; i < 10; i++) assertTrue(h.downloadFile("https://config.example/" + i, "f" + i));
        // Slots 0 to 9 take the ten entries in order; an eleventh is refused.
        assertFalse("the queue is full", h.downloadFile("https://config.example/10", "f10"));
        assertEquals("https://config.example/9", url(9));
        // Freeing slot 3 with a leftover try count of 4: the next entry takes that first free slot
        // and its try count is reset to 0.
        AppUtils.setStringSetting(SettingNames.downloadUrl3, "");
        AppUtils.setIntSetting(SettingNames.downloadTries3, 4);
        assertTrue(h.downloadFile("https://config.example/new", "new.zip"));
        assertEquals("the first free slot", "https://config.example/new", url(3));
        assertEquals("new.zip", AppUtils.getStringSetting(SettingNames.downloadFileName3, ""));
        assertEquals(0, AppUtils.getIntSetting(SettingNames.downloadTries3, -1));
    }

    @Test
    public void unknownNamesAndIncompleteCallsAreRefused() {
        // Unknown names make setters do nothing and getters return the default given.
        h.setIntValue("noSuchSetting", 5);
        h.setStringValue("noSuchSetting", "x");
        assertEquals(7, h.getIntValue("noSuchSetting", 7));
        assertEquals(3f, h.getFloatValue("noSuchSetting", 3), 0);
        assertEquals(9L, h.getLongValue("noSuchSetting", 9));
        assertEquals("d", h.getStringValue("noSuchSetting", "d"));
        assertTrue(h.getBoolValue("noSuchSetting", true));
        assertFalse(h.trackEvent("NoSuchCategory", "Click", "x"));
        assertFalse(h.showMessage("", "text"));
        assertFalse(h.showMessage("title", null));
        // The static flag marks a message already showing, so a second is refused; it is reset in
        // finally so later tests are not left blocked.
        AVScriptHelper.showingMessage = true;
        try {
            assertFalse("one message at a time", h.showMessage("title", "text"));
        } finally {
            AVScriptHelper.showingMessage = false;
        }
        // Only the exact helper class passes; another class in the same package and the helper's
        // own inner class are refused.
        ScriptClassShutter shutter = new ScriptClassShutter(null);
        assertTrue(shutter.visibleToScripts("com.renrino.config.AVScriptHelper"));
        assertFalse(shutter.visibleToScripts("com.renrino.config.ConfigManager"));
        assertFalse(shutter.visibleToScripts("com.renrino.config.AVScriptHelper$1"));
    }
}
