/*
 * Binds the nine views of one alarm row to the matching fields of an IssueViewHolder, and clears
 * them again on unbind. The constructor looks up each view in the row by resource id and stores it
 * in the holder's field. unbind may run only once.
 */
package eu.beltavex.act365.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class IssuesListFragment$IssuesRecyclerAdapter$IssueViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields were filled. unbind sets this to null, which is how it knows the
   * bindings are already cleared.
   */
  private IssuesListFragment.IssuesRecyclerAdapter.IssueViewHolder target;

  public IssuesListFragment$IssuesRecyclerAdapter$IssueViewHolder_ViewBinding(
      IssuesListFragment.IssuesRecyclerAdapter.IssueViewHolder target, View source) {
    this.target = target;

    // Each lookup searches source by id and casts the view to the given class. The quoted text
    // names the field in the error raised when the lookup fails.
    target.siteName = Utils.findRequiredViewAsType(source, R.id.text_view_site_name, "field 'siteName'", TextView.class);
    target.customerName = Utils.findRequiredViewAsType(source, R.id.text_view_customer_name, "field 'customerName'", TextView.class);
    target.fault = Utils.findRequiredViewAsType(source, R.id.text_view_fault, "field 'fault'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.text_view_time, "field 'time'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.text_view_date, "field 'date'", TextView.class);
    target.card = Utils.findRequiredViewAsType(source, R.id.relative_layout_card, "field 'card'", RelativeLayout.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'header'", RelativeLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'loading'", RelativeLayout.class);
    target.camera = Utils.findRequiredViewAsType(source, R.id.image_view_camera_alarm, "field 'camera'", ImageView.class);
  }

  @Override
  public void unbind() {
    IssuesListFragment.IssuesRecyclerAdapter.IssueViewHolder target = this.target;
    // this.target is read and then nulled before the fields, so a second unbind throws instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views.
    target.siteName = null;
    target.customerName = null;
    target.fault = null;
    target.time = null;
    target.date = null;
    target.card = null;
    target.header = null;
    target.loading = null;
    target.camera = null;
  }
}
