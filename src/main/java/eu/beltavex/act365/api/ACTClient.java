/*
 * Sends the app's requests to the cloud API through Retrofit, with a new REST adapter built for
 * each call by api(). Each public method takes the caller's arguments, adds fixed values such as
 * PAGE_SIZE, the grant type or the platform name, and hands the callback to the matching Api
 * method. The adapter's interceptor reads Globals.currentLoginDetails and the location given to
 * that call when the request goes out. All adapters share one OkHttp client and one thread pool
 * for the requests, and post each result to the main thread's Looper.
 */
package eu.beltavex.act365.api;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import eu.beltavex.act365.api.models.CameraTokenResponse;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * The calls to the cloud API. Every call goes to Globals.BASE_URL as it is at call time, carries
 * the bearer token of Globals.currentLoginDetails and the caller's location (when known), and
 * hands the answer to the callback on the main thread.
 */
public class ACTClient {

    /** Page size of the paged lists; the screens take a shorter page as the last one. */
    private static final int PAGE_SIZE = 24;

    /**
     * Shared by every adapter, so connections can be reused across calls even though each call
     * builds a new adapter.
     */
    private static final OkClient CLIENT = new OkClient(new OkHttpClient());
    /**
     * Runs the blocking HTTP requests; a cached pool adds threads as needed, so many calls at once
     * do not wait on each other.
     */
    private static final ExecutorService HTTP_EXECUTOR = Executors.newCachedThreadPool();

    interface Api {
        @FormUrlEncoded
        @POST("/Login")
        void login(@Field("grant_type") String grantType, @Field("username") String username,
                   @Field("password") String password, Callback<JsonObject> cb);

        @GET("/Summary")
        void summary(Callback<JsonObject> cb);

        @GET("/Customers")
        void customers(Callback<JsonArray> cb);

        @GET("/Sites")
        void sites(@Query("customerId") Integer customerId, Callback<JsonArray> cb);

        @FormUrlEncoded
        @POST("/Devices")
        void registerDevice(@Field("token") String token, @Field("platform") String platform,
                            Callback<JsonObject> cb);

        @GET("/UserPermissions")
        void permissions(@Query("customerId") Integer customerId, @Query("siteId") Integer siteId,
                         Callback<JsonObject> cb);

        @GET("/Alarms")
        void alarms(@Query("customerId") Integer customerId, @Query("siteId") Integer siteId,
                    @Query("page") int page, @Query("pageSize") int pageSize, Callback<JsonArray> cb);

        @GET("/Events")
        void events(@Query("customerId") Integer customerId, @Query("siteId") Integer siteId,
                    @Query("doorId") Integer doorId, @Query("cardholderId") Integer cardHolderId,
                    @Query("page") int page, @Query("pageSize") int pageSize, Callback<JsonArray> cb);

        @GET("/Doors")
        void doors(@Query("siteId") Integer siteId, Callback<JsonArray> cb);

        @FormUrlEncoded
        @POST("/DoorAction")
        void doorAction(@Field("doorId") Integer doorId, @Field("action") String action,
                        Callback<JsonObject> cb);

        @GET("/CardHolders")
        void cardHolders(@Query("customerId") Integer customerId, @Query("siteId") Integer siteId,
                         @Query("page") Integer page, @Query("pageSize") Integer pageSize,
                         @Query("search") String search, Callback<JsonArray> cb);

        @GET("/CardHoldersExtra")
        void cardHoldersExtra(@Query("customerId") Integer customerId, @Query("siteId") Integer siteId,
                              @Query("page") Integer page, @Query("pageSize") Integer pageSize,
                              @Query("search") String search, Callback<JsonArray> cb);

        @FormUrlEncoded
        @POST("/CardHolderAccess")
        void access(@Field("cardholderId") int cardHolderId, @Field("enabled") boolean enabled,
                    Callback<JsonObject> cb);

        @Multipart
        @POST("/CardHolderPhoto")
        void photo(@Query("cardholderId") Integer cardHolderId, @Part("photo") TypedFile photo,
                   Callback<JsonObject> cb);

