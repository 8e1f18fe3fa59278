/*
 * Inflates a list row once and caches its child views so that a recycled row is not searched
 * again. get either builds a new holder, which inflates layoutId without attaching it and stores
 * itself in the row's tag, or casts a recycled row's tag back to its holder. setTextView and
 * getImageView then reach views through the per-id cache.
 */
package com.lanvano.health.android3.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for CommonAdapter: kept in the row's tag, it caches the row's child views by id.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get casts this tag back without checking it, so nothing else may overwrite the row's
        // tag.
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        return convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    private View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // Only the first request for an id walks the view tree; later requests for the same id
            // read the cache.
            mViews.put(viewId, view);
        }
        return view;
    }

    public void setTextView(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setTextView(int viewId, int resId) {
        ((TextView) getView(viewId)).setText(resId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }
}
