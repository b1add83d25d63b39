/*
 * An AppCompatActivity that only adds a public Location field that other code can set and read.
 */
package eu.beltavex.act365.ui.activities;

import android.location.Location;

import androidx.appcompat.app.AppCompatActivity;

public class WhiteLableBaseActivity extends AppCompatActivity {

    public Location location;
}
