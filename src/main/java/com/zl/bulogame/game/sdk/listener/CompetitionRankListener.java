package com.zl.bulogame.game.sdk.listener;

import org.json.JSONObject;

/**
 * Result of the rank requests (global, by competition id, my rank).
 */
public interface CompetitionRankListener {

	public void onGetRankFinish(JSONObject result);

	public void onNoneInternetConnection();

	/**
	 * @param msg the server's msg, or null when there is none
	 */
	public void onFailure(String msg);
}
