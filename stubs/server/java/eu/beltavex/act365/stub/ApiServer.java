/*
 * Stand-in for the cloud API and the camera video server that the app talks to (the real service
 * commands door controllers and cameras, so this is a plain stand-in, not a rebuild). It answers
 * every ACTClient call under <root>/api from the data file act365-data.json on the class path,
 * filtered by the signed-in user and each request's customer, site, door, card holder, page and
 * search term, and keeps what requests change (door states, access, check-outs, controllers,
 * photos). Under <root>/pfs/storage/av/<camera guid>/ it serves each camera's recording as the
 * app's player reads it: index.json, init.mp4 and N.m4s placeholder segments, 2 s each, from a
 * fixed origin up to now (404 past the newest).
 */
package eu.beltavex.act365.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Every change a request makes (door states, access, photos, check-outs, new controllers, sign-in
 * and camera tokens) is held only in memory, so stopping the process and calling start() again
 * brings back the data file's state unchanged, unlike the cloud service it stands in for, which
 * keeps those changes.
 */
public class ApiServer {

    private static final long TICKS_AT_EPOCH = 621355968000000000L;
    private static final long TICKS_PER_MS = 10000L;
    private static final long SEGMENT_MS = 2000L;
    private static final long PASS_MS = 5000L;
    private static final int PAGE_SIZE = 24;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    // Door State bits, as the app's Door model reads them
    private static final int CONTACT_OPEN = 1, TAMPER = 2, MAINS_FAULT = 4, FIRE = 32, DURESS = 64,
            BREAKGLASS = 128, RELAY_ACTIVE = 256, AUX_RELAY_ACTIVE = 512, FORCED = 4096, AJAR = 8192,
            VOLTAGE_PROBLEM = 16384, READER_FUSE_FAIL = 32768, INTERLOCKED = 65536, LOCKED = 131072,
            UNLOCKED = 262144;
    private static final int LOCK_BITS = LOCKED | UNLOCKED | INTERLOCKED | RELAY_ACTIVE;

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Set<String> cameraTokens = new HashSet<>();
    private final Set<String> deviceTokens = new LinkedHashSet<>();
    private final Map<Integer, byte[]> photos = new HashMap<>();
    private final Map<Integer, Integer> scheduledLockBits = new HashMap<>();
    private final Map<Integer, long[]> passes = new HashMap<>(); // door id -> {until, lock bits to restore}
    private final long videoOriginMs;
    private int nextNumber;

