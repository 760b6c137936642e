/*
 * Turns the Han characters of a string into lowercase toneless pinyin syllables joined without
 * separators, leaving all other characters unchanged.
 */
package cn.sylatec.waike.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    // 将字符串中的汉字转换为拼音，其他字符保持不变
    public static String toPinyin(String str) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as the Unicode letter rather than "v" or "u:".
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);

        // The input is trimmed first, so leading and trailing whitespace is dropped and inner
        // spaces stay. A null input throws here.
        char[] inputChar = str.trim().toCharArray();
        StringBuffer azBuffer = new StringBuffer("");
        try {
            for (char c : inputChar) {
                String strStartChar = "";
                // Only characters in the CJK Unified Ideographs range U+4E00 to U+9FA5 are
                // converted. Example: "中A1" becomes "zhongA1".
                if (Character.toString(c).matches("[\u4E00-\u9FA5]+")) {
                    String[] strPinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    // A character with several readings always gets the first reading in the
                    // library's list.
                    strStartChar = strPinyin[0];
                } else {
                    strStartChar = Character.toString(c);
                }
                azBuffer.append(strStartChar);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The exception ends the whole loop, so the result is the text converted so far.
            e.printStackTrace();
        }
        return azBuffer.toString();
    }
}
