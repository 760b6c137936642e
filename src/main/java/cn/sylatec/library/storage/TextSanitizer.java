package cn.sylatec.library.storage;

public class TextSanitizer {
  
  /**
   * Drops every character that may not stand in an HTTP header value (anything outside printable
   * ASCII), so a device name can go into the User-Agent.
   */
  public static String sanitize(String str) {
    if (str == null) {
      return null;
    }
    StringBuilder result = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c >= '\u0020' && c < '\u007f') {
        result.append(c);
      }
    }
    return result.toString();
  }
}
