/*
 * Robolectric tests of the events screen for a site, a door and a customer, loaded page by page
 * with a date header on the first row of each day. siteEventsIntent signs in through the site
 * screen and captures the intent its events tile sends. events launches the screen and waits for
 * an exact first-page size, and scrollToEnd scrolls to the last adapter item so the next page is
 * requested. While more pages may follow, the adapter holds one item more than the events list (25
 * for 24); once the last page is in, the two counts match. Globals.BASE_URL is pointed at an
 * unreachable path to make requests fail and then restored so a retry succeeds.
 */
package eu.beltavex.act365.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;


import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.SiteActivity;
import eu.beltavex.act365.ui.activities.SiteEventsActivity;
import eu.beltavex.act365.ui.activities.VideoActivity;
import eu.beltavex.act365.utils.Globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: events of a site, a door or a customer, page by page with date headers; footage opens the video. */
public class EventsTest extends AppTest {

    /** Signs in through the site screen and returns the intent its events tile sends. */
    private Intent siteEventsIntent() {
        remember("kestrel", "Kestrel#1");
        SiteActivity site = launch(SiteActivity.class, new Intent().putExtra("siteId", 11));
        View tile = site.findViewById(R.id.rl_recent_events);
        // The events tile gets its click listener only once the site has loaded, so clicking
        // earlier would start nothing.
        waitFor(tile::hasOnClickListeners);
        tile.performClick();
        return started(site);
    }

    private static SiteEventsActivity events(Intent intent, int firstPage) {
        SiteEventsActivity screen = launch(SiteEventsActivity.class, intent);
        // The size must match exactly, so an extra or short page fails the wait instead of passing
        // early.
        waitFor(() -> screen.events != null && screen.events.size() == firstPage);
        return screen;
    }

    private static void scrollToEnd(SiteEventsActivity screen, int expected) {
        RecyclerView list = screen.findViewById(R.id.list_view_events);
        // The last adapter index is getItemCount() - 1. While more pages remain, that index is the
        // extra item past the events.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> screen.events.size() == expected);
    }

