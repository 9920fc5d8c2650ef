/*
 * Checks the byte-level rules under RemoteConnection without a real server. Each test gets a fresh
 * connection whose output queue is a bare ByteChunkQueue and whose ProxyManager posts to the main
 * looper. Outgoing messages are read back as hex through sent(), which drains the queue, so each
 * assertion sees only what was queued since the previous one. Incoming frames come from a Socket
 * subclass whose input stream is a prebuilt byte array. The proxy and pan tests call
 * ProxyConnection, ProxyManager and ViewPanner directly, idling the Robolectric main looper where
 * work is posted there.
 */
package com.renrino.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the remote session: message encodings, the frame reader, the proxy's error paths, kinetic pan. */
@RunWith(RobolectricTestRunner.class)
public class RemoteRulesTest {
    RemoteConnection conn;
    Handler main = new Handler(Looper.getMainLooper());

    @Before
    public void connection() {
        // The output queue and ProxyManager are set on the fields directly, so the connection can
        // be tested without connecting to anything.
        conn = new RemoteConnection(RuntimeEnvironment.getApplication());
        conn.outputBuffer = new ByteChunkQueue();
        conn.proxyManager = new ProxyManager(main, conn);
    }

    /** What the client queued since the last call, as hex ("" if nothing). */
    String sent() {
        // takeAll is called only when something is queued.
        if (conn.outputBuffer.chunks.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase hex digits, so the expected strings below read as the
        // wire bytes.
        for (byte b : conn.outputBuffer.takeAll()) sb.append(String.format("%02x", b & 255));
        return sb.toString();
    }

    /**
     * Gives the expected bytes of a text message: type 0x0b, a big-endian u32 UTF-8 length, then
     * the bytes. For example, "xf7" gives "0b00000003786637".
     */
    static String text(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(String.format("0b%08x", b.length));
        for (byte x : b) sb.append(String.format("%02x", x & 255));
        return sb.toString();
    }

    /** Type byte first, big-endian fields, as the session server reads them. */
    @Test
    public void messagesEncodeAsTheServerReadsThem() {
        conn.sendCommand("hé");
        // "hé" is three UTF-8 bytes (68, c3 a9), so the length field is 3, not the string's 2
        // chars.
        assertEquals("0b0000000368c3a9", sent());
        conn.sendProxyData("385", new byte[] {1, 2, 3, 4, 5}, 3); // only the count given
        // Type 0x10 is followed by id 385 as u32 0x181, then the count 3, then just those 3 bytes.
        assertEquals("10000000" + "00000181" + "00000003" + "010203", sent());
        conn.sendKey('\n', true); // return
        conn.sendKey('\u00e9', false); // Latin-1 as is
        conn.sendKey('\uf705', true); // F2
        conn.sendKey('\u20ac', true); // Unicode keysym
        // A key message is type 04, a down-flag byte, two zero bytes and a u32 keysym. The keysyms
        // are Return ff0d, é as e9, F2 ffbf, and € as 0x01000000 plus its code point 0x20ac.
        assertEquals("04010000" + "0000ff0d" + "04000000" + "000000e9" + "04010000" + "0000ffbf" + "04010000" + "010020ac", sent());
        conn.sendArrowKey(2); // D-pad up: down then up
        // Direction 2 maps to keysym ff52, sent pressed and then released.
        assertEquals("04010000" + "0000ff52" + "04000000" + "0000ff52", sent());
        PointerPacket p = new PointerPacket();
        p.action = 1;
        p.posX = 0x12345; // 16 bits go out
        p.posY = 7;
        p.send(conn.outputBuffer);
        // The pointer message is type 05 and the action byte, then x and y as u16. 0x12345 keeps
        // only 0x2345.
        assertEquals("0501" + "2345" + "0007", sent());
        new PingPacket().send(conn.outputBuffer);
        // A ping is the lone type byte 0x0a.
        assertEquals("0a", sent());
        conn.sendRect(7, 10, 1081, 1083);
        assertEquals("not connected: no region", "", sent());
        conn.connected = true;
        conn.sendRect(7, 10, 1081, 1084); // the far corner rounds up to a multiple of 4
        // The type 0c is followed by four u32 values: 7, 10 (0x0a), and 0x43c = 1084 twice. 1081
        // rounds up to 1084, and 1084 already is a multiple of 4.
        assertEquals("0c000000" + "00000007" + "0000000a" + "0000043c" + "0000043c", sent());
    }

    /** takeAll joins what is queued in order; an empty chunk (the shutdown's marker) comes out empty. */
    @Test
    public void chunkQueueJoinsAndEmptyChunkEndsTheSender() {
        ByteChunkQueue q = new ByteChunkQueue();
        q.put(new byte[] {1, 2, 3});
        q.put(new byte[] {4, 5, 6, 7, 8});
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8]", java.util.Arrays.toString(q.takeAll()));
        q.put(new byte[0]);
        assertEquals(0, q.takeAll().length);
        q.put(new byte[] {1});
        q.put(new byte[0]);
        // The {1} queued ahead of the marker is dropped: takeAll returns only the empty marker and
        // leaves the queue empty.
        assertEquals(0, q.takeAll().length);
        assertTrue(q.chunks.isEmpty());
        BlockingObjectQueue o = new BlockingObjectQueue();
        // An empty queue gives null once the 20 ms have passed.
        assertNull("timed out", o.pollWithTimeout(20));
        o.put("a");
        o.put("b");
        // Items come out in the order they were put, whether by take or by pollWithTimeout.
        assertEquals("a", o.take());
        assertEquals("b", o.pollWithTimeout(20));
    }

