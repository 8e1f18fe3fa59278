package com.lanvano.health.android3.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 用于解码Uri为Bitmap的解码接口实现类
 */
public interface ImageDecoder {

    /**
     * 解码Uri为Bitmap
     * @param uri url
     * @return bitmap
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
