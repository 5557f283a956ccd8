/*
 * Stand-in for the servers the app reaches (the content server, the older version's feeds, the push
 * registration backend, the ad servers), which can't be had here. It serves the folder
 * stubs/server/content on 127.0.0.1:80: a request for http://HOST/PATH answers with the file
 * content/HOST/PATH; a PATH ending in .zip with no such file answers with the folder PATH-without-.zip
 * zipped on the fly; a POST is answered with the file at its path, or an empty 200 when there is none;
 * a file content/HOST/PATH.location makes PATH a 302 redirect to the url that file holds.
 * The app's host names reach it through stubs/hosts (-Djdk.net.hosts.file). Tests and the starts call start().
 */
package com.soldezo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ContentServer {
    public static final File ROOT = new File(System.getProperty("stubserver.root", "stubs/server/content"));
    /** Every request line served, newest last ("GET host/path"). */
    public static final List<String> requests = new ArrayList<>();
    /** The same requests as "host/path?query", for the query parameters sent (a POST's form body as its query). */
    public static final List<String> queries = new ArrayList<>();
    /** Paths (host/path) answered with 500 instead, for tests of the error paths. */
    public static final List<String> failing = new ArrayList<>();
    /** Paths (host/path) answered with the given body instead of the file, for tests of other content. */
    public static final java.util.Map<String, byte[]> replies = new java.util.concurrent.ConcurrentHashMap<>();
    private static HttpServer server;

    private ContentServer() {}

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
        server.createContext("/", ContentServer::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = host + ex.getRequestURI().getPath();
        byte[] sent;
        try (InputStream in = ex.getRequestBody()) { sent = in.readAllBytes(); }
        String query = "POST".equals(ex.getRequestMethod()) ? new String(sent, "UTF-8") : ex.getRequestURI().getRawQuery();
        synchronized (requests) { requests.add(ex.getRequestMethod() + " " + path); queries.add(path + "?" + query); }
        File location = new File(ROOT, path + ".location");
        if (location.isFile()) {
            ex.getResponseHeaders().set("Location", new String(Files.readAllBytes(location.toPath())).trim());
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        byte[] body = failing.contains(path) ? null : replies.containsKey(path) ? replies.get(path) : read(new File(ROOT, path));
        if (body == null && !"POST".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(failing.contains(path) ? 500 : 404, -1);
            ex.close();
            return;
        }
        if (body == null) body = new byte[0];
        ex.getResponseHeaders().set("Content-Type", type(path));
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static byte[] read(File f) throws IOException {
        if (f.isFile()) return Files.readAllBytes(f.toPath());
        File dir = new File(f.getPath().replaceFirst("\\.zip$", ""));
        if (!f.getName().endsWith(".zip") || !dir.isDirectory()) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) { zipDir(zip, dir, ""); }
        return bytes.toByteArray();
    }

    private static void zipDir(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                zipDir(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
            zip.closeEntry();
        }
    }

    private static String type(String path) {
        if (path.endsWith(".json")) return "application/json";
        if (path.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }
}
