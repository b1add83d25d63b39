/*
 * Shows the sign-in form, builds an account name from the typed user name and a saved server
 * address, and runs a chain of network calls: login, then summary, then customers, then sites,
 * then device registration, each started from the previous call's success callback. Each step
 * stores its parsed result in shared Globals fields, so later steps and screens depend on this
 * order. When the chain ends, the user goes to a PIN setup screen if no PIN is stored, or straight
 * to the menu; onActivityResult completes either that PIN step or a hidden developer PIN step.
 * Five quick taps on the logo open that developer step, and its success leads to a dialog that
 * sets Globals.BASE_URL.
 */
package eu.beltavex.act365.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.LoginObject;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.api.models.User;
import eu.beltavex.act365.ui.widgets.SquareImageView;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("LongLogTag")
public class LoginActivity extends BaseActivity {

    /**
     * Preference keys for the remember flag and the stored login object; LoginCallback writes the
     * same literal keys, so renaming one here means renaming it there too.
     */
    private static final String REMEMBER = "remember";
    private static final String LOGIN_OBJECT = "loginObject";
    /**
     * Static and only assigned in onCreate, so it is null until an instance has been created;
     * LoginCallback reads it for its log tag.
     */
    static String TAG;
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    private static final int REQUEST_CODE_PERMISSION = 222;
    /**
     * Request code for the developer PIN screen; onActivityResult treats any other code, such as
     * the 0 used for the first-time PIN screen, as the normal sign-in PIN step.
     */
    private static final int SECRETREQUEST = 5678;

    private static final int DEBUG_SHOW_APP_1 = 0;
    private static final int DEBUG_SHOW_APP_2 = 1;
    private static final int DEBUG_SHOW_CUSTOMER_0 = 2;
    private static final int DEBUG_SHOW_CUSTOMER_1 = 3;
    private static final int DEBUG_SHOW_CUSTOMER_2 = 4;
    private static final int DEBUG_SHOW_INSTALLER_0 = 5;
    private static final int DEBUG_SHOW_INSTALLER_1 = 6;
    private static final int DEBUG_SHOW_INSTALLER_2 = 7;
    private static final int DEBUG_SHOW_BUGFIX = 8;
    private static final int DEBUG_SHOW_DEMO = 9;
    private static final int DEBUG_SHOW_MONITOR = 10;
    private static final int DEBUG_SHOW_MANAGER = 11;
    private static final int DEBUG_SHOW_CUSTOMER_LIVE = 12;
    private static final int DEBUG_SHOW_CUSTOMER_3 = 13;
    private static final int DEBUG_SHOW_TEST = 14;
    private static final int DEBUG_SHOW_TEST_2 = 15;
    private static final int DEBUG_SHOW_VIDEO = 16;
    private static final int DEBUG_SHOW_MONITOR2 = 17;
    private static final int DEBUG_SHOW_TEST_CUSTOMER = 18;
    @BindView(R.id.fl_debug_button)
    FrameLayout debugButton;
    @BindView(R.id.edit_text_email_address)
    EditText emailEditText;
    @BindView(R.id.edit_text_password)
    EditText passwordEditText;
    @BindView(R.id.image_view_tick)
    ImageView rememberImageView;
    @BindView(R.id.button_login)
    TextView loginButton;
    @BindView(R.id.text_view_register)
    TextView registerText;
    @BindView(R.id.visibility)
    SquareImageView visibilityButton;
    @BindView(R.id.text_view_forgot)
    TextView forgotButton;
    @BindView(R.id.remember_clicker)
    RelativeLayout rememberLayout;
    int debugPreFill = -1;
    /**
     * Toggled by the tick row; decides on login success whether the credentials and login object
     * are persisted, and is saved again before the menu opens. Package-private so LoginCallback
     * can read it.
     */
    boolean remember = false;
    /**
     * Times in ms of the last five logo taps, oldest at index 0; it starts as zeros, so fewer than
     * five real taps can never pass the 750 ms check.
     */
    long[] timesClicked = {0, 0, 0, 0, 0};
    /**
     * Cleared when the developer PIN screen is launched and set again in onActivityResult, so
     * further logo taps do nothing while that screen is open.
     */
    private boolean notOpen = true;
    @BindView(R.id.iv_logo)
    ImageView serverClicker;
    /**
     * True while the password field shows plain text; the eye button flips it together with the
     * input type.
     */
    private boolean passwordIsVisibal = false;

