/*
 * Each page is a fresh ImageView that is added to the container and also used as the page's key
 * object. Glide loads the image at its path, and the load is cleared when the page is destroyed.
 * Taps go to an optional listener.
 */
package com.lanvano.health.android3.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.lanvano.health.android3.entity.PhotoPickerImage;

import java.util.List;

/** Pages of PhotoPagerActivity: one image per page, loaded through Glide; a tap is reported. */
public class PhotoPagerAdapter extends PagerAdapter {

    public interface onPagerItemClickListener {
        void onItemClick(ViewGroup container, View photoView, int position);
    }

    private final RequestManager mGlide;
    private final List<PhotoPickerImage> mImages;
    /**
     * Optional: with no listener set, taps are ignored.
     */
    private onPagerItemClickListener mListener;

    public PhotoPagerAdapter(RequestManager glide, List<PhotoPickerImage> images) {
        mGlide = glide;
        mImages = images;
    }

    public void setListener(onPagerItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        // A new view for each page; pages are not recycled.
        final ImageView photoView = new ImageView(container.getContext());
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mGlide.load(mImages.get(position).path).into(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener gets the container, the page view and the page's position.
                    mListener.onItemClick(container, photoView, position);
                }
            }
        });
        // Returns the view it added, so that isViewFromObject's identity check matches the page to
        // its view.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Clears the Glide request first, so a pending load does not land on a removed view.
        mGlide.clear((View) object);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page's key object is its own view.
        return view == object;
    }
}
