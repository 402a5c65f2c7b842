/*
 * Registers the two "mine" group routes, message detail and user info, into the route table the
 * root table associates with "mine".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.message.detail.MessageDetailActivity;
import com.beltevan.phone.android.business.mine.info.UserInfoActivity;

import java.util.Map;

public class ARouter$$Group$$mine implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // message is the only parameter in these tables with type code 9. The other parameters use 0,
    // 3 or 8.
    atlas.put("/mine/messageDetail", RouteMeta.build(RouteType.ACTIVITY, MessageDetailActivity.class, "/mine/messagedetail", "mine", new java.util.HashMap<String, Integer>(){{put("message", 9); }}, -1, -2147483648));
    // User info records no parameters, so null is passed.
    atlas.put("/mine/userInfo", RouteMeta.build(RouteType.ACTIVITY, UserInfoActivity.class, "/mine/userinfo", "mine", null, -1, -2147483648));
  }
}
