/*
 * Stand-in API server for tests: the goods area (goods, VIP goods, orders, coupons, redeem codes).
 *
 * Its plain seed data is stubs/server/goods.json (class path or file path, as seed.json); the goods
 * themselves are the "goods" table of seed.json. The tables it adds to the Store are
 * vip_goods, coupon_kinds, coupons, cdkeys and orders; they are seeded again after Store.reset().
 * Nothing here marks an order paid: payment goes through WeChat, which is absent, so an order
 * stays "paying" until it is closed.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static stubs.server.Store.bool;
import static stubs.server.Store.dbl;
import static stubs.server.Store.integer;
import static stubs.server.Store.str;

final class GoodsRoutes {

    static final String SEED_RESOURCE = "/stubs/server/goods.json";
    static final String[] SEED_FILES = {"stubs/server/goods.json", "goods.json"};
    static final String[] TABLES = {"vip_goods", "coupon_kinds", "coupons", "cdkeys", "orders"};
    static final String CODE_CDKEY_INVALID = "CdKeyInvalid";
    static final String CODE_CDKEY_USED = "CdKeyUsed";

    private final Api api;
    private final Store store;
    private final JsonObject seed;
    /** The store's config object when the tables were last seeded: a reset replaces it. */
    private JsonObject seededFor;

    private GoodsRoutes(Api api, Store store, JsonObject seed) {
        this.api = api;
        this.store = store;
        this.seed = seed;
    }

    /** Adds the goods endpoints to the server and the goods tables to its store. */
    static void register(Api api, Store store) {
        GoodsRoutes g = new GoodsRoutes(api, store, loadSeed());
        g.ensureSeeded();
        api.route("GET", "/goods/goodsList", g.seeded(g::goodsList));
        api.route("GET", "/goods/goodsDetail", g.seeded(g::goodsDetail));
        api.route("GET", "/goods/vipGoodsList", g.seeded(g::vipGoodsList));
        api.route("GET", "/goods/order/list", g.seeded(g::orderList));
        api.route("POST", "/goods/order/create", g.seeded(g::createOrder));
        api.route("POST", "/goods/order/close", g.seeded(g::closeOrder));
        api.route("GET", "/goods/coupon/list", g.seeded(g::couponList));
        api.route("POST", "/goods/cdkey/exchange", g.seeded(g::exchangeCdKey));
    }

    static JsonObject loadSeed() {
        try {
            InputStream in = GoodsRoutes.class.getResourceAsStream(SEED_RESOURCE);
            if (in != null) {
                try {
                    return JsonParser.parseString(new String(Store.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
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
            throw new IllegalStateException("cannot read goods.json of the stand-in server", e);
        }
        throw new IllegalStateException("goods.json not found on the class path (" + SEED_RESOURCE
                + ") nor at stubs/server/goods.json relative to " + new File(".").getAbsolutePath());
    }

    private void ensureSeeded() {
        synchronized (store) {
            if (seededFor == store.config()) return;
            for (String t : TABLES) {
                List<JsonObject> rows = store.table(t);
                rows.clear();
                JsonElement e = seed.get(t);
                if (e != null && e.isJsonArray()) for (JsonElement row : e.getAsJsonArray()) rows.add(row.getAsJsonObject().deepCopy());
            }
            seededFor = store.config();
        }
    }

    private Api.Handler seeded(Api.Handler h) {
        return r -> {
            ensureSeeded();
            return h.handle(r);
        };
    }

    // ------------------------------------------------------------------ helpers

    private List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : store.table(table)) if (filter == null || filter.test(o)) out.add(o);
        return out;
    }

    private static <T> List<T> page(List<T> rows, Api.Req r) {
        Integer offset = r.queryInt("offset");
        Integer limit = r.queryInt("limit");
        int from = offset == null ? 0 : Math.max(0, offset);
        int size = limit == null ? 20 : Math.max(0, Math.min(100, limit));
        List<T> out = new ArrayList<>();
        for (int i = from; i < rows.size() && i < from + size; i++) out.add(rows.get(i));
        return out;
    }

    private static JsonObject findBy(List<JsonObject> rows, String key, String value) {
        for (JsonObject o : rows) if (value.equals(str(o, key))) return o;
        return null;
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(d);
    }

    private static Date parse(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ entity shapes

    private JsonObject goods(JsonObject g, boolean detail) {
        JsonObject o = new JsonObject();
        o.addProperty("cover", str(g, "cover"));
        o.addProperty("created_at", str(g, "created_at"));
        o.addProperty("created_bu_id", integer(g, "created_bu_id"));
        o.add("deleted_at", JsonNull.INSTANCE);
        if (detail) o.addProperty("detail", str(g, "detail"));
        o.addProperty("id", integer(g, "id"));
        o.addProperty("is_general", !g.has("is_general") || bool(g, "is_general"));
        o.addProperty("is_publish", !g.has("is_publish") || bool(g, "is_publish"));
        o.addProperty("origin_price", dbl(g, "origin_price"));
        o.addProperty("review_status", "pass");
        o.addProperty("sale_count", integer(g, "sale_count"));
        o.addProperty("sale_price", dbl(g, "sale_price"));
        o.addProperty("show_sale_count", integer(g, "sale_count") + integer(g, "virtual_sale_count"));
        o.addProperty("title", str(g, "title"));
        o.addProperty("updated_at", g.has("updated_at") ? str(g, "updated_at") : str(g, "created_at"));
        o.addProperty("virtual_sale_count", integer(g, "virtual_sale_count"));
        return o;
    }

    private static JsonObject vipGoods(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("cover", str(v, "cover"));
        o.addProperty("created_at", str(v, "created_at"));
        o.add("deleted_at", JsonNull.INSTANCE);
        o.addProperty("id", integer(v, "id"));
        o.addProperty("intro_pic", str(v, "intro_pic"));
        o.addProperty("intro", str(v, "intro"));
        o.addProperty("is_publish", bool(v, "is_publish"));
        o.addProperty("order_value", integer(v, "order_value"));
        o.addProperty("origin_price", dbl(v, "origin_price"));
        o.addProperty("sale_price", dbl(v, "sale_price"));
        o.addProperty("time_len", integer(v, "time_len"));
        o.addProperty("time_type", str(v, "time_type"));
        o.addProperty("title", str(v, "title"));
        o.addProperty("updated_at", str(v, "updated_at"));
        String badge = str(v, "badge");
        if (badge.isEmpty()) o.add("badge", JsonNull.INSTANCE); else o.addProperty("badge", badge);
        return o;
    }

    private static JsonObject order(JsonObject row) {
        JsonObject o = new JsonObject();
        o.add("bg_user_id", JsonNull.INSTANCE);
        o.addProperty("created_at", str(row, "created_at"));
        o.addProperty("discount", dbl(row, "discount"));
        o.addProperty("id", integer(row, "id"));
        o.addProperty("mem_id", integer(row, "mem_id"));
        o.addProperty("paid", dbl(row, "paid"));
        o.addProperty("pay_time", str(row, "pay_time"));
        o.addProperty("pay_type", str(row, "pay_type"));
        o.addProperty("product_cover", str(row, "product_cover"));
        o.addProperty("product_id", integer(row, "product_id"));
        o.addProperty("product_title", str(row, "product_title"));
        o.addProperty("product_type", str(row, "product_type"));
        o.addProperty("status", str(row, "status"));
        o.addProperty("tid", str(row, "tid"));
        o.addProperty("total_fee", dbl(row, "total_fee"));
        String tx = str(row, "transaction_id");
        if (tx.isEmpty()) o.add("transaction_id", JsonNull.INSTANCE); else o.addProperty("transaction_id", tx);
        o.addProperty("updated_at", str(row, "updated_at"));
        return o;
    }

    private JsonObject coupon(JsonObject c) {
        JsonObject kind = store.find("coupon_kinds", integer(c, "coupon_id"));
        JsonObject o = new JsonObject();
        o.addProperty("amount", dbl(kind, "amount"));
        o.addProperty("coupon_id", integer(c, "coupon_id"));
        o.addProperty("created_at", str(c, "created_at"));
        o.add("deleted_at", JsonNull.INSTANCE);
        o.addProperty("id", integer(c, "id"));
        o.addProperty("is_used", bool(c, "is_used"));
        o.addProperty("mem_id", integer(c, "mem_id"));
        o.addProperty("min_point", dbl(kind, "min_point"));
        if (integer(c, "order_id") == 0) o.add("order_id", JsonNull.INSTANCE); else o.addProperty("order_id", integer(c, "order_id"));
        o.addProperty("title", str(kind, "title"));
        o.addProperty("use_type", str(kind, "use_type"));
        o.addProperty("valid_begin", str(c, "valid_begin"));
        o.addProperty("valid_end", str(c, "valid_end"));
        return o;
    }

    // ------------------------------------------------------------------ goods

    private Api.Reply goodsList(Api.Req r) {
        List<JsonObject> all = rows("goods", g -> !"vip".equals(str(g, "type")) && (!g.has("is_publish") || bool(g, "is_publish")));
        all.sort((a, b) -> Integer.compare(integer(b, "order_value"), integer(a, "order_value")) != 0
                ? Integer.compare(integer(b, "order_value"), integer(a, "order_value")) : Store.newestFirst(a, b));
        JsonArray out = new JsonArray();
        for (JsonObject g : page(all, r)) out.add(goods(g, false));
        return api.ok(out);
    }

    private Api.Reply goodsDetail(Api.Req r) {
        Integer id = r.queryInt("id");
        JsonObject g = id == null ? null : store.find("goods", id);
        if (g == null) return api.fail(Api.CODE_NOT_FOUND, "商品不存在");
        return api.ok(goods(g, true));
    }

    private Api.Reply vipGoodsList(Api.Req r) {
        List<JsonObject> all = rows("vip_goods", v -> bool(v, "is_publish"));
        all.sort((a, b) -> Integer.compare(integer(b, "order_value"), integer(a, "order_value")));
        JsonArray out = new JsonArray();
        for (JsonObject v : all) out.add(vipGoods(v));
        return api.ok(out);
    }

    // ------------------------------------------------------------------ orders

    private Api.Reply orderList(Api.Req r) {
        if (r.member == null) return api.needLogin();
        String type = r.query("type");
        if (!"bought".equals(type) && !"paying".equals(type) && !"refound".equals(type)) {
            return api.fail(Api.CODE_INVALID, "订单类型错误");
        }
        int memId = r.memberId();
        List<JsonObject> mine = rows("orders", o -> integer(o, "mem_id") == memId && type.equals(str(o, "status")));
        mine.sort(Store::newestFirst);
        JsonArray out = new JsonArray();
        for (JsonObject o : page(mine, r)) out.add(order(o));
        return api.ok(out);
    }

    /** The product an order is for: {title, cover, origin_price, price}, or null when it cannot be bought. */
    private JsonObject product(String type, int id, JsonObject member) {
        JsonObject p;
        double price;
        switch (type) {
            case "goods":
                p = store.find("goods", id);
                if (p == null || "vip".equals(str(p, "type"))) return null;
                price = dbl(p, "sale_price");
                break;
            case "vip":
                p = store.find("vip_goods", id);
                if (p == null || !bool(p, "is_publish")) return null;
                price = dbl(p, "sale_price");
                break;
            case "course":
                p = store.find("courses", id);
                if (p == null || bool(p, "is_free")) return null;
                price = store.isVip(member) && dbl(p, "vip_sale_price") > 0 ? dbl(p, "vip_sale_price") : dbl(p, "sale_price");
                break;
            default:
                return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("cover", str(p, "cover"));
        info.addProperty("id", id);
        info.addProperty("origin_price", dbl(p, "origin_price"));
        info.addProperty("price", price);
        info.addProperty("title", str(p, "title"));
        info.addProperty("type", type);
        return info;
    }

    private Api.Reply createOrder(Api.Req r) {
        if (r.member == null) return api.needLogin();
        JsonObject body = r.json();
        int memId = r.memberId();
        String type = str(body, "product_type");
        String payType = str(body, "pay_type");
        if (!"wxpay".equals(payType)) return api.fail(Api.CODE_INVALID, "不支持的支付方式");
        JsonObject info = product(type, integer(body, "product_id"), r.member);
        if (info == null) return api.fail(Api.CODE_NOT_FOUND, "商品不存在或已下架");
        if ("course".equals(type) && Store.ints(r.member, "purchased_course_ids").contains(integer(body, "product_id"))) {
            return api.fail(Api.CODE_INVALID, "已购买该课程");
        }
        int addrId = integer(body, "addr_id");
        if ("goods".equals(type)) {
            JsonObject addr = addrId == 0 ? null : store.find("addresses", addrId);
            if (addr == null || integer(addr, "mem_id") != memId) return api.fail(Api.CODE_INVALID, "请选择收货地址");
        }
        double price = dbl(info, "price");
        double discount = 0;
        JsonObject coupon = null;
        int couponKind = integer(body, "coupon_id");
        if (couponKind != 0) {
            Date now = new Date();
            for (JsonObject c : rows("coupons", c -> integer(c, "mem_id") == memId && integer(c, "coupon_id") == couponKind && !bool(c, "is_used"))) {
                Date begin = parse(str(c, "valid_begin")), end = parse(str(c, "valid_end"));
                if ((begin == null || !now.before(begin)) && (end == null || !now.after(end))) {
                    coupon = c;
                    break;
                }
            }
            JsonObject kind = store.find("coupon_kinds", couponKind);
            String useType = str(kind, "use_type");
            if (coupon == null || kind == null) return api.fail(Api.CODE_INVALID, "优惠券不可用");
            if (!"all".equals(useType) && !useType.equals(type)) return api.fail(Api.CODE_INVALID, "优惠券不适用于该商品");
            if (price < dbl(kind, "min_point")) return api.fail(Api.CODE_INVALID, "未达到优惠券使用门槛");
            discount = Math.min(price, dbl(kind, "amount"));
        }
        int orderId = Math.max(store.nextId("orders"), 1971);
        Date now = new Date();
        String created = format(now, "yyyy-MM-dd HH:mm:ss");
        String tid = "NB" + format(now, "yyyyMMddHHmmss") + String.format(Locale.ROOT, "%08d", orderId);
        double paid = money(price - discount);

        JsonObject row = new JsonObject();
        row.addProperty("id", orderId);
        row.addProperty("tid", tid);
        row.addProperty("mem_id", memId);
        row.addProperty("product_id", integer(info, "id"));
        row.addProperty("product_type", type);
        row.addProperty("product_title", str(info, "title"));
        row.addProperty("product_cover", str(info, "cover"));
        row.addProperty("total_fee", price);
        row.addProperty("discount", money(discount));
        row.addProperty("paid", paid);
        row.addProperty("pay_type", payType);
        row.addProperty("status", "paying");
        row.addProperty("pay_time", "");
        row.addProperty("transaction_id", "");
        row.addProperty("addr_id", addrId);
        row.addProperty("user_coupon_id", coupon == null ? 0 : integer(coupon, "id"));
        row.addProperty("created_at", created);
        row.addProperty("updated_at", created);
        store.insert("orders", row);
        if (coupon != null) {
            coupon.addProperty("is_used", true);
            coupon.addProperty("order_id", orderId);
        }

        JsonObject d = new JsonObject();
        d.addProperty("discount", money(discount));
        d.add("goods_info", info);
        d.addProperty("order_id", orderId);
        d.addProperty("paid_price", paid);
        d.addProperty("pay_type", payType);
        d.addProperty("status", "paying");
        d.addProperty("tid", tid);
        d.add("wxpay", wxpay(tid, paid, now));
        return api.ok(d);
    }

    /** The block the app hands to WeChat: a prepay id and a signature computed from the order. */
    private JsonObject wxpay(String tid, double paid, Date now) {
        JsonObject cfg = seed.has("wxpay") ? seed.getAsJsonObject("wxpay") : new JsonObject();
        String appid = str(cfg, "appid"), partnerid = str(cfg, "partnerid");
        // The prepay id is built here from a SHA-1 of the order number and amount, while in WeChat
        // Pay the merchant server gets it from WeChat's order API, so the app receives an id that
        // WeChat never issued.
        String prepayid = "wx" + format(now, "ddHHmmss") + hex("SHA-1", tid + ":" + paid).substring(0, 24);
        String noncestr = hex("MD5", tid + ":" + now.getTime()).substring(0, 32);
        String timestamp = String.valueOf(now.getTime() / 1000);
        String pkg = "Sign=WXPay";
        String signed = "appid=" + appid + "&noncestr=" + noncestr + "&package=" + pkg + "&partnerid=" + partnerid
                + "&prepayid=" + prepayid + "&timestamp=" + timestamp + "&key=" + str(cfg, "key");
        JsonObject w = new JsonObject();
        w.addProperty("appid", appid);
        w.addProperty("noncestr", noncestr);
        w.addProperty("package", pkg);
        w.addProperty("partnerid", partnerid);
        w.addProperty("prepayid", prepayid);
        w.addProperty("sign", hex("MD5", signed).toUpperCase(Locale.ROOT));
        w.addProperty("signtype", "MD5");
        w.addProperty("timestamp", timestamp);
        return w;
    }

    private Api.Reply closeOrder(Api.Req r) {
        if (r.member == null) return api.needLogin();
        String tid = str(r.json(), "tid").trim();
        int memId = r.memberId();
        JsonObject o = tid.isEmpty() ? null : findBy(rows("orders", x -> integer(x, "mem_id") == memId), "tid", tid);
        if (o == null) return api.fail(Api.CODE_NOT_FOUND, "订单不存在");
        if (!"paying".equals(str(o, "status"))) return api.fail(Api.CODE_INVALID, "订单不能关闭");
        o.addProperty("status", "closed");
        o.addProperty("updated_at", Store.now());
        JsonObject c = store.find("coupons", integer(o, "user_coupon_id"));
        if (c != null && integer(c, "order_id") == integer(o, "id")) {
            c.addProperty("is_used", false);
            c.add("order_id", JsonNull.INSTANCE);
        }
        return api.ok(JsonNull.INSTANCE);
    }

    // ------------------------------------------------------------------ coupons and redeem codes

    private Api.Reply couponList(Api.Req r) {
        if (r.member == null) return api.needLogin();
        int memId = r.memberId();
        List<JsonObject> mine = rows("coupons", c -> integer(c, "mem_id") == memId);
        mine.sort(Store::newestFirst);
        JsonArray out = new JsonArray();
        for (JsonObject c : page(mine, r)) out.add(coupon(c));
        return api.ok(out);
    }

    private Api.Reply exchangeCdKey(Api.Req r) {
        if (r.member == null) return api.needLogin();
        String code = str(r.json(), "cdkey").trim();
        JsonObject key = code.isEmpty() ? null : findBy(store.table("cdkeys"), "cdkey", code);
        if (key == null) return api.fail(CODE_CDKEY_INVALID, "兑换码不存在");
        if (integer(key, "used_by") != 0) return api.fail(CODE_CDKEY_USED, "兑换码已被使用");
        int memId = r.memberId();
        String now = Store.now();
        JsonObject gift;
        if ("vip".equals(str(key, "type"))) {
            JsonObject v = store.find("vip_goods", integer(key, "vip_goods_id"));
            if (v == null) return api.fail(CODE_CDKEY_INVALID, "兑换码不存在");
            // the time is added to the end of a running membership, else to today
            Calendar cal = Calendar.getInstance();
            String expire = str(r.member, "vip_expire");
            String today = format(new Date(), "yyyy-MM-dd");
            if (store.isVip(r.member) && expire.compareTo(today) >= 0) {
                try {
                    cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(expire));
                } catch (ParseException ignored) {
                    // an unreadable date counts from today
                }
            }
            int len = integer(v, "time_len");
            switch (str(v, "time_type")) {
                case "year": cal.add(Calendar.YEAR, len); break;
                case "day": cal.add(Calendar.DAY_OF_MONTH, len); break;
                default: cal.add(Calendar.MONTH, len);
            }
            String card = str(r.member, "vip_card_num");
            if (card.isEmpty()) card = "NO.NB" + format(new Date(), "yyyy") + String.format(Locale.ROOT, "%04d", memId % 10000);
            store.setVip(memId, card, format(cal.getTime(), "yyyy-MM-dd"));
            r.member.remove("is_vip");
            gift = vipGoods(v);
        } else if ("coupon".equals(str(key, "type"))) {
            JsonObject kind = store.find("coupon_kinds", integer(key, "coupon_id"));
            if (kind == null) return api.fail(CODE_CDKEY_INVALID, "兑换码不存在");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, Math.max(1, integer(kind, "valid_days")));
            JsonObject c = new JsonObject();
            c.addProperty("coupon_id", integer(kind, "id"));
            c.addProperty("mem_id", memId);
            c.addProperty("is_used", false);
            c.add("order_id", JsonNull.INSTANCE);
            c.addProperty("valid_begin", now);
            c.addProperty("valid_end", format(cal.getTime(), "yyyy-MM-dd") + " 23:59:59");
            c.addProperty("created_at", now);
            gift = coupon(store.insert("coupons", c));
        } else {
            return api.fail(CODE_CDKEY_INVALID, "兑换码不存在");
        }
        key.addProperty("used_by", memId);
        key.addProperty("used_at", now);
        JsonObject d = new JsonObject();
        d.addProperty("type", str(key, "type"));
        d.add("gift", gift);
        return api.ok(d);
    }
}
