/*
 * Binds the fragment's RecyclerView and SwipeRefreshLayout fields to views in its inflated layout
 * by id, failing if either is missing, and clears both fields on unbind.
 */
package eu.beltavex.act365.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class SitesListFragment_ViewBinding implements Unbinder {

    private SitesListFragment target;

    public SitesListFragment_ViewBinding(SitesListFragment target, View view) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view_sites, "field 'recyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(view, R.id.swipe_refresh_layout_sites, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        SitesListFragment target = this.target;

        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.refreshLayout = null;
    }

}
