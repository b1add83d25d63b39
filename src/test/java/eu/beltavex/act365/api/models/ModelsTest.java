/*
 * Checks two model rules, with Robolectric supplying the application context for resources: how a
 * Door turns its JSON state bits and connection flag into a lock label, tint and drawable, and how
 * Footage rewrites a recorded-stream URL into a storage folder URL. Each door case comes from the
 * door helper and is compared field by field in assertDoor.
 */
package eu.beltavex.act365.api.models;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.beltavex.act365.R;

import static org.junit.Assert.assertEquals;

/** Rules the door and video screens rest on: a door's look from its state bits, and footage playback URLs. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only State and IsConnected vary between cases; the rest of the JSON stays fixed.
     */
    private Door door(int state, boolean connected) {
        return Door.initWithJson(context, "{\"ID\":1,\"SiteID\":11,\"IsConnected\":" + connected
                + ",\"IsEnabled\":true,\"State\":" + state + "}");
    }

    private void assertDoor(Door door, String lock, int tint, int drawable) {
        assertEquals(lock, door.getLockStatus());
        assertEquals(tint, door.getTintColor());
        assertEquals(drawable, door.getDoorDrawable(context));
    }

    @Test
    public void doorLookFollowsItsStateBits() {
        assertDoor(door(131072, true), "Locked", R.color.door_blue, R.drawable.door_closed_locked);
        assertDoor(door(262144 | 256, true), "Unlocked", R.color.door_blue, R.drawable.door_open_locked);
        assertDoor(door(256, true), "Unlocked", R.color.door_blue, R.drawable.door_open_locked);
        assertDoor(door(131072 | 4096 | 1, true), "Locked", R.color.door_red, R.drawable.door_closed_locked);
        assertDoor(door(131072 | 2, true), "Locked", R.color.door_red, R.drawable.door_closed_locked);
        assertDoor(door(65536 | 8192 | 1, true), "Interlocked", R.color.door_red, R.drawable.door_open);
        assertDoor(door(131072 | 32, true), "Locked", R.color.door_red, R.drawable.door_closed_locked);
        // With no state bits set, the label is empty and the door shows closed in blue.
        assertDoor(door(0, true), "", R.color.door_blue, R.drawable.door_closed);
        // The connection flag outranks the bits: the same 131072 that reads Locked above gives an
        // empty label, a clear tint and the not-connected drawable.
        assertDoor(door(131072, false), "", R.color.clear, R.drawable.door_not_connected_copy);

        Door changed = door(131072, true);
        // setState replaces the bits of an existing door and its look follows: 262144 | 1 gives
        // the plain open drawable, where 262144 | 256 gave door_open_locked.
        changed.setState(context, 262144 | 1);
        assertDoor(changed, "Unlocked", R.color.door_blue, R.drawable.door_open);
    }

    @Test
    public void footagePlaybackUrlPointsAtTheCamerasStorage() {
        Footage footage = new Footage();
        // The CameraGuid value is percent-decoded, %3a becoming a colon, and the other query parts
        // are dropped.
        footage.setPlaybackUrl("http://127.0.0.1:8080/hls/recorded.m3u8?CameraGuid=ab12%3acd&Instance=501");
        assertEquals("http://127.0.0.1:8080/pfs/storage/av/ab12:cd/", footage.getPlaybackUrl());
        // A second read gives the same URL, so the rewrite is not applied again to its own output.
        assertEquals("http://127.0.0.1:8080/pfs/storage/av/ab12:cd/", footage.getPlaybackUrl());

        footage.setPlaybackUrl("http://127.0.0.1:8080/pfs/storage/av/ab12/");
        assertEquals("http://127.0.0.1:8080/pfs/storage/av/ab12/", footage.getPlaybackUrl());
    }
}
