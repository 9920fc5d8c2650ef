/*
 * Abstract pair of a library name and a version; createVersion builds the concrete
 * LibraryVersionValue form.
 */
package version.info;

abstract class LibraryVersion {
    public abstract String libraryName();

    public abstract String version();

    LibraryVersion() {
    }

    static LibraryVersion createVersion(String libraryName, String version) {
        return new LibraryVersionValue(libraryName, version);
    }
}
