/*
 * Models a JSON reply of byte totals, oldest and newest tick values, next and last indexes, and a
 * list of Range entries, mapped by Gson through the @SerializedName keys. Each Range carries a
 * byte count, an optional root tick value, and a Start and an End. Start and End each locate a
 * point by segment index, milliseconds, tick value and duration. Missing keys leave fields at
 * their Java defaults, so primitive longs read 0 and boxed fields null. @Expose takes effect only
 * when the Gson instance is built to exclude unannotated fields.
 */
package eu.beltavex.act365.utils.camera;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CameraInfoResponse {

    @SerializedName("Version")
    @Expose
    private Integer version;
    /**
     * This field is primitive, so a missing or null "TotalBytes" reads as 0 rather than null. The
     * same holds for the two tick fields below.
     */
    @SerializedName("TotalBytes")
    @Expose
    private long totalBytes;
    @SerializedName("OldestUTCTicks")
    @Expose
    private long oldestUTCTicks;
    @SerializedName("NewestUTCTicks")
    @Expose
    private long newestUTCTicks;
    @SerializedName("NextIndex")
    @Expose
    private Integer nextIndex;
    @SerializedName("LastIndex")
    @Expose
    private Integer lastIndex;
    @SerializedName("Ranges")
    @Expose
    private List<Range> ranges = null;


    /**
     * Boxed and passed through unchanged, so a missing "Version" returns null.
     */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getNextIndex() {
        // A missing "NextIndex" reads as 0, whereas getLastIndex returns null for a missing
        // "LastIndex".
        if (nextIndex == null)
            return 0;
        return nextIndex;
    }

    public void setNextIndex(Integer nextIndex) {
        this.nextIndex = nextIndex;
    }

    public Integer getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(Integer lastIndex) {
        this.lastIndex = lastIndex;
    }

    public List<Range> getRanges() {
        return ranges;
    }

    public void setRanges(List<Range> ranges) {
        this.ranges = ranges;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getOldestUTCTicks() {
        return oldestUTCTicks;
    }

    public void setOldestUTCTicks(long oldestUTCTicks) {
        this.oldestUTCTicks = oldestUTCTicks;
    }

    public long getNewestUTCTicks() {
        return newestUTCTicks;
    }

    public void setNewestUTCTicks(long newestUTCTicks) {
        this.newestUTCTicks = newestUTCTicks;
    }

    /**
     * This is a non-static inner class, so constructing one with new needs an enclosing
     * CameraInfoResponse instance.
     */
    public class Range {

        @SerializedName("TotalBytes")
        @Expose
        private long totalBytes;
        @SerializedName("Start")
        @Expose
        private Start start;
        @SerializedName("End")
        @Expose
        private End end;

        @SerializedName("RootUTCTicks")
        @Expose
        private Long rootUTCTicks;

        public long getRootUTCTicks() {
            // A missing "RootUTCTicks" reads as 0, so callers cannot tell a stored 0 from an
            // absent key.
            return rootUTCTicks == null ? 0 : rootUTCTicks;
        }

        public void setRootUTCTicks(long rootUTCTicks) {
            this.rootUTCTicks = rootUTCTicks;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        public Start getStart() {
            return start;
        }

        public void setStart(Start start) {
            this.start = start;
        }

        public End getEnd() {
            return end;
        }

        public void setEnd(End end) {
            this.end = end;
        }
    }

    /**
     * Start and End map the same four keys. They differ only in getDurationMilliseconds, which
     * turns null into 0 here but returns null from End.
     */
    public class Start
    {
        @SerializedName("SegmentIndex")
        @Expose
        private Integer segmentIndex;
        @SerializedName("Milliseconds")
        @Expose
        private Long milliseconds;
        @SerializedName("UTCTicks")
        @Expose
        private Long uTCTicks;

        @SerializedName("DurationMilliseconds")
        @Expose
        private Long durationMilliseconds;

        public Integer getSegmentIndex() {
            return segmentIndex;
        }

        public void setSegmentIndex(Integer segmentIndex) {
            this.segmentIndex = segmentIndex;
        }

        /**
         * Boxed and passed through unchanged, so it returns null when "Milliseconds" is absent.
         * getSegmentIndex behaves the same way.
         */
        public Long getMilliseconds() {
            return milliseconds;
        }

        public void setMilliseconds(Long milliseconds) {
            this.milliseconds = milliseconds;
        }

        public long getUTCTicks() {
            // Reads null as 0, which lets the getter return a primitive long.
            return uTCTicks == null ? 0 : uTCTicks;
        }

        public void setUTCTicks(Long uTCTicks) {
            this.uTCTicks = uTCTicks;
        }

        /**
         * A missing DurationMilliseconds reads as 0.
         */
        public long getDurationMilliseconds() {
            return durationMilliseconds == null ? 0 : durationMilliseconds;
        }

        public void setDurationMilliseconds(Long durationMilliseconds) {
            this.durationMilliseconds = durationMilliseconds;
        }
    }

    public class End
    {
        @SerializedName("SegmentIndex")
        @Expose
        private Integer segmentIndex;
        @SerializedName("Milliseconds")
        @Expose
        private Long milliseconds;
        @SerializedName("UTCTicks")
        @Expose
        private Long uTCTicks;
        @SerializedName("DurationMilliseconds")
        @Expose
        private Long durationMilliseconds;

        public Integer getSegmentIndex() {
            return segmentIndex;
        }

        public void setSegmentIndex(Integer segmentIndex) {
            this.segmentIndex = segmentIndex;
        }

        public Long getMilliseconds() {
            return milliseconds;
        }

        public void setMilliseconds(Long milliseconds) {
            this.milliseconds = milliseconds;
        }

        public long getUTCTicks() {
            return uTCTicks == null ? 0 : uTCTicks;
        }

        public void setUTCTicks(Long uTCTicks) {
            this.uTCTicks = uTCTicks;
        }

        /**
         * Unlike Start, this passes null through, so unboxing a missing "DurationMilliseconds"
         * into a long throws.
         */
        public Long getDurationMilliseconds() {
            return durationMilliseconds;
        }

        public void setDurationMilliseconds(Long durationMilliseconds) {
            this.durationMilliseconds = durationMilliseconds;
        }
    }
}
