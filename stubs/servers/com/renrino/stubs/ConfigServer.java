/*
 * Stand-in for the outside config server (https://config.example/config.js and the files a config
 * script names). stubs/hosts maps config.example to 127.0.0.3; this server answers there over HTTPS
 * on port 443 with the files of one directory (GET /<name>, 404 for others) and records each path
 * asked for. Its certificate (CN and SAN config.example) is made with the JDK's keytool on the first
 * start, into server.p12, with its certificate alone in trust.p12 (password "changeit", PKCS12);
 * trust() tells this JVM to trust it, and another JVM trusts it with
 * -Djavax.net.ssl.trustStore=<dir>/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 * What it serves is test data: no script here sets `expiration`.
 * Tests start it in-process; alone, from the project root (as root, for port 443):
 *   java stubs/servers/com/renrino/stubs/ConfigServer.java [served dir] [certificate dir]
 * (defaults: stubs/servers/com/renrino/stubs/config, whose config.js is a sample, and target/config-server).
 */
package com.renrino.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ConfigServer {
    private static final char[] PASS = "changeit".toCharArray();
    private static HttpsServer server;
    private static Path keyDir;
    /** The directory whose files are served. */
    public static volatile Path root;
    /** The paths asked for, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    public static synchronized void start(Path servedDir, Path certDir) throws Exception {
        root = servedDir;
        if (server != null) return;
        keyDir = certDir;
        makeCertificate();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load("server.p12"), PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.3", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            String name = ex.getRequestURI().getPath().substring(1);
            requests.add(name);
            System.out.println("config server: GET /" + name);
            Path file = root.resolve(name).normalize();
            boolean found = !name.isEmpty() && file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Makes this JVM's default HTTPS trust the server's certificate (and only it). */
    public static void trust() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load("trust.p12"));
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    private static void makeCertificate() throws Exception {
        Path ks = keyDir.resolve("server.p12");
        if (Files.exists(ks) && Files.exists(keyDir.resolve("trust.p12"))) return;
        Files.createDirectories(keyDir);
        Files.deleteIfExists(ks);
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "config", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=config.example", "-ext", "SAN=dns:config.example", "-storetype", "PKCS12",
                "-keystore", ks.toString(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("config", load("server.p12").getCertificate("config"));
        try (OutputStream out = new FileOutputStream(keyDir.resolve("trust.p12").toFile())) { trust.store(out, PASS); }
    }

    private static KeyStore load(String name) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyDir.resolve(name).toFile())) { ks.load(in, PASS); }
        return ks;
    }

    /** Args: [served directory, default stubs/servers/com/renrino/stubs/config] [certificate directory, default target/config-server]. */
    public static void main(String[] args) throws Exception {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/servers/com/renrino/stubs/config").toAbsolutePath().normalize(),
                Paths.get(args.length > 1 ? args[1] : "target/config-server").toAbsolutePath());
        System.out.println("config server on https://config.example (127.0.0.3:443) serving " + root
                + "; trust store " + keyDir.resolve("trust.p12") + " (password changeit)");
    }
}
