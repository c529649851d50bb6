// Stand-in for the ffmpeg wrapper library's load exception, not served by any registry.
package exceptions;

public class EngineException extends Exception {
    public EngineException(String message) {
        super(message);
    }
}
