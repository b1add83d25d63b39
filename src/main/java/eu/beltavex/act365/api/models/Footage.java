/*
 * Holds one camera's recorded footage reference for an event, as read by Gson. Its only logic is
 * getPlaybackUrl, which rewrites an HLS-style address into a storage path built from the same
 * prefix and the camera GUID in the query.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Footage {

    @Expose
    @SerializedName("CameraID")
    private Integer cameraID;

    @Expose
    @SerializedName("CameraName")
    private String cameraName;

    @Expose
    @SerializedName("PlaybackUrl")
    private String playbackUrl;

    @Expose
    @SerializedName("PlaybackBase")
    private String playbackBase;

    @Expose
    @SerializedName("CameraGuid")
    private String cameraGuid;

    @Expose
    @SerializedName("FromTicksUTC")
    private long fromTicksUTC;

    public Integer getCameraID() {
        return cameraID;
    }

    public void setCameraID(Integer cameraID) {
        this.cameraID = cameraID;
    }

    public String getCameraName() {
        return cameraName;
    }

    @SuppressWarnings("unused")
    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    // Rewrites an HLS playback URL into the matching PFS storage URL for the camera
    public String getPlaybackUrl() {
        // Case-sensitive test; other URLs pass through untouched. The rewrite needs &Instance= in
        // the text, else c1 is -1 and substring throws.
        if (playbackUrl.contains("hls")) {
            int c1 = playbackUrl.indexOf("&Instance=");

            String s1 = playbackUrl.substring(0, c1);
            int c2 = s1.indexOf("CameraGuid=");
            // Skips the 11 characters of CameraGuid= to keep only its value, which runs up to
            // where &Instance= began.
            String s2 = s1.substring(c2 + 11, s1.length());
            // Keeps everything through /recorded.m3u8 (14 characters), swaps hls for pfs and the
            // playlist name for storage/av/; e.g.
            // …/hls/recorded.m3u8?CameraGuid=ab%3acd&Instance=x ends as …/pfs/storage/av/ab:cd/.
            playbackUrl = s1.substring(0, s1.indexOf("/recorded.m3u8") + 14).replace("hls", "pfs").replace("recorded.m3u8", "storage/av/");
            // Decodes only lower-case %3a to a colon; the result overwrites the field, so later
            // calls start from the rewritten text.
            playbackUrl = playbackUrl + s2.replace("%3a", ":") + "/";
        }
        return playbackUrl;
    }

    public void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }

    @SuppressWarnings("unused")
    public String getPlaybackBase() {
        return playbackBase;
    }

    public void setPlaybackBase(String playbackBase) {
        this.playbackBase = playbackBase;
    }

    public String getCameraGuid() {
        return cameraGuid;
    }

    public void setCameraGuid(String cameraGuid) {
        this.cameraGuid = cameraGuid;
    }

    public long getFromTicksUTC() {
        return fromTicksUTC;
    }

    public void setFromTicksUTC(long fromTicksUTC) {
        this.fromTicksUTC = fromTicksUTC;
    }
}
