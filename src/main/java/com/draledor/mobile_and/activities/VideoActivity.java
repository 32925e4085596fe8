/*
 * Streams a video from the server configured in resources into a VideoView with a MediaController,
 * and shows a cancelable progress dialog until playback is ready. setupVideoPlayer sets the
 * source, adding an Authorization header on Lollipop and later. It also registers a prepared
 * listener that dismisses the dialog and starts or resumes playback. The playback position is
 * saved with the instance state and read back into savedPosition, which the prepared listener uses
 * to seek, so a restored video stays paused at that point.
 */
package com.draledor.mobile_and.activities;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draledor.jake.trial.aut2001.R;

import java.util.HashMap;
import java.util.Map;

public class VideoActivity extends AppCompatActivity
{

    @BindView(R.id.activity_video_video_view)
    VideoView video;

    @BindView(R.id.activity_video_toolbar)
    Toolbar mToolbar;

    private MediaController mediaController;
    public static final String TAG = VideoActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Playback offset in ms to seek to once the video is prepared. A value of 0 means a fresh
     * start, which plays automatically.
     */
    private int savedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video);

        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        final ActionBar ab = getSupportActionBar();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle("Video");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setupVideoPlayer();

    }

    private void setupVideoPlayer()
    {
        // A MediaController is made only if none exists yet.
        if (mediaController == null)
        {
            mediaController = new MediaController(this);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Video");
        progressDialog.setMessage(getString(R.string.loading));
        // The dialog is cancelable, so the user can dismiss it with back while loading continues.
        progressDialog.setCancelable(true);
        progressDialog.show();

        try
        {
            // Video will open as soon as it's prepared
            video.setMediaController(mediaController);
            // The address is the default_server resource plus a fixed asset path.
            Uri videoUri = Uri.parse(getString(R.string.default_server)+"/bundles/mentisbase/assets/Jake.mp4");

            // The headers overload is called only on API 21 and later. Earlier devices request the
            // video without the header.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> headers = new HashMap<String, String>();
                // The resource string is sent as-is, so it must already be a complete
                // Authorization value.
                String basicAuth = getString(R.string.api_basicauth);
                headers.put("Authorization", basicAuth);
                video.setVideoURI(videoUri, headers);
            }else{
                video.setVideoURI(videoUri);
            }
        }
        catch (Exception e)
        {
            // Errors are logged and reported through Rollbar. The dialog stays up, and the rest of
            // the setup still runs.
            Log.e(TAG, "Error: trying to open the video ", e);
            com.rollbar.android.Rollbar.reportException(e, "error", "Could Not Open Video");
        }

        video.requestFocus();

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
                video.seekTo(savedPosition);

                // With savedPosition 0, playback starts at once. After a restore at, say, 42000
                // ms, the video seeks there and waits paused.
                if (savedPosition == 0)
                {
                    video.start();
                }
                else
                {
                    video.pause();
                }
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the current playback position
        savedInstanceState.putInt("Position", video.getCurrentPosition());
        video.pause();
    }



    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // The prepared listener from setupVideoPlayer reads this field when it fires, so the
        // restored value is also used for its seek.
        savedPosition = savedInstanceState.getInt("Position");
        video.seekTo(savedPosition);
    }

    @Override
    protected void onDestroy()
    {
        // A dialog still loading goes with its activity, as on a rotation.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
