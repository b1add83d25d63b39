/*
 * Shows a paged, pull-to-refresh list of events for one site, for all sites of a customer, or for
 * a single door. onCreate binds the views and, when dataAvailable() allows, setupList resolves the
 * site and customer from the Globals lists using the intent extras, fills the toolbar and requests
 * page 0. loadEvents is the single fetch path, used by the first load, the infinite-scroll
 * listener, swipe refresh and finishedLogging. These callers share the loading flag, currentPage
 * and loadMore, which stop overlapping requests and end paging. The inner adapter renders the
 * events and adds a trailing progress row while more pages may exist.
 */
package eu.beltavex.act365.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.pwittchen.infinitescroll.library.InfiniteScrollListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Event;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SiteEventsActivity extends BaseActivity {

    private static final String SITE_ID = "siteId";
    private static final String DOOR_ID = "doorID";
    private static final String CUSTOMER_ID = "customerId";
    /**
     * Next page index to request; it advances only after a page arrives and is reset to 0 by
     * refresh and finishedLogging.
     */
    private int currentPage = 0;
    /**
     * Backing list read by the adapter; when page 0 arrives it is replaced by a new list rather
     * than cleared, so the adapter always reads this field afresh.
     */
    public ArrayList<Event> events;
    @BindView(R.id.list_view_events)
    RecyclerView eventsList;
    private EventsRecyclerAdapter adapter;
    private InfiniteScrollListener onScrollListener;
    @BindView(R.id.swipe_refresh_layout_events)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.toolbar_top_text)
    TextView toolbarTopText;
    @BindView(R.id.toolbar_bottom_text)
    TextView toolbarBottomText;
    private Site selectedSite;
    private Customer selectedCustomer;
    /**
     * True while a request is in flight; loadEvents does nothing while it is set.
     */
    private boolean loading = false;
    /**
     * While true, the adapter counts one extra progress row after the events; set false once a
     * response shows there are no more pages.
     */
    private boolean loadMore = true;
    /**
     * Door to filter by; -1 means no door, and loadEvents then queries by customer and site
     * instead.
     */
    private int doorId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_events);
        ButterKnife.bind(this);

        // The list is set up only when BaseActivity's dataAvailable() returns true; otherwise
        // events stays null and the adapter is never attached.
        if (dataAvailable()) {
            setupList();
        }
    }

    private void setupList() {
        events = new ArrayList<>();
        adapter = new EventsRecyclerAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        eventsList.setLayoutManager(layoutManager);
        eventsList.setItemAnimator(new DefaultItemAnimator());
        eventsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // 24 is passed as the items-per-request count, the same value the door branch of
        // loadEvents treats as a full page.
        onScrollListener = new InfiniteScrollListener(24, layoutManager) {
            @Override
            public void onScrolledToEnd(int firstVisibleItemPosition) {
                // currentPage, not the visible position, picks the page; repeated end-of-list
                // calls made while a request is pending are dropped by the loading flag.
                loadEvents(currentPage);
            }
        };
        eventsList.addOnScrollListener(onScrollListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loading makes a refresh always issue a request, even while an earlier
                // one is pending; the page-0 callback then replaces the list, and the answer to the
                // earlier request is dropped. Paging starts again, with the scroll listener that
                // the last page removed.
                currentPage = 0;
                loading = false;
                loadMore = true;
                eventsList.removeOnScrollListener(onScrollListener);
                eventsList.addOnScrollListener(onScrollListener);
                loadEvents(0);
            }
        });

        // A site extra selects one site. A customer extra instead selects all of that customer's
        // sites through a new Site with ID 0; loadEvents sends that ID as the site id, and the
        // adapter reads it as all-sites mode.
        if (getIntent().hasExtra(SITE_ID)) {
            int siteId = getIntent().getIntExtra(SITE_ID, -1);
            if (siteId >= 0) {
                // Linear search; setting i to the list size ends the loop at the first match.
                for (int i = 0; i < Globals.sites.size(); i++) {
                    if (Globals.sites.get(i).getID().intValue() == siteId) {
                        selectedSite = Globals.sites.get(i);
                        i = Globals.sites.size();
                    }
                }

                for (int i = 0; i < Globals.customers.size(); i++) {
                    // Looks up the owner of the site found above by its customer ID.
                    if (Globals.customers.get(i).getID().intValue() == selectedSite.getCustomerID().intValue()) {
                        selectedCustomer = Globals.customers.get(i);
                        i = Globals.customers.size();
                    }
                }
            }
        } else if (getIntent().hasExtra(CUSTOMER_ID)) {
            int customerId = getIntent().getIntExtra(CUSTOMER_ID, -1);
            //load customer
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

        // A door extra makes loadEvents query by door only, while the site and customer are still
        // used for the toolbar text.
        if (getIntent().hasExtra(DOOR_ID)) {
            doorId = getIntent().getIntExtra(DOOR_ID, -1);
        }

        // The site name is shown only when a customer was resolved; both toolbar lines are blank
        // otherwise.
        if (selectedCustomer != null) {
            toolbarTopText.setText(selectedSite.getName());
        } else {
            toolbarTopText.setText("");
        }

        if (selectedCustomer != null) {
            toolbarBottomText.setText(selectedCustomer.getName());
        } else {
            toolbarBottomText.setText("");
        }

        // First fetch; currentPage is still 0 here.
        loadEvents(currentPage);
    }

    private void loadEvents(final int page) {
        // Guards against overlapping requests; each answer, success or failure, clears the flag
        // again.
        if (!loading) {
            loading = true;

            if (doorId < 0) {
                ACTClient.loadEventsPage(location, selectedCustomer.getID().intValue(), selectedSite.getID().intValue(), page, new Callback<JsonArray>() {
                    @Override
                    public void success(JsonArray eventArray, Response response) {
                        log.d("EVENTS", "" + eventArray);
                        // A page asked for before a refresh is no longer the next page; it is
                        // dropped, so it neither joins the new list nor moves currentPage.
                        if (page != currentPage) {
                            return;
                        }
                        // Page 0 starts a new list, so a refresh replaces the old rows instead of
                        // appending duplicates.
                        if (page == 0) {
                            events = new ArrayList<>();
                        }

                        // For the site/customer query only an empty page ends paging: pages of 24,
                        // 24 and then 0 events stop after the third request.
                        if (eventArray.size() == 0) {
                            loadMore = false;
                            // Removing the listener stops further end-of-list callbacks once no
                            // more pages exist.
                            eventsList.removeOnScrollListener(onScrollListener);
                        } else {
                            for (int i = 0; i < eventArray.size(); i++) {
                                events.add(new Gson().fromJson(eventArray.get(i), Event.class));
                            }
                        }

                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        // Advances only on success, so the next scroll asks for the following
                        // page.
                        currentPage++;
                        loading = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Tools.displayError(SiteEventsActivity.this, getString(R.string.error_events_list));
                        error.printStackTrace();
                        refreshLayout.setRefreshing(false);
                        loading = false;
                    }
                });
            } else {
                ACTClient.loadDoorEventsPage(location, doorId, page, new Callback<JsonArray>() {
                    @Override
                    public void success(JsonArray eventArray, Response response) {
                        log.d("EVENTS", "" + eventArray);
                        if (page != currentPage) {
                            return;
                        }
                        if (page == 0) {
                            events = new ArrayList<>();
                        }

                        // For door events a short page ends paging: pages of 24 and then 10 events
                        // make the 10-event page the last one, so no empty request follows.
                        if (eventArray.size() < 24) {
                            loadMore = false;
                            eventsList.removeOnScrollListener(onScrollListener);
                        }

                        for (int i = 0; i < eventArray.size(); i++) {
                            events.add(new Gson().fromJson(eventArray.get(i), Event.class));
                        }

                        refreshLayout.setRefreshing(false);
                        currentPage++;
                        loading = false;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Tools.displayError(SiteEventsActivity.this, getString(R.string.error_events_list));
                        error.printStackTrace();
                        refreshLayout.setRefreshing(false);
                        loading = false;
                    }
                });
            }
        }
    }

    @Override
    public void finishedLogging() {
        // Once super.finishedLogging has run, the list is set up if onCreate had no data for it,
        // or else reloaded from page 0.
        super.finishedLogging();
        if (events == null) {
            setupList();
        } else {
            currentPage = 0;
            loadEvents(0);
        }
    }

    /**
     * The Events recycler view adapter
     */
    public class EventsRecyclerAdapter extends RecyclerView.Adapter<EventsRecyclerAdapter.EventsViewHolder> {
        private static final String EVENT_JSON = "eventJson";
        private static final String IS_EVENT = "isEvent";
        /**
         * View type reported for the trailing progress row. onCreateViewHolder inflates the same
         * layout for every type, and onBindViewHolder tells the rows apart by position.
         */
        final int PROGRESS = 9090;

        @Override
        public EventsViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // One layout serves both event rows and the progress row; the row type only changes
            // which parts are shown.
            View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_event, parent, false);

            return new EventsViewHolder(itemview);
        }

        @Override
        public void onBindViewHolder(EventsViewHolder holder, int position) {
            // A position equal to events.size() is the extra row that getItemCount adds while
            // loadMore is true; it shows placeholders and the spinner, with no date header.
            if (position == events.size()) {
                holder.date.setText(getString(R.string.placeholder));
                holder.time.setText(getString(R.string.placeholder));
                holder.customerName.setText(getString(R.string.placeholder));
                holder.siteName.setText(getString(R.string.placeholder));
                holder.fault.setText(getString(R.string.placeholder));
                holder.header.setVisibility(View.GONE);

                holder.loading.setVisibility(View.VISIBLE);
            } else {
                final Event event = events.get(position);
                holder.loading.setVisibility(View.GONE);
                Site site = null;
                // Finds the event's site and, through it, the customer in the global lists; both
                // stay null when no match is found.
                for (int i = 0; i < Globals.sites.size(); i++) {
                    if (event.getSiteID().intValue() == Globals.sites.get(i).getID().intValue()) {
                        site = Globals.sites.get(i);
                        i = Globals.sites.size();
                    }
                }
                Customer customer = null;
                if (site != null) {
                    for (int i = 0; i < Globals.customers.size(); i++) {
                        if (Globals.customers.get(i).getID().intValue() == site.getCustomerID().intValue()) {
                            customer = Globals.customers.get(i);
                            i = Globals.customers.size();
                        }
                    }
                }

                // The first row always shows the header with the recent-events caption. Later rows
                // show a header only when the first ten characters of their time string differ
                // from the previous event's.
                if (position == 0) {
                    holder.header.setVisibility(View.VISIBLE);
                    holder.recentHeaderText.setVisibility(View.VISIBLE);
                } else {
                    if (events.get(position).getTime().substring(0, 10).equals(events.get(position - 1).getTime().substring(0, 10))) {
                        holder.header.setVisibility(View.GONE);
                    } else {
                        holder.header.setVisibility(View.VISIBLE);
                        holder.recentHeaderText.setVisibility(View.GONE);
                    }
                }


                // ID 0 means all-sites mode: the location is joined with the site name unless the
                // two match case-insensitively, so a location of Main door at site Office gives
                // "Main door, Office". An event whose site is not in the list, or that has no
                // location, shows the one of the two it has.
                if (selectedSite.getID() == 0) {
                    if (site == null || event.getLocation() == null)
                        holder.siteName.setText(site == null ? event.getLocation() : site.getName());
                    else if (event.getLocation().equalsIgnoreCase(site.getName()))
                        holder.siteName.setText(event.getLocation());
                    else
                        holder.siteName.setText(event.getLocation() + ", " + site.getName());
                    if (event.getLocation() != null && !event.getLocation().trim().equals("") && site != null && site.getName() != null) {
                        site.getName().trim().equals("");
                    }
                } else if (event.getLocation() == null || event.getLocation().trim().equals("")) {
                    holder.siteName.setVisibility(View.GONE);
                } else {
                    holder.siteName.setVisibility(View.VISIBLE);
                    holder.siteName.setText(event.getLocation());
                }

                if (event.getCardHolder() == null || event.getCardHolder().trim().equals("")) {
                    holder.customerName.setVisibility(View.GONE);
                } else {
                    holder.customerName.setText(event.getCardHolder());
                    holder.customerName.setVisibility(View.VISIBLE);
                }

                // When both text lines are gone, one is kept INVISIBLE so it still takes up its
                // space in the layout.
                if (holder.customerName.getVisibility() == View.GONE && holder.siteName.getVisibility() == View.GONE) {
                    holder.customerName.setVisibility(View.INVISIBLE);
                }

                holder.eventImage.setImageResource(event.getEventRes());

                String time = Tools.getTimeString(event.getTime());
                holder.time.setText(time);
                String date = Tools.getDateString(event.getTime());
                holder.date.setText(date);
                holder.fault.setText(event.getEvent());

                // Events with footage get a clickable card and a camera overlay; without footage
                // the card ignores taps.
                if (event.getFootageList().size() > 0) {
                    holder.card.setOnClickListener(new EventClickListener(SiteEventsActivity.this, site, position, event));
                    holder.card.setClickable(true);
                    holder.cameraOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.card.setClickable(false);
                    holder.cameraOverlay.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == events.size()) {
                return PROGRESS;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // Also sets the list background: transparent when there is nothing to show, white
            // otherwise.
            if (events == null) {
                eventsList.setBackgroundColor(Color.TRANSPARENT);
                return 0;
            } else if (loadMore) {
                eventsList.setBackgroundColor(Color.WHITE);
                return events.size() + 1;
            } else {
                if (events.size() > 0) {
                    eventsList.setBackgroundColor(Color.WHITE);
                } else {
                    eventsList.setBackgroundColor(Color.TRANSPARENT);
                }
                return events.size();
            }
        }

        /**
         * Holds one row's views, bound by ButterKnife from the inflated item view.
         */
        public class EventsViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_recent_event_header) TextView recentHeaderText;
            @BindView(R.id.text_view_site_name) TextView siteName;
            @BindView(R.id.text_view_customer_name) TextView customerName;
            @BindView(R.id.text_view_fault) TextView fault;
            @BindView(R.id.text_view_time) TextView time;
            @BindView(R.id.text_view_date) TextView date;
            @BindView(R.id.event_image) ImageView eventImage;
            @BindView(R.id.event_camera_overlay) ImageView cameraOverlay;
            @BindView(R.id.relative_layout_card) RelativeLayout card;
            @BindView(R.id.rl_header) RelativeLayout header;
            @BindView(R.id.rl_loading) RelativeLayout loading;

            public EventsViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
            }
        }
    }
}
