/*
 * Shows one cardholder's profile, with their name and photo at the top and a paged,
 * pull-to-refresh list of their events below. The cardholder arrives as JSON in the launching
 * intent. setupList picks the site and customer for the toolbar from the global lists, builds the
 * adapter and asks for page 0. After that the scroll listener fetches each later page of 24
 * through loadEvents, which appends to events and moves currentPage on. Users allowed to update
 * cardholders can tap the photo to pick a gallery image or take one with the camera; either goes
 * through a square crop, is uploaded, and the cardholder is searched for again so the picture
 * refreshes. Back then reports the changed cardholder to the caller.
 */
package eu.beltavex.act365.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.github.pwittchen.infinitescroll.library.InfiniteScrollListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import eu.beltavex.act365.ActApplication;
import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.CardHolder;
import eu.beltavex.act365.api.models.CardHolderExtra;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Event;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserActivity extends BaseActivity {
    @BindView(R.id.civ_user_profile_image)
    ImageView userImage;
    @BindView(R.id.tv_user_name_view)
    TextView userName;

    private static final String CAPTURE_IMAGE_FILE_PROVIDER = "eu.beltavex.act365.fileprovider";
    private static final String CAPTURE_IMAGE_FILE_PROVIDER_ENTERPRISE = "eu.beltavex.act365.enterprise.fileprovider";

    /**
     * Request codes for the gallery picker and the camera; onActivityResult tells the two results
     * apart by them.
     */
    public static final int GALLERY_PHOTO_REQUEST_CODE = 998;
    public static final int TAKE_PHOTO_REQUEST_CODE = 999;

    CardHolder cardholder;
    CardHolderExtra cardHolderExtra;
    /**
     * Where the camera was told to write its photo; kept in a field because onActivityResult crops
     * from this URI rather than from the returned intent.
     */
    private Uri cameraUri;

    private static final int PERMISSIONS_REQUEST_CAMERA = 123;
    private static final int PERMISSIONS_REQUEST_STORAGE = 124;

    @BindView(R.id.list_view_events)
    RecyclerView eventsList;
    @BindView(R.id.swipe_refresh_layout_events)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.toolbar_top_text)
    TextView toolbarTopText;
    @BindView(R.id.toolbar_bottom_text)
    TextView toolbarBottomText;

    /**
     * Shown in the two toolbar lines and set by setupList; they stay unset when the intent's ID
     * matches nothing in the global lists.
     */
    private Customer selectedCustomer;
    private Site selectedSite;

    private EventsRecyclerAdapter adapter;
    /**
     * Events in list order; the adapter reads this list directly, and a page 0 answer swaps in a
     * new list.
     */
    public ArrayList<Event> events;

    /**
     * Next page to request, counted from 0; only a successful answer moves it on, and refresh and
     * finishedLogging set it back to 0.
     */
    private int currentPage = 0;
    /**
     * Guards loadEvents against overlapping requests. Both callbacks clear it, so after a failed
     * page, scrolling to the end again asks for that page again.
     */
    private boolean loading = false;
    /**
     * While true the adapter reports one extra trailing row for the loading indicator. It turns
     * false once a page returns fewer than 24 events, and true again when a first page loads.
     */
    private boolean loadMore = true;
    /**
     * Counts the requests started. A request that is no longer the latest drops its answer, so a
     * page asked for before a refresh never lands in the refreshed list.
     */
    private int lastRequest = 0;

    /**
     * Kept in a field so it can be taken off when a short page ends paging and put back when page
     * 0 arrives.
     */
    private InfiniteScrollListener onScrollListener;

    /**
     * Set once an uploaded photo is found again in the search results; onBackPressed then returns
     * the updated cardholder instead of just closing.
     */
    boolean changedPhoto = false;
    String userReturnJson = "";
    String userReturnJsonExtra = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ButterKnife.bind(this);
        ((ActApplication) getApplication()).dontRX = true;

        Intent intent = getIntent();

        // Both extras hold Gson JSON. loadImage and the photo upload read fields of
        // cardHolderExtra, so they rely on that extra having been given.
        if (intent.hasExtra("cardholder")) {
            String userString = intent.getStringExtra("cardholder");
            cardholder = new Gson().fromJson(userString, CardHolder.class);
            userName.setText(cardholder.getCardHolder());
        }
        if (intent.hasExtra("cardHolderExtra")) {
            String userString = intent.getStringExtra("cardHolderExtra");
            cardHolderExtra = new Gson().fromJson(userString, CardHolderExtra.class);
            loadImage();
        }

        // The event list is built here only when dataAvailable() allows it; finishedLogging also
        // calls setupList.
        if (dataAvailable())
            setupList();
    }

    private void showAddPictureChoiceDialog() {
        new AlertDialog.Builder(this, R.style.CustomDialog)
                .setTitle(getString(R.string.set_profile_photo))
                .setItems(R.array.pd_claim_add_photo_dialog_items_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens a system chooser for any image; item 1 goes to the camera
                        // after a permission check. Both results come back through
                        // onActivityResult.
                        if (which == 0) {
                            // dontShowLoginScreen is raised before each hand-off to another
                            // activity, and onResume lowers it again.
                            dontShowLoginScreen = true;
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent,
                                    "Select Picture"), GALLERY_PHOTO_REQUEST_CODE);
                        } else if (which == 1) {
                            dontShowLoginScreen = true;
                            startCameraIntentWithImagePath();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    private void startCameraIntentWithImagePath() {
        // Without the camera permission a request is made, and the camera starts from
        // onRequestPermissionsResult once it is granted; if it is denied, nothing further happens.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        } else {
            startCamera();
        }
    }

    private void startCamera() {
        dontShowLoginScreen = true;

        File pictureImageFolder = new File(getFilesDir(), "user_images");
        if (!pictureImageFolder.exists()) {
            pictureImageFolder.mkdirs();
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The camera writes the full-size picture to a new file in the app's files directory,
        // exposed to it through the FileProvider authority. The file is named with the current
        // millisecond time so each shot gets its own file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = FileProvider.getUriForFile(UserActivity.this, CAPTURE_IMAGE_FILE_PROVIDER_ENTERPRISE,
                new File(getFilesDir(), "nameOfFile" + System.currentTimeMillis() + ".jpg"));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.putExtra("return data", true);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful picker or camera result goes to the crop screen, and a successful crop
        // result goes on to the upload; any result other than RESULT_OK is ignored.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            startCropActivity(cameraUri);
        } else if (requestCode == GALLERY_PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null)
                startCropActivity(data.getData());
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            handleCropResult(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the camera request is handled; a grant calls startCameraIntentWithImagePath again,
        // which now passes its check and opens the camera.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dontShowLoginScreen = true;
                    startCameraIntentWithImagePath();
                }
        }
    }

    private void handleCropResult(Intent result) {
        // The progress HUD shown here is dismissed on every path: a null crop URI, an upload
        // failure, a search failure, or the end of the search results.
        kProgressHUD.show();
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            String imagePath = resultUri.getPath();
            Bitmap selectedBitmap = BitmapFactory.decodeFile(imagePath);

            // Uploads the cropped file, then on success searches the cardholders by forename and
            // surname. Taking the matching entry's fresh data, including lastPhotoUpdate, lets
            // loadImage's cache signature change so Glide fetches the photo again.
            ACTClient.setUserPhoto(cardholder.getCardHolderID(), new File(imagePath), new Callback<JsonObject>() {
                @Override
                public void success(JsonObject jsonObject, Response response) {
                    ACTClient.loadCardHoldersSearch(location, cardHolderExtra.getForename() + " " + cardHolderExtra.getSurname(), new Callback<JsonArray>() {
                        @Override
                        public void success(JsonArray jsonArray, Response response) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                CardHolderExtra holder = new Gson().fromJson(jsonArray.get(i), CardHolderExtra.class);
                                Log.i("PHOTO", "success: "+jsonArray.toString());
                                // Several people may share a name, so only the entry whose
                                // cardholder ID matches is taken; with none matching, changedPhoto
                                // stays as it was.
                                if (cardholder.getCardHolderID().intValue() == holder.getCardHolderID()) {
                                    changedPhoto = true;
                                    cardHolderExtra = new Gson().fromJson(jsonArray.get(i), CardHolderExtra.class);
                                    userReturnJson = jsonArray.get(i).toString();
                                }
                                // These run once per search result, so the HUD is dismissed and
                                // the image reloaded on every iteration. For an empty result
                                // array the dismiss after the loop takes the HUD away.
                                kProgressHUD.dismiss();
                                loadImage();

                            }
                            kProgressHUD.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            error.printStackTrace();
                            kProgressHUD.dismiss();
                        }
                    });

                }

                @Override
                public void failure(RetrofitError error) {
                    error.printStackTrace();
                    // Network failures get the connection message, and all other kinds get the
                    // generic request error.
                    if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
                        Tools.displayError(UserActivity.this, getString(R.string.unable_to_connect_act365_service));
                    } else {
                        Tools.displayError(UserActivity.this, getString(R.string.error_request));
                    }
                    kProgressHUD.dismiss();
                }
            });
        } else {
            Log.e("crop uri is"," null");
            kProgressHUD.dismiss();
        }
    }

    private void loadImage() {
        RequestOptions requestOptions;
        // Without the CARDHOLDER UPDATE permission the photo is square-cropped with a profile
        // drawable as placeholder and error, and it has no tap handler. With the permission it is
        // circle-cropped, shows a loading drawable while fetching and an add-image drawable on
        // failure, and a tap opens the photo choice dialog.
        if (!Tools.checkPermission(this, "CARDHOLDER", "UPDATE")) {
            requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.account_profile)
                    .error(R.drawable.account_profile)
                    .timeout(15000)
                    .signature(new ObjectKey("" + cardHolderExtra.getLastPhotoUpdate()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);
        } else {
            requestOptions = new RequestOptions()
                    .centerCrop()
                    .transform(new CircleCrop())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.image_add)
                    .dontAnimate()
                    .signature(new ObjectKey("" + cardHolderExtra.getLastPhotoUpdate()))
                    .timeout(15000)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddPictureChoiceDialog();
                }
            });
        }
        // The photo URL stays the same for a cardholder, so the cache key also carries the
        // signature built from lastPhotoUpdate. A new update time gives a new key and forces a
        // fresh download, while the same time reuses the disk cache. The request carries the API
        // bearer token.
        GlideUrl glideUrl = new GlideUrl(Globals.BASE_URL + "/CardHolderPhoto?cardholderId=" + cardHolderExtra.getCardHolderID(),
                new LazyHeaders.Builder()
                        .addHeader("Authorization", ACTClient.Bearer())
                        .addHeader("accept-type", "image/jpg")
                        .build());
        Glide.with(this)
                .load(glideUrl)
                .apply(requestOptions)
                .into(userImage);
    }

    private void startCropActivity(Uri uri) {
        // Crops to a fixed 1:1 ratio with a circular dim over the frame, scales the result down to
        // at most 512 by 512 pixels and saves it as JPEG.
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorAccent));
        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white));

        options.setRootViewBackgroundColor(ContextCompat.getColor(this, R.color.white));

        options.setAspectRatioOptions(0, new AspectRatio("1,1", 1f, 1f));
        options.setCircleDimmedLayer(true);

        options.withMaxResultSize(512, 512);

        // The output file in the cache directory has a fixed name, so each crop overwrites the
        // previous one; handleCropResult reads its path back from the crop result.
        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "photo" + ".jpg")))
                .withOptions(options)
                .start(this);
    }

    private void setupList() {
        // A siteId extra wins over customerId. For a site, the customer is the one owning that
        // site; for a customer, a new Site with ID 0 and the all-sites name is built for the top
        // line.
        if (getIntent().hasExtra("siteId")) {
            int siteId = getIntent().getIntExtra("siteId", -1);
            // A negative siteId, including the -1 default, skips both lookups.
            if (siteId >= 0) {
                // Setting i to the size ends the loop at the first match, like a break.
                for (int i = 0; i < Globals.sites.size(); i++) {
                    if (Globals.sites.get(i).getID().intValue() == siteId) {
                        selectedSite = Globals.sites.get(i);
                        i = Globals.sites.size();
                    }
                }
                for (int i = 0; i < Globals.customers.size(); i++) {
                    if (Globals.customers.get(i).getID().intValue() == selectedSite.getCustomerID().intValue()) {
                        selectedCustomer = Globals.customers.get(i);
                        i = Globals.customers.size();
                    }
                }
            }

        } else if (getIntent().hasExtra("customerId")) {
            int customerId = getIntent().getIntExtra("customerId", -1);
            for (int i = 0; i < Globals.customers.size(); i++) {
                if (Globals.customers.get(i).getID().intValue() == customerId) {
                    selectedCustomer = Globals.customers.get(i);
                    i = Globals.customers.size();
                }
            }

            selectedSite = new Site();
            selectedSite.setID(0);
            selectedSite.setName(getString(R.string.all_sites));
        }

        if (selectedSite != null)
            toolbarTopText.setText(selectedSite.getName());
        else
            toolbarTopText.setText("");

        if (selectedCustomer != null)
            toolbarBottomText.setText(selectedCustomer.getName());
        else
            toolbarBottomText.setText("");

        // A fresh list and adapter are made on each run, so a rebuild from finishedLogging starts
        // empty at page 0.
        events = new ArrayList<>();

        adapter = new EventsRecyclerAdapter();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        eventsList.setLayoutManager(layoutManager);
        eventsList.setItemAnimator(new DefaultItemAnimator());
        eventsList.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // 24 events per page; a listener from an earlier run of setupList is taken off first
        eventsList.removeOnScrollListener(onScrollListener);
        // When the listener sees the end of the list, the next page is asked for; loadEvents
        // ignores the call while a request is in flight.
        onScrollListener = new InfiniteScrollListener(24, (LinearLayoutManager) layoutManager) {
            @Override
            public void onScrolledToEnd(int firstVisibleItemPosition) {
                loadEvents(currentPage);
            }
        };
        eventsList.addOnScrollListener(onScrollListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting loading lets the refresh start even while another page is pending;
                // that older request then finds lastRequest moved on and drops its answer.
                currentPage = 0;
                loading = false;
                loadEvents(0);
            }
        });

        loadEvents(currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dontShowLoginScreen = false;
    }

    /**
     * The parameter shadows the field: it names the page to fetch, while the field is the next
     * page to ask for. For example, page 0 returns 24 events, currentPage becomes 1 and the list
     * shows 24 rows plus the loading row. Then page 1 returns 10, loadMore turns false, the
     * listener is removed and the list shows 34 rows.
     */
    private void loadEvents(int currentPage) {
        if (!loading) {

            loading = true;
            final int page = currentPage;
            final int request = ++lastRequest;

            ACTClient.loadUserEventsPage(location, cardholder.getCardHolderID().intValue(), currentPage, new Callback<JsonArray>() {
                @Override
                public void success(JsonArray jsonArray, Response response) {
                    // An answer to a superseded request changes nothing, not even the loading
                    // flag, which the newer request owns.
                    if (request != lastRequest)
                        return;
                    log.d("EVENTS", jsonArray + "");
                    // The first page replaces the list, which is how a refresh drops older
                    // entries, and lets paging go on even after a short last page ended it.
                    if (page == 0) {
                        events = new ArrayList<>();
                        loadMore = true;
                        // Removing before adding keeps the listener attached only once, whether or
                        // not a short page had taken it off.
                        eventsList.removeOnScrollListener(onScrollListener);
                        eventsList.addOnScrollListener(onScrollListener);
                    }

                    // a short page means there is nothing more to load
                    if (jsonArray.size() < 24) {
                        loadMore = false;
                        eventsList.removeOnScrollListener(onScrollListener);
                    }

                    for (int i = 0; i < jsonArray.size(); i++) {
                        Event event = new Gson().fromJson(jsonArray.get(i), Event.class);
                        events.add(event);
                    }

                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    UserActivity.this.currentPage++;
                    loading = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    if (request != lastRequest)
                        return;
                    refreshLayout.setRefreshing(false);
                    Tools.displayError(UserActivity.this, getString(R.string.error_events_list));
                    error.printStackTrace();
                    loading = false;
                }
            });
        }
    }

    @Override
    public void finishedLogging() {
        super.finishedLogging();
        currentPage = 0;
        setupList();
    }

    /**
     * Adapter over the activity's events list. While loadMore is true there is one row past the
     * last event, drawn with the same item layout but with placeholders and the loading panel.
     */
    public class EventsRecyclerAdapter extends RecyclerView.Adapter<EventsRecyclerAdapter.EventsViewHolder> {
        private static final String EVENT_JSON = "eventJson";
        private static final String IS_EVENT = "isEvent";
        /**
         * View type of that trailing row; onCreateViewHolder ignores it and inflates the same
         * layout for every row.
         */
        final int PROGRESS = 9090;

        public class EventsViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_recent_event_header)
            TextView recentHeaderText;

            @BindView(R.id.text_view_site_name)
            TextView siteName;
            @BindView(R.id.text_view_customer_name)
            TextView customerName;
            @BindView(R.id.text_view_fault)
            TextView fault;
            @BindView(R.id.text_view_time)
            TextView time;
            @BindView(R.id.text_view_date)
            TextView date;
            @BindView(R.id.event_image)
            ImageView eventImage;
            @BindView(R.id.event_camera_overlay)
            ImageView cameraOverlay;
            @BindView(R.id.relative_layout_card)
            RelativeLayout card;
            @BindView(R.id.rl_header)
            RelativeLayout header;
            @BindView(R.id.rl_loading)
            RelativeLayout loading;

            public EventsViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        public EventsRecyclerAdapter() {
        }

        @Override
        public EventsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_item_event, parent, false);

            return new EventsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final EventsViewHolder holder, final int position) {

            // Position events.size() exists only while loadMore adds the extra row; that row hides
            // its header and shows the loading panel.
            if (position == events.size()) {
                holder.date.setText(getString(R.string.placeholder));
                holder.time.setText(getString(R.string.placeholder));
                holder.customerName.setText(getString(R.string.placeholder));
                holder.siteName.setText(getString(R.string.placeholder));
                holder.fault.setText(getString(R.string.placeholder));
                holder.header.setVisibility(View.GONE);
                holder.loading.setVisibility(View.VISIBLE);
            } else {
                final Event tempEvent = events.get(position);
                holder.loading.setVisibility(View.GONE);
                Site tempSite = null;
                // Looks up the event's site in the global list, which decides below whether a
                // click may open the footage.
                for (int j = 0; j < Globals.sites.size(); j++)
                    if (tempEvent.getSiteID().intValue() == Globals.sites.get(j).getID().intValue()) {
                        tempSite = Globals.sites.get(j);
                        j = Globals.sites.size();
                    }
                if (tempSite != null)
                    for (int j = 0; j < Globals.customers.size(); j++)
                        if (Globals.customers.get(j).getID().intValue() == tempSite.getCustomerID().intValue()) {
                            Customer customer = Globals.customers.get(j);
                            j = Globals.customers.size();
                        }

                // Rows are grouped by day. The first row shows the header with the recent-events
                // text, and a later row shows a header without that text only when the first ten
                // characters of its time differ from the previous event's. Equal prefixes hide the
                // header.
                if (position == 0) {
                    holder.header.setVisibility(View.VISIBLE);
                    holder.recentHeaderText.setVisibility(View.VISIBLE);
                } else {
                    String firstDate = events.get(position).getTime().substring(0, 10);
                    String secondDate = events.get(position - 1).getTime().substring(0, 10);
                    if (firstDate.equals(secondDate))
                        holder.header.setVisibility(View.GONE);
                    else {
                        holder.header.setVisibility(View.VISIBLE);
                        holder.recentHeaderText.setVisibility(View.GONE);
                    }
                }
                // getLocation must not be null here; an empty location keeps the row's space with
                // INVISIBLE rather than collapsing it.
                if (tempEvent.getLocation().length() > 0) {
                    holder.siteName.setText(tempEvent.getLocation());
                    holder.siteName.setVisibility(View.VISIBLE);
                } else
                    holder.siteName.setVisibility(View.INVISIBLE);

                if (tempEvent.getCardHolder() != null && !tempEvent.getCardHolder().trim().equals("")) {
                    holder.customerName.setText(tempEvent.getCardHolder());
                    holder.customerName.setVisibility(View.VISIBLE);
                } else
                    holder.customerName.setVisibility(View.GONE);
                holder.customerName.setVisibility(View.GONE);

                holder.eventImage.setImageResource(tempEvent.getEventRes());

                String timeRes = Tools.getTimeString(tempEvent.getTime());
                holder.time.setText(timeRes);

                String dateRes = Tools.getDateString(tempEvent.getTime());
                holder.date.setText(dateRes);

                holder.fault.setText(tempEvent.getEvent());

                // Only events with footage get the camera overlay and a click handler, and a
                // recycled row that had footage before is made unclickable again. The click opens
                // VideoActivity with the event as JSON only when the site was found above.
                if (tempEvent.getFootageList().size() > 0) {
                    holder.card.setClickable(true);
                    holder.cameraOverlay.setVisibility(View.VISIBLE);
                    final Site finalTempSite = tempSite;
                    holder.card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (finalTempSite != null) {
                                log.i("Clicked position: " + position);
                                Intent intent = new Intent(UserActivity.this, VideoActivity.class);
                                intent.putExtra(EVENT_JSON, new Gson().toJson(tempEvent, Event.class));
                                intent.putExtra(IS_EVENT, true);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    holder.card.setClickable(false);
                    holder.cameraOverlay.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return (position == events.size()) ? PROGRESS : super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // Besides giving the count, sets the list background: white when any row is shown,
            // including the lone loading row, and transparent when there are none. Before
            // setupList runs, events is null and the count is 0.
            if (events == null) {
                eventsList.setBackgroundColor(Color.TRANSPARENT);
                return 0;
            } else if (loadMore) {
                eventsList.setBackgroundColor(Color.WHITE);
                return events.size() + 1;
            } else {
                if (events.size() > 0)
                    eventsList.setBackgroundColor(Color.WHITE);
                else
                    eventsList.setBackgroundColor(Color.TRANSPARENT);
                return events.size();
            }
        }
    }

    @Override
    protected void onDestroy() {
        ((ActApplication) getApplication()).dontRX = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With a changed photo the caller gets RESULT_OK, a changed_photo flag and the current
        // cardHolderExtra as JSON, and the activity finishes; otherwise back behaves as usual.
        if (changedPhoto) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);

            returnIntent.putExtra("changed_photo", true);
            userReturnJson = new Gson().toJson(cardHolderExtra, CardHolderExtra.class);
            returnIntent.putExtra("userJson", userReturnJson);

            finish();
        } else
            super.onBackPressed();
    }
}
