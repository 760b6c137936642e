package cn.sylatec.library.hybrid.model;

public class ResPatchResultBean {
    public String sign_url;
    public String patch_url;
    /** "complete" or "portion" */
    public String type;
    public int resource_version;
}
