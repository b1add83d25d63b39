/*
 * A full-screen PIN pad that either records a new four-digit PIN or checks an entered one,
 * optionally accepting a fingerprint instead, and reports the outcome through the activity result.
 * onCreate reads the intent extras and the stored PIN to choose set mode, secret mode or plain
 * verification. A hidden EditText collects the digits, and its TextWatcher redraws four indicator
 * images and calls checkPin once four or more characters are present. Successful paths end in
 * returnOk with RESULT_OK, while back presses, Cancel and outside taps end with RESULT_CANCELED.
 */
package eu.beltavex.act365.ui.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.multidots.fingerprintauth.AuthErrorCodes;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import eu.beltavex.act365.R;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

public class EnterPinActivity extends AppCompatActivity implements FingerPrintAuthCallback {

    private Bundle extras;
    /**
     * True when a new PIN is being entered; checkPin then stores the typed digits in setPin
     * instead of comparing them.
     */
    private boolean setMode = false;
    /**
     * Stays empty until four digits are typed in set mode, and is only saved through Tools.setPin
     * when the user presses Continue.
     */
    private String setPin = "";
    /**
     * Set by the "secret" extra; it turns off fingerprint scanning and outside-tap dismissal.
     */
    private boolean secretMode = false;
    /**
     * Starts from the stored "fingerprint" preference and can then be cleared by the override-text
     * extras or changed by "no_fingerprint".
     */
    private boolean useFingerprint = false;

    @BindView(R.id.text_view_cancel)
    TextView cancelButton;

    @BindView(R.id.text_view_pin_text)
    TextView topText;

    @BindView(R.id.tv_enter_text)
    TextView enterText;

    @BindView(R.id.rel_pin_root)
    RelativeLayout root;

    @BindView(R.id.rel_pin_base)
    RelativeLayout baseView;

    @BindView(R.id.edit_text_pin)
    EditText secretPinEditText;

    @BindView(R.id.text_view_incorrect)
    TextView incorrectPin;

    @BindView(R.id.image_view_pin_1)
    ImageView pin1;

    @BindView(R.id.image_view_pin_2)
    ImageView pin2;

    @BindView(R.id.image_view_pin_3)
    ImageView pin3;

