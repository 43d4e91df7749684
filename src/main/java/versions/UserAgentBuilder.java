/*
 * Joins the libraries given at construction and a copy of the registry's libraries into one string
 * of name/version entries separated by spaces.
 */
package versions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Builds the user agent from the container's libraries and the registry's. */
public final class UserAgentBuilder {
    private final Set<LibraryInfo> libraries;
    private final LibraryRegistry registry;

    public UserAgentBuilder(Set<LibraryInfo> libraries, LibraryRegistry registry) {
        this.libraries = libraries;
        this.registry = registry;
    }

    public String getUserAgent() {
        List<String> entries = new ArrayList<>();
        for (LibraryInfo library : libraries) {
            entries.add(library.toString());
        }
        for (LibraryInfo library : registry.getLibraries()) {
            entries.add(library.toString());
        }
        // The container's libraries come first, then the registry's. For example, a/1 and b/2 give
        // "a/1 b/2", and no libraries give an empty string.
        return String.join(" ", entries);
    }
}
