/*
 * Builds the app's version payload: the version name squeezed into four characters plus the
 * package name. toString serializes the bean as a one-element JSON array.
 */
package com.lanvano.health.android3.entity;

import android.content.Context;
import android.text.TextUtils;

import com.lanvano.health.android3.utils.ContextUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本检测bean类
 */
public class CurtVersionListBean {

    protected String version;
    protected String apppackname;

    public CurtVersionListBean(Context mContext, String appPack) {
        version = ContextUtil.getAppVersionName(mContext);
        apppackname = mContext.getPackageName();
        // Drops the dots, then keeps or pads to exactly four characters: "1.2.3" becomes "123" and
        // then "1230", while "10.2.15" becomes "10215" and then "1021".
        if (!TextUtils.isEmpty(version)) {
            version = version.replace(".","");
            //补零至4位
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                if(i < version.length()) {
                    sb.append( version.charAt(i));
                } else{
                    sb.append("0");
                }
            }
            version = sb.toString();
        }
    }

    @Override
    public String toString() {
        // Gson serializes this bean's two fields, so the result has the shape
        // [{"version":"1230","apppackname":...}].
        List<CurtVersionListBean> list = new ArrayList<CurtVersionListBean>();
        list.add(CurtVersionListBean.this);
        Gson mGson = new Gson();
        return mGson.toJson(list);
    }
}
