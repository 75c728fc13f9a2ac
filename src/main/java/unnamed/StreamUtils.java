package unnamed;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The project's own helper (not a library class): reads a stream into a String.
 */
public class StreamUtils {

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            return IOUtils.toString(in, "UTF-8");
        }
    }
}
