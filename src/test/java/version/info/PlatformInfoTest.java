package version.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
