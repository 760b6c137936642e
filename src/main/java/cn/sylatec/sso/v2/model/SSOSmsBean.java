/*
 * The common answer plus one extra token field.
 */
package cn.sylatec.sso.v2.model;

public class SSOSmsBean extends SSOBaseBean {
    public String token;
}