        @GET("/Muster")
        void muster(@Query("customerId") Integer customerId, @Query("siteId") Integer siteId,
                    Callback<JsonArray> cb);

        @FormUrlEncoded
        @POST("/MusterCheckout")
        void checkout(@Field("cardholderId") Integer cardHolderId, Callback<JsonObject> cb);

        @GET("/CameraToken")
        void cameraToken(Callback<CameraTokenResponse> cb);

        @GET("/Cameras")
        void cameras(@Query("customerId") Integer customerId, @Query("siteId") Integer siteId,
                     Callback<JsonArray> cb);

        @FormUrlEncoded
        @POST("/Controllers")
        void addController(@Field("cuid") String cuid, @Field("name") String name,
                           @Field("customerId") Integer customerId, @Field("siteId") Integer siteId,
                           @Field("enabled") boolean enabled, @Field("addDoors") boolean addDoors,
                           Callback<JsonObject> cb);
    }

    /**
     * With no sign-in, or with a sign-in that has no token, this returns "Bearer " with nothing
     * after it. The interceptor adds the header only when currentLoginDetails is set.
     */
    public static String Bearer() {
        String token = Globals.currentLoginDetails == null ? null : Globals.currentLoginDetails.getAccessToken();
        return "Bearer " + (token == null ? "" : token);
    }

    /** Built per call, so a changed Globals.BASE_URL or sign-in applies to the next call. */
    private static Api api(final Location location) {
        // Wraps the main Looper's Handler as an Executor, so success and failure run on the UI
        // thread and may touch views.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Executor mainExecutor = mainHandler::post;
        return new RestAdapter.Builder()
                .setEndpoint(Globals.BASE_URL)
                .setClient(CLIENT)
                .setExecutors(HTTP_EXECUTOR, mainExecutor)
                .setRequestInterceptor(request -> {
                    // The header is read for each request, so a sign-in or sign-out made after
                    // api() was called still applies to the request when it is sent.
                    if (Globals.currentLoginDetails != null) {
                        request.addHeader("Authorization", Bearer());
                    }
                    // Sent as plain decimal strings, for example latitude 51.5 becomes the header
                    // "51.5". Calls made through api(null) send no location headers.
                    if (location != null) {
                        request.addHeader("Latitude", String.valueOf(location.getLatitude()));
                        request.addHeader("Longitude", String.valueOf(location.getLongitude()));
                    }
                })
                .build()
                .create(Api.class);
    }

    public static void loginWithUsername(Location location, String password, String email, Callback<JsonObject> cb) {
        // The parameter order is password first, then email. Callers must pass them in that order,
        // or the two are swapped on the wire.
        api(location).login("password", email, password, cb);
    }

    public static void loadSummery(Location location, Callback<JsonObject> cb) {
        api(location).summary(cb);
    }

    public static void loadCustomers(Location location, Callback<JsonArray> cb) {
        api(location).customers(cb);
    }

    public static void loadSites(Location location, Integer customerId, Callback<JsonArray> cb) {
        api(location).sites(customerId, cb);
    }

    /** Sends the stored push token; false, and no call, when none is stored. */
    public static boolean sendUUID(Context context, Callback<JsonObject> cb) {
        // The push token is read from the preferences on each call. A missing or empty value skips
        // the request, and the callback is never called.
        String token = Tools.retrieveString(context, "fcmtoken");
        if (token == null || token.isEmpty()) {
            return false;
        }
        api(null).registerDevice(token, "Android", cb);
        return true;
    }

    public static void getUserPermissions(Location location, Integer customerId, Integer siteId, Callback<JsonObject> cb) {
        api(location).permissions(customerId, siteId, cb);
    }

    /**
     * Customer and site are always sent. The page size is fixed at 24, so page 2 asks for the next
     * 24 items after page 1.
     */
    public static void loadAlarmsPage(Location location, int customerId, int siteId, int page, Callback<JsonArray> cb) {
        api(location).alarms(customerId, siteId, page, PAGE_SIZE, cb);
    }

