package com.zl.bulogame.game.sdk.listener;

/**
 * Result of CompetitionSdk.register.
 */
public interface RegisterListener {

	/**
	 * @param code 0 registered, 1 refused: the nickname is taken or this device already has one
	 */
	public void onSuccess(int code);

	public void onNoneInternetConnection();

	/**
	 * @param msg the server's msg, or null when there is none
	 */
	public void onFailure(String msg);
}
