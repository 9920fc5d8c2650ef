/*
 * Runs a background polling loop that downloads a JavaScript configuration file over HTTP, runs it
 * in a restricted Rhino context, and then carries out the file downloads that scripts queued in
 * settings. start creates the single instance and a ConfigThread that calls pollLoop. The
 * constructor installs SandboxContextFactory as Rhino's global factory, which every later
 * enterContext uses. Each queued download is written to a ".tmp" file on the poll thread, and a
 * DownloadCopyTask is then posted to the main-thread handler to copy it to its final name.
 * AVScriptHelper.downloadFile fills the ten download slots in settings and processPendingDownloads
 * empties them.
 */
package com.renrino.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.renrino.appviewer.controller.MainApp;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ConfigManager {
    //region Static protected fields
    protected static ConfigManager instance;
    //endregion

    //region Static methods
    public static void start(Activity activity)
    {
        // Only the first call creates the instance and starts the poll thread; later calls do
        // nothing.
        if (instance == null)
        {
            // instance is assigned before the thread starts because ConfigThread.run reads
            // ConfigManager.instance.
            instance = new ConfigManager();
            Thread t = new Thread(new ConfigThread());
            t.start();
        }
    }
    //endregion

    //region Constructors
    private ConfigManager() {
        // make sure we set the global context factory. this does not need to be done everytime we do runConfigScript
        ContextFactory.initGlobal(new SandboxContextFactory(this));
    }
    //endregion

    //region Nested classes
    // A Java object wrapped for a script inside the sandbox: the script is not handed its getClass,
    // so it cannot reach the class and through it the rest of Java.
    static class SandboxNativeJavaObject extends NativeJavaObject {
        SandboxNativeJavaObject(Scriptable scope, Object javaObject, Class<?> staticType) {
            super(scope, javaObject, staticType);
        }

        @Override
        public Object get(String name, Scriptable start) {
            // Returning NOT_FOUND makes the member look absent rather than throwing an error;
            // every other name is looked up by NativeJavaObject as usual.
            if (name.equals("getClass")) {
                return NOT_FOUND;
            }
            return super.get(name, start);
        }
    }
    //endregion

    //region Private fields
    Handler handler = new Handler(Looper.getMainLooper());
    //endregion

    //region Private methods
    private boolean processPendingDownloads() {
        // Ends true only if some slot failed and still has tries left; pollLoop uses this to pick
        // the five-hour wait.
        boolean pending = false;
        for (int i = 0; i < 10; i++) {
            String url = AppUtils.getStringSetting(CommonUtils.SettingNames.valueOf("downloadUrl" + i), "");
            if (url != null && !url.isEmpty()) {
                String fileName = AppUtils.getStringSetting(CommonUtils.SettingNames.valueOf("downloadFileName" + i), "");
                int tries = AppUtils.getIntSetting(CommonUtils.SettingNames.valueOf("downloadTries" + i), 0);
                // The download goes to fileName + ".tmp", so this thread never writes the final
                // file; DownloadCopyTask copies it to the final name later on the main thread.
                boolean success = downloadToFile(url, fileName + ".tmp");
                if (success)
                {
                    // The slot is cleared right after posting and before the copy runs, so a copy
                    // that fails is not retried.
                    this.handler.post(new DownloadCopyTask(this, fileName));
                }

                if (success) {
                    AppUtils.setStringSetting(CommonUtils.SettingNames.valueOf("downloadUrl" + i), null);
                    AppUtils.setStringSetting(CommonUtils.SettingNames.valueOf("downloadFileName" + i), null);
                    AppUtils.setIntSetting(CommonUtils.SettingNames.valueOf("downloadTries" + i), 0);
                }

                else
                {
                    // tries is the count read before this attempt. Counts 0 to 3 stay pending, and
                    // a stored count of 4 clears the slot, so a download is dropped on its fifth
                    // failure.
                    AppUtils.setIntSetting(CommonUtils.SettingNames.valueOf("downloadTries" + i), tries + 1);
                    if (tries > 3) {
                        AppUtils.log("Too many tries, giving up on downloading - " + url);
                        AppUtils.setStringSetting(CommonUtils.SettingNames.valueOf("downloadUrl" + i), null);
                        AppUtils.setStringSetting(CommonUtils.SettingNames.valueOf("downloadFileName" + i), null);
                        AppUtils.setIntSetting(CommonUtils.SettingNames.valueOf("downloadTries" + i), 0);
                    } else {
                        pending = true;
                    }
                }
            }
        }

        return pending;
    }

    private boolean runConfigScript(String configFileText)
    {
        try {
            // Taken from the global factory, so this Context comes from
            // SandboxContextFactory.makeContext with its wrap factory and interpreted mode.
            Context cx = ContextFactory.getGlobal().enterContext();
            try {
                AppUtils.log("Running config script");

                AppUtils.log("Setting class shutter");
                // Set before any script runs, so every Java class lookup made by a script goes
                // through ScriptClassShutter.
                cx.setClassShutter(new ScriptClassShutter(this));
                ScriptableObject scope= cx.initStandardObjects();

                // now evaluate the config script
                AppUtils.log("Executing config script");
                // The whole file is evaluated first to define its functions, and process() is then
                // called as a separate expression. The file must define a global process function,
                // or the second evaluation throws and false is returned.
                cx.evaluateString(scope, configFileText, "", 0, null);

                AppUtils.log("calling config process function");
                Object result =  cx.evaluateString(scope, "process()", "", 0, null);

                // A null result and any other completed result both lead to true; only an
                // exception makes the run count as failed.
                if (result == null)
                    return true;

                String resultString = Context.toString(result);
            } catch (Exception x)
            {
                AppUtils.log("Error while running config script - " + x.getMessage());
                AppUtils.trackEvent(CommonUtils.EventCategory.System, CommonUtils.EventAction.Diagnostics, "ConfigEvalJsonParseEvaluateFail-" + x.getMessage());
                return false;
            } finally
            {
                // Pairs with enterContext on this thread and runs on every path, including the
                // early returns inside the try.
                Context.exit();
            }

            return true;
        }catch (Exception x)
        {
            AppUtils.trackEvent(CommonUtils.EventCategory.System, CommonUtils.EventAction.Diagnostics, "ConfigEvalJsonParseEvaluateFail-" + x.getMessage());
            return false;
        }
    }

    private boolean downloadToFile(String urlString, String outFileName) {
        AppUtils.log("Starting download of " + urlString + " to " + outFileName);
        // A partial wake lock keeps the CPU running while the screen is off; the outer finally
        // releases it on every path.
        PowerManager pm = (PowerManager) MainApp.instance.getSystemService(android.content.Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                ConfigManager.class.getName());

        // keep the CPU awake during the download
        wl.acquire();
        try {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;

            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                // Any status other than 200 is thrown and caught below, so it returns false like
                // any other failure.
                connection.connect();

                // expect HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    throw new Exception("Error downloading - unexpected response - " + connection.getResponseCode());
                }

                // download the file
                input = connection.getInputStream();

                // MODE_PRIVATE without append replaces any existing file of that name, so each
                // retry starts from an empty file.
                output = MainApp.instance.openFileOutput(outFileName, MainApp.instance.MODE_PRIVATE);

                // Copies in 64 KiB chunks until read returns -1 at end of stream.
                byte data[] = new byte[1024 * 64];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                AppUtils.log("Download of " + urlString + " to " + outFileName + " completed");
                return true;
            } catch (Exception e) {
                AppUtils.log("Download of " + urlString + " to " + outFileName + " failed - " + e.getMessage());
                return false;
            } finally {
                // Close errors are ignored so they do not change the result already chosen; the
                // returns in the try still pass through this finally.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }
        finally {
            wl.release();
        }
    }

    /**
     * Rejoins lines with "\n", so every line including the last ends with a newline and "\r\n"
     * endings become "\n". Returns null when the file is missing or a read fails, and "" for an
     * empty file.
     */
    private String readFile(String filePath) {
        FileInputStream input;
        String fileContents = "";
        try {
            input = MainApp.instance.openFileInput(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));

            try {
                String line = null;
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                } catch (IOException e) {
                    return null;
                }
                fileContents = stringBuilder.toString();
            } finally {
                try {
                    reader.close();
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            return null;
        }

        return fileContents;
    }
    //endregion

    private boolean fetchConfig() {
        // The config is downloaded straight to config.js and run only when this download succeeds;
        // when it fails, no script runs in this cycle.
        if (downloadToFile("https://config.example/config.js", "config.js")) {
            // file was downloaded. execute the script
            String configScriptText = readFile("config.js");
            if (configScriptText != null && runConfigScript(configScriptText)) {
                return true;
            }
        }

        return false;
    }

    final void pollLoop() {
        try {
            // Minimum priority so the polling work competes less with the UI thread.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            //noinspection InfiniteLoopStatement
            while (true) {
                try {
                    // Default wait is one hour, 3,600,000 ms. While downloads stay pending,
                    // fetchConfig is skipped and the wait becomes 60*60*1000*5 = 18,000,000 ms,
                    // which still fits in an int.
                    long pollInterval = 60 * 60 * 1000;
                    if (processPendingDownloads()) {
                        // downloads are still pending, wait five hours before the next attempt
                        pollInterval = 60 * 60 * 1000 * 5;
                    }
                    else {
                        // try to fetch config. if successful, process any downloads
                        if (fetchConfig()) {
                            // Runs right after a successful config so that downloads the script
                            // just queued start in this cycle. Its pending result is ignored here,
                            // so the next wait stays one hour.
                            processPendingDownloads();
                        }
                    }

                    // An interrupt during the normal sleep is swallowed and the loop continues.
                    try{Thread.sleep(pollInterval);}catch(Exception x){}
                }
                catch(Exception x)
                {
                    AppUtils.log("Unexpected exception when running configmanager, pausing for an hour - " + x.getMessage());
                    // This sleep is outside any inner try, so an interrupt here reaches the outer
                    // catch and ends the thread.
                    Thread.sleep(3600000);
                }
            }
        }
        catch(Exception x)
        {
            AppUtils.log("Very unexpected exception when running configmanager. Exiting thread - " + x.getMessage());
        }
    }
}
