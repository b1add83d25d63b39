/*
 * Wires a site row holder to its inflated item layout. The constructor looks up each of the five
 * required child views by id and type and stores them in the holder's fields, and unbind sets
 * those fields back to null so the holder no longer refers to the views.
 */
package eu.beltavex.act365.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class SitesListFragment$SitesRecyclerAdapter$SiteViewHolder_ViewBinding implements Unbinder {

    private SitesListFragment.SitesRecyclerAdapter.SiteViewHolder target;

    public SitesListFragment$SitesRecyclerAdapter$SiteViewHolder_ViewBinding(SitesListFragment.SitesRecyclerAdapter.SiteViewHolder target, View source) {
        this.target = target;

        // Each lookup fails with an exception that names the field when the id is absent or the
        // view has another type.
        target.siteName = Utils.findRequiredViewAsType(source, R.id.text_view_site_name, "field 'siteName'", TextView.class);
        target.customerName = Utils.findRequiredViewAsType(source, R.id.text_view_customer_name, "field 'customerName'", TextView.class);
        target.distance = Utils.findRequiredViewAsType(source, R.id.text_view_distance, "field 'distance'", TextView.class);
        target.locationText = Utils.findRequiredViewAsType(source, R.id.text_view_location_text, "field 'locationText'", TextView.class);
        target.card = Utils.findRequiredViewAsType(source, R.id.relative_layout_card, "field 'card'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        SitesListFragment.SitesRecyclerAdapter.SiteViewHolder target = this.target;
        // Clearing target first makes a second unbind call throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.siteName = null;
        target.customerName = null;
        target.distance = null;
        target.locationText = null;
        target.card = null;
    }
}
