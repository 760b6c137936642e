/*
 * Holds a WeChat access token together with its open id.
 */
package cn.sylatec.sso.v2.model;

public class WechatOauthBean {
    public String accessToken;
    public String openId;
}
