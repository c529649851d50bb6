// Stand-in for the ffmpeg wrapper library's command listener, not served by any registry:
// every call comes on the main thread.
package ffmpegcallback;

public interface FFmpegListener {
    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
