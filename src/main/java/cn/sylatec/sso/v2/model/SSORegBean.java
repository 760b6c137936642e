/*
 * The common answer plus token, username, profile_img and sid fields.
 */
package cn.sylatec.sso.v2.model;

public class SSORegBean extends SSOBaseBean {
    public String token;
    public String username;
    public String profile_img;
    public String sid;
}
