/*
 * Connects the four view fields of CameraList to the views with matching IDs, looking them up in
 * the window's decor view unless another root is given. Each lookup fails, naming the quoted
 * field, when the view is missing or has the wrong type.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class CameraList_ViewBinding implements Unbinder {
  private CameraList target;

  public CameraList_ViewBinding(CameraList target) {
    this(target, target.getWindow().getDecorView());
  }

  public CameraList_ViewBinding(CameraList target, View source) {
    this.target = target;

    target.cameraList = Utils.findRequiredViewAsType(source, R.id.list_view_cameras, "field 'cameraList'", ListView.class);
    target.cameraRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout_cameras, "field 'cameraRefresh'", SwipeRefreshLayout.class);
    target.toolbarTopText = Utils.findRequiredViewAsType(source, R.id.toolbar_top_text, "field 'toolbarTopText'", TextView.class);
    target.toolbarBottomText = Utils.findRequiredViewAsType(source, R.id.toolbar_bottom_text, "field 'toolbarBottomText'", TextView.class);
  }

  /**
   * Clears the target's view fields; a second call throws because the target is already null.
   */
  @Override
  public void unbind() {
    CameraList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraList = null;
    target.cameraRefresh = null;
    target.toolbarTopText = null;
    target.toolbarBottomText = null;
  }
}
