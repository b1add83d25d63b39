/*
 * Drives the muster roll screen under Robolectric and checks who it lists as people are checked
 * out and the roll is reloaded. Each test signs in through remember, opens the screen directly or
 * through the site's muster tile, and stores the screen's list in people so that names can read
 * every row. People are checked out either from a row's icon or through checkOutElsewhere, which
 * calls the API without the screen knowing, so only a reload can show the change. Reloads come
 * from advancing the main looper's clock or from a pull on the swipe layout.
 */
package eu.beltavex.act365.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.ui.activities.MusterActivity;
import eu.beltavex.act365.ui.activities.SiteActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the muster roll of a site, refreshed on a timer and on pull; call and check-out per person. */
public class MusterTest extends AppTest {

    /**
     * Assigned by each test once the screen is up; names reads it, so names must not run before
     * that.
     */
    private ListView people;

    /**
     * Joins the line text of every row, each followed by a semicolon, e.g. "Brian Ryan;..." for
     * the roll of site 11; an empty list gives "". Each row is inflated afresh because no view is
     * passed for reuse.
     */
    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            View row = people.getAdapter().getView(i, null, people);
            names.append(((TextView) row.findViewById(R.id.text_view_line_text)).getText()).append(';');
        }
        return names.toString();
    }

    /** Checks a person out as another device would, outside this screen. */
    private static void checkOutElsewhere(int cardHolderId) {
        // Set from the callback so that waitFor can tell when the call has finished.
        AtomicBoolean done = new AtomicBoolean();
        ACTClient.checkoutCardholder(null, cardHolderId, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject o, Response response) {
                done.set(true);
            }

            @Override
            public void failure(RetrofitError error) {
                // Turns a failed checkout into a test failure that carries the Retrofit error.
                throw new AssertionError(error);
            }
        });
        // Blocks until the server has answered, so the checkout is done before any reload the test
        // triggers.
        waitFor(done::get);
    }

    @Test
    public void rollOpenedBeforeSignInLoadsAndReloadsOnlyOnItsTimer() throws Exception {
        remember("kestrel", "Kestrel#1");
        MusterActivity muster = launch(MusterActivity.class, new Intent().putExtra("siteId", 12));
        people = muster.findViewById(R.id.list_view_people);
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        SwipeRefreshLayout pull = pull(muster, R.id.swipe_refresh_layout_people);
        waitFor(() -> !pull.isRefreshing());
        checkOutElsewhere(1028);
        // The reload the first load set up is replaced by the pull's, 30 s after the pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        settle(300);
        // Timing as traced: the first load at 0 s would reload at 30 s, the pull at 20 s reloads
        // at 50 s; here, at 35 s, both people are still listed, so the first load's reload never
        // ran.
        assertEquals(2, people.getAdapter().getCount());
        // Another 15 s reaches 50 s, when the pull's reload runs and drops the person checked out
        // as 1028.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> people.getAdapter().getCount() == 1);
    }

    @Test
    public void rollRefreshesOnTimerAndPullCallsAndChecksOut() throws Exception {
        remember("kestrel", "Kestrel#1");
        SiteActivity site = launch(SiteActivity.class, new Intent().putExtra("siteId", 11));
        View tile = site.findViewById(R.id.rl_muster);
        // The click waits until a listener is attached to the tile.
        waitFor(tile::hasOnClickListeners);
        tile.performClick();
        // Launched from the intent the tile started, so the site ID comes from the site screen.
        MusterActivity muster = launch(MusterActivity.class, started(site));
        people = muster.findViewById(R.id.list_view_people);
        // Site 11's roll lists six people, with Brian Ryan first.
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 6);
        assertEquals("Brian Ryan;", names().substring(0, "Brian Ryan;".length()));

        View first = people.getAdapter().getView(0, null, people);
        // The row's call icon opens the dialler with the person's number instead of placing the
        // call.
        first.findViewById(R.id.image_call).performClick();
        Intent dial = started(muster);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+353 87 555 1002", dial.getData().toString());

        // The manual check-out icon of the same row checks Brian Ryan out from this screen, and
        // the list drops him with no pull in between.
        first.findViewById(R.id.image_view_manual).performClick();
        waitFor(() -> people.getAdapter().getCount() == 5);
        assertFalse(names().contains("Brian Ryan"));

        checkOutElsewhere(1005);
        // Eimear Walsh (1005) was checked out behind the screen's back; the pull reloads and the
        // list drops to four.
        pull(muster, R.id.swipe_refresh_layout_people);
        waitFor(() -> people.getAdapter().getCount() == 4);
        assertFalse(names().contains("Eimear Walsh"));

        checkOutElsewhere(1009);
        // The pull restarted the 30 s timer: after 29 s four remain, and one more second brings
        // the reload that drops Isla Nolan (1009).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(4, people.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> people.getAdapter().getCount() == 3);
        assertFalse(names().contains("Isla Nolan"));
    }
}
