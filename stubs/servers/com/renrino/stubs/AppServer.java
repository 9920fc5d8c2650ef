/*
 * Stand-in for the app server, which is outside this project (the real one renders pages and is
 * not rebuilt here). This plain stand-in renders nothing: it lets the app's remote mode run on
 * this machine. stubs/hosts maps android.appserver.example to 127.0.0.2, where it answers:
 *  - HTTP :80 /AppsProfile (host=NO: the profile; host=YES: a session ticket), JSON. The profile
 *    is an unpaid user's: `expiration` is yesterday, never in the future; `adsallocate` carries the
 *    free tier's settings (admob YES, dnum, maxsess, continueAdsSeconds).
 *  - TCP on the session port (the FLASH_PORT setting's port, 443 by default): reads the header,
 *    sends "ready" (type 1), a tone as an MP3 stream (type 2) and, for each page, a solid colour
 *    taken from its URL as an FLV stream (type 4) of the app's region size, both encoded by
 *    Debian's ffmpeg binary; answers
 *    go<url> with ld<tab>, go<url>;<title>;<tab> and sp<tab>; for a page on the local network,
 *    when the app offers Local Access (proxy:true), fetches it through the app with xr / type 6 /
 *    xt and takes its <title>; answers pk with pk and ends the session. It logs what the app sends.
 * Tests start it in-process; alone: `java stubs/servers/com/renrino/stubs/AppServer.java [port]`
 * (each line typed is sent to the app as a text message).
 */
