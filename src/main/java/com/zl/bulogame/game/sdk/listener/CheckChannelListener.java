package com.zl.bulogame.game.sdk.listener;

/**
 * Result of CompetitionSdk.init: whether the market has an active competition.
 */
public interface CheckChannelListener {

	/**
	 * @param status 1 open, 2 closed, -1 none or unknown
	 */
	public void onCheckChannelFinish(int status);

	public void onNoneInternetConnection();

	/**
	 * @param msg the server's msg, or null when there is none
	 */
	public void onFailure(String msg);
}
