/*
 * Adds nothing to the common answer; it gives the password-code request its own result type.
 */
package cn.sylatec.sso.v2.model;

public class SSOPasswordBean extends SSOBaseBean {
}
