/*
 * Fills an event row holder's view fields from its item view and clears them on unbind. The
 * constructor looks up each field by id and checked class under source, the row root that the
 * holder passes to ButterKnife.bind. unbind drops the stored target first, then nulls every field,
 * and may run only once.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class SiteEventsActivity$EventsRecyclerAdapter$EventsViewHolder_ViewBinding implements Unbinder {
  private SiteEventsActivity.EventsRecyclerAdapter.EventsViewHolder target;

  public SiteEventsActivity$EventsRecyclerAdapter$EventsViewHolder_ViewBinding(SiteEventsActivity.EventsRecyclerAdapter.EventsViewHolder target, View source) {
    this.target = target;

    // Every lookup is required, so the row layout must contain all eleven ids, including the
    // header and loading blocks used by the progress row.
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
    SiteEventsActivity.EventsRecyclerAdapter.EventsViewHolder target = this.target;
    // A repeated unbind hits this check and throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
