/*
 * Returns true only when ContextCompat reports the permission as granted; any other result gives
 * false.
 */
package cn.sylatec.library.storage;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
  public PermissionChecker() {
  }
  
  public static boolean hasPermission(Context context, String permission) {
    return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }
}
