/*
 * Encodes the code into a QR_SIZE by QR_SIZE bit matrix, turns each bit into a black or white
 * pixel, and shows the resulting bitmap.
 */
package com.lanvano.health.android3.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;

/**
 * WeChat sports: shows the band's code from the server ("extra_code") as a QR image to scan with
 * WeChat.
 */
public class WechatSportsActivity extends BaseActivity {
    /**
     * The side length in pixels of both the matrix and the bitmap.
     */
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_sports);
        initTitleBar(R.string.wechat_sports);
        ((TextView) findViewById(R.id.content_tv)).setText(R.string.weixin_prompt);
        ImageView ivCode = findViewById(R.id.code_iv);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(getIntent().getStringExtra("extra_code"),
                    BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            // The pixel array is in row-major order, as createBitmap expects.
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // For example, x=5 and y=2 go to index 2*480+5 = 965.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ivCode.setImageBitmap(Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888));
        } catch (Exception e) {
            // an empty code cannot be encoded
            e.printStackTrace();
        }
    }
}
