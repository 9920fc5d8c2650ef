/*
 * Wraps a name and a version as a Firebase component that is added to the LibraryVersion set.
 */
package version.info;

import com.google.firebase.components.Component;

public class LibraryVersionComponent {
    public static Component createComponent(String libraryName, String version) {
        return Component.intoSet(LibraryVersion.createVersion(libraryName, version), LibraryVersion.class);
    }
}
