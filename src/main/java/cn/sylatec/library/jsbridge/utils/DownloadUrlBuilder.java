package cn.sylatec.library.jsbridge.utils;

import android.content.Context;

import cn.sylatec.sso.v2.util.SsoUtils;

public class DownloadUrlBuilder {
    /**
     * The host depends on SsoUtils.isTestEnvironment, and outside the test environment the link is
     * https. Both URLs carry the file id in the path and the app code as the ac parameter.
     */
    public static String buildDownloadUrl(final Context context,final long fileId){
        if(SsoUtils.isTestEnvironment(context)){
            return "http://i.mirror-one.example/download/" +
                    fileId +
                    "?ac=" + SsoUtils.getAppCode(context);
        }else{
            return "https://i.mirror-two.example/download/" +
                    fileId +
                    "?ac=" + SsoUtils.getAppCode(context);
        }
    }
}
