/*
 * Produces 32-character hex ids for device identification: one from telephony and Android settings
 * values, one from a hashed time-and-random seed, and one from a plain random UUID. isValidId
 * checks the format that all three share.
 */
package cn.sylatec.library.storage;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public class UuidGenerator {
  public UuidGenerator() {
  }
  
  protected static String generateRandomId() {
    // Both halves are sign-extended int hashes, so in each 64-bit half the top 32 bits are all
    // zeros or all ones.
    long start = (long) (generateSeedString().hashCode());
    long end = (long) (UUID.randomUUID().hashCode());
    return (new UUID(start, end)).toString().replace("-", "");
  }
  
  protected static String getTelephonyId(Context context) {
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
      // String concatenation turns a null result into the text "null", so a missing value still
      // hashes.
      String tmDevice = "" + tm.getDeviceId();
      String tmSerial = "" + tm.getSimSerialNumber();
      String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
          "android_id");
      // The SIM serial hash fills the low 32 bits and the device id hash the high 32 bits.
      long tmSerialLong = (tmSerial.hashCode() & 0xffffffffL) | (long) tmDevice.hashCode() << 32;
      long androidIdLong = (long) androidId.hashCode();
      UUID deviceUuid = new UUID(androidIdLong, tmSerialLong);
      return deviceUuid.toString().replace("-", "");
    } catch (Exception e) {
      return null;
    }
  }
  
  protected static boolean isValidId(String uuid) {
    // Pattern.matches needs the whole string to match, so the id must be exactly 32 hex digits; a
    // null argument throws, which DeviceIdProvider avoids by testing for emptiness first.
    return Pattern.matches("[a-f0-9A-F]{32}", uuid);
  }
  
  // big-endian bytes of an int
  private static byte[] intToBytes(int num) {
    byte[] byteNum = new byte[4];
    
    for (int ix = 0; ix < 4; ++ix) {
      // Offsets run 24, 16, 8, 0, so 0x01020304 becomes {1, 2, 3, 4}.
      int offset = (4 - (ix + 1)) * 8;
      byteNum[ix] = (byte) (num >> offset & 255);
    }
    
    return byteNum;
  }
  
  protected static String randomUuid() {
    return UUID.randomUUID().toString().replace("-", "");
  }
  
  private static String generateSeedString() {
    int time = (int) (System.currentTimeMillis() / 1000L);
    int nano = (int) System.nanoTime();
    int top = (new Random()).nextInt();
    int bottom = (new Random()).nextInt();
    byte[] timeBytes = intToBytes(time);
    byte[] nanoBytes = intToBytes(nano);
    byte[] topBytes = intToBytes(top);
    byte[] bottomBytes = intToBytes(bottom);
    byte[] seedBytes = new byte[16];
    System.arraycopy(timeBytes, 0, seedBytes, 0, 4);
    System.arraycopy(nanoBytes, 0, seedBytes, 4, 4);
    System.arraycopy(topBytes, 0, seedBytes, 8, 4);
    System.arraycopy(bottomBytes, 0, seedBytes, 12, 4);
    // The 16 bytes encode to 24 characters without a line break, and only their hashCode is
    // used.
    return Base64.encodeToString(seedBytes, Base64.NO_WRAP);
  }
}
