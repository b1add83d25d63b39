package eu.beltavex.act365.utils;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.Footage;
import eu.beltavex.act365.utils.camera.CameraInfoResponse;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Streams video by fetching init.mp4 and then numbered .m4s segments into a byte queue that read()
 * drains. OkHttp callbacks fill the queue on other threads, so mBuffer is concurrent.
 */
public class ActDataSource implements DataSource {
    public final String LOG_TAG = getClass().getSimpleName();
    private OkHttpClient client;
    private byte[] initChunk;
    private CameraInfoResponse currentIndex;
    private ConcurrentLinkedQueue<Byte> mBuffer;
    private int nextChunkIdentifier = -1;
    private volatile boolean shouldLoadNextChunk = true;
    private Footage currentFootage = null;

    /**
     * The URL and headers are taken from Globals when the object is created, so later changes to
     * the token or IP do not reach index requests.
     */
    String url = Globals.vidAddress + "/index.json";
    Request indexRequest = new Request.Builder()
            .header("Authorization", ACTClient.Bearer())
            .header("s", Globals.vcuToken)
            .header("RequestIpAddress", Globals.publicIp)
                .header(Globals.IdentifierHeaderKey,Globals.getIdentifierHeader())
            .url(url.replace("//", "/"))
            .build();


    public ActDataSource() {
        // Seeking to a footage start happens only when the playback came from an event.
        if(Globals.currentFootage != null && Globals.fromEvent != null){
            this.currentFootage = Globals.currentFootage;
        }
    }

