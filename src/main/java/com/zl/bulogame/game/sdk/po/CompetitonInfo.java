/*
 * Plain record of one competition, mapped by afinal annotations to the tb_competition_info table:
 * @Id marks the key and each @Property field is a stored column. Every field has a matching getter
 * and setter with no checks, so any value, including null strings, is kept as given, and toString
 * prints all of them.
 */
package com.zl.bulogame.game.sdk.po;

import net.zl.tsz.afinal.annotation.sqlite.Id;
import net.zl.tsz.afinal.annotation.sqlite.Property;
import net.zl.tsz.afinal.annotation.sqlite.Table;

@Table(name = "tb_competition_info")
public class CompetitonInfo {

	/**
	 * Row key, separate from competitionId, which is another stored integer.
	 */
	@Id
	private int id;

	@Property
	private String bannerTitle;

	@Property
	private String bannerContent;

	@Property
	private int competitionId;

	/**
	 * Plain int with no range check, so any code, including negative ones, is stored as given.
	 */
	@Property
	private int competitionStatus;

	@Property
	private String channelNum;

	/**
	 * The three times are kept as strings, so comparing or ordering them needs parsing by the
	 * caller; nothing here checks their format.
	 */
	@Property
	private String competitionCreateTime;

	@Property
	private String competitionEndTime;

	@Property
	private String competitionStartTime;

	/**
	 * Field and accessor names keep the spelling competiton, so lookups by name must match it
	 * exactly.
	 */
	@Property
	private String competitonName;

	@Property
	private String competitionPrizeRule;

	@Property
	private String competitionRule;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBannerTitle() {
		return bannerTitle;
	}

	public void setBannerTitle(String bannerTitle) {
		this.bannerTitle = bannerTitle;
	}

	public String getBannerContent() {
		return bannerContent;
	}

	public void setBannerContent(String bannerContent) {
		this.bannerContent = bannerContent;
	}

	public int getCompetitionId() {
		return competitionId;
	}

	public void setCompetitionId(int competitionId) {
		this.competitionId = competitionId;
	}

	public int getCompetitionStatus() {
		return competitionStatus;
	}

	public void setCompetitionStatus(int competitionStatus) {
		this.competitionStatus = competitionStatus;
	}

	public String getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}

	public String getCompetitionCreateTime() {
		return competitionCreateTime;
	}

	public void setCompetitionCreateTime(String competitionCreateTime) {
		this.competitionCreateTime = competitionCreateTime;
	}

	public String getCompetitionEndTime() {
		return competitionEndTime;
	}

	public void setCompetitionEndTime(String competitionEndTime) {
		this.competitionEndTime = competitionEndTime;
	}

	public String getCompetitionStartTime() {
		return competitionStartTime;
	}

	public void setCompetitionStartTime(String competitionStartTime) {
		this.competitionStartTime = competitionStartTime;
	}

	public String getCompetitonName() {
		return competitonName;
	}

	public void setCompetitonName(String competitonName) {
		this.competitonName = competitonName;
	}

	public String getCompetitionPrizeRule() {
		return competitionPrizeRule;
	}

	public void setCompetitionPrizeRule(String competitionPrizeRule) {
		this.competitionPrizeRule = competitionPrizeRule;
	}

	public String getCompetitionRule() {
		return competitionRule;
	}

	public void setCompetitionRule(String competitionRule) {
		this.competitionRule = competitionRule;
	}

	@Override
	public String toString() {
		return "CompetitonInfo [id=" + id + ", bannerTitle=" + bannerTitle
				+ ", bannerContent=" + bannerContent + ", competitionId="
				+ competitionId + ", competitionStatus=" + competitionStatus
				+ ", channelNum=" + channelNum + ", competitionCreateTime="
				+ competitionCreateTime + ", competitionEndTime="
				+ competitionEndTime + ", competitionStartTime="
				+ competitionStartTime + ", competitonName=" + competitonName
				+ ", competitionPrizeRule=" + competitionPrizeRule
				+ ", competitionRule=" + competitionRule + "]";
	}

}
