/*
 * Supplies one string that describes the library versions in use.
 */
package version.info;

public interface PlatformInfo {
    String getPlatformInfo();
}
