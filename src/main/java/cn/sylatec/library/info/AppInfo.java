/*
 * Collects app and device attributes and caches most of them in static fields, so each is read
 * from the package manager, meta-data or device storage once per process. A cached value counts as
 * missing while it is empty or, for the version code, zero, so a failed read is tried again on the
 * next call. getUserAgent joins channel, version name, OS version, device id, app code and the
 * session id into one string.
 */
package cn.sylatec.library.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sylatec.library.storage.DeviceIdProvider;
import cn.sylatec.library.storage.TextSanitizer;

public class AppInfo {
  /**
   * Zero means not yet read, so a real version code of 0 is read again on every call.
   */
  private static int versionCode;
  private static String appCode;
  private static String channel;
  private static String versionName;
  private static String deviceId;
  private static String deviceName;
  
  public AppInfo() {
  }
  
  public static String getPlatform() {
    return "Android";
  }
  
  /**
   * The field keeps the id as DeviceIdProvider returned it; only the returned value is cut to 32
   * characters.
   */
  public static String getDeviceId(Context context) {
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = DeviceIdProvider.getDeviceId(context);
    }
    
    // deviceId 超过32位时截取
    return AppInfo.truncateDeviceId(context, deviceId);
  }
  
  /**
   * Returns "" when context is null, the package is not found or the app declares no meta-data.
   */
  public static String getMetaData(Context context, String metaKey) {
    if (context != null) {
      try {
        String packageName = context.getPackageName();
        Bundle metaData =
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).
                metaData;
        // Bundle.getString returns null for a key absent from present meta-data, so callers can
        // get null as well as "".
        String metaValue = metaData == null ? "" : metaData.getString(metaKey);
        return metaValue;
      } catch (PackageManager.NameNotFoundException e) {
        return "";
      }
    } else {
      return "";
    }
  }
  
  /**
   * Uppercases the first letter at the start and the first letter after each whitespace, then
   * passes the result through TextSanitizer. For example "1plus x" becomes "1Plus X", because the
   * digit is not a letter and does not clear the flag.
   */
  private static String capitalize(String str) {
    if (TextUtils.isEmpty(str)) {
      return str;
    }
    
    char[] chars = str.toCharArray();
    StringBuilder result = new StringBuilder();
    boolean capitalize = true;
    for (char c : chars) {
      if (capitalize && Character.isLetter(c)) {
        result.append(Character.toUpperCase(c));
        capitalize = false;
      } else {
        if (Character.isWhitespace(c)) {
          capitalize = true;
        }
        result.append(c);
      }
    }
    return TextSanitizer.sanitize(result.toString());
  }
  
  public static String getOsVersion() {
    // Falls back to a fixed placeholder when the release string is null or empty.
    return TextUtils.isEmpty(Build.VERSION.RELEASE) ? "unknow" : Build.VERSION.RELEASE;
  }
  
  public static String getAppCode(Context context) {
    if (TextUtils.isEmpty(appCode)) {
      appCode = getMetaData(context, "dxy_app_code");
    }
    return appCode;
  }
  
  /**
   * Cuts an id longer than 32 characters to its first 32 and stores the cut value in every storage
   * slot on a background thread; shorter or empty ids come back unchanged.
   */
  @Deprecated
  private static String truncateDeviceId(Context context, String deviceId) {
    if (!TextUtils.isEmpty(deviceId)) {
      if (deviceId.length() > 32) {
        // 截取32位
        deviceId = deviceId.substring(0, 32);
        
        // 缓存deviceId
        DeviceIdProvider.saveDeviceIdAsync(context, deviceId);
      }
    }
    return deviceId;
  }
  
  public static String getModel() {
    return Build.MODEL;
  }
  
  public static String getVersionName(Context context) {
    if (TextUtils.isEmpty(versionName)) {
      versionName = readVersionName(context);
    }
    return versionName;
  }
  
  public static int getVersionCode(Context context) {
    if (versionCode == 0) {
      versionCode = readVersionCode(context);
    }
    return versionCode;
  }
  
  public static String getDeviceName() {
    if (TextUtils.isEmpty(deviceName)) {
      deviceName = buildDeviceName();
    }
    return deviceName;
  }
  
  public static String buildDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // The prefix test is case-sensitive: manufacturer "Google" with model "Google Pixel" gives
    // "Google Pixel", while model "Pixel 3" gives "Google Pixel 3".
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    }
    return TextSanitizer.sanitize(capitalize(manufacturer) + " " + model);
  }
  
  public static String getChannel(Context context) {
    if (TextUtils.isEmpty(channel)) {
      channel = getChannelFromPackage(context);
    }
    return channel;
  }
  
  /**
   * Maps a fixed set of package names to short channel names; any other package, an empty name or
   * a null context yields "". Because getChannel caches only non-empty results, an unknown package
   * is looked up again on each call.
   */
  public static String getChannelFromPackage(Context context) {
    if (context != null) {
      String pkg = context.getPackageName();
      if (!TextUtils.isEmpty(pkg)) {
        if ("cn.sylatec.medtime".equals(pkg)) {
          return "medtime";
        } else if ("cn.sylatec.medicinehelper".equals(pkg)) {
          return "drugs";
        } else if ("cn.sylatec.idxyer".equals(pkg)) {
          return "idxyer";
        } else if ("cn.sylatec.inderal".equals(pkg)) {
          return "inderal";
        } else if ("cn.sylatec.postgraduate".equals(pkg)) {
          return "postgraduate";
        } else if ("cn.sylatec.keflex".equals(pkg)) {
          return "keflex";
        } else if ("cn.sylatec.textbook".equals(pkg)) {
          return "textbook";
        } else if ("cn.sylatec.android.aspirin".equals(pkg)) {
          return "aspirin";
        }
      }
    }
    return "";
  }
  
  public static String getUserAgent(Context context) {
    // The leading space lets the result be appended to an existing user-agent string; each value
    // follows its own key and a slash, and the session id stays fixed for the process.
    String properties = " dxyapp_name/"
        + getChannel(context)
        + " dxyapp_version/"
        + getVersionName(context)
        + " dxyapp_system_version/"
        + getOsVersion()
        + " dxyapp_client_id/"
        + getDeviceId(context)
        + " dxyapp_ac/"
        + getAppCode(context)
        + " dxyapp_sid/"
        + Session.getInstance().getSessionId();
    return properties;
  }
  
  /**
   * Any failure, or a null or empty versionName, yields "".
   */
  private static String readVersionName(Context context) {
    String version = "";
    
    try {
      String packageName = context.getPackageName();
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      version = info.versionName;
      if (version == null || version.length() <= 0) {
        return "";
      }
    } catch (Exception e) {
    }
    
    return version;
  }
  
  /**
   * Any failure yields 0, which getVersionCode treats as not yet read.
   */
  private static int readVersionCode(Context context) {
    int code = 0;
    try {
      String packageName = context.getPackageName();
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      code = info.versionCode;
    } catch (Exception e) {
    }
    return code;
  }
}