package com.renrino.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    public static final String HOST = "127.0.0.2";
    /** Free tier: ads on, thresholds 2/1, dnum 1, adalc 3, close ad 30 s, hide 10 s, message,
     *  no search overrides, forceversion 0.0, admob YES, -, maxsess 3, continueAdsSeconds 10. */
    public static final String ADS_ALLOCATE =
            "1~2~1~1~3~30~10~Upgrade to Premium for sessions without ads~~~0.0~YES~~3~10";

    /** What the app sent, one entry a message ("profile:host=NO|YES", "header:..", "text:..", "key:down:sym",
     *  "pointer:mask:x:y", "region:x1:y1:x2:y2", "proxy:id:bytes"); pings are only counted. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public static volatile int pings;
    /** Per gid, the sessions served (the profile's `sc`). */
    public static final Map<String, Integer> sessionCounts = Collections.synchronizedMap(new HashMap<>());
    /** host=YES answers 503 while set (no session for the app). */
    public static volatile boolean refuseSessions;

    private static HttpServer http;
    private static ServerSocket tcp;
    private static int tcpPort;
    static final List<Session> sessions = Collections.synchronizedList(new ArrayList<>());

    public static synchronized void start() throws IOException { start(443); }

    public static synchronized void start(int sessionPort) throws IOException {
        if (http == null) {
            // Another program on this machine may hold the ports for a while: wait up to 3 min.
            for (int i = 0; http == null; i++) {
                try {
                    http = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
                } catch (java.net.BindException e) {
                    if (i == 180) throw e;
                    try { Thread.sleep(1000); } catch (InterruptedException ie) { throw e; }
                }
            }
            http.createContext("/AppsProfile", ex -> {
                String q = ex.getRequestURI().getRawQuery();
                received.add("profile:host=" + param(q, "host"));
                log("profile " + q);
                String gid = param(q, "gid");
                int code = 200;
                String body;
                if ("YES".equals(param(q, "host"))) {
                    if (refuseSessions) code = 503;
                    body = "{\"h\":\"android.appserver.example\",\"appid\":\"" + param(q, "appid")
                            + "\",\"u\":\"" + gid + "\",\"r\":\"standin\",\"t\":\"" + System.currentTimeMillis()
                            + "\",\"s\":\"" + Integer.toHexString(String.valueOf(gid).hashCode()) + "\"}";
                } else {
                    body = "{\"h\":\"android.appserver.example\",\"gid\":\"" + gid + "\",\"expiration\":\""
                            + LocalDate.now().minusDays(1) + "\",\"sc\":\"" + sessionCounts.getOrDefault(gid, 0)
                            + "\",\"adsallocate\":\"" + ADS_ALLOCATE + "\"}";
                }
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(code, b.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(b); }
            });
            http.start();
        }
        if (tcp == null || tcpPort != sessionPort) {
            if (tcp != null) tcp.close();
            tcpPort = sessionPort;
            tcp = new ServerSocket();
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(HOST, sessionPort));
            final ServerSocket listener = tcp;
            Thread t = new Thread(() -> {
                while (!listener.isClosed()) {
                    try {
                        Session s = new Session(listener.accept());
                        sessions.add(s);
                        new Thread(s::run, "appserver-session").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "appserver-accept");
            t.setDaemon(true);
            t.start();
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
        try { if (tcp != null) tcp.close(); } catch (IOException e) { }
        tcp = null;
        dropSessions();
    }

    /** Forgets what was logged and the session counts. */
    public static void reset() {
        received.clear();
        pings = 0;
        sessionCounts.clear();
        refuseSessions = false;
    }

    /** Sends a text message (type 3) to every open session. */
    public static void send(String text) {
        for (Session s : sessions.toArray(new Session[0])) s.sendText(text);
    }

    /** Closes every session's socket at once, as a dropped connection. */
    public static void dropSessions() {
        for (Session s : sessions.toArray(new Session[0])) s.close();
    }

    static void log(String s) {
        System.out.println("[appserver] " + s);
    }

    static String param(String query, String name) {
        for (String p : query == null ? new String[0] : query.split("&"))
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
        return null;
    }

    /** The page's colour: 0xRRGGBB from the URL's hash. */
    public static int colorFor(String url) {
        return url.hashCode() & 0xFFFFFF;
    }

    static boolean isLocal(String host) {
        if (host == null) return false;
        if (host.equals("localhost") || host.endsWith(".local") || host.endsWith(".lan")) return true;
        if (!host.matches("[0-9.]+")) return false;
        try {
            InetAddress a = InetAddress.getByName(host);
            return a.isSiteLocalAddress() || a.isLoopbackAddress() || a.isLinkLocalAddress();
        } catch (IOException e) {
            return false;
        }
    }

    static class Session {
        final Socket socket;
        DataOutputStream out;
        final Map<String, String> header = new HashMap<>();
        String tab = "0";
        int[] region;
        Process video, audio;
        Thread videoPump;
        int nextProxyId = 1;
        final Map<String, Fetch> fetches = new HashMap<>();

        Session(Socket socket) { this.socket = socket; }

        void run() {
            try {
                out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(socket.getInputStream()));
                String line;
                while (!(line = readLine(in)).isEmpty()) {
                    if (line.startsWith("GET")) continue;
                    int c = line.indexOf(':');
                    if (c > 0) header.put(line.substring(0, c), line.substring(c + 1));
                    received.add("header:" + line);
                }
                log("session " + header);
                sessionCounts.merge(header.get("userid"), 1, Integer::sum);
                sendFrame(1, "ready".getBytes(StandardCharsets.US_ASCII));
                audio = startPump(2, "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=22050",
                        "-ac", "2", "-c:a", "libmp3lame", "-b:a", "64k", "-f", "mp3", "pipe:1");
                while (true) readMessage(in);
            } catch (IOException e) {
                log("session ended: " + e.getMessage());
            } finally {
                close();
            }
        }

        static String readLine(DataInputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = in.read()) != '\n') {
                if (c < 0) throw new IOException("closed in header");
                sb.append((char) c);
            }
            return sb.toString();
        }

        void readMessage(DataInputStream in) throws IOException {
            int type = in.readUnsignedByte();
            switch (type) {
                case 0x04: {
                    int down = in.readUnsignedByte();
                    in.readUnsignedShort();
                    add("key:" + down + ":" + Integer.toHexString(in.readInt()));
                    break;
                }
                case 0x05:
                    add("pointer:" + in.readUnsignedByte() + ":" + in.readUnsignedShort() + ":" + in.readUnsignedShort());
                    break;
                case 0x0a:
                    pings++;
                    break;
                case 0x0b: {
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    String text = new String(b, StandardCharsets.UTF_8);
                    add("text:" + text);
                    onText(text);
                    break;
                }
                case 0x0c: {
                    in.readUnsignedByte();
                    in.readUnsignedShort();
                    int x1 = in.readInt(), y1 = in.readInt();
                    region = new int[] {in.readInt(), in.readInt()};
                    add("region:" + x1 + ":" + y1 + ":" + region[0] + ":" + region[1]);
                    break;
                }
                case 0x10: {
                    in.readUnsignedByte();
                    in.readUnsignedShort();
                    String id = String.valueOf(in.readInt());
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    add("proxy:" + id + ":" + b.length);
                    Fetch f = fetches.get(id);
                    if (f != null) f.onData(b);
                    break;
                }
                default:
                    throw new IOException("unknown message type " + type);
            }
        }

        void add(String s) {
            received.add(s);
            log("app sent " + s);
        }

        void onText(String text) {
            if (text.startsWith("at")) {
                tab = text.substring(2);
            } else if (text.startsWith("go")) {
                String url = text.substring(2);
                URI uri;
                try { uri = URI.create(url); } catch (IllegalArgumentException e) { uri = null; }
                String host = uri == null ? null : uri.getHost();
                sendText("ld" + tab);
                if (isLocal(host) && "true".equals(header.get("proxy"))) {
                    String id = String.valueOf(nextProxyId++);
                    fetches.put(id, new Fetch(id, url, uri, tab));
                    sendText("xr" + id + ";" + host + ";" + (uri.getPort() > 0 ? uri.getPort() : 80));
                } else {
                    showPage(url, "Stand-in page " + (host == null ? url : host), tab);
                }
            } else if (text.startsWith("xc")) {
                Fetch f = fetches.get(text.substring(2).split(";")[0]);
                if (f != null) f.request();
            } else if (text.startsWith("xf") || text.startsWith("xt")) {
                Fetch f = fetches.remove(text.substring(2));
                if (f != null) f.done();
            } else if (text.equals("pk")) {
                sendText("pk");
                new Thread(() -> {
                    try { Thread.sleep(5000); } catch (InterruptedException e) { }
                    close();
                }).start();
            }
        }

        void showPage(String url, String title, String tab) {
            sendText("go" + url + ";" + title + ";" + tab);
            sendText("sp" + tab);
            if (!"about:blank".equals(url)) startVideo(String.format("0x%06x", colorFor(url)));
        }

        void startVideo(String color) {
            if (video != null) {
                video.destroy();
                try { videoPump.join(5000); } catch (InterruptedException e) { }
                sendText("ve");
            }
            int w = 320, h = 240;
            try {
                // The picture has the size of the app's region, else of the header's screen.
                w = region != null ? region[0] : Integer.parseInt(header.get("cdw"));
                h = region != null ? region[1] : Integer.parseInt(header.get("cdh"));
                double s = Math.min(1, 640.0 / Math.max(w, h));
                w = Math.max(16, (int) (w * s) & ~1);
                h = Math.max(16, (int) (h * s) & ~1);
            } catch (RuntimeException e) { }
            video = startPump(4, "-f", "lavfi", "-i", "color=c=" + color + ":s=" + w + "x" + h + ":r=10",
                    "-c:v", "flv", "-pix_fmt", "yuv420p", "-g", "10", "-f", "flv", "pipe:1");
            videoPump = lastPump;
        }

        Thread lastPump;

        Process startPump(int type, String... args) {
            List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-hide_banner", "-loglevel", "fatal", "-re"));
            cmd.addAll(List.of(args));
            try {
                Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
                lastPump = new Thread(() -> {
                    byte[] buf = new byte[16384];
                    try (InputStream is = p.getInputStream()) {
                        int n;
                        while ((n = is.read(buf)) > 0) sendFrame(type, java.util.Arrays.copyOf(buf, n));
                    } catch (IOException e) {
                        p.destroy();
                    }
                }, "appserver-media-" + type);
                lastPump.start();
                return p;
            } catch (IOException e) {
                log("ffmpeg failed: " + e.getMessage());
                return null;
            }
        }

        void sendText(String text) {
            sendFrame(3, text.getBytes(StandardCharsets.UTF_8));
        }

        void sendFrame(int type, byte[] payload) {
            try {
                synchronized (this) {
                    if (out == null) return;
                    out.writeByte(type);
                    out.writeShort(payload.length);
                    out.write(payload);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            if (video != null) video.destroy();
            if (audio != null) audio.destroy();
            try { socket.close(); } catch (IOException e) { }
        }

        /** A page on the app's local network, fetched through the app's proxy. */
        class Fetch {
            final String id, url, tab;
            final URI uri;
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            boolean finished;

            Fetch(String id, String url, URI uri, String tab) {
                this.id = id; this.url = url; this.uri = uri; this.tab = tab;
            }

            void request() {
                String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
                byte[] req = ("GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(b);
                try { d.writeInt(Integer.parseInt(id)); d.write(req); } catch (IOException e) { }
                sendFrame(6, b.toByteArray());
            }

            void onData(byte[] data) {
                body.write(data, 0, data.length);
                String s = body.toString(StandardCharsets.ISO_8859_1);
                Matcher m = Pattern.compile("(?i)content-length:\\s*(\\d+)").matcher(s);
                int end = s.indexOf("\r\n\r\n");
                if (end >= 0 && m.find() && s.length() - end - 4 >= Integer.parseInt(m.group(1))) {
                    fetches.remove(id);
                    sendText("xt" + id);
                    done();
                }
            }

            void done() {
                if (finished) return;
                finished = true;
                Matcher m = Pattern.compile("(?is)<title>(.*?)</title>").matcher(body.toString(StandardCharsets.UTF_8));
                showPage(url, m.find() ? m.group(1).trim() : "Local page", tab);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        log("profile on http://" + HOST + ":80/AppsProfile, sessions on " + HOST + ":" + tcpPort
                + "; type a line to send it to the app");
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = r.readLine()) != null) send(line);
    }
}
