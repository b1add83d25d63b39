/*
 * Shows the sites held in Globals.sites as a vertical list of tappable cards, each with the site
 * name, the matched customer name and, in near-me mode, the distance from the user. The near-me
 * flag travels in the fragment arguments. When a location arrives through setLocation, the shared
 * list is sorted with DistanceFromMeComparator and the adapter is refreshed, and until then a
 * near-me list shows no rows. Tapping a card asks ACTClient for the user's permissions on that
 * site and opens SiteActivity only when access is allowed.
 */
package eu.beltavex.act365.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.Address;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.api.models.UserPermissions;
import eu.beltavex.act365.ui.activities.BaseActivity;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.ui.activities.SiteActivity;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This fragment is used to display a list of sites.
 */
public class SitesListFragment extends Fragment {

    private static final String NEAR_ME = "nearMe";

    private View rootView;
    private boolean nearMe = false;

    /**
     * Same list object as Globals.sites, not a copy, so sorting it here reorders the global list
     * too.
     */
    private ArrayList<Site> sites;
    private String type;
    /**
     * Last location passed to setLocation. While it is null, a near-me list shows no rows and
     * distanceToSite returns "---".
     */
    private Location location = null;

    @BindView(R.id.recycler_view_sites)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout_sites)
    SwipeRefreshLayout refreshLayout;

    private SitesRecyclerAdapter siteAdapter;

    /**
     * @param nearMe {@link SitesListFragment#nearMe}
     * @return A new instance of fragment SitesListFragment.
     */
    public static SitesListFragment newInstance(boolean nearMe) {
        // Arguments are used rather than constructor parameters because the framework recreates
        // fragments through the empty constructor and restores only the arguments Bundle.
        SitesListFragment fragment = new SitesListFragment();
        Bundle args = new Bundle();
        args.putBoolean(NEAR_ME, nearMe);
        fragment.setArguments(args);
        return fragment;
    }

    public SitesListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            nearMe = args.getBoolean(NEAR_ME, false);
        }

        sites = Globals.sites;
    }

    /**
     * Code read by getErrorString; the initial -1 matches none of its cases.
     */
    int errorState = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_sites_list, container, false);
        ButterKnife.bind(this, rootView);

        // The adapter must exist before setLocation runs below, because setLocation calls
        // notifyDataSetChanged on it.
        siteAdapter = new SitesRecyclerAdapter();
        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(siteAdapter);
        siteAdapter.notifyDataSetChanged();
        // Pull-to-refresh is turned off, so the swipe gesture cannot trigger a reload.
        refreshLayout.setEnabled(false);

        if (getActivity() instanceof BaseActivity) {

            Log.i("XXX_googleApiClient_Location_XXX", "onCreateView: ruiqghirwqhgihrw yrwgyrqig irq igrhiqghriqwh gireqig reigreiwirgeqihreq rqiuigrueqiigewihegir w"); Log.i("XXX_googleApiClient_Location_XXX", "onCreateView: ruiqghirwqhgihrw yrwgyrqig irq igrhiqghriqwh gireqig reigreiwirgeqihreq rqiuigrueqiigewihegir w"); Log.i("XXX_googleApiClient_Location_XXX", "onCreateView: ruiqghirwqhgihrw yrwgyrqig irq igrhiqghriqwh gireqig reigreiwirgeqihreq rqiuigrueqiigewihegir w");Log.i("XXX_googleApiClient_Location_XXX", "onCreateView: ruiqghirwqhgihrw yrwgyrqig irq igrhiqghriqwh gireqig reigreiwirgeqihreq rqiuigrueqiigewihegir w");

            // Takes whatever location the host activity already holds, possibly null; in near-me
            // mode this sorts the list and refreshes the adapter.
            setLocation(((BaseActivity)getActivity()).location);

        }

        return rootView;
    }

    /**
     * Currently does nothing.
     */
    public void determineLocation(){

    }


    /**
     * Builds a new list of the non-null sites that have an address and points sites at it, so
     * Globals.sites itself is left unchanged.
     */
    private void removeNullSites(){
        ArrayList<Site> goodSite = new ArrayList<Site>();
        for(int x = 0; x < sites.size(); x++){
            if (sites.get(x) !=null){
                Site site = sites.get(x);
                if (site.getAddress() != null){
                    if (site.getAddress().getLatitude() == 0 && site.getAddress().getLongitude() == 0){
                        goodSite.add(site);
                    } else {
                        goodSite.add(site);
                    }
                } 
            }
        }

        sites = goodSite;
    }

    @Override
    public void onResume() {
        super.onResume();

        // if we are only retrieving nearby sites
        if(nearMe) {
            determineLocation();
        }

    }

    /**
     * Stores the location and, in near-me mode only, re-sorts the list and redraws every row so
     * order and distances update. Outside near-me mode the value is still kept for the permission
     * request sent when a card is tapped.
     */
    public void setLocation(Location location){
        this.location = location;

        if(nearMe) {
            orderList();
            siteAdapter.notifyDataSetChanged();
        }

    }

    private void orderList(){
        // Sorting needs both a list and a location; otherwise the current order is left as it is.
        if(sites != null && location != null) {
            Collections.sort(sites, new DistanceFromMeComparator(location));
        }
    }

    /**
     * Orders sites nearest first relative to one location captured at construction.
     */
    class DistanceFromMeComparator implements Comparator<Site>{

        Location me;
        public DistanceFromMeComparator(Location me){
            this.me = me;
        }

        private Double distanceFromMe(Site site){
            // Sites without an address or coordinates, or with a latitude or longitude of exactly
            // 0, get a sentinel of 1,000,000 so they sort after every real site, whose angle is at
            // most 180.
            if(site.getAddress() == null || site.getAddress().getLatitude() == null || site.getAddress().getLongitude() == null || site.getAddress().getLatitude() == 0 || site.getAddress().getLongitude() == 0) return 1000000.0;
            double theta = site.getAddress().getLongitude() - me.getLongitude();
            // The spherical law of cosines gives the central angle between the two points. For
            // example, me at latitude 10 and a site at latitude 11 on the same meridian gives
            // acos(cos 1°), which is 1 degree. The angle grows with surface distance, so comparing
            // angles orders sites by distance without converting to kilometres.
            double dist = Math.acos(Math.sin(deg2rad(site.getAddress().getLatitude()))
                    * Math.sin(deg2rad(me.getLatitude()))
                    + Math.cos(deg2rad(site.getAddress().getLatitude()))
                    * Math.cos(deg2rad(me.getLatitude()))
                    * Math.cos(deg2rad(theta)));
            dist = rad2deg(dist);
            return dist;
        }

        @Override
        public int compare(Site lhs, Site rhs) {
            return distanceFromMe(lhs).compareTo(distanceFromMe(rhs));
        }


        /* CONVERTS DECIMAL DEGREES TO RADIANS */
        private double deg2rad(double deg) {
            return (deg * Math.PI / 180.0);
        }

        /* CONVERTS RADIANS TO DECIMAL DEGREES */
        private double rad2deg(double rad) {
            return (rad * 180.0 / Math.PI);
        }

    }

    /**
     * Reads the enclosing fragment's sites, location and nearMe directly, so each row reflects the
     * fragment's state at the time it is bound.
     */
    public class SitesRecyclerAdapter extends RecyclerView.Adapter<SitesRecyclerAdapter.SiteViewHolder> {

        private static final String SITE_ID ="siteId";

        private String errorString;

        public class SiteViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.text_view_site_name)
            TextView siteName;
            @BindView(R.id.text_view_customer_name)
            TextView customerName;
            @BindView(R.id.text_view_distance)
            TextView distance;
            @BindView(R.id.text_view_location_text)
            TextView locationText;
            @BindView(R.id.relative_layout_card)
            RelativeLayout card;

            public SiteViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        @Override
        public SiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.recycler_item_site, parent, false);
            SiteViewHolder siteViewHolder = new SiteViewHolder(v);
            return siteViewHolder;
        }

        @Override
        public void onBindViewHolder(SiteViewHolder holder, final int position) {

            // Captured as final so the click callback below still refers to this site after the
            // holder is rebound to another position.
            final Site tempSite = sites.get(position);
            Customer tempCustomer = null;
            //Find the customer that has the same id number as the site's customer
            for(int x = 0; x < Globals.customers.size(); x++){
                // The linear search stops at the first customer whose id matches, by setting x
                // past the end; with no match the customer name is shown blank.
                if (Globals.customers.get(x).getID().intValue() == tempSite.getCustomerID().intValue()){
                    tempCustomer = Globals.customers.get(x);
                    x = Globals.customers.size();
                }
            }

            holder.siteName.setText(tempSite.getName());
            if (tempCustomer != null) {
                holder.customerName.setText(tempCustomer.getName());
            } else holder.customerName.setText("");
            // Rows are recycled, so every branch sets the visibility of both the distance and the
            // status views, leaving none from a previous site.
            if(nearMe) {
                if(location == null){
                    getErrorString();
                    holder.locationText.setText(R.string.determining_location);
                    holder.locationText.setVisibility(View.VISIBLE);
                } else {
                    Location siteLocation = new Location("siteA");
                    Address siteAddress = tempSite.getAddress();
                    if(siteAddress.getLatitude() != null && siteAddress.getLongitude() != null) {
                        siteLocation.setLatitude(siteAddress.getLatitude());
                        siteLocation.setLongitude(siteAddress.getLongitude());
                    } else {
                        // Missing coordinates become 0,0, which distanceToSite turns into "---".
                        siteLocation.setLatitude(0);
                        siteLocation.setLongitude(0);
                    }
                    holder.distance.setText(distanceToSite(siteLocation));
                    holder.locationText.setVisibility(View.GONE);
                }
                holder.distance.setVisibility(View.VISIBLE);
            } else {
                holder.distance.setVisibility(View.GONE);
                holder.locationText.setVisibility(View.GONE);
            }

            holder.siteName.setClickable(false);
            holder.customerName.setClickable(false);
            // Only the card reacts to taps; the text views are made non-clickable so touches on
            // them fall through to the card.
            holder.card.setClickable(true);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((MenuActivity) getActivity()).kProgressHUD.show();
                    // Sends the current location, which may be null, with the site's customer and
                    // site ids. Both callbacks dismiss the progress indicator shown just before,
                    // provided the activity is still attached.
                    ACTClient.getUserPermissions(location, tempSite.getCustomerID(), tempSite.getID(), new Callback<JsonObject>() {
                        @Override
                        public void success(JsonObject jsonElement, Response response) {
                            Log.i("PERMISSIONS", "success: " + jsonElement.toString());
                            log.i("Clicked position: " + position);
                            // The user has left the screen meanwhile; there is nothing to open.
                            if (getActivity() == null) {
                                return;
                            }
                            ((MenuActivity) getActivity()).kProgressHUD.dismiss();
                            // Parsing happens after the dismissal, so an empty or unusable
                            // response just returns with the indicator already gone.
                            UserPermissions userPermissions = new Gson().fromJson(jsonElement, UserPermissions.class);
                            if(userPermissions == null || userPermissions.getPermissionList() == null) {
                                return;
                            }

                            if(userPermissions.isAccessAllowed()) {
                                // The raw permissions JSON is stored under the key "permissions"
                                // before SiteActivity is started with the site id.
                                Tools.saveJson(getActivity(), "permissions", jsonElement.toString());
                                Intent siteActivity = new Intent(getActivity(), SiteActivity.class);
                                siteActivity.putExtra(SITE_ID, tempSite.getID());
                                startActivity(siteActivity);

                            } else {
                                Tools.displayError(getActivity(), getString(R.string.permission_denied));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (getActivity() == null) {
                                return;
                            }
                            ((MenuActivity) getActivity()).kProgressHUD.dismiss();
                            // Only network failures show a message; other failure kinds just
                            // dismiss the indicator.
                            if(error.getKind().equals(RetrofitError.Kind.NETWORK)) {
                                Tools.displayError(getActivity(), getString(R.string.unable_to_connect_act365_service));
                            }
                        }
                    });
                }
            });

        }

        /**
         * Returns the distance from the stored location in kilometres to one decimal place,
         * rounding half up. For example, 1250 m becomes 1.25 and then "1.3" followed by the km
         * string, and 2000 m gives "2" because the pattern drops a zero fraction. A zero latitude
         * or longitude on the site, or no stored location, gives "---".
         */
        private String distanceToSite(Location me){
            if(me.getLatitude() == 0 || me.getLongitude() == 0) return "---";
            if(SitesListFragment.this.location == null)return "---";
            float distanceInMeters = SitesListFragment.this.location.distanceTo(me);
            double distance = distanceInMeters /1000;
            DecimalFormat numberFormat = new DecimalFormat("#.#");
            numberFormat.setRoundingMode(RoundingMode.HALF_UP);
            return numberFormat.format(distance)+ getString(R.string.km);
        }

        @Override
        public int getItemCount() {
            // No list, or a near-me list still waiting for a location, shows zero rows; the
            // background turns white only when rows exist.
            if(sites == null){
                recyclerView.setBackgroundColor(Color.TRANSPARENT);
                return 0;
            }
            if(nearMe && location == null){
                recyclerView.setBackgroundColor(Color.TRANSPARENT);
                return 0;
            }

            if(sites.size() ==0) recyclerView.setBackgroundColor(Color.TRANSPARENT);
            else recyclerView.setBackgroundColor(Color.WHITE);
            return sites.size();
        }

        /**
         * Maps errorState codes 0 to 3 to location error messages read from resources; any other
         * code returns an empty string.
         */
        public String getErrorString(){
            String string = "";
            switch (errorState){
                case 0:
                    string = getString(R.string.error_location_permission);
                    break;
                case 1:
                    string = getString(R.string.error_location_google_play);
                    break;
                case 2:
                    string = getString(R.string.error_location_network);
                    break;
                case 3:
                    string = getString(R.string.error_location_timeout);
                    break;
            }
            return string;
        }

    }
}
