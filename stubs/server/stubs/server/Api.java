/*
 * Stand-in API server for tests: the endpoints.
 *
 * Each handler reads the request (query, JSON body, header "token") and the Store, changes the
 * store where the call is meant to, and computes a reply in the app's envelope
 * {"code", "data", "hint", "message"}. Entity shapes follow the app's entity classes (field names
 * are the JSON names). URLs kept in the store as "/files/..." go out as absolute URLs of this server.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import static stubs.server.Store.array;
import static stubs.server.Store.bool;
import static stubs.server.Store.dbl;
import static stubs.server.Store.integer;
import static stubs.server.Store.ints;
import static stubs.server.Store.str;

/**
 * Routes each request to one handler, either by its "METHOD /path" key or, for "/files/...", to
 * the file branch. Every handler returns its data through ok() or fail(), so any "/files/..."
 * string in the data leaves as an absolute URL of this server. Handlers read and change the shared
 * store's JSON rows directly, and handle() serializes all of them on the store's monitor.
 */
final class Api {

    /**
     * Value of "code" in every successful envelope; each other value below marks a failed call and
     * goes out with null data.
     */
    static final String CODE_SUCCESS = "success";
    /**
     * Sent by needLogin() whenever a handler needs a member and the "token" header maps to none.
     */
    static final String CODE_NEED_LOGIN = "NeedLogin";
    static final String CODE_NOT_FOUND = "NotFound";
    static final String CODE_INVALID = "InvalidParam";
    /**
     * Card number shown on the "my" page to guests and to members whose stored vip_card_num is
     * empty.
     */
    static final String DEF_VIP_CARD_NUM = "NO.NB00000000";

    /** The request as the handlers see it. */
    static final class Req {
        /**
         * Kept so that handlers can read headers the fields below don't copy, such as "version" in
         * checkVersion and "Content-Type" in uploadFile.
         */
        final RecordedRequest raw;
        final String method;
        final String path;
        final HttpUrl url;
        final byte[] body;
        final String token;
        final JsonObject member;

        Req(RecordedRequest raw, Store store) {
            this.raw = raw;
            // A missing method counts as GET and the rest are upper-cased, so route keys only ever
            // need upper-case methods.
            this.method = raw.getMethod() == null ? "GET" : raw.getMethod().toUpperCase(Locale.ROOT);
            HttpUrl u = raw.getRequestUrl();
            // Falls back to a loopback URL built from the raw path, so url and path are never null
            // and queryParameter keeps working.
            if (u == null) u = HttpUrl.get("http://127.0.0.1" + (raw.getPath() == null ? "/" : raw.getPath()));
            this.url = u;
            this.path = u.encodedPath();
            // Reads a clone of okio's buffer, so the recorded request's own body stays unread for
            // anything else that inspects it.
            this.body = raw.getBody().clone().readByteArray();
            this.token = raw.getHeader("token");
            // Resolved once per request, before any handler runs; null stands for a guest, and
            // handlers test it for null or test memberId() against 0.
            this.member = store.memberByToken(token);
        }

        String query(String name) {
            return url.queryParameter(name);
        }

        Integer queryInt(String name) {
            String v = query(name);
            // A blank value, the literal text "null" and any text Integer.parseInt rejects all
            // give null, so " 7 " gives 7 and "abc" gives null, never an exception.
            if (v == null || v.trim().isEmpty() || "null".equals(v)) return null;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        int memberId() {
            // Zero is the guest id, and the entity builders test for it ("memId != 0") before they
            // ask the store about likes.
            return member == null ? 0 : integer(member, "id");
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            // An empty body becomes an empty object, so POST handlers go on to their own field
            // checks instead of failing to parse.
            if (text.isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(text);
            // Valid JSON that is not an object, such as "[1]", is rejected with the same exception
            // type as bad syntax; handle() turns both into an InvalidParam reply.
            if (!e.isJsonObject()) throw new JsonParseException("not an object");
            return e.getAsJsonObject();
        }
    }

    /** What the server sends back. */
    static final class Reply {
        /**
         * Stays 200 for every envelope, failed ones included; only dispatch and file() set 404 or
         * 405, so business errors show only in "code".
         */
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        /**
         * Extra response headers in insertion order; loginReply puts the token here as well as in
         * the body.
         */
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    interface Handler {
        Reply handle(Req r);
    }

    private final Store store;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Keyed "METHOD /path"; a later route() with the same key replaces the earlier handler, and
     * the map keeps registration order.
     */
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /**
     * Volatile because setBase may run on a thread other than the one handling requests; it must
     * end in "/" for absolute() and relative() to join correctly.
     */
    private volatile String base = "http://127.0.0.1/";

    Api(Store store) {
        this.store = store;
        // core
        route("GET", "/school/core/initSetting", this::initSetting);
        route("GET", "/school/core/checkVersion", this::checkVersion);
        route("GET", "/school/core/commentList", this::commentList);
        route("POST", "/school/core/commitComment", this::commitComment);
        // One handler serves both like and unlike, and the flag is the state to store, so sending
        // the same call twice leaves the same state.
        route("POST", "/school/core/giveLike", r -> like(r, true));
        route("POST", "/school/core/cancelLike", r -> like(r, false));
        route("POST", "/school/core/clickShare", this::clickShare);
        route("GET", "/school/core/sysMessageList", this::sysMessageList);
        // pages
        route("GET", "/school/pages/home", this::homePage);
        route("GET", "/school/pages/course", this::coursePage);
        route("GET", "/school/pages/my", this::myPage);
        route("GET", "/school/pages/search", this::search);
        // knowledge: articles, courses, exams
        route("GET", "/school/knowl/articleList", this::articleList);
        route("GET", "/school/knowl/articleDetail", this::articleDetail);
        route("GET", "/school/knowl/hotCourses", this::hotCourses);
        route("GET", "/school/knowl/courseDetail", this::courseDetail);
        route("GET", "/school/knowl/offlineCourseList", this::offlineCourseList);
        route("GET", "/school/knowl/tagCourseList", this::tagCourseList);
        route("GET", "/school/knowl/examList", this::examList);
        route("GET", "/school/knowl/myLikedArticle", this::myLikedArticle);
        route("GET", "/school/knowl/myLikedCourse", this::myLikedCourse);
        // ads and videos
        route("GET", "/school/adres/popup", this::popup);
        route("GET", "/school/adres/videoCategorys", this::videoCategories);
        route("GET", "/school/adres/subscribeVideos", this::subscribeVideos);
        route("GET", "/school/adres/hotVideos", this::hotVideos);
        route("GET", "/school/adres/videoDetail", this::videoDetail);
        route("GET", "/school/adres/itsVideos", this::itsVideos);
        // bbs
        route("GET", "/school/bbs/postList", this::postList);
        route("POST", "/school/bbs/post", this::post);
        route("GET", "/school/bbs/postDetail", this::postDetail);
        // member
        route("POST", "/member/sms/sendSms", this::sendSms);
        route("POST", "/member/client/loginBySms", this::loginBySms);
        route("POST", "/member/client/loginByToken", this::loginByToken);
        route("POST", "/member/client/updateMemberInfo", this::updateMemberInfo);
        route("POST", "/member/upload/file", this::uploadFile);
        // addresses
        route("GET", "/goods/other/myAddrs", this::myAddresses);
        route("POST", "/goods/other/addr", this::addAddress);
        route("DELETE", "/goods/other/addr", this::deleteAddress);
        // Runs after all routes above are in the map, so any key it registers again overrides the
        // one defined here.
        GoodsRoutes.register(this, store);
    }

    void route(String method, String path, Handler h) {
        // Example: route("DELETE", "/goods/other/addr", h) stores h under "DELETE
        // /goods/other/addr", the string dispatch rebuilds from each request.
        routes.put(method + " " + path, h);
    }

    /** The "METHOD /path" keys of all JSON endpoints. */
    List<String> routeKeys() {
        // A fresh copy, so callers can't change the routing table through it.
        return new ArrayList<>(routes.keySet());
    }

    void setBase(String base) {
        this.base = base.endsWith("/") ? base : base + "/";
    }

    // ------------------------------------------------------------------ dispatch

    Reply handle(RecordedRequest raw) {
        // The lock covers building the Req, because it resolves the member from the store, as well
        // as the handler, so requests see and change the store one at a time.
        synchronized (store) {
            Req r = new Req(raw, store);
            try {
                // File paths are checked before the routing table, so no JSON route can take over
                // a "/files/" path.
                if (r.path.startsWith("/files/")) return file(r);
                Handler h = routes.get(r.method + " " + r.path);
                // A HEAD request with no HEAD route of its own is answered by the GET handler of
                // the same path.
                if (h == null && "HEAD".equals(r.method)) h = routes.get("GET " + r.path);
                if (h != null) return h.handle(r);
                // The path exists under another method when some key ends in " " plus this path;
                // that case gets 405 instead of 404.
                for (String key : routes.keySet()) {
                    if (key.endsWith(" " + r.path)) {
                        Reply reply = fail("MethodNotAllowed", "不支持的请求方法: " + r.method + " " + r.path);
                        reply.status = 405;
                        return reply;
                    }
                }
                Reply reply = fail(CODE_NOT_FOUND, "接口不存在: " + r.method + " " + r.path);
                reply.status = 404;
                return reply;
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | ClassCastException e) {
                return fail(CODE_INVALID, "请求参数格式错误: " + e.getMessage());
            }
        }
    }

    // ------------------------------------------------------------------ envelope

    Reply ok(JsonElement data) {
        // Success carries empty hint and message strings rather than nulls.
        return envelope(CODE_SUCCESS, data, "", "");
    }

    Reply fail(String code, String message) {
        // The same text goes into both hint and message, and data is JSON null.
        return envelope(code, JsonNull.INSTANCE, message, message);
    }

    Reply needLogin() {
        return fail(CODE_NEED_LOGIN, "请先登录");
    }

    private Reply envelope(String code, JsonElement data, String hint, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        // absolute() builds a new tree, so the store's own rows keep their "/files/..." form while
        // the reply carries full URLs.
        o.add("data", data == null ? JsonNull.INSTANCE : absolute(data));
        o.addProperty("hint", hint);
        o.addProperty("message", message);
        Reply reply = new Reply();
        reply.body = gson.toJson(o).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    /** Copies a JSON tree with every string "/files/..." turned into a URL of this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            // Only values are rewritten; object keys are copied as they are.
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) out.add(en.getKey(), absolute(en.getValue()));
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(absolute(x));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(base + e.getAsString().substring(1));
        }
        return e;
    }

    /** The reverse of {@link #absolute}: a URL of this server is kept in the store as "/files/...". */
    private String relative(String url) {
        if (url == null) return "";
        if (url.startsWith(base + "files/")) return url.substring(base.length() - 1);
        return url;
    }

    private static JsonArray page(List<JsonObject> rows, Req r) {
        Integer offset = r.queryInt("offset");
        Integer limit = r.queryInt("limit");
        int from = offset == null ? 0 : Math.max(0, offset);
        int size = limit == null ? 20 : Math.max(0, Math.min(100, limit));
        JsonArray out = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) out.add(rows.get(i));
        return out;
    }

    /**
     * Shared paging for all list endpoints. offset defaults to 0 and is raised to at least 0, and
     * limit defaults to 20 and is clamped to 0..100. Example: offset=40, limit=500 gives rows 40
     * to 139, and limit=-3 gives an empty list.
     */
    private static <T> List<T> pageList(List<T> rows, Req r) {
        Integer offset = r.queryInt("offset");
        Integer limit = r.queryInt("limit");
        int from = offset == null ? 0 : Math.max(0, offset);
        int size = limit == null ? 20 : Math.max(0, Math.min(100, limit));
        List<T> out = new ArrayList<>();
        for (int i = from; i < rows.size() && i < from + size; i++) out.add(rows.get(i));
        return out;
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }

    /**
     * Selects rows of one store table in table order, with a null filter keeping every row, then
     * sorts by order if one is given; List.sort is stable, so equal rows keep table order.
     */
    private List<JsonObject> rows(String table, Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : store.table(table)) if (filter == null || filter.test(o)) out.add(o);
        if (order != null) out.sort(order);
        return out;
    }

    private static Comparator<JsonObject> byIntDesc(String key) {
        // b is compared before a, so larger values come first, e.g. order_value 9, 5, 0.
        return (a, b) -> Integer.compare(integer(b, key), integer(a, key));
    }

    private static Comparator<JsonObject> byOrderThenNewest() {
        // Highest order_value first; rows with the same order_value are then ordered by
        // Store.newestFirst.
        return byIntDesc("order_value").thenComparing(Store::newestFirst);
    }

    private static String cleanType(String type) {
        if (type == null) return "";
        String t = type.trim();
        // "bbs" and "discuss" are other names the app uses for forum posts, and both map to "post"
        // so likes, comments and shares land on one key. Null becomes "", which tableOf does not
        // know.
        if ("bbs".equals(t) || "discuss".equals(t)) return "post";
        return t;
    }

    /** The table a like/comment/share product type points at, or null for an unknown type. */
    private static String tableOf(String type) {
        // A switch on a String throws on null, so callers pass the output of cleanType, which is
        // never null.
        switch (type) {
            case "article": return "articles";
            case "course": return "courses";
            case "video": return "videos";
            case "comment": return "comments";
            case "bUser": return "authors";
            case "post": return "posts";
            case "offlineCourse": return "offline_courses";
            default: return null;
        }
    }

    private Integer requireId(Req r) {
        // Gives null for a missing or non-numeric "id", and each caller answers that with
        // InvalidParam before it looks anything up.
        return r.queryInt("id");
    }

    // ------------------------------------------------------------------ entity shapes

    JsonObject userEntity(JsonObject m) {
        // Null in, null out; other code calls this only with rows it has already looked up.
        if (m == null) return null;
        JsonObject u = new JsonObject();
        u.addProperty("id", integer(m, "id"));
        u.addProperty("nick", str(m, "nick"));
        u.addProperty("name", str(m, "name"));
        u.addProperty("avatar_url", str(m, "avatar_url"));
        // The stored birthday may be in the short form the app sends, so it is put into the long
        // form on every read.
        u.addProperty("birthday", dateTime(str(m, "birthday")));
        u.addProperty("gender", integer(m, "gender"));
        u.addProperty("phone", str(m, "phone"));
        u.addProperty("province", str(m, "province"));
        u.addProperty("province_id", integer(m, "province_id"));
        u.addProperty("subject", str(m, "subject"));
        u.addProperty("subject_id", integer(m, "subject_id"));
        // VIP status is decided by the store for each reply rather than read from a stored flag.
        u.addProperty("is_vip", store.isVip(m));
        return u;
    }

    /** A date in the form the app reads from its server, yyyy-MM-dd HH:mm:ss, whatever form it was sent in ("1998-5-12"); "" stays "". */
    private static String dateTime(String date) {
        try {
            // SimpleDateFormat is lenient by default, so "1998-5-12" parses and then formats as
            // "1998-05-12 00:00:00".
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date));
        } catch (java.text.ParseException e) {
            // Text that doesn't start with a y-M-d date, including "", is returned unchanged.
            return date;
        }
    }

