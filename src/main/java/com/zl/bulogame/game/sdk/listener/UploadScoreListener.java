package com.zl.bulogame.game.sdk.listener;

/**
 * Result of CompetitionSdk.uploadScore.
 */
public interface UploadScoreListener {

	/**
	 * @param code 200 uploaded, 202 the competition is over, 201 refused
	 */
	public void onUploadFinish(int code, int rank, int score, int level,
			String levelname);

	public void onNoneInternetConnection();

	/**
	 * @param msg the server's msg, or null when there is none
	 */
	public void onFailure(String msg);
}
