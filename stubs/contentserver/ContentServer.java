// Content server for the stand-ins: plain Java (com.sun.net.httpserver) serving the files of a folder
// over HTTP GET on the loopback address. Port: system property content.port (default 8765); folder:
// content.dir (default stubs/content). Run by hand: java contentserver.ContentServer
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {

    private static boolean started;

    /** Starts the server once per JVM; if another process holds the port, assumes it serves already. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        int port = Integer.getInteger("content.port", 8765);
        try {
            File dir = new File(System.getProperty("content.dir", "stubs/content")).getCanonicalFile();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> serve(exchange, dir));
            server.start();
        } catch (BindException e) {
            System.err.println("ContentServer: port " + port + " is taken; assuming it is already serving");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        started = true;
    }

    private static void serve(HttpExchange exchange, File dir) throws IOException {
        File file = new File(dir, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
        } else if (!file.toPath().startsWith(dir.toPath()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": return "application/json";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "txt": case "js": return "text/plain; charset=utf-8";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("ContentServer on http://localhost:" + Integer.getInteger("content.port", 8765) + "/");
        Thread.currentThread().join();
    }
}
