/*
 * Writes debug messages to the Android log under one fixed tag, only while JsBridge.debug is set.
 */
package cn.sylatec.library.jsbridge.utils;

import android.util.Log;

import cn.sylatec.library.jsbridge.JsBridge;

public class DebugLog {
    
    public static void log(String message){
        if(!JsBridge.debug){
            return;
        }
        Log.d("DXYJSBridge", message);
    }
}
