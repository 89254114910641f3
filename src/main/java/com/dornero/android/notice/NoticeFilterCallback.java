package com.dornero.android.notice;

import android.text.TextUtils;

import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.CacheManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.dornero.android.notice.bean.NoticeContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Filters the loaded list by notice_quantity and posts the remainder as a JSON array to the
 * caller.
 */
final class NoticeFilterCallback
  implements PluginResultHandler2
{
  final NoticePlugin plugin;
  final PluginResultHandler2 callback;

  NoticeFilterCallback(NoticePlugin plugin, PluginResultHandler2 callback)
  {
    this.plugin = plugin;
    this.callback = callback;
  }

  // Removes notices limited to once a day or once at all that were already shown
  private List<NoticeContent.Notice> filterNotices(List<NoticeContent.Notice> notices)
  {
    List filterList = new ArrayList();
    Iterator iterator = notices.iterator();
    while (iterator.hasNext())
    {
      NoticeContent.Notice notice = (NoticeContent.Notice)iterator.next();
      // 1 means once a day and 3 means once at all; other values always pass.
      switch (notice.notice_quantity)
      {
      default:
        break;
      case 1:
        // getDay gives the weekday, 0 (Sunday) to 6; the stamp holds it plus 1, so that a missing
        // stamp (read as 0) never matches. A notice shown on a Tuesday stores 3 and is filtered
        // while the weekday is still Tuesday.
        int today = new Date().getDay() + 1;
        if (this.plugin.noticeCfg.getInt(notice.id + "_p") == today) {
          filterList.add(notice);
        }
        // The stamp is written for every such notice, whether it was shown or filtered.
        this.plugin.noticeCfg.putInt(notice.id + "_p", today);
        break;
      case 3:
        // Any nonzero count means already shown; 3 is stored as the marker.
        if (this.plugin.noticeCfg.getInt(notice.id) != 0) {
          filterList.add(notice);
        }
        this.plugin.noticeCfg.putInt(notice.id, 3);
        break;
      }
    }
    // One save persists every stamp updated in the loop.
    this.plugin.noticeCfg.save();
    // Mutates the caller's list and returns it.
    notices.removeAll(filterList);
    return notices;
  }

  @Override
  public final void onHandlePluginResult(PluginResult2 result)
  {
    if (result.getStatus() == PluginResult2.Status.OK) {
      String json = CacheManager.getInstance().get("casual_notice/list");
      String data = "[]";
      try {
        JSONObject reply = new JSONObject(json);
        String noticesJson = reply.getString("result");
        JsonMapper mapper = new JsonMapper();

        List list = filterNotices(mapper.fromJsonByType(noticesJson, new NoticeListType(this).getType()));

        data = new JsonMapper().toJson(list);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (TextUtils.isEmpty(data)) {
        data = "[]";
      }
      // Filtering and stamping happen even when no callback is given.
      if (this.callback != null)
        this.plugin.post(new NoticeResultTask(this, data));
    }
    else if (this.callback != null)
      this.plugin.post(new NoticeErrorTask(this, result));
  }
}
