/*
 * Draws the app's sites from the shared lists in Globals as markers on a Google map, each titled
 * with the site name and given the matching customer's name as its snippet. onCreate chooses
 * single-site or all-sites mode from the launching intent, onAttachedToWindow requests the map
 * once, and onMapReady stores it, turns on the my-location layer when permitted and draws the
 * markers if dataAvailable() allows. finishedLogging draws again once a map exists, so the markers
 * appear whichever of the two comes last. Drawing fills the markers list, which the my-location
 * button handler later reads together with the stored device location.
 */
package eu.beltavex.act365.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.utils.Globals;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class SiteMapActivity extends BaseActivity implements OnMapReadyCallback {

    private final int errorState;
    /**
     * Null until onMapReady runs; finishedLogging checks it so that it never draws before the map
     * exists.
     */
    GoogleMap map;

    /**
     * Hidden in onCreate and made visible only after addMarkers has run, so the map/satellite
     * toggle cannot be used before the map is set.
     */
    @BindView(R.id.map_segment)      SegmentedGroup segmentedGroup;

    /**
     * Only the presence of this extra is checked; its value is never read.
     */
    private static final String FROM = "From";
    private static final String SITE_ID = "siteId";
    private boolean singleSite = false;
    /**
     * A value of -1 means no particular site was requested; any value from 0 up selects
     * single-site mode.
     */
    private int siteId = -1;
    /**
     * Stays null until the first addMarkers call, which replaces it with a new list; the
     * my-location handler checks for null before reading it.
     */
    private ArrayList<MarkerOptions> markers = null;
    /**
     * Used for the single-site view and for the my-location view when there are no markers; the
     * all-sites branch with exactly one site zooms to 12 instead.
     */
    private final float zoomLevel = 14;
    /**
     * Only setLocation assigns this; while it is null the my-location handler moves no camera of
     * its own.
     */
    private Location location;
    /**
     * Keeps getMapAsync to a single call even if the window is attached again.
     */
    private boolean runOnce = false;

    public SiteMapActivity(){
        errorState = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_map);
        ButterKnife.bind(this);
        segmentedGroup.setVisibility(View.GONE);

        // The site id is read only when the FROM extra is present: extras FROM and siteId=7 give
        // siteId 7, but siteId=7 without FROM leaves it at -1.
        if (getIntent().hasExtra(FROM))
            siteId = getIntent().getIntExtra(SITE_ID, -1);

        if (siteId > -1)
            singleSite = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        determineLocation();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!runOnce) {
            runOnce = true;
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The map arrives later through onMapReady; markers cannot be drawn before then.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.map = googleMap;
        // Either fine or coarse location permission is enough, and the my-location layer is
        // switched on only when one of them has been granted.
        boolean granted = false;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            granted = true;

        map.setMyLocationEnabled(granted);

        // If dataAvailable() returns false, nothing is drawn here, and drawing waits for
        // finishedLogging, which by then sees a non-null map.
        if (dataAvailable())
            addMarkers();
    }

    /**
     * Rebuilds the markers list on each call and adds new markers to the map. It then shows the
     * map-type toggle and installs the button listeners. The info-window click listener is
     * installed only in all-sites mode.
     */
    private void addMarkers(){
        markers = new ArrayList<>();
        if (singleSite){
            for (int i = 0; i < Globals.sites.size(); i++){
                Site site = Globals.sites.get(i);
                if (site.getID() == siteId) {
                    if (site.getAddress() != null){
                        // In single-site mode, null coordinates are skipped, whereas the all-sites
                        // branches also skip 0.0.
                        if (site.getAddress().getLongitude() != null && site.getAddress().getLatitude() != null) {
                            LatLng location = new LatLng(site.getAddress().getLatitude(), site.getAddress().getLongitude());
                            Customer customer = null;
                            // Finds the site's customer, and setting j to the size stops the loop
                            // at the first customer with a matching ID.
                            for (int j = 0; j < Globals.customers.size(); j++) {
                                // The IDs are compared as int values rather than with ==, so two
                                // separate Integer objects holding the same number still match.
                                if (Globals.customers.get(j).getID().intValue() == site.getCustomerID().intValue()){
                                    customer = Globals.customers.get(j);
                                    j = Globals.customers.size();
                                }
                            }
                            // A site whose customer id matches no customer gets no snippet.
                            MarkerOptions markerOptions = new MarkerOptions().position(location).title(site.getName()).snippet(customer == null ? null : customer.getName());
                            map.addMarker(markerOptions);

                            markers.add(markerOptions);

                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(markerOptions.getPosition(), zoomLevel);
                            map.moveCamera(cameraUpdate);
                        }
                    }

                    i = Globals.sites.size();
                }

            }
        } else {
            // With an empty site list nothing is drawn, and the fallback region below frames the
            // camera.
            if (Globals.sites.size() > 0) {
                if (Globals.sites.size() > 1) {
                    for (int i = 0; i < Globals.sites.size(); i++) {
                        Site site = Globals.sites.get(i);
                        if (site.getAddress() != null) {
                            // A missing coordinate, or exactly 0.0 on either axis, counts as unset
                            // and the site is skipped.
                            if (site.getAddress().getLongitude() != null && site.getAddress().getLatitude() != null
                                    && site.getAddress().getLongitude() != 0.0 && site.getAddress().getLatitude() != 0.0) {
                                LatLng location = new LatLng(site.getAddress().getLatitude(), site.getAddress().getLongitude());
                                Customer customer = null;
                                // Unlike the single-site lookup, this loop does not stop early, so
                                // when several customers share an ID, the last one wins.
                                for (int j = 0; j < Globals.customers.size(); j++) {
                                    if (Globals.customers.get(j).getID().intValue() == site.getCustomerID().intValue()) {
                                        customer = Globals.customers.get(j);
                                    }
                                }
                                MarkerOptions markerOptions = new MarkerOptions().position(location).title(site.getName()).snippet(customer == null ? null : customer.getName());
                                map.addMarker(markerOptions);

                                markers.add(markerOptions);

                                // The bounds are rebuilt and the camera moved after every added
                                // site, so the final view covers all markers placed so far, with
                                // 175 px padding. The screen size is given, since the map may
                                // not have been laid out yet when onMapReady draws the markers.
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                for (MarkerOptions marker : markers) {
                                    builder.include(marker.getPosition());
                                }
                                LatLngBounds bounds = builder.build();

                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 175);
                                map.moveCamera(cameraUpdate);
                            }
                        }
                    }
                }else if (Globals.sites.size() == 1){
                    // A lone site is centred at a fixed zoom of 12 instead of being framed by
                    // bounds.
                    Site site = Globals.sites.get(0);
                    if (site.getAddress() != null) {
                        if (site.getAddress().getLongitude() != null && site.getAddress().getLatitude() != null
                                && site.getAddress().getLongitude() != 0.0 && site.getAddress().getLatitude() != 0.0) {
                            LatLng location = new LatLng(site.getAddress().getLatitude(), site.getAddress().getLongitude());
                            Customer customer = null;
                            for (int j = 0; j < Globals.customers.size(); j++) {
                                if (Globals.customers.get(j).getID().intValue() == site.getCustomerID().intValue()) {
                                    customer = Globals.customers.get(j);
                                }
                            }
                            MarkerOptions markerOptions = new MarkerOptions().position(location).title(site.getName()).snippet(customer == null ? null : customer.getName());
                            map.addMarker(markerOptions);

                            markers.add(markerOptions);

                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(markerOptions.getPosition(), 12);
                            map.moveCamera(cameraUpdate);
                        }
                    }
                }
            }

            // No site with coordinates: fall back to a fixed default region
            if (markers.size() == 0){
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // The builder makes the smallest box holding both corners, so their order does not
                // matter; the camera fits that box with the same 175 px padding.
                LatLng upper = new LatLng(55.435134, -5.994700);
                LatLng lower = new LatLng(51.419931, -10.269580);
                builder.include(upper);
                builder.include(lower);
                LatLngBounds bounds = builder.build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 175);
                map.moveCamera(cameraUpdate);
            }
            // A clicked info window is matched back to a site by comparing its title with site
            // names; the first site with that name is opened in SiteActivity, with its ID passed
            // under the siteId key.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    for (int i = 0; i < Globals.sites.size(); i++){
                        if (Globals.sites.get(i).getName().equals(marker.getTitle())){
                            Intent intent = new Intent(SiteMapActivity.this, SiteActivity.class);
                            intent.putExtra(SITE_ID, Globals.sites.get(i).getID());
                            startActivity(intent);
                            i = Globals.sites.size();
                        }
                    }
                }
            });
        }

        // The toggle is shown only here, after the markers for the current mode have been placed.
        segmentedGroup.setVisibility(View.VISIBLE);

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The map button selects the normal map, and any other checked button selects
                // satellite imagery.
                if (checkedId == R.id.but_map){
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }else{
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            }
        });

        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Example: with two markers and a known location, the bounds cover all three
                // points; with no markers, the camera centres on the location at zoom 14.
                if (location != null){
                    CameraUpdate cameraUpdate;
                    if (markers != null && markers.size() > 0){
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (MarkerOptions marker : markers) {
                            builder.include(marker.getPosition());
                        }
                        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                        LatLngBounds bounds = builder.build();
                        // The overload without screen size is used here because by the time the
                        // button can be pressed, the map has been laid out.
                        cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 175);
                    }else{
                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel);
                    }
                    map.animateCamera(cameraUpdate);
                }

                // Returning false lets the map's own my-location button handling run after this
                // one.
                return false;
            }
        });
    }

    public void determineLocation(){
    }


    /**
     * Stores the position the my-location button handler frames together with the markers.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finishedLogging() {
        super.finishedLogging();
        if (map != null)
            addMarkers();
    }
}
