/*
 * Resolves a persistent device id by trying storage slots in order: the internal file, the
 * external per-package slot 0, then the external root slot 1. A hit in a later slot is copied back
 * into the earlier ones; when none holds a value, an id derived from telephony data, or else a
 * random UUID, is made and written to all three.
 */
package cn.sylatec.library.storage;

import android.content.Context;
import android.text.TextUtils;

public class DeviceIdProvider {
  public DeviceIdProvider() {
  }
  
  public static String getDeviceId(Context context) {
    String deviceId = StorageHelper.readInternal(context);
    if (!TextUtils.isEmpty(deviceId)) {
      return deviceId;
    } else {
      deviceId = StorageHelper.readExternal(context, 0);
      if (!TextUtils.isEmpty(deviceId)) {
        StorageHelper.writeInternal(context, deviceId);
        return deviceId;
      } else {
        deviceId = StorageHelper.readExternal(context, 1);
        if (!TextUtils.isEmpty(deviceId)) {
          StorageHelper.writeInternal(context, deviceId);
          StorageHelper.writeExternal(context, deviceId, 0);
          return deviceId;
        } else {
          deviceId = getSystemDeviceId(context);
          if (TextUtils.isEmpty(deviceId) || !UuidGenerator.isValidId(deviceId)) {
            deviceId = UuidGenerator.randomUuid();
            // If even the random UUID fails the 32-hex check, it is returned without being stored.
            if (TextUtils.isEmpty(deviceId) || !UuidGenerator.isValidId(deviceId)) {
              return deviceId;
            }
          }
          
          StorageHelper.writeInternal(context, deviceId);
          StorageHelper.writeExternal(context, deviceId, 0);
          StorageHelper.writeExternal(context, deviceId, 1);
          return deviceId;
        }
      }
    }
  }
  
  /**
   * The writes run on a new thread that nobody joins, so a read right after this call may still
   * see the old value.
   */
  public static void saveDeviceIdAsync(final Context context, final String deviceId) {
    (new Thread(new Runnable() {
      @Override
      public void run() {
        StorageHelper.writeInternal(context, deviceId);
        StorageHelper.writeExternal(context, deviceId, 0);
        StorageHelper.writeExternal(context, deviceId, 1);
      }
    })).start();
  }
  
  private static String getSystemDeviceId(Context context) {
    try {
      return UuidGenerator.getTelephonyId(context);
    } catch (SecurityException e) {
      return UuidGenerator.generateRandomId();
    }
  }
}
