/*
 * Wires SiteFragment's package-private view fields to the views with the matching layout IDs, and
 * clears them again. The constructor, run when ButterKnife.bind is called, looks up each view
 * under the source root and assigns it to the target's field. unbind then sets every one of those
 * fields to null and drops the target, so the fragment no longer holds the views.
 */
package eu.beltavex.act365.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

/**
 * @description Bindings
 */

public class SiteFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, and null once the bindings are cleared.
     */
    private SiteFragment target;

    public SiteFragment_ViewBinding(SiteFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the ID is missing or the view has another type; the
        // quoted field name goes into that error message.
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
        SiteFragment target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before its fields are nulled, so the binding no longer refers to
        // the fragment.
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
