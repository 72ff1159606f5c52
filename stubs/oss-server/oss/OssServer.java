// Stand-in for the Aliyun OSS server, which can't be had here: a small HTTP server on 127.0.0.1
// for the real OSS SDK's path-style requests (/bucket/key). PUT stores the body, GET returns it, a
// missing object is 404 with an OSS error body. Run it by itself: java OssServer.java [port]
package oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssServer {
    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public OssServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The stored object at /bucket/key, or null. */
    public byte[] object(String path) {
        return objects.get(path);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Requests are served without checking the Authorization signature in this stub, unlike OSS,
     * which rejects an unsigned or badly signed request with 403.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String requestId = UUID.randomUUID().toString();
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        if ("PUT".equals(exchange.getRequestMethod())) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            objects.put(path, body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else if ("GET".equals(exchange.getRequestMethod()) && objects.containsKey(path)) {
            send(exchange, 200, "application/octet-stream", objects.get(path));
        } else {
            // Every other method, including DELETE and HEAD, gets 404 NoSuchKey here even for a
            // stored key, whereas OSS deletes the object or returns its headers.
            String error = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><RequestId>" + requestId
                    + "</RequestId><HostId>" + exchange.getLocalAddress().getHostString() + "</HostId></Error>";
            send(exchange, 404, "application/xml", error.getBytes(StandardCharsets.UTF_8));
        }
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        OssServer server = new OssServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("OSS stand-in listening on http://127.0.0.1:" + server.getPort());
    }
}
