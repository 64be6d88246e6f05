// Stand-in for net.minecraft.client.KeyMapping: a named action bound to a key, with NeoForge's context and modifier.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    /** Every mapping made, so a key's report reaches each mapping bound to it. */
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final KeyConflictContext context;
    private final KeyModifier modifier;
    /**
     * The key is fixed when the mapping is made; nothing here rebinds it or saves it to the
     * options, while Minecraft's KeyMapping has setKey.
     */
    private final InputConstants.Key key;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int code,
            Category category) {
        this.name = name;
        this.context = context;
        this.modifier = modifier;
        this.key = type.getOrCreate(code);
        this.category = category;
        ALL.add(this);
    }

    /** The key went down: each mapping on it that may fire now counts a press. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping k : ALL) if (k.isActiveAndMatches(key)) k.clickCount++;
    }

    /** The key is held or released: the mappings on it follow. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping k : ALL) if (k.key == key) k.down = down && k.isActiveAndMatches(key);
    }

    public InputConstants.Key getKey() { return key; }

    public KeyModifier getKeyModifier() { return modifier; }

    public void setDown(boolean down) { this.down = down; }

    /** Takes one press that is waiting, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The bound key as shown to the player, its modifier first ("Shift + H"). */
    public Component getTranslatedKeyMessage() {
        String k = key.getDisplayName().getString();
        return Component.literal(modifier == KeyModifier.NONE ? k : modifier.label() + " + " + k);
    }

    /** Whether the key is this mapping's and the mapping may fire now: its context and modifier hold. */
    public boolean isActiveAndMatches(InputConstants.Key pressed) {
        return pressed == key && context.isActive() && modifier.isActive();
    }

    /** A group of mappings in the controls list; its label is the "key.category.NS.PATH" translation. */
    public record Category(Identifier id) {
    }
}
