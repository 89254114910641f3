package com.zl.bulogame.game.sdk.po;

import net.zl.tsz.afinal.annotation.sqlite.Id;
import net.zl.tsz.afinal.annotation.sqlite.Property;
import net.zl.tsz.afinal.annotation.sqlite.Table;

/**
 * The registered player, kept in table tb_userinfo. Rows are looked up by "uid=N" with the uid
 * stored in the preferences.
 */
@Table(name = "tb_userinfo")
public class Userinfo {

	/**
	 * Row id, filled in by FinalDb.saveBindId.
	 */
	@Id
	private int id;

	@Property
	private int uid;

	@Property
	private String nickname;

	/**
	 * The accessToken cookie value the server set at register or upload.
	 */
	@Property
	private String token;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
