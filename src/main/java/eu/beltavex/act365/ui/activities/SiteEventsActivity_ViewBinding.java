/*
 * Binds the list, refresh layout and both toolbar texts of a SiteEventsActivity, and clears them
 * once on unbind. The one-argument constructor searches the window's decor view, so the content
 * view must be set first, as onCreate does before ButterKnife.bind.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class SiteEventsActivity_ViewBinding implements Unbinder {
  private SiteEventsActivity target;

  public SiteEventsActivity_ViewBinding(SiteEventsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SiteEventsActivity_ViewBinding(SiteEventsActivity target, View source) {
    this.target = target;

    // A missing id or a wrong view type throws here, before onCreate reaches setupList.
    target.eventsList = Utils.findRequiredViewAsType(source, R.id.list_view_events, "field 'eventsList'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout_events, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.toolbarTopText = Utils.findRequiredViewAsType(source, R.id.toolbar_top_text, "field 'toolbarTopText'", TextView.class);
    target.toolbarBottomText = Utils.findRequiredViewAsType(source, R.id.toolbar_bottom_text, "field 'toolbarBottomText'", TextView.class);
  }

  @Override
  public void unbind() {
    SiteEventsActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventsList = null;
    target.refreshLayout = null;
    target.toolbarTopText = null;
    target.toolbarBottomText = null;
  }
}
