/*
 * Binds the door screen's views onto the fields of DoorActivity, and clears them again on unbind.
 * ButterKnife.bind on the activity creates this binding. The constructor looks up each view by its
 * resource id under the source view and checks it against the field's type. The unbind method
 * nulls every field it set and drops the stored activity.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class DoorActivity_ViewBinding implements Unbinder {
  private DoorActivity target;

  public DoorActivity_ViewBinding(DoorActivity target) {
    // Defaults the source to the window's decor view, so the layout must already be set with
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required. A view missing from the layout, or one of a different type than its
   * field, makes construction fail rather than leave the field null.
   */
  public DoorActivity_ViewBinding(DoorActivity target, View source) {
    this.target = target;

    target.doorView = Utils.findRequiredViewAsType(source, R.id.image_view_door, "field 'doorView'", ImageView.class);
    target.lockStatus = Utils.findRequiredViewAsType(source, R.id.image_view_lock, "field 'lockStatus'", ImageView.class);
    target.normaliseImage = Utils.findRequiredViewAsType(source, R.id.iv_normalise, "field 'normaliseImage'", ImageView.class);
    target.passImage = Utils.findRequiredViewAsType(source, R.id.iv_pass, "field 'passImage'", ImageView.class);
    target.lockImage = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'lockImage'", ImageView.class);
    target.unlockImage = Utils.findRequiredViewAsType(source, R.id.iv_unlock, "field 'unlockImage'", ImageView.class);
    target.refreshButton = Utils.findRequiredViewAsType(source, R.id.iv_refresh, "field 'refreshButton'", ImageView.class);
    target.cameraButton = Utils.findRequiredViewAsType(source, R.id.iv_camera, "field 'cameraButton'", ImageView.class);
    target.eventsButton = Utils.findRequiredViewAsType(source, R.id.iv_events, "field 'eventsButton'", ImageView.class);
    target.infoButton = Utils.findRequiredViewAsType(source, R.id.iv_info, "field 'infoButton'", ImageView.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'closeButton'", ImageView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.tv_status_text, "field 'statusText'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.text_view_door_name, "field 'nameText'", TextView.class);
    target.statusHolder = Utils.findRequiredViewAsType(source, R.id.rl_status_holder, "field 'statusHolder'", RelativeLayout.class);
    target.toolbarTopText = Utils.findRequiredViewAsType(source, R.id.toolbar_top_text, "field 'toolbarTopText'", TextView.class);
    target.toolbarBottomText = Utils.findRequiredViewAsType(source, R.id.toolbar_bottom_text, "field 'toolbarBottomText'", TextView.class);
  }

  @Override
  public void unbind() {
    DoorActivity target = this.target;
    // A second unbind throws, because target is nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the fields assigned in the constructor, so any later access to them from the
    // activity sees null.
    target.doorView = null;
    target.lockStatus = null;
    target.normaliseImage = null;
    target.passImage = null;
    target.lockImage = null;
    target.unlockImage = null;
    target.refreshButton = null;
    target.cameraButton = null;
    target.eventsButton = null;
    target.infoButton = null;
    target.closeButton = null;
    target.statusText = null;
    target.nameText = null;
    target.statusHolder = null;
    target.toolbarTopText = null;
    target.toolbarBottomText = null;
  }
}