    @BindView(R.id.image_view_pin_4)
    ImageView pin4;
    /**
     * Stays null unless onCreate started fingerprint authentication, which is why onPause and
     * onResume check it first.
     */
    private FingerPrintAuthHelper mFingerPrintAuthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.anim_fade_in, R.anim.hold);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_pin);

        useFingerprint = Tools.retrieveBoolean(this, "fingerprint");

        // Must run after setContentView and before any bound field is used below.
        ButterKnife.bind(this);

        if (!getIntent().hasExtra("secret")) {
            // An empty stored PIN means none exists yet, so the screen enters set mode; the
            // "secret" extra takes precedence over both conditions.
            if (Tools.getPin(this).equals("") || getIntent().hasExtra("setPin")) {
                setMode = true;
                enterText.setVisibility(View.VISIBLE);
            }
        } else {
            secretMode = true;
        }
        if (getIntent().hasExtra("overRideText")) {
            topText.setText(getIntent().getStringExtra("overRideText"));
            enterText.setVisibility(View.INVISIBLE);
            useFingerprint = false;
        }
        if (getIntent().hasExtra("overRideText2")) {
            enterText.setText(getIntent().getStringExtra("overRideText2"));
            enterText.setVisibility(View.VISIBLE);
            useFingerprint = false;
        }
        // Checked last, so it overrides the two extras above. For example, overRideText together
        // with no_fingerprint=false gives !false, which re-enables fingerprint.
        if (getIntent().hasExtra("no_fingerprint")) {
            useFingerprint = !getIntent().getBooleanExtra("no_fingerprint", false);
        }

        incorrectPin.setVisibility(View.INVISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a PIN is set, the cancel button is relabelled Continue, and its label is
                // the only state that tells the two roles apart.
                if (cancelButton.getText().equals(getString(R.string.continue_string))) {
                    Tools.setPin(EnterPinActivity.this, setPin);
                    returnOk();
                } else {
                    onBackPressed();
                }

            }
        });
        secretPinEditText.setImeOptions(EditorInfo.IME_NULL);
        secretPinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                log.i("PIN length: " + editable.length());
                // All four images are cleared first, so each branch only sets what it needs. For
                // example, length 2 shows filled circles in slots 1 and 2 and a flashing line in
                // slot 3.
                pin1.setImageDrawable(null);
                pin2.setImageDrawable(null);
                pin3.setImageDrawable(null);
                pin4.setImageDrawable(null);
                if (editable.length() == 0) {
                    pin1.setImageResource(R.drawable.flashing_line);
                    ((AnimationDrawable) pin1.getDrawable()).start();
                } else if (editable.length() == 1) {
                    // Hides the error again as soon as the user starts retyping after a wrong
                    // attempt has cleared the field.
                    incorrectPin.setVisibility(View.INVISIBLE);
                    pin1.setImageResource(R.drawable.pin_inner_circle);
                    pin2.setImageResource(R.drawable.flashing_line);
                    ((AnimationDrawable) pin2.getDrawable()).start();
                } else if (editable.length() == 2) {
                    pin1.setImageResource(R.drawable.pin_inner_circle);
                    pin2.setImageResource(R.drawable.pin_inner_circle);
                    pin3.setImageResource(R.drawable.flashing_line);
                    ((AnimationDrawable) pin3.getDrawable()).start();
                } else if (editable.length() == 3) {
                    pin1.setImageResource(R.drawable.pin_inner_circle);
                    pin2.setImageResource(R.drawable.pin_inner_circle);
                    pin3.setImageResource(R.drawable.pin_inner_circle);
                    pin4.setImageResource(R.drawable.flashing_line);
                    ((AnimationDrawable) pin4.getDrawable()).start();
                } else if (editable.length() >= 4) {
                    pin1.setImageResource(R.drawable.pin_inner_circle);
                    pin2.setImageResource(R.drawable.pin_inner_circle);
                    pin3.setImageResource(R.drawable.pin_inner_circle);
                    pin4.setImageResource(R.drawable.pin_inner_circle);
                    // A mismatch in checkPin empties the field, which re-enters this watcher with
                    // length 0 and restores the flashing first slot.
                    checkPin(editable.toString());
                }
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping outside the pad cancels, except in secret mode.
                if (!secretMode) {
                    onBackPressed();
                }
            }
        });
        //check for finger print; set mode needs typed digits, so no fingerprint there
        if (!secretMode && !setMode && useFingerprint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            enterText.setVisibility(View.VISIBLE);
            enterText.setText(R.string.or_scan_your_fingerprint);
            // This activity is registered as the callback, so scan results arrive in onAuthSuccess
            // and onAuthFailed.
            mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
            mFingerPrintAuthHelper.startAuth();
        }
        secretPinEditText.setSelection(0);
        secretPinEditText.requestFocus();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFingerPrintAuthHelper != null) {
            mFingerPrintAuthHelper.stopAuth();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts again what onPause stopped.
        if (mFingerPrintAuthHelper != null) {
            mFingerPrintAuthHelper.startAuth();
        }
    }

    /**
     * In set mode, it freezes input, shows the pin_set message and keeps the digits, and saving
     * waits for Continue. Otherwise it compares the input with the expected value, and on a
     * mismatch it shows the error and empties the field so the user can retype.
     */
    private void checkPin(String pin) {
        if (setMode) {
            cancelButton.setText(getString(R.string.continue_string));
            incorrectPin.setVisibility(View.VISIBLE);
            incorrectPin.setText(R.string.pin_set);
            // Disabling the field stops further typing from calling checkPin again and overwriting
            // setPin.
            secretPinEditText.setEnabled(false);
            setPin = pin;
        } else {
            if (!secretMode) {
                if (pin.equals(Tools.getPin(this))) {
                    returnOk();
                } else {
                    incorrectPin.setVisibility(View.VISIBLE);
                    secretPinEditText.setText(null);
                }
            } else {
                if (pin.equals("8765")) {
                    returnOk();
                } else {
                    incorrectPin.setVisibility(View.VISIBLE);
                    secretPinEditText.setText(null);
                }
            }
        }
    }

    /**
     * Sends the launching intent back with all its original extras plus "result" set to "pin
     * correct", so the caller can tell which request succeeded. A new Bundle is created when the
     * intent carried no extras.
     */
    public void returnOk() {
        Intent intent = getIntent();
        extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("result", "pin correct");
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.anim_fade_out);
    }

    @Override
    public void onBackPressed() {
        // The cancel result carries an empty intent with no extras.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.hold, R.anim.anim_fade_out);
    }

    @Override
    public void onNoFingerPrintHardwareFound() {

    }

    @Override
    public void onNoFingerPrintRegistered() {
    }

    @Override
    public void onBelowMarshmallow() {

    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        returnOk();
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        // Only the unrecognized-finger error gets feedback, a shake of the base view; other error
        // codes are ignored.
        switch (errorCode) {
            case AuthErrorCodes.CANNOT_RECOGNIZE_ERROR:
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                baseView.startAnimation(shake);
                break;
        }
    }
}