    private JsonElement memberInfo(int memId) {
        JsonObject m = store.member(memId);
        // A comment or post whose member is gone from the store still renders, with a placeholder
        // user that keeps the original id and is not VIP.
        if (m == null) {
            JsonObject u = new JsonObject();
            u.addProperty("id", memId);
            u.addProperty("nick", "已注销用户");
            u.addProperty("avatar_url", "");
            u.addProperty("is_vip", false);
            return u;
        }
        return userEntity(m);
    }

    private JsonObject author(int authorId, int memId, boolean withFollow) {
        // The author row may be missing; nick is guarded explicitly, and the other fields are read
        // through the Store helpers from the same possibly-null row.
        JsonObject a = store.find("authors", authorId);
        JsonObject o = new JsonObject();
        o.addProperty("avatar_url", str(a, "avatar_url"));
        o.addProperty("created_at", str(a, "created_at"));
        o.add("deleted_at", JsonNull.INSTANCE);
        o.addProperty("id", authorId);
        o.addProperty("nick", a == null ? "" : str(a, "nick"));
        o.addProperty("phone", str(a, "phone"));
        // The password field is always sent empty, whatever the row holds.
        o.addProperty("pwd", "");
        o.addProperty("type", str(a, "type"));
        o.addProperty("updated_at", str(a, "updated_at"));
        // Following an author is stored as a like of type "bUser", so this flag and
        // isLiked("bUser", ...) elsewhere read the same record.
        if (withFollow) o.addProperty("is_liked", memId != 0 && store.isLiked("bUser", authorId, memId));
        return o;
    }

    private int showLikes(String type, JsonObject row) {
        // Shown count = real likes in the store + the row's virtual offset, e.g. 3 likes +
        // virtual_like_count 100 gives 103.
        return store.likeCount(type, integer(row, "id")) + integer(row, "virtual_like_count");
    }

    private int showShares(String type, JsonObject row) {
        return store.shareCount(type, integer(row, "id")) + integer(row, "virtual_share_count");
    }

    private int showComments(String type, JsonObject row) {
        return store.commentCount(type, integer(row, "id")) + integer(row, "virtual_comment_count");
    }

    JsonObject comment(JsonObject c, int memId) {
        int id = integer(c, "id");
        JsonObject o = new JsonObject();
        o.addProperty("content", str(c, "content"));
        o.addProperty("created_at", str(c, "created_at"));
        o.addProperty("id", id);
        // is_liked is false for guests without asking the store; like_count is only the real
        // count, while show_like_count below adds the virtual offset.
        o.addProperty("is_liked", memId != 0 && store.isLiked("comment", id, memId));
        int likes = store.likeCount("comment", id);
        o.addProperty("like_count", likes);
        o.addProperty("mem_id", integer(c, "mem_id"));
        o.add("member_info", memberInfo(integer(c, "mem_id")));
        // reply_id 0 means a top-level comment. When the replied comment no longer exists,
        // reply_member_info is null while reply_id keeps its old value.
        JsonObject replied = integer(c, "reply_id") > 0 ? store.find("comments", integer(c, "reply_id")) : null;
        o.add("reply_member_info", replied == null ? JsonNull.INSTANCE : memberInfo(integer(replied, "mem_id")));
        o.addProperty("reply_id", integer(c, "reply_id"));
        o.addProperty("order_value", integer(c, "order_value"));
        o.addProperty("product_id", integer(c, "product_id"));
        o.addProperty("product_type", str(c, "product_type"));
        o.addProperty("show_like_count", likes + integer(c, "virtual_like_count"));
        // Rows written by commitComment have updated_at; other rows fall back to created_at.
        o.addProperty("updated_at", c.has("updated_at") ? str(c, "updated_at") : str(c, "created_at"));
        return o;
    }

