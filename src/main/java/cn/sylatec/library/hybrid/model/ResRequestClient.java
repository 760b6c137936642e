package cn.sylatec.library.hybrid.model;

public class ResRequestClient {
    public String platform;
    public String app_version;
    public String os_version;

    public ResRequestClient(String platform, String appVersion, String osVersion) {
        this.platform = platform;
        this.app_version = appVersion;
        this.os_version = osVersion;
    }
}
