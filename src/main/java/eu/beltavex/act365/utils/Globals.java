/*
 * Holds process-wide state in public static fields, with no locking or accessors. The fields cover
 * login and user details, loaded sites, cameras and customers, player objects, and the video
 * address, token and public IP. ActDataSource reads several of them directly when it builds its
 * requests.
 */
package eu.beltavex.act365.utils;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import eu.beltavex.act365.api.models.Camera;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Event;
import eu.beltavex.act365.api.models.Footage;
import eu.beltavex.act365.api.models.LoginObject;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.api.models.User;

import java.util.ArrayList;
import java.util.List;

public class Globals {

    public static final String INSTALLER = "Installer";
    public static boolean loggedIn = false;

    public static LoginObject currentLoginDetails;
    public static int pinRequest = 101;
    public static User currentUser;
    public static boolean DEBUG_BUILD;
    public final static int LOGIN_REQUEST_CODE = 2547;
    public final static boolean SHOW_DEBUG_SCREEN = false;
    public static String BASE_URL = "", BASE_URL_US = "";
    public static String LOCALE_STRING = "en";
    public static String PACKAGE_NAME;
    public static ArrayList<Site> sites;
    public static ArrayList<Camera> cameras;
    public static ArrayList<Customer> customers = new ArrayList<>();
    public static boolean noLocationPermission = false;
    /**
     * ActDataSource builds every request URL from vidAddress and sends vcuToken and publicIp as
     * headers, so all three need their values before a stream opens.
     */
    public static String vidAddress = "";
    /**
     * ActDataSource picks up currentFootage only while fromEvent is also non-null. Otherwise it
     * seeks near the live edge.
     */
    public static Event fromEvent = null;


    public static MediaPlayer mediaPlayer;
    public static SimpleExoPlayer player;
    public static BandwidthMeter bandwidthMeter;

    public static List<Footage> footageArray;
    public static String vcuToken = "";
    public static String publicIp = "";
    public static Handler mainHandler;
    public static Footage currentFootage = null;



    /**
     * ActDataSource sends this header name with getIdentifierHeader's value, which joins fixed
     * text with Build.DEVICE, on every request.
     */
    public static String IdentifierHeaderKey = "X-Device";

    public static String getIdentifierHeader(){
        return "Android;36;" + Build.DEVICE;
    }
}
