/*
 * Checks PlatformInfoExample's output. Registered pairs come back as "name/version" joined by
 * spaces, identical pairs collapse, and no pairs give "". A null name or version is rejected with
 * a NullPointerException naming the field.
 */
package version.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import version.info.example.PlatformInfoExample;

public class PlatformInfoTest {
    @Test
    public void registeredVersionsAreJoinedAndNoneGivesEmpty() {
        String info = PlatformInfoExample.platformInfo("a", "1", "b", "2");
        // the set's order is the runtime's
        assertTrue(info, Arrays.asList("a/1 b/2", "b/2 a/1").contains(info));
        assertEquals("", PlatformInfoExample.platformInfo());
    }

    @Test
    public void samePairCountsOnceAndBothPartsAreRequired() {
        // The same pair registered twice appears once. The same name with another version is kept
        // as a second entry.
        assertEquals("a/1", PlatformInfoExample.platformInfo("a", "1", "a", "1"));
        String two = PlatformInfoExample.platformInfo("a", "1", "a", "2");
        assertTrue(two, Arrays.asList("a/1 a/2", "a/2 a/1").contains(two));
        try {
            LibraryVersionComponent.createComponent(null, null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Null libraryName", e.getMessage());
        }
        try {
            LibraryVersionComponent.createComponent("a", null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Null version", e.getMessage());
        }
    }
}
