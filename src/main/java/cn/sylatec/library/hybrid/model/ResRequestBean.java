package cn.sylatec.library.hybrid.model;

/**
 * The patch request's JSON body; the field names are its keys.
 */
public class ResRequestBean {
    public ResRequestResource resource;
    public ResRequestClient client;
    public ResRequestUser user;
    public ResRequestExt ext;
}
