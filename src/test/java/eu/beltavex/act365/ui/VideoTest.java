/*
 * Drives VideoActivity under Robolectric and checks the shared state it leaves in Globals: the
 * camera token, the chosen video address and the player. fromSiteTile clicks a tile on the site
 * screen and returns the intent that click started. cameras builds the video screen from such an
 * intent and waits until its camera list holds the expected number of rows and the progress
 * overlay is hidden. The tests read and click rows through the list adapter and Robolectric
 * shadows, and they find rows by camera name, not by position.
 */
package eu.beltavex.act365.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.api.models.LoginObject;
import eu.beltavex.act365.ui.activities.SiteActivity;
import eu.beltavex.act365.ui.activities.SiteEventsActivity;
import eu.beltavex.act365.ui.activities.VideoActivity;
import eu.beltavex.act365.utils.Globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: cameras of a site or a door, the first online one played; an event's footage played. */
public class VideoTest extends AppTest {

    /**
     * Shared prefix of the test cameras' GUIDs; the tests append a two-digit suffix to it to tell
     * cameras apart.
     */
    private static final String GUID = "7d0c1f52-2b7e-4c55-9a1e-0a50100005";

    /** Signs in through the site screen and returns the intent the given tile sends. */
    private static Intent fromSiteTile(int tile) {
        remember("kestrel", "Kestrel#1");
        SiteActivity site = launch(SiteActivity.class, new Intent().putExtra("siteId", 11));
        View view = site.findViewById(tile);
        // The tile gets its listener only once the screen has loaded. A click before that would do
        // nothing, and started(site) would find no intent.
        waitFor(view::hasOnClickListeners);
        view.performClick();
        return started(site);
    }

    private static ActivityController<VideoActivity> cameras(Intent intent, int count) {
        // setup() takes the activity through create, start and resume, so the screen begins
        // loading its cameras before the wait below.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity video = controller.get();
        ListView list = video.findViewById(R.id.list_view_cameras);
        // The adapter stays null until the camera list arrives. Waiting for the hidden overlay as
        // well means the first online camera has already been picked when the assertions run.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && !video.kProgressHUD.isShowing());
        return controller;
    }

    private static String name(ListView list, int position) {
        // Passing a null convertView inflates a fresh row, so the name can be read without the
        // ListView ever being laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text_view_line_text)).getText().toString();
    }

    @Test
    public void siteAndDoorCamerasPlayTheFirstOnlineOne() {
        ActivityController<VideoActivity> site = cameras(fromSiteTile(R.id.rl_cameras), 3);
        VideoActivity video = site.get();
        ListView list = video.findViewById(R.id.list_view_cameras);
        assertFalse(Globals.vcuToken.isEmpty());
        // Of the three site cameras, the one with suffix 01 is the first online one, so the
        // address is the storage path followed by its GUID.
        assertTrue(Globals.vidAddress.endsWith("/pfs/storage/av/" + GUID + "01"));
        assertTrue(Globals.player.getPlayWhenReady());
        assertTrue(Globals.player.getPlaybackState() != Player.STATE_IDLE);
        // Both stay -1 until a row with that name is found. A missing name would make
        // performItemClick below fail on position -1.
        int offline = -1;
        int otherOnline = -1;
        for (int i = 0; i < 3; i++) {
            if (name(list, i).equals("HQ Yard")) offline = i;
            if (name(list, i).equals("HQ Warehouse")) otherOnline = i;
        }
        shadowOf(list).performItemClick(otherOnline);
        assertTrue(Globals.vidAddress.endsWith(GUID + "02"));
        // Back on the screen after a pause, the camera picked plays again.
        site.pause();
        // Pausing leaves the player idle. The asserts after resume show it is prepared again at
        // the camera picked last, not the first one.
        assertEquals(Player.STATE_IDLE, Globals.player.getPlaybackState());
        site.resume();
        assertTrue(Globals.player.getPlaybackState() != Player.STATE_IDLE);
        assertTrue(Globals.vidAddress.endsWith(GUID + "02"));
        // The offline camera only shows a message. The address stays on the suffix-02 camera.
        shadowOf(list).performItemClick(offline);
        waitFor(() -> shows(video, video.getString(R.string.camera_is_offline)));
        assertTrue(Globals.vidAddress.endsWith(GUID + "02"));

        // Closing the screen releases the player, its playback thread ends.
        Thread playback = Globals.player.getPlaybackLooper().getThread();
        // The playback looper's thread ends only when the player is released, so waiting for it
        // shows that destroy released the player.
        video.finish();
        site.pause().stop().destroy();
        waitFor(() -> !playback.isAlive());
        // Door 105 has only the offline HQ Yard camera, so nothing is picked and the address is
        // left empty.
        VideoActivity door = cameras(new Intent().putExtra("siteId", 11).putExtra("doorID", 105), 1).get();
        assertEquals("HQ Yard", name(door.findViewById(R.id.list_view_cameras), 0));
        assertEquals("", Globals.vidAddress);
    }

