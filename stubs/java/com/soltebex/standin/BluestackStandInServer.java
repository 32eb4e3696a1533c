// Stand-in for Bluestack's servers (the dispatcher, not reachable from here): a small HTTP server on 127.0.0.1. Its dispatcher answers
// GET /adrequest-adn/{appId}?s={placement} with {"servers": [...]}, the placement's list from a JSON file ({"/appId/placement": [servers]},
// read at each request), or 404 for a placement the file doesn't list. Point AdServerConfig.dispatcherUrl at getUrl(); more routes (e.g. an
// ad server) can be added with route().
package com.soltebex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BluestackStandInServer {

    private final HttpServer server;
    private final File dispatcherLists;

    /** Starts the server on a free port of 127.0.0.1, the dispatcher serving the lists of the given file. */
    public BluestackStandInServer(File dispatcherLists) throws IOException {
        this.dispatcherLists = dispatcherLists;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/adrequest-adn/", this::dispatch);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void route(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public void stop() {
        server.stop(0);
    }

    public static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String placement = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("s=")) {
                placement = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        try {
            JSONObject lists = new JSONObject(new String(Files.readAllBytes(dispatcherLists.toPath()), StandardCharsets.UTF_8));
            JSONArray servers = placement == null ? null : lists.optJSONArray(placement);
            if (servers == null) {
                answer(exchange, 404, "{\"error\":\"unknown placement\"}");
            } else {
                answer(exchange, 200, new JSONObject().put("servers", servers).toString());
            }
        } catch (Exception e) {
            answer(exchange, 500, "{\"error\":\"bad dispatcher file\"}");
        }
    }
}
