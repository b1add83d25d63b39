/*
 * Wires five views from a source view into a VideoActivity's fields and later clears them. The
 * one-argument constructor uses the activity's window decor view as the source. unbind() can run
 * only once and sets every field back to null, so the activity no longer holds the views.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class VideoActivity_ViewBinding implements Unbinder {
  private VideoActivity target;

  public VideoActivity_ViewBinding(VideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoActivity_ViewBinding(VideoActivity target, View source) {
    this.target = target;

    // Optional lookups leave a field null when the layout lacks that id, so VideoActivity has to
    // null-check these views before using them.
    target.cameraList = Utils.findOptionalViewAsType(source, R.id.list_view_cameras, "field 'cameraList'", ListView.class);
    target.cameraRefresh = Utils.findOptionalViewAsType(source, R.id.swipe_refresh_layout_cameras, "field 'cameraRefresh'", SwipeRefreshLayout.class);
    target.toolbarTopText = Utils.findOptionalViewAsType(source, R.id.toolbar_top_text, "field 'toolbarTopText'", TextView.class);
    target.toolbarBottomText = Utils.findOptionalViewAsType(source, R.id.toolbar_bottom_text, "field 'toolbarBottomText'", TextView.class);
    target.cameraNameText = Utils.findOptionalViewAsType(source, R.id.text_view_camera_name, "field 'cameraNameText'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoActivity target = this.target;
    // A second unbind() throws here because target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraList = null;
    target.cameraRefresh = null;
    target.toolbarTopText = null;
    target.toolbarBottomText = null;
    target.cameraNameText = null;
  }
}
