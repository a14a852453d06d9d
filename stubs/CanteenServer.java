// Stand-in for the canteen server, which can't be had here. This is not a defect in the app.
// It serves the routes of CanteenApi (under /canteen-ws/) and the version file that
// VersionViewModel reads (under /apps/version/, over HTTPS), from data files a person edits in stubs/data/,
// keeps what terminals upload in stubs/data/kept/ and charges uploaded swipes to the users'
// balances in stubs/data/users.json. Loopback only; one request at a time.
//
// HTTP on the given port, and the same routes over HTTPS on the second port with the key of
// stubs/cdn.p12 (a certificate for cdn.updates.example, which the start's app trusts).
//
// Run: java -Djavax.net.ssl.keyStore=stubs/cdn.p12 -Djavax.net.ssl.keyStorePassword=changeit \
//          -cp ~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar \
//          stubs/CanteenServer.java [port, default 80] [dataDir, default stubs/data] [HTTPS port, default 443]

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CanteenServer {

    static final String API = "/canteen-ws/";
    static final String VERSIONS = "/apps/version/";
    static final Gson GSON = new Gson();
    static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().create();

    static Path data;
    static Path kept;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        kept = Files.createDirectories(data.resolve("kept"));
        int tlsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), tlsPort), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        tls.createContext("/", CanteenServer::handle);
        tls.start();
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", CanteenServer::handle);
        server.start();
        System.out.println("canteen stand-in on 127.0.0.1:" + port + " and https " + tlsPort + ", data in " + data.toAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int status = 200;
        String note;
        byte[] out;
        try {
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(body));
            }
            if (method.equals("GET") && path.startsWith(VERSIONS)) {
                Path name = Paths.get(path.substring(VERSIONS.length())).getFileName();
                Path file = data.resolve("version").resolve(name);
                if (!Files.isRegularFile(file)) {
                    throw new NoSuchFileException(path);
                }
                out = Files.readAllBytes(file);
                note = "version file";
            } else {
                String route = path.startsWith(API) ? path.substring(API.length()) : path;
                JsonObject answer = api(method + " " + route, params, body);
                if (answer == null) {
                    throw new NoSuchFileException(path);
                }
                out = GSON.toJson(answer).getBytes(UTF_8);
                note = answer.get("code") + " " + answer.get("message").getAsString();
            }
        } catch (NoSuchFileException e) {
            status = 404;
            out = new byte[0];
            note = "not found";
        } catch (IllegalArgumentException e) {
            status = 400;
            out = new byte[0];
            note = e.toString();
        } catch (Exception e) {
            status = 500;
            out = new byte[0];
            note = e.toString();
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
        System.out.println(LocalTime.now().truncatedTo(ChronoUnit.SECONDS) + " " + method + " "
                + ex.getRequestURI() + " -> " + status + " " + note);
    }

    /** The envelope for one call of CanteenApi, or null for a route it doesn't have. */
    static JsonObject api(String call, Map<String, String> params, String body) throws IOException {
        switch (call) {
            case "POST sync/download/account":
                return synced("users.json", "data", "accountList", params);
            case "POST sync/download/card":
                return synced("cards.json", "result", "cardList", params);
            case "GET sync/download/config":
                return reply(200, "ok", "result", read(data.resolve("rule.json")));
            case "POST sync/upload/fundflow":
                return charge(keepFlows("fundflow.jsonl", params), params);
            case "POST sync/upload/device/fundflow":
                return keepFlows("device-fundflow.jsonl", params);
            case "POST sync/upload/device":
                return keepDevice(body);
            case "GET sync/download/device":
                return device(params);
            default:
                return null;
        }
    }

    /**
     * The school's records of a data file, with the time of this answer as systemTime. The app
     * sends that time back as preSyncTime; the records go again only if the file changed since.
     */
    static JsonObject synced(String file, String key, String listName, Map<String, String> params)
            throws IOException {
        long now = System.currentTimeMillis();
        long since = Long.parseLong(params.getOrDefault("preSyncTime", "0"));
        JsonArray list = new JsonArray();
        if (Files.getLastModifiedTime(data.resolve(file)).toMillis() > since) {
            for (JsonElement record : read(data.resolve(file)).getAsJsonArray()) {
                if (Objects.equals(text(record.getAsJsonObject(), "schoolId"), params.get("schoolId"))) {
                    list.add(record);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add(listName, list);
        result.addProperty("systemTime", now);
        return reply(200, list.size() + " " + listName.replace("List", "s"), key, result);
    }

    /** Appends the posted paramsStr (a JSON list of swipes) to a file in kept/. */
    static JsonObject keepFlows(String file, Map<String, String> params) throws IOException {
        JsonElement flows;
        try {
            flows = GSON.fromJson(params.get("paramsStr"), JsonElement.class);
        } catch (JsonParseException e) {
            flows = null;
        }
        if (flows == null || !flows.isJsonArray()) {
            return reply(400, "paramsStr is not a JSON list", null, null);
        }
        JsonArray swipes = flows.getAsJsonArray();
        if (swipes.size() > 0) {
            JsonObject line = new JsonObject();
            line.addProperty("receivedAt", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
            line.addProperty("schoolId", params.get("schoolId"));
            line.addProperty("deviceId", params.get("deviceId"));
            line.add("paramsStr", swipes);
            Files.writeString(kept.resolve(file), GSON.toJson(line) + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return reply(200, swipes.size() + " kept", "result", new JsonPrimitive(swipes.size()));
    }

    /**
     * Charges each kept swipe (userId, time, roleType, mealType) to its user's balance in users.json,
     * as the terminal computes it: the price of the rule's period whose startTime..endTime holds the
     * swipe's time of day, less the subsidy of the swipe's roleType for that period, except for
     * mealType 1 (the out meal), which pays the full price.
     */
    static JsonObject charge(JsonObject answer, Map<String, String> params) throws IOException {
        if (answer.get("code").getAsInt() != 200) {
            return answer;
        }
        JsonObject rule = read(data.resolve("rule.json")).getAsJsonObject();
        JsonArray users = read(data.resolve("users.json")).getAsJsonArray();
        boolean charged = false;
        for (JsonElement element : GSON.fromJson(params.get("paramsStr"), JsonArray.class)) {
            JsonObject swipe = element.getAsJsonObject();
            String time = text(swipe, "time").substring(11);
            for (JsonElement period : rule.getAsJsonArray("periodList")) {
                JsonObject meal = period.getAsJsonObject();
                if (text(meal, "startTime").compareTo(time) > 0 || text(meal, "endTime").compareTo(time) < 0) {
                    continue;
                }
                BigDecimal amount = meal.get("price").getAsBigDecimal();
                if (swipe.get("mealType").getAsInt() != 1) {
                    amount = amount.subtract(subsidy(rule, swipe.get("roleType").getAsInt(), meal.get("type").getAsInt()));
                }
                for (JsonElement user : users) {
                    JsonObject holder = user.getAsJsonObject();
                    if (Objects.equals(text(holder, "userId"), text(swipe, "userId"))
                            && Objects.equals(text(holder, "schoolId"), params.get("schoolId"))) {
                        holder.addProperty("balance", holder.get("balance").getAsBigDecimal().subtract(amount));
                        charged = true;
                    }
                }
                break;
            }
        }
        if (charged) {
            List<String> lines = new ArrayList<>();
            users.forEach(user -> lines.add(GSON.toJson(user)));
            Files.writeString(data.resolve("users.json"), "[\n  " + String.join(",\n  ", lines) + "\n]\n");
        }
        return answer;
    }

    /** The subsidy of the rule's subsidyList for a roleType and a period type, else 0. */
    static BigDecimal subsidy(JsonObject rule, int roleType, int periodType) {
        for (JsonElement role : rule.getAsJsonArray("subsidyList")) {
            if (role.getAsJsonObject().get("roleType").getAsInt() == roleType) {
                for (JsonElement period : role.getAsJsonObject().getAsJsonArray("periodList")) {
                    if (period.getAsJsonObject().get("type").getAsInt() == periodType) {
                        return period.getAsJsonObject().get("price").getAsBigDecimal();
                    }
                }
            }
        }
        return BigDecimal.ZERO;
    }

    /** Keeps the posted DeviceInfoBean (schoolId, deviceId, deviceIp, deviceVersion) per deviceId. */
    static JsonObject keepDevice(String body) throws IOException {
        JsonObject info;
        try {
            info = GSON.fromJson(body, JsonObject.class);
        } catch (JsonParseException e) {
            info = null;
        }
        String deviceId = info == null ? null : text(info, "deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            return reply(400, "deviceId missing", null, null);
        }
        JsonObject devices = devices();
        devices.add(deviceId, info);
        Files.writeString(kept.resolve("devices.json"), PRETTY.toJson(devices));
        return reply(200, "ok", null, null);
    }

    /** What is kept for the device, with the deviceName and saveTime that device.json sets. */
    static JsonObject device(Map<String, String> params) throws IOException {
        JsonObject info = devices().getAsJsonObject(params.getOrDefault("deviceId", ""));
        if (info == null || !Objects.equals(text(info, "schoolId"), params.get("schoolId"))) {
            return reply(404, "no info kept for this device", null, null);
        }
        JsonObject result = read(data.resolve("device.json")).getAsJsonObject();
        for (String name : new String[] {"deviceId", "deviceIp", "deviceVersion", "schoolId"}) {
            result.addProperty(name, text(info, name));
        }
        return reply(200, "ok", "result", result);
    }

    static JsonObject devices() throws IOException {
        Path file = kept.resolve("devices.json");
        return Files.exists(file) ? read(file).getAsJsonObject() : new JsonObject();
    }

    static JsonObject reply(int code, String message, String key, JsonElement payload) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (key != null) {
            answer.add(key, payload);
        }
        return answer;
    }

    static JsonElement read(Path file) throws IOException {
        return GSON.fromJson(Files.readString(file), JsonElement.class);
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return fields;
    }
}
