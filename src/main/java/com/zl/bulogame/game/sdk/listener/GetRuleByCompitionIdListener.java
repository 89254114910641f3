package com.zl.bulogame.game.sdk.listener;

import org.json.JSONObject;

/**
 * Result of CompetitionSdk.getRuleByCompitionId.
 */
public interface GetRuleByCompitionIdListener {

	public void onSuccess(JSONObject result);

	public void onNoneInternetConnection();

	/**
	 * @param msg the server's msg, or null when there is none
	 */
	public void onFailure(String msg);
}
