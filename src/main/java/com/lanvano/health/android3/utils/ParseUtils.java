/*
 * Turns a common-problems JSON response into a CommonProblemListBean. retCode, message and page go
 * into a BaseBean, and the data array becomes problem types, each holding its list of title and
 * content-URL entries.
 */
package com.lanvano.health.android3.utils;

import android.text.TextUtils;

import com.lanvano.health.android3.entity.BaseBean;
import com.lanvano.health.android3.entity.CommonProblemBean;
import com.lanvano.health.android3.entity.CommonProblemListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseUtils {

    public static CommonProblemListBean getCommonProbleBean(String json){
        // Null or empty input returns null; any other input returns a bean, even when parsing
        // fails part way.
        if(TextUtils.isEmpty(json))return null;
        CommonProblemListBean bean = new CommonProblemListBean();
        try {

            JSONObject obj = new JSONObject(json);
            BaseBean baseBean = new BaseBean();
            if(obj.has("retCode")){
                baseBean.retCode = obj.getInt("retCode");
            }
            if(obj.has("message")){
                baseBean.message = obj.getString("message");
            }
            if(obj.has("page")){
                baseBean.page = obj.getString("page");
            }
            bean.mBaseBean = baseBean;
            bean.list =  new ArrayList<>();
            // data and problemlist are read as strings and parsed again. This accepts either a
            // real JSON array or a string holding array JSON, because getString returns the text
            // of non-string values.
            if(obj.has("data")&&!TextUtils.isEmpty(obj.getString("data"))){
                JSONArray data = new JSONArray(obj.getString("data"));
                for(int i=0;i<data.length();i++) {
                    JSONObject object = data.getJSONObject(i);
                    CommonProblemBean item = new CommonProblemBean();
                    item.problemtypeid = object.getInt("problemtypeid");
                    item.problemtypename = object.getString("problemtypename");
                    JSONArray data2 = new JSONArray(object.getString("problemlist"));
                    item.list = new ArrayList<>();
                    CommonProblemBean.CommonProbleDetail itemDetail =null;
                    for(int j=0;j<data2.length();j++) {
                        itemDetail = new CommonProblemBean.CommonProbleDetail();
                        JSONObject obj2 = data2.getJSONObject(j);
                        itemDetail.title=obj2.getString("title");
                        itemDetail.contenturl=obj2.getString("contenturl");
                        item.list.add(itemDetail);
                    }
                    // A type is added only after all its entries parse. A missing required field
                    // throws to the catch below, which keeps the types already added and drops the
                    // rest.
                    bean.list.add(item);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return bean;
    }
}
