/*
 * Holds one change of a player's currency as seven ints: level, balance after the change, amount
 * changed, reason and sub-reason codes, direction and money type. The accessors do no checks:
 * addOrReduce is meant to be 0 or 1, yet any int is stored, and nothing ties afterMoney to iMoney,
 * so the caller must keep balance and amount consistent.
 */
package com.calbedex.v2.vo;

/**
 * 货币变化的参数
 */
public class MoneyVo {

	/**
	 * 用户当前等级
	 */
	private int level;
	/**
	 * 发生后的货币数
	 */
	private int afterMoney;
	/**
	 * 变化的货币数
	 */
	private int iMoney;
	/**
	 * 变化原因
	 */
	private int reason;
	/**
	 * 变化子原因
	 */
	private int subReason;
	/**
	 * 0: 增加 1:减少
	 */
	private int addOrReduce;
	/**
	 * 币种的类型
	 */
	private int iMoneyType;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getAfterMoney() {
		return afterMoney;
	}

	public void setAfterMoney(int afterMoney) {
		this.afterMoney = afterMoney;
	}

	public int getiMoney() {
		return iMoney;
	}

	public void setiMoney(int iMoney) {
		this.iMoney = iMoney;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public int getSubReason() {
		return subReason;
	}

	public void setSubReason(int subReason) {
		this.subReason = subReason;
	}

	public int getAddOrReduce() {
		return addOrReduce;
	}

	public void setAddOrReduce(int addOrReduce) {
		this.addOrReduce = addOrReduce;
	}

	public int getiMoneyType() {
		return iMoneyType;
	}

	public void setiMoneyType(int iMoneyType) {
		this.iMoneyType = iMoneyType;
	}
}
