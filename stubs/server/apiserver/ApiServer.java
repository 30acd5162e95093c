/*
 * Stand-in for the app's API server, which can't be had here. A small working replacement on
 * 127.0.0.1 only: it answers every method the app posts (form parameters, JSON answers) from its
 * own state (devices, tokens, logins, analyses, purchases) and from its data file data.json
 * (per account: nodes with titles and the people in them). Photo urls point at the server itself,
 * which answers them all with one placeholder image.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    /** A registered device, by did. */
    public static class Device {
        public String type = "free";
        public String token;
        public final Map<String, String> purchases = new HashMap<>();
        /** Per logged-in account, what its next getdata answers: "process", "refresh" or "cache". */
        final Map<String, String> analyses = new HashMap<>();
    }

    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final JSONObject data;
    private final byte[] photo;
    private final String redirect;

    /** Port 0 takes a free one; redirect, when not null, is the package register sends the app to. */
    public ApiServer(int port, String redirect) throws IOException, JSONException {
        this.redirect = redirect;
        data = new JSONObject(new String(read(ApiServer.class.getResourceAsStream("data.json")), StandardCharsets.UTF_8));
        photo = read(ApiServer.class.getResourceAsStream("photo.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (method.startsWith("photo/")) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            body = photo;
        } else {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            try {
                body = answer(method, form).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String method, Map<String, String> form) throws JSONException {
        String did = form.containsKey("did") && !form.get("did").isEmpty() ? form.get("did") : UUID.randomUUID().toString();
        Device device = devices.computeIfAbsent(did, d -> new Device());
        switch (method) {
            case "device/register":
                JSONObject registered = new JSONObject().put("did", did).put("ads", !device.type.equals("premium")).put("type", device.type);
                if (redirect != null) registered.put("redirect", redirect);
                return ok(registered);
            case "device/token":
                if (!form.containsKey("token")) return error("No token was given.");
                device.token = form.get("token");
                return ok(new JSONObject());
            case "payment/save":
                if (isEmpty(form.get("invoice")) || isEmpty(form.get("token"))) return error("The purchase could not be verified.");
                device.purchases.put(form.get("invoice"), form.get("sku"));
                device.type = "premium";
                return ok(new JSONObject()).put("message", message("Thank you, your subscription is active."));
        }
        String[] parts = method.split("/");
        JSONObject account = parts.length == 2 ? data.optJSONObject(parts[0]) : null;
        if (account == null) return error("Unknown method " + method + ".");
        JSONArray nodes = account.getJSONArray("nodes");
        String analysis = device.analyses.get(parts[0]);
        switch (parts[1]) {
            case "login":
                if (isEmpty(form.get("username")) || isEmpty(form.get("password"))) return error("Please enter your username and password.");
                device.analyses.put(parts[0], "process");
                return ok(new JSONObject());
            case "logout":
                device.analyses.remove(parts[0]);
                return ok(new JSONObject());
            case "getdata":
                if (analysis == null) return ok(new JSONObject().put("status", "login"));
                if (analysis.equals("process")) {
                    device.analyses.put(parts[0], "refresh");
                    return ok(new JSONObject().put("status", "process").put("message", new JSONObject().put("text", "Your " + parts[0] + " account is being analysed. Please come back in a minute.")));
                }
                device.analyses.put(parts[0], "cache");
                if (analysis.equals("cache")) return ok(new JSONObject().put("status", "cache"));
                JSONArray rows = new JSONArray();
                for (int i = 0; i < nodes.length(); i++) {
                    JSONArray people = nodes.getJSONObject(i).getJSONArray("people");
                    JSONArray photos = new JSONArray();
                    for (int j = 0; j < Math.min(5, people.length()); j++) {
                        photos.put(new JSONObject().put("photo", photoUrl(people.getString(j))));
                    }
                    rows.put(new JSONObject().put("title", nodes.getJSONObject(i).getString("title"))
                            .put("count", String.valueOf(people.length())).put("url", parts[0] + "/list/" + i).put("liste", photos));
                }
                return ok(new JSONObject().put("status", "refresh").put("nodes", rows));
            case "getlist":
                if (analysis == null) return error("Please log in to your " + parts[0] + " account.");
                int index;
                try {
                    index = Integer.parseInt(form.get("index"));
                } catch (NumberFormatException e) {
                    index = -1;
                }
                if (index < 0 || index >= nodes.length()) return error("No such list.");
                JSONArray list = new JSONArray();
                JSONArray people = nodes.getJSONObject(index).getJSONArray("people");
                for (int j = 0; j < people.length(); j++) {
                    list.put(new JSONObject().put("name", people.getString(j)).put("photo", photoUrl(people.getString(j))));
                }
                return ok(new JSONObject().put("list", list));
        }
        return error("Unknown method " + method + ".");
    }

    private String photoUrl(String name) {
        try {
            return url() + "photo/" + URLEncoder.encode(name, "UTF-8") + ".png";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("result", "ok").put("data", data);
    }

    private static JSONObject message(String text) throws JSONException {
        return new JSONObject().put("text", text).put("button", "OK");
    }

    private static JSONObject error(String text) throws JSONException {
        return new JSONObject().put("result", "error").put("message", message(text));
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
