/*
 * Covers adding a controller to site 11 from the site screen. open signs in, follows the site's
 * add button to AddController and waits for the site name, so every test starts with the CUID
 * field ready. A CUID reaches that field by typing one character at a time, by a scanned QR frame
 * passed through DecoderActivity, or by setText; activating then shows a message on the screen
 * that the tests wait for.
 */
package eu.beltavex.act365.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.AddController;
import eu.beltavex.act365.ui.activities.DecoderActivity;
import eu.beltavex.act365.ui.activities.SiteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: a controller added by a typed (auto-hyphenated) or scanned CUID; short CUIDs are refused. */
public class AddControllerTest extends AppTest {

    private AddController screen;
    private EditText cuid;

    private void open() {
        remember("kestrel", "Kestrel#1");
        SiteActivity site = launch(SiteActivity.class, new Intent().putExtra("siteId", 11));
        View add = site.findViewById(R.id.image_view_add_box);
        // The add button only gets its listener once the site screen has finished loading.
        waitFor(add::hasOnClickListeners);
        add.performClick();
        screen = launch(AddController.class, started(site));
        waitFor(() -> shows(screen, "Kestrel HQ"));
        cuid = screen.findViewById(R.id.edit_text_cuid);
    }

    private void type(String keys) {
        // Appending one character at a time lets the field's text watcher run per keystroke, as
        // when a user types.
        for (char c : keys.toCharArray()) {
            cuid.append(String.valueOf(c));
        }
    }

    /** Waits for a message, letting earlier messages time out. */
    private void waitShown(String text) {
        waitFor(() -> {
            // Each poll advances the main looper's clock by half a second, so delayed posts, such
            // as a message's timed removal, run without waiting real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shows(screen, text);
        });
    }

    /** A camera preview frame (NV21: luminance, then neutral chroma) showing the QR code of text. */
    private static byte[] qrFrame(String text, int size) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds a full-size luminance plane and then chroma at half size: for 240 that is
        // 57600 + 28800 = 86400 bytes, all first set to the neutral chroma value 128.
        byte[] frame = new byte[size * size * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules get video-range black 16 and light ones white 235, overwriting only
                // the luminance plane.
                frame[y * size + x] = code.get(x, y) ? (byte) 16 : (byte) 235;
            }
        }
        return frame;
    }

    @Test
    public void scannedCuidActivatesTheController() throws Exception {
        open();
        ((EditText) screen.findViewById(R.id.edit_text_name)).setText("Dock Controller");
        // Granted first, so clicking the QR icon is expected to start DecoderActivity straight
        // away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.imageViewQr).performClick();
        Intent scan = started(screen);
        assertEquals(DecoderActivity.class.getName(), scan.getComponent().getClassName());

        DecoderActivity decoder = launch(DecoderActivity.class, scan);
        assertTrue(decoder.decodeFrame(qrFrame("F0E1D2C3B4A596877869", 240), 240, 240));
        assertEquals(Activity.RESULT_OK, shadowOf(decoder).getResultCode());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, shadowOf(decoder).getResultIntent());
        // A scanned CUID is kept as read, with no hyphens added.
        assertEquals("F0E1D2C3B4A596877869", cuid.getText().toString());

        screen.findViewById(R.id.text_view_activate).performClick();
        waitFor(() -> shows(screen, "Controller Dock Controller added"));
        // A successful add clears the CUID field for the next controller.
        assertEquals("", cuid.getText().toString());
    }

    @Test
    public void typedCuidGetsHyphensAndShortOrTakenOnesAreRefused() {
        open();
        type("A1B2C3D4E5F6");
        // A hyphen follows each group of four, so 12 characters end in a trailing hyphen.
        assertEquals("A1B2-C3D4-E5F6-", cuid.getText().toString());
        cuid.setSelection(cuid.length());
        cuid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // One delete at a trailing hyphen removes the hyphen and the character before it.
        assertEquals("A1B2-C3D4-E5F", cuid.getText().toString());

        screen.findViewById(R.id.text_view_activate).performClick();
        waitFor(() -> shows(screen, screen.getString(R.string.invalid_cuid)));
        EditText name = screen.findViewById(R.id.edit_text_name);
        // A refused CUID leaves the empty name untouched.
        assertEquals("", name.getText().toString());

        type("6A7B8C9D1");
        // At 20 characters the fifth group gets no trailing hyphen.
        assertEquals("A1B2-C3D4-E5F6-A7B8-C9D1", cuid.getText().toString());
        screen.findViewById(R.id.text_view_activate).performClick();
        // An empty name is filled with ACU and the hyphenated CUID before the request goes out.
        assertEquals("ACU A1B2-C3D4-E5F6-A7B8-C9D1", name.getText().toString());
        // The server's refusal names the CUID without hyphens; waitShown is used since the earlier
        // invalid-CUID message may still be showing.
        waitShown("Controller A1B2C3D4E5F6A7B8C9D1 is already registered");
    }

    @Test
    public void aSiteMissingFromTheListAddsNothing() {
        remember("kestrel", "Kestrel#1");
        // Site 99 is not among the signed-in user's sites.
        screen = launch(AddController.class, new Intent().putExtra("siteId", 99));
        waitFor(() -> !screen.kProgressHUD.isShowing());
        cuid = screen.findViewById(R.id.edit_text_cuid);
        // setText puts all 20 characters in at once, so the refusal comes from the missing site,
        // not the CUID length.
        cuid.setText("F0E1D2C3B4A596877869");
        screen.findViewById(R.id.text_view_activate).performClick();
        waitFor(() -> shows(screen, screen.getString(R.string.unable_to_load_data)));
    }
}
