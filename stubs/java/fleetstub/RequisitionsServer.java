/*
 * Stand-in for the app's requisitions server, which can't be had here. It answers the API that the
 * app calls under /site/apiv1/ and serves the profile pictures, on the JDK's own HTTP server, from
 * its users and locations in fleetstub/data.json; requisitions live in memory.
 */
package fleetstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class RequisitionsServer {

    public static final String PENDING = "151", APPROVED = "251", REJECTED = "651";
    private static final String API = "/site/apiv1/";
    private static final String PICTURES = "/site/dist/uploads/profile/";
    private static final String[] REQUIRED = {"pickup_date", "pickup_time", "pickup_location",
            "drop_date", "drop_time", "drop_location", "driver_required", "comment"};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("H:m[:s]");

    private final HttpServer server;
    private final List<JSONObject> users = new ArrayList<>();
    private final JSONArray locations;
    private final byte[] picture;
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, JSONObject> refreshTokens = new HashMap<>();
    private final List<JSONObject> requisitions = new ArrayList<>();
    private long tokenLifetimeMillis;
    private volatile boolean available = true;
    private int nextReference = 1001;

    private static class Session {
        final JSONObject user;
        final long expiresAt;

        Session(JSONObject user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Listens on this machine's loopback address; port 0 takes a free one.
     */
    public RequisitionsServer(int port, long tokenLifetimeMillis) throws IOException, JSONException {
        this.tokenLifetimeMillis = tokenLifetimeMillis;
        JSONObject data = new JSONObject(new String(read("data.json"), StandardCharsets.UTF_8));
        JSONArray userArray = data.getJSONArray("users");
        for (int i = 0; i < userArray.length(); i++) {
            users.add(userArray.getJSONObject(i));
        }
        locations = data.getJSONArray("locations");
        picture = read("profile.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = RequisitionsServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The address to give the app as its host setting.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * How long the tokens issued from now on stay valid.
     */
    public synchronized void setTokenLifetime(long millis) {
        tokenLifetimeMillis = millis;
    }

    /**
     * While false, the API answers every call with HTTP 503, as a server under maintenance does.
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * A copy of the stored requisitions.
     */
    public synchronized List<JSONObject> requisitions() {
        return new ArrayList<>(requisitions);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(PICTURES)) {
                servePicture(exchange, path.substring(PICTURES.length()));
            } else if (path.startsWith(API) && !available) {
                send(exchange, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(API)) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, "application/json",
                        answer(exchange, path.substring(API.length()), body).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 200, "application/json",
                    "{\"status\":\"fail\",\"code\":\"400\",\"message\":\"Bad request\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void servePicture(HttpExchange exchange, String file) throws IOException {
        for (JSONObject user : users) {
            if (!file.isEmpty() && file.equals(user.optString("users_profile_img"))) {
                send(exchange, 200, "image/png", picture);
                return;
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(HttpExchange exchange, String endpoint, String body) throws JSONException {
        String auth = exchange.getRequestHeaders().getFirst("Auth");
        auth = auth == null ? "" : auth;
        if (endpoint.equals("SuperauthAPI/login")) {
            Map<String, String> form = parseForm(body);
            for (JSONObject user : users) {
                if (user.getString("users_username").equals(form.get("username"))
                        && user.getString("password").equals(form.get("password"))) {
                    return success(issueTokens(user));
                }
            }
            return fail("401", "Invalid employee ID or password");
        }
        if (endpoint.equals("SuperauthAPI/validateToken")) {
            JSONObject user = auth.startsWith("Refresh ") ? refreshTokens.get(auth.substring(8)) : null;
            return user == null ? fail("401", "Invalid refresh token") : success(issueTokens(user));
        }
        if (endpoint.equals("RequisitionsAPI/requisitionsLocation")) {
            // The app asks for the locations without a token.
            return success(locations);
        }
        JSONObject user;
        if (endpoint.equals("RequisitionsAPI/requisitionsCreate") && auth.startsWith("Refresh ")) {
            user = refreshTokens.get(auth.substring(8));
        } else {
            Session session = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (session != null && session.expiresAt <= System.currentTimeMillis()) {
                return fail("199", "Token expired");
            }
            user = session == null ? null : session.user;
        }
        if (user == null) {
            return fail("401", "Invalid token");
        }
        if (endpoint.equals("RequisitionsAPI/requisitionsProfile")) {
            JSONObject profile = new JSONObject();
            for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.startsWith("users_")) {
                    profile.put(key, user.get(key));
                }
            }
            return success(profile);
        }
        if (endpoint.startsWith("RequisitionsAPI/requisitionsViewDown/ALL/0/0/")) {
            String status = statusCode(endpoint.substring(endpoint.lastIndexOf('/') + 1));
            JSONArray list = new JSONArray();
            for (JSONObject requisition : requisitions) {
                if (requisition.getString("request_status").equals(status)
                        && manages(user, requisition)) {
                    list.put(requisition);
                }
            }
            return success(new JSONObject().put("requisitions", list).put("total", String.valueOf(list.length())));
        }
        if (endpoint.equals("RequisitionsAPI/requisitionsViewMy")) {
            JSONArray list = new JSONArray();
            for (JSONObject requisition : requisitions) {
                if (requisition.getString("requisites_data_user_created").equals(user.getString("users_username"))) {
                    list.put(requisition);
                }
            }
            return success(new JSONObject().put("requisitions", list).put("total", String.valueOf(list.length())));
        }
        if (endpoint.equals("RequisitionsAPI/requisitionsCreate")) {
            return create(user, new JSONObject(body));
        }
        if (endpoint.equals("RequisitionsAPI/requisitionsARDown")) {
            return decide(user, new JSONObject(body));
        }
        return fail("404", "Unknown endpoint");
    }

    private JSONObject create(JSONObject user, JSONObject form) throws JSONException {
        for (String key : REQUIRED) {
            if (form.optString(key).isEmpty()) {
                return fail("400", "Missing " + key);
            }
        }
        JSONObject requisition = new JSONObject();
        try {
            requisition.put("pickup_date", LocalDate.parse(form.getString("pickup_date"), DATE).toString());
            requisition.put("drop_date", LocalDate.parse(form.getString("drop_date"), DATE).toString());
            requisition.put("pickup_time", LocalTime.parse(form.getString("pickup_time"), TIME).format(DateTimeFormatter.ISO_LOCAL_TIME));
            requisition.put("drop_time", LocalTime.parse(form.getString("drop_time"), TIME).format(DateTimeFormatter.ISO_LOCAL_TIME));
        } catch (RuntimeException e) {
            return fail("400", "Invalid date or time");
        }
        String reference = "RQ" + nextReference++;
        requisition.put("requisites_ref_idkey", reference)
                .put("requisites_data_user_created", user.getString("users_username"))
                .put("first_name", user.getString("users_first_name"))
                .put("last_name", user.getString("users_last_name"))
                .put("profile_img", user.getString("users_profile_img"))
                .put("profile_img_thumb", user.getString("users_profile_img_thumb"))
                .put("request_status", PENDING)
                .put("request_level", "1")
                .put("pickup_location", form.getString("pickup_location"))
                .put("drop_location", form.getString("drop_location"))
                .put("location", form.getString("pickup_location"))
                .put("driver_required", form.getString("driver_required"))
                .put("driver_gender", form.optString("driver_gender"))
                .put("comment", form.getString("comment"));
        requisitions.add(requisition);
        return success(new JSONObject().put("ref_idkey", reference));
    }

    private JSONObject decide(JSONObject user, JSONObject form) throws JSONException {
        String reference = form.optString("ref_idkey");
        for (JSONObject requisition : requisitions) {
            if (!requisition.getString("requisites_ref_idkey").equals(reference)) {
                continue;
            }
            if (!requisition.getString("request_status").equals(PENDING) || !manages(user, requisition)) {
                return fail("403", "Not a pending requisition of yours to decide");
            }
            String approval = form.optString("approval");
            if (approval.equals("accept")) {
                requisition.put("request_status", APPROVED);
            } else if (approval.equals("reject")) {
                requisition.put("request_status", REJECTED);
            } else if (approval.equals("delete")) {
                requisitions.remove(requisition);
            } else {
                return fail("400", "Unknown approval " + approval);
            }
            return success(new JSONObject().put("ref_idkey", reference));
        }
        return fail("404", "No requisition " + reference);
    }

    private boolean manages(JSONObject manager, JSONObject requisition) throws JSONException {
        for (JSONObject user : users) {
            if (user.getString("users_username").equals(requisition.getString("requisites_data_user_created"))) {
                return user.getString("users_manager_user_id").equals(manager.getString("users_id"));
            }
        }
        return false;
    }

    private static String statusCode(String name) {
        switch (name) {
            case "PENDING":
                return PENDING;
            case "APPROVED":
                return APPROVED;
            case "REJECTED":
                return REJECTED;
            default:
                return name;
        }
    }

    private JSONObject issueTokens(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        tokens.put(token, new Session(user, System.currentTimeMillis() + tokenLifetimeMillis));
        refreshTokens.put(refreshToken, user);
        return new JSONObject().put("token", token).put("refresh_token", refreshToken)
                .put("group_details", new JSONObject().put("alias", user.getString("group")));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JSONObject success(Object data) throws JSONException {
        return new JSONObject().put("status", "success").put("data", data);
    }

    private static JSONObject fail(String code, String message) throws JSONException {
        return new JSONObject().put("status", "fail").put("code", code).put("message", message);
    }
}
