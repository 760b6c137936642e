package cn.sylatec.library.hybrid.model;

public class ResRequestExt {
    public boolean force;
    public String force_resource_version;
    public boolean debug;

    public ResRequestExt(boolean force, String forceResourceVersion, boolean debug) {
        this.force = force;
        this.force_resource_version = forceResourceVersion;
        this.debug = debug;
    }
}
