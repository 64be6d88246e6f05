package net.pelsator.anrro.neo;

import com.mojang.blaze3d.platform.InputConstants;

import net.pelsator.anrro.builder.BuilderKeys;
import net.pelsator.anrro.drill.KeyChord;
import net.pelsator.anrro.drill.KeyId;
import net.pelsator.anrro.drill.ViewKeys;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

/** The NeoForge keybinds. */
public final class NeoKeys {

    /** Never constructed; holds the registered {@link #KEYS} and their read and glyph helpers. */
    private NeoKeys() {
    }

    static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("anrro", "main"));

    /**
     * Order must match BuilderKeys.Action ordinals, since capLabel and isDefault index this array
     * by ordinal. Add new bindings at the matching position.
     */
    static final KeyMapping[] KEYS = {
            key("key.anrro.builder", KeyModifier.NONE, 11),
            key("key.anrro.builder.confirm", KeyModifier.NONE, 40),
            key("key.anrro.builder.back", KeyModifier.NONE, 42),
            key("key.anrro.builder.prev", KeyModifier.NONE, 80),
            key("key.anrro.builder.next", KeyModifier.NONE, 79),
            key("key.anrro.builder.confirm2", KeyModifier.NONE, 82),
            key("key.anrro.builder.back2", KeyModifier.NONE, 81),
            key("key.anrro.builder.view", KeyModifier.SHIFT, 11),
            key("key.anrro.builder.scrollin", KeyModifier.NONE, 46),
            key("key.anrro.builder.scrollout", KeyModifier.NONE, 45),
            key("key.anrro.builder.help", KeyModifier.SHIFT, 56)};

    /** Parallel to KEYS by index and compared against the bound key's value. */
    private static final int[] DEFAULT = {
            11, 40, 42, 80,
            79, 82, 81, 11, 46, 45, 56};

    /** One registered binding with the given default key and modifier. */
    private static KeyMapping key(String name, KeyModifier mod, int code) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, mod,
                InputConstants.Type.KEYBOARD, code, CATEGORY);
    }

    /** Registers the category and bindings with the game's keybind list. */
    static void register(RegisterKeyMappingsEvent event) {
        event.registerCategory(CATEGORY);
        for (KeyMapping k : KEYS) event.register(k);
    }

    /** Maps a raw mouse button to 0 for primary, 1 for secondary, -1 otherwise. */
    static int button(int mouse) {
        if (mouse == 1) return 0;
        if (mouse == 3) return 1;
        return -1;
    }

    /**
     * Codes of 0 or below are never polled. This covers unbound keys and the 0 that pressed() uses
     * for non-keyboard bindings.
     */
    private static boolean down(int code) {
        return code > 0 && InputConstants.isKeyDown(code);
    }

    /** True when either shift key is held. */
    static boolean shift() {
        return down(225) || down(229);
    }

    /** True when control is held. */
    static boolean ctrl() {
        return Minecraft.getInstance().hasControlDown();
    }

    /** The name of the control modifier: Cmd on macOS, Ctrl elsewhere. */
    static String ctrlName() {
        return Util.getPlatform() == Util.OS.OSX ? "Cmd" : "Ctrl";
    }

    /** Which registered bindings were just pressed, resolved through {@link KeyChord}'s modifier rules. */
    static boolean[] pressed() {
        // Builds arrays parallel to KEYS, so KeyChord's result has the same index order.
        int n = KEYS.length;
        int[] codes = new int[n];
        KeyChord.Mod[] mods = new KeyChord.Mod[n];
        boolean[] held = new boolean[n];
        for (int i = 0; i < n; i++) {
            InputConstants.Key key = KEYS[i].getKey();
            // A binding moved to a mouse button gets code 0, so it never reads as held here.
            codes[i] = key.getType() == InputConstants.Type.KEYBOARD ? key.getValue() : 0;
            mods[i] = mod(KEYS[i].getKeyModifier());
            held[i] = down(codes[i]);
        }
        boolean alt = down(226) || down(230);
        return KeyChord.pressed(codes, mods, held, shift(), ctrl(), alt);
    }

    private static KeyChord.Mod mod(KeyModifier modifier) {
        switch (modifier) {
            case SHIFT: return KeyChord.Mod.SHIFT;
            case CONTROL: return KeyChord.Mod.CONTROL;
            case ALT: return KeyChord.Mod.ALT;
            // NONE, and any modifier not listed, means no modifier is required.
            default: return KeyChord.Mod.NONE;
        }
    }

    /** True when shortcuts may fire: always with no screen open; on a container screen only while no text field or recipe search is focused. */
    static boolean allowed(Screen screen) {
        if (screen == null) return true;
        // Any other open screen blocks shortcuts, so typing elsewhere never triggers them.
        return screen instanceof AbstractContainerScreen<?>
                && !(screen.getFocused() instanceof EditBox)
                && !NeoRecipes.INDEX.searchFocused();
    }

    /** True when the pointer is over a recipe card and the recipe search isn't focused. */
    static boolean overRecipeViewer(Screen screen) {
        return screen != null && NeoGoggle.QUEUE.cardOver(screen) && !NeoRecipes.INDEX.searchFocused();
    }

    /** The platform-neutral identity of a key code. */
    static KeyId id(int code) {
        // Uses the same raw codes as the defaults in KEYS. Both 40 and 88 count as ENTER.
        switch (code) {
            case 40:
            case 88: return KeyId.ENTER;
            case 42: return KeyId.BACKSPACE;
            case 225:
            case 229: return KeyId.SHIFT;
            case 80: return KeyId.LEFT;
            case 79: return KeyId.RIGHT;
            case 82: return KeyId.UP;
            case 81: return KeyId.DOWN;
            case 46: return KeyId.EQUALS;
            case 45: return KeyId.MINUS;
            default: return KeyId.OTHER;
        }
    }

    private static String keyName(KeyMapping mapping) {
        return mapping.getKey().getDisplayName().getString();
    }

    /** Label for an action's bound key and modifier. */
    static String capLabel(BuilderKeys.Action action) {
        KeyMapping mapping = KEYS[action.ordinal()];
        // Known codes get a glyph from their KeyId. Anything else falls back to the game's display
        // name.
        String key = BuilderKeys.glyph(id(mapping.getKey().getValue()), keyName(mapping));
        // Shift shows as an arrow glyph, no modifier as null, and any other modifier by its enum
        // name.
        String mod = mapping.getKeyModifier() == KeyModifier.SHIFT ? "\u21e7"
                : mapping.getKeyModifier() == KeyModifier.NONE ? null
                : mapping.getKeyModifier().name();
        return ViewKeys.combo(mod, key);
    }

    /** True when the action is still on its default key. */
    static boolean isDefault(BuilderKeys.Action action) {
        return KEYS[action.ordinal()].getKey().getValue() == DEFAULT[action.ordinal()];
    }
}
