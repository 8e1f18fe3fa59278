/*
 * Describes one photo folder with its cover and images. Two folders count as equal when their
 * paths match.
 */
package com.lanvano.health.android3.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * Photo Folder
 */
public class PhotoPickerFolder {

    public String name;

    public String path;

    public PhotoPickerImage cover;

    public List<PhotoPickerImage> images;

    /**
     * Paths are compared with TextUtils.equals, so two null paths count as equal. A non-folder
     * argument throws ClassCastException, which is caught, and the method then falls back to
     * identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        try {
            PhotoPickerFolder other = (PhotoPickerFolder) o;
            return TextUtils.equals(other.path, path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return super.equals(o);
    }
}
