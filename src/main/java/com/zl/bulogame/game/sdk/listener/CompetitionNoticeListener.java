package com.zl.bulogame.game.sdk.listener;

/**
 * Result of CompetitionSdk.getCompetitionNotice.
 */
public interface CompetitionNoticeListener {

	public void onGetNoticeFinish(String title, String content);

	public void onNoneInternetConnection();

	/**
	 * @param msg the server's msg, or null when there is none
	 */
	public void onFailure(String msg);
}
