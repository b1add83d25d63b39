package eu.beltavex.act365;

import android.app.Application;

import eu.beltavex.act365.utils.Globals;

/**
 * The application: sets the preferences file name before any screen, push or restore reads it,
 * and takes the API address from the "act365.baseUrl" system property when one is given.
 */
public class ActApplication extends Application {

    /** Set by UserActivity while it hands the user to the gallery, camera or crop screen. */
    public boolean dontRX = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Globals.PACKAGE_NAME = getPackageName();

        String baseUrl = System.getProperty("act365.baseUrl");
        if (baseUrl != null && !baseUrl.isEmpty()) {
            Globals.BASE_URL = baseUrl;
        }
    }
}