    public static void loadEventsPage(Location location, int customerId, int siteId, int page, Callback<JsonArray> cb) {
        // The door and cardholder filters are null, so they are left out of the query. Only
        // customer, site, page and pageSize are sent.
        api(location).events(customerId, siteId, null, null, page, PAGE_SIZE, cb);
    }

    public static void loadDoorEventsPage(Location location, int doorId, int page, Callback<JsonArray> cb) {
        // Customer and site are null, so this filters on the door alone.
        api(location).events(null, null, doorId, null, page, PAGE_SIZE, cb);
    }

    public static void loadUserEventsPage(Location location, int cardHolderId, int page, Callback<JsonArray> cb) {
        api(location).events(null, null, null, cardHolderId, page, PAGE_SIZE, cb);
    }

    public static void loadDoors(Location location, Integer siteId, Callback<JsonArray> cb) {
        api(location).doors(siteId, cb);
    }

    /** action is one of the Actions constants. */
    public static void actionDoor(Location location, Integer doorId, String action, Callback<JsonObject> cb) {
        api(location).doorAction(doorId, action, cb);
    }

    public static void loadCardHoldersPage(Location location, Integer customerId, Integer siteId, int page, String search, Callback<JsonArray> cb) {
        api(location).cardHolders(customerId, siteId, page, PAGE_SIZE, search, cb);
    }

    public static void loadCardHoldersExtraPage(Location location, Integer customerId, Integer siteId, int page, String search, Callback<JsonArray> cb) {
        api(location).cardHoldersExtra(customerId, siteId, page, PAGE_SIZE, search, cb);
    }

    /** Every card holder (with extras) whose name matches, over all the user's customers. */
    public static void loadCardHoldersSearch(Location location, String name, Callback<JsonArray> cb) {
        // Page and pageSize are null, so no paging parameters are sent and the server decides how
        // many matches to return.
        api(location).cardHoldersExtra(null, null, null, null, name, cb);
    }

    public static void changeAccess(Location location, int cardHolderId, boolean enabled, Callback<JsonObject> cb) {
        api(location).access(cardHolderId, enabled, cb);
    }

    public static void setUserPhoto(Integer cardHolderId, File photo, Callback<JsonObject> cb) {
        // Picks the MIME type from the file name alone. "Face.PNG" is sent as image/png; any other
        // name, such as ".jpg" or one with no extension, is sent as image/jpeg.
        String type = photo.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        api(null).photo(cardHolderId, new TypedFile(type, photo), cb);
    }

    public static void loadMuster(Location location, Integer customerId, Integer siteId, Callback<JsonArray> cb) {
        api(location).muster(customerId, siteId, cb);
    }

    public static void checkoutCardholder(Location location, Integer cardHolderId, Callback<JsonObject> cb) {
        api(location).checkout(cardHolderId, cb);
    }

    public static void getCamerasSecurityToken(Callback<CameraTokenResponse> cb) {
        api(null).cameraToken(cb);
    }

    public static void loadCameras(Location location, Integer customerId, Integer siteId, Callback<JsonArray> cb) {
        api(location).cameras(customerId, siteId, cb);
    }

    /** Cameras of one site, or of every site the user sees when siteId is 0. */
    public static void loadAllCameras(Location location, Integer siteId, Callback<JsonArray> cb) {
        // customerId is null and is left out. A siteId of 0 is still sent as "0", and only a null
        // siteId would be dropped.
        api(location).cameras(null, siteId, cb);
    }

    public static void addController(Location location, String cuid, String name, Integer customerId, Integer siteId,
                                     boolean enabled, boolean addDoors, Callback<JsonObject> cb) {
        // Every argument is passed unchanged as a form field; the booleans are sent as "true" or
        // "false".
        api(location).addController(cuid, name, customerId, siteId, enabled, addDoors, cb);
    }
}
