// Stand-in for Bluestack's ad server (adserver.example, not reachable from here), as routes of the local BluestackStandInServer:
// GET {server}ad/?s={slot}&... answers the stored response of the slot's format (stubs/adserver/placements.json maps slot -> format,
// {format}.json is the answer), {"error":"no ad"} for a slot it doesn't list, 400 without a slot. GET {server}files/{name} serves the
// other stored files (VAST XML, media); GET {server}track/... accepts tracker hits and keeps them. "{{server}}" in stored text files
// becomes the server's address. Point AdServerConfig.adServerUrl at getAdServerUrl().
// Header bidding: bids.json maps a slot to the winning bid ("bid_w") its answer carries; "{{tgt:KEY}}" in it takes the value of the
// request's targeting keyword KEY ("tgt", "key=value;..."), and a bid whose keywords the request lacks doesn't win (no "bid_w").
package com.soltebex.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServerStandIn {

    private final BluestackStandInServer server;
    private final File dir;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    /** Adds the ad server's routes to the server; its stored responses are read from dir at each request. */
    public AdServerStandIn(BluestackStandInServer server, File dir) {
        this.server = server;
        this.dir = dir;
        server.route("/ad/", this::serveAd);
        server.route("/files/", this::serveFile);
        server.route("/track/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            hits.add(exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
            send(exchange, 200, "text/plain", new byte[0]);
        });
    }

    public String getAdServerUrl() {
        return server.getUrl() + "ad/";
    }

    /** The tracker hits received so far (path and query), oldest first. */
    public List<String> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    private void serveAd(HttpExchange exchange) throws IOException {
        String slot = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("s=")) {
                slot = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        if (slot == null || slot.isEmpty()) {
            BluestackStandInServer.answer(exchange, 400, "{\"error\":\"no slot\"}");
            return;
        }
        String format;
        try {
            format = new JSONObject(read("placements.json")).optString(slot, null);
        } catch (Exception e) {
            BluestackStandInServer.answer(exchange, 500, "{\"error\":\"bad placements file\"}");
            return;
        }
        if (format == null) {
            BluestackStandInServer.answer(exchange, 200, "{\"error\":\"no ad\"}");
        } else {
            BluestackStandInServer.answer(exchange, 200, withBid(read(format + ".json"), slot, query));
        }
    }

    private String withBid(String answer, String slot, String query) throws IOException {
        File bids = new File(dir, "bids.json");
        try {
            return bids.isFile() ? withBid(answer, new JSONObject(read("bids.json")).optJSONObject(slot), query) : answer;
        } catch (JSONException e) {
            return answer;
        }
    }

    private String withBid(String answer, JSONObject bid, String query) throws IOException, JSONException {
        if (bid == null) {
            return answer;
        }
        Map<String, String> targeting = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.startsWith("tgt=")) {
                for (String keyword : URLDecoder.decode(pair.substring(4), "UTF-8").split(";")) {
                    String[] keyValue = keyword.split("=", 2);
                    targeting.put(keyValue[0].trim(), keyValue.length > 1 ? keyValue[1] : "");
                }
            }
        }
        Matcher macro = Pattern.compile("\\{\\{tgt:([^}]*)\\}\\}").matcher(bid.toString());
        StringBuffer filled = new StringBuffer();
        while (macro.find()) {
            String value = targeting.get(macro.group(1));
            if (value == null) {
                return answer;
            }
            macro.appendReplacement(filled, Matcher.quoteReplacement(JSONObject.quote(value).replaceAll("^\"|\"$", "")));
        }
        macro.appendTail(filled);
        return new JSONObject(answer).put("bid_w", new JSONObject(filled.toString())).toString();
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(dir, name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (name.endsWith(".xml")) {
            send(exchange, 200, "application/xml", read(name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private String read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{{server}}", server.getUrl());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
