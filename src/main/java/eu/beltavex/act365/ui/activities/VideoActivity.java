/*
 * Plays one video stream in a player shared through Globals, chosen from a list of footage clips
 * when the activity is opened for an event or alarm, or from a list of cameras when it is opened
 * for a site or customer. onResume builds or reuses Globals.player, registers this activity as its
 * listener and view, and calls setUpList when dataAvailable() is true; onPause stops the player
 * and detaches the listener. Cameras arrive through two chained requests, a camera security token
 * and then the camera list, which is filtered by door and sorted. Each pick goes through
 * changeVideo, which stores the address in Globals.vidAddress and prepares a new source. The
 * lists, the player and the address live in Globals, and onDestroy clears them only when the
 * activity is finishing.
 */
package eu.beltavex.act365.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.Alarm;
import eu.beltavex.act365.api.models.Camera;
import eu.beltavex.act365.api.models.CameraTokenResponse;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Event;
import eu.beltavex.act365.api.models.Footage;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.ui.widgets.exposurevideoplayer.ExposureVideoPlayer;
import eu.beltavex.act365.utils.ActDataSource;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the player's event listener: player states close the progress overlay and trigger the
 * one-time seek to the start after each changeVideo.
 */
public class VideoActivity extends BaseActivity implements Player.EventListener {
    @BindView(R.id.list_view_cameras)
    ListView cameraList;
    @BindView(R.id.toolbar_top_text)
    TextView toolbarTopText;
    @BindView(R.id.toolbar_bottom_text)
    TextView toolbarBottomText;
    @BindView(R.id.swipe_refresh_layout_cameras)
    SwipeRefreshLayout cameraRefresh;

    @BindView(R.id.text_view_camera_name)
    TextView cameraNameText;
    ExposureVideoPlayer evp;
    private SimpleExoPlayerView simpleExoPlayerView;
    private MediaPlayer mp;
    private static final String EXO = "EXO";
    private Customer selectedCustomer;
    private Site selectedSite;
    private CameraListAdapter adapter;
    private FootageListAdapter footageAdapter;
    private Camera selectedCamera;
    /**
     * Intent extra keys. IS_EVENT or IS_ALARM selects footage mode, SITE_ID is checked before
     * CUSTOMER_ID, and DOOR_ID narrows the camera list.
     */
    private static final String CUSTOMER_ID = "customerId";
    private static final String SITE_ID = "siteId";
    private static final String IS_EVENT = "isEvent";
    private static final String IS_ALARM = "isAlarm";
    private static final String DOOR_ID = "doorID";
    /**
     * -1 means no door filter; any other value keeps only cameras whose door list contains it.
     */
    public int doorID = -1;
    /**
     * Set by changeVideo just before prepare and cleared by onPlayerStateChanged on the next ready
     * state.
     */
    private boolean seekToStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ButterKnife.bind(this);
        // The return value is ignored; the lookup's result is kept only in Globals.publicIp, and
        // the thread keeps the blocking wait off the main thread.
        new Thread(VideoActivity::getPublicIPAddress).start();

