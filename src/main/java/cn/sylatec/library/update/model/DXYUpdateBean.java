package cn.sylatec.library.update.model;

/**
 * The update server's answer to a version check.
 */
public class DXYUpdateBean {
    public boolean have_update;
    public String message;
    public String version;
    public String channel_url;
    public String default_url;
}
