/*
 * Builds a chooser that offers taking a photo or picking an image, then turns the activity result
 * into a file Uri. buildChooserIntent first requires camera permission, then creates a timestamped
 * file through createImageFile and points the capture intent at it through FileProvider.
 * createImageFile records that path in a static field and in preferences. handleResult reads the
 * path back and either returns the file the camera wrote, or copies the picked content into that
 * same file, so callers always get a file Uri.
 */
package com.draledor.mobile_and.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraIntentHelper {


    private final static String TAG = CameraIntentHelper.class.getSimpleName();
    private PackageManager packageManager;
    private Activity activity;
    /**
     * Static so the path set by createImageFile is still there in handleResult, even on another
     * helper instance; only the most recent file is remembered. It is also kept in the app's
     * preferences, for a result that reaches a new process after the old one was killed.
     */
    private static String currentPhotoPath;

    /**
     * Used by both start methods; handleResult accepts this code, 1119 and UCrop.REQUEST_CROP
     * alike.
     */
    public static final int REQUEST_IMAGE = 1019;

    public CameraIntentHelper(Activity activity) {

        this.packageManager = activity.getPackageManager();
        this.activity = activity;

    }


    /**
     * Returns false when no chooser could be built: either camera permission was missing and has
     * just been requested, or no installed app handles capture or picking. The result is delivered
     * to the fragment's onActivityResult.
     */
    public boolean startFromFragment(Fragment fragment) {

        Intent intent = buildChooserIntent();
        if (intent != null) {

            fragment.startActivityForResult(intent, REQUEST_IMAGE);
            return true;
        }
        return false;
    }

    /**
     * The activity passed here only receives the result; permission checks and file creation use
     * the activity given to the constructor.
     */
    public boolean startFromActivity(Activity activity) {
        Intent intent = buildChooserIntent();
        if (intent != null) {
            activity.startActivityForResult(intent, REQUEST_IMAGE);
            return true;
        }
        return false;
    }

    public Intent buildChooserIntent() {
        // The permission request uses request code 0 and the chooser is not retried automatically,
        // so callers must start again once permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0);
            return null;
        }

        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);

        // One resolving intent is enough; the chooser is built even if only capture or only
        // picking is available.
        if (takePicIntent.resolveActivity(packageManager) != null || pickIntent.resolveActivity(packageManager) != null) {
            File f = createImageFile(activity);
            if (f != null) {

                // The authority string must match a FileProvider declared for the app, and the
                // file must lie under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(activity, "com.draledor.jake.trial.aut2001", f);

                takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                takePicIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

                // Below Lollipop the capture intent does not pass its output Uri permission on by
                // itself, so read and write access is granted to every package that can handle it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(takePicIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                pickIntent.setType("image/*");
                pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

            }
            // Picking is the chooser's main target and capture is added as an initial intent, so
            // both appear in one list.
            Intent chooserIntent = Intent.createChooser(pickIntent, "Select Source");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePicIntent});
            return chooserIntent;
        }
        return null;
    }

    /**
     * Returns null for other request codes, any result other than RESULT_OK, or a failed copy.
     * With no data Uri (the camera case) the camera already wrote to currentPhotoPath through
     * EXTRA_OUTPUT; with a data Uri the picked content overwrites that file.
     */
    public Uri handleResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == REQUEST_IMAGE || requestCode == 1119 || requestCode == UCrop.REQUEST_CROP) && resultCode == Activity.RESULT_OK) {
            if (currentPhotoPath == null) {
                // Falls back to the stored preference when the static field is empty, as in a
                // process restarted while the camera was open.
                currentPhotoPath = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("currentPhotoPath", null);
            }
            if (intent == null || intent.getData() == null) {
                return Uri.fromFile(new File(currentPhotoPath));
            } else {
                try {

                    File outFile = new File(currentPhotoPath);
                    InputStream inputStream = activity.getContentResolver().openInputStream(intent.getData());
                    copyStreamToFile(inputStream, outFile);
                    return Uri.fromFile(outFile);

                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Error writing to file", e);
                } catch (IOException e) {
                    Log.e(TAG, "Error writing on IO stream", e);
                }
            }
        }
        return null;
    }

    /**
     * Synchronized on the class so concurrent calls cannot interleave their updates of
     * currentPhotoPath. The name is "JPEG_" plus a yyyyMMdd_HHmmss stamp and ".jpg", so two calls
     * within the same second reuse one file name.
     */
    public static synchronized File createImageFile(Context context) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp;

        File file = new File(new File(context.getFilesDir(), "Pictures"), imageFileName + ".jpg");
        if (file.exists()) {
            // An existing file of the same name is deleted; when the file is absent, the Pictures
            // directory under the files dir is created if needed.
            file.delete();
        } else {
            file.getParentFile().mkdirs();
        }
        currentPhotoPath = file.getAbsolutePath();
        // apply() writes the preference asynchronously, while the static field is already set for
        // this process.
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("currentPhotoPath", currentPhotoPath).apply();
        return file;
    }

    /**
     * Both streams are closed whether or not the copy succeeds; errors while copying are logged
     * and rethrown as an IOException, so handleResult returns null for a partial file.
     */
    private void copyStreamToFile(InputStream in, File outFile) throws IOException {
        OutputStream out = null;
        try {

            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Copies in 1024-byte chunks and stops at the first read that returns 0 or less.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error writing file.", e);
            throw new IOException(e);
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }

    }
}
