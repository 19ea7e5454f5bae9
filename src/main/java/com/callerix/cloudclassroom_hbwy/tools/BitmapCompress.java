/*
 * Reads a photo's EXIF rotation and turns a bitmap upright to match; readPictureDegree returns the
 * angle in the form rotaingImageView takes.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片旋转角度处理
 */
public class BitmapCompress {

    /**
     * 读取图片EXIF中的旋转角度
     */
    public static int readPictureDegree(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        // A missing orientation tag reads as NORMAL. Mirrored and transposed orientations also
        // fall to 0, so they are left unrotated.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * 按角度旋转图片
     */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap and leaves the source as is; at 90 or 270 degrees, a 400x300 image
        // becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
