/*
 * Robolectric tests that drive the door list and the door screen through their views and check the
 * intents they start, using the data served for the kestrel account. doorList signs in with
 * remembered credentials and opens the list for one site (siteId) or for a customer's sites
 * (customerId). openDoor clicks a row and launches DoorActivity from the intent the list started.
 * enterPin answers the PIN screen and hands its result back to the door screen. Each door action
 * needs a stored PIN, which is set with Tools.setPin before any lock or unlock click.
 */
package eu.beltavex.act365.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.DoorActivity;
import eu.beltavex.act365.ui.activities.DoorListActivity;
import eu.beltavex.act365.ui.activities.EnterPinActivity;
import eu.beltavex.act365.ui.activities.SiteEventsActivity;
import eu.beltavex.act365.ui.activities.VideoActivity;
import eu.beltavex.act365.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13: the door list (one site or all sites) and the door screen's PIN-guarded actions. */
public class DoorsTest extends AppTest {

    /**
     * Credentials are remembered before launch so the list can sign in on its own. The wait holds
     * until rows exist. populateItems then lays the rows out as children, so text searches such as
     * shows can find them.
     */
    private DoorListActivity doorList(String extra, int id) {
        remember("kestrel", "Kestrel#1");
        DoorListActivity list = launch(DoorListActivity.class, new Intent().putExtra(extra, id));
        ListView view = list.findViewById(R.id.list_view_cameras);
        // Until the data arrives the adapter can be null, so it is checked before getCount is
        // called.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        shadowOf(view).populateItems();
        return list;
    }

