/*
 * Assigns the four annotated views of EnterPasswordActivity by id when bound, and sets them to
 * null on unbind. A missing view, or one of the wrong type, makes the lookup throw, and unbinding
 * twice throws as well.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class EnterPasswordActivity_ViewBinding implements Unbinder {
    private EnterPasswordActivity target;

    public EnterPasswordActivity_ViewBinding(EnterPasswordActivity target) {
        // Looks the views up from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public EnterPasswordActivity_ViewBinding(EnterPasswordActivity target, View source) {
        this.target = target;

        target.loginButton = Utils.findRequiredViewAsType(source, R.id.button_login, "field 'loginButton'", TextView.class);
        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_email_address, "field 'emailEditText'", EditText.class);
        target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_password, "field 'passwordEditText'", EditText.class);
        target.cancelButton = Utils.findRequiredViewAsType(source, R.id.text_view_forgot, "field 'cancelButton'", TextView.class);
    }

    @Override
    public void unbind() {
        EnterPasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target first makes a repeated unbind fail at the check above.
        this.target = null;

        target.loginButton = null;
        target.emailEditText = null;
        target.passwordEditText = null;
        target.cancelButton = null;
    }
}
