package cn.sylatec.waike.util;

public class PinyinUtils {
    // 将字符串中的汉字转换为拼音，其他字符保持不变
    public static String toPinyin(String str) {
        d.a.a.a.b_2 format = new d.a.a.a.b_2();
        format.a(d.a.a.a.a_2.b);
        format.a(d.a.a.a.c_2.b);
        format.a(d.a.a.a.d_2.c);

        char[] inputChar = str.trim().toCharArray();
        StringBuffer azBuffer = new StringBuffer("");
        try {
            for (char c : inputChar) {
                String strStartChar = "";
                if (Character.toString(c).matches("[\u4E00-\u9FA5]+")) {
                    String[] strPinyin = d.a.a.c_2.a(c, format);
                    strStartChar = strPinyin[0];
                } else {
                    strStartChar = Character.toString(c);
                }
                azBuffer.append(strStartChar);
            }
        } catch (d.a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        return azBuffer.toString();
    }
}
