package couponfeed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the INR Deals coupon feed (GET /api/v1/coupon-feed?token&id&category) that
 * network.CouponService calls: an HTTP server on 127.0.0.1 answering {"current_page":1,"data":[...]}
 * with the coupons of a JSON file (an array of CouponData objects) whose comma-separated
 * "categories" hold the asked category (all coupons when none is asked). An empty token or id gets
 * 401; an unreadable coupons file 500.
 */
public class CouponFeedServer {

    /** Starts the feed on 127.0.0.1 at a free port; its base URL is "http://127.0.0.1:" + getAddress().getPort(). */
    public static HttpServer start(String couponsFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/coupon-feed", exchange -> answer(exchange, couponsFile));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String couponsFile) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if (query.getOrDefault("token", "").isEmpty() || query.getOrDefault("id", "").isEmpty()) {
            send(exchange, 401, "{\"error\":\"token and id are required\"}");
            return;
        }
        JsonArray coupons;
        try {
            coupons = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(couponsFile)), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "{\"error\":\"coupons unavailable\"}");
            return;
        }
        String category = query.getOrDefault("category", "");
        JsonArray data = new JsonArray();
        for (JsonElement coupon : coupons) {
            JsonElement categories = coupon.getAsJsonObject().get("categories");
            String[] names = categories == null || categories.isJsonNull() ? new String[0] : categories.getAsString().split(",");
            if (category.isEmpty() || Arrays.stream(names).anyMatch(c -> c.trim().equalsIgnoreCase(category))) {
                data.add(coupon);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("current_page", 1);
        body.add("data", data);
        send(exchange, 200, body.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
