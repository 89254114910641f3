/*
 * Holds one item purchase as six ints: goods type and id, count, money spent, player level and
 * money type. Each accessor reads or writes one field with no range checks, so every value starts
 * at zero and zero or negative counts and prices pass through unchanged.
 */
package com.calbedex.v2.vo;

/**
 * 购买道具的参数
 */
public class ItemMoneyVo {

	/**
	 * 商品类型
	 */
	private int iGoodsType;
	/**
	 * 商品id
	 */
	private int iGoodsId;
	/**
	 * 购买商品的数量
	 */
	private int count;
	/**
	 * 购买花费的货币
	 */
	private int iMoney;
	/**
	 * 用户当前等级
	 */
	private int level;
	/**
	 * 币种的类型
	 */
	private int iMoneyType;

	public int getiGoodsType() {
		return iGoodsType;
	}

	public void setiGoodsType(int iGoodsType) {
		this.iGoodsType = iGoodsType;
	}

	public int getiGoodsId() {
		return iGoodsId;
	}

	public void setiGoodsId(int iGoodsId) {
		this.iGoodsId = iGoodsId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getiMoney() {
		return iMoney;
	}

	public void setiMoney(int iMoney) {
		this.iMoney = iMoney;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getiMoneyType() {
		return iMoneyType;
	}

	public void setiMoneyType(int iMoneyType) {
		this.iMoneyType = iMoneyType;
	}
}
