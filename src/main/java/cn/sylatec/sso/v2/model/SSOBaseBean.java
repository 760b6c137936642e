/*
 * Every answer type of the login module shown here extends it, so these three fields are read the
 * same way everywhere.
 */
package cn.sylatec.sso.v2.model;

/**
 * Common answer of the login server: success flag, a message (on success often a key for the
 * next step) and an error code.
 */
public class SSOBaseBean {
    public boolean success;
    public String message;
    public int error;
}
