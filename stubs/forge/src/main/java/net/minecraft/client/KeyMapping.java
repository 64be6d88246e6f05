// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping (with Forge's conflict context and modifier): a named binding.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name, category;
    private final KeyConflictContext context;
    private final KeyModifier modifier;
    private final InputConstants.Key key;
    private int clicks;
    private boolean down;

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int code, String category) {
        this.name = name;
        this.context = context;
        this.modifier = modifier;
        this.key = type.m_84895_(code);
        this.category = category;
        // Every binding stays listed; Minecraft's table is keyed by name, so a later binding of
        // the same name replaces the earlier one.
        ALL.add(this);
    }

    public InputConstants.Key getKey() { return key; }

    public KeyModifier getKeyModifier() { return modifier; }

    /** Whether the key is this binding's, and its context and modifier hold now. */
    public boolean isActiveAndMatches(InputConstants.Key k) {
        return k == key && context.isActive() && modifier.isActive();
    }

    /** The binding as shown: "Shift + N", "H". */
    public Component m_90863_() {
        String k = key.m_84875_().getString();
        return Component.m_237113_(modifier == KeyModifier.NONE ? k : modifier.label() + " + " + k);
    }

    /** Takes one pending press; false when none is pending. */
    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** Sets whether it is held. */
    public void m_7249_(boolean down) { this.down = down; }

    /** Whether it is held (plain name). */
    public boolean isDown() { return down; }

    /** A press of the key: one pending press for each binding on it whose context and modifier hold (plain name). */
    public static void click(InputConstants.Key k) {
        for (KeyMapping m : ALL) if (m.isActiveAndMatches(k)) m.clicks++;
    }

    /** The key going down or up, for each binding on it (plain name). */
    public static void set(InputConstants.Key k, boolean down) {
        for (KeyMapping m : ALL) if (m.key == k) m.down = down && m.context.isActive() && m.modifier.isActive();
    }

    @Override public String toString() { return name + " (" + category + ")"; }
}
