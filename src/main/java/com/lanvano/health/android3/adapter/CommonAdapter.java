/*
 * Subclasses give only the row layout and a convert method. getView gets a ViewHolder for the row,
 * lets convert fill it, and returns its view.
 */
package com.lanvano.health.android3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the caller's own list (kept by reference, so the caller refills it and calls
 * notifyDataSetChanged); each row is inflated from layoutId and filled by convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    /**
     * The row layout; every row uses the same one.
     */
    protected final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get is given the recycled view and the layout id, and the view it returns is
        // what gets filled.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Called on every bind, including for recycled rows, so it must set every field it uses.
     */
    public abstract void convert(ViewHolder holder, T item);
}
