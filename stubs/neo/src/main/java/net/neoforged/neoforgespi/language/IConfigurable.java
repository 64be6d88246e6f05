// Stand-in for net.neoforged.neoforgespi.language.IConfigurable: a table of a mod's metadata.
package net.neoforged.neoforgespi.language;

import java.util.Optional;

public interface IConfigurable {
    /** The value at the path of keys, if the table has one. */
    <T> Optional<T> getConfigElement(String... key);
}
