/*
 * Extends the common answer; the items of multiBound are Parcelable, so the list can be put into
 * an Intent as it is.
 */
package cn.sylatec.sso.v2.model;

import java.util.ArrayList;

/**
 * Whether a WeChat identity is bound; multiBound lists the accounts when it is bound to several.
 */
public class SSOWechatCheckBean extends SSOBaseBean {
    public boolean exists;
    public ArrayList<SSODXYUserBean> multiBound;
}
