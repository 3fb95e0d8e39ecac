/*
 * A Glide bitmap transformation that hands each loaded bitmap to ConfigParams.getCircleBitmap and
 * ignores the requested output size.
 */
package com.talvanor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the profile photo to a circle.
 */
public class CircleTransform extends BitmapTransformation {

    public CircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ConfigParams.getCircleBitmap(toTransform);
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key, and the class name stays the same for every
        // instance.
        return getClass().getName();
    }
}
