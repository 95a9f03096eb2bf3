/*
 * Downloads one image per call on a new thread and decodes it. If the settings ask for blur, it
 * renders a blurred copy over their background colour. The result is set on the ImageView through
 * a main-looper handler, because views are touched only on the main thread. A failure at any step
 * leaves the view unchanged.
 */
package com.prisalor.images.google.caching;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the main thread and sets it on the view, blurred over the settings'
 * background colour when their blur flag is set.
 */
public class ImageFetcher {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void loadImage(final ImageLoadParams params) {
        // A null URL returns at once, keeping whatever the view already shows.
        if (params.getUrl() == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(params.getUrl()).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Bytes that are not an image decode to null and are dropped.
                    if (bitmap == null) {
                        return;
                    }
                    // The settings must be set, but they are read only after a successful decode.
                    final Bitmap image = params.getSettings().isUseBlurEffect() ?
                            blur(bitmap, params.getSettings().getBgColor()) : bitmap;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            params.getView().setImageBitmap(image);
                        }
                    });
                } catch (IOException e) {
                    // Network errors are only logged.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Scaled down and up again, half see-through over the background colour.
     */
    private Bitmap blur(Bitmap bitmap, int bgColor) {
        // One eighth per side, at least 1px: 100x30 becomes 12x3, so fine detail is lost before
        // scaling back up.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8),
                Math.max(1, bitmap.getHeight() / 8), true);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(bgColor);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // 128 out of 255 lets about half of bgColor show through.
        paint.setAlpha(128);
        // Drawing the small copy into the full-size rect with bitmap filtering smooths it into the
        // blur.
        canvas.drawBitmap(small, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }
}
