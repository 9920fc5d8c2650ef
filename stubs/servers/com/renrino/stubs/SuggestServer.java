/*
 * Stand-in for the outside suggest service (http://google.com/complete/search?output=toolbar&q=...),
 * which the URL bar asks for suggestions. stubs/hosts maps google.com to 127.0.0.4; this server
 * answers there on port 80 with suggestions made from the query, in the service's XML format:
 * <toplevel><CompleteSuggestion><suggestion data="..."/></CompleteSuggestion>...</toplevel>
 * Tests start it in-process; `main` runs it alone.
 */
package com.renrino.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class SuggestServer {
    private static HttpServer server;

    /** The suggestions for a query: the query itself, two phrases and a site name. */
    public static String[] suggestionsFor(String q) {
        return new String[] {q, q + " news", q + " weather", q.replace(" ", "") + ".com"};
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.4", 80), 0);
        server.createContext("/complete/search", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            String q = param(query, "q") == null ? "" : URLDecoder.decode(param(query, "q"), StandardCharsets.UTF_8);
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
            // Here num_queries is only 1000 plus the suggestion's length, while the service gives
            // a count of searches in that element.
            if (!q.isEmpty() && "toolbar".equals(param(query, "output")))
                for (String s : suggestionsFor(q))
                    xml.append("<CompleteSuggestion><suggestion data=\"").append(escape(s))
                            .append("\"/><num_queries int=\"").append(1000 + s.length()).append("\"/></CompleteSuggestion>");
            byte[] body = xml.append("</toplevel>").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static String param(String query, String name) {
        for (String p : query == null ? new String[0] : query.split("&"))
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("suggest stand-in on http://127.0.0.4:80/complete/search");
    }
}
