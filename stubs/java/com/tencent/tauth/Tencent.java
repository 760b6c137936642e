/*
 * A stand-in for the Tencent QQ SDK's Tencent class. Each share hands its bundle to the QQ app as an
 * Intent (action ACTION_SHARE, package com.tencent.mobileqq) started for a result; the QQ app's answer
 * comes back to the activity's onActivityResult, which hands it to onActivityResultData:
 * RESULT_OK with the extra "result" 0 is success, another "result" a failure with "error_message",
 * and RESULT_CANCELED a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * All three share calls ignore the listener. The outcome reaches a listener only through
     * onActivityResultData, whereas the QQ SDK can also report a failure straight to the listener
     * passed here.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQQ", params, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQzone", params, REQUEST_QZONE_SHARE);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "publishToQzone", params, REQUEST_QZONE_SHARE);
    }

    private void send(Activity activity, String action, Bundle params, int requestCode) {
        Intent intent = new Intent(ACTION_SHARE).setPackage(QQ_PACKAGE);
        intent.putExtra("appid", appId);
        intent.putExtra("share_action", action);
        intent.putExtras(params);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data != null && data.getIntExtra("result", -1) == 0) {
            listener.onComplete(data.getExtras());
        } else {
            String message = data == null ? null : data.getStringExtra("error_message");
            listener.onError(new UiError(data == null ? -1 : data.getIntExtra("result", -1), message, null));
        }
        return true;
    }
}
