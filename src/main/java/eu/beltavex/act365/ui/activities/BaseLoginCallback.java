/*
 * Handles a login response for a BaseActivity. On success it stores the parsed login object in
 * Globals and in preferences, marks the session logged in and starts the activity's getSummary
 * chain. On failure it hides the progress overlay and opens the login screen with the server's
 * error.
 */
package eu.beltavex.act365.ui.activities;

import com.google.gson.JsonObject;

import eu.beltavex.act365.api.models.LoginObject;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class BaseLoginCallback implements Callback<JsonObject> {
    final BaseActivity activity;

    BaseLoginCallback(BaseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void success(JsonObject loginObject, Response response) {
        Globals.currentLoginDetails = LoginObject.fromJson(loginObject.toString());
        log.d("BASELOGIN", "login success");
        Tools.saveJson(
                activity.getBaseContext(),
                "loginObject",
                Globals.currentLoginDetails.toJson()
        );
        Globals.loggedIn = true;
        activity.getSummary();
    }

    @Override
    public void failure(RetrofitError error) {
        error.printStackTrace();
        activity.kProgressHUD.dismiss();
        activity.showLogin(error);
    }
}
