// Stand-in for the ffmpeg wrapper library's load callback, not served by any registry:
// told whether the ffmpeg program can be run.
package engine;

public interface EngineCallback {
    void onStart();

    void onFailure();

    void onSuccess();

    void onFinish();
}
