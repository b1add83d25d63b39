/*
 * Shows one door's state and lets the user normalise, pass, lock or unlock it, after confirming
 * through a PIN screen. The door arrives as JSON in the launching intent. Its site and customer
 * are then found in the global lists, and its current state is reloaded from the server by
 * fetching all doors of its site. The paused flag, set by the lifecycle methods, gates the delayed
 * reloads that follow an action. After a pass, a server message is shown and one silent reload
 * follows. Action buttons are dimmed both by the user's rights and by the door being offline or
 * disabled.
 */
package eu.beltavex.act365.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.Actions;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Door;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.ui.widgets.CProgressHUD;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DoorActivity extends BaseActivity {

    private static final String TAG = "DoorActivity";

    /**
     * Request codes for the PIN screen. onActivityResult maps each one back to the door action it
     * stands for.
     */
    private static final int NORMALISE = 1;
    private static final int PASS = 2;
    private static final int LOCK = 3;
    private static final int UNLOCK = 4;

    /**
     * Delay in milliseconds, used both to keep the server message on screen and to wait before the
     * silent auto reload.
     */
    private static final long AUTO_TIME = 1000;


    @BindView(R.id.image_view_door)
    ImageView doorView;

    @BindView(R.id.image_view_lock)
    ImageView lockStatus;

    @BindView(R.id.iv_normalise)
    ImageView normaliseImage;
    @BindView(R.id.iv_pass)
    ImageView passImage;
    @BindView(R.id.iv_lock)
    ImageView lockImage;
    @BindView(R.id.iv_unlock)
    ImageView unlockImage;

    @BindView(R.id.iv_refresh)
    ImageView refreshButton;
    @BindView(R.id.iv_camera)
    ImageView cameraButton;
    @BindView(R.id.iv_events)
    ImageView eventsButton;
    @BindView(R.id.iv_info)
    ImageView infoButton;

    @BindView(R.id.iv_close)
    ImageView closeButton;
    @BindView(R.id.tv_status_text)
    TextView statusText;


    @BindView(R.id.text_view_door_name)
    TextView nameText;

    @BindView(R.id.rl_status_holder)
    RelativeLayout statusHolder;


    public int debugCounter = 0;

    int doorColor = 0;

    @BindView(R.id.toolbar_top_text)
    TextView toolbarTopText;
    @BindView(R.id.toolbar_bottom_text)
    TextView toolbarBottomText;

    /**
     * Starts as the door parsed from the intent. Each successful load replaces it with the
     * server's copy whose ID matches.
     */
    Door door;

    private Site selectedSite;
    private Customer selectedCustomer;

    /**
     * True only while the status panel has been opened with at least one status line. The close
     * button and back press use it to hide the panel.
     */
    private boolean statusShowing = false;

    /**
     * Created lazily by autoRefresh and reused for later posts, so only one runnable instance ever
     * exists.
     */
    private Handler autoHandler;
    private Runnable autoRunnable;

    /**
     * Set in onPause and cleared in onResume. Delayed callbacks check it so no reload starts while
     * the activity is in the background.
     */
    private boolean paused = false;

    /**
     * A second HUD, separate from the progress HUD, used only to show the server's reply message
     * with an icon.
     */
    private CProgressHUD message;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door);

        ButterKnife.bind(this);

        message = new CProgressHUD(this);

        // Without data here, setupDoor runs later from finishedLogging. checkPermissions still
        // runs now, against the views as they are.
        if (dataAvailable()) { setupDoor(); }

        checkPermissions();
    }

    private void setupDoor() {
        if (getIntent().hasExtra("DoorJson")) {

            // Every later step reads door, so it must be set before the site lookup below.
            door = Door.initWithJson(this, getIntent().getStringExtra("DoorJson"));

            nameText.setText(door.getName());

        }

        // Only non-negative site IDs are looked up. For a negative ID, both selectedSite and
        // selectedCustomer stay unset and the toolbar lines are blanked.
        if (door.getSiteID() >= 0) {
            for (int i = 0; i < Globals.sites.size(); i++) {
                // IDs are boxed values, so they are compared through intValue. Comparing with ==
                // would test object identity. Setting i to the list size ends the loop at the
                // first match.
                if (Globals.sites.get(i).getID().intValue() == door.getSiteID().intValue()) {
                    selectedSite = Globals.sites.get(i);
                    i = Globals.sites.size();
                }
            }

            // If no site matched above, no customer is looked up and both stay null.
            for (int i = 0; selectedSite != null && i < Globals.customers.size(); i++) {
                if (Globals.customers.get(i).getID().intValue() == selectedSite.getCustomerID().intValue()) {
                    selectedCustomer = Globals.customers.get(i);
                    i = Globals.customers.size();
                }
            }
        }

        // The site line shows a found site even when no customer matched it.
        if (selectedSite != null) {
            toolbarTopText.setText(selectedSite.getName());
        }
        else {
            toolbarTopText.setText("");
        }

        if (selectedCustomer != null) {
            toolbarBottomText.setText(selectedCustomer.getName());
        }
        else {
            toolbarBottomText.setText("");
        }

        // Fetches the live state once before the listeners are attached. The lock icon, buttons
        // and door image are all set from that reply.
        loadDoors();

        // click listeners

        normaliseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent normaliseIntent = new Intent(DoorActivity.this, EnterPinActivity.class);
                startActivityForResult(normaliseIntent, NORMALISE);
            }
        });

        passImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent passIntent = new Intent(DoorActivity.this, EnterPinActivity.class);
                startActivityForResult(passIntent, PASS);
            }
        });

        lockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lockIntent = new Intent(DoorActivity.this, EnterPinActivity.class);
                startActivityForResult(lockIntent, LOCK);
            }
        });

        unlockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent unlockIntent = new Intent(DoorActivity.this, EnterPinActivity.class);
                startActivityForResult(unlockIntent, UNLOCK);
            }
        });

        // Joins the status lines with a blank line between them, so ["Open", "Alarm"] shows as
        // "Open\n\nAlarm". With an empty list, the panel is shown with no text and statusShowing
        // stays false.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusHolder.setVisibility(View.VISIBLE);

                String status = "";

                for (int i = 0; i < door.getStatus().size(); i++) {
                    status = status + door.getStatus().get(i);
                    if (i < door.getStatus().size()-1) {
                        status = status + "\n\n";
                    }
                    statusShowing = true;
                }

                statusText.setText(status);

            }
        });

        // The info button appears only when the first status line is non-empty, so a list holding
        // just "" hides it.
        if (door.getStatus().size() > 0 && !door.getStatus().get(0).equals("")) {
            infoButton.setVisibility(View.VISIBLE);
        }
        else {
            infoButton.setVisibility(View.GONE);
        }



        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusShowing) {
                    statusHolder.setVisibility(View.GONE);
                    statusShowing = false;
                }
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDoors();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a known site there is no camera list to open.
                if (selectedSite == null) {
                    return;
                }
                // The site and door IDs are passed as extras under "siteId" and "doorID".
                Intent cameraIntent = new Intent(DoorActivity.this, VideoActivity.class);
                cameraIntent.putExtra("siteId", selectedSite.getID());
                cameraIntent.putExtra("doorID", door.getID());
                startActivity(cameraIntent);
            }
        });

        eventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSite == null) {
                    return;
                }
                Intent eventsIntent = new Intent(DoorActivity.this, SiteEventsActivity.class);
                eventsIntent.putExtra("siteId", selectedSite.getID());
                eventsIntent.putExtra("doorID", door.getID());
                startActivity(eventsIntent);
            }
        });

    }

    /**
     * Each missing right makes its button unclickable and draws it at a quarter opacity. Setting a
     * click listener makes a view clickable again, so this must run after the listeners are
     * attached.
     */
    public void checkPermissions() {
        if (!Tools.checkPermission(this, "DOOR", "PASS")) {
            passImage.setClickable(false);
            passImage.setAlpha(0.25f);
        }

        if (!Tools.checkPermission(this, "DOOR", "LOCK")) {
            lockImage.setClickable(false);
            lockImage.setAlpha(0.25f);
        }

        if (!Tools.checkPermission(this, "DOOR", "UNLOCK")) {
            unlockImage.setClickable(false);
            unlockImage.setAlpha(0.25f);
        }

        if (!Tools.checkPermission(this, "CAMERA", "READ")) {
            cameraButton.setClickable(false);
            cameraButton.setAlpha(0.25f);
        }

        if (!Tools.checkPermission(this, "DOOR", "NORMALISE")) {
            normaliseImage.setClickable(false);
            normaliseImage.setAlpha(0.25f);
        }

        if (!Tools.checkPermission(this, "LOGEVENT", "READ")) {
            eventsButton.setClickable(false);
            eventsButton.setAlpha(0.25f);
        }
    }


    @Override
    public void finishedLogging() {
        super.finishedLogging();

        setupDoor();
        // setupDoor's click listeners make the buttons clickable again, so the rights are applied
        // once more after it.
        checkPermissions();
    }

    /**
     * Tints the door drawable with the door's own tint colour. doorColor keeps the last colour
     * used.
     */
    public void setDoorImage() {

        doorColor = door.getTintColor();

        doorView.setImageDrawable(Tools.colorDrawable(this, door.getTintColor(), door.getDoorDrawable(this)));

    }

    /**
     * Swaps each action icon between its "_on" and plain drawable and enables or disables the view
     * to match. This is independent of the permission dimming in checkPermissions.
     */
    private void setButtons(boolean active) {

        if (active) {
            normaliseImage.setImageResource(R.drawable.action_normalise_on);
            passImage.setImageResource(R.drawable.action_pass_on);
            lockImage.setImageResource(R.drawable.action_lock_on);
            unlockImage.setImageResource(R.drawable.action_unlock_on);
            setButtonsActive(true);
        }
        else {
            normaliseImage.setImageResource(R.drawable.action_normalise);
            passImage.setImageResource(R.drawable.action_pass);
            lockImage.setImageResource(R.drawable.action_lock);
            unlockImage.setImageResource(R.drawable.action_unlock);
            setButtonsActive(false);
        }

    }

    public void setButtonsActive(boolean active) {
        normaliseImage.setEnabled(active);
        passImage.setEnabled(active);
        lockImage.setEnabled(active);
        unlockImage.setEnabled(active);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled PIN entry sends nothing. A request code matching no action shows the
        // progress HUD and dismisses it again.
        if (resultCode == RESULT_OK) {

            String action = "";

            if (requestCode == NORMALISE) {
                action = Actions.NORMALISE;
                kProgressHUD.setLabel(getString(R.string.normalise_door));
            }
            else if (requestCode == PASS) {
                action = Actions.PASS;
                kProgressHUD.setLabel(getString(R.string.pass_door));
            }
            else if (requestCode == UNLOCK) {
                action = Actions.UNLOCK;
                kProgressHUD.setLabel(getString(R.string.unlock_door));
            }
            else if (requestCode == LOCK) {
                action = Actions.LOCK;
                kProgressHUD.setLabel(getString(R.string.lock_door));
            }

            kProgressHUD.show();

            if (!action.equals("")) {
                final String finalAction = action;
                // finalAction holds the chosen action so the callback can read it, since action
                // itself is reassigned above and cannot be captured.
                ACTClient.actionDoor(location, door.getID(), action, new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject actionResult, Response response) {
                        log.i(TAG, "Success: " + actionResult.toString());

                        // Reads the reply's "Message" string, which is later shown in the message
                        // HUD.
                        final String messageText = actionResult.get("Message").getAsString();

                        // Waits a second before reloading, and skips the reload if the activity
                        // has been paused meanwhile; the progress shown for the action is then
                        // dismissed, so it is not left showing on return.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!paused) {
                                    // The reference comparison matches because action was assigned
                                    // from the Actions.PASS constant itself. Only a pass asks for
                                    // the follow-up silent reload.
                                    loadDoors(messageText, (finalAction == Actions.PASS));
                                }
                                else {
                                    kProgressHUD.dismiss();
                                }
                            }
                        }, 1000);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        log.e(TAG, "Error: " + error.getMessage());
                        Tools.displayError(DoorActivity.this, getString(R.string.error_door_action));
                        error.printStackTrace();
                        kProgressHUD.dismiss();
                    }
                });
            }
            else {
                kProgressHUD.dismiss();
            }

        }

    }

    /**
     * Plain reload with progress shown, no message popup and no follow-up refresh.
     */
    public void loadDoors() {
        loadDoors("", false);
    }

    /**
     * message doubles as a mode. "autorefresh" suppresses both the progress HUD and the popup, ""
     * shows progress without a popup, and any other text is shown as a popup. refresh schedules
     * one silent reload once the popup closes.
     */
    public void loadDoors(final String message, final boolean refresh) {

        if (!message.equals("autorefresh")) {
            kProgressHUD.show();
        }

        // The server returns every door of the site, and the loop keeps only the one whose ID
        // matches. If none matches, door keeps its old value and only the status panel and HUD are
        // reset.
        ACTClient.loadDoors(location, door.getSiteID(), new Callback<JsonArray>() {
            @Override
            public void success(JsonArray doorsJson, Response response) {
                log.i("Got Doors: " + doorsJson);

                Gson gson = new Gson();

                for (int i = 0; i < doorsJson.size(); i++) {
                    Door tempDoor = gson.fromJson(doorsJson.get(i), Door.class);

                    if (tempDoor.getID().intValue() == door.getID().intValue()) {
                        door = tempDoor;

                        door.setStatusDetails(DoorActivity.this);

                        String status = door.getLockStatus();
                        // The text is lower-cased and trimmed first, so " Locked " shows the
                        // locked icon. Any value other than locked or unlocked hides the icon.
                        if (status.toLowerCase().trim().equals("locked")) {
                            lockStatus.setImageResource(R.drawable.locked);
                            lockStatus.setVisibility(View.VISIBLE);
                        }
                        else if (status.toLowerCase().trim().equals("unlocked")) {
                            lockStatus.setImageResource(R.drawable.unlocked);
                            lockStatus.setVisibility(View.VISIBLE);
                        }
                        else {
                            log.i("LOCKSTATUS", "Status: " + status.toLowerCase().trim());
                            lockStatus.setVisibility(View.GONE);
                        }

                        if (door != null) {
                            log.i(TAG, "Door: " + door.toString());
                            // Buttons are active only when both flags are Boolean.TRUE. A null
                            // flag counts as false.
                            setButtons(Boolean.TRUE.equals(door.getIsConnected()) && Boolean.TRUE.equals(door.getIsEnabled()));

                            // The camera button is shown only when the door lists at least one
                            // camera. It may still be dimmed by checkPermissions.
                            if (door.getCameras() != null && door.getCameras().size() > 0) {
                                cameraButton.setVisibility(View.VISIBLE);
                            }
                            else {
                                cameraButton.setVisibility(View.GONE);
                            }

                        }
                        else {
                            setButtons(false);
                        }
                        setDoorImage();
                        // Ends the loop after the first matching door.
                        i = doorsJson.size();
                    }
                }

                if (door.getStatus().size() > 0 && !door.getStatus().get(0).equals("")) {
                    infoButton.setVisibility(View.VISIBLE);
                }
                else {
                    infoButton.setVisibility(View.GONE);
                }
                // Every successful load closes the status panel. It also clears the HUD label so
                // the next plain load shows no stale action text.
                statusHolder.setVisibility(View.GONE);
                statusShowing = false;
                kProgressHUD.dismiss();
                kProgressHUD.setLabel(null);

                if (!message.equals("") && !message.equals("autorefresh")) {
                    ImageView messageImageView = new ImageView(DoorActivity.this);
                    messageImageView.setImageResource(R.drawable.i);
                    DoorActivity.this.message.setCustomView(messageImageView);
                    DoorActivity.this.message.setCancellable(false);
                    DoorActivity.this.message.setLabel(message);
                    DoorActivity.this.message.show();

                    // After a pass, the full chain runs like this. One second after the action
                    // reply, a reload shows the message. One second later the popup closes and
                    // autoRefresh posts a silent reload, which runs one second after that.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refresh) {
                                autoRefresh();
                            }
                            DoorActivity.this.message.dismiss();
                        }
                    }, AUTO_TIME);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Tools.displayError(DoorActivity.this, getString(R.string.error_door_status));
                error.printStackTrace();
                kProgressHUD.dismiss();
                kProgressHUD.setLabel(null);
            }
        });

    }

    /**
     * Posts a single reload with "autorefresh" after AUTO_TIME. That reload passes refresh as
     * false, so it does not schedule another one.
     */
    public void autoRefresh() {
        if (!paused) {
            // Lazily creates the handler and runnable once and keeps them for later calls.
            if (autoHandler == null) { autoHandler = new Handler(); };
            if (autoRunnable == null) {
                autoRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // paused is checked again when the runnable fires, because the activity
                        // may have paused during the delay.
                        if (!paused) {
                            loadDoors("autorefresh", false);
                        }
                    }
                };
            }
            autoHandler.postDelayed(autoRunnable, AUTO_TIME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Back closes an open status panel first. Only a second press leaves the activity.
     */
    public void onBackPressed() {
        if (statusShowing) {
            statusShowing = false;
            statusHolder.setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
        }
    }

}
