package com.elvalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands for the profile picture server that ims.ProfilePictureHelper uploads to (SIPProvider.profilePictureBaseUrl):
 * HTTP on 127.0.0.1 at a free port, one picture per user. PUT /pictures/USER with USER's Basic credentials keeps the
 * body as USER's picture (401 for an unknown user or a wrong password); GET /pictures/USER serves it back (404 when
 * there is none).
 */
public final class ProfilePictureServer implements HttpHandler, Closeable {

    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

    public ProfilePictureServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pictures/", this);
        server.start();
    }

    /** The url to set as SIPProvider's profilePictureBaseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pictures";
    }

    public void addAccount(String user, String password) {
        passwords.put(user, password);
    }

    /** USER's picture as uploaded, or null. */
    public byte[] picture(String user) {
        return pictures.get(user);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String user = exchange.getRequestURI().getPath().substring("/pictures/".length());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0;)
            body.write(buffer, 0, n);
        byte[] answer = null;
        int status;
        if ("PUT".equals(exchange.getRequestMethod())) {
            String password = passwords.get(user);
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            status = password != null && expected.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401;
            if (status == 200)
                pictures.put(user, body.toByteArray());
        } else {
            answer = pictures.get(user);
            status = answer == null ? 404 : 200;
        }
        exchange.sendResponseHeaders(status, answer == null ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null)
                out.write(answer);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
