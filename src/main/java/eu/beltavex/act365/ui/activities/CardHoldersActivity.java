/*
 * Shows a pageable, searchable list of cardholders for one customer, either for one site or for
 * all of that customer's sites, and lets the user open a cardholder or switch their access.
 * setUpList resolves the customer and site from the intent extras and the global lists, wires
 * search, clear, pull to refresh and scroll, and starts the first fetch. loadCardholders fetches a
 * page of cardholders and then the matching page of extras, and the inner adapter draws the rows
 * from the shared activity lists. Flipping a row's switch goes through a PIN screen, and
 * onActivityResult sends the access change and then patches the row in place. Returning from a
 * cardholder's screen with a new photo makes the adapter load that photo again.
 */
package eu.beltavex.act365.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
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
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.CardHolder;
import eu.beltavex.act365.api.models.CardHolderExtra;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.ui.widgets.ClearableEditText;
import eu.beltavex.act365.ui.widgets.EndlessScrollListener;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity owns all list state, and the inner adapter reads the activity's fields on every
 * call, so the fields can be swapped for new lists without handing them to the adapter.
 */
public class CardHoldersActivity extends BaseActivity {

    /**
     * Rows in display order; page fetches append to this list and a page 0 fetch replaces it.
     */
    private ArrayList<CardHolder> cardHolders;

    /**
     * Extras are matched to cardholders by cardholder ID, not by index, so the two lists may
     * differ in length and order.
     */
    private ArrayList<CardHolderExtra> cardHoldersExtra;

    private CardHoldersListAdapter adapter;

    /**
     * The next page to request; it goes up by one after each page that arrives, so page 0 is
     * followed by 1, 2 and so on.
     */
    private int currentPage = 0;

    /**
     * Stays true until a page comes back with fewer than 24 rows; while true the adapter adds a
     * loading footer row and scroll fetches are allowed.
     */
    private boolean loadMore = true;

    /**
     * Set while a fetch is running; scroll fetches are dropped while it is set, but a page 0 fetch
     * still starts.
     */
    private boolean loading = false;

    /**
     * Counts the fetches started. A fetch that is no longer the latest drops its answer, so an
     * older page never lands in the list a later fetch started.
     */
    private int lastFetch = 0;

    /**
     * Trimmed search text sent with every page request; an empty string means no filter.
     */
    private String searchTerm = "";

    @BindView(R.id.list_view_card_holders)
    ListView cardHoldersList;

    @BindView(R.id.swipe_refresh_layout_card_holders)
    SwipeRefreshLayout cardHoldersRefresh;

    @BindView(R.id.toolbar_top_text)
    TextView toolbarTopText;

    @BindView(R.id.toolbar_bottom_text)
    TextView toolbarBottomText;

    @BindView(R.id.search_view_card_holder)
    ClearableEditText holderSearchView;

    @BindView(R.id.no_cardholders_message)
    TextView noCardholddersMessage;

    /**
     * Either a site from the global list or a made-up site with ID 0 that stands for all of the
     * customer's sites.
     */
    private Site selectedSite;

    private Customer selectedCustomer;

    private InfiniteScrollListener onScrollListener;

