/*
 * Stand-in API server for tests: the in-memory store.
 *
 * Seeded from the plain data file stubs/server/seed.json (classpath or file path), then changed by
 * the requests the stand-in server receives and by tests. Every reply of the server is computed
 * from this store and the request. All methods lock the store, so tests may call them while the
 * server runs.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Store {

    /** Where the seed is looked up: first the class path, then these files (relative to the working directory). */
    public static final String SEED_RESOURCE = "/stubs/server/seed.json";
    public static final String[] SEED_FILES = {"stubs/server/seed.json", "seed.json"};

    /** The tables of the seed that hold rows (JSON objects with an "id"). */
    public static final String[] TABLES = {
            "areas", "subjects", "members", "authors", "course_tags", "courses", "offline_courses",
            "video_categories", "course_categories", "videos", "articles", "comments", "posts", "exams",
            "sys_messages", "banners", "goods", "home_floors", "addresses"};

    /** A stored upload (or any file a test puts into the store), served at /files/upload/... */
    public static final class StoredFile {
        public final byte[] bytes;
        public final String contentType;
        public final String name;

        StoredFile(byte[] bytes, String contentType, String name) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.name = name;
        }
    }

    private final JsonObject seedText;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private JsonObject config = new JsonObject();
    /** token → member id */
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    /** phone → last SMS code sent */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** "type:productId:memberId" → order of the like (larger is newer) */
    private final LinkedHashMap<String, Long> likes = new LinkedHashMap<>();
    /** "type:productId" → shares counted by clickShare */
    private final Map<String, Integer> shares = new HashMap<>();
    /** "memberId:messageId" of the system messages a member has listed */
    private final Set<String> readMessages = new HashSet<>();
    /** path (e.g. "/files/upload/bbs/picture/1-a.png") → bytes */
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long likeSeq = 0;
    private int fileSeq = 0;

    public Store() {
        this(loadSeedText());
    }

    public Store(JsonObject seed) {
        this.seedText = seed.deepCopy();
        reset();
    }

    // ------------------------------------------------------------------ seed

    /** Reads seed.json from the class path or the working directory. */
    public static JsonObject loadSeedText() {
        try {
            InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE);
            if (in == null) in = Store.class.getResourceAsStream("seed.json");
            if (in != null) {
                try {
                    return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
                } finally {
                    in.close();
                }
            }
            for (String path : SEED_FILES) {
                File f = new File(path);
                if (f.isFile()) {
                    return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed of the stand-in server", e);
        }
        throw new IllegalStateException("seed.json not found on the class path (" + SEED_RESOURCE
                + ") nor at stubs/server/seed.json relative to " + new File(".").getAbsolutePath());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Drops every change and loads the seed again (tokens, likes, uploads... are cleared). */
    public synchronized void reset() {
        JsonObject seed = seedText.deepCopy();
        tables.clear();
        for (String t : TABLES) {
            List<JsonObject> rows = new ArrayList<>();
            JsonElement e = seed.get(t);
            if (e != null && e.isJsonArray()) {
                for (JsonElement row : e.getAsJsonArray()) rows.add(row.getAsJsonObject());
            }
            tables.put(t, rows);
            seed.remove(t);
        }
        tokens.clear();
        smsCodes.clear();
        likes.clear();
        shares.clear();
        readMessages.clear();
        files.clear();
        likeSeq = 0;
        fileSeq = 0;
        JsonElement seedLikes = seed.remove("likes");
        if (seedLikes != null && seedLikes.isJsonArray()) {
            for (JsonElement l : seedLikes.getAsJsonArray()) {
                JsonObject o = l.getAsJsonObject();
                setLiked(str(o, "product_type"), integer(o, "product_id"), integer(o, "mem_id"), true);
            }
        }
        // what is left are the single settings: default_area, default_subject, stages, popup, new_version...
        config = seed;
    }

    // ------------------------------------------------------------------ raw access for tests

    /** The live rows of a table (see {@link #TABLES}); tests may add, change or remove rows. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The live single settings of the seed: default_area, default_subject, stages, popup, new_version. */
    public synchronized JsonObject config() {
        return config;
    }

    public synchronized JsonObject find(String table, int id) {
        for (JsonObject row : table(table)) {
            if (integer(row, "id") == id) return row;
        }
        return null;
    }

    public synchronized int nextId(String table) {
        int max = 0;
        for (JsonObject row : table(table)) max = Math.max(max, integer(row, "id"));
        return max + 1;
    }

    /** Adds a row to a table, giving it the next id when it has none; returns the row. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id") || row.get("id").isJsonNull() || integer(row, "id") == 0) row.addProperty("id", nextId(table));
        table(table).add(row);
        return row;
    }

    // ------------------------------------------------------------------ members and tokens

    public synchronized JsonObject member(int id) {
        return find("members", id);
    }

    public synchronized JsonObject memberByPhone(String phone) {
        for (JsonObject m : table("members")) {
            if (phone != null && phone.equals(str(m, "phone"))) return m;
        }
        return null;
    }

    /** The member a token belongs to, or null when the token is missing or not valid. */
    public synchronized JsonObject memberByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        Integer id = tokens.get(token);
        return id == null ? null : member(id);
    }

    /** Finds the member with this phone or creates one (nick "用户" + last 4 digits); returns it. */
    public synchronized JsonObject memberForPhone(String phone) {
        JsonObject m = memberByPhone(phone);
        if (m != null) return m;
        m = new JsonObject();
        m.addProperty("id", Math.max(nextId("members"), 1001));
        String tail = phone.length() > 4 ? phone.substring(phone.length() - 4) : phone;
        m.addProperty("nick", "用户" + tail);
        m.addProperty("name", "");
        m.addProperty("avatar_url", "");
        m.addProperty("birthday", "");
        m.addProperty("gender", 0);
        m.addProperty("phone", phone);
        m.addProperty("province", "");
        m.addProperty("province_id", 0);
        m.addProperty("subject", "");
        m.addProperty("subject_id", 0);
        m.addProperty("vip_card_num", "");
        m.addProperty("vip_expire", "");
        m.addProperty("created_at", now());
        table("members").add(m);
        return m;
    }

    /** Test helper: the member with this phone (created when absent) plus a fresh valid token for it. */
    public synchronized String loginAs(String phone) {
        return issueToken(integer(memberForPhone(phone), "id"));
    }

    /** Issues a new valid token for a member. */
    public synchronized String issueToken(int memberId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder("tk");
        for (byte x : b) sb.append(String.format(Locale.ROOT, "%02x", x));
        String token = sb.toString();
        tokens.put(token, memberId);
        return token;
    }

    /** Makes a token known to the store (e.g. a token a test put into the app's storage). */
    public synchronized void putToken(String token, int memberId) {
        tokens.put(token, memberId);
    }

    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    public synchronized Map<String, Integer> tokens() {
        return new LinkedHashMap<>(tokens);
    }

    /** Creates a random 6-digit code for the phone and keeps it until a login uses it. */
    public synchronized String newSmsCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The last code sent to this phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Checks and, when right, uses up the SMS code of a phone. */
    public synchronized boolean useSmsCode(String phone, String code) {
        String expected = smsCodes.get(phone);
        if (expected == null || code == null || !expected.equals(code.trim())) return false;
        smsCodes.remove(phone);
        return true;
    }

    /** Sets a member's VIP card and the last day (yyyy-MM-dd) it is valid; "" for none. */
    public synchronized void setVip(int memberId, String cardNum, String expireDate) {
        JsonObject m = member(memberId);
        if (m == null) throw new IllegalArgumentException("no member " + memberId);
        m.addProperty("vip_card_num", cardNum == null ? "" : cardNum);
        m.addProperty("vip_expire", expireDate == null ? "" : expireDate);
    }

    /** True when the member's vip_expire is today or later (an explicit boolean is_vip wins). */
    public synchronized boolean isVip(JsonObject m) {
        if (m == null) return false;
        if (m.has("is_vip") && m.get("is_vip").isJsonPrimitive() && m.get("is_vip").getAsJsonPrimitive().isBoolean()) {
            return m.get("is_vip").getAsBoolean();
        }
        String expire = str(m, "vip_expire");
        if (expire.isEmpty()) return false;
        return expire.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())) >= 0;
    }

    // ------------------------------------------------------------------ likes, shares, messages

    private static String likeKey(String type, int productId, int memberId) {
        return type + ":" + productId + ":" + memberId;
    }

    public synchronized boolean isLiked(String type, int productId, int memberId) {
        return likes.containsKey(likeKey(type, productId, memberId));
    }

    /** Likes or unlikes; returns true when this changed anything. */
    public synchronized boolean setLiked(String type, int productId, int memberId, boolean liked) {
        String key = likeKey(type, productId, memberId);
        if (liked) {
            if (likes.containsKey(key)) return false;
            likes.put(key, ++likeSeq);
            return true;
        }
        return likes.remove(key) != null;
    }

    /** How many members like a product (seeded and new likes; virtual counts are not included). */
    public synchronized int likeCount(String type, int productId) {
        String prefix = type + ":" + productId + ":";
        int n = 0;
        for (String k : likes.keySet()) if (k.startsWith(prefix)) n++;
        return n;
    }

    /** The ids of the products of one type a member likes, the newest like first. */
    public synchronized List<Integer> likedIds(String type, int memberId) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(likes.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Integer> ids = new ArrayList<>();
        String prefix = type + ":";
        String suffix = ":" + memberId;
        for (Map.Entry<String, Long> e : entries) {
            String k = e.getKey();
            if (k.startsWith(prefix) && k.endsWith(suffix)) {
                ids.add(Integer.parseInt(k.substring(prefix.length(), k.length() - suffix.length())));
            }
        }
        return ids;
    }

    public synchronized int addShare(String type, int productId) {
        String key = type + ":" + productId;
        int n = shareCount(type, productId) + 1;
        shares.put(key, n);
        return n;
    }

    /** Shares counted by clickShare (virtual counts are not included). */
    public synchronized int shareCount(String type, int productId) {
        Integer n = shares.get(type + ":" + productId);
        return n == null ? 0 : n;
    }

    public synchronized void markRead(int memberId, int messageId) {
        readMessages.add(memberId + ":" + messageId);
    }

    public synchronized boolean isRead(int memberId, int messageId) {
        return readMessages.contains(memberId + ":" + messageId);
    }

    public synchronized int unreadMessageCount(int memberId) {
        int n = 0;
        for (JsonObject msg : table("sys_messages")) if (!isRead(memberId, integer(msg, "id"))) n++;
        return n;
    }

    // ------------------------------------------------------------------ comments

    public synchronized List<JsonObject> comments(String type, int productId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : table("comments")) {
            if (type.equals(str(c, "product_type")) && integer(c, "product_id") == productId) out.add(c);
        }
        out.sort(Store::newestFirst);
        return out;
    }

    public synchronized int commentCount(String type, int productId) {
        int n = 0;
        for (JsonObject c : table("comments")) {
            if (type.equals(str(c, "product_type")) && integer(c, "product_id") == productId) n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ files

    /** Stores bytes and returns the path the server serves them at (/files/upload/<prefix>/<n>-<name>). */
    public synchronized String putFile(String prefix, String fileName, String contentType, byte[] bytes) {
        String cleanPrefix = prefix == null ? "" : prefix.replaceAll("[^A-Za-z0-9_/.-]", "_").replaceAll("^/+|/+$", "").replace("..", "_");
        String cleanName = fileName == null || fileName.isEmpty() ? "file" : fileName.replaceAll("[^A-Za-z0-9_.-]", "_");
        String path = "/files/upload/" + (cleanPrefix.isEmpty() ? "" : cleanPrefix + "/") + (++fileSeq) + "-" + cleanName;
        files.put(path, new StoredFile(bytes, contentType == null ? "application/octet-stream" : contentType, cleanName));
        return path;
    }

    /** A stored file by its path or by the absolute URL the server gave out; null when unknown. */
    public synchronized StoredFile file(String pathOrUrl) {
        String p = pathOrUrl;
        int i = p.indexOf("/files/");
        if (i > 0) p = p.substring(i);
        return files.get(p);
    }

    public synchronized Map<String, StoredFile> files() {
        return new LinkedHashMap<>(files);
    }

    // ------------------------------------------------------------------ JSON helpers

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** Newest created_at first, then the larger id first. */
    static int newestFirst(JsonObject a, JsonObject b) {
        int c = str(b, "created_at").compareTo(str(a, "created_at"));
        return c != 0 ? c : Integer.compare(integer(b, "id"), integer(a, "id"));
    }

    public static String str(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int integer(JsonObject o, String key) {
        if (o == null) return 0;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            return e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0) : (int) Math.round(e.getAsDouble());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static double dbl(JsonObject o, String key) {
        if (o == null) return 0;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static boolean bool(JsonObject o, String key) {
        if (o == null) return false;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return false;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        String s = e.getAsString();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        if (o == null) return out;
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) return out;
        for (JsonElement x : e.getAsJsonArray()) {
            if (x.isJsonPrimitive()) out.add((int) Math.round(x.getAsDouble()));
        }
        return out;
    }

    public static JsonArray array(JsonObject o, String key) {
        if (o == null) return new JsonArray();
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonElement orNull(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e;
    }

    /** Removes the rows of a table the predicate matches; returns how many. */
    public synchronized int removeIf(String table, java.util.function.Predicate<JsonObject> p) {
        int n = 0;
        for (Iterator<JsonObject> it = table(table).iterator(); it.hasNext(); ) {
            if (p.test(it.next())) {
                it.remove();
                n++;
            }
        }
        return n;
    }
}