    private OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient(); // Don't recreate OkHttpClient
        }
        return client;
    }

    private void StartStreamLoading() {
        getFirstVideoPart(this::loadNextChunk);
    }

    /**
     * shouldLoadNextChunk works as a single-flight flag. Every exit path, on success and on
     * failure, must set it back to true, or loading stops for good. synchronized makes the check
     * and the set one step, as the player thread and the network threads both call this.
     */
    private synchronized void loadNextChunk() {
        if (!shouldLoadNextChunk) return;
        shouldLoadNextChunk = false;
        getIndexJson(
        () -> {
            // Logic to dynamically determine the next chunk identifier
            CameraInfoResponse response = currentIndex;
            if (response == null) {
                shouldLoadNextChunk = true;
                return;
            }

            // Determine the next chunk identifier based on the current index
            if (nextChunkIdentifier == -1) {
                // Seek to the footage start, or close to the live edge when there is none
                if(currentFootage == null || currentFootage.getFromTicksUTC() == 0){
                    nextChunkIdentifier = Seek(currentIndex, null);
                }else {
                    nextChunkIdentifier = Seek(currentIndex, currentFootage.getFromTicksUTC());
                }

            } else {
                // Check if there are more chunks available
                if (nextChunkIdentifier + 1 < response.getNextIndex()) {
                    nextChunkIdentifier++;
                } else {
                    shouldLoadNextChunk = true;
                    return;
                }
            }

            // Fetch the selected chunk
            getNextChunk(() -> shouldLoadNextChunk = true);
        },
        () -> shouldLoadNextChunk = true
    );
    }

    /**
     * Maps a UTC tick time to a segment number by linear interpolation inside the range that
     * strictly contains it. If no range contains it, the result is the newest segment,
     * NextIndex - 1, or 0 when there is none.
     */
    private int Seek(CameraInfoResponse response, Long fromUtc) {
        long plsFromUtc;
        if (fromUtc == null) {
            // With no start time, it aims 150,000,000 ticks before now, which is 15 s if a tick is
            // 100 ns.
            plsFromUtc = Tools.getUTCTicks(new Date()) - 150000000L;
        } else {
            plsFromUtc = fromUtc;
        }

        for (CameraInfoResponse.Range range : response.getRanges()) {
            if (range.getStart().getUTCTicks() < plsFromUtc && range.getEnd().getUTCTicks() > plsFromUtc) {
                double lengthInUTC = range.getEnd().getUTCTicks() - range.getStart().getUTCTicks();
                // Example: a range with ticks 1000–2000 and segments 10–30, seeking 1500, gives
                // 0.5 × 20 + 10 = segment 20.
                double percentage = (plsFromUtc - range.getStart().getUTCTicks()) / lengthInUTC;
                int offset = range.getEnd().getSegmentIndex() - range.getStart().getSegmentIndex();
                return (int) (range.getStart().getSegmentIndex() + (offset * percentage));
            }
        }
        return Math.max(response.getNextIndex() - 1, 0);
    }


    private void getIndexJson(Runnable onsuccess, Runnable onFail) {
        Log.i(LOG_TAG, "GetIndex()");
        // An answer for a stream that has since been closed finds another queue, or none, and is
        // dropped, so it cannot touch the stream opened after it.
        ConcurrentLinkedQueue<Byte> queue = mBuffer;

        getClient().newCall(indexRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                if (queue != mBuffer) return;
                onFail.run();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (queue != mBuffer) return;
                try{
                    // Each successful response replaces currentIndex. A parse failure goes through
                    // onFail, so the loading flag is reset.
                    currentIndex = new Gson().fromJson(response.body().string(), CameraInfoResponse.class);
                    Log.i(LOG_TAG, "GotIndex, next");
                    onsuccess.run();
                }catch (Exception ignored){
                    onFail.run();
                    ignored.printStackTrace();
                }
            }
        });
    }

    private void getFirstVideoPart(Runnable onsuccess) {
        Log.i(LOG_TAG, "GetInitChunk()");
        String url = Globals.vidAddress + "/init.mp4";
        Request dynamicInitRequest = new Request.Builder()
                .header("Authorization", ACTClient.Bearer())
                .header("s", Globals.vcuToken)
                .header("RequestIpAddress", Globals.publicIp)
                .header(Globals.IdentifierHeaderKey,Globals.getIdentifierHeader())
                .url(url.replace("//", "/"))
                .build();
        ConcurrentLinkedQueue<Byte> queue = mBuffer;

        getClient().newCall(dynamicInitRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // No retry or flag reset happens here. If the init request fails, no segments are
                // loaded.
                Log.e(LOG_TAG, e.getMessage(), e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (queue != mBuffer) return;
                try {
                    // An error answer is no init chunk, so it is neither kept nor queued.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("init.mp4: " + response.code());
                    }
                    initChunk = response.body().bytes();
                    write(initChunk);
                    Log.i(LOG_TAG, "Got first video part");
                    onsuccess.run();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void getNextChunk(Runnable onSuccess) {
        Log.i(LOG_TAG, "GetNextChunk: " + nextChunkIdentifier + ".m4s");
        String url = Globals.vidAddress + "/" + nextChunkIdentifier + ".m4s";

        Request segmentRequest = new Request.Builder()
                .header("Authorization", ACTClient.Bearer())
                .header("s", Globals.vcuToken)
                .header("RequestIpAddress", Globals.publicIp)
                .header(Globals.IdentifierHeaderKey,Globals.getIdentifierHeader())
                .url(url.replace("//", "/"))
                .build();
        ConcurrentLinkedQueue<Byte> queue = mBuffer;

        getClient().newCall(segmentRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                if (queue != mBuffer) return;
                shouldLoadNextChunk = true;
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (queue != mBuffer) return;
                try {
                    long startTime = System.currentTimeMillis();
                    byte[] chunk = response.body().bytes();
                    // On a 404, or any other error answer, nothing is queued and the identifier is
                    // stepped back so that the next increment asks for the same segment again.
                    // onSuccess clears the flag so loading goes on.
                    if (!response.isSuccessful()) {
                        nextChunkIdentifier -= 1;
                        onSuccess.run();
                        Log.i(LOG_TAG, "Next Segment not available (" + response.code() + "), retrying.");
                        return;
                    }
                    Log.i(LOG_TAG, "TIME TO PARSE BYTES: " + (System.currentTimeMillis() - startTime));
                    Log.i(LOG_TAG, "GOT Segment: " + (nextChunkIdentifier) + ".m4s size: " + chunk.length + " Buffer size: " + mBuffer.size());
                    write(chunk);
                    onSuccess.run();
                }catch (Exception ignored){
                    shouldLoadNextChunk = true;
                    ignored.printStackTrace();
                }
            }
        });
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        Log.d(LOG_TAG, "addTransferListener " + transferListener.toString());
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Log.d(LOG_TAG, "open");
        initChunk = null;
        mBuffer = new ConcurrentLinkedQueue<>();
        currentIndex = null;

        StartStreamLoading();
        // -1 reports an unknown length, because the stream is open-ended.
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // Returns 0 instead of blocking when fewer than readLength bytes are queued, so reads are
        // served only in full.
        if (readLength == 0) {
            return 0;
        }else if(mBuffer.isEmpty()){
            determineNextChunkAvailable();
            return 0;
        }else if(mBuffer.size() < readLength){
            determineNextChunkAvailable();
            return 0;
        }

        for (int index = 0; index < readLength; index++) {
            if(!mBuffer.isEmpty())
                buffer[index + offset] = mBuffer.poll();
        }
        determineNextChunkAvailable();
        return readLength;
    }

    private void determineNextChunkAvailable() {
        // The queue is topped up only once the init chunk is in, so no segment comes before it,
        // and only while it holds fewer than about 1.6 million bytes. This caps memory use.
        if(initChunk != null && mBuffer.size() + 100 < 1618400)
            loadNextChunk();
    }

    /**
     * synchronized keeps a chunk's bytes from interleaving with a concurrent write. If called
     * before open, the data is dropped.
     */
    private synchronized void write(byte[] buffer) throws InterruptedException {
        if(mBuffer != null){
            for (byte b : buffer) {
                mBuffer.offer(b);
            }
        }
    }

    @Override
    public Uri getUri() {
        return Uri.EMPTY;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return new HashMap<>();
    }

    /**
     * The queue is dropped here, so answers still on their way for this stream find it gone and
     * are ignored. open() makes a new one.
     */
    @Override
    public void close() throws IOException {
        Log.d(LOG_TAG, "close");
        // Dropping the client means the next getClient() builds a new one.
        client = null;
        mBuffer = null;
        initChunk = null;
        currentIndex = null;
        // Resetting this to -1 makes the next stream seek again.
        nextChunkIdentifier = -1;
        // A request still on its way no longer clears the flag, so it is cleared here.
        shouldLoadNextChunk = true;
    }
}
