/*
 * Holds the app uid and sign key pair that a doctor-app login uses.
 */
package cn.sylatec.sso.v2.model;

public class SSODoctorUserBean {
    public String appuid;
    public String signKey;
}