    private static View row(SiteEventsActivity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.list_view_events), position);
    }

    @Test
    public void sitePagesDateHeadersAndFootage() throws Exception {
        SiteEventsActivity screen = events(siteEventsIntent(), 24);
        RecyclerView list = screen.findViewById(R.id.list_view_events);
        // The 24 events plus one extra item make 25.
        assertEquals(25, list.getAdapter().getItemCount());
        scrollToEnd(screen, 46);
        // A second scroll at the end must not add anything: 46 events (24 + 22) is the whole site.
        scrollToEnd(screen, 46);
        // The item count falls from one over the events list to exactly 46 once no further page is
        // expected.
        waitFor(() -> list.getAdapter().getItemCount() == 46);

        int headers = 0;
        for (int i = 0; i < 46; i++) {
            // The first ten characters of the time string, its date part, form the day key. A
            // header is expected on row 0 and wherever that key changes.
            boolean newDay = i == 0 || !screen.events.get(i).getTime().substring(0, 10)
                    .equals(screen.events.get(i - 1).getTime().substring(0, 10));
            boolean shown = row(screen, i).findViewById(R.id.rl_header).getVisibility() == View.VISIBLE;
            assertEquals(newDay, shown);
            headers += shown ? 1 : 0;
        }
        assertEquals(3, headers);

        int withFootage = -1;
        int without = -1;
        for (int i = 0; i < 46; i++) {
            // Only the first index of each kind is kept, thanks to the "< 0" guards.
            if (screen.events.get(i).getFootageList().size() > 0 && withFootage < 0) withFootage = i;
            if (screen.events.get(i).getFootageList().isEmpty() && without < 0) without = i;
        }
        View plain = row(screen, without).findViewById(R.id.relative_layout_card);
        // A card without footage must not react to taps, and its time is laid out at the right.
        assertFalse(plain.isClickable());
        assertTrue(timeAtRight(row(screen, without)));
        View card = row(screen, withFootage);
        assertEquals(View.VISIBLE, card.findViewById(R.id.event_camera_overlay).getVisibility());
        card.findViewById(R.id.relative_layout_card).performClick();
        Intent video = started(screen);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getBooleanExtra("isEvent", false));
        // The video screen is told it shows an event and gets the whole event as JSON, including
        // its footage.
        assertTrue(video.getStringExtra("eventJson").contains("FootageList"));

        // After the last page, a refresh starts the paging again.
        pull(screen, R.id.swipe_refresh_layout_events);
        // The refresh returns the list to its first 24 events, and paging then reaches 46 again.
        waitFor(() -> screen.events.size() == 24);
        scrollToEnd(screen, 46);
    }

    @Test
    public void aFailedPageOrRefreshCanBeTriedAgain() throws Exception {
        SiteEventsActivity screen = events(siteEventsIntent(), 24);
        RecyclerView list = screen.findViewById(R.id.list_view_events);
        // The real address is kept so it can be put back after the failure.
        String api = Globals.BASE_URL;
        Globals.BASE_URL = api + "/unreachable";
        // Position 24 is the extra item past the first page, so scrolling there requests page two,
        // which fails against the unreachable address.
        list.scrollToPosition(24);
        waitFor(() -> shows(screen, screen.getString(R.string.error_events_list)));
        Globals.BASE_URL = api;
        list.scrollToPosition(0);
        waitFor(() -> true);
        // With the address restored, scrolling away and back retries the failed page, and the list
        // reaches all 46 events.
        scrollToEnd(screen, 46);

        SiteEventsActivity door = events(new Intent().putExtra("siteId", 11).putExtra("doorID", 101), 24);
        Globals.BASE_URL = api + "/unreachable";
        SwipeRefreshLayout refresh = pull(door, R.id.swipe_refresh_layout_events);
        // A refresh that fails must still stop the refreshing indicator.
        waitFor(() -> !refresh.isRefreshing());
        Globals.BASE_URL = api;
    }

    @Test
    public void eventsOpenedBeforeSignInLoadOnceSignedIn() {
        remember("kestrel", "Kestrel#1");
        // Only credentials are stored here, so the screen itself must wait for sign-in. The
        // toolbar then shows the site's name.
        SiteEventsActivity screen = events(new Intent().putExtra("siteId", 11), 24);
        assertEquals("Kestrel HQ", ((TextView) screen.findViewById(R.id.toolbar_top_text)).getText().toString());
    }

    @Test
    public void doorAndCustomerEvents() {
        // This call is made only to sign in and fill Globals.sites; its intent is not used.
        siteEventsIntent();
        SiteEventsActivity door = events(new Intent().putExtra("siteId", 11).putExtra("doorID", 101), 24);
        // Door 101 has 29 events. Each loaded event must belong to that door, and no extra item
        // remains once they are all loaded.
        scrollToEnd(door, 29);
        for (int i = 0; i < 29; i++) {
            assertEquals(101, door.events.get(i).getDoorID().intValue());
        }
        assertEquals(29, ((RecyclerView) door.findViewById(R.id.list_view_events)).getAdapter().getItemCount());

        SiteEventsActivity customer = events(new Intent().putExtra("customerId", 1), 24);
        assertTrue(shows(customer, customer.getString(R.string.all_sites)));
        TextView where = row(customer, 0).findViewById(R.id.text_view_site_name);
        String siteName = Globals.sites.stream().filter(s -> s.getID().equals(customer.events.get(0).getSiteID()))
                .findFirst().get().getName();
        // For customer events the row joins the event's location and the name of its site, found
        // in Globals.sites by the event's SiteID.
        assertEquals(customer.events.get(0).getLocation() + ", " + siteName, where.getText().toString());
        scrollToEnd(customer, 48);
        // Pages grow the customer list from 24 to 48 and then to 59.
        scrollToEnd(customer, 59);

        SiteEventsActivity shortList = events(new Intent().putExtra("siteId", 12), 8);
        RecyclerView list = shortList.findViewById(R.id.list_view_events);
        // Site 12 has only eight events, fewer than a page, so there is no extra item and
        // scrolling past the end loads nothing.
        list.scrollToPosition(8);
        waitFor(() -> list.getAdapter().getItemCount() == 8);

        // An event of a site missing from the list (one added since sign-in) shows its location.
        Globals.sites.removeIf(s -> s.getID().equals(customer.events.get(0).getSiteID()));
        where = row(customer, 0).findViewById(R.id.text_view_site_name);
        // The row is rebuilt after its site has been removed from Globals.sites, and then shows
        // the location alone with no ", " suffix.
        assertEquals(customer.events.get(0).getLocation(), where.getText().toString());
    }
}
