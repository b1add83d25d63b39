/*
 * Opens a site screen as the sites list does and checks what it shows and where each control
 * leads. opens taps one control and checks that the started intent targets the expected screen and
 * carries site 12, so every tile is checked against the same site. A site ID missing from the
 * user's sites leaves the names blank and the tiles doing nothing.
 */
package eu.beltavex.act365.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.AddController;
import eu.beltavex.act365.ui.activities.CardHoldersActivity;
import eu.beltavex.act365.ui.activities.DoorListActivity;
import eu.beltavex.act365.ui.activities.MusterActivity;
import eu.beltavex.act365.ui.activities.SiteActivity;
import eu.beltavex.act365.ui.activities.SiteEventsActivity;
import eu.beltavex.act365.ui.activities.SiteMapActivity;
import eu.beltavex.act365.ui.activities.VideoActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the site screen's tiles open the site's screens and the phone icon dials the contact. */
public class SiteScreenTest extends AppTest {

    /**
     * Suits only site 12, which it expects in every started intent.
     */
    private static void opens(Activity site, int tile, Class<?> screen) {
        site.findViewById(tile).performClick();
        Intent next = started(site);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("siteId", -1));
    }

    @Test
    public void tilesOpenTheSitesScreensAndThePhoneDials() {
        remember("kestrel", "Kestrel#1");
        // As the sites list sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteActivity.class).putExtra("siteId", 12);
        SiteActivity site = launch(SiteActivity.class, intent);
        TextView name = site.findViewById(R.id.text_view_site_name);
        // The names arrive after launch, so the test waits until the site name is filled.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Kestrel Depot North", name.getText().toString());
        assertEquals("Kestrel Logistics", ((TextView) site.findViewById(R.id.text_view_customer_name)).getText().toString());

        opens(site, R.id.rl_doors, DoorListActivity.class);
        opens(site, R.id.rl_cameras, VideoActivity.class);
        opens(site, R.id.rl_manage_cardholders, CardHoldersActivity.class);
        opens(site, R.id.rl_recent_events, SiteEventsActivity.class);
        opens(site, R.id.rl_muster, MusterActivity.class);
        // The add-box icon goes through the same check as the tiles.
        opens(site, R.id.image_view_add_box, AddController.class);

        // The phone icon opens the dialler on the site's contact number instead of placing the
        // call.
        site.findViewById(R.id.image_view_phone).performClick();
        Intent dial = started(site);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+353 1 555 0101", dial.getData().toString());

        // The site has a location, so its pin opens the map of that site.
        site.findViewById(R.id.image_view_location).performClick();
        Intent map = started(site);
        assertEquals(SiteMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(12, map.getIntExtra("siteId", -1));
        // The location pin is visible because site 12 has a location.
        assertEquals(View.VISIBLE, site.findViewById(R.id.image_view_location).getVisibility());

        site.findViewById(R.id.image_view_back).performClick();
        // The back arrow finishes the screen.
        assertEquals(true, site.isFinishing());
    }

    @Test
    public void aSiteMissingFromTheListShowsNoNamesAndOpensNothing() {
        remember("kestrel", "Kestrel#1");
        // Site 99 is not among kestrel's sites.
        SiteActivity site = launch(SiteActivity.class, new Intent().putExtra("siteId", 99));
        // Waits until loading has ended, with listeners attached and the progress HUD hidden, so
        // the blank names are final.
        waitFor(() -> site.findViewById(R.id.rl_doors).hasOnClickListeners() && !site.kProgressHUD.isShowing());
        assertEquals("", ((TextView) site.findViewById(R.id.text_view_site_name)).getText().toString());
        assertEquals("", ((TextView) site.findViewById(R.id.text_view_customer_name)).getText().toString());
        site.findViewById(R.id.rl_doors).performClick();
        // Tapping the doors tile then starts nothing.
        assertEquals(null, shadowOf(site).getNextStartedActivity());
    }
}
