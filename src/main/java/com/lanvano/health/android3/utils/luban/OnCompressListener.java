/*
 * Luban calls onStart once, then exactly one of onSuccess or onError.
 */
package com.lanvano.health.android3.utils.luban;

import java.io.File;

/** Hears how a Luban compression goes; every call comes on the main thread. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
