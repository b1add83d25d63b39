/*
 * Binds MusterActivity's four annotated views. The constructor looks each one up by ID in the
 * source view, which is the window's decor view by default, and assigns it to the matching field.
 * It fails with the given field description when a view is missing or has the wrong type. unbind
 * nulls those fields and may only be called once.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class MusterActivity_ViewBinding implements Unbinder {
  private MusterActivity target;

  public MusterActivity_ViewBinding(MusterActivity target) {
    // Searches the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public MusterActivity_ViewBinding(MusterActivity target, View source) {
    this.target = target;

    target.peopleList = Utils.findRequiredViewAsType(source, R.id.list_view_people, "field 'peopleList'", ListView.class);
    target.toolbarTopText = Utils.findRequiredViewAsType(source, R.id.toolbar_top_text, "field 'toolbarTopText'", TextView.class);
    target.toolbarBottomText = Utils.findRequiredViewAsType(source, R.id.toolbar_bottom_text, "field 'toolbarBottomText'", TextView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
  }

  @Override
  public void unbind() {
    MusterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.peopleList = null;
    target.toolbarTopText = null;
    target.toolbarBottomText = null;
    target.tvNoData = null;
  }
}
