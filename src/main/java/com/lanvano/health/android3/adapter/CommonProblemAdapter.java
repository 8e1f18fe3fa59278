/*
 * Binds each category bean's type name into the shared row layout.
 */
package com.lanvano.health.android3.adapter;

import android.content.Context;

import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.CommonProblemBean;

import java.util.List;

/** FAQ categories: one row per category, showing its name. */
public class CommonProblemAdapter extends CommonAdapter<CommonProblemBean> {

    public CommonProblemAdapter(Context context, List<CommonProblemBean> datas) {
        super(context, datas, R.layout.item_common_problem);
    }

    @Override
    public void convert(ViewHolder holder, CommonProblemBean item) {
        // problemtypename is the only field shown.
        holder.setTextView(R.id.name_tv, item.problemtypename);
    }
}
