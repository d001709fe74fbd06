package cordova.plugin.bakaan.tmsfmap.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.evrozo.zjweb.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {
    /**
     * 高亮搜索文字
     */

    public static SpannableString tvHighlight(String rawString, String regexContext, int color) {
        SpannableString spannableString = new SpannableString(rawString);
        if (TextUtils.isEmpty(rawString) || TextUtils.isEmpty(regexContext)) {
            return spannableString;
        }
        // Pattern.quote makes the search text match literally, so characters such as "." or "("
        // are not treated as regex syntax. Matches are found left to right without overlapping.
        Pattern p = Pattern.compile(Pattern.quote(regexContext));
        Matcher m = p.matcher(spannableString);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge of a match is not
            // coloured.
            spannableString.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.green)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }


    /**
     * 将对象数据转成json request Map
     */
    public static String getRequestJsonString(Map obj) {
        // A null argument yields an empty string rather than "null". A Map argument resolves to
        // this overload, and the full JSON is logged in 4000-character chunks via BIGLOG.
        if (obj == null) {
            return "";
        }
        String tempString = JSON.toJSONString(obj);
        LogUtil.BIGLOG("JSON 转换__:        " + tempString);
        return tempString;
    }

    public static String getRequestJsonString(Object obj) {
        if (obj == null) {
            return "";
        }
        String tempString = JSON.toJSONString(obj);
        LogUtil.BIGLOG("JSON 转换__:        " + tempString);
        return tempString;
    }
    /**
     * 字符串转换unicode
     */
    public static String cnToUnicode(String s) {
        char[] utfBytes = s.toCharArray();
        String unicodeBytes = "";
        for (int i = 0; i < utfBytes.length; i++) {
            unicodeBytes += "\\u" + String.format("%04x", (int) utfBytes[i]);
        }
        return unicodeBytes;
    }

    /**
     * iso解码
     */
    public static String isoToUTF(String s) {
        String result = null;
        try {
            // Turns each char back into its ISO-8859-1 byte and decodes those bytes as UTF-8,
            // which repairs UTF-8 text that was read as Latin-1. Any exception leaves the result
            // null.
            result = new String(s.getBytes("ISO_8859_1"), "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 类似JavaScript的escape编码
     */
    public static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        // Six chars per input char covers the longest output form, "%uXXXX".
        sb.ensureCapacity(s.length() * 6);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Cased letters of any script, such as "é", are copied unchanged, while uncased
            // characters like CJK ideographs fall through to be encoded.
            if (Character.isDigit(ch) || Character.isLowerCase(ch)
                    || Character.isUpperCase(ch)) {
                sb.append(ch);
            } else if (ch < 256) {
                sb.append("%");
                // Below 256 the form is "%" plus two hex digits: a space (0x20) gives "%20" and a
                // newline (0x0a) gives "%0a".
                if (ch < 16)
                    sb.append("0");
                sb.append(Integer.toString(ch, 16));
            } else {
                sb.append("%u");
                // Pads to four hex digits, so "א" (0x5d0) becomes "%u05d0".
                if (ch < 0x1000)
                    sb.append("0");
                sb.append(Integer.toString(ch, 16));
            }
        }
        return sb.toString();
    }

    /**
     * escape的逆操作
     */
    public static String unescape(String s) {
        StringBuffer sb = new StringBuffer();
        sb.ensureCapacity(s.length());
        int lastPos = 0, pos = 0;
        char ch;
        // Each pass either decodes one escape starting exactly at lastPos or copies the literal
        // run up to the next "%" or the end. For example, "a%20b" yields "a", then " ", then "b".
        while (lastPos < s.length()) {
            pos = s.indexOf("%", lastPos);
            if (pos == lastPos) {
                // Input must be in escape's format: "%u" followed by four hex digits, or "%"
                // followed by two.
                if (s.charAt(pos + 1) == 'u') {
                    ch = (char) Integer.parseInt(s
                            .substring(pos + 2, pos + 6), 16);
                    sb.append(ch);
                    lastPos = pos + 6;
                } else {
                    ch = (char) Integer.parseInt(s
                            .substring(pos + 1, pos + 3), 16);
                    sb.append(ch);
                    lastPos = pos + 3;
                }
            } else {
                if (pos == -1) {
                    sb.append(s.substring(lastPos));
                    lastPos = s.length();
                } else {
                    sb.append(s.substring(lastPos, pos));
                    lastPos = pos;
                }
            }
        }
        return sb.toString();
    }
}
