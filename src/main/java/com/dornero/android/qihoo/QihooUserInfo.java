package com.dornero.android.qihoo;

import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.BaseModel;

/**
 * Qihoo account profile. Every field starts as "", so getters return an empty string, not null,
 * until a setter stores another value.
 */
public class QihooUserInfo extends BaseModel
{
  private String id = "";
  private String userName = "";
  private String avatarUrl = "";
  private String region = "";
  private String email = "";
  private String realName = "";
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

  public final String getId()
  {
    return this.id;
  }

  public final void setAvatarUrl(String paramString)
  {
    this.avatarUrl = paramString;
  }

  public final void setEmail(String paramString)
  {
    this.email = paramString;
  }

  public final void setId(String paramString)
  {
    this.id = paramString;
  }

  public final void setRealName(String paramString)
  {
    this.realName = paramString;
  }

  public final void setRegion(String paramString)
  {
    this.region = paramString;
  }

  public final void setUserName(String paramString)
  {
    this.userName = paramString;
  }

  /**
   * JSON form of the profile, returned by QihooPlugin.getQihooUserInfo.
   */
  public String toString()
  {
    return new JsonMapper().toJson(this);
  }
}
