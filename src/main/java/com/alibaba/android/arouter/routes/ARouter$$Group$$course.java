/*
 * Fills the route table with the six "course" group activity routes. Each entry is keyed by its
 * mixed-case path, while the RouteMeta holds the lower-case form of that path and the group string
 * "course", which must match the root table's key. Every entry uses priority -1 and extra
 * Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.course.list.RecomCourseListActivity;
import com.beltevan.phone.android.business.course.offline.detail.OfflineCourseDetailActivity;
import com.beltevan.phone.android.business.course.offline.list.OfflineCourseListActivity;
import com.beltevan.phone.android.business.course.pdf.PreviewPdfActivity;
import com.beltevan.phone.android.business.video.VideoDetailActivity;
import com.beltevan.phone.android.business.video.hotvideo.HotVideoListActivity;

import java.util.Map;

public class ARouter$$Group$$course implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/course/courseList", RouteMeta.build(RouteType.ACTIVITY, RecomCourseListActivity.class, "/course/courselist", "course", null, -1, -2147483648));
    // The double-brace HashMap is an anonymous subclass filled in its instance initializer, so
    // each parameterised route creates one extra class.
    atlas.put("/course/offlineCourseDetail", RouteMeta.build(RouteType.ACTIVITY, OfflineCourseDetailActivity.class, "/course/offlinecoursedetail", "course", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, -2147483648));
    atlas.put("/course/offlineCourseList", RouteMeta.build(RouteType.ACTIVITY, OfflineCourseListActivity.class, "/course/offlinecourselist", "course", null, -1, -2147483648));
    // Records two parameters, pdfUrl and pdfTitle, both with type code 8. Adding another parameter
    // means adding one more put inside the braces.
    atlas.put("/course/previewPdf", RouteMeta.build(RouteType.ACTIVITY, PreviewPdfActivity.class, "/course/previewpdf", "course", new java.util.HashMap<String, Integer>(){{put("pdfUrl", 8); put("pdfTitle", 8); }}, -1, -2147483648));
    // The video detail and hot video list screens are registered under "course". Lookups for
    // "/course/videoDetail" therefore load this class, since the root table has no separate video
    // group.
    atlas.put("/course/videoDetail", RouteMeta.build(RouteType.ACTIVITY, VideoDetailActivity.class, "/course/videodetail", "course", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, -2147483648));
    atlas.put("/course/videoList", RouteMeta.build(RouteType.ACTIVITY, HotVideoListActivity.class, "/course/videolist", "course", null, -1, -2147483648));
  }
}
