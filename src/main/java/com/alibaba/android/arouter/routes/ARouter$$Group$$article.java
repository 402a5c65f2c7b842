/*
 * Adds the two "article" group activity routes to the route table passed in, keyed by path. The
 * root table maps the group name "article" to this class, so any "/article/..." path is resolved
 * from these entries.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.article.ArticleListActivity;
import com.beltevan.phone.android.business.article.detail.ArticleDetailActivity;

import java.util.Map;

public class ARouter$$Group$$article implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The detail route records one parameter, id, with type code 3. The list route below passes
    // null, so no parameter types are stored for it. The last two arguments, -1 and
    // Integer.MIN_VALUE, are the priority and extra values.
    atlas.put("/article/articleDetail", RouteMeta.build(RouteType.ACTIVITY, ArticleDetailActivity.class, "/article/articledetail", "article", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, -2147483648));
    atlas.put("/article/articleList", RouteMeta.build(RouteType.ACTIVITY, ArticleListActivity.class, "/article/articlelist", "article", null, -1, -2147483648));
  }
}
