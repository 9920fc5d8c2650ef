/*
 * Immutable LibraryVersion that holds a non-null name and version, with equality and hashing based
 * on both.
 */
package version.info;

final class LibraryVersionValue extends LibraryVersion {

    private final String libraryName;
    private final String version;

    /**
     * The name is checked first, so when both are null the exception message is "Null
     * libraryName".
     */
    LibraryVersionValue(String libraryName, String version) {
        if (libraryName != null) {
            this.libraryName = libraryName;
            if (version != null) {
                this.version = version;
                return;
            }
            throw new NullPointerException("Null version");
        }
        throw new NullPointerException("Null libraryName");
    }

    @Override // LibraryVersion
    public String libraryName() {
        return this.libraryName;
    }

    @Override // LibraryVersion
    public String version() {
        return this.version;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any LibraryVersion with an equal name and version matches, not only this class, because
        // the comparison goes through the accessor methods.
        if (!(obj instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion libraryVersion = (LibraryVersion) obj;
        if (this.libraryName.equals(libraryVersion.libraryName()) && this.version.equals(libraryVersion.version())) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Mixes the name hash before XORing in the version hash; equal names and versions give
        // equal hashes, as equals requires.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}
