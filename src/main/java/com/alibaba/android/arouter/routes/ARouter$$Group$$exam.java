/*
 * Registers the single "exam" group route, /exam/examList, as an activity route with no recorded
 * parameter types.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.exam.ExamListActivity;

import java.util.Map;

public class ARouter$$Group$$exam implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Null rather than an empty map is passed, the same as for the other parameterless routes in
    // these tables.
    atlas.put("/exam/examList", RouteMeta.build(RouteType.ACTIVITY, ExamListActivity.class, "/exam/examlist", "exam", null, -1, -2147483648));
  }
}
