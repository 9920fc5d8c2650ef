/*
 * Keeps one process-wide instance, created eagerly when the class loads. Its set can only be read
 * from outside the class.
 */
package version.info;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide holder of the heartbeat library versions that PlatformInfoImpl appends after the
 * registered ones. Nothing registers any here, so the set is empty.
 */
final class HeartbeatInfo {
    private static final HeartbeatInfo INSTANCE = new HeartbeatInfo();

    private final Set<LibraryVersion> versions = new HashSet<LibraryVersion>();

    private HeartbeatInfo() {
    }

    static HeartbeatInfo getInstance() {
        return INSTANCE;
    }

    Set<LibraryVersion> getVersions() {
        // Callers get a read-only view, so any additions must come through this class itself.
        return Collections.unmodifiableSet(versions);
    }
}
