package com.draledor.mobile_and.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.Dependent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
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
     * A person's profile picture as a size x size bitmap, taken from what the loader has already
     * stored on disk (nothing is fetched here); the default picture when there is none.
     */
    public static Bitmap loadProfileBitmap(Context context, Dependent dependent, int size) {
        File cached = dependent == null ? null
                : DiskCacheUtils.findInCache(profilePictureUri(context, dependent), getImageLoader(context).getDiskCache());
        Bitmap bitmap = cached == null ? null : BitmapFactory.decodeFile(cached.getPath());
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile_picture);
        }
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
