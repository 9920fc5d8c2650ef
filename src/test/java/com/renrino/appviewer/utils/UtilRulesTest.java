/*
 * Pins down the rules of helpers the browser relies on, each test calling them directly with small
 * inputs: eviction order of LRUSet, when the expiry setting counts as passed, mobile-to-desktop
 * URL rewriting, string overrides keyed by full resource name, and RequestQueue's limit of five
 * running jobs. The queue test drives the shared RequestQueue singleton from the test thread while
 * AsyncHttpRequest callbacks arrive through a main-looper Handler, so the test idles the looper in
 * a loop until they come.
 */
package com.renrino.appviewer.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.renrino.appviewer.async.AsyncHttpCallback;
import com.renrino.appviewer.async.AsyncHttpRequest;
import com.renrino.appviewer.async.RequestQueue;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.photon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Rules of the helpers the jobs rest on: the domain cache, expiry, URLs, string overrides, requests. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void lruSetEvictsTheLeastRecentlyUsed() {
        LRUSet set = new LRUSet(3);
        set.put("a", "a");
        set.put("b", "b");
        set.put("c", "c");
        // With capacity 3, reading a makes b the least recently used, so putting d evicts b and
        // keeps a.
        set.get("a"); // a use, not only an insert, keeps an entry
        set.put("d", "d");
        assertEquals(3, set.size());
        assertTrue(set.containsKey("a"));
        assertFalse(set.containsKey("b"));
    }

    @Test
    public void expiredWithoutADateAheadOfToday() {
        // Missing, empty and unparseable values all count as expired, and so does today's own
        // date.
        assertTrue(AppUtils.isExpired()); // none stored
        AppUtils.setStringSetting(SettingNames.expiration, "");
        assertTrue(AppUtils.isExpired());
        AppUtils.setStringSetting(SettingNames.expiration, "not a date");
        assertTrue(AppUtils.isExpired());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        AppUtils.setStringSetting(SettingNames.expiration, day.format(new Date()));
        assertTrue(AppUtils.isExpired()); // the day itself counts once it begins
        assertTrue(AppUtils.isQualityLimited());
        // Storing null deletes the key rather than storing an empty value, and the missing key
        // again counts as expired.
        AppUtils.setStringSetting(SettingNames.expiration, null); // null removes the key
        assertFalse(AppUtils.hasSetting(SettingNames.expiration));
        assertTrue(AppUtils.isExpired());
    }

    @Test
    public void desktopUrlDropsOnlyAMobilePrefix() {
        // Only an m. or mobile. host prefix is dropped; any other host, or null, gives null.
        assertEquals("http://site.example/a", AppUtils.toDesktopUrl("http://m.site.example/a"));
        assertEquals("https://site.example/", AppUtils.toDesktopUrl("https://mobile.site.example/"));
        assertNull(AppUtils.toDesktopUrl("http://www.site.example/"));
        assertNull(AppUtils.toDesktopUrl(null));
    }

    @Test
    public void stringOverridesByFullNameAndEmptyRestores() {
        String packaged = AppUtils.getResourceString(R.string.upgrade);
        // An override only applies when keyed by the full package:type/name form; a bare name
        // leaves the packaged text.
        AppUtils.setResourceOverride("upgrade", "short name"); // not fully qualified: ignored
        assertEquals(packaged, AppUtils.getResourceString(R.string.upgrade));
        AppUtils.setResourceOverride("com.renrino.photon:string/upgrade", "Go");
        assertEquals("Go", AppUtils.getResourceString(R.string.upgrade));
        // Setting an empty override restores the packaged string.
        AppUtils.setResourceOverride("com.renrino.photon:string/upgrade", "");
        assertEquals(packaged, AppUtils.getResourceString(R.string.upgrade));
    }

    @Test
    public void atMostFiveRequestsRunAndAFailedOneFreesItsSlot() throws Exception {
        final List<Integer> started = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch release = new CountDownLatch(1);
        Runnable[] held = new Runnable[6];
        // Each held job records its number and then blocks on release, so a job that has started
        // keeps its slot until finish is called for it.
        for (int i = 0; i < 6; i++) {
            final int n = i;
            held[i] = () -> {
                started.add(n);
                try { release.await(); } catch (InterruptedException e) { }
            };
            RequestQueue.getInstance().enqueue(held[i]);
        }
        // After 300 ms only five of the six have started: the sixth waits for a free slot.
        Thread.sleep(300);
        assertEquals(5, started.size());

        final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());
        AsyncHttpRequest request = new AsyncHttpRequest(new Handler(Looper.getMainLooper()), new AsyncHttpCallback() {
            public void onStart(AsyncHttpRequest r) { events.add("start"); }
            public void onTextLoaded(AsyncHttpRequest r, String data) { events.add(data); }
            public void onError(AsyncHttpRequest r, Exception e) { events.add(e); }
            public void onBitmapLoaded(AsyncHttpRequest r, Bitmap b) { events.add(b); }
        });
        // Port 1 on the loopback address refuses connections; the request is queued behind the
        // waiting sixth job.
        request.get("http://127.0.0.1:1/"); // waits behind the sixth
        // Finishing job 0 lets the sixth job take the slot, so the request still waits and no
        // callback has fired.
        RequestQueue.getInstance().finish(held[0]);
        Thread.sleep(300);
        assertEquals(6, started.size());
        assertEquals(0, events.size());
        // Finishing job 1 leaves four running, so the request starts; onStart and onError are
        // posted to the main looper, which the loop idles until both arrive.
        RequestQueue.getInstance().finish(held[1]); // now the request runs and is refused
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("start", events.get(0));
        assertTrue(events.get(1) instanceof Exception);
        assertEquals(2, events.size());
        // the failed request freed its slot: the next one starts at once
        CountDownLatch next = new CountDownLatch(1);
        // Jobs 2 to 5 still hold four slots; if the failed request had kept its slot the queue
        // would be full at five and this job would not run within 2 seconds.
        Runnable last = next::countDown;
        RequestQueue.getInstance().enqueue(last);
        boolean ran = next.await(2, TimeUnit.SECONDS);
        // Everything is released and finished so the singleton queue is left empty for later
        // tests.
        release.countDown();
        for (int i = 2; i < 6; i++) RequestQueue.getInstance().finish(held[i]);
        RequestQueue.getInstance().finish(last);
        assertTrue(ran);

        // a body cut short is an error too, not silence
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!in.readLine().isEmpty()) { }
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nshort".getBytes());
                } catch (IOException e) { }
            }).start();
            events.clear();
            request.get("http://127.0.0.1:" + server.getLocalPort() + "/");
            for (int i = 0; i < 100 && events.size() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The short body must still end in onStart followed by an exception.
            assertEquals("start", events.get(0));
            assertTrue(events.get(1) instanceof Exception);
        }
    }
}