    private JsonArray comments(String type, int productId, int memId, int offset, int limit) {
        List<JsonObject> all = store.comments(type, productId);
        JsonArray out = new JsonArray();
        // Slices the store's ordered comment list for this product. Example: offset 20, limit 20
        // renders items 20 to 39 when that many exist, each with this viewer's like state.
        for (int i = Math.max(0, offset); i < all.size() && i < offset + limit; i++) out.add(comment(all.get(i), memId));
        return out;
    }

    /**
     * Passing null comments gives an empty array, which is how list endpoints send articles;
     * articleDetail passes one page of comments.
     */
    JsonObject article(JsonObject a, int memId, JsonArray comments) {
        int id = integer(a, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", str(a, "title"));
        o.addProperty("author", str(a, "author"));
        o.addProperty("cover", str(a, "cover"));
        o.addProperty("detail", str(a, "detail"));
        // deepCopy keeps the reply from sharing the stored tags array.
        o.add("tags", array(a, "tags").deepCopy());
        o.addProperty("play_count", integer(a, "play_count"));
        // play_count is the real count; show_play_count adds virtual_play_count.
        o.addProperty("show_play_count", integer(a, "play_count") + integer(a, "virtual_play_count"));
        o.addProperty("like_count", store.likeCount("article", id));
        o.addProperty("show_like_count", showLikes("article", a));
        o.addProperty("is_liked", memId != 0 && store.isLiked("article", id, memId));
        o.addProperty("share_count", showShares("article", a));
        o.addProperty("show_share_count", showShares("article", a));
        o.addProperty("comment_count", store.commentCount("article", id));
        o.addProperty("show_comment_count", showComments("article", a));
        o.addProperty("order_value", integer(a, "order_value"));
        // Every stored article is sent as published; nothing here filters on a stored flag.
        o.addProperty("is_publish", true);
        o.addProperty("created_at", str(a, "created_at"));
        o.addProperty("updated_at", a.has("updated_at") ? str(a, "updated_at") : str(a, "created_at"));
        o.add("comments", comments == null ? new JsonArray() : comments);
        return o;
    }

    private boolean hasAccess(JsonObject c, JsonObject m) {
        // Checked in order: a free course is open to anyone, guests then get nothing, a VIP-free
        // course opens for current VIPs, and otherwise the course id must appear in the member's
        // purchased_course_ids. Example: a paid course 12 is open to a non-VIP member only if 12
        // is in that list.
        if (bool(c, "is_free")) return true;
        if (m == null) return false;
        if (bool(c, "is_vip_free") && store.isVip(m)) return true;
        return ints(m, "purchased_course_ids").contains(integer(c, "id"));
    }

    private int lessonVideoCount(JsonObject c) {
        int n = 0;
        // Counts videos across all lessons, e.g. lessons with 3 and 2 videos give 5; course() uses
        // this for plan_lesson_count when the row has none.
        for (JsonElement l : array(c, "lessons")) n += array(l.getAsJsonObject(), "videos").size();
        return n;
    }

    JsonObject course(JsonObject c, JsonObject m, boolean full) {
        int id = integer(c, "id");
        // A null member gives id 0, so the like checks below are skipped and hasAccess returns
        // false for any course that isn't free.
        int memId = m == null ? 0 : integer(m, "id");
        JsonObject o = new JsonObject();
        // Only the detail form carries the first 20 comments and the full lesson tree; list forms
        // send an empty comments array and null lessons.
        o.add("comments", full ? comments("course", id, memId, 0, 20) : new JsonArray());
        o.addProperty("cover", str(c, "cover"));
        o.addProperty("has_access", hasAccess(c, m));
        o.addProperty("id", id);
        o.addProperty("is_finished", bool(c, "is_finished"));
        o.addProperty("is_free", bool(c, "is_free"));
        o.addProperty("is_liked", memId != 0 && store.isLiked("course", id, memId));
        o.addProperty("is_select", bool(c, "is_select"));
        o.addProperty("is_vip_free", bool(c, "is_vip_free"));
        if (full) {
            JsonArray lessons = new JsonArray();
            for (JsonElement le : array(c, "lessons")) {
                JsonObject l = le.getAsJsonObject();
                JsonObject lo = new JsonObject();
                // Course and lesson ids inside lessons go out as strings, and show_play_count as a
                // double, unlike the top-level numeric id.
                lo.addProperty("course_id", String.valueOf(id));
                lo.addProperty("cover", str(l, "cover"));
                lo.addProperty("id", str(l, "id"));
                lo.addProperty("title", str(l, "title"));
                JsonArray videos = new JsonArray();
                for (JsonElement ve : array(l, "videos")) {
                    JsonObject v = ve.getAsJsonObject();
                    JsonObject vo = new JsonObject();
                    vo.addProperty("course_id", String.valueOf(id));
                    vo.addProperty("cover", str(v, "cover"));
                    vo.addProperty("duration", dbl(v, "duration"));
                    vo.addProperty("id", str(v, "id"));
                    vo.addProperty("is_demo", bool(v, "is_demo"));
                    vo.addProperty("lesson_id", str(l, "id"));
                    vo.addProperty("show_play_count", (double) integer(v, "play_count"));
                    vo.addProperty("title", str(v, "title"));
                    vo.addProperty("video_url", str(v, "video_url"));
                    videos.add(vo);
                }
                lo.add("videos", videos);
                lessons.add(lo);
            }
            o.add("lessons", lessons);
        } else {
            o.add("lessons", JsonNull.INSTANCE);
        }
        o.addProperty("origin_price", dbl(c, "origin_price"));
        o.addProperty("sale_price", dbl(c, "sale_price"));
        o.addProperty("sale_count", integer(c, "sale_count"));
        o.addProperty("show_sale_count", integer(c, "sale_count") + integer(c, "virtual_sale_count"));
        o.addProperty("title", str(c, "title"));
        o.addProperty("vip_sale_price", dbl(c, "vip_sale_price"));
        o.addProperty("material_url", str(c, "material_url"));
        // Output key "Materials" is capitalized while the stored key is "materials"; the array is
        // deep-copied, as with tags.
        o.add("Materials", array(c, "materials").deepCopy());
        o.addProperty("teacher", str(c, "teacher"));
        o.addProperty("teacher_intro", str(c, "teacher_intro"));
        // An explicit plan_lesson_count in the row wins, even when it is 0; otherwise the total of
        // lesson videos is sent.
        o.addProperty("plan_lesson_count", c.has("plan_lesson_count") ? integer(c, "plan_lesson_count") : lessonVideoCount(c));
        o.addProperty("detail", str(c, "detail"));
        o.addProperty("like_count", store.likeCount("course", id));
        o.addProperty("order_value", integer(c, "order_value"));
        o.addProperty("created_at", str(c, "created_at"));
        return o;
    }

    private String categoryTitle(JsonObject v) {
        JsonObject cat = store.find("video_categories", integer(v, "category_id"));
        // A video whose category id matches no row gets an empty category title.
        return cat == null ? "" : str(cat, "title");
    }

    /**
     * List form of a video: author without a follow flag and an empty comments array.
     * videoDetailEntity below is the detail form.
     */
    JsonObject videoAdvert(JsonObject v, int memId) {
        int id = integer(v, "id");
        JsonObject o = new JsonObject();
        o.add("author", author(integer(v, "author_id"), memId, false));
        o.addProperty("comment_count", store.commentCount("video", id));
        o.add("comments", new JsonArray());
        o.addProperty("cover", str(v, "cover"));
        o.addProperty("created_at", str(v, "created_at"));
        o.addProperty("created_bu_id", integer(v, "author_id"));
        o.add("deleted_at", JsonNull.INSTANCE);
        o.addProperty("detail", str(v, "detail"));
        o.addProperty("id", id);
        o.addProperty("is_liked", memId != 0 && store.isLiked("video", id, memId));
        o.addProperty("is_publish", true);
        o.addProperty("like_count", store.likeCount("video", id));
        o.addProperty("play_count", integer(v, "play_count"));
        o.addProperty("review_status", "pass");
        o.addProperty("show_category", categoryTitle(v));
        o.addProperty("show_comment_count", showComments("video", v));
        o.addProperty("show_like_count", showLikes("video", v));
        o.addProperty("show_play_count", integer(v, "play_count") + integer(v, "virtual_play_count"));
        o.addProperty("title", str(v, "title"));
        o.addProperty("video_url", str(v, "video_url"));
        o.addProperty("virtual_comment_count", integer(v, "virtual_comment_count"));
        o.addProperty("virtual_like_count", integer(v, "virtual_like_count"));
        o.addProperty("virtual_play_count", integer(v, "virtual_play_count"));
        return o;
    }

    JsonObject videoDetailEntity(JsonObject v, int memId) {
        int id = integer(v, "id");
        int authorId = integer(v, "author_id");
        JsonObject o = new JsonObject();
        // The detail form asks for the follow state in two places, author.is_liked and
        // is_liked_author, and both read the same "bUser" like.
        o.add("author", author(authorId, memId, true));
        o.add("comments", comments("video", id, memId, 0, 20));
        o.addProperty("cover", str(v, "cover"));
        o.addProperty("created_at", str(v, "created_at"));
        o.addProperty("created_bu_id", authorId);
        o.add("deleted_at", JsonNull.INSTANCE);
        o.addProperty("detail", str(v, "detail"));
        o.addProperty("id", id);
        o.addProperty("is_liked", memId != 0 && store.isLiked("video", id, memId));
        o.addProperty("is_publish", true);
        o.addProperty("play_count", integer(v, "play_count"));
        o.addProperty("review_status", "pass");
        o.addProperty("show_play_count", integer(v, "play_count") + integer(v, "virtual_play_count"));
        o.addProperty("title", str(v, "title"));
        o.addProperty("video_url", str(v, "video_url"));
        o.addProperty("is_liked_author", memId != 0 && store.isLiked("bUser", authorId, memId));
        o.addProperty("virtual_play_count", integer(v, "virtual_play_count"));
        o.addProperty("like_count", store.likeCount("video", id));
        o.addProperty("show_like_count", showLikes("video", v));
        o.addProperty("show_comment_count", showComments("video", v));
        o.addProperty("show_category", categoryTitle(v));
        return o;
    }

    JsonObject offlineCourse(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("cover", str(c, "cover"));
        o.addProperty("created_at", str(c, "created_at"));
        o.add("deleted_at", JsonNull.INSTANCE);
        o.addProperty("id", integer(c, "id"));
        // A row without is_publish counts as published; floorSource and offlineCourseList filter
        // with the same rule.
        o.addProperty("is_publish", !c.has("is_publish") || bool(c, "is_publish"));
        o.addProperty("need_lock", bool(c, "need_lock"));
        o.addProperty("order_value", integer(c, "order_value"));
        o.addProperty("origin_price", dbl(c, "origin_price"));
        o.addProperty("sale_count", integer(c, "sale_count"));
        o.addProperty("sale_price", dbl(c, "sale_price"));
        o.addProperty("show_sale_count", integer(c, "sale_count") + integer(c, "virtual_sale_count"));
        o.addProperty("teacher", str(c, "teacher"));
        o.addProperty("teacher_intro", str(c, "teacher_intro"));
        o.addProperty("title", str(c, "title"));
        o.addProperty("updated_at", str(c, "updated_at"));
        o.addProperty("detail", str(c, "detail"));
        o.addProperty("virtual_sale_count", integer(c, "virtual_sale_count"));
        return o;
    }

    JsonObject exam(JsonObject e) {
        JsonObject o = new JsonObject();
        o.addProperty("app_url", str(e, "app_url"));
        o.addProperty("begin_time", str(e, "begin_time"));
        o.addProperty("cover", str(e, "cover"));
        o.addProperty("created_at", str(e, "created_at"));
        o.add("deleted_at", JsonNull.INSTANCE);
        o.addProperty("end_time", str(e, "end_time"));
        o.addProperty("id", integer(e, "id"));
        // Unlike articles, exams send their stored is_publish flag.
        o.addProperty("is_publish", bool(e, "is_publish"));
        o.addProperty("title", str(e, "title"));
        return o;
    }

    JsonObject discuss(JsonObject p, int memId, boolean detail) {
        int id = integer(p, "id");
        JsonObject o = new JsonObject();
        o.addProperty("comment_count", store.commentCount("post", id));
        // Only post detail carries the first 20 comments; the list form has no comments key at
        // all.
        if (detail) o.add("comments", comments("post", id, memId, 0, 20));
        o.addProperty("content", str(p, "content"));
        o.addProperty("created_at", str(p, "created_at"));
        o.add("deleted_at", JsonNull.INSTANCE);
        o.addProperty("id", id);
        o.addProperty("is_select", bool(p, "is_select"));
        o.addProperty("is_top", bool(p, "is_top"));
        o.addProperty("is_liked", memId != 0 && store.isLiked("post", id, memId));
        o.addProperty("like_count", store.likeCount("post", id));
        o.addProperty("mem_id", integer(p, "mem_id"));
        o.add("member_info", memberInfo(integer(p, "mem_id")));
        o.addProperty("order_value", integer(p, "order_value"));
        // pic_url is stored relative, as post() writes it, and envelope() makes it absolute.
        o.addProperty("pic_url", str(p, "pic_url"));
        o.addProperty("share_count", store.shareCount("post", id));
        o.addProperty("show_comment_count", showComments("post", p));
        o.addProperty("show_like_count", showLikes("post", p));
        o.addProperty("show_share_count", showShares("post", p));
        o.addProperty("virtual_comment_count", integer(p, "virtual_comment_count"));
        o.addProperty("virtual_like_count", integer(p, "virtual_like_count"));
        o.addProperty("virtual_share_count", integer(p, "virtual_share_count"));
        return o;
    }

    private JsonObject province(JsonObject a) {
        if (a == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("id", integer(a, "id"));
        o.addProperty("name", str(a, "name"));
        o.addProperty("first_letter", str(a, "first_letter"));
        o.addProperty("order_value", integer(a, "order_value"));
        return o;
    }

    private JsonObject subject(JsonObject s) {
        if (s == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("id", integer(s, "id"));
        o.addProperty("title", str(s, "title"));
        return o;
    }

    private JsonObject address(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("province", str(a, "province"));
        o.addProperty("city", str(a, "city"));
        o.addProperty("county", str(a, "county"));
        o.addProperty("address", str(a, "address"));
        o.addProperty("name", str(a, "name"));
        o.addProperty("phone", str(a, "phone"));
        o.addProperty("is_default", bool(a, "is_default"));
        o.addProperty("mem_id", integer(a, "mem_id"));
        o.addProperty("id", integer(a, "id"));
        return o;
    }

    private JsonObject banner(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("app_url", str(b, "app_url"));
        o.addProperty("begin_time", str(b, "begin_time"));
        o.addProperty("created_at", str(b, "created_at"));
        o.add("deleted_at", JsonNull.INSTANCE);
        o.addProperty("end_time", str(b, "end_time"));
        o.addProperty("id", integer(b, "id"));
        o.addProperty("is_publish", bool(b, "is_publish"));
        o.addProperty("order_value", integer(b, "order_value"));
        // a picture that is not stored goes out as null, as the server sends it
        o.add("pic_url", b.has("pic_url") ? b.get("pic_url") : JsonNull.INSTANCE);
        o.addProperty("position", str(b, "position"));
        o.addProperty("title", str(b, "title"));
        o.addProperty("type", str(b, "type"));
        o.addProperty("updated_at", str(b, "updated_at"));
        return o;
    }

    /**
     * A banner is shown only when published and inside its window, and an empty begin or end
     * leaves that side open. Times are compared as text against Store.now(), which gives time
     * order only when both use the same fixed-width form.
     */
    private static boolean live(JsonObject b) {
        if (!bool(b, "is_publish")) return false;
        String now = Store.now();
        String begin = str(b, "begin_time"), end = str(b, "end_time");
        return (begin.isEmpty() || begin.compareTo(now) <= 0) && (end.isEmpty() || end.compareTo(now) >= 0);
    }

    // ------------------------------------------------------------------ core

    private Reply initSetting(Req r) {
        JsonObject d = new JsonObject();
        JsonArray areas = new JsonArray();
        // All areas and subjects are listed in store table order.
        for (JsonObject a : store.table("areas")) areas.add(province(a));
        JsonArray subjects = new JsonArray();
        for (JsonObject s : store.table("subjects")) subjects.add(subject(s));
        d.add("areas", areas);
        // The configured default area is used when it exists; otherwise the first area row; and
        // with no areas at all province() gives null, which is passed through Store.orNull.
        JsonObject defArea = store.find("areas", integer(store.config(), "default_area"));
        if (defArea == null && !store.table("areas").isEmpty()) defArea = store.table("areas").get(0);
        JsonObject defSubject = store.find("subjects", integer(store.config(), "default_subject"));
        if (defSubject == null && !store.table("subjects").isEmpty()) defSubject = store.table("subjects").get(0);
        d.add("default_area", Store.orNull(province(defArea)));
        d.add("default_subject", Store.orNull(subject(defSubject)));
        d.add("subjects", subjects);
        return ok(d);
    }

    /** Compares dotted versions by number ("1.10.0" is newer than "1.9.3"); text that is not a number counts 0. */
    static int compareVersions(String a, String b) {
        // Splitting on runs of non-digits turns "1.10.0" into [1, 10, 0] and "v2.1" into ["", 2,
        // 1], where the empty leading part counts as 0; null or blank counts as a single 0.
        String[] x = (a == null ? "" : a.trim()).split("[^0-9]+");
        String[] y = (b == null ? "" : b.trim()).split("[^0-9]+");
        // Missing parts count as 0, so "1.2" equals "1.2.0". Example: "1.10.0" against "1.9.3" is
        // equal at part 0 and returns 1 at part 1, because 10 > 9.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private Reply checkVersion(Req r) {
        // A missing or non-object "new_version" in the config becomes an empty object, so latest
        // is "" and no update is reported.
        JsonObject nv = store.config().has("new_version") && store.config().get("new_version").isJsonObject()
                ? store.config().getAsJsonObject("new_version") : new JsonObject();
        String appVersion = r.raw.getHeader("version");
        String latest = str(nv, "version");
        // The app's version comes from the "version" header; without that header it compares as 0,
        // so any configured version counts as newer.
        boolean hasNew = !latest.isEmpty() && compareVersions(appVersion, latest) < 0;
        String min = str(nv, "min_version");
        // Forced only when there is an update and either the config forces it or the app is below
        // min_version. Example: app 1.2, latest 1.5, min 1.3 gives forced true; app 1.4 gives
        // forced false.
        boolean forced = hasNew && (bool(nv, "is_forced") || (!min.isEmpty() && compareVersions(appVersion, min) < 0));
        JsonObject v = new JsonObject();
        v.addProperty("update_log", str(nv, "update_log"));
        v.addProperty("url", str(nv, "url"));
        v.addProperty("version", latest);
        JsonObject d = new JsonObject();
        d.addProperty("has_new_version", hasNew);
        d.addProperty("is_forced", forced);
        d.add("new_version", v);
        return ok(d);
    }

    private JsonObject product(String type, int id) {
        String table = tableOf(type);
        // Null for an unknown type as well as for a missing row, so callers check tableOf first to
        // tell the two failures apart.
        return table == null ? null : store.find(table, id);
    }

    private Reply commentList(Req r) {
        String type = cleanType(r.query("product_type"));
        Integer id = r.queryInt("product_id");
        // product_id is required, but the product itself is not looked up, so an id with no row
        // simply lists no comments.
        if (tableOf(type) == null || id == null) return fail(CODE_INVALID, "参数错误");
        List<JsonObject> all = store.comments(type, id);
        JsonArray out = new JsonArray();
        for (JsonObject c : pageList(all, r)) out.add(comment(c, r.memberId()));
        return ok(out);
    }

    private Reply commitComment(Req r) {
        if (r.member == null) return needLogin();
        JsonObject b = r.json();
        String type = cleanType(str(b, "product_type"));
        int productId = integer(b, "product_id");
        String content = str(b, "content").trim();
        // Checks run in order: supported type, existing product, non-empty trimmed content, then
        // an existing replied comment when reply_id > 0.
        if (tableOf(type) == null) return fail(CODE_INVALID, "不支持的评论类型");
        if (product(type, productId) == null) return fail(CODE_NOT_FOUND, "内容不存在");
        if (content.isEmpty()) return fail(CODE_INVALID, "评论内容不能为空");
        int replyId = integer(b, "reply_id");
        if (replyId > 0 && store.find("comments", replyId) == null) return fail(CODE_NOT_FOUND, "回复的评论不存在");
        JsonObject c = new JsonObject();
        c.addProperty("product_type", type);
        c.addProperty("product_id", productId);
        c.addProperty("mem_id", r.memberId());
        c.addProperty("content", content);
        // Negative reply ids are stored as 0, the top-level value.
        c.addProperty("reply_id", Math.max(0, replyId));
        c.addProperty("created_at", Store.now());
        c.addProperty("updated_at", Store.now());
        // The store gives the row its id on insert, and comment() reads it back for the reply.
        store.insert("comments", c);
        return ok(comment(c, r.memberId()));
    }

    private Reply like(Req r, boolean liked) {
        if (r.member == null) return needLogin();
        JsonObject b = r.json();
        String type = cleanType(str(b, "product_type"));
        int id = integer(b, "product_id");
        if (tableOf(type) == null) return fail(CODE_INVALID, "不支持的类型");
        JsonObject row = product(type, id);
        if (row == null) return fail(CODE_NOT_FOUND, "内容不存在");
        // Liking an already-liked item or unliking one that isn't liked still succeeds, since the
        // target state is stored as given.
        store.setLiked(type, id, r.memberId(), liked);
        JsonObject d = new JsonObject();
        d.addProperty("product_id", id);
        d.addProperty("product_type", type);
        d.addProperty("is_liked", liked);
        d.addProperty("like_count", store.likeCount(type, id));
        // showLikes reads the row's virtual offset, so show_like_count is the real count after the
        // change plus that offset.
        d.addProperty("show_like_count", showLikes(type, row));
        return ok(d);
    }

    /**
     * Needs no login: guests can record shares too.
     */
    private Reply clickShare(Req r) {
        JsonObject b = r.json();
        String type = cleanType(str(b, "product_type"));
        int id = integer(b, "product_id");
        if (tableOf(type) == null) return fail(CODE_INVALID, "不支持的类型");
        JsonObject row = product(type, id);
        if (row == null) return fail(CODE_NOT_FOUND, "内容不存在");
        // Every call adds one share; calls are not de-duplicated per member.
        store.addShare(type, id);
        JsonObject d = new JsonObject();
        d.addProperty("product_id", id);
        d.addProperty("product_type", type);
        d.addProperty("share_count", showShares(type, row));
        return ok(d);
    }

    private Reply sysMessageList(Req r) {
        List<JsonObject> all = rows("sys_messages", null, Store::newestFirst);
        JsonArray out = new JsonArray();
        // Paging is applied before marking, so only the messages in this page become read.
        for (JsonObject m : pageList(all, r)) {
            JsonObject o = new JsonObject();
            o.addProperty("content", str(m, "content"));
            o.addProperty("cover", str(m, "cover"));
            o.addProperty("created_at", str(m, "created_at"));
            o.addProperty("id", integer(m, "id"));
            o.addProperty("title", str(m, "title"));
            // is_read is read before this message is marked, so the first listing shows a message
            // unread and later listings show it read; guests always see false and mark nothing.
            o.addProperty("is_read", r.member != null && store.isRead(r.memberId(), integer(m, "id")));
            out.add(o);
            if (r.member != null) store.markRead(r.memberId(), integer(m, "id"));
        }
        return ok(out);
    }

    // ------------------------------------------------------------------ pages

    private static boolean forSubject(JsonObject row, Integer subjectId) {
        // Null or 0 means no filter. A row with no subject_ids applies to every subject; otherwise
        // it must list the asked id, e.g. subject_ids [2, 5] matches subject 5 but not 3.
        if (subjectId == null || subjectId == 0) return true;
        List<Integer> ids = ints(row, "subject_ids");
        return ids.isEmpty() || ids.contains(subjectId);
    }

    private static boolean forArea(JsonObject row, Integer areaId) {
        if (areaId == null || areaId == 0) return true;
        List<Integer> ids = ints(row, "area_ids");
        return ids.isEmpty() || ids.contains(areaId);
    }

    /** One home-floor item in the shape of ItemData, filled from a row of the given item type. */
    private JsonObject itemData(String itemType, JsonObject row, int memId) {
        JsonObject o = new JsonObject();
        int id = integer(row, "id");
        o.addProperty("app_url", "");
        o.addProperty("begin_time", "");
        o.addProperty("comment_count", 0);
        o.addProperty("cover", str(row, "cover"));
        o.addProperty("created_at", str(row, "created_at"));
        o.addProperty("created_bu_id", 0);
        o.add("deleted_at", JsonNull.INSTANCE);
        o.addProperty("end_time", "");
        o.addProperty("id", id);
        o.addProperty("is_free", false);
        o.addProperty("is_publish", true);
        o.addProperty("is_select", false);
        o.addProperty("is_vip_free", false);
        o.addProperty("like_count", 0);
        o.addProperty("order_value", integer(row, "order_value"));
        o.addProperty("origin_price", 0.0);
        o.addProperty("pic_url", str(row, "cover"));
        o.addProperty("position", "home");
        o.addProperty("review_status", "pass");
        o.addProperty("sale_count", 0);
        o.addProperty("sale_price", 0.0);
        o.addProperty("select_begin_time", "");
        o.addProperty("select_end_time", "");
        o.addProperty("share_count", 0);
        o.addProperty("show_comment_count", 0);
        o.addProperty("show_like_count", 0);
        o.addProperty("show_sale_count", 0);
        o.addProperty("show_share_count", 0);
        o.addProperty("title", str(row, "title"));
        o.addProperty("type", itemType);
        o.addProperty("updated_at", row.has("updated_at") ? str(row, "updated_at") : str(row, "created_at"));
        o.addProperty("vip_sale_price", 0.0);
        o.addProperty("virtual_comment_count", 0);
        o.addProperty("virtual_like_count", 0);
        o.addProperty("virtual_sale_count", 0);
        o.addProperty("teacher", str(row, "teacher"));
        o.addProperty("teacher_intro", str(row, "teacher_intro"));
        o.addProperty("plan_lesson_count", 0);
        o.addProperty("play_count", 0);
        o.add("author", JsonNull.INSTANCE);
        o.addProperty("show_category", "");
        o.add("status", JsonNull.INSTANCE);
        o.add("subject", JsonNull.INSTANCE);
        o.add("area", JsonNull.INSTANCE);
        o.addProperty("target_count", 0);
        o.addProperty("virtual_share_count", 0);
        switch (itemType) {
            case "course": {
                // Builds the list form of the course for the member with this id (null for a
                // guest) and copies only the named keys.
                JsonObject c = course(row, store.member(memId), false);
                for (String k : new String[]{"is_free", "is_vip_free", "is_select", "origin_price", "sale_price", "vip_sale_price",
                        "show_sale_count", "sale_count", "plan_lesson_count", "like_count"}) o.add(k, c.get(k));
                o.addProperty("virtual_sale_count", integer(row, "virtual_sale_count"));
                o.addProperty("is_liked", memId != 0 && store.isLiked("course", id, memId));
                break;
            }
            case "video": {
                JsonObject v = videoAdvert(row, memId);
                for (String k : new String[]{"author", "comment_count", "like_count", "play_count", "show_category", "show_comment_count",
                        "show_like_count", "virtual_comment_count", "virtual_like_count", "created_bu_id"}) o.add(k, v.get(k));
                // Set as an int here, while itemData otherwise leaves show_play_count unset for
                // videos.
                o.addProperty("show_play_count", v.get("show_play_count").getAsInt());
                break;
            }
            case "offlineCourse": {
                JsonObject c = offlineCourse(row);
                for (String k : new String[]{"origin_price", "sale_price", "sale_count", "show_sale_count", "virtual_sale_count"}) o.add(k, c.get(k));
                break;
            }
            case "exams":
                o.addProperty("app_url", str(row, "app_url"));
                o.addProperty("begin_time", str(row, "begin_time"));
                o.addProperty("end_time", str(row, "end_time"));
                break;
            case "pic":
                // Goods rows without their own app_url get a goods-detail link in the app's scheme
                // built from the row id.
                o.addProperty("app_url", str(row, "app_url").isEmpty() ? "ngk://app.example/goods/goodsDetail?id=" + id : str(row, "app_url"));
                o.addProperty("origin_price", dbl(row, "origin_price"));
                o.addProperty("sale_price", dbl(row, "sale_price"));
                o.addProperty("show_sale_count", integer(row, "sale_count") + integer(row, "virtual_sale_count"));
                break;
            case "article": {
                JsonObject a = article(row, memId, null);
                o.addProperty("author", str(row, "author"));
                for (String k : new String[]{"tags", "like_count", "show_like_count", "share_count", "show_share_count",
                        "comment_count", "show_comment_count", "play_count", "show_play_count", "is_liked", "detail"}) o.add(k, a.get(k));
                break;
            }
            default:
                // An unknown item type keeps only the defaults and the fields read from the row.
                break;
        }
        return o;
    }

    /**
     * Picks each floor type's source rows and their order: courses and articles by subject, exams
     * by area and published flag with the latest end_time first, videos by plays, goods and
     * offline courses by order value. An unknown type gives no rows.
     */
    private List<JsonObject> floorSource(String itemType, Integer areaId, Integer subjectId) {
        switch (itemType) {
            case "course": return rows("courses", c -> forSubject(c, subjectId), byOrderThenNewest());
            case "video": return rows("videos", null, byPlays());
            case "offlineCourse": return rows("offline_courses", c -> !c.has("is_publish") || bool(c, "is_publish"), byOrderThenNewest());
            case "exams": return rows("exams", e -> bool(e, "is_publish") && forArea(e, areaId), (a, b) -> str(b, "end_time").compareTo(str(a, "end_time")));
            case "pic": return rows("goods", null, byOrderThenNewest());
            case "article": return rows("articles", a -> forSubject(a, subjectId), byOrderThenNewest());
            default: return new ArrayList<>();
        }
    }

    private Comparator<JsonObject> byPlays() {
        // Sorts by real plus virtual plays, most first: 10 + 90 = 100 sorts ahead of 50 + 0 = 50.
        return (a, b) -> Integer.compare(integer(b, "play_count") + integer(b, "virtual_play_count"),
                integer(a, "play_count") + integer(a, "virtual_play_count"));
    }

    private List<JsonObject> coursesOfTag(int tagId) {
        // Courses belong to a tag through their tag_ids list, ordered as on other course lists.
        return rows("courses", c -> ints(c, "tag_ids").contains(tagId), byOrderThenNewest());
    }

    private Reply homePage(Req r) {
        Integer areaId = r.queryInt("province_id");
        Integer subjectId = r.queryInt("subject_id");
        int memId = r.memberId();
        JsonArray banners = new JsonArray();
        // Only banners that are live and placed on "home", highest order_value first.
        for (JsonObject b : rows("banners", b -> live(b) && "home".equals(str(b, "position")), byIntDesc("order_value"))) banners.add(banner(b));
        JsonArray floors = new JsonArray();
        // Floors keep store table order; each floor queries its source separately, so one row can
        // appear on several floors.
        for (JsonObject f : store.table("home_floors")) {
            String itemType = str(f, "item_type");
            // A limit of 0 or below, or a missing one, means 4 items.
            int limit = integer(f, "limit") > 0 ? integer(f, "limit") : 4;
            JsonArray data = new JsonArray();
            for (JsonObject row : floorSource(itemType, areaId, subjectId)) {
                // Stops before rendering any row past the limit.
                if (data.size() >= limit) break;
                data.add(itemData(itemType, row, memId));
            }
            JsonObject o = new JsonObject();
            o.addProperty("more_url", str(f, "more_url"));
            o.add("data", data);
            o.addProperty("item_type", itemType);
            o.addProperty("limit", limit);
            o.addProperty("show_more", bool(f, "show_more"));
            o.addProperty("show_title", bool(f, "show_title"));
            o.addProperty("title", str(f, "title"));
            o.addProperty("title_pic_url", str(f, "title_pic_url"));
            o.addProperty("more_text", str(f, "more_text"));
            o.addProperty("type", str(f, "type"));
            floors.add(o);
        }
        JsonArray stages = new JsonArray();
        JsonObject m = r.member;
        for (JsonElement e : Store.array(store.config(), "stages")) {
            // Each "stages" config entry is either an object with an id or a plain tag id; a tag
            // that doesn't exist is skipped without an error.
            int tagId = e.isJsonObject() ? integer(e.getAsJsonObject(), "id") : e.getAsInt();
            JsonObject tag = store.find("course_tags", tagId);
            if (tag == null) continue;
            JsonArray courses = new JsonArray();
            List<JsonObject> list = coursesOfTag(tagId);
            // At most 20 courses per stage, in list form, with access worked out for the current
            // member.
            for (int i = 0; i < list.size() && i < 20; i++) courses.add(course(list.get(i), m, false));
            JsonObject s = new JsonObject();
            s.add("courses", courses);
            s.addProperty("id", tagId);
            s.addProperty("title", str(tag, "title"));
            stages.add(s);
        }
        JsonObject d = new JsonObject();
        d.add("banners", banners);
        d.add("floors", floors);
        d.add("stages", stages);
        return ok(d);
    }

    private Reply coursePage(Req r) {
        JsonArray cats = new JsonArray();
        for (JsonObject c : store.table("course_categories")) {
            JsonObject o = new JsonObject();
            // Category rows are read and written under the upper-case key "ID", unlike the "id"
            // used by the other tables here.
            o.addProperty("ID", integer(c, "ID"));
            o.addProperty("title", str(c, "title"));
            o.addProperty("type", str(c, "type"));
            cats.add(o);
        }
        JsonArray videos = new JsonArray();
        List<JsonObject> hot = rows("videos", null, byPlays());
        // The ten most-played videos, ordered as hotVideos orders them.
        for (int i = 0; i < hot.size() && i < 10; i++) videos.add(videoAdvert(hot.get(i), r.memberId()));
        JsonObject d = new JsonObject();
        d.add("categorys", cats);
        d.add("videos", videos);
        return ok(d);
    }

    private int countExisting(String type, String table, int memId) {
        int n = 0;
        // Counts only liked ids whose row still exists, so a deleted article or course drops out
        // of the count, as in myLikedArticle and myLikedCourse.
        for (int id : store.likedIds(type, memId)) if (store.find(table, id) != null) n++;
        return n;
    }

    private Reply myPage(Req r) {
        JsonObject d = new JsonObject();
        JsonObject m = r.member;
        if (m == null) {
            // guests get an empty page (no NeedLogin: the tab asks on every start)
            d.addProperty("liked_article_count", 0);
            d.addProperty("liked_course_count", 0);
            d.addProperty("unread_message_count", 0);
            d.addProperty("vip_card_num", DEF_VIP_CARD_NUM);
            d.addProperty("vip_status", "未开通");
            d.addProperty("is_vip", false);
            return ok(d);
        }
        int memId = r.memberId();
        boolean vip = store.isVip(m);
        String card = str(m, "vip_card_num");
        d.addProperty("liked_article_count", countExisting("article", "articles", memId));
        d.addProperty("liked_course_count", countExisting("course", "courses", memId));
        d.addProperty("unread_message_count", store.unreadMessageCount(memId));
        d.addProperty("vip_card_num", card.isEmpty() ? DEF_VIP_CARD_NUM : card);
        String status;
        // Example: no card and not VIP gives "not opened"; a current VIP gives the expiry text, or
        // a plain "valid" when vip_expire is empty; a stored card without current VIP gives
        // "expired".
        if (card.isEmpty() && !vip) status = "未开通";
        else if (vip) status = str(m, "vip_expire").isEmpty() ? "会员有效" : "有效期至" + str(m, "vip_expire");
        else status = "已过期";
        d.addProperty("vip_status", status);
        d.addProperty("is_vip", vip);
        return ok(d);
    }

    private static boolean contains(String text, String q) {
        // q is already trimmed and lower-cased by the caller; an empty q matches any text, so an
        // empty search lists every row of the type.
        return text != null && text.toLowerCase(Locale.ROOT).contains(q);
    }

    private Reply search(Req r) {
        String q = r.query("q") == null ? "" : r.query("q").trim().toLowerCase(Locale.ROOT);
        // A missing or empty type searches articles.
        String type = r.query("type") == null || r.query("type").isEmpty() ? "article" : r.query("type");
        JsonArray out = new JsonArray();
        if ("article".equals(type)) {
            List<JsonObject> hits = rows("articles", a -> {
                if (contains(str(a, "title"), q) || contains(str(a, "author"), q) || contains(str(a, "detail"), q)) return true;
                // Tag entries must be objects: any other element makes getAsJsonObject throw
                // IllegalStateException, which handle() answers with InvalidParam.
                for (JsonElement t : array(a, "tags")) if (contains(str(t.getAsJsonObject(), "title"), q)) return true;
                return false;
            }, byOrderThenNewest());
            for (JsonObject a : pageList(hits, r)) out.add(article(a, r.memberId(), null));
        } else if ("course".equals(type)) {
            List<JsonObject> hits = rows("courses", c -> contains(str(c, "title"), q) || contains(str(c, "teacher"), q)
                    || contains(str(c, "teacher_intro"), q) || contains(str(c, "detail"), q), byOrderThenNewest());
            // Course hits render in list form for the current member, so has_access and is_liked
            // follow the token.
            for (JsonObject c : pageList(hits, r)) out.add(course(c, r.member, false));
        } else if ("video".equals(type)) {
            List<JsonObject> hits = rows("videos", v -> contains(str(v, "title"), q) || contains(str(v, "detail"), q), byPlays());
            for (JsonObject v : pageList(hits, r)) out.add(videoAdvert(v, r.memberId()));
        } else {
            // Types other than article, course and video fail instead of returning an empty list.
            return fail(CODE_INVALID, "不支持的搜索类型: " + type);
        }
        return ok(out);
    }

    // ------------------------------------------------------------------ knowledge

    private Reply articleList(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject a : pageList(rows("articles", null, byOrderThenNewest()), r)) out.add(article(a, r.memberId(), null));
        return ok(out);
    }

    private Reply articleDetail(Req r) {
        Integer id = requireId(r);
        if (id == null) return fail(CODE_INVALID, "参数错误");
        JsonObject a = store.find("articles", id);
        if (a == null) return fail(CODE_NOT_FOUND, "文章不存在");
        Integer offset = r.queryInt("offset");
        Integer limit = r.queryInt("limit");
        int from = offset == null ? 0 : Math.max(0, offset);
        // Only the first page counts as a view, so loading more comments with offset > 0 does not
        // raise play_count; the count is written straight into the stored row.
        if (from == 0) a.addProperty("play_count", integer(a, "play_count") + 1);
        // Comments use the same offset and limit rules as pageList: limit defaults to 20 and is
        // clamped to 0..100.
        return ok(article(a, r.memberId(), comments("article", id, r.memberId(), from, limit == null ? 20 : Math.max(0, Math.min(100, limit)))));
    }

    private Reply hotCourses(Req r) {
        // Most sold first, counting sale_count plus virtual_sale_count.
        List<JsonObject> all = rows("courses", null, (a, b) -> Integer.compare(
                integer(b, "sale_count") + integer(b, "virtual_sale_count"), integer(a, "sale_count") + integer(a, "virtual_sale_count")));
        JsonArray out = new JsonArray();
        for (JsonObject c : pageList(all, r)) out.add(course(c, r.member, false));
        return ok(out);
    }

    private Reply courseDetail(Req r) {
        Integer id = requireId(r);
        if (id == null) return fail(CODE_INVALID, "参数错误");
        JsonObject c = store.find("courses", id);
        if (c == null) return fail(CODE_NOT_FOUND, "课程不存在");
        // The only course endpoint here that sends the detail form with lessons and comments.
        return ok(course(c, r.member, true));
    }

    private Reply offlineCourseList(Req r) {
        JsonArray out = new JsonArray();
        // Offline courses with is_publish false are left out, and rows without the flag are shown.
        for (JsonObject c : pageList(rows("offline_courses", c -> !c.has("is_publish") || bool(c, "is_publish"), byOrderThenNewest()), r)) {
            out.add(offlineCourse(c));
        }
        return ok(out);
    }

    private Reply tagCourseList(Req r) {
        Integer id = requireId(r);
        if (id == null) return fail(CODE_INVALID, "参数错误");
        JsonArray out = new JsonArray();
        // The "id" query is the tag id, not a course id.
        for (JsonObject c : pageList(coursesOfTag(id), r)) out.add(course(c, r.member, false));
        return ok(out);
    }

    private Reply examList(Req r) {
        List<JsonObject> all = rows("exams", e -> bool(e, "is_publish"), (a, b) -> str(b, "end_time").compareTo(str(a, "end_time")));
        // Unlike the other lists, exams are paged only when offset or limit is given; with
        // neither, every published exam is returned.
        if (r.query("offset") != null || r.query("limit") != null) all = pageList(all, r);
        JsonArray out = new JsonArray();
        for (JsonObject e : all) out.add(exam(e));
        return ok(out);
    }

    private Reply myLikedArticle(Req r) {
        if (r.member == null) return needLogin();
        List<JsonObject> liked = new ArrayList<>();
        // Liked ids whose article no longer exists are skipped before paging, so pages hold only
        // existing articles, in the order the store gives the ids.
        for (int id : store.likedIds("article", r.memberId())) {
            JsonObject a = store.find("articles", id);
            if (a != null) liked.add(a);
        }
        JsonArray out = new JsonArray();
        for (JsonObject a : pageList(liked, r)) out.add(article(a, r.memberId(), null));
        return ok(out);
    }

    private Reply myLikedCourse(Req r) {
        if (r.member == null) return needLogin();
        List<JsonObject> liked = new ArrayList<>();
        for (int id : store.likedIds("course", r.memberId())) {
            JsonObject c = store.find("courses", id);
            if (c != null) liked.add(c);
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : pageList(liked, r)) out.add(course(c, r.member, false));
        return ok(out);
    }

    // ------------------------------------------------------------------ ads and videos

    private Reply popup(Req r) {
        JsonElement p = store.config().get("popup");
        // A missing or non-object popup, or one outside its live window, returns success with null
        // data rather than an error.
        if (p == null || !p.isJsonObject() || !live(p.getAsJsonObject())) return ok(JsonNull.INSTANCE);
        return ok(banner(p.getAsJsonObject()));
    }

    private Reply videoCategories(Req r) {
        JsonArray out = new JsonArray();
        // Highest order_value first; parent_id is passed through and no tree is built.
        for (JsonObject c : rows("video_categories", null, byIntDesc("order_value"))) {
            JsonObject o = new JsonObject();
            o.addProperty("created_at", str(c, "created_at"));
            o.addProperty("id", integer(c, "id"));
            o.addProperty("order_value", integer(c, "order_value"));
            o.addProperty("parent_id", integer(c, "parent_id"));
            o.addProperty("title", str(c, "title"));
            o.addProperty("type", str(c, "type"));
            o.addProperty("updated_at", str(c, "updated_at"));
            out.add(o);
        }
        return ok(out);
    }

    private Reply subscribeVideos(Req r) {
        // guests follow nobody: an empty list rather than NeedLogin (the course tab loads this page on open)
        int memId = r.memberId();
        List<JsonObject> all = memId == 0 ? new ArrayList<>()
                : rows("videos", v -> store.isLiked("bUser", integer(v, "author_id"), memId), Store::newestFirst);
        JsonArray out = new JsonArray();
        for (JsonObject v : pageList(all, r)) out.add(videoAdvert(v, memId));
        return ok(out);
    }

    private Reply hotVideos(Req r) {
        Integer cat = r.queryInt("id");
        // The "id" query here is a category id; null or 0 lists every video.
        List<JsonObject> all = rows("videos", v -> cat == null || cat == 0 || integer(v, "category_id") == cat, byPlays());
        JsonArray out = new JsonArray();
        for (JsonObject v : pageList(all, r)) out.add(videoAdvert(v, r.memberId()));
        return ok(out);
    }

    private Reply videoDetail(Req r) {
        Integer id = requireId(r);
        if (id == null) return fail(CODE_INVALID, "参数错误");
        JsonObject v = store.find("videos", id);
        if (v == null) return fail(CODE_NOT_FOUND, "视频不存在");
        // Each detail request counts one play by raising the stored play_count before the entity
        // is built, so the reply already includes this view.
        v.addProperty("play_count", integer(v, "play_count") + 1);
        return ok(videoDetailEntity(v, r.memberId()));
    }

    private Reply itsVideos(Req r) {
        Integer id = requireId(r);
        if (id == null) return fail(CODE_INVALID, "参数错误");
        JsonArray out = new JsonArray();
        // The "id" query is the author id; that author's videos are listed newest first.
        for (JsonObject v : pageList(rows("videos", v -> integer(v, "author_id") == id, Store::newestFirst), r)) out.add(videoAdvert(v, r.memberId()));
        return ok(out);
    }

    // ------------------------------------------------------------------ bbs

    private Reply postList(Req r) {
        JsonArray out = new JsonArray();
        // Posts are listed newest first; is_top and is_select do not change the order.
        for (JsonObject p : pageList(rows("posts", null, Store::newestFirst), r)) out.add(discuss(p, r.memberId(), false));
        return ok(out);
    }

    private Reply post(Req r) {
        if (r.member == null) return needLogin();
        JsonObject b = r.json();
        String content = str(b, "content").trim();
        if (content.isEmpty()) return fail(CODE_INVALID, "内容不能为空");
        JsonObject p = new JsonObject();
        p.addProperty("mem_id", r.memberId());
        p.addProperty("content", content);
        // An absolute URL of this server is stored as "/files/..." so it follows later changes of
        // base; any other URL is stored as sent.
        p.addProperty("pic_url", relative(str(b, "pic_url")));
        p.addProperty("is_top", false);
        p.addProperty("is_select", false);
        p.addProperty("created_at", Store.now());
        // The store gives the new post its id on insert, and discuss() then reads it.
        store.insert("posts", p);
        return ok(discuss(p, r.memberId(), false));
    }

    private Reply postDetail(Req r) {
        Integer id = requireId(r);
        if (id == null) return fail(CODE_INVALID, "参数错误");
        JsonObject p = store.find("posts", id);
        if (p == null) return fail(CODE_NOT_FOUND, "帖子不存在");
        return ok(discuss(p, r.memberId(), true));
    }

    // ------------------------------------------------------------------ member

    static boolean validPhone(String phone) {
        // Exactly 11 digits starting with 1, e.g. "13800000000" passes and "+8613800000000" or
        // "1380000000" fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    private Reply sendSms(Req r) {
        JsonObject b = r.json();
        String phone = str(b, "phone").trim();
        if (!validPhone(phone)) return fail("InvalidPhone", "手机号格式不正确");
        // The new code is printed and also returned in the reply data, so a client or test can log
        // in without an SMS service.
        String code = store.newSmsCode(phone);
        // the SMS service's part: the text message, on the start's output
        System.out.println("SMS to " + phone + ": " + code);
        JsonObject d = new JsonObject();
        d.addProperty("sms_code", code);
        return ok(d);
    }

    private Reply loginReply(JsonObject m) {
        // A new token is issued on every login, token logins included, and sent both in the body
        // and in the "token" response header.
        String token = store.issueToken(integer(m, "id"));
        JsonObject d = new JsonObject();
        d.add("mem_info", userEntity(m));
        d.addProperty("token", token);
        Reply reply = ok(d);
        reply.headers.put("token", token);
        return reply;
    }

    private Reply loginBySms(Req r) {
        JsonObject b = r.json();
        String phone = str(b, "phone").trim();
        if (!validPhone(phone)) return fail("InvalidPhone", "手机号格式不正确");
        // The phone format is checked before the code, so a malformed phone fails with
        // InvalidPhone even when the code is right.
        if (!store.useSmsCode(phone, str(b, "sms_code"))) return fail("SmsCodeError", "验证码错误");
        return loginReply(store.memberForPhone(phone));
    }

    private Reply loginByToken(Req r) {
        // The header token must already map to a member; the reply then carries a new token for
        // that member.
        if (r.member == null) return needLogin();
        return loginReply(r.member);
    }

    private Reply updateMemberInfo(Req r) {
        if (r.member == null) return needLogin();
        JsonObject b = r.json();
        JsonObject m = r.member;
        // Only keys present and non-null in the body change the member; absent keys keep their
        // stored values.
        for (String k : new String[]{"nick", "name", "birthday"}) {
            if (b.has(k) && !b.get(k).isJsonNull()) m.addProperty(k, str(b, k).trim());
        }
        // Avatars from this server are stored in relative form, as post() does.
        if (b.has("avatar_url") && !b.get("avatar_url").isJsonNull()) m.addProperty("avatar_url", relative(str(b, "avatar_url")));
        if (b.has("gender") && !b.get("gender").isJsonNull()) {
            int g = integer(b, "gender");
            // Gender must be 0, 1 or 2.
            if (g < 0 || g > 2) return fail(CODE_INVALID, "性别参数错误");
            m.addProperty("gender", g);
        }
        if (b.has("province_id") && !b.get("province_id").isJsonNull()) {
            int pid = integer(b, "province_id");
            JsonObject area = store.find("areas", pid);
            // province_id 0 clears the province and also sets its name to ""; any other id must
            // exist in the areas table.
            if (pid != 0 && area == null) return fail(CODE_INVALID, "地区不存在");
            m.addProperty("province_id", pid);
            m.addProperty("province", area == null ? "" : str(area, "name"));
        }
        if (b.has("subject_id") && !b.get("subject_id").isJsonNull()) {
            int sid = integer(b, "subject_id");
            JsonObject subject = store.find("subjects", sid);
            // subject_id follows the same rule: 0 clears the subject, and any other id must exist.
            if (sid != 0 && subject == null) return fail(CODE_INVALID, "考试类型不存在");
            m.addProperty("subject_id", sid);
            m.addProperty("subject", subject == null ? "" : str(subject, "title"));
        }
        m.addProperty("updated_at", Store.now());
        return ok(userEntity(m));
    }

    private static String guessType(String name) {
        // Matched by lower-cased extension, so "A.JPG" gives image/jpeg; no name or an unknown
        // extension gives application/octet-stream.
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    private Reply uploadFile(Req r) {
        if (r.member == null) return needLogin();
        List<Assets.Part> parts = Assets.multipart(r.raw.getHeader("Content-Type"), r.body);
        String prefix = "";
        Assets.Part file = null;
        for (Assets.Part p : parts) {
            // A part named "prefix" carries text that goes to the store with the file.
            if ("prefix".equals(p.name)) prefix = p.text().trim();
            else if ("file".equals(p.name)) file = p;
        }
        if (file == null) {
            // a file part under another name still counts when it is the only one
            for (Assets.Part p : parts) if (p.fileName != null) file = p;
        }
        if (file == null) return fail(CODE_INVALID, "缺少上传文件");
        String type = file.contentType();
        // A missing or generic content type is replaced by a guess from the file name, so an
        // octet-stream upload of "a.png" is stored as image/png.
        if (type == null || type.isEmpty() || type.startsWith("application/octet-stream")) type = guessType(file.fileName);
        // Whatever path putFile returns goes through ok(), so a "/files/..." path reaches the
        // client as an absolute URL.
        String path = store.putFile(prefix, file.fileName, type, file.body);
        JsonObject d = new JsonObject();
        d.addProperty("url", path);
        return ok(d);
    }

    // ------------------------------------------------------------------ addresses

    private List<JsonObject> addressesOf(int memId) {
        // The member's default address comes first, then the others by id, highest first.
        return rows("addresses", a -> integer(a, "mem_id") == memId,
                (a, b) -> bool(a, "is_default") != bool(b, "is_default") ? (bool(a, "is_default") ? -1 : 1)
                        : Integer.compare(integer(b, "id"), integer(a, "id")));
    }

    private Reply myAddresses(Req r) {
        if (r.member == null) return needLogin();
        JsonArray out = new JsonArray();
        for (JsonObject a : pageList(addressesOf(r.memberId()), r)) out.add(address(a));
        return ok(out);
    }

    private Reply addAddress(Req r) {
        if (r.member == null) return needLogin();
        JsonObject b = r.json();
        int memId = r.memberId();
        String name = str(b, "name").trim(), phone = str(b, "phone").trim(), addr = str(b, "address").trim();
        if (name.isEmpty() || phone.isEmpty() || addr.isEmpty() || str(b, "province").trim().isEmpty()) {
            return fail(CODE_INVALID, "请填写完整的收货信息");
        }
        JsonObject a;
        // A positive id edits an existing address of this member; 0 or no id creates a new one.
        int id = integer(b, "id");
        if (id > 0) {
            a = store.find("addresses", id);
            // Another member's address answers NotFound, just like a missing one.
            if (a == null || integer(a, "mem_id") != memId) return fail(CODE_NOT_FOUND, "地址不存在");
        } else {
            a = new JsonObject();
            a.addProperty("mem_id", memId);
            a.addProperty("created_at", Store.now());
        }
        a.addProperty("name", name);
        a.addProperty("phone", phone);
        a.addProperty("province", str(b, "province").trim());
        a.addProperty("city", str(b, "city").trim());
        a.addProperty("county", str(b, "county").trim());
        a.addProperty("address", addr);
        // Read before a new address is inserted: a member's first address always becomes the
        // default. When editing, the edited row is already in the list, so this is false.
        boolean first = addressesOf(memId).isEmpty();
        boolean makeDefault = bool(b, "is_default") || first;
        // An edited address that was the default stays the default even when the request does not
        // ask for it.
        a.addProperty("is_default", makeDefault || (id > 0 && bool(a, "is_default")));
        if (id <= 0) store.insert("addresses", a);
        if (makeDefault) {
            // When this address becomes the default, every other address of the member loses the
            // flag, so one default remains; the check is by identity, against this very row.
            for (JsonObject other : addressesOf(memId)) if (other != a) other.addProperty("is_default", false);
        }
        return ok(address(a));
    }

    private Reply deleteAddress(Req r) {
        if (r.member == null) return needLogin();
        Integer id = requireId(r);
        if (id == null) return fail(CODE_INVALID, "参数错误");
        JsonObject a = store.find("addresses", id);
        int memId = r.memberId();
        if (a == null || integer(a, "mem_id") != memId) return fail(CODE_NOT_FOUND, "地址不存在");
        boolean wasDefault = bool(a, "is_default");
        // Removed by identity, so only this exact row goes.
        store.removeIf("addresses", x -> x == a);
        List<JsonObject> rest = addressesOf(memId);
        // When the default is deleted, the first remaining address becomes the default; since no
        // default remains, that is the one with the highest id.
        if (wasDefault && !rest.isEmpty()) rest.get(0).addProperty("is_default", true);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        return ok(d);
    }

    // ------------------------------------------------------------------ files

    private Reply file(Req r) {
        // File paths accept only GET and HEAD; other methods get a 405 envelope.
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) {
            Reply reply = fail("MethodNotAllowed", "不支持的请求方法: " + r.method + " " + r.path);
            reply.status = 405;
            return reply;
        }
        String p = r.path;
        // Generated assets are chosen by the last path segment only.
        String name = p.substring(p.lastIndexOf('/') + 1);
        Reply reply = new Reply();
        if (p.startsWith("/files/upload/")) {
            // Uploaded files are looked up by their full path in the store and are the only file
            // kind that can be missing.
            Store.StoredFile f = store.file(p);
            if (f == null) {
                reply = fail(CODE_NOT_FOUND, "文件不存在: " + p);
                reply.status = 404;
                return reply;
            }
            reply.body = f.bytes;
            reply.contentType = f.contentType;
        } else if (p.startsWith("/files/img/")) {
            // Other prefixes are produced by Assets from the name, with a fixed content type per
            // prefix.
            reply.body = Assets.png(name);
            reply.contentType = "image/png";
        } else if (p.startsWith("/files/apk/")) {
            reply.body = Assets.apk(name);
            reply.contentType = "application/vnd.android.package-archive";
        } else if (p.startsWith("/files/pdf/")) {
            reply.body = Assets.pdf(name);
            reply.contentType = "application/pdf";
        } else if (p.startsWith("/files/video/")) {
            reply.body = Assets.video(name);
            reply.contentType = "video/mp4";
        } else {
            // A "/files/" path under an unknown prefix gets a 404 envelope.
            reply = fail(CODE_NOT_FOUND, "文件不存在: " + p);
            reply.status = 404;
        }
        return reply;
    }
}
