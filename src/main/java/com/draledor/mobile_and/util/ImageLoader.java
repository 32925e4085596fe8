package com.draledor.mobile_and.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.Assessment;
import com.draledor.mobile_and.models.Dependent;
import com.draledor.mobile_and.models.PictureAttachment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's image loader: Universal Image Loader, set up once, fetching server images through the
 * app's HTTP client (so they carry its Authorization header and session), and the profile
 * pictures of the people the user looks after.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    private static ImageLoader instance;

    protected ImageLoader() {
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (instance == null) {
            final Context app = context.getApplicationContext();
            instance = new ImageLoader();
            instance.init(new ImageLoaderConfiguration.Builder(app)
                    .imageDownloader(new BaseImageDownloader(app) {
                        @Override
                        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                            return ApiHolder.getHttpClient().newCall(new Request.Builder().url(imageUri).build())
                                    .execute().body().byteStream();
                        }
                    })
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true).build())
                    .build());
        }
        return instance;
    }

    /**
     * Where the server keeps a person's current profile picture.
     */
    private static String profilePictureUri(Context context, Dependent dependent) {
        return context.getString(R.string.default_server) + "/user/" + dependent.getUid() + "/picture";
    }

    public static void loadProfilePicture(Context context, Dependent dependent, ImageView imageView) {
        if (dependent == null) {
            imageView.setImageResource(R.drawable.default_profile_picture);
            return;
        }
        getImageLoader(context).displayImage(profilePictureUri(context, dependent), imageView,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .showImageOnLoading(R.drawable.default_profile_picture)
                        .showImageOnFail(R.drawable.default_profile_picture).build());
    }

    /**
     * Drops the person's picture from both caches, so the next load fetches the current one.
     */
    public static void evictCachedPicture(Context context, Dependent dependent) {
        ImageLoader loader = getImageLoader(context);
        String uri = profilePictureUri(context, dependent);
        MemoryCacheUtils.removeFromCache(uri, loader.getMemoryCache());
        DiskCacheUtils.removeFromCache(uri, loader.getDiskCache());
    }

    /**
     * The person's picture as a size x size bitmap, for drawing. It runs on the main thread, so it
     * only looks in the image cache: the picture once a screen has shown it, otherwise (or with
     * no person) the default picture.
     */
    public static Bitmap loadProfileBitmap(Context context, Dependent dependent, int size) {
        Bitmap picture = null;
        if (dependent != null) {
            File cached = DiskCacheUtils.findInCache(profilePictureUri(context, dependent), getImageLoader(context).getDiskCache());
            if (cached != null) {
                picture = BitmapFactory.decodeFile(cached.getPath());
            }
        }
        if (picture == null) {
            picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile_picture);
        }
        return Bitmap.createScaledBitmap(picture, size, size, true);
    }

    /**
     * Whether an entry has a picture: one not sent yet (imageUri) or one the server keeps (an asset
     * with a URL).
     */
    public static boolean hasImage(Assessment assessment) {
        return !TextUtils.isEmpty(assessment.imageUri) || assetUrl(assessment) != null;
    }

    /**
     * Shows the entry's picture in a dialog: the local file while it is not sent yet, otherwise the
     * server's copy.
     */
    public static void showAssessmentImage(Activity activity, Assessment assessment) {
        String uri = TextUtils.isEmpty(assessment.imageUri)
                ? activity.getString(R.string.default_server) + assetUrl(assessment) : assessment.imageUri;
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        getImageLoader(activity).displayImage(uri, imageView);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(imageView);
        dialog.show();
    }

    private static String assetUrl(Assessment assessment) {
        for (PictureAttachment asset : assessment.getAssets()) {
            if (!TextUtils.isEmpty(asset.assetUrl)) {
                return asset.assetUrl;
            }
        }
        return null;
    }
}
