/*
 * Holds one country or city row and, on request, works out and caches its English and Pinyin first
 * letters.
 */
package com.lanvano.health.android3.entity;

import android.text.TextUtils;

import com.lanvano.health.android3.utils.Pinyin4jUtils;

import java.io.Serializable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CountryBean implements Serializable {

    public int id;
    public String nameen;
    public String namech;
    public String enfirst;
    public int continent;
    public String createtime;
    private String chfirst;

    /**
     * Fills enfirst from the first character of nameen, and chfirst from
     * Pinyin4jUtils.toPinYinUppercase(namech), only while each is empty, then keeps them. isChina
     * picks which one is returned. If the Pinyin conversion throws, chfirst stays empty and is
     * tried again on the next call.
     */
    public String getFirstChar(boolean isChina) {
        if(TextUtils.isEmpty(enfirst)) {
            enfirst = nameen.isEmpty() ? nameen : nameen.substring(0, 1);
        }
        if(TextUtils.isEmpty(chfirst)) {
            try {
                chfirst = Pinyin4jUtils.toPinYinUppercase(namech);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }

        }
        return isChina ? chfirst : enfirst;
    }

}
