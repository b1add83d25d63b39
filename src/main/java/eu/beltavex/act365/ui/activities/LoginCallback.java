/*
 * Login response handler that repeats the success steps of LoginActivity.login: it stores the
 * parsed login object in Globals, persists or clears credentials according to the activity's
 * remember flag, marks the user logged in and continues with getSummary. On failure it shows a
 * connection message for network errors and a credentials message for any other error, then
 * dismisses the activity's HUD.
 */
package eu.beltavex.act365.ui.activities;

import com.google.gson.JsonObject;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.models.LoginObject;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class LoginCallback implements Callback<JsonObject> {

    final LoginActivity activity;
    final String finalEmail;
    final String password;

    LoginCallback(LoginActivity activity, String finalEmail, String password) {
        this.activity = activity;
        this.finalEmail = finalEmail;
        this.password = password;
    }

    @Override
    public void success(JsonObject jsonObject, Response r) {// on success
        Globals.currentLoginDetails = LoginObject.fromJson(jsonObject.toString());
        log.d(LoginActivity.TAG, "login success");

        // The email is written only when remember is set; otherwise the password and login object
        // are cleared.
        if ( activity.remember ) {
            Tools.saveBoolean(activity, "remember", true);
            Tools.saveString(activity, "email", finalEmail);
            Tools.saveString(activity, "password", password);
            Tools.saveJson(activity, "loginObject", Globals.currentLoginDetails.toJson());
        }
        else {
            Tools.saveBoolean(activity, "remember", false);
            Tools.saveString(activity, "password", "");
            Tools.saveJson(activity, "loginObject", "");
        }
        Globals.loggedIn = true;
        activity.getSummary();
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // NETWORK is the error kind for a failed connection; other kinds fall to the credentials
        // message.
        if ( retrofitError.getKind().equals(RetrofitError.Kind.NETWORK) ) {
            Tools.displayError(activity, activity.getString(R.string.unable_to_connect_act365_service));
        }
        else {
            Tools.displayError(activity,
                    activity.getString(R.string.sign_in_failed) + "\n" + activity.getString(R.string.please_check_your_credentials));
        }
        retrofitError.printStackTrace();
        activity.kProgressHUD.dismiss();
    }
}
