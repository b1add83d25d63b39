/*
 * Shows the forgot-password layout on top of BaseActivity's setup, with no behaviour of its own.
 */
package eu.beltavex.act365.ui.activities;

import android.os.Bundle;

import eu.beltavex.act365.R;

public class ForgotPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
    }


}
