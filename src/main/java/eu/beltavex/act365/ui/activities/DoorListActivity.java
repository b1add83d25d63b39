/*
 * Shows the doors of one site, or of all sites of a customer, in a pull-to-refresh list, and opens
 * a door's detail screen on tap. setupDoorList matches the intent extras against the shared
 * Globals lists. It runs from onCreate when dataAvailable() holds, or later from finishedLogging.
 * loadDoors fetches doors through ACTClient, replaces the doors field and tells the inner adapter
 * to redraw; the adapter reads that field directly instead of its own storage. onResume reloads
 * only once a first load has finished.
 */
package eu.beltavex.act365.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Door;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DoorListActivity extends BaseActivity {

    @BindView(R.id.list_view_cameras)
    ListView doorList;
    @BindView(R.id.toolbar_top_text)
    TextView toolbarTopText;
    @BindView(R.id.toolbar_bottom_text)
    TextView toolbarBottomText;
    /**
     * Set by setupDoorList; when no matching customer is found it stays null, and both toolbar
     * lines are then left empty.
     */
    private Customer selectedCustomer;
    /**
     * Null until setupDoorList matches a site or builds the all-sites placeholder; loadDoors sends
     * no request while it is null.
     */
    private Site selectedSite;
    /**
     * Cleared by either callback of the first load, so the onResume that follows onCreate does not
     * start a second request before the first one returns.
     */
    private boolean firstTime = true;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    /**
     * Not bound by ButterKnife; onCreate looks it up by id before setupDoorList or loadDoors can
     * touch it.
     */
    SwipeRefreshLayout doorRefresh;

    /**
     * Replaced by a new list on each successful load; the adapter, item clicks and site headers
     * all index into this field, so positions refer to the latest response.
     */
    public ArrayList<Door> doors;

    private DoorsListAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_list);

        ButterKnife.bind(this);
        doors = new ArrayList<>();
        doorRefresh = findViewById(R.id.swipe_refresh_layout_doors);
        doorRefresh.setEnabled(true);
        doorRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                log.i("REFRESHING");
                loadDoors();
            }
        });
        doorRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);


        // When data is not yet available, the list is set up later from finishedLogging instead.
        if (dataAvailable()) {
            setupDoorList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!firstTime) {
            loadDoors();
        }
    }

    public void setupDoorList() {
        // A siteId extra takes precedence over customerId; a negative siteId leaves both
        // selections null, so loadDoors returns without a request.
        if (getIntent().hasExtra("siteId")) {
            int siteId = getIntent().getIntExtra("siteId", -1);
            if (siteId >= 0) {
                for (int i = 0; i < Globals.sites.size(); i++) {
                    if (Globals.sites.get(i).getID().intValue() == siteId) {
                        selectedSite = Globals.sites.get(i);
                        // Setting i to the size ends the loop at the first match; the same pattern
                        // is used in the other lookups below.
                        i = Globals.sites.size();
                    }
                }
                // The customer is searched only when a site matched, using that site's customer
                // ID.
                for (int i = 0; selectedSite != null && i < Globals.customers.size(); i++) {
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
            // Site ID 0 stands for "all sites" of the customer
            selectedSite = new Site();
            selectedSite.setID(0);
            selectedSite.setName(getString(R.string.all_sites));
        }

        // The site name is shown only when a customer was found; for a siteId whose customer is
        // missing, both toolbar lines stay empty.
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
        adapter = new DoorsListAdapter(this, R.layout.list_item_single_line);
        doorList.setAdapter(adapter);
        // The clicked position indexes the doors field, and that door is passed to DoorActivity as
        // Gson JSON under the DoorJson extra.
        doorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DoorListActivity.this, DoorActivity.class);
                Gson gson = new Gson();
                intent.putExtra("DoorJson", gson.toJson(doors.get(i), Door.class));
                startActivity(intent);
            }
        });
        loadDoors();
    }

    public void loadDoors() {
        // Before setupDoorList has run, or when it found no site, there is nothing to load.
        if (selectedSite == null) {
            doorRefresh.setRefreshing(false);
            return;
        }
        // The spinner and the loading text stay until one of the two callbacks below runs.
        doorRefresh.setRefreshing(true);
        tvNoData.setText(getString(R.string.loading_dot));
        ACTClient.loadDoors(location, selectedSite.getID(), new Callback<JsonArray>() {
            @Override
            public void success(JsonArray jsonArray, Response response) {
                log.i("Got Doors: " + jsonArray);
                doors = new ArrayList<>();
                Gson gson = new Gson();
                // Each element is parsed into a Door and given its status details before it is
                // added.
                for (int i = 0; i < jsonArray.size(); i++) {
                    Door door = gson.fromJson(jsonArray.get(i), Door.class);
                    door.setStatusDetails(DoorListActivity.this);
                    doors.add(door);
                }
                // With at least one door the loading text is left unchanged; only an empty
                // response switches it to the no-data text.
                if (doors.size() == 0) {
                    tvNoData.setText(getString(R.string.no_data_available));
                }
                // On API 24 and later the list is first ordered by site ID; Collections.sort then
                // applies Door's natural order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    doors.sort(Comparator.comparingInt(door -> door.getSiteID()));

                Collections.sort(doors);
                adapter.notifyDataSetChanged();
                doorRefresh.setRefreshing(false);
                Collections.sort(doors);
                firstTime = false;
            }

            @Override
            public void failure(RetrofitError error) {
                Tools.displayError(DoorListActivity.this, getString(R.string.error_doors_list));
                error.printStackTrace();
                doorRefresh.setRefreshing(false);
                firstTime = false;
                tvNoData.setText(getString(R.string.no_data_available));
            }
        });
    }

    /**
     * Returns the name of the first site in Globals.sites with this ID, or an empty string when
     * none matches; it supplies the all-sites headers.
     */
    public String getHeader(int siteId) {
        for (int i = 0; i < Globals.sites.size(); i++) {
            if (Globals.sites.get(i).getID().intValue() == siteId) {
                return Globals.sites.get(i).getName();
            }
        }
        return "";
    }

    @Override
    public void finishedLogging() {
        super.finishedLogging();
        setupDoorList();
    }

    /**
     * Count and items come from the activity's doors field, not from ArrayAdapter's own list, so
     * swapping that field and calling notifyDataSetChanged is enough to refresh.
     */
    class DoorsListAdapter extends ArrayAdapter<Door> {

        public DoorsListAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Besides returning the count, sets the list background: white when there are doors, and
         * transparent when the list is empty or null.
         */
        public int getCount() {
            if (doors == null) {
                doorList.setBackgroundColor(Color.TRANSPARENT);
                return 0;
            }
            if (doors.size() > 0) {
                doorList.setBackgroundColor(Color.WHITE);
            } else {
                doorList.setBackgroundColor(Color.TRANSPARENT);
            }
            return doors.size();
        }

        public Door getItem(int position) {
            return doors.get(position);
        }

        /**
         * A given convertView is reused; the header, icons and text are all set again below, so a
         * recycled row carries nothing over from its previous door.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Door door = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_door, parent, false);
            }

            TextView actionTextView = (TextView) convertView.findViewById(R.id.text_view_line_text);
            actionTextView.setText(door.getName());

            actionTextView.setTextColor(ContextCompat.getColor(DoorListActivity.this, R.color.black));

            ImageView doorImageView = (ImageView) convertView.findViewById(R.id.iv_door);
            int drawableId = door.getDoorDrawable(DoorListActivity.this, true);
            doorImageView.setImageDrawable(Tools.colorDrawable(DoorListActivity.this, door.getTintColor(), drawableId));

            // When showing all sites, a header is shown above the first door of each site
            RelativeLayout rlHeader = (RelativeLayout) convertView.findViewById(R.id.rl_header);
            // Headers appear only in all-sites mode (site ID 0). They rely on doors of the same
            // site being adjacent: for site IDs 3, 3, 5 a header shows at positions 0 and 2.
            if (selectedSite.getID().intValue() == 0) {
                if (position == 0) {
                    rlHeader.setVisibility(View.VISIBLE);

                    TextView tvHead = (TextView) convertView.findViewById(R.id.tv_door_head);
                    tvHead.setText(getHeader(door.getSiteID()));
                } else if (door.getSiteID().intValue() != getItem(position - 1).getSiteID().intValue()) {
                    rlHeader.setVisibility(View.VISIBLE);

                    TextView tvHead = (TextView) convertView.findViewById(R.id.tv_door_head);
                    tvHead.setText(getHeader(door.getSiteID()));
                } else {
                    rlHeader.setVisibility(View.GONE);
                }
            } else {
                rlHeader.setVisibility(View.GONE);
            }

            String lockStatus = door.getLockStatus();
            ImageView ivLock = (ImageView) convertView.findViewById(R.id.iv_door_lock);
            // Case and surrounding spaces are ignored, so " Locked" gets the locked icon; any
            // other status hides the icon and is logged.
            if (lockStatus.toLowerCase().trim().equals("locked")) {
                ivLock.setImageResource(R.drawable.locked);
                ivLock.setVisibility(View.VISIBLE);
            } else if (lockStatus.toLowerCase().trim().equals("unlocked")) {
                ivLock.setImageResource(R.drawable.unlocked);
                ivLock.setVisibility(View.VISIBLE);
            } else {
                log.i("LOCKSTATUS", "Status: " + lockStatus.toLowerCase().trim());
                ivLock.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
