/*
 * Carries a single sort-letter string, with no methods and no default value.
 */
package com.lanvano.health.android3.entity;

public class ComparatorBean {

        /**
         * 显示数据拼音的首字母
         */
        public String sortLetters;  //显示首字母

}
