/*
 * Builds the account settings screen: user name, stored server address, fingerprint and
 * remember-me switches, PIN change and reset, and a privacy link. Each setting change first opens
 * a PIN or password screen for a result. onActivityResult changes the stored boolean only on
 * RESULT_OK and otherwise restores the switch from storage. Changing or resetting the PIN takes
 * two steps: success on the first screen launches a set-new-PIN screen. On Marshmallow and later,
 * a fingerprint helper runs so its callbacks can hide the fingerprint row, and it is stopped in
 * onPause.
 */
package eu.beltavex.act365.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import eu.beltavex.act365.BuildConfig;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.EnterPasswordActivity;
import eu.beltavex.act365.ui.activities.EnterPinActivity;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.ui.activities.WebActivity;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;

public class AccountFragment extends Fragment implements FingerPrintAuthCallback {

    @BindView(R.id.touch_holder)
    RelativeLayout touchHolder;

    @BindView(R.id.switch_compat_fingerprint)
    SwitchCompat touchSwitch;

    @BindView(R.id.text_view_user_email)
    TextView userName;

    @BindView(R.id.switch_compat_remember)
    SwitchCompat rememberSwitch;

    @BindView(R.id.text_change_pin)
    TextView changePin;

    @BindView(R.id.text_reset_pin)
    TextView resetPin;

    @BindView(R.id.text_forgot_password)
    TextView forgotPassword;

    @BindView(R.id.bt_view_pp)
    TextView viewPP;

    @BindView(R.id.text_view_server_address_title)
    TextView serverAddressTitle;

    @BindView(R.id.text_view_server_address)
    TextView serverAddress;

    public View rootView;

    /**
     * Request codes that onActivityResult uses to tell the launched screens apart, so they must
     * stay distinct from one another.
     */
    private final int REMEMBER = 5678;
    private final int FINGER = 1982;
    private static final int GETCHANGE = 6789;
    private static final int SETCHANGE = 7890;
    private static final int RESETPIN = 8901;

    private FingerPrintAuthHelper mFingerPrintAuthHelper;

    private final boolean remember = false;
    private final boolean fingerprint = false;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        ((MenuActivity) getActivity()).setLockRightDrawer(true);

        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        ButterKnife.bind(this, rootView);
        // Enterprise builds take the shown name from the stored email. Every "ent_" is removed and
        // the text before the first '@' is kept, so "ent_ab@cd" becomes "ab". That name is also
        // written into Globals.currentUser.
        if (BuildConfig.FLAVOR.toLowerCase().equals("enterprise")) {
            String retrievedEmail = Tools.retrieveString(getActivity(), "email");
            retrievedEmail = retrievedEmail.replace("ent_", "");
            String[] splits = retrievedEmail.split("@");
            // split returns an empty array only when the string is nothing but '@' characters, and
            // this check skips that case.
            if (splits.length > 0) {
                Globals.currentUser.setName(splits[0]);
                userName.setText(splits[0]);
            }
        } else {
            userName.setText(Globals.currentUser.getName());
        }

        // The switches start from the stored booleans. The remember listener is attached only
        // after setChecked, so setting the initial value does not open a PIN screen.
        touchSwitch.setChecked(Tools.retrieveBoolean(getActivity(), "fingerprint"));
        rememberSwitch.setChecked(Tools.retrieveBoolean(getActivity(), "remember"));

        rememberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleRemember();
            }
        });

        // First step of changing the PIN: confirm the old PIN with fingerprint unlock turned off.
        // Success continues in onActivityResult under GETCHANGE.
        changePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), EnterPinActivity.class);
                i.putExtra("overRideText", getString(R.string.please_enter_old_pin));
                i.putExtra("no_fingerprint", true);
                startActivityForResult(i, GETCHANGE);
            }
        });

        // Resetting asks for the account password instead of the old PIN. On success, the same
        // set-new-PIN screen follows.
        resetPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), EnterPasswordActivity.class);
                startActivityForResult(i, RESETPIN);
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WebActivity.class);
                i.putExtra("link", "https://www.act365.eu/Account/ForgotPassword");
                startActivity(i);
            }
        });

        forgotPassword.setVisibility(View.GONE);
        // The fingerprint API needs API 23. Below that, the whole fingerprint row is hidden and no
        // helper is created, which is why the later callbacks null-check it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(getActivity(), this);
            mFingerPrintAuthHelper.startAuth();
        } else {
            touchHolder.setVisibility(View.GONE);
        }

        // A click listener is used rather than a checked-change listener, so only user taps open
        // the PIN screen and setChecked calls in onActivityResult do not trigger it. The switch
        // has already flipped on screen when the PIN screen opens.
        touchSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), EnterPinActivity.class);
                i.putExtra("no_fingerprint", true);
                startActivityForResult(i, FINGER);
            }
        });

        userName.setText(Globals.currentUser.getName());

        viewPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://is.spiap.com/data_privacy_protection.html"));
                startActivity(browserIntent);
            }
        });

        // Adds an underline to the existing paint flags so the privacy text reads as a link.
        viewPP.setPaintFlags(viewPP.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        serverAddress.setVisibility(View.VISIBLE);
        serverAddressTitle.setVisibility(View.VISIBLE);
        // Shows whatever text was stored under "server_address".
        String address = Tools.retrieveString(getActivity(), "server_address");
        serverAddress.setText(address);

        return rootView;
    }

    /**
     * Any change of the remember switch, on or off, requires PIN entry. The stored value changes
     * only after RESULT_OK.
     */
    public void toggleRemember() {
        Intent i = new Intent(getActivity(), EnterPinActivity.class);
        startActivityForResult(i, REMEMBER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Success flips the stored value rather than reading the switch, which matches the switch
        // because it already flipped on the tap. For example: stored false, user taps, PIN
        // accepted, stored becomes true. On cancel the switch is reset to the unchanged stored
        // value.
        if (requestCode == FINGER) {
            if (resultCode == Activity.RESULT_OK) {
                Tools.saveBoolean(getActivity(), "fingerprint", !Tools.retrieveBoolean(getActivity(), "fingerprint"));
            } else {
                touchSwitch.setChecked(Tools.retrieveBoolean(getActivity(), "fingerprint"));
            }
        } else if (requestCode == REMEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                Tools.saveBoolean(getActivity(), "remember", !Tools.retrieveBoolean(getActivity(), "remember"));
            } else {
                // Goes through setRememberSwitch so that reverting the switch does not fire
                // toggleRemember and open another PIN screen.
                setRememberSwitch(Tools.retrieveBoolean(getActivity(), "remember"));
            }
        } else if (requestCode == GETCHANGE) {
            // Old PIN confirmed, so EnterPinActivity opens in set mode. No branch here handles the
            // SETCHANGE result itself.
            if (resultCode == Activity.RESULT_OK) {
                Intent i = new Intent(getActivity(), EnterPinActivity.class);
                i.putExtra("setPin", true);
                i.putExtra("overRideText", getString(R.string.please_enter_new_pin));
                startActivityForResult(i, SETCHANGE);
            }
        } else if (requestCode == RESETPIN) {
            if (resultCode == Activity.RESULT_OK) {
                Intent i = new Intent(getActivity(), EnterPinActivity.class);
                i.putExtra("setPin", true);
                i.putExtra("overRideText", getString(R.string.please_enter_new_pin));
                startActivityForResult(i, SETCHANGE);
            }
        }
    }

    /**
     * The listener is removed around setChecked because setChecked fires onCheckedChanged, which
     * would start a new REMEMBER round. The same toggling listener is attached again afterwards.
     */
    private void setRememberSwitch(boolean isRemembered) {
        rememberSwitch.setOnCheckedChangeListener(null);
        rememberSwitch.setChecked(isRemembered);
        rememberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleRemember();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The helper is null below API 23 because it is created only on newer versions.
        if (mFingerPrintAuthHelper != null)
            mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        touchHolder.setVisibility(View.GONE);
        if (mFingerPrintAuthHelper != null)
            mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    public void onNoFingerPrintRegistered() {
        touchHolder.setVisibility(View.GONE);
        if (mFingerPrintAuthHelper != null)
            mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    public void onBelowMarshmallow() {
        touchHolder.setVisibility(View.GONE);
        if (mFingerPrintAuthHelper != null)
            mFingerPrintAuthHelper.stopAuth();
    }

    /**
     * Authentication results are not acted on here.
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {

    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {

    }
}
