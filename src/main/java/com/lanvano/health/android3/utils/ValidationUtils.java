/*
 * Stateless string checks: a length test for phone numbers, regular-expression matches for email
 * and MAC formats, and two filters that spot summary message texts.
 */
package com.lanvano.health.android3.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {

    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        // Only the length counts: "13800000000" passes, "1380000000" fails, and eleven letters
        // would also pass.
        if (mobiles.length() == 11) {
            return true;
        } else {
            return false;
        }


    }


    public static boolean isEmail(String mobiles) {
        Pattern p = Pattern
                .compile("^(\\w)+(\\.\\w+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isMacAddress(String addr) {
        // Only uppercase hex in six colon-separated pairs passes: "AA:BB:CC:DD:EE:FF" is true,
        // "aa:bb:cc:dd:ee:ff" is false.
        Pattern p = Pattern
                .compile("^[A-F0-9]{2}(:[A-F0-9]{2}){5}$");
        Matcher m = p.matcher(addr);
        return m.matches();
    }


    public static boolean isNeedFilter(String msg) {
        if (msg.contains("개의 새 메시지"))
            return true;
        if (msg.contains(" رسالة جديدة"))
            return true;
        if (msg.contains("نئے پیغامات"))
            return true;

        // 过滤以消息条数开头的汇总消息，如 "5 hello"
        Pattern p = Pattern
                .compile("^\\s{0,}[0-9]+\\s+.+$");
        Matcher m = p.matcher(msg);
        if (m.matches())
            return true;

        // This catches the same count-first form when it begins with the U+200E mark, which the
        // first pattern's leading \s does not match.
        Pattern mp = Pattern
                .compile("^\u200E[0-9]+\\s+.+$");
        Matcher mm = mp.matcher(msg);
        if (mm.matches())
            return true;

        return false;
    }


    public static boolean isNeedFilterWechet(String msg) {

        // 过滤以 "[N条]" 开头的汇总消息
        Pattern p = Pattern
                .compile("^\\[[0-9]+\\u6761\\].+$");
        Matcher m = p.matcher(msg);
        if (m.matches())
            return true;
        return false;
    }

}
