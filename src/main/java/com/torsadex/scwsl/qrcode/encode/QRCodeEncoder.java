/*
 * Builds a QR code bitmap: ZXing encodes the content into a BitMatrix at the requested pixel size,
 * each cell becomes a black or white ARGB pixel, and an optional logo is scaled into a centered
 * square.
 */
package com.torsadex.scwsl.qrcode.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成
 */
public final class QRCodeEncoder
{
    private QRCodeEncoder()
    {
    }

    /**
     * 生成二维码图片，中间绘制logo
     *
     * @param contents 二维码内容
     * @param size     图片宽高（像素）
     * @param logo     中间的logo，为null时不绘制
     * @return 二维码图片
     */
    public static Bitmap encodeAsBitmap(String contents, int size, Bitmap logo) throws WriterException
    {
        // H 级纠错可恢复约30%的损坏，中间logo占边长1/5（面积4%）不影响识别
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        // QRCodeWriter can return a larger matrix than asked for when the content needs more
        // modules, so the bitmap takes its size from the matrix below, not from size.
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints);

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                // Pixels are stored row by row, so pixel (x, y) sits at index y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0)
        {
            // The logo square is a fifth of the shorter side, e.g. 500 px gives 100 px at left =
            // top = 200, covering 200 to 300; a null source rect stretches the whole logo into it,
            // ignoring its aspect ratio.
            int logoSize = Math.min(width, height) / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }
}
