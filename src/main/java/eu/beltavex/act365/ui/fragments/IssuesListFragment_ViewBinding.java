/*
 * Fills the fragment's RecyclerView and SwipeRefreshLayout fields from its inflated root view, and
 * clears them on unbind. unbind may run only once; a second call throws.
 */
package eu.beltavex.act365.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class IssuesListFragment_ViewBinding implements Unbinder {
  private IssuesListFragment target;

  public IssuesListFragment_ViewBinding(IssuesListFragment target, View source) {
    this.target = target;

    // Both views must exist in source under these ids. The quoted name labels the error raised
    // when a lookup fails.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_issues, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout_issues, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    IssuesListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
