/*
 * Stand-in for the app's backend (ApiClient.API_BASE) and its push-registration server
 * (CommonUtilities.SERVER_URL), which are not to be had: a JDK HttpServer on 127.0.0.1 that does the
 * work for real. Slides are the pictures of the folder it is given (served by this server, captions
 * from their names) and the loading messages are the lines of messages.txt there; a non-empty
 * access token gets a new session; registration ids are kept per device id.
 */
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    /** Session id -> the parameters of the login call that opened it. */
    public final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();
    /** Device id -> registration id. */
    public final Map<String, String> registrations = new ConcurrentHashMap<>();

    private final File slides;
    private final HttpServer server;
    private final ObjectMapper mapper = new ObjectMapper();

    public BackendServer(File slides) throws IOException {
        this.slides = slides;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app's two URL settings at this server. */
    public void pointAppHere() {
        System.setProperty("selsavel.api_base", baseUrl());
        System.setProperty("selsavel.server_url", baseUrl() + "?action=set_registration_id");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/slides/")) {
                File picture = new File(slides, path.substring("/slides/".length()));
                if (picture.isFile() && picture.getParentFile().equals(slides)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "no such slide".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/session/") && sessions.containsKey(path.substring("/session/".length()))) {
                String page = "<html><body><p>Signed in.</p><a href=\"/?action=logout\">Sign out</a></body></html>";
                send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Object reply = answer(query == null ? "" : parse(query).getOrDefault("action", ""), form);
                if (reply == null) {
                    send(exchange, 404, "text/plain", "unknown action".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", mapper.writeValueAsBytes(reply));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Object answer(String action, Map<String, String> form) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (action) {
            case "get_slider_images_mobile":
                List<Map<String, String>> images = new ArrayList<>();
                String[] names = slides.list((dir, name) -> name.endsWith(".png"));
                Arrays.sort(names);
                for (String name : names) {
                    Map<String, String> image = new LinkedHashMap<>();
                    image.put("image", baseUrl() + "slides/" + name);
                    image.put("caption", name.substring(0, name.length() - 4).replace('_', ' '));
                    images.add(image);
                }
                reply.put("images", images);
                reply.put("loading_messages", Files.readAllLines(new File(slides, "messages.txt").toPath()));
                return reply;
            case "get_session_id":
                if (form.getOrDefault("access_token", "").isEmpty()) {
                    reply.put("code", "401");
                    reply.put("message", "Sign-in failed: no access token.");
                } else {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, form);
                    reply.put("code", "200");
                    reply.put("url", baseUrl() + "session/" + session);
                }
                return reply;
            case "set_registration_id":
                String device = form.getOrDefault("device_id", "");
                String regId = form.getOrDefault("registration_id", "");
                if (device.isEmpty()) {
                    reply.put("code", "400");
                    reply.put("message", "No device id.");
                } else {
                    if (regId.isEmpty()) {
                        registrations.remove(device);
                    } else {
                        registrations.put(device, regId);
                    }
                    reply.put("code", "200");
                }
                return reply;
            default:
                return null;
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : encoded.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                values.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