    /**
     * Each call inflates a fresh row by passing a null convertView, so no state is shared with
     * earlier calls. It returns the header text only while rl_header is visible and null
     * otherwise, so callers can test whether a header is present with h != null.
     */
    private static String header(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(R.id.rl_header).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.tv_door_head)).getText().toString() : null;
    }

    @Test
    public void siteListOpensDoorAndAllSitesHaveHeaders() {
        DoorListActivity list = doorList("siteId", 11);
        ListView view = list.findViewById(R.id.list_view_cameras);
        // Site 11 has five doors, and in a one-site list even the first row carries no site
        // header.
        assertEquals(5, view.getAdapter().getCount());
        assertTrue(shows(list, "Kestrel HQ") && shows(list, "Main Entrance") && shows(list, "Warehouse Roller"));
        assertEquals(null, header(view, 0));

        shadowOf(view).performItemClick(0);
        Intent door = started(list);
        assertEquals(DoorActivity.class.getName(), door.getComponent().getClassName());
        // The DoorJson extra must describe the clicked row, so list.doors must follow row order:
        // row 0 matches doors.get(0).
        assertTrue(door.getStringExtra("DoorJson").contains("\"ID\":" + list.doors.get(0).getID()));

        DoorListActivity all = doorList("customerId", 1);
        ListView allView = all.findViewById(R.id.list_view_cameras);
        assertEquals(10, allView.getAdapter().getCount());
        assertTrue(shows(all, all.getString(R.string.all_sites)) && shows(all, "Kestrel Logistics"));
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            String h = header(allView, i);
            // A header is expected exactly where the site ID differs from the previous row's, so
            // doors must be grouped by site. For example, sites A,A,B,B,C give headers at rows 0,
            // 2 and 4.
            boolean newSite = i == 0 || !all.doors.get(i).getSiteID().equals(all.doors.get(i - 1).getSiteID());
            assertEquals(newSite, h != null);
            headers.append(h == null ? "" : h + ";");
        }
        // Each header adds "name;" to the string, and String.split drops the trailing empty piece,
        // so "A;B;C;" splits into three parts, one per site.
        assertEquals(3, headers.toString().split(";").length);
        assertTrue(headers.toString().contains("Kestrel HQ;") && headers.toString().contains("Cold Store;"));
    }

    /** Opens a door from the site's list, the way the app does. */
    private DoorActivity openDoor(int position) {
        // The progress HUD closing is taken as the door's own load having finished, so clicks
        // after this return reach a screen that is ready.
        DoorListActivity list = doorList("siteId", 11);
        shadowOf((ListView) list.findViewById(R.id.list_view_cameras)).performItemClick(position);
        DoorActivity door = launch(DoorActivity.class, started(list));
        waitFor(() -> !door.kProgressHUD.isShowing());
        return door;
    }

    /** Answers the PIN screen the door asked for with the stored PIN. */
    private static void enterPin(Activity caller) {
        Intent pinIntent = started(caller);
        assertEquals(EnterPinActivity.class.getName(), pinIntent.getComponent().getClassName());
        EnterPinActivity pin = launch(EnterPinActivity.class, pinIntent);
        ((EditText) pin.findViewById(R.id.edit_text_pin)).setText("2468");
        // Typing a full PIN finishes the PIN screen with no confirm button, so the activity must
        // already be finishing here.
        assertTrue(pin.isFinishing());
        // This hands RESULT_OK and the PIN screen's own result intent to the caller's
        // onActivityResult, as the framework would when the PIN screen closes.
        shadowOf(caller).receiveResult(pinIntent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
    }

    private static void waitShown(Activity activity, String text) {
        waitFor(() -> {
            // Each check moves the main looper's clock on by 200 ms, so work posted with a delay
            // runs before the text is searched for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shows(activity, text);
        });
    }

    @Test
    public void actionsNeedThePinThenShowMessageAndNewState() {
        DoorActivity door = openDoor(0);
        // The stored PIN is the one the PIN screen compares against, and it matches what enterPin
        // types.
        Tools.setPin(door, "2468");
        ImageView lock = door.findViewById(R.id.image_view_lock);
        String name = ((TextView) door.findViewById(R.id.text_view_door_name)).getText().toString();

        door.findViewById(R.id.iv_unlock).performClick();
        enterPin(door);
        waitShown(door, name + " unlocked");
        // getCreatedFromResId shows which drawable resource the lock image was set from, so this
        // checks the image and not just the message.
        assertEquals(R.drawable.unlocked, shadowOf(lock.getDrawable()).getCreatedFromResId());
        door.findViewById(R.id.iv_info).performClick();
        // The info panel reports both the relay and the lock state that the unlock produced.
        assertTrue(shows(door, "Relay active") && shows(door, "Unlocked"));

        door.findViewById(R.id.iv_lock).performClick();
        enterPin(door);
        waitShown(door, name + " locked");
        assertEquals(R.drawable.locked, shadowOf(lock.getDrawable()).getCreatedFromResId());

        door.findViewById(R.id.iv_camera).performClick();
        Intent camera = started(door);
        assertEquals(VideoActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(11, camera.getIntExtra("siteId", -1));
        door.findViewById(R.id.iv_events).performClick();
        Intent events = started(door);
        assertEquals(SiteEventsActivity.class.getName(), events.getComponent().getClassName());
        // Different defaults (-1 and -2) make the check fail when the doorID extra is missing from
        // both intents, instead of passing on two equal defaults.
        assertEquals(camera.getIntExtra("doorID", -1), events.getIntExtra("doorID", -2));
    }

    @Test
    public void pullBeforeSignInEndsThenTheListLoads() throws Exception {
        remember("kestrel", "Kestrel#1");
        DoorListActivity list = launch(DoorListActivity.class, new Intent().putExtra("siteId", 11));
        SwipeRefreshLayout pull = pull(list, R.id.swipe_refresh_layout_doors);
        // The pull happens before sign-in has finished, so the refresh must end at once. The list
        // still reaches its five doors once sign-in completes.
        assertFalse(pull.isRefreshing());
        ListView view = list.findViewById(R.id.list_view_cameras);
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 5);
    }

    @Test
    public void doorOfASiteMissingFromTheListOpensWithoutItsSite() {
        remember("kestrel", "Kestrel#1");
        // SiteID 99 is not among the signed-in account's sites, so the screen has a door but no
        // site.
        DoorActivity door = launch(DoorActivity.class, new Intent().putExtra("DoorJson",
                "{\"ID\":101,\"Name\":\"Main Entrance\",\"SiteID\":99,\"IsConnected\":true,\"IsEnabled\":true,\"State\":131072}"));
        // Waiting for the events listener and the closed HUD makes sure the clicks below reach
        // real handlers. Finding no started activity then means the handlers themselves opened
        // nothing.
        waitFor(() -> door.findViewById(R.id.iv_events).hasOnClickListeners() && !door.kProgressHUD.isShowing());
        assertEquals("Main Entrance", ((TextView) door.findViewById(R.id.text_view_door_name)).getText().toString());
        door.findViewById(R.id.iv_camera).performClick();
        door.findViewById(R.id.iv_events).performClick();
        assertEquals(null, shadowOf(door).getNextStartedActivity());
    }

    @Test
    public void leavingRightAfterAnActionLeavesNoProgressOnReturn() {
        DoorListActivity list = doorList("siteId", 11);
        shadowOf((ListView) list.findViewById(R.id.list_view_cameras)).performItemClick(0);
        // buildActivity is used so that the test holds the controller and can pause and resume the
        // screen at chosen moments.
        ActivityController<DoorActivity> controller = Robolectric.buildActivity(DoorActivity.class, started(list)).setup();
        DoorActivity door = controller.get();
        waitFor(() -> !door.kProgressHUD.isShowing());
        Tools.setPin(door, "2468");

        door.findViewById(R.id.iv_unlock).performClick();
        enterPin(door);
        // The HUD still showing here means the unlock request is in flight when the screen is
        // paused.
        assertTrue(door.kProgressHUD.isShowing());
        controller.pause();
        // The clock is moved on while the screen is paused, so the request completes and closes
        // the HUD in the background.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !door.kProgressHUD.isShowing();
        });
        controller.resume();
        // Resuming must not bring back the progress that ended while the screen was away.
        assertFalse(door.kProgressHUD.isShowing());
    }
}
