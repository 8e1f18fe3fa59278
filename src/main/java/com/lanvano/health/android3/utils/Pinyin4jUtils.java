/*
 * Turns a string into upper-case, toneless pinyin one character at a time through pinyin4j, and
 * keeps any character it cannot convert.
 */
package com.lanvano.health.android3.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese to pinyin with pinyin4j.
 */
public class Pinyin4jUtils {

    /**
     * Upper-case pinyin without tones, first reading of each character; other characters are kept
     * (upper-cased). For example, "北京" gives "BEIJING".
     */
    public static String toPinYinUppercase(String chinese) throws BadHanyuPinyinOutputFormatCombination {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            // pinyin4j gives null for a character that is not a Han character, and several strings
            // for a character with more than one reading. Only the first reading is used, so such
            // a character is always spelled the same way.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c).toUpperCase());
        }
        return sb.toString();
    }
}
