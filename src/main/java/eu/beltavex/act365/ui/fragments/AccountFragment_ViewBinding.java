/*
 * Finds ten required views in the given root and assigns them to an AccountFragment's fields, then
 * clears them on unbind. A required lookup throws an exception naming the field when its id is
 * missing or the view has another type. That lets the fragment use these fields without null
 * checks while it is bound.
 */
package eu.beltavex.act365.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class AccountFragment_ViewBinding implements Unbinder {
  private AccountFragment target;

  /**
   * The source must be the fragment's inflated layout root. AccountFragment passes rootView
   * through ButterKnife.bind(this, rootView) right after inflating.
   */
  public AccountFragment_ViewBinding(AccountFragment target, View source) {
    this.target = target;

    target.touchHolder = Utils.findRequiredViewAsType(source, R.id.touch_holder, "field 'touchHolder'", RelativeLayout.class);
    target.touchSwitch = Utils.findRequiredViewAsType(source, R.id.switch_compat_fingerprint, "field 'touchSwitch'", SwitchCompat.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.text_view_user_email, "field 'userName'", TextView.class);
    target.rememberSwitch = Utils.findRequiredViewAsType(source, R.id.switch_compat_remember, "field 'rememberSwitch'", SwitchCompat.class);
    target.changePin = Utils.findRequiredViewAsType(source, R.id.text_change_pin, "field 'changePin'", TextView.class);
    target.resetPin = Utils.findRequiredViewAsType(source, R.id.text_reset_pin, "field 'resetPin'", TextView.class);
    target.forgotPassword = Utils.findRequiredViewAsType(source, R.id.text_forgot_password, "field 'forgotPassword'", TextView.class);
    target.viewPP = Utils.findRequiredViewAsType(source, R.id.bt_view_pp, "field 'viewPP'", TextView.class);
    target.serverAddressTitle = Utils.findRequiredViewAsType(source, R.id.text_view_server_address_title, "field 'serverAddressTitle'", TextView.class);
    target.serverAddress = Utils.findRequiredViewAsType(source, R.id.text_view_server_address, "field 'serverAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountFragment target = this.target;
    // unbind works only once, and a second call throws because target is already null. Afterwards
    // the fragment's ten view fields are null, so code touching them must run only while bound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.touchHolder = null;
    target.touchSwitch = null;
    target.userName = null;
    target.rememberSwitch = null;
    target.changePin = null;
    target.resetPin = null;
    target.forgotPassword = null;
    target.viewPP = null;
    target.serverAddressTitle = null;
    target.serverAddress = null;
  }
}
