/*
 * A stand-in for the Sina Weibo SDK 4.x Utility: a unique id for each shared object.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
