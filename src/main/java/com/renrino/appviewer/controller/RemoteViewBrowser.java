/*
 * View over the remote connection that turns the server's text messages into BrowserEventCallback
 * calls and turns local actions into short command strings with two-letter prefixes. It registers
 * itself as its own connection listener, so session events, taps and server messages arrive here
 * and are passed to the callback set by setListener. Prompt messages become runnables posted to
 * the UI thread, and their dialogs answer with "jr" commands.
 */
package com.renrino.appviewer.controller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrino.appviewer.events.BrowserSettingEvent;
import com.renrino.appviewer.events.BrowserSettingListener;
import com.renrino.remote.ConnectionListener;
import com.renrino.remote.Logger;
import com.renrino.remote.RemoteConnection;

public class RemoteViewBrowser extends RemoteConnection implements ConnectionListener, BrowserSettingListener {

    Activity activity;
    /**
     * Receives the browser events. Where a path checks it for null, events that arrive before
     * setListener are dropped.
     */
    private BrowserEventCallback listener;

    public RemoteViewBrowser(Context context) {
        super(context);
        // Every constructor registers this view as its own listener, so each creation path
        // gets the same callbacks.
        setConnectionListener(this);
    }

    public RemoteViewBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setConnectionListener(this);
    }

    public RemoteViewBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setConnectionListener(this);
    }

    /**
     * reload, collectGarbage and stop each send a fixed two-letter command with no argument.
     */
    public void reload() {
        sendCommand("rl");
    }

    public void collectGarbage() {
        sendCommand("gc");
    }

    public void stop() {
        sendCommand("st");
    }

    @Override
    public void onStart() {
        listener.onConnecting();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(BrowserEventCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onBrowserSettingChanged(BrowserSettingEvent event) {
        // Changes are ignored while disconnected. Only flash bandwidth and flash mode resend the
        // profile, as "mp" followed by getProfileString().
        if (isConnected()) {
            if (event != null) {
                Logger.log("Event Type: " + event.getSetting() + "  Event Value:" + event.getValue());
                if (event.getSetting() == BrowserSettings.FLASH_BANDWIDTH || event.getSetting() == BrowserSettings.FLASH_MODE) {
                    sendCommand(String.format("mp%s", getProfileString()));
                }
            }
        }


    }

    @Override
    public void onTwoFingerTap(RemoteConnection connection) {
        if (listener != null)
            listener.onTwoFingerTap();
    }

    @Override
    public void onSessionClosed(RemoteConnection connection, String message) {

        // The listener is told of the close even when connection is null. The null check below
        // only guards the error dialog.
        if (listener != null)
            listener.onSessionStopped(this, message);

        if (connection == null) {
            return;
        }

        // The error runnable is posted to the view's handler only while the connection does not
        // report its session started.
        if (!connection.isSessionStarted()) {
            getHandler().post(new ConnectionErrorDialogRunnable(this));
        }
    }

    /**
     * Flags become "true" or "false". For example, host "h", path "/", name "sid", value "x",
     * secure, not httpOnly, not session and expiry "0" send
     * "schost=h;path=/;name=sid;value=x;issecure=true;httponly=false;issession=false;expiry=0".
     */
    public void sendCookie(String host, final String path, String name, String value, boolean isSecure, boolean httpOnly, boolean isSession, final String expiry) {
        try {
            String secure = isSecure ? "true" : "false";
            String http = httpOnly ? "true" : "false";
            String session = !isSession ? "false" : "true";
            sendCommand(String.format("schost=%s;path=%s;name=%s;value=%s;issecure=%s;httponly=%s;issession=%s;expiry=%s", host, path, name, value, secure, http, session, expiry));
        } catch(Exception ex) {
            // Exceptions are logged and not rethrown.
            Logger.log("sendCookie exception:" + ex.getMessage());
        }
    }

    @Override
    public void setMouseMode(int mode) {
        super.setMouseMode(mode);
    }

    @Override
    public void onSessionStarted(RemoteConnection connection) {
        if (listener != null)
            listener.onBrowserAttached(this);
    }

    @Override
    public void onServerMessage(String message) {
        // Null messages are ignored. The "rt" check below stands apart from the else-if chain, and
        // "rt" matches none of the other prefixes.
        if (message == null) {
            return;
        }

        if (message.equals("rt") && controllerListener != null) {
            controllerListener.onViewPulledPastTop(this);
        }

        // The payload ends with the title and then the tab ID. All earlier parts are concatenated
        // without their separators. Example: "goa;b;Title;12" gives url "ab", title "Title", tab ID
        // "12".
        if (message.startsWith("go")) {
            String value = message.substring(2);
            // split drops trailing empty strings, so "goa;;" gives a single part: url "a", title
            // "" and tab ID "0".
            String[] params = value.split(";");
            String url = "";
            String tabId = "0";
            String title = "";
            if (params.length >= 3) {
                tabId = params[params.length - 1];
                title = params[params.length - 2];
                for (int i = 0; i <= params.length - 3; i++) {
                    url += params[i];
                }
            } else {
                // With one or two parts, the first is the url and the second, if present, is the
                // title. A bare "go" gives an empty url.
                url = params[0];
                if (params.length > 1) title = params[1];
            }

            if (listener != null)
                listener.onTabOpened(this, tabId, title, url);
        }
        else if (message.startsWith("ld")) {
            // "ld" and "sp" report the loading state of the tab named by the rest of the message.
            // "ld" passes true and "sp" passes false.
            String tabId = message.substring(2);
            if (listener != null)
                listener.onTabLoadingChanged(this, tabId, true);
        }
        else if (message.startsWith("sp")) {
            String tabId = message.substring(2);
            if (listener != null)
                listener.onTabLoadingChanged(this, tabId, false);
        }
        else if (message.equals("sk")) {
            if (listener != null)
                listener.onShowKeyboard();
        }
        else if (message.equals("hk")) {
            if (listener != null)
                listener.onHideKeyboard();
        }
        else if (message.equals("fstrue")) {
            if (listener != null)
                listener.onFullscreenRequested();
        }
        else if (message.startsWith("tc")) {
            String tabId = message.substring(2);
            if (listener != null)
                listener.onTabClosed(this, tabId);
        }
        else if (message.equals("pk")) {
            // "pk" runs onInactivityTimeout directly and does not go through the listener.
            onInactivityTimeout();
        }
        else if (message.startsWith("jc")) {
            String value = message.substring(2);
            String[] params = value.split(";");

            // The payload is requestId;message. The whole message is passed as type so that
            // PromptRunnable can tell a confirm from an alert. Message text that contains ";"
            // splits into more than two parts, and no dialog is shown.
            if (params.length == 2) {
                String requestId = params[0];
                String msg = params[1];
                // post queues the dialog on the view's UI thread.
                post(new PromptRunnable(this, msg, requestId, message));
            }
        }
        else if (message.startsWith("ja")) {
            String value = message.substring(2);
            String[] params = value.split(";");

            // Parsed the same way as "jc". Only the prefix carried in type differs.
            if (params.length == 2) {
                String requestId = params[0];
                String msg = params[1];
                post(new PromptRunnable(this, msg, requestId, message));
            }
        }
        else if (message.startsWith("jp")) {
            String value = message.substring(2);
            String[] params = value.split(";");
            String prompt;
            String defaultValue;
            String requestTag;

            // The payload is tag;prompt, optionally followed by ;default. "jp5;Name;" splits into
            // two parts because the trailing empty string is dropped, so the default is "".
            if (params.length == 3 || params.length == 2) {
                requestTag = params[0];
                prompt = params[1];
                defaultValue = params.length == 3 ? params[2] : "";

                // The constructor takes the default value before the prompt.
                post(new PromptDialogRunnable(this, defaultValue, prompt, requestTag));
            }

        }
        else if (message.startsWith("ck")) {
            Logger.log("getting cookie - %s", message);
            String value = message.substring(2);
            String[] parts = value.split(";");
            // Exactly eight parts are needed: host, three text fields, the secure, httponly and
            // session flags, and expiry. An empty expiry at the end is dropped by split, which
            // leaves seven parts, so that cookie is rejected.
            if (parts.length != 8) {
                Logger.log("cookie format is incorrect");
                return;
            }
            // A flag is true only for "true" in any letter case. Any other text is false.
            boolean secure = parts[4].equalsIgnoreCase("true");
            boolean httponly = parts[5].equalsIgnoreCase("true");
            boolean session = parts[6].equalsIgnoreCase("true");
            String host = parts[0];
            String expiry = parts[7];

            // Parts 1 to 3 are passed through in position order.
            if (listener != null)
                listener.onCookieReceived(host, parts[1], parts[2], parts[3], secure, httponly, session, expiry);
        }
    }

    @Override
    public void onThreeFingerTap(RemoteConnection connection) {
        if (listener != null)
            listener.onThreeFingerTap();
    }

    /**
     * A null argument is dropped without sending. An empty one still sends the bare prefix. sendCt
     * and sendGo follow the same rule.
     */
    public void sendAt(final String tabId) {
        if (tabId == null) {
            return;
        }
        sendCommand(String.format("at%s", tabId));
    }

    public void sendCt(final String tabId) {
        if (tabId == null) {
            return;
        }

        sendCommand(String.format("ct%s", tabId));
    }

    public void sendGo(final String url) {
        if (url == null) {
            return;
        }

        sendCommand(String.format("go%s", url));
    }

    @Override
    public void requestReconnect() {
        super.requestReconnect();
    }

    /**
     * The superclass handles the resize first, then the listener gets the new and old sizes.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if (listener != null)
            listener.onViewportChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each touch reports the view as focused before the superclass handles it. The superclass
        // result decides whether the event is consumed.
        if (listener != null)
            listener.onRemoteViewFocused();
        return super.onTouch(v, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
