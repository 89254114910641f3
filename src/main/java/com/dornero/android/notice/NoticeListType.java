package com.dornero.android.notice;

import com.google.gson.reflect.TypeToken;
import com.dornero.android.notice.bean.NoticeContent;

import java.util.List;

/**
 * The type of the notice list, List&lt;NoticeContent.Notice&gt;, for JsonMapper.fromJsonByType.
 */
final class NoticeListType extends TypeToken<List<NoticeContent.Notice>> {
	final NoticeFilterCallback holder;

	NoticeListType(NoticeFilterCallback holder) {
		this.holder = holder;
	}
}
