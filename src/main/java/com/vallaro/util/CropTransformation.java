package com.vallaro.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that keeps a part of the image: widthRatio of its width and heightRatio
 * of its height, taken from the top and from the right edge.
 */
public class CropTransformation implements Transformation {

    public enum CropType {
        TOP
    }

    public enum CropWidthType {
        RIGHT
    }

    private final float mWidthRatio;
    private final float mHeightRatio;
    private final CropType mCropType;
    private final CropWidthType mCropWidthType;

    public CropTransformation(float widthRatio, float heightRatio, CropType cropType, CropWidthType cropWidthType) {
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
        mCropType = cropType;
        mCropWidthType = cropWidthType;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = Math.round(source.getWidth() * mWidthRatio);
        int height = Math.round(source.getHeight() * mHeightRatio);
        // TOP keeps the upper rows, RIGHT the right-hand columns.
        Bitmap result = Bitmap.createBitmap(source, source.getWidth() - width, 0, width, height);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "CropTransformation(" + mWidthRatio + "," + mHeightRatio + "," + mCropType + "," + mCropWidthType + ")";
    }
}