    /**
     * Writes one server frame: the type byte, the length as big-endian u16, then the payload.
     */
    static void frame(ByteArrayOutputStream out, int type, byte[] payload) {
        out.write(type);
        out.write(payload.length >> 8);
        out.write(payload.length & 255);
        out.write(payload, 0, payload.length);
    }

    /** Server frames are type(u8) len(u16) payload: unknown and malformed ones are skipped, the
     *  reader goes on; type 6 carries a big-endian u32 id; the stream's end ends the reader. */
    @Test
    public void framesAreReadByTypeAndLength() throws Exception {
        // Port 1 is never connected to; only the connection's queue is read, to see what the
        // reader hands it.
        ProxyConnection pc = new ProxyConnection(main, conn.proxyManager, "385", "127.0.0.1", 1);
        conn.proxyManager.connections.put("385", pc);
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        // Type 9 is unknown, so the reader skips its two bytes and carries on.
        frame(in, 9, "zz".getBytes(StandardCharsets.UTF_8));
        // This xr lacks a port after the host, so it is malformed and opens nothing (checked below
        // as id "5").
        frame(in, 3, "xr5;127.0.0.1".getBytes(StandardCharsets.UTF_8));
        // Three bytes are too few for the u32 id, so this type-6 frame is skipped.
        frame(in, 6, new byte[] {0, 1, 2});
        // The first 4 bytes are the id 0x00000181 = 385; the remaining 300 bytes, starting at 42
        // and ending at 43, go to connection 385.
        byte[] data = new byte[304];
        data[2] = 1;
        data[3] = (byte) 0x81;
        data[4] = 42;
        data[303] = 43;
        frame(in, 6, data);
        frame(in, 3, "xt385".getBytes(StandardCharsets.UTF_8));
        // Only getInputStream is overridden, so readLoop reads the byte array from a socket that
        // never connected.
        conn.socket = new Socket() {
            @Override public InputStream getInputStream() {
                return new ByteArrayInputStream(in.toByteArray());
            }
        };
        conn.readLoop(); // not connected: reads nothing
        conn.connected = true;
        try {
            // Running out of bytes ends the reader with this exception once all the frames are
            // handled.
            conn.readLoop();
            fail("the reader ended without an error");
        } catch (Exception e) {
            assertEquals("Connection error while reading", e.getMessage());
        }
        assertFalse("no connection for a malformed xr", conn.proxyManager.connections.containsKey("5"));
        byte[] got = (byte[]) pc.queue.poll();
        assertEquals(300, got.length);
        assertEquals(42, got[0]);
        assertEquals(43, got[299]);
        // An empty array in the queue tells the connection's writer to stop.
        assertEquals("xt closes the connection", 0, ((byte[]) pc.queue.poll()).length);
        assertTrue(conn.proxyManager.connections.isEmpty());
        assertEquals("the server's xt is not answered", "", sent());
    }

