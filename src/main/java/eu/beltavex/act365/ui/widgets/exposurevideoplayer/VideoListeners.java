/*
 * Callbacks for playback events of an ExposureVideoPlayer. Every event except errors passes the
 * player, buffering also passes a percentage, and errors pass only the exception.
 */
package eu.beltavex.act365.ui.widgets.exposurevideoplayer;

public interface VideoListeners {
    /** Video Methods **/
    void OnVideoStarted(ExposureVideoPlayer video);

    void OnVideoRestart(ExposureVideoPlayer video);

    void OnVideoFinished(ExposureVideoPlayer video);

    void OnVideoBuffering(ExposureVideoPlayer video, int percent);

    void OnVideoStopped(ExposureVideoPlayer video);

    void OnVideoPaused(ExposureVideoPlayer video);

    void OnVideoError(Exception e);
}
