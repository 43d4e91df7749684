/*
 * A synchronized set of libraries; getLibraries returns a copy, so callers can iterate over it
 * while other threads register.
 */
package versions;

import java.util.HashSet;
import java.util.Set;

/** The app-wide set of registered libraries. */
public final class LibraryRegistry {
    /**
     * Never assigned in this class, so it is null until something sets it.
     */
    public static LibraryRegistry instance;

    private final Set<LibraryInfo> libraries;

    public LibraryRegistry(int initialCapacity) {
        libraries = new HashSet<>(initialCapacity);
    }

    public synchronized void register(LibraryInfo library) {
        libraries.add(library);
    }

    public synchronized Set<LibraryInfo> getLibraries() {
        return new HashSet<>(libraries);
    }
}
