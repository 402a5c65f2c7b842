/*
 * Registers the single "vip" group route, the VIP intro activity, under its mixed-case path key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.pay.vip.intro.VipIntroActivity;

import java.util.Map;

public class ARouter$$Group$$vip implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The only recorded parameter is id with type code 3, matching the id entries of the other
    // groups.
    atlas.put("/vip/vipIntro", RouteMeta.build(RouteType.ACTIVITY, VipIntroActivity.class, "/vip/vipintro", "vip", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, -2147483648));
  }
}
