/*
 * Wires the event list's view holder to its row views. The constructor looks up each row widget by
 * resource ID inside the inflated item view and stores it in the matching holder field, and unbind
 * later clears those fields. The binding keeps its holder in target until unbind, which may run
 * only once.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class UserActivity$EventsRecyclerAdapter$EventsViewHolder_ViewBinding implements Unbinder {
  private UserActivity.EventsRecyclerAdapter.EventsViewHolder target;

  /**
   * Every lookup is required: if source has no view with that ID, or the view is not of the given
   * class, the call throws, and the quoted field name is what the error reports.
   */
  public UserActivity$EventsRecyclerAdapter$EventsViewHolder_ViewBinding(
      UserActivity.EventsRecyclerAdapter.EventsViewHolder target, View source) {
    this.target = target;

    target.recentHeaderText = Utils.findRequiredViewAsType(source, R.id.tv_recent_event_header, "field 'recentHeaderText'", TextView.class);
    target.siteName = Utils.findRequiredViewAsType(source, R.id.text_view_site_name, "field 'siteName'", TextView.class);
    target.customerName = Utils.findRequiredViewAsType(source, R.id.text_view_customer_name, "field 'customerName'", TextView.class);
    target.fault = Utils.findRequiredViewAsType(source, R.id.text_view_fault, "field 'fault'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.text_view_time, "field 'time'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.text_view_date, "field 'date'", TextView.class);
    target.eventImage = Utils.findRequiredViewAsType(source, R.id.event_image, "field 'eventImage'", ImageView.class);
    target.cameraOverlay = Utils.findRequiredViewAsType(source, R.id.event_camera_overlay, "field 'cameraOverlay'", ImageView.class);
    target.card = Utils.findRequiredViewAsType(source, R.id.relative_layout_card, "field 'card'", RelativeLayout.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'header'", RelativeLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UserActivity.EventsRecyclerAdapter.EventsViewHolder target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each reference lets the row views be collected even while the holder object lives
    // on.
    target.recentHeaderText = null;
    target.siteName = null;
    target.customerName = null;
    target.fault = null;
    target.time = null;
    target.date = null;
    target.eventImage = null;
    target.cameraOverlay = null;
    target.card = null;
    target.header = null;
    target.loading = null;
  }
}
