package com.zl.bulogame.game.sdk.listener;

import org.json.JSONObject;

/**
 * Result of CompetitionSdk.getPrizeInfoList.
 */
public interface PrizeInfoListListener {

	public void OnSuccess(JSONObject result);

	public void onNoneInternetConnection();

	/**
	 * @param msg the server's msg, or null when there is none
	 */
	public void onFailure(String msg);
}
