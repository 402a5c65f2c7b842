/*
 * Maps each of the eight group names to the class that holds that group's routes. A group's routes
 * can then be filled into a table only when one of its paths is first needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Each key must equal the group string used inside that group's RouteMeta entries and the
    // first path segment, for example "article" for "/article/articleDetail".
    routes.put("article", ARouter$$Group$$article.class);
    routes.put("course", ARouter$$Group$$course.class);
    routes.put("exam", ARouter$$Group$$exam.class);
    routes.put("goods", ARouter$$Group$$goods.class);
    routes.put("home", ARouter$$Group$$home.class);
    routes.put("main", ARouter$$Group$$main.class);
    routes.put("mine", ARouter$$Group$$mine.class);
    routes.put("vip", ARouter$$Group$$vip.class);
  }
}
