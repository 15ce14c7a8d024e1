// Stand-in for the app's content server (RestApi's endpoints, the TDS redirect, images and
// download files), used by the tests and the launcher. It serves stubs/data/content.json on 127.0.0.1.
package com.alvara.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {
    public static final int PAGE_SIZE = 10;
    private static final String[] SUMMARY = {"title", "image", "url", "type", "price"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final File filesDir;
    private final JsonObject data;
    private volatile String region;

    private ContentServer(String region, File dataDir) throws IOException {
        this.region = region;
        this.filesDir = new File(dataDir, "files");
        try (InputStreamReader in = new InputStreamReader(
                Files.newInputStream(new File(dataDir, "content.json").toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/modsCategoryMonster", ex -> sendJson(ex, categories()));
        server.createContext("/skinsUnicorn", this::skins);
        server.createContext("/pageCategoryMonster", this::page);
        server.createContext("/tds", this::tds);
        server.createContext("/customNative1", ex -> sendJson(ex, absolute(data.getAsJsonObject("customNative").deepCopy())));
        server.createContext("/files/", this::file);
        server.setExecutor(executor);
        server.start();
    }

    public static ContentServer start(String region, File dataDir) throws IOException {
        return new ContentServer(region, dataDir);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private JsonArray categories() {
        JsonArray out = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            JsonObject copy = new JsonObject();
            copy.add("title", category.get("title"));
            copy.add("image", category.get("image"));
            JsonArray mods = new JsonArray();
            for (JsonElement mod : category.getAsJsonArray("mods")) mods.add(summary(mod.getAsJsonObject()));
            copy.add("mods", mods);
            out.add(absolute(copy));
        }
        return out;
    }

    private void skins(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        String title = query.getOrDefault("title", "").toLowerCase(Locale.ROOT);
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JsonArray found = new JsonArray();
        for (JsonElement skin : data.getAsJsonArray("skins")) {
            if (skin.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).contains(title)) found.add(skin);
        }
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            out.add(summary(found.get(i).getAsJsonObject()));
        }
        sendJson(ex, out);
    }

    private void page(HttpExchange ex) throws IOException {
        JsonElement url;
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            url = JsonParser.parseReader(in).getAsJsonObject().get("url");
        }
        JsonObject found = null;
        for (JsonElement c : data.getAsJsonArray("categories")) {
            for (JsonElement mod : c.getAsJsonObject().getAsJsonArray("mods")) {
                if (mod.getAsJsonObject().get("url").equals(url)) found = mod.getAsJsonObject();
            }
        }
        for (JsonElement skin : data.getAsJsonArray("skins")) {
            if (skin.getAsJsonObject().get("url").equals(url)) found = skin.getAsJsonObject();
        }
        if (found == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        sendJson(ex, absolute(found.deepCopy()));
    }

    private void tds(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Location", "https://www.google." + region + "/");
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File file = new File(filesDir, name);
        byte[] bytes;
        if (!name.contains("/") && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        } else if (isDownload(name)) {
            bytes = generated(name);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "application/octet-stream");
        send(ex, bytes);
    }

    private boolean isDownload(String name) {
        JsonArray entries = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) entries.addAll(c.getAsJsonObject().getAsJsonArray("mods"));
        entries.addAll(data.getAsJsonArray("skins"));
        for (JsonElement entry : entries) {
            for (JsonElement d : entry.getAsJsonObject().getAsJsonArray("downloads")) {
                if (d.getAsJsonObject().get("fileName").getAsString().equals(name)) return true;
            }
        }
        return false;
    }

    // A download that has no file in stubs/data/files gets 24 KB made from its name.
    private static byte[] generated(String name) {
        byte[] line = (name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[24 * 1024];
        for (int i = 0; i < bytes.length; i++) bytes[i] = line[i % line.length];
        return bytes;
    }

    private JsonObject summary(JsonObject mod) {
        JsonObject out = new JsonObject();
        for (String key : SUMMARY) out.add(key, mod.get(key));
        return absolute(out);
    }

    // Makes the data's relative image and file urls absolute against this server's base URL.
    private JsonObject absolute(JsonObject entry) {
        if (entry.has("image")) entry.addProperty("image", baseUrl() + entry.get("image").getAsString());
        for (String list : new String[]{"images", "downloads"}) {
            if (!entry.has(list)) continue;
            for (JsonElement item : entry.getAsJsonArray(list)) {
                JsonObject o = item.getAsJsonObject();
                o.addProperty("url", baseUrl() + o.get("url").getAsString());
            }
        }
        return entry;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private void sendJson(HttpExchange ex, JsonElement body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? args[0] : "com", new File("stubs/data"));
        System.out.println(server.baseUrl());
    }
}
