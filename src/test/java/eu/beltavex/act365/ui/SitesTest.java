/*
 * Checks the sites lists the menu shows. Tapping a site leads to the user's permissions being
 * saved and the site opening only when access is allowed; the near-me page stays empty until a
 * location arrives, then lists sites by increasing distance. page switches the installer dashboard
 * to a page and finds its RecyclerView among the pager's child fragments. The last test checks
 * that a tap followed at once by destroying the menu starts nothing.
 */
package eu.beltavex.act365.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.ui.activities.SiteActivity;
import eu.beltavex.act365.ui.fragments.SitesListFragment;
import eu.beltavex.act365.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the sites lists; a tap checks the user's permissions first; near me sorts by distance. */
public class SitesTest extends AppTest {

    /** The installer's page (1 sites, 2 sites near me). */
    private static RecyclerView page(MenuActivity menu, int page) {
        // Page 1 lists all sites and page 2 sites near me; tapping a title selects its page.
        menu.findViewById(page == 1 ? R.id.text_view_title_1 : R.id.text_view_title_2).performClick();
        waitFor(() -> true);
        Fragment installer = MenuTest.container(menu);
        // The tag is the one FragmentPagerAdapter gives its pages, built from the pager's view ID
        // and the position, with the page number used as the position.
        Fragment list = installer.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.dashboard_pager + ":" + page);
        return list.getView().findViewById(R.id.recycler_view_sites);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tapChecksPermissionsSavesThemAndOpensTheSite() {
        MenuActivity menu = MenuTest.signedIn("installer", "Installer#1");
        RecyclerView sites = page(menu, 1);
        // The installer sees five sites, Kestrel HQ first.
        assertEquals(5, sites.getAdapter().getItemCount());
        View first = row(sites, 0);
        assertEquals("Kestrel HQ", text(first, R.id.text_view_site_name));
        assertEquals("Kestrel Logistics", text(first, R.id.text_view_customer_name));

        first.findViewById(R.id.relative_layout_card).performClick();
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent site = started(menu);
        assertEquals(SiteActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(11, site.getIntExtra("siteId", -1));
        // By the time the site screen is started, the permissions are stored as JSON holding a
        // PermissionList.
        assertTrue(Tools.retrieveJson(menu, "permissions").contains("PermissionList"));
    }

    @Test
    public void aSiteWithoutAccessIsRefused() {
        // The sites list over the sites of a customer who may not open one of them.
        MenuActivity menu = MenuTest.signedIn("kestrel", "Kestrel#1");
        // commitNow swaps the fragment in synchronously, so the list's view exists on the next
        // line.
        menu.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new SitesListFragment()).commitNow();
        RecyclerView sites = MenuTest.container(menu).getView().findViewById(R.id.recycler_view_sites);
        // Row 2 is Kestrel Cold Store, the site this customer may not open.
        View coldStore = row(sites, 2);
        assertEquals("Kestrel Cold Store", text(coldStore, R.id.text_view_site_name));

        coldStore.findViewById(R.id.relative_layout_card).performClick();
        waitFor(() -> shows(menu, menu.getString(R.string.permission_denied)));
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        // A refusal shows permission denied, starts nothing and leaves no permissions stored.
        assertEquals("", Tools.retrieveJson(menu, "permissions"));
    }

    @Test
    public void nearMeWaitsForALocationThenSortsByDistance() {
        MenuActivity menu = MenuTest.signedIn("installer", "Installer#1");
        RecyclerView near = page(menu, 2);
        // Empty while no location is known.
        assertEquals(0, near.getAdapter().getItemCount());

        // A GPS fix near Galway stamped with the current time, fed through the shadow
        // LocationManager.
        Location galway = new Location(LocationManager.GPS_PROVIDER);
        galway.setLatitude(53.27);
        galway.setLongitude(-9.05);
        galway.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(galway);
        waitFor(() -> near.getAdapter().getItemCount() == 5);

        // From Galway the two Meadowbank sites are the closest.
        assertEquals("Meadowbank Main Clinic", text(row(near, 0), R.id.text_view_site_name));
        assertEquals("Meadowbank Riverside Annex", text(row(near, 1), R.id.text_view_site_name));
        // Walks all five rows: each hides the location text and shows a distance ending in " km"
        // whose number is no less than the row before; starting from -1 lets the first row pass.
        double last = -1;
        for (int i = 0; i < 5; i++) {
            View card = row(near, i);
            assertEquals(View.GONE, card.findViewById(R.id.text_view_location_text).getVisibility());
            String km = text(card, R.id.text_view_distance);
            assertTrue(km, km.endsWith(" km"));
            double distance = Double.parseDouble(km.replace(" km", ""));
            assertTrue(km, distance >= last);
            last = distance;
        }
        // The farthest site is within 300 km of Galway.
        assertFalse(last > 300);
    }

    @Test
    public void leavingBeforeThePermissionsArriveOpensNothing() {
        remember("installer", "Installer#1");
        // Built through a controller so the test can destroy the menu itself.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, new Intent()).setup();
        MenuActivity menu = controller.get();
        waitFor(() -> MenuTest.container(menu) != null);
        RecyclerView sites = page(menu, 1);
        row(sites, 0).findViewById(R.id.relative_layout_card).performClick();
        // The menu is paused, stopped and destroyed right after the tap; after 2 s of settling
        // nothing has been started.
        controller.pause().stop().destroy();
        settle(2000);
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }
}
