/*
 * Connects LoginActivity's login-form fields (credentials, remember toggle, links, logo, debug and
 * visibility buttons) to the views in its layout and releases them again. Each id is looked up
 * under a source view and cast to the field's declared type, including the custom SquareImageView.
 * unbind nulls every field and refuses a second call.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.widgets.SquareImageView;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private LoginActivity target;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // Searches the window's decor view, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // Each required lookup fails with the quoted field name if the id is missing or its view
        // has another type.
        target.loginButton = Utils.findRequiredViewAsType(source, R.id.button_login, "field 'loginButton'", TextView.class);
        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_email_address, "field 'emailEditText'", EditText.class);
        target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_password, "field 'passwordEditText'", EditText.class);
        target.rememberLayout = Utils.findRequiredViewAsType(source, R.id.remember_clicker, "field 'rememberLayout'", RelativeLayout.class);
        target.rememberImageView = Utils.findRequiredViewAsType(source, R.id.image_view_tick, "field 'rememberImageView'", ImageView.class);
        target.forgotButton = Utils.findRequiredViewAsType(source, R.id.text_view_forgot, "field 'forgotButton'", TextView.class);
        target.registerText = Utils.findRequiredViewAsType(source, R.id.text_view_register, "field 'registerText'", TextView.class);
        // The logo image is bound to the serverClicker field, so layout id and field name differ
        // here.
        target.serverClicker = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'serverClicker'", ImageView.class);
        target.debugButton = Utils.findRequiredViewAsType(source, R.id.fl_debug_button, "field 'debugButton'", FrameLayout.class);
        target.visibilityButton = Utils.findRequiredViewAsType(source, R.id.visibility, "field 'visibilityButton'", SquareImageView.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // Clearing target before nulling the fields makes any later unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loginButton = null;
        target.emailEditText = null;
        target.passwordEditText = null;
        target.rememberLayout = null;
        target.rememberImageView = null;
        target.forgotButton = null;
        target.registerText = null;
        target.serverClicker = null;
        target.debugButton = null;
        target.visibilityButton = null;
    }
}
