package com.lanvano.health.android3.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * 用于解码Uri到Bitmap的区域解码接口实现类
 */
public interface ImageRegionDecoder {

    /**
     * 初始化解码器，并返回图像尺寸。如果发生错误，应该抛出一个异常。
     * @return 解码器的尺寸
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * 解码区域。这个方法是线程安全的，而且在init结束之前不会被调用。
     * @param sRect 图像区域
     * @param sampleSize 缩略图大小。
     * @return Bitmap
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * 当区域解码器完成工作后释放所持有的任何资源。
     * 一旦调用，就不会再访问代码。
     */
    void recycle();

    /**
     * 判断区域解码器实现是isReady，读取不是线程安全的，因此预计会返回之前由一个线程通过一个同步块完成的isReady的任何布尔修改
     * @return true on ready
     */
    boolean isReady();

}
