/*
 * Holds a QQ login reply: return code, message, tokens, platform values and the token lifetime.
 */
package com.garvalin.maternalaid.bean;

public class ThirdLoginQQResult {
  public int ret;
  public String msg;
  public String access_token;
  public String pay_token;
  public String openid;//授权用户唯一标识
  public long expires_in;//access_token的有效期
  public String pfkey;
  public String pf;
}