    /**
     * Filled from the "siteId" and "message" extras of the launching or a later intent; forwarded
     * to MenuActivity only when siteId is above -1.
     */
    int siteId = -1;
    String message = "";
    /**
     * Taken from the "error" extra and shown once at creation when non-empty.
     */
    private String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees the value during its own
        // creation.
        dontShowLoginScreen = true;
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        setContentView(R.layout.activity_login);

        // Must follow setContentView so the @BindView fields resolve against the inflated layout;
        // every listener below uses those fields.
        ButterKnife.bind(this);

        //Debug Button
        debugButton.setVisibility(View.GONE);
        debugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( Globals.DEBUG_BUILD ) {
                }
            }
        });

        emailEditText.setText("");
        passwordEditText.setText("");

        visibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between masked password input and plain text input.
                if ( passwordIsVisibal ) {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordIsVisibal = false;
                }
                else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordIsVisibal = true;
                }
                // The selection is put back at the end of the text after the type change, in a
                // posted task so it runs after work already queued for the field.
                passwordEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        passwordEditText.setSelection(passwordEditText.getText().length());
                    }
                });
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        // The whole row, not just the tick image, toggles the remember flag.
        rememberLayout.setOnClickListener((v) -> toggleRemember());

        registerText.setPaintFlags(registerText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the system locale rather than the app's resources: the first entry of the
                // locale list on API 24 and up, the single locale field before that.
                Locale current;
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                    current = Resources.getSystem().getConfiguration().getLocales().get(0);
                }
                else {
                    current = Resources.getSystem().getConfiguration().locale;
                }
                // A country of US or CA, compared case-insensitively (for example en_CA gives
                // "CA"), opens the registration page in the in-app WebActivity; any other country
                // opens a Custom Tab with the app's primary toolbar colour.
                if ( current.getCountry().equalsIgnoreCase("US") || current.getCountry().equalsIgnoreCase("CA") ) {
                    Intent webIntent = new Intent(LoginActivity.this, WebActivity.class);
                    webIntent.putExtra("link", "https://usa.vendor.example/contact");
                    startActivity(webIntent);
                }
                else {
                    final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .addDefaultShareMenuItem()
                            .setToolbarColor(getResources().getColor(R.color.colorPrimary))
                            .setShowTitle(true)
                            .enableUrlBarHiding()
                            .build();
                    String url = "https://www.portal.example/Registration/Welcome";
                    customTabsIntent.launchUrl(LoginActivity.this, Uri.parse(url));

                }
            }
        });

        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webIntent = new Intent(LoginActivity.this, WebActivity.class);
                webIntent.putExtra("link", "https://www.portal.example/Account/ForgotPassword");
                startActivity(webIntent);
            }
        });

        serverClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secretButtonClick();
            }
        });

        // Reading the extras only when "siteId" is present keeps the defaults of -1 and ""
        // otherwise.
        if ( getIntent().hasExtra("siteId") ) {
            siteId = getIntent().getExtras().getInt("siteId", -1);
            message = getIntent().getExtras().getString("message", "");
        }

        if ( getIntent().hasExtra("error") ) {
            errorMessage = getIntent().getStringExtra("error");
        }

        if ( errorMessage.length() > 0 ) {
            Tools.displayError(LoginActivity.this, errorMessage);
        }

        // The forgot-password button is hidden here even though its listener is set above.
        forgotButton.setVisibility(View.GONE);

        findViewById(R.id.iv_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputServerAddress();
            }
        });

        // With no saved server address, null or empty, the address dialog opens at once, because
        // login builds the account name from this value.
        if ( Tools.retrieveString(this, "server_address") == null || Tools.retrieveString(this, "server_address").length() == 0 ) {
            showInputServerAddress();
        }
    }

    @SuppressLint("InflateParams")
    private void showInputServerAddress() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_server_address, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setText(Tools.retrieveString(this, "server_address"));
        // set dialog message
        builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if ( userInput.getText().length() == 0 ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.CustomDialog);

                    builder.setMessage(R.string.enter_valid_address).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showInputServerAddress();
                        }
                    }).setNegativeButton(R.string.cancel, null);

                    builder.create().show();
                }
                else {
                    Tools.saveString(LoginActivity.this, "server_address", userInput.getText().toString());
                }
            }
        });
        // create alert dialog
        AlertDialog alertDialog = builder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Shifts the tap window left by one, stores the current time in the last slot and compares it
     * with the oldest slot. Example: taps at 1000, 1100, 1200, 1300 and 1400 ms give 1400 - 1000 =
     * 400, which is under 750, so the developer PIN screen opens with override texts.
     */
    public void secretButtonClick() {
        if ( notOpen ) {
            // Five logo taps within 750 ms open the developer PIN screen
            for ( int i = 1; i <= 4; i++ ) {
                timesClicked[i - 1] = timesClicked[i];
            }
            timesClicked[4] = Calendar.getInstance().getTimeInMillis();
            if ( timesClicked[4] - timesClicked[0] < 750 ) {

                // Stays false until onActivityResult runs, so the screen cannot be launched twice.
                notOpen = false;
                Intent secretIntent = new Intent(this, EnterPinActivity.class);
                secretIntent.putExtra("secret", true);
                secretIntent.putExtra("overRideText", getString(R.string.enter_pin_to_access_developer_mode));
                secretIntent.putExtra("overRideText2", getString(R.string.this_is_different_to_your_app_pin));
                startActivityForResult(secretIntent, SECRETREQUEST);
            }
        }
    }

    /**
     * Flips the remember flag and swaps the tick image; the white tint is applied only when
     * ticking.
     */
    private void toggleRemember() {
        remember = !remember;
        if ( remember ) {
            rememberImageView.setImageResource(R.drawable.ticked);
            rememberImageView.setColorFilter(ContextCompat.getColor(this, R.color.white));
        }
        else {
            rememberImageView.setImageResource(R.drawable.unticked);
        }
    }

    @Override
    public void login() {
        kProgressHUD.show();
        // An empty base URL or the East US production URL is replaced by the North EU production
        // URL on every login, so choosing East US in the server dialog only lasts until the next
        // login.
        if ( Globals.BASE_URL.equals("https://userapi.portal-us.example/api") || Globals.BASE_URL.equals("") ) {
            Globals.BASE_URL = "https://userapi.portal-eu.example/api";
        }

        String finalEmail = "ent_" + emailEditText.getText().toString().trim()+"@"+ Tools.retrieveString(this, "server_address") + ".com";
        // The password is trimmed too, so leading and trailing spaces are never sent.
        String password = passwordEditText.getText().toString().trim();

        ACTClient.loginWithUsername(location, password, finalEmail, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response r) {// on success
                Globals.currentLoginDetails = LoginObject.fromJson(jsonObject.toString());
                log.d(TAG, "login success");

                // With remember set, the email, password and login object JSON are stored;
                // otherwise the password and login object are cleared and the flag is saved as
                // false.
                if ( remember ) {
                    Tools.saveBoolean(LoginActivity.this, REMEMBER, true);
                    Tools.saveString(LoginActivity.this, "email", finalEmail);
                    Tools.saveString(LoginActivity.this, "password", password);
                    Tools.saveJson(LoginActivity.this, LOGIN_OBJECT, Globals.currentLoginDetails.toJson());
                }
                else {
                    Tools.saveBoolean(LoginActivity.this, REMEMBER, false);
                    Tools.saveString(LoginActivity.this, "password", "");
                    Tools.saveJson(LoginActivity.this, LOGIN_OBJECT, "");
                }

                // The email is saved whatever the remember flag is.
                Tools.saveString(LoginActivity.this, "email", finalEmail);
                Globals.loggedIn = true;
                getSummary();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if ( Globals.BASE_URL.equals("https://userapi.portal-eu.example/api") ) {
                }

                Object obj = retrofitError.getBody();
                String mess = retrofitError.getMessage();

                // A non-empty error body is parsed as JSON and its "error_description" is shown
                // after the sign-in-failed text; a body that is not JSON or lacks that key throws
                // JSONException and falls back to the generic credentials message. The method
                // returns here, skipping the branch below.
                if ( obj != null && obj.toString().length() > 0 ) {
                    try {

                        JSONObject json = new JSONObject(retrofitError.getBody().toString());
                        String errorString = json.getString("error_description");

                        Tools.displayError(LoginActivity.this, LoginActivity.this.getString(R.string.sign_in_failed) + "\n" + errorString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Tools.displayError(LoginActivity.this,
                                LoginActivity.this.getString(R.string.sign_in_failed) + "\n" + LoginActivity.this.getString(R.string.please_check_your_credentials));
                        retrofitError.printStackTrace();
                    }
                    kProgressHUD.dismiss();
                    return;
                }

                // Without a body, the raw error message, if any, is shown first and then the
                // generic message, so two errors can appear.
                if ( mess != null && mess.length() > 0 ) {
                    Tools.displayError(LoginActivity.this, mess);
                }
                Tools.displayError(LoginActivity.this,
                        LoginActivity.this.getString(R.string.sign_in_failed) + "\n" + LoginActivity.this.getString(R.string.please_check_your_credentials));
                retrofitError.printStackTrace();

                kProgressHUD.dismiss();
            }
        });
    }

    @Override
    public void getSummary() {
        ACTClient.loadSummery(location, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                log.i("Summery: " + jsonObject.toString());

                Globals.currentUser = new Gson().fromJson(jsonObject, User.class);
                if ( Globals.currentUser.getServiceUserType().equals("Customer") ) {
                }
                getCustomers();
            }

            @Override
            public void failure(RetrofitError error) {
                Tools.displayError(LoginActivity.this, getString(R.string.error_colon) + error.getMessage());

                delayedGoToNextScreen(750);
            }
        });
    }

    @Override
    public void getCustomers() {
        ACTClient.loadCustomers(location, new Callback<JsonArray>() {
            @Override
            public void success(JsonArray items, Response response) {
                log.i("Customers: " + items.toString());

                Globals.customers = new ArrayList<>();
                for ( int i = 0; i < items.size(); i++ ) {
                    try {
                        Customer c = Tools.getGson(double.class).fromJson(items.get(i), Customer.class);
                        Globals.customers.add(c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                getSites();
            }

            @Override
            public void failure(RetrofitError error) {
                if ( Globals.DEBUG_BUILD ) {
                    getSites();
                    return;
                }
                delayedGoToNextScreen(750);
                kProgressHUD.dismiss();
            }
        });
    }

    @Override
    public void getSites() {
        ACTClient.loadSites(location, Globals.currentUser.getCustomerID(), new Callback<JsonArray>() {
            @Override
            public void success(JsonArray items, Response response) {
                log.i("Sites: " + items.toString());

                Globals.sites = new ArrayList<Site>();
                for ( int i = 0; i < items.size(); i++ ) {
                    try {
                        Site s = Tools.getGson(double.class).fromJson(items.get(i), Site.class);
                        Globals.sites.add(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sendParseData();
            }

            @Override
            public void failure(RetrofitError error) {
                kProgressHUD.dismiss();
                delayedGoToNextScreen(750);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ( intent.hasExtra("siteId") ) {
            siteId = intent.getExtras().getInt("siteId", -1);
            message = intent.getExtras().getString("message", "");
        }
    }

    /**
     * Sends the device id; success and failure callbacks both call goToNextScreen, as does a false
     * return from sendUUID, so registration never blocks the sign-in flow.
     */
    private void sendParseData() {
        if ( !ACTClient.sendUUID(this, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                log.d("UUID", "success: " + jsonObject + " response: " + response.getReason());
                goToNextScreen();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                log.d("UUID", "error: " + retrofitError.getMessage());
                retrofitError.printStackTrace();
                goToNextScreen();
            }
        }) ) {
            goToNextScreen();
        }
    }

    @Override
    public void delayedGoToNextScreen(int time) {
        Tools.displayError(this, this.getString(R.string.unaable_to_login));
        kProgressHUD.dismiss();
    }

    /**
     * With no stored PIN, opens EnterPinActivity with request code 0 and leaves the HUD showing
     * until onActivityResult dismisses it. Otherwise it sets the "newLogin" flag, saves the
     * remember flag, opens MenuActivity with the site extras when siteId is above -1, finishes
     * this activity and applies the fade transition.
     */
    public void goToNextScreen()    {
        if ( Tools.getPin(this).isEmpty() ) {
            //First time logging in?
                Intent pinScreen = new Intent(LoginActivity.this, EnterPinActivity.class);
                startActivityForResult(pinScreen, 0, null);
        }
        else {
            kProgressHUD.dismiss();
            Tools.saveBoolean(LoginActivity.this, "newLogin", true);
            Tools.saveBoolean(LoginActivity.this, REMEMBER, remember);
            Intent menuIntent = new Intent(LoginActivity.this, MenuActivity.class);
            if ( siteId > -1 ) {
                menuIntent.putExtra("siteId", siteId);
                menuIntent.putExtra("message", message);
            }
            startActivity(menuIntent);
            finish();
            this.overridePendingTransition(R.anim.hold, R.anim.anim_fade_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        kProgressHUD.dismiss();
        notOpen = true;
        if ( resultCode == RESULT_OK ) {
            if ( requestCode == SECRETREQUEST ) {
                showServerChoice();
            }
            else {
                Tools.saveBoolean(LoginActivity.this, REMEMBER, remember);
                Intent menuIntent = new Intent(LoginActivity.this, MenuActivity.class);
                if ( siteId > -1 ) {
                    menuIntent.putExtra("siteId", siteId);
                    menuIntent.putExtra("message", message);
                }
                startActivity(menuIntent);
                finish();
                this.overridePendingTransition(R.anim.hold, R.anim.anim_fade_out);
            }
        }
        else {
            Globals.loggedIn = false;
            Globals.customers = null;
            Globals.currentUser = null;
            Globals.sites = null;
            Tools.saveJson(LoginActivity.this, LOGIN_OBJECT, "");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Lists 14 servers: four localized labels first, then ten fixed English labels. Choosing one
     * shows a confirmation dialog, saves a "serverType" of "Live", "Development", "Demo" or "Test"
     * for the first four and the label itself for the rest, then sets Globals.BASE_URL. Several
     * entries share a base URL, for example Live and North EU Production, but they save different
     * types, so the highlighted row differs.
     */
    public void showServerChoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setTitle(this.getString(R.string.select_server));
        SelectedItemList arrayAdapter = new SelectedItemList(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(this.getString(R.string.live));
        arrayAdapter.add(this.getString(R.string.development));
        arrayAdapter.add(this.getString(R.string.demo));
        arrayAdapter.add(this.getString(R.string.test));

        arrayAdapter.add("North EU Production");

        arrayAdapter.add("North EU Production RC");

        arrayAdapter.add("East US Production");

        arrayAdapter.add("East US Production RC");

        arrayAdapter.add("West Europe Test");

        arrayAdapter.add("West Europe Test S1");

        arrayAdapter.add("East US Development");

        arrayAdapter.add("North EU Development");

        arrayAdapter.add("North EU Demo");

        arrayAdapter.add("North EU Test (deprecated)");

        builder.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation dialog shows the visible label before the label is mapped to a
                // fixed name, and it is independent of the saving below.
                String result = arrayAdapter.getItem(which);
                AlertDialog.Builder builderInner = new AlertDialog.Builder(LoginActivity.this, R.style.CustomDialog);
                builderInner.setMessage(result);
                builderInner.setTitle(LoginActivity.this.getString(R.string.server_set_to));
                builderInner.setPositiveButton(LoginActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builderInner.show();
                if ( result != null ) {
                    if ( result.equalsIgnoreCase(getString(R.string.live)) ) {
                        result = "Live";
                    }
                    else if ( result.equalsIgnoreCase(getString(R.string.development)) ) {
                        result = "Development";
                    }
                    else if ( result.equalsIgnoreCase(LoginActivity.this.getString(R.string.demo)) ) {
                        result = "Demo";
                    }
                    else if ( result.equalsIgnoreCase(LoginActivity.this.getString(R.string.test)) ) {
                        result = "Test";
                    }

                    Tools.saveString(LoginActivity.this, "serverType", result);
                    if ( result.equalsIgnoreCase("Live") ) {
                        Globals.BASE_URL = "https://userapi.portal-eu.example/api";
                    }
                    else if ( result.equalsIgnoreCase("Development") ) {
                        Globals.BASE_URL = "https://cloud-dev.example/api";
                    }
                    else if ( result.equalsIgnoreCase("Demo") ) {
                        Globals.BASE_URL = "https://cloud-demo.example/api";
                    }
                    else if ( result.equalsIgnoreCase("Test") ) {
                        Globals.BASE_URL = "https://cloud-test.example/api";
                    }
                    else if ( result.equalsIgnoreCase("North EU Production") ) {
                        Globals.BASE_URL = "https://userapi.portal-eu.example/api";
                    }
                    else if ( result.equalsIgnoreCase("North EU Production RC") ) {
                        Globals.BASE_URL = "https://ne-prod-rc.example/api";
                    }
                    else if ( result.equalsIgnoreCase("East US Production") ) {
                        Globals.BASE_URL = "https://userapi.portal-us.example/api";
                    }
                    else if ( result.equalsIgnoreCase("East US Production RC") ) {
                        Globals.BASE_URL = "https://eus-prod-rc.example/api";
                    }
                    else if ( result.equalsIgnoreCase("West Europe Test") ) {
                        Globals.BASE_URL = "https://wetest.example/api";
                    }
                    else if ( result.equalsIgnoreCase("West Europe Test S1") ) {
                        Globals.BASE_URL = "https://wetest-s1.example/api";
                    }
                    else if ( result.equalsIgnoreCase("East US Development") ) {
                        Globals.BASE_URL = "https://eus-dev.example/api";
                    }
                    else if ( result.equalsIgnoreCase("North EU Development") ) {
                        Globals.BASE_URL = "https://cloud-dev.example/api";
                    }
                    else if ( result.equalsIgnoreCase("North EU Demo") ) {
                        Globals.BASE_URL = "https://cloud-demo.example/api";
                    }
                    else if ( result.equalsIgnoreCase("North EU Test (deprecated)") ) {
                        Globals.BASE_URL = "https://cloud-test.example/api";
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Adapter for the server list that draws the row matching the saved "serverType" in red and
     * every other row in black. Positions 0 to 3 in getView must match the order of the first four
     * entries added in showServerChoice.
     */
    public class SelectedItemList extends ArrayAdapter<String> {
        public SelectedItemList(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        /**
         * Reuses the recycled row when given and reads the saved type again for each row it draws.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if ( convertView == null ) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.select_dialog_singlechoice, parent, false);
            }
            TextView appDesc = (TextView) convertView.findViewById(android.R.id.text1);
            appDesc.setText(getItem(position));

            int selectedType = 0;
            String temp = Tools.retrieveString(LoginActivity.this, "serverType");
            if ( temp != null ) {
                // The dialog saves these four as fixed names, and any other entry as its label
                if ( temp.equals("Live") ) {
                    selectedType = 0;
                }
                else if ( temp.equals("Development") ) {
                    selectedType = 1;
                }
                else if ( temp.equals("Demo") ) {
                    selectedType = 2;
                }
                else if ( temp.equals("Test") ) {
                    selectedType = 3;
                }
                else {
                    // Any other saved value is looked up by label; for example "East US
                    // Production" is at index 6. A label that is not in the list gives -1, which
                    // is raised to 0, so the Live row is highlighted, as it also is when no type
                    // is saved.
                    selectedType = Math.max(getPosition(temp), 0);
                }
            }

            if ( selectedType == position ) {
                appDesc.setTextColor(Color.RED);
            }
            else {
                appDesc.setTextColor(Color.BLACK);
            }
            return convertView;
        }
    }
}
