// Stand-in for net.neoforged.api.distmarker.Dist: the two sides a mod can load on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
