package com.dornero.android.notice.bean;

import com.s1.lib.internal.BaseModel;

import java.util.List;

/**
 * The casual_notice/list reply: {"result":[notice, ...]}.
 */
public class NoticeContent extends BaseModel {
	public List<Notice> result;

	/**
	 * One notice. notice_quantity 1 shows it once a day, 3 once ever; neverDisplay is the player's
	 * flag, set from the notice config.
	 */
	public static class Notice extends BaseModel {
		public String id;
		public String content;
		public int notice_quantity;
		public boolean neverDisplay;
	}
}
