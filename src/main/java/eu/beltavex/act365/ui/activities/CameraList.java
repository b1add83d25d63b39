/*
 * Shows the cameras of one site, or of every site of a customer, optionally only those linked to
 * one door, and opens VideoActivity for an online camera. The list is built once Globals data
 * exists: in onCreate if dataAvailable, otherwise from finishedLogging when the inherited login
 * chain completes. setUpList resolves site and customer from intent extras, fills the toolbar and
 * adapter, and calls loadCameras. loadCameras replaces the cameras field, filters and sorts it,
 * then notifies the adapter, which reads that field directly instead of holding its own copy.
 */
package eu.beltavex.act365.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import eu.beltavex.act365.api.models.Camera;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CameraList extends BaseActivity {


    private CameraListAdapter adapter;

    /**
     * Replaced on each load rather than cleared; the adapter and the click listener always read
     * the current list.
     */
    public ArrayList<Camera> cameras;

    @BindView(R.id.list_view_cameras)ListView cameraList;
    @BindView(R.id.swipe_refresh_layout_cameras)SwipeRefreshLayout cameraRefresh;
    @BindView(R.id.toolbar_top_text)TextView toolbarTopText;
    @BindView(R.id.toolbar_bottom_text)TextView toolbarBottomText;

    private Site selectedSite;
    private Customer selectedCustomer;
    /**
     * -1 means no door filter; set from the "doorID" extra.
     */
    public int doorID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);
        // Must follow setContentView, because the binder looks the views up in the window's decor
        // view.
        ButterKnife.bind(this);
        // Without data, setUpList waits for finishedLogging.
        if(dataAvailable()){
            setUpList();
        }

    }

    private void setUpList() {
        // A "siteId" extra takes precedence over "customerId".
        if(getIntent().hasExtra("siteId")){
            int siteId = getIntent().getIntExtra("siteId", -1);

            // Each loop stops at the first match by pushing j to the list size; the customer
            // chosen is the owner of the site found.
            if(siteId >= 0){
                for(int j = 0; j < Globals.sites.size(); j++){
                    if(Globals.sites.get(j).getID().intValue() == siteId){
                        selectedSite = Globals.sites.get(j);
                        j=Globals.sites.size();
                    }
                }
                for(int j = 0; j < Globals.customers.size(); j++){
                    if(Globals.customers.get(j).getID().intValue() == selectedSite.getCustomerID().intValue()){
                        selectedCustomer = Globals.customers.get(j);
                        j=Globals.customers.size();
                    }
                }
            }

        }else if(getIntent().hasExtra("customerId")){
            int customerId = getIntent().getIntExtra("customerId", -1);

            for(int j = 0; j < Globals.customers.size(); j++){
                if(Globals.customers.get(j).getID().intValue() == customerId){
                    selectedCustomer = Globals.customers.get(j);
                    j=Globals.customers.size();
                }
            }

            // For a whole customer, a placeholder site with ID 0 stands for all sites. ID 0 makes
            // the adapter draw site headers and is sent as the site ID in the request.
            selectedSite = new Site();
            selectedSite.setID(0);
            selectedSite.setName(getString(R.string.all_sites));
        }

        if(getIntent().hasExtra("doorID")){
            doorID = getIntent().getIntExtra("doorID", -1);
        }


        // The site name is shown only when a customer was found; otherwise both toolbar lines are
        // blank.
        if(selectedCustomer != null) {
            toolbarTopText.setText(selectedSite.getName());
        }else{
            toolbarTopText.setText("");
        }
        if(selectedCustomer != null) {
            toolbarBottomText.setText(selectedCustomer.getName());
        }else{
            toolbarBottomText.setText("");
        }

        cameras = new ArrayList<Camera>();
        // The adapter gets no items of its own; its getCount and getItem read cameras.
        adapter = new CameraListAdapter(this, R.layout.list_item_single_line);
        cameraList.setAdapter(adapter);
        cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the exact status "Online" opens the video; any other status shows
                // camera_is_offline.
                if (cameras.get(i).getDeviceStatus().equals("Online")) {
                    goToCamera(i);
                } else {
                    Tools.displayError(CameraList.this, getString(R.string.camera_is_offline));
                }
            }
        });

        loadCameras();
    }

    /**
     * Fetches cameras for the selected customer and site, or, with no customer, for the site alone
     * through loadAllCameras. Both success paths build the list the same way.
     */
    public void loadCameras() {

        cameraRefresh.setRefreshing(true);
        kProgressHUD.show();

        if(selectedCustomer != null) {
            ACTClient.loadCameras(location,selectedCustomer.getID(), selectedSite.getID(), new Callback<JsonArray>() {

                @Override
                public void success(JsonArray items, Response response) {
                    log.i("Got Cameras: " + items);
                    cameras = new ArrayList<>();
                    Gson gson = new Gson();

                    for (int i = 0; i < items.size(); i++) {
                        Camera d = gson.fromJson(items.get(i), Camera.class);


                        // With a door filter, a camera is kept if its door list contains doorID.
                        // The inner loop ends at the first match, so a camera is added once even
                        // if the door repeats, e.g. doorID 7 keeps a camera with doors [3, 7] and
                        // drops one with no doors.
                        if (doorID == -1) {
                            cameras.add(d);
                        } else {
                            if (d.getDoors() != null) {
                                if (d.getDoors().size() > 0) {
                                    for (int j = 0; j < d.getDoors().size(); j++) {
                                        if (d.getDoors().get(j).intValue() == doorID) {
                                            cameras.add(d);
                                            j = d.getDoors().size();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The order comes from Camera's own comparison; the site headers in getView
                    // depend on cameras of one site sitting next to each other.
                    Collections.sort(cameras);

                    adapter.notifyDataSetChanged();
                    kProgressHUD.dismiss();
                    cameraRefresh.setRefreshing(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    // The previous list stays on screen, because cameras is only replaced on
                    // success.
                    Tools.displayError(CameraList.this, getString(R.string.camera_list_fetch_error));
                    error.printStackTrace();
                    kProgressHUD.dismiss();
                    cameraRefresh.setRefreshing(false);
                }
            });
        }else{
            ACTClient.loadAllCameras(location,selectedSite.getID(), new Callback<JsonArray>() {

                @Override
                public void success(JsonArray items, Response response) {
                    log.i("Got Cameras: " + items);
                    cameras = new ArrayList<>();
                    Gson gson = new Gson();

                    for (int i = 0; i < items.size(); i++) {
                        Camera d = gson.fromJson(items.get(i), Camera.class);


                        if (doorID == -1) {
                            cameras.add(d);
                        } else {
                            if (d.getDoors() != null) {
                                if (d.getDoors().size() > 0) {
                                    for (int j = 0; j < d.getDoors().size(); j++) {
                                        if (d.getDoors().get(j).intValue() == doorID) {
                                            cameras.add(d);
                                            j = d.getDoors().size();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Collections.sort(cameras);

                    adapter.notifyDataSetChanged();
                    kProgressHUD.dismiss();
                    cameraRefresh.setRefreshing(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    Tools.displayError(CameraList.this, getString(R.string.camera_list_fetch_error));
                    error.printStackTrace();
                    kProgressHUD.dismiss();
                    cameraRefresh.setRefreshing(false);
                }
            });
        }
    }

    /**
     * The position is an index into cameras; that camera is passed to VideoActivity as JSON in
     * "cameraJson".
     */
    public void goToCamera(int position) {
        Intent i = new Intent(this, VideoActivity.class);
        i.putExtra("cameraJson", new Gson().toJson(cameras.get(position), Camera.class));
        startActivity(i);
    }

    class CameraListAdapter extends ArrayAdapter<Camera> {
        public CameraListAdapter(Context context, int resources) {
            super(context, resources);
        }

        @Override
        public int getCount() {
            // The ListView calls this whenever it lays out, so it also sets the list background:
            // white when there are rows, transparent when the list is empty or not loaded yet.
            if (cameras == null) {
                cameraList.setBackgroundColor(Color.TRANSPARENT);
                return 0;
            }
            if (cameras.size() > 0) {
                cameraList.setBackgroundColor(Color.WHITE);
            } else {
                cameraList.setBackgroundColor(Color.TRANSPARENT);
            }

            return cameras.size();
        }

        @Override
        public Camera getItem(int position) {
            return cameras.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Camera camera = getItem(position);
            // Recycled rows keep their old state, so the text, color and header below are set on
            // every call to overwrite the values of the previous camera.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_single_line, parent, false);
            }

            TextView textView = (TextView)convertView.findViewById(R.id.text_view_line_text);
            textView.setText(camera.getName());

            // Online cameras use the accent color, all others black.
            if (!camera.getDeviceStatus().equals("Online")) {
                textView.setTextColor(ContextCompat.getColor(CameraList.this,R.color.black));
            } else {
                textView.setTextColor(ContextCompat.getColor(CameraList.this,R.color.colorAccent));
            }

            RelativeLayout headerLayout = (RelativeLayout)convertView.findViewById(R.id.rl_header);

            // Site headers are only shown when listing cameras of all sites
            if(selectedSite.getID().intValue() == 0) {
                // A header is shown on the first row and wherever the site ID differs from the row
                // above, e.g. site IDs 4, 4, 9 give headers on rows 0 and 2.
                if (position == 0) {
                    headerLayout.setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.tv_door_head)).setText(getHeader(camera.getSiteID()));
                } else {
                    if (camera.getSiteID().intValue() == getItem(position - 1).getSiteID().intValue()) {
                        headerLayout.setVisibility(View.GONE);
                    } else {
                        headerLayout.setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.tv_door_head)).setText(getHeader(camera.getSiteID()));
                    }
                }
            }else {
                headerLayout.setVisibility(View.GONE);
            }


            return convertView;
        }
    }

    /**
     * Linear search of Globals.sites by ID; returns "" when no site matches.
     */
    public String getHeader(int siteID){
        String site_name = "";
        for(int i =0 ; i < Globals.sites.size(); i++){
            if(Globals.sites.get(i).getID() == siteID){
                site_name=  Globals.sites.get(i).getName();
                i = Globals.sites.size();
            }
        }
        return site_name;
    }
    /**
     * Runs when the inherited login chain completes, so the list is built at that point.
     */
    @Override
    public void finishedLogging() {
        super.finishedLogging();
        setUpList();
    }
}
