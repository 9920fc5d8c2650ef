/*
 * Runs whole remote sessions through RemoteTestBase's helpers against the AppServer stub and
 * checks what the remote view does with the media it gets and what it sends back. Video is judged
 * by the luma at the centre of a rendered frame against the page's colour. Audio is judged by PCM
 * that a ShadowAudioTrack listener sees. The touch test builds multi-pointer MotionEvents,
 * dispatches them to the view's focusView and looks for matching records in AppServer.received.
 * The Local Access test serves a page from an HttpServer on a loopback address, and the last test
 * pauses and resumes the session.
 */
package com.renrino.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.renrino.appviewer.controller.BrowserSettings;
import com.renrino.appviewer.controller.RemoteTestBase;
import com.renrino.stubs.AppServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** Issue 8's jobs inside the remote view: media, touch, the local-access proxy, background. */
@RunWith(RobolectricTestRunner.class)
public class RemoteViewTest extends RemoteTestBase {
    /** J2: the page's colour comes out of the decoder and is handed to the VideoRenderer. */
    @Test
    public void videoFramesReachRenderer() {
        startSession();
        RemoteConnection view = c.flashBrowser;
        Frame[] shown = new Frame[1];
        // The frame is caught inside the wait condition, since takeFrame hands over each frame
        // only once.
        waitFor("a frame on the renderer", () -> view.glView != null && (shown[0] = view.glView.takeFrame()) != null);
        int rgb = AppServer.colorFor(START);
        // This is BT.601 studio-range luma. White (255,255,255) gives 16 + 65.5 + 128.5 + 25 =
        // 235.
        int y = (int) Math.round(16 + 0.257 * (rgb >> 16) + 0.504 * ((rgb >> 8) & 255) + 0.098 * (rgb & 255));
        Frame f = shown[0];
        assertEquals(view.movieDecoder.getFrameWidth(), f.width);
        // The sample is the centre pixel of the Y plane, addressed through its row stride.
        int got = f.planes[0][f.strides[0] * (f.height / 2) + f.width / 2] & 255;
        assertTrue("Y " + got + " vs " + y, Math.abs(got - y) <= 3);
    }

    /** J3: the tone is decoded and written as PCM to the AudioOutput. */
    @Test
    public void audioPlaysThroughAudioOutput() {
        boolean[] heard = new boolean[1];
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            if (!(track instanceof AudioOutput)) return;
            // Any little-endian 16-bit sample louder than 1000 counts as hearing the tone.
            for (int i = 0; i + 1 < data.length; i += 2)
                if (Math.abs((short) ((data[i] & 255) | (data[i + 1] << 8))) > 1000) heard[0] = true;
        });
        startSession();
        waitFor("tone samples", () -> heard[0]);
    }

    /**
     * Holds the uptime of the last ACTION_DOWN. Later events of the same gesture reuse it as their
     * down time.
     */
    long down;

    RemoteConnection view() {
        return c.flashBrowser;
    }

    void touch(int action, float... xy) {
        // xy holds one x,y pair per finger, and pointer ids run from 0 in that order.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        if (action == MotionEvent.ACTION_DOWN) down = SystemClock.uptimeMillis();
        // The trailing arguments are metaState, buttonState, x and y precision 1, deviceId,
        // edgeFlags, source and flags.
        view().focusView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idleFor(20);
    }

    List<String> pointers() {
        List<String> l = new ArrayList<>();
        // The list is copied under its own lock, since records can be added while it is read.
        synchronized (AppServer.received) {
            for (String s : AppServer.received) if (s.startsWith("pointer:")) l.add(s);
        }
        return l;
    }

    /** J4: tap, drag, long press and pinch send pointer, scroll and zoom messages. */
    @Test
    public void touchSendsPointerScrollAndZoom() {
        startSession();
        waitFor("the page's picture", () -> view().glView != null && view().movieDecoder.getFrameWidth() > 0);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        waitFor("a click", () -> serverGot("pointer:1:") && serverGot("pointer:0:"));
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        // The finger drags upward from 200 to 60 in 20 px steps, which should give a vertical
        // scroll with horizontal part 0.
        for (int y = 180; y >= 60; y -= 20) touch(MotionEvent.ACTION_MOVE, 200, y);
        touch(MotionEvent.ACTION_UP, 200, 60);
        waitFor("a scroll", () -> serverGot("text:sb0, "));
        // The list is cleared so that pointers() sees only the long-press drag.
        AppServer.received.clear();
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        // Holding 600 ms before moving makes the move a pressed drag instead of a scroll. The
        // check below then needs at least two distinct pressed positions.
        idleFor(600);
        for (int x = 170; x <= 250; x += 20) touch(MotionEvent.ACTION_MOVE, x, 150);
        touch(MotionEvent.ACTION_UP, 250, 150);
        waitFor("a drag", () -> pointers().size() >= 3 && pointers().get(pointers().size() - 1).startsWith("pointer:0:"));
        assertTrue(pointers().toString(), pointers().stream().filter(p -> p.startsWith("pointer:1:")).distinct().count() >= 2);
        touch(MotionEvent.ACTION_DOWN, 160, 35);
        // Pointer index 1 goes into the action's index bits for the second finger's down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 35, 160, 435);
        // The two fingers close in by 10 px each per step, a pinch that should send zm.
        for (int d = 10; d <= 100; d += 10) touch(MotionEvent.ACTION_MOVE, 160, 35 + d, 160, 435 - d);
        waitFor("a zoom", () -> serverGot("text:zm"));
    }

    /** J9: Local Access: the server's xr opens a connection to the local page, data is relayed
     *  both ways, and its xt closes it; the page's title comes back with go. */
    @Test
    public void localAccessProxiesLocalPages() throws Exception {
        // The server listens on its own loopback address and port, which the page URL below names.
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.9", 8080), 0);
        List<String> asked = new ArrayList<>();
        local.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            byte[] b = "<html><head><title>Router</title></head><body>ok</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        local.start();
        try {
            // Chosen before startSession, so the session's header carries proxy:true.
            pick(BrowserSettings.FLASH_LOCAL, 0);
            startSession();
            assertTrue(serverGot("header:proxy:true"));
            c.loadUrlOrSearch("http://127.0.0.9:8080/status");
            waitFor("the page's title", () -> "Router".equals(c.browserObjects.getActiveObject().getWebtitle()));
            // Exactly one request, for /status, reached the local server.
            assertEquals("[/status]", asked.toString());
            assertTrue(serverGot("text:xc1;127.0.0.9;") && serverGot("proxy:1:"));
            waitFor("xt", () -> serverGot("text:xt1"));
            assertTrue(view().proxyManager.connections.isEmpty());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            local.stop(0);
        }
    }

    /** J10: to the background the session asks to reconnect later (rc) and pauses its media; back
     *  in the foreground it resumes. */
    @Test
    public void backgroundAndForeground() {
        startSession();
        ac.pause();
        waitFor("rc", () -> serverGot("text:rc"));
        assertTrue(view().reconnecting);
        ac.resume();
        assertFalse(view().reconnecting);
        // The session is reconnected after resume, not just marked as no longer reconnecting.
        assertTrue(c.flashBrowser.isConnected());
    }
}
