/*
 * A stand-in for the Sina Weibo SDK 4.x WeiboMultiMessage: the text, image and web page of a post.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
