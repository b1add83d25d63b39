/*
 * Stand-in for the unserved easylocation library: EasyLocationAppCompatActivity, an activity that
 * asks for the fine location permission and, while it is resumed, reports the fixes and provider
 * changes of android.location.LocationManager through six callbacks.
 */
package com.akhgupta.easylocation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import java.util.List;

public abstract class EasyLocationAppCompatActivity extends AppCompatActivity {

    private static final int LOCATION_PERMISSION_REQUEST = 0x1E0C;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * Asked once per activity, so a refusal is not asked again on every resume.
     */
    private boolean permissionAsked = false;
    private LocationManager locationManager;
    private boolean listening = false;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            onLocationReceived(location);
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            onLocationProviderEnabled();
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            onLocationProviderDisabled();
        }
    };

    public abstract void onLocationPermissionGranted();

    public abstract void onLocationPermissionDenied();

    public abstract void onLocationReceived(Location location);

    public abstract void noLocationReceived();

    public abstract void onLocationProviderEnabled();

    public abstract void onLocationProviderDisabled();

    @Override
    protected void onResume() {
        super.onResume();
        startListening();
    }

    @Override
    protected void onPause() {
        stopListening();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != LOCATION_PERMISSION_REQUEST) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onLocationPermissionGranted();
            // The answer can come while the activity is still paused; onResume then starts.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                startListening();
            }
        } else {
            onLocationPermissionDenied();
        }
    }

    /**
     * Registers for every GPS and network provider the device has (an enabled provider then also
     * reports being disabled, and a disabled one being enabled) and reports the newest last known
     * fix of the enabled ones, or noLocationReceived when none has a fix.
     */
    @SuppressLint("MissingPermission")
    private void startListening() {
        if (listening) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (!permissionAsked) {
                permissionAsked = true;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            }
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            noLocationReceived();
            return;
        }
        List<String> available = locationManager.getAllProviders();
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (!available.contains(provider)) {
                continue;
            }
            locationManager.requestLocationUpdates(provider, 0L, 0f, locationListener);
            listening = true;
            if (locationManager.isProviderEnabled(provider)) {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
        }
        if (newest != null) {
            onLocationReceived(newest);
        } else {
            noLocationReceived();
        }
    }

    private void stopListening() {
        if (listening && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        listening = false;
    }
}
