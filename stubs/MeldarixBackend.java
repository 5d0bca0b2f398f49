// A stand-in for the Meldarix backend (config CDN, stack/report endpoint, prediction model, geo/weather
// lookup, speed-test file), used by the tests and the example. It is NOT the real service: every answer is
// made up here, plainly, from the request. JDK only; run alone with `java stubs/MeldarixBackend.java <port>`
// from the repo root, or start in-process with MeldarixBackend.start(port).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeldarixBackend {
    private static final String STACK_ACTION = "meldarix_mobile_stack";
    private static final Pattern JSON_STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern JSON_PAIR = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(true|false|null|-?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|\"(?:[^\"\\\\]|\\\\.)*\")");
    // Geo table for a few zones: city, region, country (Locale display name), continent, code.
    private static final Map<String, String[]> ZONES = Map.of(
            "America/Chicago", new String[]{"Chicago", "Illinois", "United States", "North America", "60601"},
            "America/New_York", new String[]{"New York", "New York", "United States", "North America", "10001"},
            "America/Los_Angeles", new String[]{"Los Angeles", "California", "United States", "North America", "90001"},
            "Europe/London", new String[]{"London", "England", "United Kingdom", "Europe", "SW1A"},
            "Europe/Paris", new String[]{"Paris", "Ile-de-France", "France", "Europe", "75001"},
            "Europe/Berlin", new String[]{"Berlin", "Berlin", "Germany", "Europe", "10115"},
            "Asia/Jerusalem", new String[]{"Jerusalem", "Jerusalem District", "Israel", "Asia", "9100000"},
            "Asia/Tokyo", new String[]{"Tokyo", "Tokyo", "Japan", "Asia", "100-0001"});
    private static final String[] FALLBACK_ZONE = {"Greenwich", "England", "United Kingdom", "Europe", "SE10"};

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile int stackStatus = 200;

    private MeldarixBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "meldarix-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static MeldarixBackend start(int port) {
        try {
            return new MeldarixBackend(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in could not bind 127.0.0.1:" + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public List<Map<String, String>> calls() {
        synchronized (calls) { return new ArrayList<>(calls); }
    }

    public List<Map<String, String>> calls(String action) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : calls()) if (action.equals(c.get("action"))) out.add(c);
        return out;
    }

    public List<String> requests() {
        synchronized (requests) { return new ArrayList<>(requests); }
    }

    public void setStackStatus(int status) { stackStatus = status; }

    public static void main(String[] args) {
        MeldarixBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stand-in] Meldarix backend stand-in listening on " + b.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String raw = ex.getRequestURI().getRawQuery();
            requests.add(method + " " + path + (raw == null ? "" : "?" + raw));
            Map<String, String> query = decodeQuery(raw);
            if (method.equals("GET") && path.startsWith("/sdk/") && path.endsWith(".json")) {
                serveConfig(ex, path.substring("/sdk/".length()));
            } else if (method.equals("GET") && path.equals("/predict")) {
                send(ex, 200, "application/json", predict(query));
            } else if (method.equals("POST") && path.equals("/cloud/")) {
                String body;
                try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                log("POST /cloud/ " + body);
                send(ex, 200, "application/json", cloud(body));
            } else if (method.equals("GET") && path.equals("/5kLogo.png")) {
                log("GET /5kLogo.png");
                byte[] bytes = new byte[5120];
                for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
                send(ex, 200, "image/png", bytes);
            } else if (method.equals("GET") && path.startsWith("/interactions/") && path.endsWith(".html")) {
                String name = path.substring("/interactions/".length(), path.length() - ".html".length());
                int cut = name.indexOf('_');
                String tag = cut < 0 ? name : name.substring(0, cut), guid = cut < 0 ? "" : name.substring(cut + 1);
                log("GET " + path + " tag=" + tag + " guid=" + guid);
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>Interaction " + guid
                        + "</title></head><body><h1>Interaction " + guid + "</h1><p>tag " + tag
                        + " (Meldarix stand-in page)</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/") && query.containsKey("action")) {
                calls.add(Collections.unmodifiableMap(query));
                StringBuilder line = new StringBuilder(method + " " + path);
                query.forEach((k, v) -> line.append(' ').append(k).append('=').append(v));
                log(line.toString());
                int status = STACK_ACTION.equals(query.get("action")) ? stackStatus : 200;
                send(ex, status, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                log(method + " " + path + " -> 404");
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            log("error " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveConfig(HttpExchange ex, String name) throws IOException {
        String dir = System.getProperty("meldarix.stubs.config_dir", "stubs/config");
        Path file = Paths.get(dir, name);
        if (name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(file)) {
            log("GET /sdk/" + name + " -> 404");
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        log("GET /sdk/" + name + " -> 200");
        String body = Files.readString(file, StandardCharsets.UTF_8).replace("PORT", String.valueOf(port()));
        send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    // Prediction stand-in. score = share of the request's numeric/boolean attributes (in aiFeatures; numbers
    // or booleans written as strings count too) that are > 0 or true, rounded to 3 places (0 when there are
    // none); prediction = score >= 0.5 ? 1 : 0. Every guid in modelsArray gets that score.
    private byte[] predict(Map<String, String> query) {
        int counted = 0, positive = 0;
        Matcher m = JSON_PAIR.matcher(query.getOrDefault("aiFeatures", "{}"));
        while (m.find()) {
            String v = m.group(2);
            if (v.startsWith("\"")) v = v.substring(1, v.length() - 1);
            if (v.equals("true") || v.equals("false")) {
                counted++;
                if (v.equals("true")) positive++;
            } else {
                try {
                    double d = Double.parseDouble(v);
                    counted++;
                    if (d > 0) positive++;
                } catch (NumberFormatException notANumber) { /* text attribute: not counted */ }
            }
        }
        double score = counted == 0 ? 0 : Math.round(1000.0 * positive / counted) / 1000.0;
        List<String> entries = new ArrayList<>();
        Matcher g = JSON_STRING.matcher(query.getOrDefault("modelsArray", "[]"));
        while (g.find()) {
            entries.add("{\"model_id\":\"" + g.group(1) + "\",\"prediction_score\":" + score
                    + ",\"prediction\":" + (score >= 0.5 ? 1 : 0) + "}");
        }
        log("GET /predict models=" + entries.size() + " attributes=" + counted + " positive=" + positive + " score=" + score);
        return ("{\"predictions\":[" + String.join(",", entries) + "]}").getBytes(StandardCharsets.UTF_8);
    }

    // Geo/weather stand-in: geo fields from the timezone id (table above, else derived from the id),
    // temperature from the local hour in that zone (coolest 03:00, warmest 15:00), condition from both.
    private byte[] cloud(String body) {
        boolean geo = Pattern.compile("\"geo\"\\s*:\\s*true").matcher(body).find();
        boolean weather = Pattern.compile("\"weather\"\\s*:\\s*true").matcher(body).find();
        Matcher tzm = Pattern.compile("\"timezone\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        String tz = tzm.find() ? tzm.group(1) : null;
        Map<String, Object> out = new LinkedHashMap<>();
        if (tz != null) out.put("timeZone", tz);
        out.put("isMIPBot", false);
        out.put("isProxy", false);
        out.put("proxyType", "none");
        if (geo) {
            String[] g = ZONES.get(tz);
            if (g == null && tz != null && tz.contains("/")) {
                String city = tz.substring(tz.lastIndexOf('/') + 1).replace('_', ' ');
                g = new String[]{city, city, "", tz.substring(0, tz.indexOf('/')), ""};
            }
            if (g == null) g = FALLBACK_ZONE;
            out.put("city", g[0]);
            out.put("region", g[1]);
            out.put("country", g[2]);
            out.put("continent", g[3]);
            out.put("code", g[4]);
        }
        if (weather) {
            ZoneId zone;
            try { zone = ZoneId.of(tz == null ? "UTC" : tz); } catch (RuntimeException bad) { zone = ZoneId.of("UTC"); }
            int hour = ZonedDateTime.now(zone).getHour();
            double tempC = Math.round(10 * (12 + 8 * Math.cos(Math.PI * (hour - 15) / 12.0))) / 10.0;
            double tempF = Math.round(10 * (tempC * 9 / 5 + 32)) / 10.0;
            boolean day = hour >= 6 && hour < 18;
            out.put("tempC", tempC);
            out.put("tempF", tempF);
            out.put("condition", tempC >= 17 ? (day ? "Sunny" : "Clear") : tempC >= 9 ? "Partly cloudy" : (day ? "Cloudy" : "Fog"));
        }
        StringBuilder json = new StringBuilder("{");
        out.forEach((k, v) -> {
            if (json.length() > 1) json.append(',');
            json.append('"').append(k).append("\":");
            json.append(v instanceof String ? "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : v);
        });
        return json.append('}').toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> decodeQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static void log(String line) {
        System.out.println("[stand-in] " + line);
    }
}
