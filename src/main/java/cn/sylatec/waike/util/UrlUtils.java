package cn.sylatec.waike.util;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 判断URL是否需要替换为HTTP协议
 */

public class UrlUtils {
    // 是否需要将URL的 "file://" 替换为 "http://"
    public static boolean isTrustedUrl(String url) {
        if (url.startsWith("file://")) {
            String domain = extractDomain(url);
            // Compares the reduced domain only, so "cdn.example.com" and "example.com" both match
            // an "example.com" entry.
            if ("qq.com".equals(domain)
                    || "qcloud.com".equals(domain)
                    || "myqcloud.com".equals(domain)) {

                return true;
            }
        }

        return false;
    }

    // 替换掉URL中的 "file://"
    public static String toHttpUrl(String url) {
        return url.replaceFirst("file://", "http://");
    }

    /**
     * Returns the last label plus ".com" of the lowercased host, or null when the URL does not
     * parse or the host does not end in ".com".
     */
    private static String extractDomain(String url) {
        String domain = null;
        try {
            URL parsedUrl = new URL(url);
            domain = parsedUrl.getHost().toLowerCase();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(domain)) {
            // The match is anchored at the end, so "a.b.example.com" gives "example.com" and
            // "example.com.cn" gives no match.
            Pattern pattern = Pattern.compile("[^\\.]+(\\.com)$");
            Matcher matcher = pattern.matcher(domain);
            if (matcher.find()) {
                domain = matcher.group();
                return domain;
            }
        }

        // Also reached when parsing failed and domain is still null.
        return null;
    }
}
