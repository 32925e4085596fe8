/*
 * Stand-in for uCrop's UCrop (com.yalantis:ucrop is not served here): it hands the crop on to the
 * served android-crop (com.soundcloud.android.crop.Crop), whose CropImageActivity crops the image
 * and returns it under uCrop's request code. Only the members the app calls.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.soundcloud.android.crop.Crop;

public class UCrop {

    public static final int REQUEST_CROP = 69;

    private Crop crop;

    private UCrop(Uri source, Uri destination) {
        crop = Crop.of(source, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** android-crop takes the ratio as two whole numbers. */
    public UCrop withAspectRatio(float x, float y) {
        crop = crop.withAspect(Math.round(x * 100), Math.round(y * 100));
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        crop = crop.withMaxSize(width, height);
        return this;
    }

    public void start(Context context, Fragment fragment) {
        crop.start(context, fragment, REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return Crop.getOutput(intent);
    }
}
