/*
 * Binds the pager and the three title views of an InstallerMenuFragment from its inflated root,
 * throwing if any of them is missing, and sets them to null on unbind.
 */
package eu.beltavex.act365.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class InstallerMenuFragment_ViewBinding implements Unbinder {
  private InstallerMenuFragment target;

  /**
   * The source must be the root inflated in onCreateView. The fragment binds right after inflating
   * and before it touches any of these fields.
   */
  public InstallerMenuFragment_ViewBinding(InstallerMenuFragment target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.dashboard_pager, "field 'pager'", ViewPager.class);
    target.title0 = Utils.findRequiredViewAsType(source, R.id.text_view_title_0, "field 'title0'", TextView.class);
    target.title1 = Utils.findRequiredViewAsType(source, R.id.text_view_title_1, "field 'title1'", TextView.class);
    target.title2 = Utils.findRequiredViewAsType(source, R.id.text_view_title_2, "field 'title2'", TextView.class);
  }

  @Override
  public void unbind() {
    InstallerMenuFragment target = this.target;
    // A second unbind throws here. After the first, the four fields stay null until the fragment
    // binds again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.title0 = null;
    target.title1 = null;
    target.title2 = null;
  }
}
