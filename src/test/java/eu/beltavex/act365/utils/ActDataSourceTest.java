package eu.beltavex.act365.utils;

import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eu.beltavex.act365.AppTest;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.CameraTokenResponse;
import eu.beltavex.act365.api.models.Event;
import eu.beltavex.act365.api.models.Footage;
import eu.beltavex.act365.ui.activities.DoorListActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 18's data source: init then segments from the camera stand-in, starting at the live edge or at an event's footage. */
public class ActDataSourceTest extends AppTest {

    private static final long TICKS_PER_SEGMENT = 2000L * 10000L;

    private static <T> T answer(java.util.function.Consumer<Callback<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.set(t);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Opens a data source the way the player does and returns the number of the first segment it delivers. */
    private static long firstSegment() throws Exception {
        return segments(new ActDataSource(), 1)[0];
    }

    /** Opens the source and returns the numbers of the first segments it delivers, after its one init chunk. */
    private static long[] segments(ActDataSource source, int count) throws Exception {
        source.open(new DataSpec(Uri.EMPTY));
        StringBuilder bytes = new StringBuilder();
        Pattern segment = Pattern.compile("segment (\\d+)\\.m4s");
        waitFor(() -> {
            Matcher m = segment.matcher(read(source, bytes));
            int found = 0;
            while (m.find()) {
                found++;
            }
            return found >= count;
        });
        source.close();
        assertTrue(bytes.indexOf("ftyp") < bytes.indexOf("styp"));
        assertEquals(bytes.indexOf("ftyp"), bytes.lastIndexOf("ftyp"));
        Matcher m = segment.matcher(bytes);
        long[] numbers = new long[count];
        for (int i = 0; i < count; i++) {
            m.find();
            numbers[i] = Long.parseLong(m.group(1));
        }
        return numbers;
    }

    /** Appends what the source has queued to the bytes read so far. */
    private static StringBuilder read(ActDataSource source, StringBuilder bytes) {
        byte[] one = new byte[1];
        try {
            while (source.read(one, 0, 1) == 1) {
                bytes.append((char) one[0]);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return bytes;
    }

    private static long firstTicks(String feed) throws Exception {
        HttpURLConnection index = (HttpURLConnection) new URL(feed + "/index.json").openConnection();
        index.setRequestProperty("Authorization", ACTClient.Bearer());
        index.setRequestProperty("s", Globals.vcuToken);
        JsonObject o = JsonParser.parseReader(new InputStreamReader(index.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        return o.getAsJsonArray("Ranges").get(0).getAsJsonObject().getAsJsonObject("Start").get("UTCTicks").getAsLong();
    }

    @Test
    public void startsAtTheLiveEdgeOrAtTheEventsFootage() throws Exception {
        remember("kestrel", "Kestrel#1");
        launch(DoorListActivity.class, new Intent().putExtra("siteId", 11));
        waitFor(() -> Globals.loggedIn);
        CameraTokenResponse token = answer(ACTClient::getCamerasSecurityToken);
        Globals.vcuToken = token.getSecurityToken();
        JsonArray events = answer(cb -> ACTClient.loadEventsPage(null, 1, 11, 0, cb));
        Event event = null;
        for (int i = 0; event == null; i++) {
            Event e = new Gson().fromJson(events.get(i), Event.class);
            event = e.getFootageList().isEmpty() ? null : e;
        }

        // Live: a footage left over without an event does not move the start.
        JsonArray cameras = answer(cb -> ACTClient.loadAllCameras(null, 11, cb));
        String live = cameras.get(0).getAsJsonObject().getAsJsonObject("LiveFeed").get("BaseURL").getAsString();
        Globals.vidAddress = live;
        Globals.fromEvent = null;
        Globals.currentFootage = event.getFootageList().get(0);
        long expected = (Tools.getUTCTicks(new Date()) - 150000000L - firstTicks(live)) / TICKS_PER_SEGMENT;
        long got = firstSegment();
        assertTrue(got + " vs " + expected, Math.abs(got - expected) <= 2);

        // From an event: the segment holding the footage's start.
        Globals.fromEvent = event;
        Globals.vidAddress = Globals.currentFootage.getPlaybackUrl();
        expected = (Globals.currentFootage.getFromTicksUTC() - firstTicks(Globals.vidAddress)) / TICKS_PER_SEGMENT;
        got = firstSegment();
        assertTrue(got + " vs " + expected, Math.abs(got - expected) <= 1);
        assertTrue(expected < (Tools.getUTCTicks(new Date()) - firstTicks(live)) / TICKS_PER_SEGMENT - 1000);

        // A footage start older than the recording kept: the segments still go on one by one.
        Footage older = new Gson().fromJson(new Gson().toJson(Globals.currentFootage), Footage.class);
        older.setFromTicksUTC(firstTicks(Globals.vidAddress) - 36000000000L);
        Globals.currentFootage = older;
        long[] two = segments(new ActDataSource(), 2);
        assertEquals(two[0] + 1, two[1]);
        Globals.fromEvent = null;
        Globals.currentFootage = null;

        // Closed and opened again at once: the first opening's answers stay out of the new stream.
        Globals.vidAddress = live;
        ActDataSource reopened = new ActDataSource();
        reopened.open(new DataSpec(Uri.EMPTY));
        reopened.close();
        segments(reopened, 1);

        // The camera token expires while the live feed plays: its refusals are not taken for video.
        ActDataSource source = new ActDataSource();
        source.open(new DataSpec(Uri.EMPTY));
        StringBuilder bytes = new StringBuilder();
        waitFor(() -> read(source, bytes).indexOf("styp") >= 0);
        Globals.vcuToken = "expired";
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> read(source, bytes).indexOf("Camera security token") >= 0 || System.currentTimeMillis() > end);
        source.close();
        Globals.vcuToken = token.getSecurityToken();
        assertEquals(-1, bytes.indexOf("Camera security token"));
    }
}