    private final int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_holders);

        ButterKnife.bind(this);

        // When the data is not yet available, the list is set up later from finishedLogging.
        if (dataAvailable()) {
            setUpList();
        }

    }

    private void setUpList() {
        // A siteId extra takes precedence; the customer is then worked out from that site rather
        // than read from the intent.
        if (getIntent().hasExtra("siteId")) {
            int siteId = getIntent().getIntExtra("siteId", -1);
            if (siteId >= 0) {
                for (int i = 0; i < Globals.sites.size(); i++) {
                    if (Globals.sites.get(i).getID() == siteId) {
                        selectedSite = Globals.sites.get(i);
                        // Setting the index to the size ends the loop after the first match.
                        i = Globals.sites.size();
                    }
                }
                for (int i = 0; i < Globals.customers.size(); i++) {
                    // Compares the int values of both IDs, so boxed IDs with equal values match.
                    if (Globals.customers.get(i).getID().intValue() == selectedSite.getCustomerID().intValue()) {
                        selectedCustomer = Globals.customers.get(i);
                        i = Globals.customers.size();
                    }
                }
            }
        } else if (getIntent().hasExtra("customerId")) {
            // A missing customerId extra gives -1, and no customer in the list is then selected.
            int customerId = getIntent().getIntExtra("customerId", -1);
            for (int i = 0; i < Globals.customers.size(); i++) {
                if (Globals.customers.get(i).getID() == customerId) {
                    selectedCustomer = Globals.customers.get(i);
                    i = Globals.customers.size();
                }
            }
            // A site with ID 0 stands for all sites: it is sent as the site ID on every page
            // request, and the item click passes a siteId on only when the ID is above 0.
            selectedSite = new Site();
            selectedSite.setID(0);
            selectedSite.setName(getString(R.string.all_sites));
        }

        // Empty toolbar text rather than stale text when no site or customer was found.
        if (selectedSite != null) {
            toolbarTopText.setText(selectedSite.getName());
        } else {
            toolbarTopText.setText("");
        }
        if (selectedCustomer != null) {
            toolbarBottomText.setText(selectedCustomer.getName());
        } else {
            toolbarBottomText.setText("");
        }

        holderSearchView.setHint(R.string.search_cardholders);

        holderSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search key is handled; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search = holderSearchView.getText().toString();
                    searchTerm = search.trim();
                    // Both the window mode and the input method manager are set, so the keyboard
                    // closes now and stays hidden.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(holderSearchView.getWindowToken(), 0);
                    holderSearchView.clearFocus();
                    // A search always starts at page 0, which clears the current rows and cancels
                    // any fetch in flight.
                    loadCardholders(0);
                    handled = true;
                }
                return handled;
            }
        });

        holderSearchView.setCustomEventListener(new ClearableEditText.OnClearedListener() {
            @Override
            public void onEvent() {
                // Clearing the field drops the filter and reloads the whole list from page 0.
                searchTerm = "";
                loadCardholders(0);
            }
        });


        cardHolders = new ArrayList<>();

        cardHoldersExtra = new ArrayList<>();

        // The layout passed here is not used for rows, since getView inflates its own row layout.
        adapter = new CardHoldersListAdapter(this, R.layout.list_item_single_line);

        cardHoldersList.setAdapter(adapter);

        cardHoldersRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh clears the filter, but the text typed into the search field stays as
                // it was.
                searchTerm = "";
                loading = false;
                // loadCardholders already resets the lists, page and footer flag, and starts the
                // request; the lines after it reset the same fields again and attach a new scroll
                // listener.
                loadCardholders(0);
                loadMore = true;
                currentPage = 0;
                cardHolders = new ArrayList<>();

                cardHoldersExtra = new ArrayList<>();

                cardHoldersList.setOnScrollListener(new EndlessScrollListener(5, 1) {
                    @Override
                    public boolean onLoadMore(int page, int totalItemsCount) {
                        // A scroll that reaches the end of the list fetches currentPage only while
                        // more pages may exist; loadCardholders itself drops the call if a fetch
                        // is still running.
                        if (loadMore) {
                            loadCardholders(currentPage);
                        }
                        // Returns false in every case; the page to fetch comes from currentPage,
                        // not from the page argument.
                        return false;
                    }
                });
            }
        });

        // The first fetch starts before the scroll listener is attached.
        loadCardholders(0);

        cardHoldersList.setOnScrollListener(new EndlessScrollListener(5, 1) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (loadMore) {
                    loadCardholders(currentPage);
                }
                return false;
            }
        });

        cardHoldersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("ONCLICK", "onItemClick: " + position + "");
                // the loading footer row has no cardholder behind it
                if (position >= cardHolders.size()) {
                    return;
                }
                // The position indexes cardHolders directly, since the adapter has no header rows.
                final CardHolder cardHolder = cardHolders.get(position);

                CardHolderExtra cardHolderExtra = null;

                // The first extra with the same cardholder ID is used; a cardholder whose extras
                // did not load is opened without them.
                for (int i = 0; i < cardHoldersExtra.size(); i++) {
                    if (cardHoldersExtra.get(i).getCardHolderID() == cardHolder.getCardHolderID()) {
                        cardHolderExtra = cardHoldersExtra.get(i);
                        break;
                    }
                }

                Intent viewUser = new Intent(CardHoldersActivity.this, UserActivity.class);

                // The cardholder and its extras are sent as JSON strings, so the next screen gets
                // copies and not the objects held in these lists.
                viewUser.putExtra("cardholder", new Gson().toJson(cardHolder, CardHolder.class));
                if (cardHolderExtra != null) {
                    viewUser.putExtra("cardHolderExtra", new Gson().toJson(cardHolderExtra, CardHolderExtra.class));
                }
                if (selectedCustomer != null) {
                    viewUser.putExtra("customerId", selectedCustomer.getID());
                }
                if (selectedSite != null && selectedSite.getID() > 0) {
                    viewUser.putExtra("siteId", selectedSite.getID());
                }
                // Request code 5567 is matched in onActivityResult, where a changed photo is
                // written back into cardHoldersExtra.
                startActivityForResult(viewUser, 5567);
            }
        });
    }

    /**
     * Fetches one page of cardholders and then the matching page of extras. The loading flag lets
     * only one scroll fetch run at a time, so scroll calls made while a fetch is running are
     * dropped, not queued. Page 0 starts a new list; any other page appends. A page 0 fetch from
     * search, clear or refresh always starts, and the fetch it replaces drops its answer.
     */
    private void loadCardholders(int page) {
        // A scroll fetch starts only when no fetch is running; page 0 always starts. For example,
        // two quick scroll calls at page 2 send one request, and the second call does nothing.
        if (!loading || page == 0) {
            // The status text reads as searching when a filter is set and as loading otherwise.
            if (searchTerm != null && searchTerm.length() > 0) {
                noCardholddersMessage.setText(getString(R.string.searching));
            } else {
                noCardholddersMessage.setText(getString(R.string.loading_dot));
            }
            loading = true;
            // Each fetch takes its own number; each callback compares it with lastFetch, so after
            // a search during a scroll fetch only the search's answer is used.
            final int fetch = ++lastFetch;
            // Resetting here, before the request, means the list shows nothing from an earlier
            // search or customer once the new page arrives, and its later pages load again.
            if (page == 0) {
                loadMore = true;
                cardHolders = new ArrayList<>();

                cardHoldersExtra = new ArrayList<>();

                currentPage = 0;
                // The adapter is told right away, so the old rows vanish and only the loading
                // footer shows while page 0 is on its way.
                adapter.notifyDataSetChanged();
            }

            // Requires both selectedCustomer and selectedSite to be set, since their IDs go into
            // the request.
            ACTClient.loadCardHoldersPage(location, selectedCustomer.getID(), selectedSite.getID(), page, searchTerm, new Callback<JsonArray>() {
                @Override
                public void success(JsonArray jsonElements, Response response) {
                    // An answer from a fetch that a later one replaced is ignored, and the later
                    // fetch owns the loading flag.
                    if (fetch != lastFetch) {
                        return;
                    }
                    log.i("Got Users: " + jsonElements);
                    // Cardholders are held here until their extras arrive, so the rows and their
                    // extras are added to the lists together.
                    final List<CardHolder> tempCardholders = new ArrayList<>();
                    Gson gson = new Gson();
                    if (jsonElements.size() > 0) {
                        for (int i = 0; i < jsonElements.size(); i++) {
                            CardHolder cardHolder = gson.fromJson(jsonElements.get(i), CardHolder.class);
                            tempCardholders.add(cardHolder);
                        }
                    } else {
                        // Set on any empty page, including a later page whose earlier rows are
                        // still in the list.
                        noCardholddersMessage.setText(getString(R.string.no_cardholders_found));
                    }
                    // a short page means there is nothing more to load
                    if (jsonElements.size() < 24) {
                        // loadMore turns false before the rows are added; the footer row then goes
                        // away, and getCount counts only the real rows.
                        loadMore = false;
                        adapter.notifyDataSetChanged();
                    }

                    // Same customer, site, page and search as the cardholder request, so the
                    // extras cover the same rows.
                    ACTClient.loadCardHoldersExtraPage(location, selectedCustomer.getID(), selectedSite.getID(), page, searchTerm, new Callback<JsonArray>() {
                        @Override
                        public void success(JsonArray jsonElements, Response response) {
                            // The lists and the adapter are changed on the UI thread, where
                            // getView reads them.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again here, since a newer fetch may start while the
                                    // extras request is running.
                                    if (fetch != lastFetch) {
                                        return;
                                    }
                                    Gson gson = new Gson();

                                    List<CardHolderExtra> temp = new ArrayList<>();

                                    Log.i("CardHolders", "run: Adding the users");

                                    if (jsonElements.size() > 0) {
                                        for (int i = 0; i < jsonElements.size(); i++) {
                                            CardHolderExtra cardHolderExtra = gson.fromJson(jsonElements.get(i), CardHolderExtra.class);
                                            temp.add(cardHolderExtra);
                                        }
                                    }


                                    cardHolders.addAll(tempCardholders);

                                    // Extras are appended, so lookups by ID find extras from every
                                    // loaded page.
                                    cardHoldersExtra.addAll(temp);

                                    Log.i("CardHolders", "run: Added the users");

                                    adapter.notifyDataSetChanged();

                                    cardHoldersRefresh.setRefreshing(false);

                                    // Clearing loading only after the rows are added keeps a
                                    // scroll during this fetch from asking for the same page
                                    // twice.
                                    loading = false;

                                    // For example, after page 0 arrives currentPage is 1, so the
                                    // next scroll asks for page 1.
                                    currentPage++;
                                }
                            });

                        }

                        // The page's cardholders are still shown, without their extras, and the
                        // page advances, so the next scroll moves on to the following page.
                        @Override
                        public void failure(RetrofitError error) {
                            // A replaced fetch leaves the lists and the loading flag alone.
                            if (fetch != lastFetch) {
                                return;
                            }
                            cardHolders.addAll(tempCardholders);
                            adapter.notifyDataSetChanged();
                            cardHoldersRefresh.setRefreshing(false);
                            Tools.displayError(CardHoldersActivity.this, getString(R.string.error_retriving_cardholders));
                            error.printStackTrace();
                            loading = false;
                            currentPage++;
                        }
                    });


                }

                @Override
                public void failure(RetrofitError error) {
                    // The page does not advance here, so the next scroll asks for the same page
                    // again.
                    if (fetch != lastFetch) {
                        return;
                    }
                    Tools.displayError(CardHoldersActivity.this, getString(R.string.error_retriving_cardholders));
                    error.printStackTrace();
                    loading = false;
                    // Stops the pull-to-refresh spinner even though no rows were added.
                    cardHoldersRefresh.setRefreshing(false);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 4242 is the PIN screen started by a row's switch, and 5567 is the cardholder
        // screen started by a row click.
        if (resultCode == RESULT_OK) {
            //PIN Entry
            if (requestCode == 4242) {
                kProgressHUD.show();
                // The access change uses the cardholder ID and the new switch state that the PIN
                // screen returns in its result.
                ACTClient.changeAccess(location, data.getIntExtra("cardholderId", -1), data.getBooleanExtra("isChecked", false), new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, Response response) {
                        // The server's answer decides the stored state, so the row shows what the
                        // server holds and not just what the switch asked for.
                        CardHolder cardholder = new Gson().fromJson(jsonObject, CardHolder.class);
                        // The row is found by cardholder ID, since a reload in the meantime can
                        // move or drop the row the switch was flipped on.
                        for (int i = 0; i < cardHolders.size(); i++) {
                            if (cardHolders.get(i).getCardHolderID() == data.getIntExtra("cardholderId", -1)) {
                                // Every row with that ID is updated; there is no break after the
                                // first match.
                                cardHolders.get(i).setEnabled(cardholder.getEnabled());
                            }
                        }
                        kProgressHUD.dismiss();
                        Tools.displayMessage(CardHoldersActivity.this, getString(R.string.success));
                        // Redrawing sets each switch from the stored enabled value, so the switch
                        // shows the server's answer.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        kProgressHUD.dismiss();
                        // Redrawing after a failed request sets the switch back to the stored
                        // state, which was not changed.
                        adapter.notifyDataSetChanged();
                        Tools.displayError(CardHoldersActivity.this, getString(R.string.error_request));
                    }
                });
            } else if (requestCode == 5567) {
                if (data.getBooleanExtra("changed_photo", false)) {
                    Log.i("PHOTO", "onActivityResult: Changed Photo");

                    // The returned user JSON supplies the cardholder ID and the new photo
                    // timestamp.
                    CardHolderExtra extra = new Gson().fromJson(data.getStringExtra("userJson"), CardHolderExtra.class);

                    for (int i = 0; i < cardHoldersExtra.size(); i++) {
                        if (cardHoldersExtra.get(i).getCardHolderID() == extra.getCardHolderID()) {
                            // Only extras already in the list are updated; a cardholder with no
                            // loaded extras keeps the default image.
                            cardHoldersExtra.get(i).setHasPhoto(true);
                            cardHoldersExtra.get(i).setLastPhotoUpdate(extra.getLastPhotoUpdate());
                        }
                    }

                    // The new timestamp changes both the photo URL and the Glide signature, so the
                    // row fetches the new photo and does not show the cached one.
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 4242) {
            // The PIN screen was left without a PIN, so the flipped switch goes back to the
            // cardholder's stored state.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        log.d("Back pressed");
        super.onBackPressed();
    }

    /**
     * Serves rows from the activity's cardHolders and cardHoldersExtra fields and never from
     * ArrayAdapter's own item storage, so the superclass item list stays empty.
     */
    class CardHoldersListAdapter extends ArrayAdapter<CardHolder> {

        public CardHoldersListAdapter(Context context, int layoutID) {
            super(context, layoutID);

            Map<String, String> glideHeaders = new HashMap<>();
            glideHeaders.put("Authorization", ACTClient.Bearer());
            glideHeaders.put("accept-type", "image/jpg");
        }

        @Override
        public int getCount() {

            // A null list counts as empty; the rows are always counted from the activity's current
            // list.
            if (cardHolders == null) {
                cardHoldersList.setBackgroundColor(Color.TRANSPARENT);
                return 0;
            } else if (loadMore) {
                // The list is white when it has rows or a footer to show, and transparent when it
                // has no rows at all.
                cardHoldersList.setBackgroundColor(Color.WHITE);
                // one extra row for the loading footer
                return cardHolders.size() + 1;
            } else if (cardHolders.size() == 0) {
                cardHoldersList.setBackgroundColor(Color.TRANSPARENT);
            } else {
                cardHoldersList.setBackgroundColor(Color.WHITE);
            }

            // With loadMore false there is no footer; for example, a final page of 10 rows gives a
            // count of 10.
            return cardHolders.size();
        }

        @Override
        public CardHolder getItem(int position) {
            // The footer position past the last cardholder gives null, which getView handles
            // before it uses the item.
            if (position >= cardHolders.size()) {
                return null;
            }

            return cardHolders.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Null for the footer row; the footer check below returns before any cardholder field
            // is read.
            final CardHolder cardHolder = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_cardholder, parent, false);
            }

            final ImageView profileImage = (ImageView) convertView.findViewById(R.id.civ_user_profile_image);

            TextView lineText = (TextView) convertView.findViewById(R.id.text_view_line_text);

            TextView status = (TextView) convertView.findViewById(R.id.text_view_status);

            SwitchCompat switchCompat = (SwitchCompat) convertView.findViewById(R.id.switch_compat_access_granted);

            // The listener is removed before the recycled switch is set, so setting its state for
            // a new row does not start the PIN screen.
            switchCompat.setOnCheckedChangeListener(null);

            CardHolderExtra cardHolderExtra = null;

            RelativeLayout contents = (RelativeLayout) convertView.findViewById(R.id.rl_contents);
            RelativeLayout loadingContainer = (RelativeLayout) convertView.findViewById(R.id.rl_loading);

            // For example, with 24 rows loaded and loadMore true, position 24 is the footer; it
            // shows the loading view and returns at once.
            if (loadMore && cardHolders.size() == position) {
                contents.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);

                return convertView;
            }

            // Without the block permission the switch is hidden and a lock icon shows the access
            // state instead; with it, the switch shows the state.
            if (!Tools.checkPermission(CardHoldersActivity.this, "CARDHOLDER", "BLOCK")) {
                switchCompat.setEnabled(false);
                switchCompat.setVisibility(View.GONE);

                ImageView lockView = (ImageView) convertView.findViewById(R.id.iv_user_disabled);
                lockView.setVisibility(View.VISIBLE);
                if (cardHolder.getEnabled()) {
                    lockView.setImageResource(R.drawable.unlocked);
                } else {
                    lockView.setImageResource(R.drawable.locked);
                }
            } else {
                switchCompat.setEnabled(true);
                switchCompat.setVisibility(View.VISIBLE);

                ((ImageView) convertView.findViewById(R.id.iv_user_disabled)).setVisibility(View.GONE);
            }


            // Keeps the last extra whose ID matches; the loop runs over every extra and does not
            // stop at the first match.
            for (int i = 0; i < cardHoldersExtra.size(); i++) {
                if (cardHolder != null) {
                    if (cardHoldersExtra.get(i).getCardHolderID() == cardHolder.getCardHolderID()) {
                        cardHolderExtra = cardHoldersExtra.get(i);
                    }
                }
            }


            // A photo is requested only when the extras say one exists; otherwise a fixed image is
            // shown.
            if (cardHolderExtra != null && cardHolderExtra.isHasPhoto()) {

                OkHttpClient client = new OkHttpClient();

                client.interceptors().add(new Interceptor() {
                    @Override
                    public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                        final Request request = chain.request();
                        final Request.Builder builder =
                                request.newBuilder()
                                        .addHeader("Authorization", ACTClient.Bearer())
                                        .addHeader("accept-type", "image/jpg");

                        final Request newRequest = builder.build();
                        return chain.proceed(newRequest);
                    }
                });

                String url = Globals.BASE_URL + "/CardHolderPhotoThumbnail?cardholderId=" + cardHolder.getCardHolderID();

                Log.i("GLIDE", "getView: URL: " + url);

                // The last photo update time is added to the URL and used as the signature, so a
                // new photo gives a new cache key while the same photo is served from cache.
                GlideUrl glideUrl = new GlideUrl(Globals.BASE_URL
                        + "/CardHolderPhotoThumbnail?cardholderId="
                        + cardHolder.getCardHolderID()
                        + "&timestamp="
                        + cardHolderExtra.getLastPhotoUpdate(),
                        new LazyHeaders.Builder()
                                .addHeader("Authorization", ACTClient.Bearer())
                                .addHeader("accept-type", "image/jpg")
                                .build());

                RequestOptions options;

                // Users without update permission get a square crop with a plain profile image as
                // fallback; users with it get a circle crop and an add-image error picture.
                if (!Tools.checkPermission(CardHoldersActivity.this, "CARDHOLDER", "UPDATE")) {
                    options = new RequestOptions()
                            .centerCrop()
                            .timeout(10000)
                            .placeholder(R.drawable.account_profile)
                            .error(R.drawable.account_profile)
                            .signature(new ObjectKey("" + cardHolderExtra.getLastPhotoUpdate()))
                            .timeout(15000)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH);
                } else {
                    options = new RequestOptions()
                            .centerCrop()
                            .timeout(10000)
                            .transform(new CircleCrop())
                            .placeholder(R.drawable.loading)
                            .error(R.drawable.image_add)
                            .signature(new ObjectKey("" + cardHolderExtra.getLastPhotoUpdate()))
                            .timeout(15000)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH);
                }

                // Glide is tied to this activity, so its requests follow the activity's lifecycle.
                Glide.with(CardHoldersActivity.this)
                        .load(glideUrl)
                        .apply(options)
                        .into(profileImage);
            } else {
                // With no photo, users who may update cardholders see an add-image picture and all
                // others see a plain profile picture.
                if (!Tools.checkPermission(CardHoldersActivity.this, "CARDHOLDER", "UPDATE")) {
                    Glide.with(CardHoldersActivity.this)
                            .load(R.drawable.account_profile)
                            .into(profileImage);
                } else {
                    Glide.with(CardHoldersActivity.this)
                            .load(R.drawable.image_add)
                            .into(profileImage);
                }
            }


            // Set visible again because a recycled view may come from the footer row, which hid
            // the contents.
            contents.setVisibility(View.VISIBLE);

            lineText.setText(cardHolder.getCardHolder());
            lineText.setTextColor(ContextCompat.getColor(CardHoldersActivity.this, R.color.black));
            // The status line and its color show whether the cardholder is currently on site.
            if (cardHolder.getCurrentlyOnSite()) {
                status.setText(R.string.currently_on_site);
                status.setTextColor(ContextCompat.getColor(CardHoldersActivity.this, R.color.button_pink));
            } else {
                status.setText(R.string.not_on_site);
                status.setTextColor(ContextCompat.getColor(CardHoldersActivity.this, R.color.colorPrimary));
            }

            // Hides the loading view a recycled footer view may still show.
            loadingContainer.setVisibility(View.GONE);

            // Set while no listener is attached, so only a change made by the user starts the PIN
            // screen.
            switchCompat.setChecked(cardHolder.getEnabled());
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch is not sent to the server here; the PIN screen's result in
                    // onActivityResult makes the request, and a cancel redraws the switch to its
                    // stored state.
                    Intent enterPin = new Intent(CardHoldersActivity.this, EnterPinActivity.class);

                    Bundle b = new Bundle();

                    b.putInt("cardholderId", cardHolder.getCardHolderID());
                    // The position is sent along, but onActivityResult finds the row by cardholder
                    // ID.
                    b.putInt("position", position);
                    b.putBoolean("isChecked", isChecked);
                    enterPin.putExtras(b);
                    // The bundle is passed both as extras and as the start options.
                    startActivityForResult(enterPin, 4242, b);
                }
            });

            return convertView;
        }
    }

    @Override
    public void finishedLogging() {
        // Sets up the list once the base activity reports it has finished, the path taken when
        // onCreate found no data available.
        super.finishedLogging();
        setUpList();
    }

    @Override
    protected void onDestroy() {
        log.i("************************************************************************************************************************************************************************************");
        log.i("ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY");
        log.i("ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY");
        log.i("ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY");
        log.i("ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY");
        log.i("ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY");
        log.i("ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY");
        log.i("ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY");
        log.i("ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY");
        log.i("ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY, ON_DESTROY");
        log.i("************************************************************************************************************************************************************************************");
        // The log banners only mark the destroy in the log; the superclass call still runs last.
        super.onDestroy();
    }
}
