/*
 * Asks the user to re-enter stored credentials and reports the outcome to the calling activity as
 * a result. The login button and the keyboard's done action both run checkPassword, which compares
 * the entries with values read through Tools.retrieveString. A match finishes with RESULT_OK, a
 * mismatch shows an error and keeps the screen open, and the cancel text finishes with
 * RESULT_CANCELED.
 */
package eu.beltavex.act365.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.beltavex.act365.R;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

public class EnterPasswordActivity extends Activity {

    @BindView(R.id.button_login)
    TextView loginButton;
    @BindView(R.id.edit_text_email_address)
    EditText emailEditText;
    @BindView(R.id.edit_text_password)
    EditText passwordEditText;
    @BindView(R.id.text_view_forgot)
    TextView cancelButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);

        ButterKnife.bind(this);
        passwordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.i("Holder");
            }
        });
        emailEditText.setText(Tools.retrieveString(this, "email"));
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the done action is handled; returning false leaves other actions to the
                // default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    checkPassword();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEditText.getApplicationWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        emailEditText.setHint(R.string.username);
        // Replaces the stored e-mail set above, so the field starts with the current user's name.
        emailEditText.setText(Globals.currentUser.getName());
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPassword();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnCancel();
            }
        });
    }

    public void checkPassword() {
        String correctEmail = Tools.retrieveString(this, "email");
        String correctPassword = Tools.retrieveString(this, "password");
        String typedEmail = emailEditText.getText().toString();
        String typedPassword = passwordEditText.getText().toString();
        // The stored login is the user name expanded to the server's e-mail form
        typedEmail = "ent_" + typedEmail + "@" + Tools.retrieveString(this, "server_address") + ".com";
        // Both the expanded login and the password must match exactly, including case.
        if (typedEmail.equals(correctEmail) && typedPassword.equals(correctPassword)) {
            returnOk();
        } else {
            Tools.displayError(this, getString(R.string.error_sign_in));
        }
    }

    public void returnCancel() {
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
        // Called right after finish, so the closing screen fades out instead of using the default
        // transition.
        overridePendingTransition(R.anim.hold, R.anim.anim_fade_out);
    }

    public void returnOk() {
        Intent i = new Intent();
        i.putExtra("result", "password correct");
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.anim_fade_out);
    }
}
