package com.lanvano.health.android3.view.subscaleview.decoder;

/**
 * 解码器工厂 用于构造BitmapDecoder和BitmapRegionDecoder
 */
public interface DecoderFactory<T> {

    /**
     * 为custom构造BitmapDecoder
     *
     * @return 生成的解码器实例
     */
    T make() throws IllegalAccessException, InstantiationException;

}
