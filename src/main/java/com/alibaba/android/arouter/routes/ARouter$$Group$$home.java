/*
 * Registers one route for the "home" group, pointing at a course detail activity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.course.CourseDetailActivity;

import java.util.Map;

public class ARouter$$Group$$home implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key starts with /home/ and the group string is "home". Both must agree with the root
    // table's "home" entry, or the lookup cannot find this route.
    atlas.put("/home/courseDetail", RouteMeta.build(RouteType.ACTIVITY, CourseDetailActivity.class, "/home/coursedetail", "home", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, -2147483648));
  }
}
