/*
 * Maps a slot number to a storage location and forwards reads and writes to FileStorage: the
 * internal file needs no check, while slot 0 (external root plus "/dxy/" plus the package name)
 * and slot 1 (the external root) are used only when WRITE_EXTERNAL_STORAGE is granted.
 */
package cn.sylatec.library.storage;

import android.content.Context;
import android.os.Environment;

public class StorageHelper {
  public StorageHelper() {
  }
  
  protected static String readInternal(Context context) {
    return FileStorage.readFromInternal(context);
  }
  
  protected static String readExternal(Context context, int checkType) {
    // Reading is gated on the write permission too; without it the result is null, the same as for
    // an unknown slot.
    if (PermissionChecker.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
      String pathName;
      switch (checkType) {
        case 0:
          pathName = Environment.getExternalStorageDirectory().getPath() + "/dxy/" + context
              .getPackageName();
          break;
        case 1:
          pathName = Environment.getExternalStorageDirectory().getPath();
          break;
        default:
          return null;
      }
      
      return FileStorage.readFromExternal(context, pathName);
    } else {
      return null;
    }
  }
  
  protected static void writeInternal(Context context, String id) {
    FileStorage.writeToInternal(context, id);
  }
  
  protected static void writeExternal(Context context, String id, int checkType) {
    // Without the permission, or for a slot other than 0 or 1, nothing is written.
    if (PermissionChecker.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
      String pathName;
      switch (checkType) {
        case 0:
          pathName = Environment.getExternalStorageDirectory().getPath() + "/dxy/" + context
              .getPackageName();
          break;
        case 1:
          pathName = Environment.getExternalStorageDirectory().getPath();
          break;
        default:
          return;
      }
      
      FileStorage.writeToExternal(id, pathName);
    }
  }
}
