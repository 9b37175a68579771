/*
 * Checks that sanitize trims surrounding whitespace, turns path, reserved and tab characters into
 * underscores, keeps accents, spaces and dots, and maps null to an empty string.
 */
package ovh.oft.sim.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileNameSanitizerTest {

    @Test
    public void trimsAndReplacesWhatAFileNameCannotHold() {
        FileNameSanitizer sanitizer = new FileNameSanitizer();
        assertEquals("a_b_c_d_e_f_g_h_i_j_k", sanitizer.sanitize("  a/b\\c:d*e?f\"g<h>i|j\tk \n"));
        assertEquals("Élodie Dupont.2", sanitizer.sanitize("Élodie Dupont.2"));
        assertEquals("", sanitizer.sanitize(null));
    }
}
