/*
 * Opens a card holder's screen from the card holders list and checks the photo, the paged events
 * list and replacing the photo. openHolder signs in, searches site 11's holders for Byrne and
 * opens the single match. The events tests scroll to the end to load the next page and check that
 * a failed page or a pull refresh leaves paging working. The photo test picks an image from the
 * gallery or the camera, runs the uCrop screen the user screen starts, feeds its result back and
 * fetches the uploaded photo from the server to read its size.
 */
package eu.beltavex.act365.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.ui.activities.CardHoldersActivity;
import eu.beltavex.act365.ui.activities.UserActivity;
import eu.beltavex.act365.utils.Globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: a card holder's photo and events page by page; a new photo from the gallery or camera, cropped and uploaded. */
public class UserScreenTest extends AppTest {

    /** Opens Aoife Byrne (1001, with a photo) from the card holders list, as the app does. */
    private UserActivity openHolder() {
        remember("kestrel", "Kestrel#1");
        CardHoldersActivity holders = launch(CardHoldersActivity.class, new Intent().putExtra("siteId", 11));
        ListView list = holders.findViewById(R.id.list_view_card_holders);
        // More than one row means the list has loaded before it is searched.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        EditText search = holders.findViewById(R.id.search_view_card_holder);
        search.setText("Byrne");
        // The search is fired by the keyboard's search action.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Waits for a single row whose item is loaded before clicking it.
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) != null);
        shadowOf(list).performItemClick(0);
        // The user screen is launched from the intent the click started.
        return launch(UserActivity.class, started(holders));
    }

    @Test
    public void showsPhotoAndEventsPageByPage() {
        UserActivity user = openHolder();
        assertTrue(shows(user, "Aoife Byrne"));
        ImageView photo = user.findViewById(R.id.civ_user_profile_image);
        // Waits until the image view holds a picture.
        waitFor(() -> isPicture(photo.getDrawable()));

        RecyclerView events = user.findViewById(R.id.list_view_events);
        waitFor(() -> user.events != null && user.events.size() == 24);
        // The first page has 24 events and the adapter one item more, 25, while another page may
        // follow.
        assertEquals(25, events.getAdapter().getItemCount());
        events.scrollToPosition(24);
        // Scrolling to that last item loads the next page of four: 28 events, and the extra item
        // is gone, so the adapter also counts 28.
        waitFor(() -> user.events.size() == 28);
        assertEquals(28, events.getAdapter().getItemCount());
    }

    @Test
    public void eventsPageAgainAfterAFailedPageAndAfterRefresh() throws Exception {
        UserActivity user = openHolder();
        RecyclerView events = user.findViewById(R.id.list_view_events);
        waitFor(() -> user.events != null && user.events.size() == 24);

        String baseUrl = Globals.BASE_URL;
        // Points the API at local port 1, where the request for the next page fails.
        Globals.BASE_URL = "http://127.0.0.1:1";
        try {
            events.scrollToPosition(24);
            waitFor(() -> shows(user, user.getString(R.string.error_events_list)));
        } finally {
            // Restored in finally so that the rest of this test and later tests reach the server
            // again.
            Globals.BASE_URL = baseUrl;
        }
        // Scrolling away and back to the end asks for the failed page again, which now loads 28.
        events.scrollToPosition(0);
        waitFor(() -> true);
        events.scrollToPosition(24);
        waitFor(() -> user.events.size() == 28);

        // A pull reloads from the first page, back to 24 events and 25 items, and paging to 28
        // still works after it.
        pull(user, R.id.swipe_refresh_layout_events);
        waitFor(() -> user.events.size() == 24);
        assertEquals(25, events.getAdapter().getItemCount());
        events.scrollToPosition(0);
        waitFor(() -> true);
        events.scrollToPosition(24);
        waitFor(() -> user.events.size() == 28);
    }

    private static void picture(OutputStream out, int width, int height) throws Exception {
        // Writes a solid-colour PNG of the given size and closes the stream, whichever stream the
        // caller opened.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(20, 120, 200));
        try (OutputStream file = out) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    /** Runs the crop the screen started, hands its result back and returns the uploaded photo's size. */
    private static String cropAndUpload(UserActivity user) throws Exception {
        // The screen must have started uCrop on the picked image.
        Intent crop = started(user);
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // Setting up uCrop's activity is enough for it to set an OK result.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Handing uCrop's result back to the user screen starts the upload; the wait is for its
        // progress HUD to close.
        shadowOf(user).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        waitFor(() -> !user.kProgressHUD.isShowing());

        // Fetches the stored photo of holder 1001 with the same bearer token the app sends.
        HttpURLConnection served = (HttpURLConnection) new URL(Globals.BASE_URL + "/CardHolderPhoto?cardholderId=1001").openConnection();
        served.setRequestProperty("Authorization", ACTClient.Bearer());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the image's bounds are decoded, giving width and height without pixels.
        size.inJustDecodeBounds = true;
        try (InputStream in = served.getInputStream()) {
            BitmapFactory.decodeStream(in, null, size);
        }
        // Returns the size as width, "x", height, e.g. "512x512".
        return size.outWidth + "x" + size.outHeight;
    }

    @Test
    public void galleryOrCameraPictureIsCroppedSquareAndUploaded() throws Exception {
        UserActivity user = openHolder();
        waitFor(() -> user.events != null && !user.kProgressHUD.isShowing());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        // A 1200x800 PNG in the app's files directory plays the gallery pick.
        picture(new FileOutputStream(file), 1200, 800);

        user.findViewById(R.id.civ_user_profile_image).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(user.getString(R.string.choose_from_gallery), choice.getListView().getAdapter().getItem(0).toString());
        // Item 0 of the choice dialog is the gallery.
        choice.getListView().performItemClick(null, 0, 0);
        Intent gallery = started(user);
        // The gallery is opened through a chooser whose inner intent asks for any image type.
        assertEquals("image/*", ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(user).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picked 1200x800 picture is uploaded as a 512x512 square.
        assertEquals("512x512", cropAndUpload(user));

        // The camera writes into the FileProvider file the screen hands it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        user.findViewById(R.id.civ_user_profile_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the dialog is the camera, opened after the CAMERA permission was granted.
        Intent camera = started(user);
        // Plays the camera by writing a 300x400 PNG to the URI given as EXTRA_OUTPUT.
        picture(user.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 300, 400);
        // The camera result carries no data; the screen works from the file it handed out.
        shadowOf(user).receiveResult(camera, Activity.RESULT_OK, null);
        // The 300x400 picture comes back square at 300x300.
        assertEquals("300x300", cropAndUpload(user));

        user.onBackPressed();
        // Back sets a result that flags the changed photo and carries the holder's JSON, which
        // includes ID 1001.
        Intent result = shadowOf(user).getResultIntent();
        assertTrue(result.getBooleanExtra("changed_photo", false));
        assertTrue(result.getStringExtra("userJson").contains("1001"));
    }
}
