/*
 * Stand-in for uCrop's com.yalantis.ucrop.UCrop, whose library is not served here. It hands the
 * crop on to the served com.soundcloud.android.crop.Crop (android-crop 1.0.1), which reports back
 * under uCrop's request code 69. Only the members that the app calls are here.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.soundcloud.android.crop.Crop;

public class UCrop {

    private final Crop crop;

    private UCrop(Uri source, Uri destination) {
        crop = Crop.of(source, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        crop.withAspect(Math.round(x), Math.round(y));
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        crop.withMaxSize(width, height);
        return this;
    }

    public void start(Context context, Fragment fragment) {
        crop.start(context, fragment, 69);
    }
}
