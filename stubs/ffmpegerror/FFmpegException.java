// Stand-in for the ffmpeg wrapper library's command exception, not served by any registry.
package ffmpegerror;

public class FFmpegException extends Exception {
}
