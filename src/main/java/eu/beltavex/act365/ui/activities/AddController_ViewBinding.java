/*
 * Binds AddController's annotated view fields to views found by id. The one-argument constructor
 * searches the window's decor view, while the two-argument form searches a given view and throws
 * if an id is missing or has the wrong type. unbind nulls every bound field and the target
 * reference, so views are not held after teardown.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class AddController_ViewBinding implements Unbinder {
  private AddController target;

  public AddController_ViewBinding(AddController target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddController_ViewBinding(AddController target, View source) {
    this.target = target;

    target.activate = Utils.findRequiredViewAsType(source, R.id.text_view_activate, "field 'activate'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.edit_text_name, "field 'name'", EditText.class);
    target.cuid = Utils.findRequiredViewAsType(source, R.id.edit_text_cuid, "field 'cuid'", EditText.class);
    target.toolbarTopText = Utils.findRequiredViewAsType(source, R.id.toolbar_top_text, "field 'toolbarTopText'", TextView.class);
    target.toolbarBottomText = Utils.findRequiredViewAsType(source, R.id.toolbar_bottom_text, "field 'toolbarBottomText'", TextView.class);
    target.siteName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'siteName'", TextView.class);
    target.customerName = Utils.findRequiredViewAsType(source, R.id.tv_cust_name, "field 'customerName'", TextView.class);
    target.QRButton = Utils.findRequiredViewAsType(source, R.id.imageViewQr, "field 'QRButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    AddController target = this.target;
    // A second unbind finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activate = null;
    target.name = null;
    target.cuid = null;
    target.toolbarTopText = null;
    target.toolbarBottomText = null;
    target.siteName = null;
    target.customerName = null;
    target.QRButton = null;
  }
}
