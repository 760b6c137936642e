/*
 * Gathers the values the login module sends with its requests: login state and user name come from
 * the SsoAccount singleton, device and app facts from AppInfo, switches and keys from the app's
 * manifest meta-data, and the certificate hash from the PackageManager. Every method is static and
 * reads its source again on each call, so a changed login state shows at once.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.sylatec.library.info.AppInfo;
import cn.sylatec.sso.v2.SsoAccount;

import java.security.MessageDigest;

/**
 * The values the login module and the libraries send with their requests: login state, device,
 * app and environment.
 */
public class SsoUtils {

    public static boolean isLoggedIn(Context context) {
        return SsoAccount.getInstance(context).isLoggedIn();
    }

    public static String getUsername(Context context) {
        return SsoAccount.getInstance(context).getUsername();
    }

    /**
     * The logged-in user's id on the login server, which is the user name.
     */
    public static String getUserId(Context context) {
        // A logged-out user gives "" instead of a left-over user name.
        return isLoggedIn(context) ? getUsername(context) : "";
    }

    /**
     * The test environment is chosen by the same switch that picks the content API's http URL.
     */
    public static boolean isTestEnvironment(Context context) {
        return SsoAccount.getInstance(context).isCheckedOnce();
    }

    /**
     * Also sent as the machine code.
     */
    public static String getDeviceId(Context context) {
        return AppInfo.getDeviceId(context);
    }

    /**
     * Also sent as the access code ("ac").
     */
    public static String getAppCode(Context context) {
        return AppInfo.getAppCode(context);
    }

    public static String getOsVersion() {
        return AppInfo.getOsVersion();
    }

    public static String getVersionName(Context context) {
        return AppInfo.getVersionName(context);
    }

    public static String getVersionCode(Context context) {
        // AppInfo's numeric code is turned into text, like the other values returned here.
        return String.valueOf(AppInfo.getVersionCode(context));
    }

    public static String getDeviceModel() {
        return AppInfo.getModel();
    }

    public static String getDeviceName() {
        return AppInfo.getDeviceName();
    }

    public static String getDeviceType(Context context) {
        return AppInfo.getPlatform();
    }

    /**
     * The doctor app is the one that logs in with an app uid and sign key (aspirin).
     */
    public static boolean isDoctorApp(Context context) {
        return "aspirin".equals(AppInfo.getChannel(context));
    }

    /**
     * Whether a new WeChat user is offered a new account before binding an existing one. Set by
     * the "dxy_sso_wechat_bind_first" meta-data; registration comes first by default.
     */
    public static boolean isRegisterFirst(Context context) {
        // Only the exact string "true" changes the order; "True", any other value or a missing
        // entry keeps registration first.
        return !"true".equals(AppInfo.getMetaData(context, "dxy_sso_wechat_bind_first"));
    }

    /**
     * The WeChat app id of this app ("dxy_wechat_app_id" meta-data).
     */
    public static String getAppId(Context context) {
        return AppInfo.getMetaData(context, "dxy_wechat_app_id");
    }

    /**
     * The app's key on the login server ("dxy_sso_app_key" meta-data).
     */
    public static String getAppKey(Context context) {
        return AppInfo.getMetaData(context, "dxy_sso_app_key");
    }

    /**
     * MD5 of the app's signing certificate in lower-case hex, "" when it can't be read.
     */
    public static String getSignature(Context context) {
        // Any failure, from a missing package to an unavailable MD5 algorithm, ends in the catch
        // and gives "".
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed.
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // "%02x" pads each byte to two lower-case digits and prints a negative byte
                // unsigned: 10 gives "0a" and -1 gives "ff", so the 16-byte digest becomes 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
