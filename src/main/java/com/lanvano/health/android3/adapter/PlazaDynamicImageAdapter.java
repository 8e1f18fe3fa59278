/*
 * Shows each picked picture from its local path. One bean acts as the add-picture cell, which
 * shows a fixed drawable instead of a loaded image.
 */
package com.lanvano.health.android3.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.DynamicImageBean;

import java.util.List;

/**
 * Grid of picked pictures: each cell shows the local image at localPath; the bean whose localPath
 * is "-2" is the "add picture" cell.
 */
public class PlazaDynamicImageAdapter extends CommonAdapter<DynamicImageBean> {

    public PlazaDynamicImageAdapter(Context context, List<DynamicImageBean> datas) {
        super(context, datas, R.layout.item_dynamic_image);
    }

    @Override
    public void convert(ViewHolder holder, DynamicImageBean item) {
        ImageView image = holder.getImageView(R.id.image);
        if ("-2".equals(item.localPath)) {
            // A recycled cell may still have a Glide load pending, which would overwrite the
            // drawable, so it is cleared first.
            Glide.with(mContext).clear(image);
            image.setImageResource(R.mipmap.bg_add_pic);
        } else {
            // The image is loaded from the local file path.
            Glide.with(mContext).load(item.localPath).into(image);
        }
    }
}
