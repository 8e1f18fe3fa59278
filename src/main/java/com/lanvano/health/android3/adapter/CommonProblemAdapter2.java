/*
 * Binds each question's title into the same row layout the category list uses.
 */
package com.lanvano.health.android3.adapter;

import android.content.Context;

import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.CommonProblemBean;

import java.util.List;

/** The questions of one FAQ category: one row per question, showing its title. */
public class CommonProblemAdapter2 extends CommonAdapter<CommonProblemBean.CommonProbleDetail> {

    public CommonProblemAdapter2(Context context, List<CommonProblemBean.CommonProbleDetail> datas) {
        // Reuses item_common_problem, so both FAQ levels look alike.
        super(context, datas, R.layout.item_common_problem);
    }

    @Override
    public void convert(ViewHolder holder, CommonProblemBean.CommonProbleDetail item) {
        holder.setTextView(R.id.name_tv, item.title);
    }
}
