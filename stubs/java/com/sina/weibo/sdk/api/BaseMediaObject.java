/*
 * A stand-in for the Sina Weibo SDK 4.x BaseMediaObject: the fields every shared object carries.
 */
package com.sina.weibo.sdk.api;

/**
 * Concrete here; the Weibo SDK's class is abstract.
 */
public class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
}
