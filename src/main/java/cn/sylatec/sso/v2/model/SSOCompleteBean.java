/*
 * Extends the common answer with one extra field, a token string.
 */
package cn.sylatec.sso.v2.model;

public class SSOCompleteBean extends SSOBaseBean {
    public String token;
}