    @Test
    public void camerasWithoutAKnownCustomerOrTokenAndAnEventWithoutFootage() {
        // Called only to sign in; the intent it returns is dropped.
        fromSiteTile(R.id.rl_cameras);
        // Clearing the list makes the screen start without cameras left over from the site screen.
        Globals.cameras = null;
        // A customer the list does not hold: the cameras of every site the user sees.
        ActivityController<VideoActivity> all = cameras(new Intent().putExtra("customerId", 2), 5);
        all.get().finish();
        // Taken to destroy, so this screen's player does not carry into the event case below.
        all.pause().stop().destroy();

        // An event whose footage list came as null: an empty list, no crash.
        Globals.footageArray = null;
        VideoActivity event = launch(VideoActivity.class, new Intent().putExtra("isEvent", true)
                .putExtra("eventJson", "{\"Event\":\"Access Denied\",\"Location\":\"HQ Entrance\",\"FootageList\":null}"));
        assertEquals(0, ((ListView) event.findViewById(R.id.list_view_cameras)).getAdapter().getCount());
        assertTrue(shows(event, "Access Denied"));
        event.finish();

        // The sign-in has expired, so the camera token is refused: the error shows, the overlay goes.
        Globals.currentLoginDetails = LoginObject.fromJson("{\"access_token\":\"expired\"}");
        VideoActivity video = launch(VideoActivity.class, new Intent().putExtra("siteId", 11));
        waitFor(() -> shows(video, video.getString(R.string.error_camera_list)));
        // The overlay must be dismissed on failure too, not only after a successful load.
        assertFalse(video.kProgressHUD.isShowing());
    }

    @Test
    public void eventFootagePlaysItsClip() {
        SiteEventsActivity events = launch(SiteEventsActivity.class, fromSiteTile(R.id.rl_recent_events));
        // The first page of site 11's events holds 24 events.
        waitFor(() -> events.events != null && events.events.size() == 24);
        RecyclerView rows = events.findViewById(R.id.list_view_events);
        int withFootage = 0;
        // Walks to the first event with footage. If no event has any, get throws and the test
        // fails.
        while (events.events.get(withFootage).getFootageList().isEmpty()) {
            withFootage++;
        }
        row(rows, withFootage).findViewById(R.id.relative_layout_card).performClick();

        VideoActivity video = launch(VideoActivity.class, started(events));
        // currentFootage is set once the screen has picked a clip from the event.
        waitFor(() -> Globals.currentFootage != null);
        ListView list = video.findViewById(R.id.list_view_cameras);
        assertEquals(events.events.get(withFootage).getFootageList().size(), list.getAdapter().getCount());
        assertEquals(events.events.get(withFootage).getNumber(), Globals.fromEvent.getNumber());
        // The screen picks the first clip of the footage list itself, the same object.
        assertSame(Globals.footageArray.get(0), Globals.currentFootage);
        String guid = Globals.currentFootage.getCameraGuid();
        // An event clip's address ends with the camera GUID and a slash.
        assertTrue(Globals.vidAddress.endsWith("/pfs/storage/av/" + guid + "/"));
        assertTrue(shows(video, events.events.get(withFootage).getEvent()));
    }
}
