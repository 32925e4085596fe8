/*
 * ButterKnife binding for VideoActivity: the constructor finds the video view and the toolbar in
 * source and assigns them to the activity's fields, and unbind() sets both back to null.
 */
package com.draledor.mobile_and.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class VideoActivity_ViewBinding implements Unbinder {
  private VideoActivity target;

  public VideoActivity_ViewBinding(VideoActivity target, View source) {
    this.target = target;

    // Either lookup throws if its id is absent from the layout or the view has another type.
    target.video = Utils.findRequiredViewAsType(source, R.id.activity_video_video_view, "field 'video'", VideoView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_video_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    VideoActivity target = this.target;
    // unbind() may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video = null;
    target.mToolbar = null;
  }
}
