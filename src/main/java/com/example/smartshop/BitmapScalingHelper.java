/*
 * Decodes a drawable resource at a reduced resolution. First it reads only the image bounds, then
 * it picks a sample size from the dimension that limits fitting into the requested box.
 */
package com.example.smartshop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

class BitmapScalingHelper {
    public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        Bitmap b = BitmapFactory.decodeResource(res, resId, options);
        if (b == null) {
            Log.e("ERR", "Failed to decode resource - " + resId + " " + res.toString());
        }
        return b;

    }

    /**
     * Divides along the dimension that is tighter for the requested shape. For a 2000×1000 image
     * into 500×500, the ratio 2 exceeds 1, so the result is 2000/500 = 4.
     */
    public static int calculateSampleSize(int w, int h, int reqW, int reqH) {
        if (((float) w / (float) h) > ((float) reqW / (float) reqH)) {
            return w / reqW;
        } else {
            return h / reqH;
        }
    }
}
