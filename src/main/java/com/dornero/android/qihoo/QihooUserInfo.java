/*
 * Holds the profile of the logged-in user: UserInfoCallback fills it from the server's user object
 * and toString serializes it with JsonMapper. Every field starts as an empty string, so a field
 * that has never been set reads as empty rather than null.
 */
package com.dornero.android.qihoo;

import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.BaseModel;

public class QihooUserInfo extends BaseModel
{
  private String id = "";
  private String userName = "";
  private String avatarUrl = "";
  private String region = "";
  private String email = "";
  private String realName = "";
  /**
   * Public, and UserInfoCallback assigns it directly alongside the setters.
   */
  public String displayName = "";

  private String getAvatarUrl()
  {
    return this.avatarUrl;
  }

  private String getEmail()
  {
    return this.email;
  }

  private String getRealName()
  {
    return this.realName;
  }

  private String getRegion()
  {
    return this.region;
  }

  private String getUserName()
  {
    return this.userName;
  }

  /**
   * getQihooUserId on the plugin returns this value.
   */
  public final String getId()
  {
    return this.id;
  }

  public final void setAvatarUrl(String value)
  {
    this.avatarUrl = value;
  }

  public final void setEmail(String value)
  {
    this.email = value;
  }

  public final void setId(String value)
  {
    this.id = value;
  }

  public final void setRealName(String value)
  {
    this.realName = value;
  }

  public final void setRegion(String value)
  {
    this.region = value;
  }

  public final void setUserName(String value)
  {
    this.userName = value;
  }

  public String toString()
  {
    return new JsonMapper().toJson(this);
  }
}