        // A new handler and bandwidth meter replace any earlier ones on each create; onDestroy
        // nulls both only when finishing.
        Globals.mainHandler = new Handler();
        Globals.bandwidthMeter = new DefaultBandwidthMeter();
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();
    }//onCreate

    @Override
    protected void onPause() {
        super.onPause();
        // Passing true to stop also clears the loaded media, so resuming must prepare a source
        // again before anything plays. The listener added on resume is removed here.
        Globals.player.stop(true);
        Globals.player.removeListener(this);
    }

	/**
	 * Builds the left-hand list in one of two modes. If both IS_EVENT and IS_ALARM are true, the
	 * event branch wins. The footage mode parses the model from a JSON extra. The camera mode
	 * resolves selectedSite and selectedCustomer from the Globals lists.
	 */
	private void setUpList() {
        if (getIntent().getBooleanExtra(IS_EVENT, false) || getIntent().getBooleanExtra(IS_ALARM, false)) {
            Event event = null;
            Alarm alarm = null;
            if (getIntent().getBooleanExtra(IS_EVENT, false)) {
                // The event arrives as JSON under "eventJson". If it has no footage list,
                // Globals.footageArray keeps whatever list it already held, or an empty one.
                event = new Gson().fromJson(getIntent().getExtras().getString("eventJson", ""), Event.class);
                if (event.getFootageList() != null) {
                    Globals.footageArray = event.getFootageList();
                }
                Globals.fromEvent = event;
            } else if (getIntent().getBooleanExtra(IS_ALARM, false)) {
                // Same as the event case, read from "alarmJson", except that Globals.fromEvent is
                // left untouched.
                alarm = new Gson().fromJson(getIntent().getExtras().getString("alarmJson", ""), Alarm.class);
                if (alarm.getFootageList() != null) {
                    Globals.footageArray = alarm.getFootageList();
                }
            }
            // Guarantees a non-null list, so the logging loop, the adapter count and the size
            // check below work when no footage was ever set.
            if (Globals.footageArray == null) {
                Globals.footageArray = new ArrayList<>();
            }

            // Logs each clip's playback URL numbered from 1; with three clips the lines read
            // "Footage 1" to "Footage 3".
            for (int i = 0; i < Globals.footageArray.size(); i++) {
                log.i(EXO, "Footage " + (i + 1) + ": " + Globals.footageArray.get(i).getPlaybackUrl());
            }
            // The adapter reads Globals.footageArray directly rather than its own storage, so no
            // items are added to it.
            footageAdapter = new FootageListAdapter(this, R.layout.list_item_single_line);
            cameraList.setAdapter(footageAdapter);
            cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The highlight is updated at once, but the clip only plays once the token
                    // request in setupFootage succeeds.
                    footageAdapter.selected = position;
                    footageAdapter.notifyDataSetChanged();
                    setupFootage(position);

                }
            });

            // The toolbar views are checked for null before use; location goes on top and event
            // text below, taken from whichever model was parsed.
            if (toolbarTopText != null) {
                if (event != null)
                    toolbarTopText.setText(event.getLocation());
                else if (alarm != null)
                    toolbarTopText.setText(alarm.getLocation());
                else
                    toolbarTopText.setText("");

                if (event != null)
                    toolbarBottomText.setText(event.getEvent());
                else if (alarm != null)
                    toolbarBottomText.setText(alarm.getEvent());
                else
                    toolbarBottomText.setText("");
            }

            // The first clip is highlighted and played automatically; an empty list plays nothing
            // and highlights no row.
            if (Globals.footageArray.size() > 0) {
                footageAdapter.selected = 0;
                setupFootage(0);
            }
        } else {
            if (getIntent().hasExtra(SITE_ID)) {
                // A negative site id skips both lookups, leaving selectedSite and selectedCustomer
                // as they were.
                int siteId = getIntent().getIntExtra(SITE_ID, -1);
                if (siteId >= 0) {
                    // Setting i to the list size ends the loop after the first match, so the first
                    // site with that id wins.
                    for (int i = 0; i < Globals.sites.size(); i++) {
                        if (Globals.sites.get(i).getID() == siteId) {
                            selectedSite = Globals.sites.get(i);
                            i = Globals.sites.size();
                        }
                    }
                    for (int i = 0; i < Globals.customers.size(); i++) {
                        // Both ids are compared through intValue(), so their numeric values are
                        // matched rather than boxed object identities.
                        if (Globals.customers.get(i).getID().intValue() == selectedSite.getCustomerID().intValue()) {
                            selectedCustomer = Globals.customers.get(i);
                            i = Globals.customers.size();
                        }
                    }
                }
            } else if (getIntent().hasExtra(CUSTOMER_ID)) {
                // In customer mode selectedSite becomes a placeholder with id 0 named from the
                // all_sites string. Id 0 later turns on the site headers in CameraListAdapter.
                int customerId = getIntent().getIntExtra(CUSTOMER_ID, -1);
                for (int i = 0; i < Globals.customers.size(); i++) {
                    if (Globals.customers.get(i).getID() == customerId) {
                        selectedCustomer = Globals.customers.get(i);
                        i = Globals.customers.size();
                    }
                }
                selectedSite = new Site();
                selectedSite.setID(0);
                selectedSite.setName(getString(R.string.all_sites));
            }

            // Read after the site or customer, so getCameras can apply the door filter to
            // whichever list is loaded.
            if(getIntent().hasExtra(DOOR_ID)){
                doorID = getIntent().getIntExtra(DOOR_ID,-1);
            }

            // Both toolbar lines depend on a customer having been found; with a site but no
            // customer, both are blanked.
            if (toolbarTopText != null) {
                if (selectedCustomer != null)
                    toolbarTopText.setText(selectedSite.getName());
                else
                    toolbarTopText.setText("");
                if (selectedCustomer != null)
                    toolbarBottomText.setText(selectedCustomer.getName());
                else
                    toolbarBottomText.setText("");
            }
            // Like the footage adapter, it reads Globals.cameras directly; each rebuild starts
            // with no row highlighted until a camera is picked.
            adapter = new CameraListAdapter(this, R.layout.list_item_single_line);
            cameraList.setAdapter(adapter);
            cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only cameras whose status equals "Online" can be picked; any other status
                    // shows an error and keeps the current row and stream.
                    if(Globals.cameras.get(position).getDeviceStatus().equals("Online")) {
                        adapter.selected = position;
                        adapter.notifyDataSetChanged();
                        setupCamera(position);
                    } else {
                        Tools.displayError(VideoActivity.this, getString(R.string.camera_is_offline));
                    }
                }
            });

            // Cameras are loaded only when no list exists yet. An existing list, even an empty
            // one, is shown again without a new request, and the camera last played, which
            // onPause stopped, is played again.
            if (Globals.cameras == null) {
                // Setting an empty list before the request lets the adapter count 0 while loading,
                // and also marks the load as started.
                Globals.cameras = new ArrayList<>();
                loadCameras();
            } else if (!Globals.vidAddress.isEmpty()) {
                // The no-argument changeVideo replays whatever address is already stored in
                // Globals.vidAddress.
                changeVideo();
            }
        }
    }

    /**
     * Get Camera list from API
     */
    public void loadCameras() {
        // The camera list is fetched only after a camera security token has been stored in
        // Globals.vcuToken. If the token request fails, the error is shown and the progress
        // overlay dismissed.
        kProgressHUD.show();
        // The progress overlay shown above is dismissed here only on failure; on success it is
        // left for getCameras to dismiss.
        ACTClient.getCamerasSecurityToken(new Callback<CameraTokenResponse>() {
            @Override
            public void success(CameraTokenResponse camerasTokenResponse, Response response) {
                Log.i("CAMERA TOKEN", camerasTokenResponse.toString());
                Globals.vcuToken = camerasTokenResponse.getSecurityToken();
                getCameras();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("CAMERA TOKEN", error.getMessage());
                Tools.displayError(VideoActivity.this, getString(R.string.error_camera_list));
                kProgressHUD.dismiss();
            }
        });
    }

    /**
     * Chooses the request by whether a customer is known, then both callbacks do the same work:
     * parse each JSON element into a Camera, apply the door filter, sort, refresh the list and
     * auto-play the first online camera.
     */
    private void getCameras() {
        if (selectedCustomer != null) {
            ACTClient.loadCameras(location, selectedCustomer.getID(), selectedSite.getID(), new Callback<JsonArray>() {
                @Override
                public void success(JsonArray cameras, Response response) {
                    log.i("Got Cameras: " + cameras);
                    // A new list replaces Globals.cameras, so the adapter, which reads the global,
                    // sees it on notifyDataSetChanged.
                    Globals.cameras = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int i = 0; i < cameras.size(); i++) {
                        Camera camera = gson.fromJson(cameras.get(i), Camera.class);
                        // Door filter example: with doorID 5, a camera with doors [3, 5] is kept,
                        // while one with doors [3], an empty list or none is dropped.
                        if (doorID == -1) {
                            Globals.cameras.add(camera);
                        } else {
                            if (camera.getDoors() != null) {
                                if (camera.getDoors().size() > 0)
                                    for (int j = 0; j < camera.getDoors().size(); j++) {
                                        if (camera.getDoors().get(j).intValue() == doorID) {
                                            Globals.cameras.add(camera);
                                            // Ends the door scan after the first match, so a
                                            // camera listing the same door twice is still added
                                            // once.
                                            j = camera.getDoors().size();
                                        }
                                    }
                            }
                        }
                    }
                    // Camera's natural order decides the rows; the adapter draws a site header
                    // whenever a row's site differs from the row above, so sites appear grouped
                    // only if this order keeps their cameras together.
                    Collections.sort(Globals.cameras);
                    adapter.notifyDataSetChanged();
                    kProgressHUD.dismiss();
                    // The first online camera in sorted order is played, highlighted and scrolled
                    // to; if none is online, nothing plays and no row is highlighted.
                    if (Globals.cameras.size() > 0) {
                        for (int i = 0; i < Globals.cameras.size(); i++) {
                            if (Globals.cameras.get(i).getDeviceStatus().equals("Online")) {
                                changeVideo(Globals.cameras.get(i).getLiveFeed().getBaseURL());
                                adapter.selected = i;
                                adapter.notifyDataSetChanged();
                                cameraList.setSelection(i);
                                i = Globals.cameras.size();
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure Globals.cameras keeps the empty list set before loading, so a
                    // later setUpList does not request the list again.
                    Tools.displayError(VideoActivity.this, getString(R.string.error_camera_list));
                    error.printStackTrace();
                    kProgressHUD.dismiss();
                }
            });
        } else {
            // With no customer, cameras are loaded for the selected site id alone. With the
            // placeholder id 0 this is every site the user sees.
            ACTClient.loadAllCameras(location, selectedSite.getID(), new Callback<JsonArray>() {
                @Override
                public void success(JsonArray cameras, Response response) {
                    log.i("Got Cameras: " + cameras);
                    // Same parsing, door filtering, sorting and auto-selection as the customer
                    // branch.
                    Globals.cameras = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int i = 0; i < cameras.size(); i++) {
                        Camera camera = gson.fromJson(cameras.get(i), Camera.class);
                        if (doorID == -1) {
                            Globals.cameras.add(camera);
                        } else {
                            if (camera.getDoors() != null) {
                                if (camera.getDoors().size() > 0)
                                    for (int j = 0; j < camera.getDoors().size(); j++) {
                                        if (camera.getDoors().get(j).intValue() == doorID) {
                                            Globals.cameras.add(camera);
                                            j = camera.getDoors().size();
                                        }
                                    }
                            }
                        }
                    }
                    Collections.sort(Globals.cameras);
                    adapter.notifyDataSetChanged();
                    kProgressHUD.dismiss();
                    if (Globals.cameras.size() > 0) {
                        for (int i = 0; i < Globals.cameras.size(); i++) {
                            if (Globals.cameras.get(i).getDeviceStatus().equals("Online")) {
                                changeVideo(Globals.cameras.get(i).getLiveFeed().getBaseURL());
                                adapter.selected = i;
                                adapter.notifyDataSetChanged();
                                cameraList.setSelection(i);
                                i = Globals.cameras.size();
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Same failure handling as the customer branch.
                    Tools.displayError(VideoActivity.this, getString(R.string.error_camera_list));
                    error.printStackTrace();
                    kProgressHUD.dismiss();
                }
            });
        }

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Logging only; loading changes drive no UI.
        log.i(EXO, "onLoadingChanged: " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        log.i(EXO, "onPlayerStateChanged: " + playbackState);
        if (playbackState == Player.STATE_READY) {
            // Logs the wall-clock time in milliseconds at which the stream became ready.
            log.i(EXO, "Ready Time: " + Calendar.getInstance().getTimeInMillis());
            kProgressHUD.dismiss();
            // The first time the player reaches STATE_READY after changeVideo() it jumps to
            // position 0, so a live feed or clip plays from its start. A later ready state, after
            // a seek or a rebuffer, plays on from where it is.
            if (seekToStart) {
                seekToStart = false;
                Globals.player.seekTo(0);
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            // Buffering also closes the overlay, so a stalled stream shows no spinner.
            kProgressHUD.dismiss();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        log.i(EXO, "ExoPlaybackException: " + error.getMessage());
        // Shows a connection error and closes the overlay; the player stays idle until the next
        // changeVideo prepares a source again.
        Tools.displayError(VideoActivity.this, getString(R.string.unable_to_connect_to_camera));
        error.printStackTrace();
        kProgressHUD.dismiss();
    }

    /**
     * Its count and items come from Globals.cameras, not from ArrayAdapter's own storage; selected
     * is the highlighted row, and -1 highlights none.
     */
    class CameraListAdapter extends ArrayAdapter<Camera> {
        int selected = -1;

        public CameraListAdapter(@NonNull Context context, int resource) {
            super(context, resource);
        }

        /**
         * Besides counting, sets the list background: white when there are rows, and colour value
         * 0, which is fully transparent, when the list is null or empty. The ListView calls this
         * often, so the background follows the list size.
         */
        public int getCount() {
            if (Globals.cameras == null) {
                cameraList.setBackgroundColor(0x0000000);
                return 0;
            }
            if (Globals.cameras.size() > 0)
                cameraList.setBackgroundColor(0xFFFFFFFF);
            else
                cameraList.setBackgroundColor(0x0000000);
            return Globals.cameras.size();
        }

        public Camera getItem(int position) {
            return Globals.cameras.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is inflated only when none is offered for reuse, so every field below
            // must be set on each call to clear values left by a recycled row.
            Camera camera = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_single_line, parent, false);
            }

            TextView lineText = (TextView) convertView.findViewById(R.id.text_view_line_text);
            lineText.setText(camera.getName());
            // Offline cameras are drawn in black and online ones in the accent colour, matching
            // the rule that only online rows can be picked.
            if(!camera.getDeviceStatus().equals("Online")){
                lineText.setTextColor(ContextCompat.getColor(VideoActivity.this, R.color.black));
            } else {
                lineText.setTextColor(ContextCompat.getColor(VideoActivity.this, R.color.colorAccent));
            }
            LinearLayout background = convertView.findViewById(R.id.list_bg);
            if (selected == position)
                background.setBackgroundColor(ContextCompat.getColor(VideoActivity.this, R.color.black55));
            else
                background.setBackgroundColor(ContextCompat.getColor(VideoActivity.this, R.color.transparent));

            RelativeLayout rl_header = convertView.findViewById(R.id.rl_header);
            // Headers appear only for the all-sites placeholder (id 0). Example: site ids [4, 4,
            // 7] show headers on rows 0 and 2 and hide the one on row 1.
            if (selectedSite.getID() == 0) {
                if (position == 0) {
                    rl_header.setVisibility(View.VISIBLE);
                    TextView tv_header = convertView.findViewById(R.id.tv_door_head);
                    tv_header.setText(getHeader(camera.getSiteID()));
                } else {
                    // Compared through intValue() so equal site ids held in separate boxed objects
                    // still match.
                    if (camera.getSiteID().intValue() == getItem(position - 1).getSiteID().intValue()) {
                        rl_header.setVisibility(View.GONE);
                    } else {
                        rl_header.setVisibility(View.VISIBLE);
                        TextView tv_header = convertView.findViewById(R.id.tv_door_head);
                        tv_header.setText(getHeader(camera.getSiteID()));
                    }
                }
            } else {
                rl_header.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Reads Globals.footageArray in the same way CameraListAdapter reads the camera list. Every
     * clip is drawn in the accent colour, and no site headers are shown.
     */
    class FootageListAdapter extends ArrayAdapter<Footage> {
        int selected = -1;

        public FootageListAdapter(@NonNull Context context, int resource) {
            super(context, resource);
        }

        public int getCount() {
            // Same background rule as the camera list: white with rows, transparent otherwise.
            if (Globals.footageArray == null) {
                cameraList.setBackgroundColor(0x0000000);
                return 0;
            }
            if (Globals.footageArray.size() > 0)
                cameraList.setBackgroundColor(0xFFFFFFFF);
            else
                cameraList.setBackgroundColor(0x0000000);
            return Globals.footageArray.size();
        }

        public Footage getItem(int position) {
            return Globals.footageArray.get(position);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Footage footage = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_single_line, parent, false);
            }

            TextView lineText = convertView.findViewById(R.id.text_view_line_text);
            lineText.setText(footage.getCameraName());
            lineText.setTextColor(ContextCompat.getColor(VideoActivity.this, R.color.colorAccent));

            RelativeLayout rl_header = convertView.findViewById(R.id.rl_header);
            // Footage rows never show a site header, so any header left by a recycled row is
            // hidden.
            rl_header.setVisibility(View.GONE);

            LinearLayout background = convertView.findViewById(R.id.list_bg);
            if (selected == position)
                background.setBackgroundColor(ContextCompat.getColor(VideoActivity.this, R.color.black55));
            else
                background.setBackgroundColor(ContextCompat.getColor(VideoActivity.this, R.color.transparent));
            return convertView;
        }
    }

    /**
     * Linear scan of Globals.sites returning the first matching site's name, or an empty header
     * text when no site has that id.
     */
    public String getHeader(int siteId) {
        for (int i = 0; i < Globals.sites.size(); i++) {
            if (Globals.sites.get(i).getID() == siteId)
                return Globals.sites.get(i).getName();
        }
        return "";
    }

    /* Helpers */
    private void setupCamera(int position) {
        // Stores the picked camera and plays its live feed's base URL; the caller has already
        // checked that it is online.
        selectedCamera = Globals.cameras.get(position);
        changeVideo(selectedCamera.getLiveFeed().getBaseURL());
    }

    private void setupFootage(int position) {
        // A fresh token is requested for every clip pick and stored in Globals.vcuToken before the
        // clip is played. On failure an error is shown and the current playback is left running.
        ACTClient.getCamerasSecurityToken(new Callback<CameraTokenResponse>() {
            @Override
            public void success(CameraTokenResponse camerasTokenResponse, Response response) {
                Log.i("CAMERA TOKEN", camerasTokenResponse.toString());
                Globals.vcuToken = camerasTokenResponse.getSecurityToken();
                // The clip is read from the list when the token arrives, using the position
                // captured at the time of the tap.
                Globals.currentFootage = Globals.footageArray.get(position);
                changeVideo(Globals.currentFootage.getPlaybackUrl());
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("CAMERA TOKEN", error.getMessage());
                Tools.displayError(VideoActivity.this, getString(R.string.unable_to_connect_to_camera));
            }
        });

    }

    /**
     * Get public IP address and store it in Globals.publicIp
     *
     * @return always null
     */
    public static String getPublicIPAddress() {
        // The lookup runs on a worker thread, but get() blocks the caller until it ends, so
        // onCreate calls this from a thread of its own rather than wait on the main thread.
        String return_result = null;
        // A single-thread executor is made per call and shut down once the task has ended.
        ExecutorService es = Executors.newSingleThreadExecutor();
        // The task always returns null; its only result is the side effect on Globals.publicIp.
        Future<String> new_task = es.submit(() -> {
            String publicIP = null;
            try {
                URL url = new URL("https://whatismyip.akamai.com/");
                // Create connection
                HttpsURLConnection myConnection = (HttpsURLConnection) url.openConnection();
                try {
                    BufferedInputStream in = new BufferedInputStream(myConnection.getInputStream());

                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line).append('\n');
                    }

                    myConnection.disconnect();
                    // Lines are joined with newlines and then all newlines are removed, so a reply
                    // of one line plus a line break becomes just that line, and a multi-line reply
                    // is run together.
                    publicIP = total.toString().replace("\n","");
                    Globals.publicIp = publicIP;
                } finally {
                    myConnection.disconnect();
                }
            } catch (Exception e) {
                // Any failure is only logged, and Globals.publicIp keeps its earlier value.
                Log.e("Public IP: ", e.getMessage());
            }
            return null;
        });
        try {
            // Blocks until the task ends; whatever happens, the stored result is null.
            return_result = new_task.get();
        } catch (Exception e) {
            // Ignored: the address simply stays unknown
        }
        es.shutdown();
        return return_result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is built only once and is shared across instances until onDestroy releases
        // it. Lazy preparation is turned on, seeks snap to the sync frame at or before the target,
        // and speed 0.7 plays at 70 percent of normal rate.
        if (Globals.player == null) {
            Globals.player = new SimpleExoPlayer.Builder(this).setUseLazyPreparation(true).build();
            Globals.player.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
            PlaybackParameters param = new PlaybackParameters(0.7f);
            Globals.player.setPlaybackParameters(param);
        }

        // This activity is registered as a listener on each resume and removed again on pause, so
        // the shared player holds no activity that has gone away.
        Globals.player.addListener(this);

        simpleExoPlayerView = findViewById(R.id.player_view);
        // With the controller hidden, the viewer gets no play, pause or seek controls; playback is
        // driven only by list picks.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();
        // The view is looked up and bound on every resume, since onPause stopped the shared
        // player.
        simpleExoPlayerView.setPlayer(Globals.player);

        // The list is rebuilt on every resume, which also restarts playback of the first footage
        // item, or of the camera last played (on the first load, the first online camera).
        if (dataAvailable()) {
            setUpList();
        }

    }

    /**
     * Stores the address first, because the no-argument form reads it only from
     * Globals.vidAddress.
     */
    public void changeVideo(String vidAddress) {
        Globals.vidAddress = vidAddress;
        changeVideo();
    }

    /**
     * Rebuilds the media source from scratch on each call. The source is created on Uri.EMPTY and
     * data goes through ActDataSource instances; the address is not passed to the source here.
     */
    public void changeVideo() {
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = ActDataSource::new;
        // Produces Extractor instances for parsing the media data.
        DefaultExtractorsFactory factory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true).setFragmentedMp4ExtractorFlags(FragmentedMp4Extractor.FLAG_WORKAROUND_IGNORE_TFDT_BOX);


        // This is the MediaSource representing the media to be played.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, factory).createMediaSource(Uri.EMPTY);

        // playWhenReady starts playback as soon as the player is ready. seekToStart is set before
        // prepare so the first ready state seeks to 0. Passing true for both flags resets the
        // position and drops the previous media and state.
        Globals.player.setPlayWhenReady(true);
        seekToStart = true;
        Globals.player.prepare(videoSource, true, true);
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default back handling.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Cleanup happens only when finishing, so a recreation such as a rotation keeps the
        // player, the lists and the address. The next setUpList then replays the stored address
        // instead of reloading.
        if (isFinishing()) {
            Globals.vidAddress = "";
            if (Globals.player != null) {
                // Stopped, released and nulled, so the next onResume builds a new player.
                Globals.player.stop();
                Globals.player.release();
                Globals.player = null;
            }
            if (Globals.mainHandler != null) {
                Globals.mainHandler = null;
            }
            if (Globals.bandwidthMeter != null) {
                Globals.bandwidthMeter = null;
            }
            // Clearing the lists makes the next visit load cameras again and start with no
            // footage.
            Globals.fromEvent = null;
            Globals.footageArray = null;
            Globals.currentFootage = null;
            Globals.cameras = null;
        }
        // The overlay is closed whether or not the activity is finishing.
        if (kProgressHUD.isShowing()) {
            kProgressHUD.dismiss();
        }
    }

    public int getScreenOrientation() {
        // Maps the display rotation to two values: 90 and 270 return ROTATION_90, while 0 and 180
        // return ROTATION_0. For example, a display turned 270 degrees reports ROTATION_90.
        int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            return Surface.ROTATION_90;
        } else {
            return Surface.ROTATION_0;
        }
    }
}