    private ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/act365-data.json")) {
            if (in == null) {
                throw new IOException("act365-data.json is not on the class path");
            }
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonObject door : list("doors")) {
            scheduledLockBits.put(id(door), door.get("State").getAsInt() & LOCK_BITS);
        }
        long origin = Long.MAX_VALUE;
        for (String kind : new String[]{"events", "alarms"}) {
            for (JsonObject e : list(kind)) {
                origin = Math.min(origin, millis(e.get("Time").getAsString()));
                if (!e.has("Number")) {
                    e.addProperty("Number", ++nextNumber);
                }
            }
        }
        videoOriginMs = origin - 3600000L;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "act365-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 on a free port with the data file loaded afresh. */
    public static ApiServer start() {
        try {
            ApiServer server = new ApiServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return root() + "/api";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Push tokens the app registered (sendUUID). */
    public synchronized Set<String> deviceTokens() {
        return new LinkedHashSet<>(deviceTokens);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    api(ex, path.substring(5));
                } else if (path.startsWith("/pfs/storage/av/")) {
                    video(ex, path.substring(16));
                } else {
                    message(ex, 404, "Not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                message(ex, 500, String.valueOf(e));
            } catch (IOException | RuntimeException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
        Map<String, String> p = parseQuery(ex.getRequestURI().getRawQuery());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (post && contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            p.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        if (name.equals("Login")) {
            login(ex, p);
            return;
        }
        JsonObject user = user(ex);
        if (user == null) {
            message(ex, 401, "Authorization has been denied for this request.");
            return;
        }
        JsonObject summary = user.getAsJsonObject("Summary");
        switch (name) {
            case "Summary":
                json(ex, 200, summary(summary));
                return;
            case "Customers":
                json(ex, 200, customers(summary));
                return;
            case "Sites":
                json(ex, 200, out(sites(summary, num(p, "customerId"), 0)));
                return;
            case "UserPermissions":
                json(ex, 200, permissions(user, num(p, "siteId")));
                return;
            case "Alarms":
                json(ex, 200, page(expand(inSites(list("alarms"), sites(summary, num(p, "customerId"), num(p, "siteId")))), p));
                return;
            case "Events":
                json(ex, 200, page(expand(events(summary, p)), p));
                return;
            case "Doors":
                json(ex, 200, doors(sites(summary, 0, num(p, "siteId"))));
                return;
            case "CardHolders":
            case "CardHoldersExtra":
                json(ex, 200, cardHolders(summary, p, name.equals("CardHoldersExtra")));
                return;
            case "CardHolderPhoto":
            case "CardHolderPhotoThumbnail":
                if (post && name.equals("CardHolderPhoto")) {
                    uploadPhoto(ex, summary, num(p, "cardholderId"), contentType, body);
                } else {
                    photo(ex, summary, num(p, "cardholderId"), name.endsWith("Thumbnail"));
                }
                return;
            case "Muster":
                json(ex, 200, muster(sites(summary, num(p, "customerId"), num(p, "siteId"))));
                return;
            case "CameraToken":
                cameraToken(ex);
                return;
            case "Cameras":
                json(ex, 200, cameras(sites(summary, num(p, "customerId"), num(p, "siteId"))));
                return;
            default:
                break;
        }
        if (!post) {
            message(ex, name.matches("DoorAction|CardHolderAccess|MusterCheckout|Controllers|Devices") ? 405 : 404,
                    "No such resource");
            return;
        }
        switch (name) {
            case "DoorAction":
                doorAction(ex, summary, num(p, "doorId"), p.get("action"));
                return;
            case "CardHolderAccess":
                changeAccess(ex, summary, num(p, "cardholderId"), Boolean.parseBoolean(p.get("enabled")));
                return;
            case "MusterCheckout":
                checkout(ex, summary, num(p, "cardholderId"));
                return;
            case "Controllers":
                addController(ex, summary, p);
                return;
            case "Devices":
                String token = p.get("token");
                if (token == null || token.isEmpty()) {
                    result(ex, 400, false, "No device token");
                } else {
                    deviceTokens.add(token);
                    result(ex, 200, true, "Device registered");
                }
                return;
            default:
                message(ex, 404, "No such resource");
        }
    }

    // ---------------------------------------------------------------- sign-in

    private void login(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!"password".equals(p.get("grant_type"))) {
            oauthError(ex, "unsupported_grant_type", "The grant type is not supported.");
            return;
        }
        String username = p.getOrDefault("username", "").trim();
        for (JsonObject u : list("users")) {
            if (u.get("Email").getAsString().equalsIgnoreCase(username)
                    && u.get("Password").getAsString().equals(p.get("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                JsonObject answer = new JsonObject();
                answer.addProperty("access_token", token);
                answer.addProperty("token_type", "bearer");
                // The answer promises 86399 s, but a token put in tokens is never dropped here and
                // stays accepted until the server stops; an OAuth server that states expires_in
                // refuses the token once that time has passed.
                answer.addProperty("expires_in", 86399);
                // The refresh token is neither stored nor ever accepted: login only takes
                // grant_type=password. In OAuth a refresh token can be exchanged for a new access
                // token, so a client that tries to refresh here gets unsupported_grant_type and
                // has to sign in again.
                answer.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                answer.addProperty("userName", u.get("Email").getAsString());
                json(ex, 200, answer);
                return;
            }
        }
        oauthError(ex, "invalid_grant", "The user name or password is incorrect.");
    }

    private void oauthError(HttpExchange ex, String error, String description) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        json(ex, 400, o);
    }

    private JsonObject user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return tokens.get(auth.substring(7).trim());
    }

    // ---------------------------------------------------------------- what a user sees

    /** The user's sites, narrowed to a customer and a site when those are above 0. */
    private List<JsonObject> sites(JsonObject summary, int customerId, int siteId) {
        int userCustomer = summary.get("CustomerID").getAsInt();
        int userSite = summary.get("SiteID").getAsInt();
        return list("sites").stream()
                .filter(s -> userCustomer == 0 || num(s, "CustomerID") == userCustomer)
                .filter(s -> userSite == 0 || id(s) == userSite)
                .filter(s -> customerId <= 0 || num(s, "CustomerID") == customerId)
                .filter(s -> siteId <= 0 || id(s) == siteId)
                .collect(Collectors.toList());
    }

    private List<JsonObject> inSites(List<JsonObject> items, List<JsonObject> sites) {
        Set<Integer> ids = sites.stream().map(ApiServer::id).collect(Collectors.toSet());
        return items.stream().filter(i -> ids.contains(num(i, "SiteID"))).collect(Collectors.toList());
    }

    private JsonObject summary(JsonObject summary) {
        List<JsonObject> sites = sites(summary, 0, 0);
        JsonObject o = summary.deepCopy();
        o.addProperty("Customers", sites.stream().map(s -> num(s, "CustomerID")).distinct().count());
        o.addProperty("Sites", sites.size());
        List<JsonObject> controllers = inSites(list("controllers"), sites);
        o.addProperty("Controllers", controllers.size());
        o.addProperty("ControllersOffline", controllers.stream().filter(c -> !c.get("IsConnected").getAsBoolean()).count());
        o.addProperty("Doors", inSites(list("doors"), sites).size());
        o.addProperty("Cameras", inSites(list("cameras"), sites).size());
        o.addProperty("CardHolders", inSites(list("cardHolders"), sites).size());
        JsonArray mustered = new JsonArray();
        for (JsonObject site : sites) {
            long count = list("muster").stream().filter(m -> num(m, "SiteID") == id(site)).count();
            if (count > 0) {
                JsonObject m = new JsonObject();
                m.addProperty("Site", id(site));
                m.addProperty("Cardholders", count);
                mustered.add(m);
            }
        }
        o.add("MusteredCardHolders", mustered);
        return o;
    }

    private JsonArray customers(JsonObject summary) {
        Set<Integer> ids = sites(summary, 0, 0).stream().map(s -> num(s, "CustomerID")).collect(Collectors.toSet());
        return out(list("customers").stream().filter(c -> ids.contains(id(c))).collect(Collectors.toList()));
    }

    private JsonObject permissions(JsonObject user, int siteId) {
        JsonObject summary = user.getAsJsonObject("Summary");
        List<JsonObject> sites = siteId > 0 ? sites(summary, 0, siteId) : new ArrayList<>();
        JsonObject o = new JsonObject();
        String set = "none";
        if (!sites.isEmpty()) {
            JsonObject perSite = user.getAsJsonObject("SitePermissions");
            set = perSite.has("" + siteId) ? perSite.get("" + siteId).getAsString() : "full";
            o.addProperty("CustomerID", num(sites.get(0), "CustomerID"));
        }
        o.addProperty("SiteID", siteId);
        o.addProperty("AccessAllowed", !set.equals("none"));
        o.add("PermissionList", data.getAsJsonObject("permissionSets").get(set).deepCopy());
        return o;
    }

    // ---------------------------------------------------------------- events and alarms

    private List<JsonObject> events(JsonObject summary, Map<String, String> p) {
        List<JsonObject> events = inSites(list("events"), sites(summary, num(p, "customerId"), num(p, "siteId")));
        int doorId = num(p, "doorId");
        int holderId = num(p, "cardholderId");
        return events.stream()
                .filter(e -> doorId <= 0 || num(e, "DoorID") == doorId)
                .filter(e -> holderId <= 0 || num(e, "CardHolderID") == holderId)
                .collect(Collectors.toList());
    }

    /** Newest first, with the names, location and footage filled in. */
    private List<JsonObject> expand(List<JsonObject> items) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            JsonObject o = copy(item);
            JsonObject site = find("sites", num(item, "SiteID"));
            o.addProperty("CustomerID", num(site, "CustomerID"));
            o.addProperty("Site", site.get("Name").getAsString());
            int doorId = item.has("DoorID") ? num(item, "DoorID") : num(item, "_DoorID");
            JsonObject door = find("doors", doorId);
            o.addProperty("Location", door != null ? door.get("Name").getAsString() : site.get("Name").getAsString());
            JsonObject holder = find("cardHolders", num(item, "CardHolderID"));
            if (holder != null) {
                o.addProperty("CardHolder", fullName(holder));
            }
            JsonArray footage = new JsonArray();
            if (item.has("_FootageCameras")) {
                long fromTicks = ticks(millis(item.get("Time").getAsString()) - 10000L);
                for (JsonElement cameraId : item.getAsJsonArray("_FootageCameras")) {
                    footage.add(footage(find("cameras", cameraId.getAsInt()), fromTicks));
                }
            }
            o.add("FootageList", footage);
            o.addProperty("Video", footage.size() > 0);
            result.add(o);
        }
        result.sort(Comparator.comparing((JsonObject o) -> o.get("Time").getAsString()).reversed());
        return result;
    }

    /** The playback URL is in the video server's HLS form, which the app rewrites to the av path. */
    private JsonObject footage(JsonObject camera, long fromTicks) {
        String guid = camera.get("_Guid").getAsString();
        JsonObject f = new JsonObject();
        f.addProperty("CameraID", id(camera));
        f.addProperty("CameraName", camera.get("Name").getAsString());
        f.addProperty("CameraGuid", guid);
        f.addProperty("FromTicksUTC", fromTicks);
        f.addProperty("PlaybackBase", root() + "/hls");
        f.addProperty("PlaybackUrl", root() + "/hls/recorded.m3u8?CameraGuid=" + guid + "&Instance=" + id(camera));
        return f;
    }

    private void addEvent(JsonObject door, String event, String reason) {
        JsonObject e = new JsonObject();
        e.addProperty("Time", LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(TIME));
        e.addProperty("Event", event);
        e.addProperty("DisplayColour", "Controller");
        e.addProperty("Category", 10);
        e.addProperty("SiteID", num(door, "SiteID"));
        e.addProperty("DoorID", id(door));
        e.addProperty("Reason", reason);
        e.addProperty("Number", ++nextNumber);
        data.getAsJsonArray("events").add(e);
    }

    // ---------------------------------------------------------------- doors

    private JsonArray doors(List<JsonObject> sites) {
        JsonArray result = new JsonArray();
        for (JsonObject door : inSites(list("doors"), sites)) {
            endPass(door);
            JsonObject o = copy(door);
            o.addProperty("CustomerID", num(find("sites", num(door, "SiteID")), "CustomerID"));
            o.add("Status", gson.toJsonTree(status(door.get("State").getAsInt())));
            result.add(o);
        }
        return result;
    }

    private void endPass(JsonObject door) {
        long[] pass = passes.get(id(door));
        if (pass != null && now() >= pass[0]) {
            passes.remove(id(door));
            door.addProperty("State", (door.get("State").getAsInt() & ~LOCK_BITS) | (int) pass[1]);
        }
    }

    /** The door's status lines, in the order and wording of the app's own status texts. */
    private static List<String> status(int state) {
        List<String> s = new ArrayList<>();
        s.add((state & CONTACT_OPEN) != 0 ? "Contact open" : "Normal");
        if ((state & TAMPER) != 0) s.add("Tamper");
        if ((state & MAINS_FAULT) != 0) s.add("Mains fault");
        if ((state & FIRE) != 0) s.add("Fire active");
        if ((state & DURESS) != 0) s.add("Duress active");
        if ((state & BREAKGLASS) != 0) s.add("Break glass active");
        if ((state & RELAY_ACTIVE) != 0) s.add("Relay active");
        if ((state & AUX_RELAY_ACTIVE) != 0) s.add("Aux relay active");
        if ((state & FORCED) != 0) s.add("Door forced");
        if ((state & AJAR) != 0) s.add("Door ajar");
        if ((state & VOLTAGE_PROBLEM) != 0) s.add("Voltage problem");
        if ((state & READER_FUSE_FAIL) != 0) s.add("Reader fuse fail");
        if ((state & INTERLOCKED) != 0) s.add("Interlocked");
        else if ((state & UNLOCKED) != 0) s.add("Unlocked");
        else if ((state & LOCKED) != 0) s.add("Locked");
        return s;
    }

    private void doorAction(HttpExchange ex, JsonObject summary, int doorId, String action) throws IOException {
        JsonObject door = visible(summary, "doors", doorId);
        if (door == null) {
            message(ex, 404, "Door not found");
            return;
        }
        if (!door.get("IsConnected").getAsBoolean() || !door.get("IsEnabled").getAsBoolean()) {
            message(ex, 409, door.get("Name").getAsString() + " is offline");
            return;
        }
        endPass(door);
        int state = door.get("State").getAsInt();
        int other = state & ~LOCK_BITS;
        String name = door.get("Name").getAsString();
        String message;
        String event;
        switch (action == null ? "" : action.toLowerCase(Locale.ROOT)) {
            case "lock":
                state = other | LOCKED;
                message = name + " locked";
                event = "Door Locked";
                break;
            case "unlock":
                state = other | UNLOCKED | RELAY_ACTIVE;
                message = name + " unlocked";
                event = "Door Unlocked";
                break;
            case "normalise":
                state = other | scheduledLockBits.getOrDefault(doorId, LOCKED);
                message = name + " returned to normal";
                event = "Door Normalised";
                break;
            case "pass":
                passes.put(doorId, new long[]{now() + PASS_MS, state & LOCK_BITS});
                state = other | UNLOCKED | RELAY_ACTIVE;
                message = name + " opened for one pass";
                event = "Door Passed";
                break;
            default:
                message(ex, 400, "Unknown action " + action);
                return;
        }
        door.addProperty("State", state);
        addEvent(door, event, message + " from the app by " + summary.get("Name").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("Message", message);
        json(ex, 200, o);
    }

    // ---------------------------------------------------------------- card holders

    private JsonArray cardHolders(JsonObject summary, Map<String, String> p, boolean extra) {
        String search = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> holders = inSites(list("cardHolders"), sites(summary, num(p, "customerId"), num(p, "siteId")))
                .stream()
                .filter(h -> search.isEmpty() || fullName(h).toLowerCase(Locale.ROOT).contains(search)
                        || (h.get("Surname").getAsString() + " " + h.get("Forename").getAsString()).toLowerCase(Locale.ROOT).contains(search))
                .sorted(Comparator.comparing((JsonObject h) -> h.get("Surname").getAsString())
                        .thenComparing(h -> h.get("Forename").getAsString()).thenComparing(ApiServer::id))
                .collect(Collectors.toList());
        List<JsonObject> answer = new ArrayList<>();
        for (JsonObject h : holders) {
            answer.add(extra ? copy(h) : cardHolder(h));
        }
        return p.containsKey("page") ? page(answer, p) : out(answer);
    }

    private JsonObject cardHolder(JsonObject h) {
        JsonObject o = new JsonObject();
        o.addProperty("CardHolderID", id(h));
        o.addProperty("SiteID", num(h, "SiteID"));
        o.addProperty("CardHolder", fullName(h));
        o.addProperty("Enabled", h.get("Enabled").getAsBoolean());
        o.addProperty("CurrentlyOnSite", list("muster").stream().anyMatch(m -> num(m, "CardHolderID") == id(h)));
        return o;
    }

    private void changeAccess(HttpExchange ex, JsonObject summary, int holderId, boolean enabled) throws IOException {
        JsonObject holder = visible(summary, "cardHolders", holderId);
        if (holder == null) {
            message(ex, 404, "Card holder not found");
            return;
        }
        holder.addProperty("Enabled", enabled);
        json(ex, 200, cardHolder(holder));
    }

    private void uploadPhoto(HttpExchange ex, JsonObject summary, int holderId, String contentType, byte[] body) throws IOException {
        JsonObject holder = visible(summary, "cardHolders", holderId);
        if (holder == null) {
            message(ex, 404, "Card holder not found");
            return;
        }
        byte[] image = contentType != null && contentType.startsWith("multipart/") ? firstPart(contentType, body) : body;
        if (image == null || image.length == 0) {
            result(ex, 400, false, "No photo in the request");
            return;
        }
        photos.put(holderId, image);
        long updated = now();
        holder.addProperty("HasPhoto", true);
        holder.addProperty("LastPhotoUpdate", updated);
        JsonObject o = new JsonObject();
        o.addProperty("Success", true);
        o.addProperty("Message", "Photo updated");
        o.addProperty("LastPhotoUpdate", updated);
        json(ex, 200, o);
    }

    private void photo(HttpExchange ex, JsonObject summary, int holderId, boolean thumbnail) throws IOException {
        JsonObject holder = visible(summary, "cardHolders", holderId);
        if (holder == null || !holder.get("HasPhoto").getAsBoolean()) {
            message(ex, 404, "No photo");
            return;
        }
        byte[] image = photos.get(holderId);
        BufferedImage picture = image != null ? ImageIO.read(new ByteArrayInputStream(image)) : portrait(holderId);
        if (picture == null) {
            bytes(ex, 200, "application/octet-stream", image); // not a picture ImageIO reads: served as stored
            return;
        }
        if (image == null || thumbnail) {
            int size = thumbnail ? 96 : Math.max(picture.getWidth(), picture.getHeight());
            image = jpeg(scale(picture, size));
        }
        bytes(ex, 200, image[0] == (byte) 0x89 && image[1] == 'P' ? "image/png" : "image/jpeg", image);
    }

    /** A plain head-and-shoulders picture in a colour of its own, for holders whose photo is on file. */
    private static BufferedImage portrait(int holderId) {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((holderId * 37 % 360) / 360f, 0.35f, 0.9f));
        g.fillRect(0, 0, 240, 240);
        g.setColor(Color.getHSBColor((holderId * 37 % 360) / 360f, 0.6f, 0.45f));
        g.fillOval(80, 40, 80, 90);
        g.fillOval(35, 140, 170, 160);
        g.dispose();
        return img;
    }

    private static BufferedImage scale(BufferedImage src, int size) {
        double f = (double) size / Math.max(src.getWidth(), src.getHeight());
        int w = Math.max(1, (int) Math.round(src.getWidth() * f));
        int h = Math.max(1, (int) Math.round(src.getHeight() * f));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return img;
    }

    private static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- muster

    private JsonArray muster(List<JsonObject> sites) {
        JsonArray result = new JsonArray();
        for (JsonObject m : inSites(list("muster"), sites)) {
            JsonObject holder = find("cardHolders", num(m, "CardHolderID"));
            JsonObject door = find("doors", num(m, "_DoorID"));
            JsonObject o = copy(m);
            o.addProperty("CardHolder", fullName(holder));
            o.addProperty("Site", find("sites", num(m, "SiteID")).get("Name").getAsString());
            o.addProperty("LastLocation", door != null ? door.get("Name").getAsString() : "");
            o.addProperty("MobilePhone", holder.get("MobilePhone").getAsString());
            result.add(o);
        }
        return result;
    }

    private void checkout(HttpExchange ex, JsonObject summary, int holderId) throws IOException {
        List<JsonObject> entries = inSites(list("muster"), sites(summary, 0, 0)).stream()
                .filter(m -> num(m, "CardHolderID") == holderId).collect(Collectors.toList());
        if (entries.isEmpty()) {
            result(ex, 404, false, "The card holder is not on site");
            return;
        }
        JsonArray muster = data.getAsJsonArray("muster");
        entries.forEach(muster::remove);
        result(ex, 200, true, fullName(find("cardHolders", holderId)) + " checked out");
    }

    // ---------------------------------------------------------------- cameras and controllers

    private void cameraToken(HttpExchange ex) throws IOException {
        String token = UUID.randomUUID().toString();
        cameraTokens.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("SecurityToken", token);
        // ExpirationTime is set one hour ahead, but nothing ever removes a token from
        // cameraTokens, so video() keeps accepting it after that time.
        o.addProperty("ExpirationTime", LocalDateTime.now(ZoneOffset.UTC).plusHours(1).truncatedTo(ChronoUnit.SECONDS).format(TIME) + "Z");
        json(ex, 200, o);
    }

    private JsonArray cameras(List<JsonObject> sites) {
        JsonArray result = new JsonArray();
        for (JsonObject camera : inSites(list("cameras"), sites)) {
            JsonObject o = copy(camera);
            o.addProperty("CustomerID", num(find("sites", num(camera, "SiteID")), "CustomerID"));
            JsonObject feed = new JsonObject();
            feed.addProperty("BaseURL", root() + "/pfs/storage/av/" + camera.get("_Guid").getAsString());
            o.add("LiveFeed", feed);
            result.add(o);
        }
        return result;
    }

    private void addController(HttpExchange ex, JsonObject summary, Map<String, String> p) throws IOException {
        String cuid = p.getOrDefault("cuid", "").replace("-", "").trim().toUpperCase(Locale.ROOT);
        String name = p.getOrDefault("name", "").trim();
        int customerId = num(p, "customerId");
        int siteId = num(p, "siteId");
        if (!cuid.matches("[0-9A-Z]{20}")) {
            result(ex, 200, false, "The CUID must be 20 letters or digits");
            return;
        }
        if (siteId <= 0 || sites(summary, customerId, siteId).isEmpty()) {
            result(ex, 200, false, "Choose one of your sites for the controller");
            return;
        }
        for (JsonObject c : list("controllers")) {
            if (c.get("CUID").getAsString().equals(cuid)) {
                result(ex, 200, false, "Controller " + cuid + " is already registered");
                return;
            }
        }
        if (name.isEmpty()) {
            name = "ACU " + cuid;
        }
        int controllerId = 1 + list("controllers").stream().mapToInt(ApiServer::id).max().orElse(300);
        int site = siteId;
        JsonObject c = new JsonObject();
        c.addProperty("ID", controllerId);
        c.addProperty("CUID", cuid);
        c.addProperty("Name", name);
        c.addProperty("CustomerID", num(find("sites", site), "CustomerID"));
        c.addProperty("SiteID", site);
        c.addProperty("IsConnected", false);
        data.getAsJsonArray("controllers").add(c);
        if (Boolean.parseBoolean(p.get("addDoors"))) {
            int doorId = list("doors").stream().mapToInt(ApiServer::id).max().orElse(100);
            for (int n = 1; n <= 2; n++) {
                JsonObject d = new JsonObject();
                d.addProperty("ID", ++doorId);
                d.addProperty("Name", name + " Door " + n);
                d.addProperty("SiteID", site);
                d.addProperty("ControllerID", controllerId);
                d.addProperty("LocalDoorNumber", n);
                d.addProperty("IsConnected", false); // until the controller first reports in
                d.addProperty("IsEnabled", Boolean.parseBoolean(p.get("enabled")));
                d.addProperty("State", LOCKED);
                d.add("Cameras", new JsonArray());
                data.getAsJsonArray("doors").add(d);
                scheduledLockBits.put(doorId, LOCKED);
            }
        }
        result(ex, 200, true, "Controller " + name + " added; it goes online when it first connects");
    }

    // ---------------------------------------------------------------- camera video server

    private void video(HttpExchange ex, String path) throws IOException {
        int slash = path.indexOf('/');
        String guid = slash < 0 ? path : path.substring(0, slash);
        String file = slash < 0 ? "" : path.substring(slash + 1);
        JsonObject camera = null;
        for (JsonObject c : list("cameras")) {
            if (c.get("_Guid").getAsString().equalsIgnoreCase(guid)) {
                camera = c;
            }
        }
        if (camera == null) {
            message(ex, 404, "Unknown camera");
            return;
        }
        if (user(ex) == null) {
            message(ex, 401, "Authorization has been denied for this request.");
            return;
        }
        if (!cameraTokens.contains(ex.getRequestHeaders().getFirst("s"))) {
            message(ex, 403, "Camera security token missing or unknown");
            return;
        }
        if (!"Online".equals(camera.get("DeviceStatus").getAsString())) {
            message(ex, 503, "Camera is offline");
            return;
        }
        long nextIndex = (now() - videoOriginMs) / SEGMENT_MS; // segments 0..nextIndex-1 are complete
        if (file.equals("index.json")) {
            json(ex, 200, index(nextIndex));
        } else if (file.equals("init.mp4")) {
            // init.mp4 and every N.m4s consist of only a type box and a free box. They carry no
            // track headers and no media data, so a player can fetch them but has no frames to
            // show.
            bytes(ex, 200, "video/mp4", box("ftyp", "iso6\0\0\0\1iso6dash".getBytes(StandardCharsets.ISO_8859_1),
                    box("free", ("init " + guid).getBytes(StandardCharsets.UTF_8))));
        } else if (file.matches("\\d{1,10}\\.m4s") && Long.parseLong(file.substring(0, file.length() - 4)) < nextIndex) {
            bytes(ex, 200, "video/iso.segment", box("styp", "msdh\0\0\0\0msdhmsix".getBytes(StandardCharsets.ISO_8859_1),
                    box("free", ("segment " + file + " " + guid).getBytes(StandardCharsets.UTF_8))));
        } else {
            message(ex, 404, "No such segment");
        }
    }

    private JsonObject index(long nextIndex) {
        long last = nextIndex - 1;
        long startTicks = ticks(videoOriginMs);
        long endTicks = ticks(videoOriginMs + nextIndex * SEGMENT_MS);
        JsonObject start = new JsonObject();
        start.addProperty("SegmentIndex", 0);
        start.addProperty("Milliseconds", 0);
        start.addProperty("UTCTicks", startTicks);
        start.addProperty("DurationMilliseconds", SEGMENT_MS);
        JsonObject end = new JsonObject();
        end.addProperty("SegmentIndex", last);
        end.addProperty("Milliseconds", last * SEGMENT_MS);
        end.addProperty("UTCTicks", endTicks);
        end.addProperty("DurationMilliseconds", SEGMENT_MS);
        JsonObject range = new JsonObject();
        range.addProperty("TotalBytes", nextIndex * 64);
        range.addProperty("RootUTCTicks", startTicks);
        range.add("Start", start);
        range.add("End", end);
        JsonArray ranges = new JsonArray();
        ranges.add(range);
        JsonObject o = new JsonObject();
        o.addProperty("Version", 1);
        o.addProperty("TotalBytes", nextIndex * 64);
        o.addProperty("OldestUTCTicks", startTicks);
        o.addProperty("NewestUTCTicks", endTicks);
        o.addProperty("NextIndex", nextIndex);
        o.addProperty("LastIndex", last);
        o.add("Ranges", ranges);
        return o;
    }

    /** An ISO base media box: size, type, payload, then any boxes that follow it. */
    private static byte[] box(String type, byte[] payload, byte[]... next) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8 + payload.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(type.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        out.write(payload, 0, payload.length);
        for (byte[] b : next) {
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> list(String name) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) {
            result.add(e.getAsJsonObject());
        }
        return result;
    }

    private JsonObject find(String name, int id) {
        for (JsonObject o : list(name)) {
            if (id(o) == id) {
                return o;
            }
        }
        return null;
    }

    /** The item, when it is on one of the user's sites. */
    private JsonObject visible(JsonObject summary, String name, int id) {
        JsonObject o = find(name, id);
        return o != null && !sites(summary, 0, num(o, "SiteID")).isEmpty() ? o : null;
    }

    private static int id(JsonObject o) {
        return o.has("ID") ? o.get("ID").getAsInt() : o.get("CardHolderID").getAsInt();
    }

    private static int num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String fullName(JsonObject holder) {
        return holder.get("Forename").getAsString() + " " + holder.get("Surname").getAsString();
    }

    /** A copy without the stand-in's own "_" fields. */
    private static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                c.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return c;
    }

    private static JsonArray out(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(copy(o));
        }
        return a;
    }

    private static JsonArray page(List<JsonObject> items, Map<String, String> p) {
        int size = num(p, "pageSize") > 0 ? num(p, "pageSize") : PAGE_SIZE;
        int from = Math.max(0, num(p, "page")) * size;
        return out(from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + size)));
    }

    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static long millis(String time) {
        return LocalDateTime.parse(time.length() > 19 ? time.substring(0, 19) : time, TIME).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static long ticks(long millis) {
        return TICKS_AT_EPOCH + millis * TICKS_PER_MS;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return p;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
                // a malformed pair is left out
            }
        }
        return p;
    }

    /** The content of the first part of a multipart/form-data body. */
    private static byte[] firstPart(String contentType, byte[] body) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        if (start < 0) {
            return null;
        }
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headersEnd < 0) {
            return null;
        }
        int contentStart = headersEnd + 4;
        int contentEnd = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), contentStart);
        if (contentEnd < 0) {
            return null;
        }
        byte[] part = new byte[contentEnd - contentStart];
        System.arraycopy(body, contentStart, part, 0, part.length);
        return part;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void result(HttpExchange ex, int code, boolean success, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("Success", success);
        o.addProperty("Message", message);
        json(ex, code, o);
    }

    private void message(HttpExchange ex, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("Message", message);
        json(ex, code, o);
    }

    private void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        bytes(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void bytes(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
