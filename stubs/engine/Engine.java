// Stand-in for the ffmpeg wrapper library's engine, not served by any registry: it runs the
// system's ffmpeg program (Debian's /usr/bin/ffmpeg) in a separate process.
package engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import exceptions.EngineException;
import ffmpegcallback.FFmpegListener;
import ffmpegerror.FFmpegException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Engine {

    private static Engine instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Engine() {
    }

    public static Engine getInstance(Context context) {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }

    /**
     * Checks on the calling thread that "ffmpeg -version" runs: onStart, then onSuccess or
     * onFailure, then onFinish.
     */
    public void load(EngineCallback callback) throws EngineException {
        if (callback == null) {
            throw new EngineException("callback is null");
        }
        callback.onStart();
        boolean ok;
        try {
            Process process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (reader.readLine() != null) {
            }
            ok = process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            ok = false;
        }
        if (ok) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
        callback.onFinish();
    }

    /**
     * Runs "ffmpeg" with args on a background thread. Each output line (stdout and stderr
     * merged) goes to onProgress; exit code 0 gives onSuccess(all output), any other end
     * onFailure(output); onFinish comes last. Every call is posted to the main thread.
     */
    public void execute(final String[] args, final FFmpegListener listener) throws FFmpegException {
        final List<String> command = new ArrayList<String>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
                final StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e.toString());
                    success = false;
                }
                final String message = output.toString();
                if (success) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(message);
                        }
                    });
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(message);
                        }
                    });
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
