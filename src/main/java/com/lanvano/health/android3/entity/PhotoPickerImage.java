/*
 * Holds one picker image in three public fields; implementing Serializable lets whole instances be
 * put into an Intent or Bundle when they are passed between screens.
 */
package com.lanvano.health.android3.entity;

import java.io.Serializable;

/**
 * One image for the photo picker and its preview: its path (a local file, or a URL when browsing),
 * display name and date added.
 */
public class PhotoPickerImage implements Serializable {
    public String path;
    public String name;
    /**
     * A plain long; the unit is whatever the caller stored.
     */
    public long time;

    public PhotoPickerImage(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
