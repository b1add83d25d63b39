/*
 * Shows the muster list for one site, or for all of a customer's sites, and reloads it from the
 * server every 30 seconds while the screen is in the foreground. setupList picks the customer and
 * site from the intent extras and the shared Globals lists. It runs in onCreate when that data is
 * ready, and otherwise in finishedLogging. loadPeople needs those selections, so it must only run
 * after setupList. Each load replaces the people field, and the inner adapter reads that field
 * directly, so notifyDataSetChanged is enough to redraw. The paused and loading flags, with one
 * shared Handler and Runnable, keep list loads from overlapping.
 */
package eu.beltavex.act365.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.MusterItem;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MusterActivity extends BaseActivity {

    @BindView(R.id.list_view_people)
    ListView peopleList;

    @BindView(R.id.toolbar_top_text)
    TextView toolbarTopText;

    @BindView(R.id.toolbar_bottom_text)
    TextView toolbarBottomText;

    /**
     * Text shown while the list is empty. It is set to a loading message when a request starts and
     * to a no-users message when it ends.
     */
    @BindView(R.id.tv_no_data)
    TextView tvNoData;

    /**
     * Current muster rows. Each successful load assigns a new list rather than filling the old
     * one, and the adapter always reads whatever this field holds.
     */
    private ArrayList<MusterItem> people;

    /**
     * Chosen by setupList. loadPeople sends both IDs to the server, so it must not run before
     * setupList.
     */
    private Customer selectedCustomer;
    private Site selectedSite;
    /**
     * Intent extra keys. When both are present, the site ID wins over the customer ID.
     */
    private static final String SITE_ID = "siteId";
    private static final String CUSTOMER_ID = "customerId";

    private PeopleListAdapter adapter;

    private SwipeRefreshLayout peopleRefresh;

    /**
     * Delay between timed reloads in milliseconds: 30000 ms is 30 seconds.
     */
    private final int REFRESH_TIME = 30000;
    /**
     * Both are created lazily in the first load callback and then shared by every scheduling path,
     * so each removeCallbacks call, including the one in onPause, reaches the same pending
     * Runnable.
     */
    private Handler handler;
    private Runnable runny;

    /**
     * True while a list request or a checkout is in flight. A loadPeople call that finds it set
     * sends no request and only reschedules itself.
     */
    private boolean loading = false;
    /**
     * Starts true, so nothing loads before the first onResume. While it is true, loadPeople does
     * nothing at all, not even reschedule, which is what ends the timed cycle.
     */
    private boolean paused = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muster);
        ButterKnife.bind(this);

        // Looked up by hand rather than bound. A swipe reloads with the spinner shown, but only
        // once data is available, since setupList has not run otherwise.
        peopleRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_people);
        peopleRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (dataAvailable()) {
                    loadPeople(true);
                }
            }
        });

        // Only prepares the list here. The first load comes from onResume, which follows onCreate.
        if (dataAvailable()) {
            setupList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Reloads every time the activity returns to the foreground, which also restarts the timed
        // refresh cycle that onPause stopped. Without the data setupList has not run yet, and
        // finishedLogging loads instead.
        if (dataAvailable()) {
            loadPeople(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A request still in flight may post a new timed reload after this, but that reload
        // returns at once because paused is set.
        paused = true;
        if (handler != null) {
            handler.removeCallbacks(runny);
        }
    }

    /**
     * Resolves the customer and site, fills the toolbar and attaches an empty adapter. With a site
     * ID, the site is found by ID and its customer by the site's customer ID. With only a customer
     * ID, a placeholder site stands for all of that customer's sites.
     */
    public void setupList() {
        if (getIntent().hasExtra(SITE_ID)) {
            int siteId = getIntent().getIntExtra(SITE_ID, -1);
            // A negative ID, or the -1 default, leaves both selections unset.
            if (siteId >= 0) {
                for (int i = 0; i < Globals.sites.size(); i++) {
                    if (Globals.sites.get(i).getID() == siteId) {
                        selectedSite = Globals.sites.get(i);
                        // Setting i to the size ends the loop at the first match.
                        i = Globals.sites.size();
                    }
                }
                for (int i = 0; i < Globals.customers.size(); i++) {
                    // The IDs are compared by intValue, so two Integer objects are matched by
                    // value and not by reference.
                    if (Globals.customers.get(i).getID().intValue() == selectedSite.getCustomerID().intValue()) {
                        selectedCustomer = Globals.customers.get(i);
                        i = Globals.customers.size();

                    }
                }
            }

        } else if (getIntent().hasExtra(CUSTOMER_ID)) {
            int customerId = getIntent().getIntExtra(CUSTOMER_ID, -1);
            for (int i = 0; i < Globals.customers.size(); i++) {
                if (Globals.customers.get(i).getID() == customerId) {
                    selectedCustomer = Globals.customers.get(i);
                    i = Globals.customers.size();
                }
            }
            // ID 0 is the site ID that loadPeople sends for this customer-wide view.
            selectedSite = new Site();
            selectedSite.setID(0);
            selectedSite.setName(getString(R.string.all_sites));
        }

        // Both toolbar lines stay blank unless a customer was found. The top line then shows the
        // site name, or the all-sites name in the customer case.
        if (selectedCustomer != null)
            toolbarTopText.setText(selectedSite.getName());
        else
            toolbarTopText.setText("");
        if (selectedCustomer != null)
            toolbarBottomText.setText(selectedCustomer.getName());
        else
            toolbarBottomText.setText("");
        people = new ArrayList<MusterItem>();

        // The adapter gets no items of its own; its getCount and getItem overrides read the people
        // field instead.
        adapter = new PeopleListAdapter(this, R.layout.list_item_muster);
        peopleList.setAdapter(adapter);
    }

    /**
     * Requests the muster list for the selected customer and site and rebuilds people from the
     * returned JSON array. failCheck is true for swipe, lifecycle and post-checkout loads, which
     * show the spinner, and false for timed reloads. Success, failure and the busy branch all
     * schedule another reload REFRESH_TIME later; only a paused activity schedules nothing.
     */
    private void loadPeople(boolean failCheck) {
        if (!paused) {
            if (!loading) {
                tvNoData.setText(getString(R.string.loading_dot));
                loading = true;
                if (!peopleRefresh.isRefreshing() && failCheck) {
                    peopleRefresh.setRefreshing(true);
                }

                ACTClient.loadMuster(location, selectedCustomer.getID(), selectedSite.getID(), new Callback<JsonArray>() {
                    @Override
                    public void success(JsonArray jsonElements, Response response) {
                        log.i("PEOPLE", jsonElements + "");

                        people = new ArrayList<>();
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonElements.size(); i++) {
                            // Gson maps each array element to a MusterItem, in array order.
                            MusterItem p = gson.fromJson(jsonElements.get(i), MusterItem.class);
                            people.add(p);
                        }
                        tvNoData.setText(getString(R.string.no_users));
                        adapter.notifyDataSetChanged();
                        // Dismissed whether or not this load showed the progress HUD.
                        kProgressHUD.dismiss();

                        loading = false;

                        peopleRefresh.setRefreshing(false);
                        // Re-enables the list that a checkout tap disabled.
                        peopleList.setEnabled(true);


                        if (runny == null) {
                            runny = new Runnable() {
                                @Override
                                public void run() {
                                    loadPeople(false);
                                }
                            };
                        }
                        if (handler == null) {
                            handler = new Handler();
                        }
                        // Success and failure both schedule the next reload, so a failed request
                        // does not stop the timed refresh. A reload still pending is taken off
                        // first, so only one timed reload is ever waiting.
                        handler.removeCallbacks(runny);
                        handler.postDelayed(runny, REFRESH_TIME);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Tools.displayError(MusterActivity.this, getString(R.string.error_muster_list));
                        error.printStackTrace();
                        kProgressHUD.dismiss();
                        loading = false;
                        peopleRefresh.setRefreshing(false);
                        peopleList.setEnabled(true);

                        if (runny == null) {
                            runny = new Runnable() {
                                @Override
                                public void run() {
                                    loadPeople(false);
                                }
                            };
                        }
                        if (handler == null) {
                            handler = new Handler();
                        }
                        handler.removeCallbacks(runny);
                        handler.postDelayed(runny, REFRESH_TIME);
                    }
                });
            } else {
                // A request is already running, so instead of sending a second one the timed
                // reload is just pushed back by REFRESH_TIME.
                if (runny == null) {
                    runny = new Runnable() {
                        @Override
                        public void run() {
                            loadPeople(false);
                        }
                    };
                }
                if (handler == null) {
                    handler = new Handler();
                }
                Log.i("Retrofit: ---", "loadPeople: Still in the background");
                handler.removeCallbacks(runny);
                handler.postDelayed(runny, REFRESH_TIME);

                tvNoData.setText(getString(R.string.no_users));
            }
        }
    }

    @Override
    public void finishedLogging() {
        // Login data has become available, so the list can now be set up and loaded.
        super.finishedLogging();
        // The order matters: loadPeople reads the customer and site that setupList chooses.
        setupList();
        loadPeople(true);
    }

    // -------------- List Adapters -----------------------
    class PeopleListAdapter extends ArrayAdapter<MusterItem> {
        /**
         * Dial URI scheme put in front of a cardholder's mobile number.
         */
        private static final String TEL = "tel:";

        /**
         * Built without items; all row data comes from the activity's people field through the
         * overrides below.
         */
        public PeopleListAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Also sets the backgrounds. While there are rows they are opaque white (0xffffffff). When
         * the list is null or empty they are 0x000000, whose alpha byte is zero, so they are fully
         * transparent.
         */
        @Override
        public int getCount() {
            if (people == null) {
                peopleRefresh.setBackgroundColor(0x000000);
                peopleList.setBackgroundColor(0x000000);
                return 0;
            } else {
                if (people.size() > 0) {
                    peopleRefresh.setBackgroundColor(0xffffffff);
                    peopleList.setBackgroundColor(0xffffffff);

                } else {
                    peopleRefresh.setBackgroundColor(0x000000);
                    peopleList.setBackgroundColor(0x000000);
                }
                return people.size();

            }

        }

        @Override
        public MusterItem getItem(int location) {
            // Indexes people directly; valid positions come from getCount, which reads the same
            // list.
            return people.get(location);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MusterItem person = getItem(position);
            // Rows are recycled, so every view below is set on each call, including visibility and
            // the tick image; otherwise a reused row would keep the previous person's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_muster, parent, false);
            }

            TextView textViewName = (TextView) convertView.findViewById(R.id.text_view_line_text);

            String nameText = person.getCardHolder();
            // A leading ", " is removed, so ", Doe" becomes "Doe". replace drops every ", " in the
            // name, not only the first.
            if (nameText.startsWith(", ")) {
                nameText = nameText.replace(", ", "");
            }

            textViewName.setText(nameText);

            TextView textViewTime = (TextView) convertView.findViewById(R.id.text_view_time);
            // Shows only the time part of the timestamp; see stringToTime.
            textViewTime.setText(stringToTime(person.getTime()));

            TextView textViewLocation = (TextView) convertView.findViewById(R.id.text_view_location);
            textViewLocation.setText(person.getLastLocation());

            final ImageView callImage = (ImageView) convertView.findViewById(R.id.image_call);
            // The call icon is shown only for a non-empty mobile number. ACTION_DIAL opens the
            // dialer with the number filled in but does not place the call.
            if (person.getMobilePhone() != null && person.getMobilePhone().length() > 0) {
                callImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent phoneDial = new Intent(Intent.ACTION_DIAL);
                        phoneDial.setData(Uri.parse(TEL + person.getMobilePhone()));
                        startActivity(phoneDial);
                    }
                });
                callImage.setVisibility(View.VISIBLE);
            } else {
                callImage.setVisibility(View.GONE);
            }

            final ImageView tickImage = (ImageView) convertView.findViewById(R.id.image_view_manual);
            tickImage.setImageResource(R.drawable.muster_tick);
            // A tick checks the person out on the server. Disabling the list and setting loading
            // keeps any list load from starting meanwhile. On failure, the tick image and the list
            // are restored.
            tickImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tickImage.setImageResource(R.drawable.muster_ticked);
                    peopleRefresh.setRefreshing(true);
                    peopleList.setEnabled(false);
                    loading = true;

                    ACTClient.checkoutCardholder(location, person.getCardHolderID(), new Callback<JsonObject>() {
                        @Override
                        public void success(JsonObject jsonElements, Response response) {
                            log.i("CHECKOUT", jsonElements.toString());
                            loading = false;
                            // loading must be cleared first; otherwise loadPeople would take the
                            // busy branch and only reschedule.
                            loadPeople(true);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Tools.displayError(MusterActivity.this, getString(R.string.error_checkout));
                            tickImage.setImageResource(R.drawable.muster_tick);
                            peopleRefresh.setRefreshing(false);
                            peopleList.setEnabled(true);
                            loading = false;

                        }
                    });
                }
            });

            return convertView;
        }
    }

    /**
     * Returns the time-of-day part of a timestamp by cutting the string to its first 19 characters
     * and keeping everything from index 11. For a "yyyy-MM-ddTHH:mm:ss" string with any fraction
     * or zone after it, that leaves the eight characters "HH:mm:ss". A string shorter than 11
     * characters makes substring throw.
     */
    public String stringToTime(String time) {
        String newS;
        if (time.length() > 19) {
            newS = time.substring(0, 19);
        } else {
            newS = time;
        }
        return newS.substring(11);
    }
}
