// Stand-in for the outside image host Critter's ImageUploader posts pictures to: a small HTTP host on 127.0.0.1
// that stores each posted image, answers the URL it is kept at (as text), and serves it back from there.
package standin.critter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ImageHost implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Image> images = new ConcurrentHashMap<>();

    private record Image(String type, byte[] bytes) { }

    /** Starts the host on 127.0.0.1; port 0 picks a free port. */
    public ImageHost(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Where uploads go: the value for the system property corewithstuff.imageHost. */
    public String endpoint() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload"; }

    /** POST /upload stores the body under a new /images/ path and answers its URL; GET of that path serves it back. */
    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST") && path.equals("/upload")) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String stored = "/images/" + UUID.randomUUID() + (type != null && type.equals("image/png") ? ".png" : ".jpg");
                images.put(stored, new Image(type, exchange.getRequestBody().readAllBytes()));
                reply(exchange, 200, "text/plain", ("http://127.0.0.1:" + server.getAddress().getPort() + stored).getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestMethod().equals("GET") && images.containsKey(path)) {
                Image image = images.get(path);
                reply(exchange, 200, image.type(), image.bytes());
            } else {
                reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    @Override
    public void close() { server.stop(0); }
}
