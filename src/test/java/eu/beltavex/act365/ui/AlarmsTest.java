/*
 * Tests the installer's alarm list in the menu. The adapter holds one page of 24 alarms plus a
 * loading row; scrolling onto that row asks for the next page, which brings the count to 33, and a
 * pull-to-refresh starts again from page 0. The tests also check that a late answer for an earlier
 * page or a failed refresh does not disturb the list or the page now shown, and read each card
 * with AppTest.row.
 */
package eu.beltavex.act365.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;


import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.stub.ApiServer;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.ui.activities.SiteActivity;
import eu.beltavex.act365.ui.activities.VideoActivity;
import eu.beltavex.act365.ui.fragments.AccountFragment;
import eu.beltavex.act365.utils.Globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the installer's alarms page by page, with footage and site links on each card. */
public class AlarmsTest extends AppTest {

    private RecyclerView alarms(MenuActivity menu) {
        RecyclerView list = menu.findViewById(R.id.recycler_view_issues);
        // More than one item means at least one alarm has arrived beside the loading row.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    private static void refresh(MenuActivity menu) throws Exception {
        SwipeRefreshLayout refresh = pull(menu, R.id.swipe_refresh_layout_issues);
        // The refresh is over once the spinner stops.
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void pagesLoadOnScrollAndRefreshStartsAgain() throws Exception {
        MenuActivity menu = MenuTest.signedIn("installer", "Installer#1");
        RecyclerView list = alarms(menu);
        assertEquals(24 + 1, list.getAdapter().getItemCount()); // a page and the loading row

        list.scrollToPosition(24);
        // Reaching the loading row fetches the next page, taking the list to 33 items.
        waitFor(() -> list.getAdapter().getItemCount() == 33);
        list.scrollToPosition(32);
        // A condition that is already true just runs the main looper once, giving a scroll to the
        // end the chance to ask for more.
        waitFor(() -> true);
        // The count stays at 33, so no page follows the short one.
        assertEquals(33, list.getAdapter().getItemCount());

        // After the refresh the end lies ahead again.
        refresh(menu);
        assertEquals(24 + 1, list.getAdapter().getItemCount());
        list.scrollToPosition(24);
        waitFor(() -> list.getAdapter().getItemCount() == 33);

        // A refresh while the next page is on its way shows page 0 and then pages on from it.
        list.scrollToPosition(0);
        refresh(menu);
        list.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        // Half a second of real time lets the page-1 answer be posted before the next refresh
        // runs.
        Thread.sleep(500); // the answer for page 1 now waits on the main thread
        list.scrollToPosition(0);
        refresh(menu);
        // The late page-1 answer is not appended to the fresh first page.
        assertEquals(24 + 1, list.getAdapter().getItemCount());
        list.scrollToPosition(24);
        waitFor(() -> list.getAdapter().getItemCount() == 33);
    }

    @Test
    public void aRefreshThatFailsAfterThePageIsLeftIsDropped() throws Exception {
        MenuActivity menu = MenuTest.signedIn("installer", "Installer#1");
        alarms(menu);
        ApiServer stopped = ApiServer.start();
        stopped.stop();
        // A server that was started and stopped yields an address with nothing listening, so the
        // refresh below fails.
        Globals.BASE_URL = stopped.baseUrl();
        menu.findViewById(R.id.selection_1).performClick();
        pull(menu, R.id.swipe_refresh_layout_issues);
        settle(1000);
        // Switched to the account page first, the failed refresh must leave the menu there.
        assertTrue(MenuTest.container(menu) instanceof AccountFragment);
    }

    @Test
    public void cameraOpensTheFootageAndTheCardOpensTheSite() {
        MenuActivity menu = MenuTest.signedIn("installer", "Installer#1");
        RecyclerView list = alarms(menu);
        int withFootage = -1;
        int without = -1;
        // Finds the first row with the camera icon and the first without it among the first page.
        for (int i = 0; i < 24; i++) {
            boolean footage = row(list, i).findViewById(R.id.image_view_camera_alarm).getVisibility() == View.VISIBLE;
            if (footage && withFootage < 0) withFootage = i;
            if (!footage && without < 0) without = i;
        }
        assertTrue(withFootage >= 0);
        // Without the camera icon the time moves to the right half of a 1080 px row.
        assertTrue(timeAtRight(row(list, without)));
        View card = row(list, withFootage);
        assertNotEquals("", ((TextView) card.findViewById(R.id.text_view_site_name)).getText().toString());

        // row builds a freshly bound holder, so its click listeners run even though the view is
        // not in the list.
        card.findViewById(R.id.image_view_camera_alarm).performClick();
        Intent video = started(menu);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getBooleanExtra("isAlarm", false));
        assertTrue(video.getStringExtra("alarmJson").contains("CameraGuid"));

        card.findViewById(R.id.relative_layout_card).performClick();
        Intent site = started(menu);
        assertEquals(SiteActivity.class.getName(), site.getComponent().getClassName());
        // The card carries its alarm's site, so the site screen gets a real id.
        assertTrue(site.getIntExtra("siteId", -1) > 0);
    }

    @Test
    public void aDateHeaderOpensEachDay() {
        MenuActivity menu = MenuTest.signedIn("installer", "Installer#1");
        RecyclerView list = alarms(menu);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rl_header).getVisibility());
        for (int i = 1; i < 24; i++) {
            String day = ((TextView) row(list, i).findViewById(R.id.text_view_date)).getText().toString();
            String before = ((TextView) row(list, i - 1).findViewById(R.id.text_view_date)).getText().toString();
            // A row shows the date header exactly when its date differs from the row above.
            assertEquals(!day.equals(before), row(list, i).findViewById(R.id.rl_header).getVisibility() == View.VISIBLE);
        }
        // Position 24 is the loading row that ends the page; ordinary rows hide it.
        assertEquals(View.VISIBLE, row(list, 24).findViewById(R.id.rl_loading).getVisibility());
        assertFalse(row(list, 0).findViewById(R.id.rl_loading).getVisibility() == View.VISIBLE);
    }
}
