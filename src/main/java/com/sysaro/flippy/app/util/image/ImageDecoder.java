package com.sysaro.flippy.app.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;

import java.io.File;

/**
 * Bitmap helpers for notification icons and avatar uploads.
 */
public class ImageDecoder {

    /** Largest upload accepted, 4 MB. */
    private static final long MAX_UPLOAD_SIZE = 4 * 1024 * 1024;

    /**
     * Crops the bitmap to a centred circle on a transparent square.
     */
    public static Bitmap getCircleBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) return null;

        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(bitmap, x, y, size, size);

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return output;
    }

    /**
     * True when the file is over 4 MB. Takes a plain path or a "file://" URI string.
     */
    public static boolean isTooLarge(String filePath) {
        if (filePath == null) return false;
        String path = filePath.startsWith("file:") ? Uri.parse(filePath).getPath() : filePath;
        if (path == null) return false;
        return new File(path).length() > MAX_UPLOAD_SIZE;
    }
}
