// Stand-in for the app's content server (<host>/wp-content/uploads/ColorByNumber/...): a small HTTP file server
// on a free loopback port that serves a content folder (default stubs/content) by path.
// Point the app at it with -Dcontent.server=<base> (see MyConstant.contentUrl).
// By hand: java stubs/server/ContentServer.java [contentFolder] [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {

    private static HttpServer server;
    private static String base;

    // Serves stubs/content (or -Dcontent.root) on a free port; returns the base, e.g. http://localhost:PORT.
    public static synchronized String start() throws IOException {
        String root = System.getProperty("content.root", new File("stubs/content").getAbsolutePath());
        return start(new File(root), 0);
    }

    // Serves root on port (0 = a free port). Started once per process; later calls return the same base.
    public static synchronized String start(File root, int port) throws IOException {
        if (server != null)
            return base;
        final File folder = root.getCanonicalFile();
        if (!folder.isDirectory())
            throw new IOException("no content folder: " + folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(folder, exchange));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        return base;
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        try {
            File file = resolve(folder, exchange.getRequestURI());
            String method = exchange.getRequestMethod();
            if (file == null || !file.isFile() || !("GET".equals(method) || "HEAD".equals(method))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            if ("HEAD".equals(method)) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    // The file for the request path: empty segments (a doubled slash) are skipped; nothing outside the folder.
    private static File resolve(File folder, URI uri) throws IOException {
        File file = folder;
        for (String part : uri.getPath().split("/")) {
            if (part.isEmpty() || part.equals("."))
                continue;
            if (part.equals(".."))
                return null;
            file = new File(file, part);
        }
        return file.getCanonicalPath().startsWith(folder.getPath()) ? file : null;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".ogg")) return "audio/ogg";
        if (n.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws Exception {
        String root = args.length > 0 ? args[0] : System.getProperty("content.root", new File("stubs/content").getAbsolutePath());
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        String url = start(new File(root), port);
        System.out.println("Content server: " + url + " serving " + new File(root).getCanonicalPath());
        System.out.println("Run the app with -Dcontent.server=" + url);
        // The request threads are daemons: keep the process alive until it is stopped.
        Thread.currentThread().join();
    }
}
