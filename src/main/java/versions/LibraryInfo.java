/*
 * A name and version pair whose toString gives the "name/version" form used as one user agent
 * entry.
 */
package versions;

/** A library's name and version. */
public final class LibraryInfo {
    public final String name;
    public final String version;

    public LibraryInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public String toString() {
        return name + "/" + version;
    }
}
