package eu.beltavex.act365.ui;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.ui.activities.SiteMapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: the map screen opens from the menu's map action, for every site or a single-site
 * customer's one site. Without Google Play services the map never becomes ready, so the markers
 * and the normal/satellite toggle (wired once the markers are drawn) stay out of reach here.
 */
public class SiteMapTest extends AppTest {

    private static Intent mapAction(String user, String password) {
        MenuActivity menu = MenuTest.signedIn(user, password);
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_show_map));
        Intent map = started(menu);
        assertEquals(SiteMapActivity.class.getName(), map.getComponent().getClassName());
        return map;
    }

    @Test
    public void installerOpensTheMapOfAllSites() {
        Intent intent = mapAction("installer", "Installer#1");
        assertFalse(intent.hasExtra("siteId"));

        SiteMapActivity map = launch(SiteMapActivity.class, intent);
        waitFor(() -> true);
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        // The toggle waits for the markers, which wait for the map.
        assertEquals(View.GONE, map.findViewById(R.id.map_segment).getVisibility());
    }

    @Test
    public void singleSiteCustomerOpensTheMapOfThatSite() {
        Intent intent = mapAction("meadowgate", "Meadow#1");
        assertEquals("singleSite", intent.getStringExtra("From"));
        assertEquals(21, intent.getIntExtra("siteId", -1));
        SiteMapActivity map = launch(SiteMapActivity.class, intent);
        assertFalse(map.isFinishing());
    }
}
