// Stands in for the Google APIs the app calls (the Proximity Beacon API is shut down): Cloud Resource
// Manager v1beta1 "projects" list and Proximity Beacon v1beta1 "eidparams", "beacons/{name}" get,
// "{name}:activate", "{name}:deactivate" and "beacons:register". Plain HTTP on 127.0.0.1 with a free port;
// projects and registered beacons are kept in memory. EID registrations are checked as the resolver does:
// the initial EID must follow from the beacon's public key, this server's key pair, K and the clock.
package com.midarel.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.sample.libeddystoneeidr.EddystoneEidrGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Use: {@code GoogleApiServer s = new GoogleApiServer().start();} (sets the system property
 * google.api.server to {@link #getUrl()}), then {@link #stop()}. It starts with one project
 * "beacon-project"; {@link #clearProjects()} leaves none, {@link #setForcedStatus(int)} (e.g. 403)
 * answers every request with that error until set back to 0. Requests without a Bearer token get 401.
 */
public class GoogleApiServer {
    public static final String PROPERTY = "google.api.server";
    public static final int MIN_ROTATION_EXPONENT = 10;
    public static final int MAX_ROTATION_EXPONENT = 15;
    private static final String[] ID_TYPES = {"", "IBEACON", "", "EDDYSTONE", "EDDYSTONE_EID", "ALTBEACON"};
    private static final byte[] BASE_POINT = new byte[32];

    static {
        BASE_POINT[0] = 9;
    }

    private final byte[] servicePrivateKey = new byte[32];
    private final byte[] servicePublicKey;
    private final Map<String, String> projects = new LinkedHashMap<>();
    private final Map<String, JsonObject> beacons = new LinkedHashMap<>();
    private final Map<String, String> beaconProjects = new LinkedHashMap<>();
    private final Map<String, byte[]> identityKeys = new LinkedHashMap<>();
    private volatile int forcedStatus;
    private HttpServer server;

    public GoogleApiServer() {
        new SecureRandom().nextBytes(servicePrivateKey);
        servicePublicKey = EddystoneEidrGenerator.x25519(servicePrivateKey, BASE_POINT);
        addProject("beacon-project", "Beacon Project");
    }

    public synchronized GoogleApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Both APIs share this one context on one port here, whereas the real Resource Manager and
        // Proximity Beacon APIs are served from two separate HTTPS hosts.
        server.createContext("/v1beta1/", this::handle);
        server.start();
        System.setProperty(PROPERTY, getUrl());
        return this;
    }

    /** Not synchronized: the request handlers take this lock while stop waits for them. */
    public void stop() {
        if (server != null) {
            if (getUrl().equals(System.getProperty(PROPERTY))) {
                System.clearProperty(PROPERTY);
            }
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** 0 = answer normally; any HTTP error code = answer every request with it. */
    public void setForcedStatus(int status) {
        forcedStatus = status;
    }

    public synchronized void addProject(String projectId, String name) {
        projects.put(projectId, name);
    }

    public synchronized void clearProjects() {
        projects.clear();
    }

    /** Registers an Eddystone-UID beacon (no EID) in a project, as if done before. */
    public synchronized void putBeacon(String projectId, String uidHex, String status) {
        String name = "beacons/3!" + uidHex.toLowerCase();
        JsonObject beacon = new JsonObject();
        beacon.addProperty("beaconName", name);
        beacon.add("advertisedId", advertisedId("EDDYSTONE", hexToBytes(uidHex)));
        beacon.addProperty("status", status);
        beacons.put(name, beacon);
        beaconProjects.put(name, projectId);
    }

    /** The stored beacon ("beacons/3!{hex}"), or null. */
    public synchronized JsonObject getBeacon(String beaconName) {
        JsonObject beacon = beacons.get(beaconName);
        return beacon == null ? null : beacon.deepCopy();
    }

    /** The identity key the resolver derived when the beacon was registered for EID, or null. */
    public synchronized byte[] getIdentityKey(String beaconName) {
        return identityKeys.get(beaconName);
    }

    public byte[] getServicePublicKey() {
        return servicePublicKey.clone();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/v1beta1/".length());
            String projectId = queryParameter(exchange, "projectId");
            boolean post = "POST".equals(exchange.getRequestMethod());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any header that starts with "Bearer " passes here, whatever the token, while the
            // real Google APIs check the OAuth token and answer 401 to one that is not valid or
            // has expired.
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(exchange, 401, "UNAUTHENTICATED");
            } else if (forcedStatus != 0) {
                error(exchange, forcedStatus, "FORCED");
            } else if (!post && path.equals("projects")) {
                listProjects(exchange);
            } else if (!post && path.equals("eidparams")) {
                JsonObject params = new JsonObject();
                params.addProperty("serviceEcdhPublicKey", Base64.getEncoder().encodeToString(servicePublicKey));
                params.addProperty("minRotationPeriodExponent", MIN_ROTATION_EXPONENT);
                params.addProperty("maxRotationPeriodExponent", MAX_ROTATION_EXPONENT);
                send(exchange, 200, params);
            } else if (!path.startsWith("beacons") || !hasProject(projectId)) {
                error(exchange, path.startsWith("beacons") ? 403 : 404,
                        path.startsWith("beacons") ? "PERMISSION_DENIED" : "NOT_FOUND");
            } else if (post && path.equals("beacons:register")) {
                register(exchange, projectId);
            } else if (post && (path.endsWith(":activate") || path.endsWith(":deactivate"))) {
                String name = path.substring(0, path.lastIndexOf(':'));
                String status = path.endsWith(":activate") ? "ACTIVE" : "INACTIVE";
                if (setStatus(exchange, name, projectId, status)) {
                    send(exchange, 200, new JsonObject());
                }
            } else if (!post) {
                JsonObject beacon = lookUp(exchange, path, projectId);
                if (beacon != null) {
                    send(exchange, 200, beacon);
                }
            } else {
                error(exchange, 404, "NOT_FOUND");
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "INVALID_ARGUMENT");
        } finally {
            exchange.close();
        }
    }

    private synchronized void listProjects(HttpExchange exchange) throws IOException {
        JsonObject response = new JsonObject();
        // The API leaves the list out when the account has no project.
        if (!projects.isEmpty()) {
            // The real projects.list pages its results (pageSize, pageToken, nextPageToken) and
            // takes a filter; this stub ignores every query parameter and always returns all
            // projects in a single page with no nextPageToken.
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> entry : projects.entrySet()) {
                JsonObject project = new JsonObject();
                // The project number here is worked out from the hash of the project id, whereas
                // the real Resource Manager assigns its own numbers, which have no relation to the
                // id.
                project.addProperty("projectNumber", String.valueOf(entry.getKey().hashCode() & 0x7fffffff));
                project.addProperty("projectId", entry.getKey());
                project.addProperty("lifecycleState", "ACTIVE");
                project.addProperty("name", entry.getValue());
                list.add(project);
            }
            response.add("projects", list);
        }
        send(exchange, 200, response);
    }

    private synchronized boolean hasProject(String projectId) {
        return projectId != null && projects.containsKey(projectId);
    }

    private synchronized JsonObject lookUp(HttpExchange exchange, String name, String projectId) throws IOException {
        JsonObject beacon = beacons.get(name);
        if (beacon == null) {
            error(exchange, 404, "NOT_FOUND");
            return null;
        }
        if (!projectId.equals(beaconProjects.get(name))) {
            error(exchange, 403, "PERMISSION_DENIED");
            return null;
        }
        return beacon;
    }

    private synchronized boolean setStatus(HttpExchange exchange, String name, String projectId, String status)
            throws IOException {
        JsonObject beacon = lookUp(exchange, name, projectId);
        if (beacon != null) {
            beacon.addProperty("status", status);
        }
        return beacon != null;
    }

    private synchronized void register(HttpExchange exchange, String projectId) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject advertised = request.getAsJsonObject("advertisedId");
        int type = Arrays.asList(ID_TYPES).indexOf(advertised.get("type").getAsString());
        byte[] id = Base64.getMimeDecoder().decode(advertised.get("id").getAsString());
        if (type <= 0 || id.length == 0) {
            error(exchange, 400, "INVALID_ARGUMENT");
            return;
        }
        String name = "beacons/" + type + "!" + toHex(id);
        if (beacons.containsKey(name)) {
            error(exchange, 409, "ALREADY_EXISTS");
            return;
        }
        JsonObject beacon = new JsonObject();
        beacon.addProperty("beaconName", name);
        beacon.add("advertisedId", advertisedId(ID_TYPES[type], id));
        beacon.addProperty("status", request.has("status") ? request.get("status").getAsString() : "ACTIVE");
        JsonObject eid = request.getAsJsonObject("ephemeralIdRegistration");
        if (eid != null) {
            byte[] ik = checkEid(eid);
            if (ik == null) {
                error(exchange, 400, "INVALID_ARGUMENT");
                return;
            }
            identityKeys.put(name, ik);
            beacon.add("ephemeralIdRegistration", eid.deepCopy());
        }
        beacons.put(name, beacon);
        beaconProjects.put(name, projectId);
        send(exchange, 200, beacon);
    }

    /** The identity key when the registration holds together, else null. */
    private byte[] checkEid(JsonObject eid) {
        Base64.Decoder decoder = Base64.getMimeDecoder();
        byte[] service = decoder.decode(eid.get("serviceEcdhPublicKey").getAsString());
        byte[] beaconKey = decoder.decode(eid.get("beaconEcdhPublicKey").getAsString());
        int exponent = eid.get("rotationPeriodExponent").getAsInt();
        long clock = Long.parseLong(eid.get("initialClockValue").getAsString());
        byte[] initialEid = decoder.decode(eid.get("initialEid").getAsString());
        if (!Arrays.equals(service, servicePublicKey) || beaconKey.length != 32
                || exponent < 0 || exponent > 15) {
            return null;
        }
        byte[] ik = EddystoneEidrGenerator.computeIdentityKey(
                EddystoneEidrGenerator.x25519(servicePrivateKey, beaconKey), servicePublicKey, beaconKey);
        return Arrays.equals(EddystoneEidrGenerator.computeEid(ik, exponent, (int) clock), initialEid) ? ik : null;
    }

    private static JsonObject advertisedId(String type, byte[] id) {
        JsonObject advertised = new JsonObject();
        advertised.addProperty("type", type);
        advertised.addProperty("id", Base64.getEncoder().encodeToString(id));
        return advertised;
    }

    private static String queryParameter(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /**
     * Real Google API error bodies also carry a human-readable "message" beside code and status;
     * this stub sends only code and status, so code that reads the message gets nothing here.
     */
    private static void error(HttpExchange exchange, int code, String status) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("status", status);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(exchange, code, body);
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
