/*
 * Robolectric tests of the menu screen after sign-in, for three kinds of account. container
 * returns the fragment shown in R.id.container, and signedIn remembers credentials, opens the menu
 * and waits until a fragment has been placed there. The installer gets a paged dashboard, and the
 * drawer swaps fragments and logs out. The kestrel customer picks between all sites and one site
 * in the right drawer, and the tiles carry customerId or siteId to match. The meadowgate customer
 * has one site and gets it with no picker.
 */
package eu.beltavex.act365.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.DoorListActivity;
import eu.beltavex.act365.ui.activities.LoginActivity;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.ui.fragments.AccountFragment;
import eu.beltavex.act365.ui.fragments.InstallerMenuFragment;
import eu.beltavex.act365.ui.fragments.SiteFragment;
import eu.beltavex.act365.ui.fragments.WebFragment;
import eu.beltavex.act365.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the menu's drawer pages, the installer's pages and the customer's right drawer of sites. */
public class MenuTest extends AppTest {

    static Fragment container(MenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The wait ends only once sign-in and data loading have put a fragment into the container.
     */
    static MenuActivity signedIn(String user, String password) {
        remember(user, password);
        MenuActivity menu = launch(MenuActivity.class, new Intent());
        waitFor(() -> container(menu) != null);
        return menu;
    }

    private static String siteName(MenuActivity menu) {
        return ((TextView) container(menu).getView().findViewById(R.id.text_view_site_name)).getText().toString();
    }

    private static void pick(MenuActivity menu, int drawerItem) {
        menu.findViewById(drawerItem).performClick();
        // The trivial wait lets work queued by the drawer click run before the container is
        // checked.
        waitFor(() -> true);
    }

    @Test
    public void installerGetsPagesAndTheDrawerSwitchesAndLogsOut() {
        MenuActivity menu = signedIn("installer", "Installer#1");
        assertTrue(container(menu) instanceof InstallerMenuFragment);
        ViewPager pager = menu.findViewById(R.id.dashboard_pager);
        assertEquals(3, pager.getAdapter().getCount());
        menu.findViewById(R.id.text_view_title_2).performClick();
        // The title_2 header moves the three-page pager to index 2.
        assertEquals(2, pager.getCurrentItem());

        pick(menu, R.id.selection_1);
        assertTrue(container(menu) instanceof AccountFragment);
        pick(menu, R.id.selection_2);
        assertTrue(container(menu) instanceof WebFragment);
        pick(menu, R.id.selection_0);
        assertTrue(container(menu) instanceof InstallerMenuFragment);

        pick(menu, R.id.selection_3);
        // Log out first asks for confirmation. Confirming opens the login screen, clears the
        // remember flag and finishes the menu.
        assertTrue(shows(menu, menu.getString(R.string.log_out_now)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(), started(menu).getComponent().getClassName());
        assertFalse(Tools.retrieveBoolean(RuntimeEnvironment.getApplication(), "remember"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void customerPicksAllSitesOrOneSiteInTheRightDrawer() {
        MenuActivity menu = signedIn("kestrel", "Kestrel#1");
        assertTrue(container(menu) instanceof SiteFragment);
        assertEquals("All sites", siteName(menu));
        ListView rights = menu.findViewById(R.id.right_list);
        // Four rows: row 0 for all sites and one row for each of the customer's three sites.
        assertEquals(4, rights.getAdapter().getCount());

        // All sites: the tiles carry the customer.
        menu.findViewById(R.id.rl_doors).performClick();
        Intent doors = started(menu);
        assertEquals(DoorListActivity.class.getName(), doors.getComponent().getClassName());
        assertEquals(1, doors.getIntExtra("customerId", -1));
        // With all sites chosen, the doors tile sends the customer's ID and no siteId.
        assertFalse(doors.hasExtra("siteId"));

        // One site: row 2 stands for the second site, and the tiles carry that site.
        View row = rights.getAdapter().getView(2, null, rights);
        assertTrue(((TextView) row.findViewById(R.id.list_item_name)).getText().toString().contains("Kestrel Depot North"));
        row.findViewById(R.id.list_check).performClick();
        assertEquals("Kestrel Depot North", siteName(menu));
        // The first toolbar item is visible only while a single site is chosen.
        assertTrue(menu.toolbar.getMenu().getItem(0).isVisible());
        menu.findViewById(R.id.rl_doors).performClick();
        // The doors tile now carries the chosen site's ID, 12, instead of the customer.
        assertEquals(12, started(menu).getIntExtra("siteId", -1));

        // Back to all sites: muster needs one site and says so.
        rights.getAdapter().getView(0, null, rights).findViewById(R.id.list_check).performClick();
        assertEquals("All sites", siteName(menu));
        assertFalse(menu.toolbar.getMenu().getItem(0).isVisible());
        // Muster needs one site. With all sites chosen it shows a request to pick one instead of
        // opening anything.
        menu.findViewById(R.id.rl_muster).performClick();
        waitFor(() -> shows(menu, menu.getString(R.string.please_select_a_specific_site_before_using_muster_report)));
    }

    @Test
    public void siteTilesWithNoSiteOrCustomerOpenNothing() {
        // The site screen for a user who is not a customer, with several sites and none chosen.
        MenuActivity menu = signedIn("installer", "Installer#1");
        // commitNow puts the fragment and its views in place at once, so the clicks below reach
        // its tiles.
        menu.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SiteFragment.newInstance()).commitNow();
        menu.findViewById(R.id.rl_doors).performClick();
        menu.findViewById(R.id.rl_recent_events).performClick();
        // With no site chosen and no customer, neither tile starts anything.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void singleSiteCustomerGetsThatSiteWithoutAPicker() {
        MenuActivity menu = signedIn("meadowgate", "Meadow#1");
        assertEquals("Meadowbank Main Clinic", siteName(menu));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.image_view_location).getVisibility());
        // With a single site, the location icon is shown and the site picker is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.show_sites).getVisibility());
        menu.findViewById(R.id.rl_muster).performClick();
        // Muster opens straight away for the only site, ID 21.
        assertEquals(21, started(menu).getIntExtra("siteId", -1));
    }
}
