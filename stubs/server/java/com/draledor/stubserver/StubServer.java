/*
 * Replacement for the app's backend server, used by the tests (started in-process with
 * StubServer.start(port)) and by the README start command (main). It keeps everything in memory,
 * seeded from stubs/server/data.json: what the app posts is stored, given ids and versions, and
 * returned by the GET endpoints; nothing is a canned reply. Plain JDK HttpServer + Jackson.
 *
 * Auth model: every request carries "Authorization" (expectedAuthorization, or any "Basic ..."
 * value when that is null). POST /device/connect {code, source} with a known sign-in code answers
 * {"authorized":"Success"} and a SESSION cookie bound to that user. Every /user/** request needs
 * that cookie (none or unknown: 401; user's devices revoked: 403); {uid} "-" is the session's user,
 * and a uid that is neither that user nor one of its dependents gets 403.
 */
package com.draledor.stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The 14 keys of GET /user/{uid}/last-received. */
    static final String[] LAST_RECEIVED_KEYS = {"journal", "event", "symptom", "daily", "appointment",
            "emergencyOrProviderContact", "morningScale", "eveningScale-definition", "related-accounts",
            "fragment_profile", "symptom-definitions", "events-definitions", "devHistory", "developmentalHistoryJson"};

    static final ObjectMapper JSON = new ObjectMapper();
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Required Authorization header value; null accepts any value starting with "Basic ". */
    public volatile String expectedAuthorization;

    private final int port;
    private final File dataFile;
    private HttpServer http;
    private Thread owner;

    // ---- state, guarded by this ----
    private JsonNode seed;
    private final Map<String, ObjectNode> profiles = new HashMap<>();
    /** uid -> bucket (journal, event, symptom, daily, formtype, appointment, ...) -> id -> item */
    private final Map<String, Map<String, Map<String, ObjectNode>>> store = new HashMap<>();
    private final Map<String, Map<String, Instant>> lastReceived = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> revokedSessions = new HashSet<>();
    private final Map<String, List<ObjectNode>> devices = new HashMap<>();
    private ObjectNode appVersion;
    private Instant lastStamp = Instant.EPOCH;
    private int fileCounter;

    public StubServer(int port, File dataFile) {
        this.port = port;
        this.dataFile = dataFile;
    }

    // =========================================================================================
    // Public API for tests
    // =========================================================================================

    /** Starts a server on 127.0.0.1:port seeded from stubs/server/data.json (relative to the working
     *  directory); returns the running instance when this class already started one on that port.
     *  A server that another class loader (another Robolectric sandbox) started on the port is
     *  stopped first, so the new one starts freshly seeded. */
    public static StubServer start(int port) {
        return start(port, new File("stubs/server/data.json"));
    }

    public static synchronized StubServer start(int port, File dataFile) {
        StubServer running = RUNNING.get(port);
        if (running != null) return running;
        String ownerName = "stub-server-owner-" + port;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.getName().equals(ownerName)) continue;
            t.interrupt(); // the owner thread of a server from another class loader stops it
            try {
                t.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        StubServer server = new StubServer(port, dataFile);
        try {
            server.reset();
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        server.owner = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                server.stop();
            }
        }, ownerName);
        server.owner.setDaemon(true);
        server.owner.start();
        RUNNING.put(port, server);
        return server;
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (RUNNING.get(port) == this) RUNNING.remove(port);
        }
        if (http != null) http.stop(0);
        if (owner != null && owner != Thread.currentThread()) owner.interrupt();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Stored items of one uid and kind (journal, event, symptom, formtype, daily, appointment,
     *  emergencyOrProviderContact, file, trackedSymptoms, onboarding-answers), oldest first, as copies. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> assessments(String uid, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (ObjectNode item : bucket(uid, type).values()) out.add(JSON.convertValue(item, Map.class));
        return out;
    }

    /** E9 as another person signed in as "by" would post it: stores the items for uid and answers
     *  [{id, version}] in order. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> postAs(String uid, String by, List<Map<String, Object>> items) {
        return JSON.convertValue(postItems(uid, by, (ArrayNode) JSON.valueToTree(items), null), List.class);
    }

    /** The stored profile of a uid (copy), or null. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> profile(String uid) {
        ObjectNode p = profiles.get(uid);
        return p == null ? null : JSON.convertValue(p, Map.class);
    }

    /** Forgets the user's devices; later requests from the user's current sessions get 403. */
    public synchronized void revokeDevices(String uid) {
        devices.remove(uid);
        for (Map.Entry<String, String> s : sessions.entrySet()) {
            if (s.getValue().equals(uid)) revokedSessions.add(s.getKey());
        }
    }

    /** Drops every session; later /user/** requests get 401 until /device/connect is called again. */
    public synchronized void expireSessions() {
        sessions.clear();
        revokedSessions.clear();
    }

    /** Stores an item for uid as another client (the web portal) would post it; returns its id. */
    public synchronized String post(String uid, Map<String, Object> item) {
        ArrayNode items = NODES.arrayNode();
        items.add(JSON.valueToTree(item));
        return postItems(uid, uid, items, null).get(0).path("id").asText();
    }

    /** Replaces the user's sign-in code; the old one is refused from now on. */
    public synchronized void changeCode(String uid, String code) {
        ObjectNode codes = (ObjectNode) seed.path("codes");
        for (Iterator<Map.Entry<String, JsonNode>> it = codes.fields(); it.hasNext(); ) {
            if (it.next().getValue().asText().equals(uid)) it.remove();
        }
        codes.put(code, uid);
    }

    public synchronized void setAppVersion(String version, boolean mandatory) {
        appVersion.put("version", version);
        appVersion.put("mandatory", mandatory);
        appVersion.put("last-update", format(stamp()));
    }

    /** Sets (null: removes) the colour of a chart legend item until the next reset. */
    public synchronized void setLegendColor(String id, String color) {
        for (JsonNode item : seed.path("chartLegend")) {
            if (item.path("id").asText().equals(id)) ((ObjectNode) item).put("color", color);
        }
    }

    /** Back to the state read from data.json: stored data, files, sessions and devices are dropped
     *  (the onboarding answers of data.json are stored again);
     *  every last-received timestamp is set to now (except "daily", which starts at the epoch). */
    public synchronized void reset() {
        try {
            seed = JSON.readTree(dataFile);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile.getAbsolutePath(), e);
        }
        profiles.clear();
        store.clear();
        lastReceived.clear();
        files.clear();
        fileTypes.clear();
        sessions.clear();
        revokedSessions.clear();
        devices.clear();
        fileCounter = 0;
        Instant now = stamp();
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("profiles").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            ObjectNode profile = e.getValue().deepCopy();
            profiles.put(e.getKey(), profile);
            Map<String, Instant> times = new LinkedHashMap<>();
            for (String key : LAST_RECEIVED_KEYS) times.put(key, key.equals("daily") ? Instant.EPOCH : now);
            lastReceived.put(e.getKey(), times);
            if (profile.hasNonNull("picture")) putFile(profile.get("picture").asText(), placeholderPng(), "image/png");
        }
        appVersion = seed.path("appVersion").deepCopy();
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("onboardingAnswers").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            for (JsonNode answer : e.getValue()) storeOnboardingAnswer(e.getKey(), answer);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start(port);
        System.out.println("stub server listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // =========================================================================================
    // HTTP plumbing
    // =========================================================================================

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static final class Request {
        String method, path, uid;
        Map<String, String> query;
        byte[] body;
        String contentType;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getRawPath();
            req.query = parseQuery(ex.getRequestURI().getRawQuery());
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            req.body = readAll(ex.getRequestBody());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String sid = sessionId(ex.getRequestHeaders().get("Cookie"));
            synchronized (this) {
                reply = route(req, auth, sid);
            }
        } catch (JsonProcessingException e) {
            reply = error(400, "bad JSON: " + e.getOriginalMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply route(Request req, String auth, String sid) throws IOException {
        String expected = expectedAuthorization;
        if (auth == null || (expected == null ? !auth.startsWith("Basic ") : !expected.equals(auth))) {
            return error(401, "missing or wrong Authorization header");
        }
        String m = req.method, path = req.path;
        if (path.equals("/device/connect") && m.equals("POST")) return connect(req);
        if (path.equals("/app/android") && m.equals("GET")) return json(200, appVersion);
        // The help video and guide, served from the files beside data.json.
        String asset = path.startsWith("/bundles/mentisbase/assets/") ? path.substring("/bundles/mentisbase/assets/".length()) : "";
        String assetType = asset.equals("Jake.mp4") ? "video/mp4" : asset.equals("JakeGuide.pdf") ? "application/pdf" : null;
        if (assetType != null && m.equals("GET")) {
            File file = new File(dataFile.getParentFile(), asset);
            return file.isFile() ? new Reply(200, assetType, Files.readAllBytes(file.toPath())) : error(404, "no " + asset);
        }
        String[] p = path.split("/");
        if (p.length < 4 || !p[0].isEmpty() || !p[1].equals("user")) return error(404, "no such path");

        // /user/{uid}/...: session, revocation, and uid checks
        String me = sid == null ? null : sessions.get(sid);
        if (me == null) return error(401, "no session");
        if (revokedSessions.contains(sid)) return error(403, "devices revoked");
        String uid = decode(p[2]);
        if (uid.equals("-")) uid = me;
        if (!uid.equals(me) && !dependentsOf(me).contains(uid)) return error(403, "not your account");
        req.uid = uid;
        String what = p[3];
        boolean get = m.equals("GET"), post = m.equals("POST");

        if (get && p.length == 4) {
            switch (what) {
                case "profile": return json(200, profiles.containsKey(uid) ? profiles.get(uid) : NODES.objectNode());
                case "devices": return json(200, NODES.arrayNode().addAll(devicesOf(uid)));
                case "relatedaccounts": return json(200, prune(relatedAccounts(uid)));
                case "assessments": return getAssessments(req);
                case "treatment-list": return json(200, seed.path("treatmentList"));
                case "symptom-definitions": return json(200, NODES.objectNode().set("symptom", withUid(seed.path("symptomDefinitions"), uid)));
                case "events-definitions": return json(200, withUid(seed.path("eventDefinitions"), uid));
                case "frequent-events": return json(200, frequentEvents(uid));
                case "onboarding-answers": return json(200, NODES.arrayNode().addAll(bucket(uid, "onboarding-answers").values()));
                case "todo": return json(200, todo(uid, req.query.get("timestamp")));
                case "last-received": return json(200, lastReceivedOf(uid));
                case "scale-definitions": return json(200, prune(scaleDefinitions(uid, req.query.get("scaleType"))));
                case "mobile-chart": return json(200, prune(chart(uid, req.query.get("endDate"))));
                case "picture": return picture(uid);
                default: return error(404, "no such path");
            }
        }
        if (get && p.length == 5 && (what.equals("picture-file") || what.equals("file"))) {
            String key = "/user/" + uid + "/" + what + "/" + decode(p[4]);
            return files.containsKey(key) ? new Reply(200, fileTypes.get(key), files.get(key)) : error(404, "no such file");
        }
        if (post && p.length == 4) {
            switch (what) {
                case "picture": return uploadPicture(req);
                case "assessments":
                    return isMultipart(req) ? uploadFile(req) : json(200, postItems(uid, me, asArray(req.body), null));
                case "events": return json(200, postItems(uid, me, asArray(req.body), "event"));
                case "trackedSymptoms": return trackedSymptoms(req);
                case "onboarding-answers": return onboardingAnswers(req);
                default: return error(404, "no such path");
            }
        }
        if (m.equals("DELETE") && p.length == 6 && what.equals("assessment")) return delete(uid, decode(p[4]));
        return error(404, "no such path");
    }

    // =========================================================================================
    // Endpoints
    // =========================================================================================

    /** E21: sign in with a device code. */
    private Reply connect(Request req) throws IOException {
        JsonNode body = req.body.length == 0 ? NODES.objectNode() : JSON.readTree(req.body);
        String uid = seed.path("codes").path(body.path("code").asText("")).asText(null);
        if (uid == null) return json(401, NODES.objectNode().put("authorized", "Failure"));
        byte[] raw = new byte[18];
        RANDOM.nextBytes(raw);
        String sid = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        sessions.put(sid, uid);
        ObjectNode device = NODES.objectNode();
        device.put("id", UUID.randomUUID().toString());
        device.put("uid", uid);
        device.put("source", body.path("source").asText(""));
        device.put("connected", format(stamp()));
        devices.computeIfAbsent(uid, k -> new ArrayList<>()).add(device);
        Reply reply = json(200, NODES.objectNode().put("authorized", "Success"));
        reply.headers.put("Set-Cookie", "SESSION=" + sid + "; Path=/; HttpOnly");
        return reply;
    }

    /** E5: the dependents of a caregiver, from its related accounts and their profiles. */
    private ArrayNode relatedAccounts(String uid) {
        ArrayNode out = NODES.arrayNode();
        for (JsonNode link : seed.path("relatedAccounts").path(uid)) {
            String dep = link.path("uid").asText();
            ObjectNode p = profiles.containsKey(dep) ? profiles.get(dep) : NODES.objectNode();
            ObjectNode d = out.addObject();
            d.put("uid", dep);
            d.put("firstName", p.path("name").path("first").asText(null));
            d.put("lastName", p.path("name").path("last").asText(null));
            d.set("relationship", link.path("relationship"));
            d.set("birthDate", p.path("birthDate"));
            d.set("studyStartDate", p.path("studyStartDate"));
        }
        return out;
    }

    private List<String> dependentsOf(String uid) {
        List<String> out = new ArrayList<>();
        for (JsonNode link : seed.path("relatedAccounts").path(uid)) out.add(link.path("uid").asText());
        return out;
    }

    private List<ObjectNode> devicesOf(String uid) {
        return devices.containsKey(uid) ? devices.get(uid) : Collections.<ObjectNode>emptyList();
    }

    /** E6/E7/E8: AssessmentGroup-like object with one array per requested kind. */
    private Reply getAssessments(Request req) {
        String kinds = req.query.get("assessments");
        if (kinds == null || kinds.isEmpty()) return error(400, "assessments parameter missing");
        Instant from = parseDate(req.query.get("startDate")), to = parseDate(req.query.get("endDate"));
        ObjectNode out = NODES.objectNode();
        List<String> wanted = new ArrayList<>();
        for (String k : kinds.split(",")) wanted.add(k.trim());
        if (wanted.contains("appointment") && !wanted.contains("emergencyOrProviderContact")) {
            wanted.add("emergencyOrProviderContact");
        }
        for (String kind : wanted) {
            ArrayNode list = out.putArray(kind);
            boolean dated = !kind.equals("emergencyOrProviderContact");
            for (ObjectNode item : bucket(req.uid, kind).values()) {
                Instant t = parseDate(item.path(kind.equals("appointment") && item.has("start-date") ? "start-date" : "timestamp").asText(null));
                if (dated && t != null && ((from != null && t.isBefore(from)) || (to != null && t.isAfter(to)))) continue;
                list.add(item);
            }
        }
        return json(200, out);
    }

    /** E9/E19: stores each element by its kind; answers [{id, version}] in posted order. */
    private ArrayNode postItems(String uid, String me, ArrayNode items, String forcedKind) {
        ArrayNode out = NODES.arrayNode();
        Instant now = stamp();
        for (JsonNode el : items) {
            ObjectNode item = el.isObject() ? ((ObjectNode) el).deepCopy() : NODES.objectNode().set("value", el);
            String kind = forcedKind != null ? forcedKind : kindOf(item);
            String id = item.path("id").asText("");
            ObjectNode old = null;
            if (!id.isEmpty()) {
                for (Map<String, ObjectNode> b : buckets(uid).values()) {
                    if (b.containsKey(id)) {
                        old = b.remove(id);
                        touch(uid, keyOf(kindOf(old), old), now);
                        break;
                    }
                }
            }
            if (old == null) id = UUID.randomUUID().toString();
            String version = old == null ? "1" : String.valueOf(parseInt(old.path("version").asText("0")) + 1);
            item.put("id", id);
            item.put("version", version);
            if (!item.hasNonNull("uid")) item.put("uid", uid);
            if (kind.equals("journal") || kind.equals("event")) {
                ObjectNode person = NODES.objectNode().put("name", nameOf(me)).put("id", me);
                if (!item.path("created").isObject() && old != null && old.path("created").isObject()) item.set("created", old.get("created"));
                if (!item.path("created").isObject()) item.putObject("created").put("timestamp", format(now));
                if (!((ObjectNode) item.get("created")).path("person").isObject()) ((ObjectNode) item.get("created")).set("person", person);
                ObjectNode updated = item.putObject("updated");
                updated.put("timestamp", format(now));
                updated.set("person", person.deepCopy());
                // Pictures attached to the entry: the uid's uploaded files (E10) that it names in
                // related-ids, given back as its assets.
                ArrayNode assets = item.putArray("assets");
                for (JsonNode related : item.path("related-ids")) {
                    ObjectNode file = bucket(uid, "file").get(related.path("id").asText());
                    if (file == null) continue;
                    assets.addObject().put("assetTitle", file.path("filename").asText())
                            .put("assetUrl", file.path("url").asText()).put("assetType", file.path("fileType").asText());
                }
            }
            bucket(uid, kind).put(id, item);
            touch(uid, keyOf(kind, item), now);
            out.addObject().put("id", id).put("version", version);
        }
        return out;
    }

    /** E4: removes an item of any kind; answers []. */
    private Reply delete(String uid, String id) {
        for (Map.Entry<String, Map<String, ObjectNode>> b : buckets(uid).entrySet()) {
            ObjectNode gone = b.getValue().remove(id);
            if (gone != null) touch(uid, keyOf(b.getKey(), gone), stamp());
        }
        return json(200, NODES.arrayNode());
    }

    /** E10: a multipart file assessment (parts type, fileType, note, timestamp, file). */
    private Reply uploadFile(Request req) throws IOException {
        Map<String, Multipart.Part> parts = Multipart.parse(req.body, req.contentType);
        Multipart.Part file = parts.get("file");
        if (file == null) return error(400, "part 'file' missing");
        String id = UUID.randomUUID().toString();
        String url = "/user/" + req.uid + "/file/" + id;
        putFile(url, file.data, file.contentType == null ? "application/octet-stream" : file.contentType);
        ObjectNode item = NODES.objectNode();
        item.put("id", id);
        item.put("version", "1");
        item.put("uid", req.uid);
        for (String name : new String[]{"type", "fileType", "note", "timestamp"}) {
            if (parts.containsKey(name)) item.put(name, parts.get(name).text());
        }
        item.put("filename", file.filename);
        item.put("url", url);
        bucket(req.uid, "file").put(id, item);
        ArrayNode out = NODES.arrayNode();
        out.addObject().put("id", id).put("version", "1");
        return json(200, out);
    }

    /** E3: profile picture (multipart part profilePic). */
    private Reply uploadPicture(Request req) throws IOException {
        if (!isMultipart(req)) return error(400, "multipart expected");
        Multipart.Part part = Multipart.parse(req.body, req.contentType).get("profilePic");
        if (part == null) return error(400, "part 'profilePic' missing");
        ObjectNode profile = profiles.get(req.uid);
        if (profile == null) return error(404, "no profile");
        String url = "/user/" + req.uid + "/picture-file/" + (++fileCounter) + ".png";
        putFile(url, part.data, part.contentType == null ? "image/png" : part.contentType);
        profile.put("picture", url);
        touch(req.uid, "fragment_profile", stamp());
        return json(200, NODES.objectNode().put("picture", url));
    }

    /** The uid's current profile picture: the file at its profile's picture path. */
    private Reply picture(String uid) {
        String path = profiles.containsKey(uid) ? profiles.get(uid).path("picture").asText(null) : null;
        return path != null && files.containsKey(path) ? new Reply(200, fileTypes.get(path), files.get(path)) : error(404, "no picture");
    }

    /** E20: {"dailyTrackerIds":[...]} replaces the uid's tracked symptoms; answers []. */
    private Reply trackedSymptoms(Request req) throws IOException {
        JsonNode body = JSON.readTree(req.body);
        if (body == null || !body.path("dailyTrackerIds").isArray()) return error(400, "dailyTrackerIds missing");
        Map<String, ObjectNode> b = bucket(req.uid, "trackedSymptoms");
        b.clear();
        ObjectNode item = NODES.objectNode();
        item.put("id", UUID.randomUUID().toString());
        item.put("uid", req.uid);
        item.put("timestamp", format(stamp()));
        item.set("dailyTrackerIds", body.get("dailyTrackerIds"));
        b.put(item.get("id").asText(), item);
        touch(req.uid, "eveningScale-definition", stamp());
        return json(200, NODES.arrayNode());
    }

    /** POST /user/{uid}/onboarding-answers: stores each element; answers the stored array.
     *  GET answers all the uid's stored answers ([] for a user who has not been onboarded). */
    private Reply onboardingAnswers(Request req) throws IOException {
        ArrayNode out = NODES.arrayNode();
        for (JsonNode el : asArray(req.body)) out.add(storeOnboardingAnswer(req.uid, el));
        return json(200, out);
    }

    private ObjectNode storeOnboardingAnswer(String uid, JsonNode el) {
        ObjectNode item = el.isObject() ? ((ObjectNode) el).deepCopy() : NODES.objectNode().set("value", el);
        if (!item.hasNonNull("id")) item.put("id", UUID.randomUUID().toString());
        item.put("uid", uid);
        item.put("timestamp", format(stamp()));
        bucket(uid, "onboarding-answers").put(item.get("id").asText(), item);
        return item;
    }

    /** E14: eventTypeIDs of the definitions, most used by this uid's stored events first (at most 6). */
    private ArrayNode frequentEvents(String uid) {
        final List<String> ids = new ArrayList<>();
        for (JsonNode d : seed.path("eventDefinitions")) ids.add(d.path("eventTypeID").asText());
        final Map<String, Integer> counts = new HashMap<>();
        for (ObjectNode e : bucket(uid, "event").values()) {
            String type = e.path("eventTypeID").asText("");
            if (!ids.contains(type)) type = type.split("-")[0];
            if (ids.contains(type)) counts.merge(type, 1, Integer::sum);
        }
        List<String> ranked = new ArrayList<>(ids);
        ranked.sort((a, b) -> counts.getOrDefault(b, 0) - counts.getOrDefault(a, 0)); // stable: ties keep definition order
        ArrayNode out = NODES.arrayNode();
        for (String id : ranked.subList(0, Math.min(6, ranked.size()))) out.add(id);
        return out;
    }

    /** E15: the uid's to-do items; "completed" is computed from what was stored on the day of T. */
    private ArrayNode todo(String uid, String timestamp) {
        Instant t = parseDate(timestamp);
        LocalDate day = (t == null ? Instant.now() : t).atZone(ZoneId.systemDefault()).toLocalDate();
        ArrayNode out = NODES.arrayNode();
        for (JsonNode item : seed.path("todo").path(uid)) {
            ObjectNode copy = ((ObjectNode) item).deepCopy();
            copy.put("uid", uid);
            String id = copy.path("id").asText("").toLowerCase();
            boolean done = copy.path("completed").asBoolean(false);
            if (id.equals("morningscale") || id.equals("eveningscale")) done = anyOn(uid, "daily", day, id.equals("morningscale") ? "morningScale" : "eveningScale", "scaleType");
            else if (id.equals("journal")) done = anyOn(uid, "journal", day, null, null);
            else if (id.equals("logevents") || id.equals("event")) done = anyOn(uid, "event", day, null, null);
            else if (id.equals("mood-report")) done = anyOn(uid, "event", day, "MOOD_REPORT", "eventTypeID");
            copy.put("completed", done);
            out.add(copy);
        }
        return out;
    }

    private boolean anyOn(String uid, String kind, LocalDate day, String value, String field) {
        for (ObjectNode item : bucket(uid, kind).values()) {
            if (value != null && !value.equals(item.path(field).asText(null))) continue;
            if (day.equals(localDay(item.path("timestamp").asText(null)))) return true;
        }
        return false;
    }

    /** E16: all 14 keys, each the last time that uid's data for the key changed. */
    private ObjectNode lastReceivedOf(String uid) {
        ObjectNode keys = NODES.objectNode();
        Map<String, Instant> times = lastReceived.get(uid);
        for (String key : LAST_RECEIVED_KEYS) {
            Instant t = times == null ? Instant.EPOCH : times.get(key);
            keys.putObject(key).put("timestamp", format(t));
        }
        return NODES.objectNode().set("last-received", keys);
    }

    /** E17: the scale's questions; the evening scale also asks about each tracked symptom. */
    private ArrayNode scaleDefinitions(String uid, String scaleType) {
        ArrayNode out = withUid(seed.path("scaleDefinitions").path(scaleType == null ? "" : scaleType), uid);
        if (!"eveningScale".equals(scaleType)) return out;
        for (ObjectNode tracked : bucket(uid, "trackedSymptoms").values()) {
            for (JsonNode id : tracked.path("dailyTrackerIds")) {
                for (JsonNode def : seed.path("symptomDefinitions")) {
                    if (!def.path("id").asText().equals(id.asText())) continue;
                    ObjectNode q = out.addObject();
                    q.put("id", def.path("id").asText());
                    q.put("questionId", def.path("id").asText());
                    q.set("question", def.path("long"));
                    q.set("questionText", def.path("long"));
                    q.set("medium", def.path("medium"));
                    q.set("domain", def.path("text"));
                    q.set("subDomain", def.path("subDomain"));
                    q.set("group", def.path("group"));
                    q.put("anchorMin", "Not at all");
                    q.put("anchorMax", "Very much");
                    q.set("anchorType", def.path("anchorType"));
                    q.put("longForm", false);
                    q.put("shortForm", true);
                    q.put("scaleType", "eveningScale");
                    q.set("daily", def.path("daily"));
                    q.put("version", def.path("version").asText("1"));
                    q.put("type", "symptom");
                    q.put("uid", uid);
                }
            }
        }
        return out;
    }

    /** E18: seven days ending at endDate (default today) of the uid's journals, events and
     *  daily-tracker answers (behaviour values), with the legend from data.json. */
    private ObjectNode chart(String uid, String endDate) {
        Instant end = parseDate(endDate);
        ZoneId zone = ZoneId.systemDefault();
        LocalDate last = (end == null ? Instant.now() : end).atZone(zone).toLocalDate();
        ObjectNode out = NODES.objectNode();
        out.put("uid", uid);
        ArrayNode legend = withUid(seed.path("chartLegend"), uid);
        out.set("legend", legend);
        Map<String, String> icons = new HashMap<>(), labels = new HashMap<>();
        for (JsonNode l : legend) {
            icons.put(l.path("id").asText(), l.path("icon").asText(null));
            labels.put(l.path("id").asText(), l.path("label").asText(null));
        }
        Map<String, String> eventIcons = new HashMap<>();
        for (JsonNode d : seed.path("eventDefinitions")) eventIcons.put(d.path("eventTypeID").asText(), d.path("imageUrl").asText(null));
        ArrayNode data = out.putArray("data");
        for (LocalDate day = last.minusDays(6); !day.isAfter(last); day = day.plusDays(1)) {
            ObjectNode d = data.addObject();
            d.put("date", format(day.atStartOfDay(zone).toInstant()));
            d.put("uid", uid);
            ArrayNode journals = d.putArray("journals"), events = d.putArray("events"), behaviors = d.putArray("behaviors");
            for (ObjectNode j : bucket(uid, "journal").values()) {
                if (!day.equals(localDay(j.path("timestamp").asText(null)))) continue;
                ObjectNode c = journals.addObject();
                c.set("id", j.get("id"));
                c.put("name", j.path("location").path("title").asText("Journal"));
                c.set("created", audit(j.path("created")));
                c.set("updated", audit(j.path("updated")));
                c.set("location", location(j.path("location")));
                c.put("title", j.path("location").path("title").asText(null));
                c.set("content", j.path("content"));
                c.set("timestamp", j.path("timestamp"));
            }
            for (ObjectNode e : bucket(uid, "event").values()) {
                String type = e.path("eventTypeID").asText("");
                if (type.startsWith("OBSERVATION_") || !day.equals(localDay(e.path("timestamp").asText(null)))) continue;
                ObjectNode c = events.addObject();
                c.set("id", e.get("id"));
                c.put("name", e.path("title").asText(type));
                c.set("created", audit(e.path("created")));
                c.set("updated", audit(e.path("updated")));
                c.set("timestamp", e.path("timestamp"));
                c.set("location", location(e.path("location")));
                c.set("note", e.path("note"));
                c.put("icon", eventIcons.get(type.split("-")[0]));
            }
            Map<String, ObjectNode> byQuestion = new LinkedHashMap<>(); // the day's latest answer per question
            for (ObjectNode a : bucket(uid, "daily").values()) {
                if (!day.equals(localDay(a.path("timestamp").asText(null)))) continue;
                Integer value = behaviourValue(a.path("answers"));
                if (value == null) continue;
                ObjectNode b = NODES.objectNode();
                String q = a.path("questionId").asText(a.path("id").asText());
                b.put("id", q);
                b.put("name", a.path("questionText").asText(labels.containsKey(q) ? labels.get(q) : q));
                b.put("value", value);
                b.put("icon", icons.get(q));
                byQuestion.put(q, b);
            }
            behaviors.addAll(byQuestion.values());
        }
        return out;
    }

    /** 8PointScale as is; a grid (star map) answer as yPercentage (0..1, or 0..100) on 0..7. */
    private static Integer behaviourValue(JsonNode answers) {
        try {
            if (answers.hasNonNull("8PointScale")) return (int) Math.round(Double.parseDouble(answers.get("8PointScale").asText()));
            if (answers.hasNonNull("yPercentage")) {
                double y = Double.parseDouble(answers.get("yPercentage").asText());
                return (int) Math.round((y > 1 ? y / 100 : y) * 7);
            }
        } catch (NumberFormatException ignored) {
            // not a number: no behaviour value
        }
        return null;
    }

    /** Drops null and missing members from objects, recursively (computed replies only). */
    private static <T extends JsonNode> T prune(T node) {
        for (Iterator<JsonNode> it = node.iterator(); it.hasNext(); ) {
            JsonNode child = it.next();
            if (child.isNull() || child.isMissingNode()) {
                if (node.isObject()) it.remove();
            } else {
                prune(child);
            }
        }
        return node;
    }

    private static JsonNode audit(JsonNode record) {
        if (!record.isObject()) return NODES.nullNode();
        ObjectNode out = NODES.objectNode();
        out.set("timestamp", record.path("timestamp"));
        if (record.path("person").isObject()) out.putObject("person").set("name", record.path("person").path("name"));
        return out;
    }

    private static JsonNode location(JsonNode loc) {
        if (!loc.isObject()) return NODES.nullNode();
        ObjectNode out = NODES.objectNode();
        out.set("title", loc.path("title"));
        out.put("typeId", loc.path("typeId").asText(null));
        return out;
    }

    // =========================================================================================
    // Storage helpers
    // =========================================================================================

    private Map<String, Map<String, ObjectNode>> buckets(String uid) {
        return store.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private Map<String, ObjectNode> bucket(String uid, String kind) {
        return buckets(uid).computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /** A posted element's kind: its "type", except that daily-tracker answers (type "symptom"
     *  like symptoms, but with the DailyTracker fields scaleType/longForm/shortForm) are "daily". */
    private static String kindOf(JsonNode item) {
        String type = item.path("type").asText("other");
        if (type.equals("symptom") && (item.has("scaleType") || item.has("longForm") || item.has("shortForm"))) return "daily";
        return type;
    }

    /** The last-received key that a change of this kind of item moves (null: none). */
    private static String keyOf(String kind, JsonNode item) {
        switch (kind) {
            case "journal": case "event": case "symptom": case "daily": case "appointment":
            case "emergencyOrProviderContact":
                return kind;
            case "formtype":
                return "daily".equals(item.path("formType").asText()) ? "daily" : "symptom";
            default:
                return null;
        }
    }

    private void touch(String uid, String key, Instant when) {
        if (key == null) return;
        lastReceived.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(key, when);
    }

    private String nameOf(String uid) {
        JsonNode name = profiles.containsKey(uid) ? profiles.get(uid).path("name") : NODES.missingNode();
        return (name.path("first").asText("") + " " + name.path("last").asText("")).trim();
    }

    private void putFile(String path, byte[] bytes, String type) {
        files.put(path, bytes);
        fileTypes.put(path, type);
    }

    /** A copy of a definitions array with each element's "uid" set to the requested uid. */
    private static ArrayNode withUid(JsonNode defs, String uid) {
        ArrayNode out = NODES.arrayNode();
        for (JsonNode d : defs) out.add(((ObjectNode) d.deepCopy()).put("uid", uid));
        return out;
    }

    /** A monotonic "now", so two changes in the same millisecond still get distinct timestamps. */
    private Instant stamp() {
        Instant now = Instant.now();
        lastStamp = now.isAfter(lastStamp) ? now : lastStamp.plusMillis(1);
        return lastStamp;
    }

    // =========================================================================================
    // Small utilities
    // =========================================================================================

    static String format(Instant t) {
        return ISO.format(t.atZone(ZoneId.systemDefault()));
    }

    /**
     * Lenient date parsing: ISO-8601 date-times with offset (Z, +01:00, +0100; an unencoded "+"
     * that arrived as a space is taken back), without offset (system zone), "yyyy-MM-dd HH:mm:ss.SSSZ",
     * plain dates (start of day, system zone) and epoch milliseconds. Null when unparseable.
     */
    static Instant parseDate(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        s = s.trim();
        if (s.matches("-?\\d{9,}")) return Instant.ofEpochMilli(Long.parseLong(s));
        if (s.length() > 10 && s.charAt(10) == ' ') s = s.substring(0, 10) + 'T' + s.substring(11);
        s = s.replace(' ', '+').replaceAll("([+-]\\d{2})(\\d{2})$", "$1:$2");
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException notOffset) {
            try {
                return LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant();
            } catch (RuntimeException notLocal) {
                try {
                    return LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant();
                } catch (RuntimeException notDate) {
                    return null;
                }
            }
        }
    }

    private static LocalDate localDay(String timestamp) {
        Instant t = parseDate(timestamp);
        return t == null ? null : t.atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static ArrayNode asArray(byte[] body) throws IOException {
        JsonNode node = body.length == 0 ? NODES.arrayNode() : JSON.readTree(body);
        if (node == null || node.isNull() || node.isMissingNode()) return NODES.arrayNode();
        return node.isArray() ? (ArrayNode) node : NODES.arrayNode().add(node);
    }

    private static boolean isMultipart(Request req) {
        return req.contentType != null && req.contentType.toLowerCase().startsWith("multipart/");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) out.put(decodeForm(pair), "");
            else out.put(decodeForm(pair.substring(0, eq)), decodeForm(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String decode(String pathSegment) {
        return decodeForm(pathSegment.replace("+", "%2B"));
    }

    private static String sessionId(List<String> cookieHeaders) {
        if (cookieHeaders == null) return null;
        for (String header : cookieHeaders) {
            for (String cookie : header.split(";")) {
                String c = cookie.trim();
                if (c.startsWith("SESSION=")) return c.substring("SESSION=".length());
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Reply json(int status, JsonNode body) {
        try {
            return new Reply(status, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply error(int status, String message) {
        return json(status, NODES.objectNode().put("status", status).put("error", message));
    }

    /** An 8x8 blue PNG standing in for the seed profiles' pictures. */
    private static byte[] placeholderPng() {
        return java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGPwmvAIK2IYWhIAOU1vAccFRq8AAAAASUVORK5CYII=");
    }
}
