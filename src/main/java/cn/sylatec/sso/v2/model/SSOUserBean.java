/*
 * The answer type of the password login request, adding the account's token, username, profile_img
 * and sid to the common fields.
 */
package cn.sylatec.sso.v2.model;

/**
 * A login answer. ext carries the registration key when error is 133 (phone not registered);
 * a non-empty tempToken means the account must be completed with a phone first.
 */
public class SSOUserBean extends SSOBaseBean {
    public String ext;
    public String tempToken;
    public String token;
    public String username;
    public String profile_img;
    public String sid;
}
