/*
 * Shows the privacy policy screen until the user accepts it, and on every later launch forwards
 * straight past it. Both the accepted flag and the remember flag are stored booleans read through
 * Tools. The remember flag sends the user to the menu instead of the login screen. The policy link
 * opens through the system's ACTION_VIEW handling.
 */
package eu.beltavex.act365.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import eu.beltavex.act365.R;
import eu.beltavex.act365.utils.Tools;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Accepted privacy statement already, so move on
        if (Tools.retrieveBoolean(this, "done_permission")) {
            Intent intent;

            if (Tools.retrieveBoolean(PrivacyPolicyActivity.this, "remember")) {
                intent = new Intent(PrivacyPolicyActivity.this, MenuActivity.class);
            } else {
                intent = new Intent(PrivacyPolicyActivity.this, LoginActivity.class);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.hold);
            // finish takes this screen off the back stack, but onCreate still runs to its end and
            // wires the buttons below.
            finish();
        }

        findViewById(R.id.bt_view_pp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacy();
            }
        });

        // Underline 'Privacy Policy' link on view
        ((Button)findViewById(R.id.bt_view_pp)).setPaintFlags(((Button)findViewById(R.id.bt_view_pp)).getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.bt_privacy_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAndContinue();
            }
        });
    }

    private void acceptAndContinue() {

        // Saved before leaving, so the next launch takes the forwarding path in onCreate.
        Tools.saveBoolean(PrivacyPolicyActivity.this, "done_permission", true);
        Intent intent;

        if (Tools.retrieveBoolean(PrivacyPolicyActivity.this, "remember")) {
            intent = new Intent(PrivacyPolicyActivity.this, MenuActivity.class);
        } else {
            intent = new Intent(PrivacyPolicyActivity.this, LoginActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.hold);
        finish();
    }

    public void openPrivacy() {
        String uri = "https://vendor.example/legal/privacy-policy";

        // ACTION_VIEW lets the system choose an app that can open the policy address.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

}
