package com.zl.bulogame.game.sdk.listener;

/**
 * Result of CompetitionSdk.applyforPrize.
 */
public interface ApplyForPrizeListener {

	/**
	 * @param ret the server's ret, 0 when the application was taken, -1 when none was read
	 */
	public void onSuccess(int ret);

	public void onNoneInternetConnection();

	/**
	 * @param msg the server's msg, or null when there is none
	 */
	public void onFailure(String msg);
}