    /** A connect that fails answers xf, a receive that fails (even without a message) answers xt. */
    @Test
    public void proxyFailuresAreReported() throws Exception {
        int closed;
        // The port is bound and then freed at once, so nothing listens there and the connect to it
        // fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ProxyManager m = conn.proxyManager;
        m.openConnection("7", "127.0.0.1", closed);
        // The loop idles the main looper for up to 15 s until the failure, posted there, removes
        // connection "7".
        for (long end = System.currentTimeMillis() + 15000; !m.connections.isEmpty(); Thread.sleep(50)) {
            assertTrue("no failure reported", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text("xf7"), sent());

        ProxyConnection pc = new ProxyConnection(main, m, "8", "127.0.0.1", 1);
        m.connections.put("8", pc);
        // The IOException carries no message, which tests that a failure without one is still
        // answered with xt.
        pc.inputStream = new InputStream() {
            @Override public int read() throws IOException {
                throw new IOException();
            }
        };
        // receiveLoop runs on the test thread, so its failure handling has finished when it
        // returns.
        pc.receiveLoop();
        assertEquals(text("xt8"), sent());
        assertTrue(m.connections.isEmpty());
        assertEquals("the write loop is told to stop", 0, ((byte[]) pc.queue.poll()).length);
        // Ending a connection that is already gone, and data for an unknown id, both send nothing
        // and throw nothing.
        m.terminateConnection("8");
        m.onServerData("8", new byte[] {1});
        assertEquals("nothing for an unknown id", "", sent());
    }

    /** One pan step: within the zoomed video it moves the view; past the edge it sends the rest
     *  (engine 0: whole units as sb, fraction kept; engine 1: the velocity as ks); a step under one
     *  unit ends the pan. */
    @Test
    public void kineticPanStepMovesLocallyThenSendsTheRest() {
        conn.zoom = 1;
        conn.layout(0, 0, 1000, 500);
        // At zoom 1 the layout leaves no room to pan locally, so both offsets start at 0.
        assertEquals(0, conn.offsetX + conn.offsetY, 0);
        conn.viewScale = 1;
        AppUtils.setIntSetting(SettingNames.FLASH_ENGINE, 0);
        conn.zoom = 2;
        // At zoom 2 the view has room, so the step moves offsetX locally and nothing is sent.
        step(300, 0);
        assertEquals(-10, conn.offsetX, 1e-4);
        assertEquals("", sent());
        assertNotNull("still panning", conn.kineticTimer);

        conn.offsetX = 0;
        conn.zoom = 1;
        conn.viewScale = .25;
        step(300, 0);
        assertEquals(0, conn.offsetX, 1e-4);
        // With zoom 1 the step goes to the server: -2 whole units go out as sb and the -.5 left
        // over stays in panOffsetX.
        assertEquals(text("sb-2, 0"), sent());
        assertEquals(-.5, conn.panOffsetX, 1e-4);

        AppUtils.setIntSetting(SettingNames.FLASH_ENGINE, 1);
        conn.viewScale = 1;
        Locale locale = Locale.getDefault();
        // A German locale formats decimals with a comma; the ks text still has to read 291.26. The
        // default locale is restored right after the step.
        Locale.setDefault(Locale.GERMANY); // a decimal comma: ks still reads 291.26
        step(0, -300);
        Locale.setDefault(locale);
        // substring(5) skips the type byte and the 4-byte length of the text message.
        String ks = new String(conn.outputBuffer.takeAll(), StandardCharsets.UTF_8).substring(5);
        assertTrue(ks, ks.startsWith("ks") && ks.contains(",291.26"));
        assertEquals(0, conn.panOffsetX + conn.panOffsetY, 0);
        assertNull("handed to the server", conn.kineticTimer);

        conn.zoom = 2;
        conn.panOffsetX = 0;
        // A velocity this low gives a step under one unit, so nothing is sent and the timer is
        // cleared.
        step(15, 15);
        assertEquals("", sent());
        assertNull("under one unit the pan ends", conn.kineticTimer);
    }

    /**
     * Sets the velocity and a live timer with an empty body, so ViewPanner sees a pan in progress,
     * then runs one step on the test thread.
     */
    void step(double vx, double vy) {
        conn.panVelocity = new DoublePoint(vx, vy);
        conn.kineticTimer = new RepeatingTimer(main, 1, true, () -> { });
        new ViewPanner(conn).run();
    }
}
