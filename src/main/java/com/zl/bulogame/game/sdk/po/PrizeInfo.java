package com.zl.bulogame.game.sdk.po;

import org.json.JSONObject;

/**
 * One prize of the player, built from an entry of the "list" array in the prize list reply.
 */
public class PrizeInfo {

	/**
	 * The competition id; the rule dialog and the prize application send it as id.
	 */
	private int id;

	/**
	 * 0: did not take part, 1: no prize, 2: prize available, 3: applied for, 4: sent.
	 */
	private int prizeStatus;

	private String durationTime;

	private String compitionName;

	private int ranking;

	private int joinNumber;

	private int score;

	public PrizeInfo(JSONObject item) {
		id = item.optInt("id");
		prizeStatus = item.optInt("prizeStatus");
		durationTime = item.optString("durationTime");
		compitionName = item.optString("compitionName");
		ranking = item.optInt("ranking");
		joinNumber = item.optInt("joinNumber");
		score = item.optInt("score");
	}

	public int getId() {
		return id;
	}

	public int getPrizeStatus() {
		return prizeStatus;
	}

	public void setPrizeStatus(int prizeStatus) {
		this.prizeStatus = prizeStatus;
	}

	public String getDurationTime() {
		return durationTime;
	}

	public String getCompitionName() {
		return compitionName;
	}

	public int getRanking() {
		return ranking;
	}

	public int getJoinNumber() {
		return joinNumber;
	}

	public int getScore() {
		return score;
	}
}
