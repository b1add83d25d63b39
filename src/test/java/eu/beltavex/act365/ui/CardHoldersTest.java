/*
 * Exercises a site's card holder list: paging, search, the clear icon, pull-to-refresh, photos and
 * the access switch. open signs in and waits for the first page; rows counts holders without the
 * trailing loading row, and row builds a fresh view for a position. Several tests start a new
 * search or refresh while an answer or a PIN result is still pending, then check that the list
 * shows only the newest fetch and that an access change lands on the holder that was switched.
 */
package eu.beltavex.act365.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;


import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.CardHoldersActivity;
import eu.beltavex.act365.ui.activities.EnterPinActivity;
import eu.beltavex.act365.ui.widgets.ClearableEditText;
import eu.beltavex.act365.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the card holders of a site, paged, searched, cleared, refreshed, with photos and the access switch. */
public class CardHoldersTest extends AppTest {

    private CardHoldersActivity holders;
    private ListView list;

    private void open() {
        remember("kestrel", "Kestrel#1");
        holders = launch(CardHoldersActivity.class, new Intent().putExtra("siteId", 11));
        list = holders.findViewById(R.id.list_view_card_holders);
        // A count above one means at least one holder has arrived beside the loading row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }

    /** Rows holding a card holder; while more pages may come the adapter adds one loading row. */
    private int rows() {
        int count = list.getAdapter().getCount();
        // The loading row is the null item at the end: 25 entries with a null last item give 24
        // holders.
        return count > 0 && list.getAdapter().getItem(count - 1) == null ? count - 1 : count;
    }

    private View row(int position) {
        // Passing no convertView makes the adapter build and bind a fresh row on every call.
        return list.getAdapter().getView(position, null, list);
    }

    private void search(String term) {
        EditText box = holders.findViewById(R.id.search_view_card_holder);
        box.setText(term);
        // The search runs on the keyboard's search action, as when the user presses it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void pagesSearchClearRefreshAndThumbnails() throws Exception {
        open();
        assertEquals(24, rows());
        View message = holders.findViewById(R.id.no_cardholders_message);
        // The empty-list message sits at the top of the list's refresh area.
        assertEquals(holders.findViewById(R.id.swipe_refresh_layout_card_holders).getTop(), message.getTop());
        assertEquals(25, list.getAdapter().getCount());
        list.setSelection(24);
        // Selecting the loading row fetches the last page: 27 holders and no loading row.
        waitFor(() -> rows() == 27);
        assertEquals(27, list.getAdapter().getCount());

        search("byrne");
        waitFor(() -> rows() == 1);
        assertEquals("Aoife Byrne", ((TextView) row(0).findViewById(R.id.text_view_line_text)).getText().toString());
        ImageView photo = row(0).findViewById(R.id.civ_user_profile_image);
        // The photo arrives after the row is shown, so the test waits for a real bitmap.
        waitFor(() -> isPicture(photo.getDrawable()));

        ClearableEditText box = holders.findViewById(R.id.search_view_card_holder);
        long now = SystemClock.uptimeMillis();
        // A touch released at the right edge of the box, where the clear action is, empties it.
        box.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.getWidth() - 1, 1, 0));
        assertEquals("", box.getText().toString());
        // Clearing the search reloads the unfiltered first page, which pages on as before.
        waitFor(() -> rows() == 24);
        list.setSelection(23);
        waitFor(() -> rows() == 27);

        search("nobody at all");
        waitFor(() -> shows(holders, holders.getString(R.string.no_cardholders_found)));
        // With nothing found the adapter has no rows at all, not even a loading row.
        assertEquals(0, list.getAdapter().getCount());
        SwipeRefreshLayout refresh = pull(holders, R.id.swipe_refresh_layout_card_holders);
        // A refresh after an empty search brings back the unfiltered first page.
        waitFor(() -> rows() == 24);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aNewListTakesNothingFromAnEarlierFetch() throws Exception {
        open();
        search("byrne");
        search("kelly");
        waitFor(() -> rows() == 1);
        // The earlier Byrne answer is given time to arrive; it must not replace the Kelly result.
        settle(300);
        assertEquals("Declan Kelly", ((TextView) row(0).findViewById(R.id.text_view_line_text)).getText().toString());

        search("byrne");
        pull(holders, R.id.swipe_refresh_layout_card_holders);
        waitFor(() -> rows() >= 24 && !((SwipeRefreshLayout) holders.findViewById(R.id.swipe_refresh_layout_card_holders)).isRefreshing());
        settle(300);
        // A search answer that comes back after the refresh must not shrink the full list to one
        // row.
        assertEquals(24, rows());
        list.setSelection(23);
        waitFor(() -> rows() == 27);
    }

    /** The switch of a row as the list shows it. */
    private SwitchCompat shownSwitch(int position) {
        // getChildAt counts only rows on screen, so the position is made relative to the first
        // visible one.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.switch_compat_access_granted);
    }

    @Test
    public void accessSwitchShowsItsOwnHolder() throws Exception {
        open();
        Tools.setPin(holders, "1357");
        assertTrue(shownSwitch(0).isChecked());
        shownSwitch(0).setChecked(false);
        Intent pinIntent = started(holders);
        // Cancelling the PIN puts the switch back as it was.
        shadowOf(holders).receiveResult(pinIntent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownSwitch(0).isChecked());

        search("collins");
        waitFor(() -> rows() == 1);
        ((SwitchCompat) row(0).findViewById(R.id.switch_compat_access_granted)).setChecked(true);
        pinIntent = started(holders);
        // The list is refreshed while the PIN screen is still open, so row 0 no longer holds the
        // switched holder.
        pull(holders, R.id.swipe_refresh_layout_card_holders);
        waitFor(() -> rows() == 24);
        EnterPinActivity pin = launch(EnterPinActivity.class, pinIntent);
        ((EditText) pin.findViewById(R.id.edit_text_pin)).setText("1357");
        shadowOf(holders).receiveResult(pinIntent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        waitFor(() -> !holders.kProgressHUD.isShowing());
        // The change lands on Sean Collins, now at position 5, not on whoever took his old row.
        assertEquals("Sean Collins", ((TextView) row(5).findViewById(R.id.text_view_line_text)).getText().toString());
        assertTrue(((SwitchCompat) row(5).findViewById(R.id.switch_compat_access_granted)).isChecked());
    }

    @Test
    public void accessSwitchNeedsThePinAndChangesAccess() {
        open();
        Tools.setPin(holders, "1357");
        search("kelly");
        waitFor(() -> rows() == 1);
        SwitchCompat access = row(0).findViewById(R.id.switch_compat_access_granted);
        assertFalse(access.isChecked());

        access.setChecked(true);
        // Turning access on first asks for the PIN.
        Intent pinIntent = started(holders);
        assertEquals(EnterPinActivity.class.getName(), pinIntent.getComponent().getClassName());
        EnterPinActivity pin = launch(EnterPinActivity.class, pinIntent);
        ((EditText) pin.findViewById(R.id.edit_text_pin)).setText("1357");
        shadowOf(holders).receiveResult(pinIntent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        waitFor(() -> ((SwitchCompat) row(0).findViewById(R.id.switch_compat_access_granted)).isChecked());
        assertTrue(shows(holders, holders.getString(R.string.success)));

        search("kelly");
        // Searching again reloads the holder, so the new access state comes from the server, not
        // from the row.
        waitFor(() -> !holders.kProgressHUD.isShowing() && rows() == 1);
        assertTrue(((SwitchCompat) row(0).findViewById(R.id.switch_compat_access_granted)).isChecked());
    }
}
