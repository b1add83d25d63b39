/*
 * Shows the alarms for the hosting activity's location as a vertical list. Pages are fetched one
 * at a time through ACTClient and appended to one shared list. onCreateView wires up the
 * RecyclerView, an infinite-scroll listener and pull-to-refresh, then asks for page 0; each later
 * page is requested when the list scrolls near its end. The network callbacks and the adapter
 * share currentPage, loading and loadMore: a reply is applied only if it answers the current page,
 * a page of fewer than 24 items stops paging, and while paging is on the adapter shows one extra
 * loading row. Rows take their site and customer names from Globals, and open SiteActivity or
 * VideoActivity when tapped.
 */
package eu.beltavex.act365.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import eu.beltavex.act365.api.models.Alarm;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.ui.activities.BaseActivity;
import eu.beltavex.act365.ui.activities.SiteActivity;
import eu.beltavex.act365.ui.activities.VideoActivity;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IssuesListFragment extends Fragment {

    @BindView(R.id.recycler_view_issues) RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout_issues) SwipeRefreshLayout refreshLayout;

    /**
     * Calls loadIssues when the list nears its end. It is removed when a short page arrives and
     * added back on refresh.
     */
    private InfiniteScrollListener onScrollListener;
    private IssuesRecyclerAdapter issueAdapter;

    /**
     * Alarms from every accepted page, in the order received. Page 0 clears the list and later
     * pages append to it. The adapter reads it directly.
     */
    private final ArrayList<Alarm> alarms = new ArrayList<>();
    private View rootView;
    public  ProgressBar progressBar;

    /**
     * Next page to request. It goes up by one after each accepted page, and refresh resets it to
     * 0. A reply whose page differs from it is ignored.
     */
    private int currentPage = 0;
    /**
     * Set while a request is in flight. loadIssues ignores calls while it is true, so scrolling
     * cannot start two requests at once; a refresh clears it and drops the older answer.
     */
    private boolean loading = false;
    /**
     * True while more pages may follow. While it is true, the adapter reports one extra row at
     * position alarms.size() for the loading indicator.
     */
    private boolean loadMore = true;

    public IssuesListFragment(){}

    public static IssuesListFragment newInstance(){
        IssuesListFragment fragment = new IssuesListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_issues_list, container, false);
        ButterKnife.bind(this, rootView);
        issueAdapter = new IssuesRecyclerAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(issueAdapter);
        issueAdapter.notifyDataSetChanged();

        // Uses 24 as the listener's threshold. onScrolledToEnd asks for currentPage, and
        // loadIssues ignores the call while a request is still running.
        onScrollListener = new InfiniteScrollListener(24, layoutManager) {
            @Override
            public void onScrolledToEnd(int firstVisibleItemPosition) {
                loadIssues(currentPage);
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);
        // The first load, for page 0, starts only after the scroll listener is attached.
        loadIssues(currentPage);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loading lets a refresh start even while a scroll load is pending; that
                // older response is then dropped, as its page is no longer the one asked for. The
                // end of the list may have moved, so paging on scroll starts again too.
                currentPage = 0;
                loading = false;
                loadMore = true;
                // Removing the listener before adding it keeps exactly one copy attached, whether
                // or not a short page had already removed it.
                recyclerView.removeOnScrollListener(onScrollListener);
                recyclerView.addOnScrollListener(onScrollListener);
                loadIssues(currentPage);
            }
        });

        return rootView;
    }

    /**
     * Requests the given page unless a request is already running. On success it appends the
     * alarms, advances currentPage and clears loading. On failure it shows an error and clears
     * loading without advancing, so the next scroll or refresh asks for the same page again.
     */
    public void loadIssues(int page){
        if(!loading) {
            loading = true;
            // The hosting activity must be a BaseActivity, because its location field chooses
            // which alarms are fetched.
            ACTClient.loadAlarmsPage(((BaseActivity) getActivity()).location, 0, 0, page, new Callback<JsonArray>() {
                @Override
                public void success(JsonArray jsonArray, Response response) {
                    // Dropped once the screen is gone, or when a refresh has asked for another page.
                    if (!isAdded() || page != currentPage) {
                        return;
                    }
                    // Page 0 replaces the list rather than adding to it, so a refresh leaves no
                    // older alarms behind.
                    if (page == 0) {
                        alarms.clear();
                    }
                    // A short page is taken as the last one. The scroll listener is removed until
                    // a refresh adds it back.
                    if (jsonArray.size() == 0 || jsonArray.size() < 24) {
                        loadMore = false;
                        recyclerView.removeOnScrollListener(onScrollListener);
                    }
                    // Each element is parsed into an Alarm with Gson. For example, after full
                    // pages 0 and 1 of 24 each, alarms holds 48 and currentPage becomes 2.
                    if (jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            alarms.add(new Gson().fromJson(jsonArray.get(i), Alarm.class));
                        }
                    }
                    log.i(jsonArray.toString());
                    // loadMore may have just turned false here. In that case this notification
                    // also removes the loading row, because getItemCount stops counting it.
                    issueAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    // This is the only place currentPage advances, so the pages requested run 0,
                    // 1, 2 and so on, one per accepted reply.
                    currentPage++;
                    loading = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    // Same staleness check as in success. A failure for an older page leaves the
                    // newer request's loading flag untouched.
                    if (!isAdded() || page != currentPage) {
                        return;
                    }
                    Tools.displayError(getActivity(), getString(R.string.error_events_list));
                    refreshLayout.setRefreshing(false);
                    loading = false;
                }
            });
        }
    }

    /**
     * Shows one row per alarm, plus a trailing loading row while loadMore is true. Every row uses
     * the same layout; the loading row only hides the header and shows the loading view.
     */
    public class IssuesRecyclerAdapter extends RecyclerView.Adapter<IssuesRecyclerAdapter.IssueViewHolder>  {

        /**
         * View type returned for the trailing loading row. Every other position gets the default
         * type.
         */
        final int PROGRESS = 9090;

        @Override
        public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.recycler_item_alarm, parent, false);
            IssueViewHolder vh = new IssueViewHolder(itemView);
            return vh;
        }

        @Override
        public void onBindViewHolder(final IssueViewHolder holder, final int position) {
            // Position alarms.size() exists only while loadMore is true. It is the loading row,
            // and its texts show placeholders.
            if(position == alarms.size()) {
                holder.date.setText(R.string.placeholder);
                holder.time.setText(R.string.placeholder);
                holder.customerName.setText(R.string.placeholder);
                holder.siteName.setText(R.string.placeholder);
                holder.fault.setText(R.string.placeholder);
                holder.header.setVisibility(View.GONE);
                holder.loading.setVisibility(View.VISIBLE);
            }
            else {
                final Alarm tempAlarm = alarms.get(position);
                Site tempSite = null;
                Customer tempCustomer = null;
                // A recycled holder may have shown the loading view before, so alarm rows hide it
                // again.
                holder.loading.setVisibility(View.GONE);

                // Linear search for the site whose ID equals the alarm's site ID. Setting i to the
                // size ends the loop at the first match. The IDs are compared through intValue
                // because they are boxed.
                for (int i = 0; i < Globals.sites.size(); i++) {
                    if (tempAlarm.getSiteID().intValue() == Globals.sites.get(i).getID().intValue()) {
                        tempSite = Globals.sites.get(i);
                        i = Globals.sites.size();
                    }
                }
                // The customer is looked up only when a site was found, using the site's customer
                // ID. A site or customer that is still null shows as an empty name.
                if (tempSite != null) {
                    for (int i = 0; i < Globals.customers.size(); i++) {
                        if (Globals.customers.get(i).getID().intValue() == tempSite.getCustomerID().intValue()) {
                            tempCustomer = Globals.customers.get(i);
                            i = Globals.customers.size();
                        }
                    }
                }

                // A date header is shown on the first row, and on any row whose time differs from
                // the previous alarm's in its first ten characters. If rows 0 to 2 share that
                // prefix and row 3 does not, only rows 0 and 3 show a header. Every time string
                // needs at least ten characters.
                if(position == 0){
                    holder.header.setVisibility(View.VISIBLE);
                } else if(alarms.get(position).getTime().substring(0, 10).equals(alarms.get(position - 1).getTime().substring(0, 10))){
                    holder.header.setVisibility(View.GONE);
                } else{
                    holder.header.setVisibility(View.VISIBLE);
                }

                // The camera icon appears only when the alarm has footage. Tapping it sends the
                // whole alarm to VideoActivity as JSON, with isAlarm set to true.
                if(tempAlarm.getFootageList() != null && tempAlarm.getFootageList().size() > 0){
                    holder.camera.setVisibility(View.VISIBLE);
                    holder.camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            log.i("Pressed Camera");
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            intent.putExtra("alarmJson", new Gson().toJson(tempAlarm, Alarm.class));
                            intent.putExtra("isAlarm", true);
                            startActivity(intent);
                        }
                    });
                } else{
                    holder.camera.setVisibility(View.GONE);
                }

                // An empty string is set explicitly, so a recycled holder never keeps the previous
                // row's name.
                if (tempSite != null) {
                    holder.siteName.setText(tempSite.getName());
                } else {
                    holder.siteName.setText("");
                }
                if (tempCustomer != null) {
                    holder.customerName.setText(tempCustomer.getName());
                } else {
                    holder.customerName.setText("");
                }

                // Time and date are both derived from the same time string, through
                // Tools.getTimeString and Tools.getDateString.
                String tempTime = tempAlarm.getTime();
                tempTime = Tools.getTimeString(tempTime);
                holder.time.setText(tempTime);

                String tempDate = tempAlarm.getTime();
                tempDate = Tools.getDateString(tempDate);
                holder.date.setText(tempDate);

                holder.fault.setText(tempAlarm.getEvent());

                // The card opens SiteActivity for the row's site, and does nothing when no site
                // matched. finalTempSite is an effectively final copy, so the listener can capture
                // it.
                holder.card.setClickable(true);
                final Site finalTempSite = tempSite;
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalTempSite != null) {
                            log.i("Clicked position: " + position);
                            Intent intent = new Intent(getActivity(), SiteActivity.class);
                            intent.putExtra("siteId", finalTempSite.getID());
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the same test as onBindViewHolder to mark the trailing loading row.
            if(position == alarms.size()){
                return PROGRESS;
            } else{
                return super.getItemViewType(position);
            }
        }

        @Override
        public int getItemCount() {
            // As a side effect, the count also sets the list background: white while any row is
            // shown, transparent when the list is empty and paging has stopped. For example, 30
            // alarms with loadMore true give 31 rows, and after a short last page give 30.
            if(alarms == null){
                recyclerView.setBackgroundColor(Color.TRANSPARENT);
                return 0;
            }
            else if (loadMore) {
                recyclerView.setBackgroundColor(Color.WHITE);
                return alarms.size() + 1;
            } else {
                if(alarms.size() > 0){
                    recyclerView.setBackgroundColor(Color.WHITE);
                }
                else {
                    recyclerView.setBackgroundColor(Color.TRANSPARENT);
                }
                return alarms.size();
            }
        }

        /**
         * Holds the views of one row. ButterKnife.bind fills the fields by id from the row view,
         * so each id must be present in recycler_item_alarm.
         */
        public class IssueViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.text_view_site_name) TextView siteName;
            @BindView(R.id.text_view_customer_name) TextView customerName;
            @BindView(R.id.text_view_fault) TextView fault;
            @BindView(R.id.text_view_time) TextView time;
            @BindView(R.id.text_view_date) TextView date;
            @BindView(R.id.relative_layout_card) RelativeLayout card;
            @BindView(R.id.rl_header) RelativeLayout header;
            @BindView(R.id.rl_loading) RelativeLayout loading;
            @BindView(R.id.image_view_camera_alarm) ImageView camera;

            public IssueViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
            }
        }
    }
}
