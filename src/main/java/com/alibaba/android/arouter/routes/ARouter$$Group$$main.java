/*
 * Loads the sixteen "main" group activity routes, covering login, the main screen, discussions,
 * profile pages, orders, coupons, search, scanning and province selection. Each put keys a
 * RouteMeta by its mixed-case path. The parameter map lists the names that may be injected into
 * the target, each with an integer type code. Because atlas is a Map, a repeated path would
 * replace the earlier entry, so every key here must stay distinct.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.login.LoginActivity;
import com.beltevan.phone.android.business.main.MainActivity;
import com.beltevan.phone.android.business.main.ui.bbs.discuss.detial.DiscussDetailActivity;
import com.beltevan.phone.android.business.main.ui.bbs.discuss.edit.EditDiscussActivity;
import com.beltevan.phone.android.business.message.system.SystemMessageActivity;
import com.beltevan.phone.android.business.mine.address.AddressActivity;
import com.beltevan.phone.android.business.mine.collection.MyCollectionActivity;
import com.beltevan.phone.android.business.mine.like.MyLikeActivity;
import com.beltevan.phone.android.business.mine.order.MyOrderActivity;
import com.beltevan.phone.android.business.mine.redeemcode.RedeemCodeActivity;
import com.beltevan.phone.android.business.pay.OrderDetailActivity;
import com.beltevan.phone.android.business.pay.coupon.CouponListActivity;
import com.beltevan.phone.android.business.qrcode.QRCodeScanActivity;
import com.beltevan.phone.android.business.search.SearchActivity;
import com.beltevan.phone.android.business.select.SelectProvinceSubjectActivity;
import com.beltevan.phone.android.business.video.AuthorAllVideoActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Routes that take a pageType pass it with type code 8. couponList below uses the same code
    // for both of its parameters.
    atlas.put("/main/address", RouteMeta.build(RouteType.ACTIVITY, AddressActivity.class, "/main/address", "main", new java.util.HashMap<String, Integer>(){{put("pageType", 8); }}, -1, -2147483648));
    // Parameter order inside a HashMap is not kept, so listing name before id has no effect on how
    // they are stored.
    atlas.put("/main/authorAllVideo", RouteMeta.build(RouteType.ACTIVITY, AuthorAllVideoActivity.class, "/main/authorallvideo", "main", new java.util.HashMap<String, Integer>(){{put("name", 8); put("id", 3); }}, -1, -2147483648));
    atlas.put("/main/couponList", RouteMeta.build(RouteType.ACTIVITY, CouponListActivity.class, "/main/couponlist", "main", new java.util.HashMap<String, Integer>(){{put("pageType", 8); put("selectUseType", 8); }}, -1, -2147483648));
    atlas.put("/main/discussDetail", RouteMeta.build(RouteType.ACTIVITY, DiscussDetailActivity.class, "/main/discussdetail", "main", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, -2147483648));
    // Login takes no parameters, so null is passed instead of a map.
    atlas.put("/main/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/main/login", "main", null, -1, -2147483648));
    // selectIndex is the only parameter of the main screen, recorded with type code 3.
    atlas.put("/main/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/main/main", "main", new java.util.HashMap<String, Integer>(){{put("selectIndex", 3); }}, -1, -2147483648));
    atlas.put("/main/myCollection", RouteMeta.build(RouteType.ACTIVITY, MyCollectionActivity.class, "/main/mycollection", "main", null, -1, -2147483648));
    atlas.put("/main/myLike", RouteMeta.build(RouteType.ACTIVITY, MyLikeActivity.class, "/main/mylike", "main", null, -1, -2147483648));
    // from and type are both code 8 here. Type codes are stored per route, so the same name can
    // carry a different code on another route.
    atlas.put("/main/myOrder", RouteMeta.build(RouteType.ACTIVITY, MyOrderActivity.class, "/main/myorder", "main", new java.util.HashMap<String, Integer>(){{put("from", 8); put("type", 8); }}, -1, -2147483648));
    // productId uses code 3 while productType uses code 8. search below also records productType
    // with code 8.
    atlas.put("/main/orderDetail", RouteMeta.build(RouteType.ACTIVITY, OrderDetailActivity.class, "/main/orderdetail", "main", new java.util.HashMap<String, Integer>(){{put("productId", 3); put("productType", 8); }}, -1, -2147483648));
    atlas.put("/main/postDiscuss", RouteMeta.build(RouteType.ACTIVITY, EditDiscussActivity.class, "/main/postdiscuss", "main", null, -1, -2147483648));
    atlas.put("/main/qrCodeScan", RouteMeta.build(RouteType.ACTIVITY, QRCodeScanActivity.class, "/main/qrcodescan", "main", null, -1, -2147483648));
    atlas.put("/main/redeemCode", RouteMeta.build(RouteType.ACTIVITY, RedeemCodeActivity.class, "/main/redeemcode", "main", new java.util.HashMap<String, Integer>(){{put("redeemCode", 8); }}, -1, -2147483648));
    atlas.put("/main/search", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/main/search", "main", new java.util.HashMap<String, Integer>(){{put("productType", 8); }}, -1, -2147483648));
    // One route mixes three codes: selectType 8, from 3 and canSkip 0. As an example, from is code
    // 3 here but code 8 on myOrder, so each route's map must be read separately.
    atlas.put("/main/selectProvinceAndSubject", RouteMeta.build(RouteType.ACTIVITY, SelectProvinceSubjectActivity.class, "/main/selectprovinceandsubject", "main", new java.util.HashMap<String, Integer>(){{put("selectType", 8); put("from", 3); put("canSkip", 0); }}, -1, -2147483648));
    // This is the last entry. Its null map matches the other parameterless routes.
    atlas.put("/main/systemMessage", RouteMeta.build(RouteType.ACTIVITY, SystemMessageActivity.class, "/main/systemmessage", "main", null, -1, -2147483648));
  }
}
