package cn.sylatec.library.hybrid.model;

public class ResRequestUser {
    public String sso_id;

    public ResRequestUser(String ssoId) {
        this.sso_id = ssoId;
    }
}
