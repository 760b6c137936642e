/*
 * A stand-in for the Sina Weibo SDK 4.x WebpageObject: a web page card.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
