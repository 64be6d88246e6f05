// Stand-in for net.minecraft.util.context.ContextMap: what slot displays resolve against.
package net.minecraft.util.context;

public final class ContextMap {
}
