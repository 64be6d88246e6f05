package net.pelsator.anrro.drill;

import java.util.List;

/**
 * The mod a machine belongs to.
 *
 * <p>The category's namespace, unless it is not {@code minecraft} and none of
 * the catalysts come from it; then the first catalyst's mod.</p>
 */
public final class MachineMod {

    private MachineMod() {}

    public static String of(String namespace, List<String> machineMods) {
        // minecraft always keeps its namespace, as does any namespace with no catalysts.
        // machineMods must not be null.
        if ("minecraft".equals(namespace) || machineMods.isEmpty()) {
            return namespace;
        }
        if (machineMods.contains(namespace)) {
            return namespace;
        }
        // Namespace "foo" with catalysts from "bar" and "baz" gives "bar".
        return machineMods.get(0);
    }
}
