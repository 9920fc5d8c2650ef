/*
 * Joins the library versions into a "name/version" string once at construction, and
 * getPlatformInfo appends the heartbeat's versions on each call. component registers this class as
 * the PlatformInfo provider, depending on the LibraryVersion set.
 */
package version.info;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class PlatformInfoImpl implements PlatformInfo {
    private final String libraryList;
    private final HeartbeatInfo heartbeatInfo;

    PlatformInfoImpl(Set libraryVersions, HeartbeatInfo heartbeatInfo) {
        this.libraryList = joinLibraryVersions(libraryVersions);
        this.heartbeatInfo = heartbeatInfo;
    }

    /**
     * Entries follow the set's iteration order and are separated by single spaces with none at the
     * end. For example, a 1 and b 2 give "a/1 b/2", and an empty set gives an empty string.
     */
    private static String joinLibraryVersions(Set libraryVersions) {
        StringBuilder sb = new StringBuilder();
        Iterator it = libraryVersions.iterator();
        while (it.hasNext()) {
            LibraryVersion libraryVersion = (LibraryVersion) it.next();
            sb.append(libraryVersion.libraryName());
            sb.append('/');
            sb.append(libraryVersion.version());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public static Component component() {
        Component.Builder builder = Component.builder(PlatformInfo.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(LibraryVersionFactory.getInstance());
        return builder.build();
    }

    @Override // PlatformInfo
    public String getPlatformInfo() {
        // Heartbeat versions are read fresh on each call; when there are none, no extra space is
        // added.
        if (this.heartbeatInfo.getVersions().isEmpty()) {
            return this.libraryList;
        }
        return this.libraryList + ' ' + joinLibraryVersions(this.heartbeatInfo.getVersions());
    }
}
