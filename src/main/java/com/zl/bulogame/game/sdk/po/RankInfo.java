package com.zl.bulogame.game.sdk.po;

import org.json.JSONObject;

/**
 * One row of a rank list, built from an entry of the "list" array in the rank reply.
 */
public class RankInfo {

	private String nickname;

	private int rank;

	private int score;

	public RankInfo(JSONObject item) {
		nickname = item.optString("nickname", null);
		rank = item.optInt("rank");
		score = item.optInt("score");
	}

	public String getNickname() {
		return nickname;
	}

	public int getRank() {
		return rank;
	}

	public int getScore() {
		return score;
	}
}
