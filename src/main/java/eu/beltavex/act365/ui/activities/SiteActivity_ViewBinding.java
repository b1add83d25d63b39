/*
 * Wires a SiteActivity's view fields to the views in its layout and clears them again. The
 * one-argument constructor searches under the activity window's decor view and hands off to the
 * two-argument one, which fills each field by resource id and checked view class. unbind may be
 * called at most once after construction, since it drops the stored target and nulls every field
 * it set.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class SiteActivity_ViewBinding implements Unbinder {
  private SiteActivity target;

  /**
   * Uses the window's decor view as the search root, so setContentView must already have run or
   * the required lookups below cannot find their views.
   */
  public SiteActivity_ViewBinding(SiteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SiteActivity_ViewBinding(SiteActivity target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another class makes Utils throw, so the
    // layout must contain all twelve views with these exact types.
    target.doors = Utils.findRequiredViewAsType(source, R.id.rl_doors, "field 'doors'", RelativeLayout.class);
    target.cameras = Utils.findRequiredViewAsType(source, R.id.rl_cameras, "field 'cameras'", RelativeLayout.class);
    target.manage = Utils.findRequiredViewAsType(source, R.id.rl_manage_cardholders, "field 'manage'", RelativeLayout.class);
    target.events = Utils.findRequiredViewAsType(source, R.id.rl_recent_events, "field 'events'", RelativeLayout.class);
    target.muster = Utils.findRequiredViewAsType(source, R.id.rl_muster, "field 'muster'", RelativeLayout.class);
    target.siteName = Utils.findRequiredViewAsType(source, R.id.text_view_site_name, "field 'siteName'", TextView.class);
    target.customerName = Utils.findRequiredViewAsType(source, R.id.text_view_customer_name, "field 'customerName'", TextView.class);
    target.sitePin = Utils.findRequiredViewAsType(source, R.id.image_view_location, "field 'sitePin'", ImageView.class);
    target.siteCall = Utils.findRequiredViewAsType(source, R.id.image_view_phone, "field 'siteCall'", ImageView.class);
    target.showSites = Utils.findRequiredViewAsType(source, R.id.show_sites, "field 'showSites'", LinearLayout.class);
    target.addBox = Utils.findRequiredViewAsType(source, R.id.image_view_add_box, "field 'addBox'", ImageView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.image_view_back, "field 'backButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    SiteActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the check above trips on any later call.
    this.target = null;

    target.doors = null;
    target.cameras = null;
    target.manage = null;
    target.events = null;
    target.muster = null;
    target.siteName = null;
    target.customerName = null;
    target.sitePin = null;
    target.siteCall = null;
    target.showSites = null;
    target.addBox = null;
    target.backButton = null;
  }
}
