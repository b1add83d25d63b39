/*
 * Base for screens that need a logged-in session. onCreate picks the API base URL from the stored
 * server type and builds a progress overlay. onResume starts a login whenever the static Globals
 * say no one is logged in. Login runs a fixed chain of callbacks, login → getSummary →
 * getCustomers → getSites, where each step fills Globals, starts the next, and the chain ends in
 * the overridable finishedLogging hook. Any failed data step shows an error and reopens
 * LoginActivity after a delay, and the latest location from the location callbacks goes with every
 * ACTClient request.
 */
package eu.beltavex.act365.ui.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.akhgupta.easylocation.EasyLocationAppCompatActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.LoginObject;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.api.models.User;
import eu.beltavex.act365.ui.widgets.CProgressHUD;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseActivity extends EasyLocationAppCompatActivity {
    /**
     * Set true once sites, the last step of the login chain, have loaded.
     */
    boolean finishedLogin = false;
    /**
     * When true, onResume never starts a login or opens LoginActivity, and Back sends the user to
     * the home screen instead of closing the activity.
     */
    boolean dontShowLoginScreen = false;
    public boolean useLocation = true;
    public CProgressHUD kProgressHUD;
    /**
     * Last fix from onLocationReceived; null before the first fix or after noLocationReceived.
     * Passed as given to every ACTClient request.
     */
    public  Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when no server type was stored; then, as with any name not matched below,
        // Globals.BASE_URL keeps its current value.
        final String server_type = Tools.retrieveString(this, "serverType");
        // Switch the app environment
        if (server_type != null) {


            // "Live" only fills in a URL when none is set yet, so a URL chosen earlier in the
            // process survives; every other name overwrites it. Globals.BASE_URL is static, so the
            // choice applies to later requests from every screen.
            if (server_type.equals("Live")) {

                if (Globals.BASE_URL.equals("")) {
                    Globals.BASE_URL = "https://userapi.eu-prod.example/api";
                }

            } else if (server_type.equals("Development")) {
                Globals.BASE_URL = "https://userapi-dev.eu-north.example/api";
            } else if (server_type.equals("Demo")) {
                Globals.BASE_URL = "https://userapi-demo.eu-north.example/api";
            } else if (server_type.equals("Test")) {
                Globals.BASE_URL = "https://userapi-test.eu-north.example/api";
            } else if (server_type.equals("North EU Production")) {
                Globals.BASE_URL = "https://userapi.eu-prod.example/api";
            } else if (server_type.equals("North EU Production RC")) {
                Globals.BASE_URL = "https://userapi-rc.eu-prod.example/api";
            } else if (server_type.equals("East US Production")) {
                Globals.BASE_URL = "https://userapi.us-prod.example/api";
            } else if (server_type.equals("East US Production RC")) {
                Globals.BASE_URL = "https://userapi-rc.us-prod.example/api";
            } else if (server_type.equals("West Europe Test")) {
                Globals.BASE_URL = "https://userapi.eu-west-test.example/api";
            } else if (server_type.equals("West Europe Test S1")) {
                Globals.BASE_URL = "https://userapi-s1.eu-west-test.example/api";
            } else if (server_type.equals("East US Development")) {
                Globals.BASE_URL = "https://userapi-dev.us-east.example/api";
            } else if (server_type.equals("North EU Development")) {
                Globals.BASE_URL = "https://userapi-dev.eu-north.example/api";
            } else if (server_type.equals("North EU Demo")) {
                Globals.BASE_URL = "https://userapi-demo.eu-north.example/api";
            } else if (server_type.equals("North EU Test (deprecated)")) {
                Globals.BASE_URL = "https://userapi-test.eu-north.example/api";
            }
        }

        // Closing the overlay acts like Back, so with dontShowLoginScreen set it sends the user
        // home.
        kProgressHUD = new CProgressHUD(this) {
            @Override
            public void onClose() {
                super.onClose();
                BaseActivity.this.onBackPressed();
            }
        };
        // Not cancellable, so the overlay stays until code dismisses it at the end or failure of a
        // request.
        kProgressHUD.setCancellable(false);
        kProgressHUD.setDimAmount(0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Nothing happens when already logged in, so coming back to a screen after a completed
        // chain does not reload data.
        if (!dontShowLoginScreen) {
            if (!Globals.loggedIn) {
                // With "remember" saved, login runs with the stored credentials; otherwise the
                // login screen opens with an empty error message.
                if (Tools.retrieveBoolean(getBaseContext(), "remember")) {
                    kProgressHUD.show();
                    login();
                } else
                    showLogin();



                Tools.retrieveJson(this, "loginObject").equals("");
            }
        }
    }

    /**
     * Show Log In Screen
     */
    private void showLogin() {
        showLogin(null);
    }

    /**
     * Builds the error text and opens LoginActivity for a result. If the error body is JSON, the
     * text is error_colon followed by its "error_description"; a missing or unparsable body keeps
     * the generic unable_to_connect text.
     */
    final void showLogin(RetrofitError retrofitError) {

        String message = getString(R.string.unable_to_connect_act365_service);

        if(retrofitError != null && retrofitError.getBody() != null ){
            try {
                JSONObject obj = new JSONObject(retrofitError.getBody().toString());
                message = getString(R.string.error_colon) + obj.getString("error_description");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Checked after the parsing above, so a null error always yields an empty message.
        if(retrofitError == null){
            message = "";
        }

        // Marked logged out so the next onResume tries again.
        Globals.loggedIn = false;

        Intent i = new Intent(this, LoginActivity.class);

        i.putExtra("error", message);

        // A pending site message is forwarded only when both extras exist and siteId is not
        // negative, e.g. siteId 12 with a message is passed on, while -1 is dropped.
        if (getIntent().hasExtra("siteId") && getIntent().hasExtra("message")) {
            int siteId = getIntent().getExtras().getInt("siteId", -1);
            String siteMessage = getIntent().getExtras().getString("message", "");
            if (siteId > -1) {
                i.putExtra("siteId", siteId);
                i.putExtra("message", siteMessage);
            }
        }

        // onActivityResult below only forwards to super, so subclasses decide how to handle the
        // return.
        startActivityForResult(i, Globals.LOGIN_REQUEST_CODE);
    }

    /**
     * Shows the overlay itself, so it can be called directly as well as from onResume.
     */
    public void login() {
        kProgressHUD.show();
        Log.i("LOGIN", "onResume: BASE LOGIN");
        Log.i("LOGIN", "onResume: BASE LOGIN");
        Log.i("LOGIN", "onResume: BASE LOGIN");
        Log.i("LOGIN", "onResume: BASE LOGIN");
        Log.i("LOGIN", "onResume: BASE LOGIN");
        Log.i("LOGIN", "onResume: BASE LOGIN");

        // Credentials saved by an earlier login; loginWithUsername receives the password first,
        // then the email.
        String store = Tools.retrieveString(getBaseContext(), "email");
        String pas = Tools.retrieveString(getBaseContext(), "password");

        // Ensures a URL even when onCreate matched no server type.
        if (Globals.BASE_URL.equals("")) {
            Globals.BASE_URL = "https://userapi.eu-prod.example/api";
        }

        String loginJson = Tools.retrieveString(getBaseContext(), "loginObject");
        // The login endpoint is contacted only when no login object is stored; a stored one is
        // reused without a network call.
        if (TextUtils.isEmpty(loginJson)) {

            ACTClient.loginWithUsername(location,  pas, store, new Callback<JsonObject>() {
                @Override
                public void success(JsonObject loginObject, Response response) {
                    Globals.currentLoginDetails = LoginObject.fromJson(loginObject.toString());
                    log.d("BASELOGIN", "login success");

                    // Saving the result makes the next login() take the reuse branch.
                    Tools.saveJson(
                            getBaseContext(),
                            "loginObject",
                            Globals.currentLoginDetails.toJson()
                    );

                    Globals.loggedIn = true;

                    getSummary();
                }

                @Override
                public void failure(RetrofitError error) {
                    error.printStackTrace();
                    Globals.BASE_URL.equals("https://userapi.eu-prod.example/api");
                    showLogin(error);

                }
            });

        } else {
            // Reuse the stored login details

            LoginObject lo = LoginObject.fromJson(loginJson);
            // Reparses the stored object and saves it again in the same form the success branch
            // writes.
            Tools.saveJson(getBaseContext(),"loginObject",lo.toJson());
            Globals.currentLoginDetails = lo;
            Globals.loggedIn = true;

            getSummary();

        }
    }

    /**
     * Second step: loads the current user, then calls getCustomers. A failure skips the remaining
     * steps.
     */
    public void getSummary() {

        ACTClient.loadSummery(location,new Callback<JsonObject>() {

            @Override
            public void success(JsonObject summary, Response response) {
                log.i("Summery: " + summary.toString());
                Globals.currentUser = new Gson().fromJson(summary, User.class);
                String email = Tools.retrieveString(getBaseContext(), "email");

                // The display name is the email with every "ent_" removed, cut at the first "@",
                // e.g. "ent_sam@host" becomes "sam@host" and then "sam".
                email = email.replace("ent_", "");
                String[] aN = email.split("@");
                if (aN.length > 0) {
                    Globals.currentUser.setName(aN[0]);
                }

                getCustomers();
            }

            @Override
            public void failure(RetrofitError error) {
                delayedGoToNextScreen(750);
            }
        });
    }

    /**
     * Third step: replaces Globals.customers with a fresh list, then calls getSites.
     */
    public void getCustomers() {

        ACTClient.loadCustomers(location,new Callback<JsonArray>() {

            @Override
            public void success(JsonArray items, Response response) {
                log.i("Customers: " + items.toString());
                Globals.customers = new ArrayList<>();
                for (int k = 0; k < items.size(); k++) {
                    // An item that fails to parse is skipped, so the list can be shorter than the
                    // array, e.g. 5 items with one bad item give 4 customers.
                    try {
                        Customer c = Tools.getGson(double.class).fromJson(items.get(k), Customer.class);
                        Globals.customers.add(c);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                getSites();
            }

            @Override
            public void failure(RetrofitError error) {
                delayedGoToNextScreen(750);
            }
        });
    }

    /**
     * Last step. It needs the customer ID of the user loaded by getSummary, so it must run after
     * that step.
     */
    public void getSites() {


        ACTClient.loadSites(location,Globals.currentUser.getCustomerID(),new Callback<JsonArray>() {

            @Override
            public void success(JsonArray items, Response response) {



                log.i("Sites: " + items.toString());
                Globals.sites = new ArrayList<>();
                for (int k = 0; k < items.size(); k++) {
                    try {
                        Site c = Tools.getGson(double.class).fromJson(items.get(k), Site.class);
                        Globals.sites.add(c);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                // finishedLogging is the hook subclasses override to build their views once all
                // Globals data is present; the overlay is dismissed after it returns.
                finishedLogin = true;
                finishedLogging();

                kProgressHUD.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                delayedGoToNextScreen(750);
            }
        });
    }

    /**
     * Shared failure path for the data steps: it dismisses the overlay, shows unable_to_load_data,
     * then opens the login screen after millis (750 from every caller). The delayed call runs on
     * the worker thread, not the UI thread.
     */
    public void delayedGoToNextScreen(int millis) {
        kProgressHUD.dismiss();
        Tools.displayError(this, getString(R.string.unable_to_load_data));
        worker.schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        showLogin();
                    }
                },
                millis,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * One static thread shared by every instance, so delayed tasks from different screens run one
     * at a time in scheduled order.
     */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With dontShowLoginScreen the activity stays alive and the launcher home screen is
        // brought forward.
        if (dontShowLoginScreen) {
            Intent startMain = new Intent();
            startMain.setAction(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        } else
            super.onBackPressed();

    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        myKM.inKeyguardRestrictedInputMode();
    }

    public void finishedLogging() {
        finishedLogin = true;
    }

    /**
     * True when the user, customers and sites from the login chain are all in Globals. With no
     * customers the result is Globals.DEBUG_BUILD, whatever the sites.
     */
    public Boolean dataAvailable() {
        if (Globals.currentUser == null) {
            return false;
        }
        if (Globals.customers == null) {
            return Globals.DEBUG_BUILD;
        }
        return Globals.sites != null;
    }

    @Override
    public void onLocationPermissionGranted() {
        log.i("XXX_googleApiClient_Location_XXX", "onLocationPermissionGranted");
    }

    @Override
    public void onLocationPermissionDenied() {
        log.i("XXX_googleApiClient_Location_XXX", "onLocationPermissionDenied");
    }

    @Override
    public void onLocationReceived(Location location) {
        // Used by the next request; requests already sent keep the location they were given.
        this.location = location;
        log.i("XXX_googleApiClient_Location_XXX", "Location got from " + location.getProvider() + ". Lat: " + location.getLatitude() + ", Lng: " + location.getLongitude());
    }

    @Override
    public void noLocationReceived() {
        // Later requests get a null location until a new fix arrives.
        this.location = null;
    }

    @Override
    public void onLocationProviderEnabled() {
        log.i("XXX_googleApiClient_Location_XXX", "onLocationProviderEnabled");
    }

    @Override
    public void onLocationProviderDisabled() {
        log.i("XXX_googleApiClient_Location_XXX", "onLocationProviderDisabled");
    }


}
