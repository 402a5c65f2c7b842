/*
 * Adds the goods detail and goods list activity routes to the table for the "goods" group, which
 * the root table maps to this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.pay.goods.GoodsDetailActivity;
import com.beltevan.phone.android.business.pay.goods.list.GoodsListActivity;

import java.util.Map;

public class ARouter$$Group$$goods implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Only the detail route records a parameter: id, with type code 3. This is the same code id
    // uses in the other groups.
    atlas.put("/goods/goodsDetail", RouteMeta.build(RouteType.ACTIVITY, GoodsDetailActivity.class, "/goods/goodsdetail", "goods", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, -2147483648));
    atlas.put("/goods/goodsList", RouteMeta.build(RouteType.ACTIVITY, GoodsListActivity.class, "/goods/goodslist", "goods", null, -1, -2147483648));
  }
}
