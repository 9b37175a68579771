package ovh.oft.sim.util;

/**
 * Makes a text usable as a file name.
 */
public class FileNameSanitizer {
    public String sanitize(String text) {
        if (text == null)
            return "";
        // Characters that a file name can't hold, and control characters, become "_".
        return text.trim().replaceAll("[/\\\\:*?\"<>|\\p{Cntrl}]", "_");
    }
}
