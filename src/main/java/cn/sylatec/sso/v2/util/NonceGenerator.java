package cn.sylatec.sso.v2.util;

/**
 * Makes a device name fit for a request header or parameter: characters outside printable ASCII
 * are dropped and the ends trimmed.
 */
public class NonceGenerator {

    public static String format(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= 0x20 && c < 0x7f) {
                result.append(c);
            }
        }
        return result.toString().trim();
    }
}
