/*
 * Bridges Forge key bindings to the shared builder input code. register hands the KEYS table to
 * the platform event. pressed samples each binding's key and modifier, plus the live Shift,
 * Control and Alt states, and passes them to KeyChord. capLabel and isDefault read the same table
 * by action ordinal, so KEYS, DEFAULT and BuilderKeys.Action must keep one index order, and a new
 * action needs the same position in all three. allowed and overRecipeViewer gate input on the
 * current screen, and id turns raw key codes into the neutral KeyId set.
 */
package net.pelsator.anrro.forge;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

import net.pelsator.anrro.builder.BuilderKeys;
import net.pelsator.anrro.drill.KeyChord;
import net.pelsator.anrro.drill.KeyId;
import net.pelsator.anrro.drill.ViewKeys;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

// The builder keys: eleven <code>KeyMapping</code>s under the Anrro
// category, resolved to actions through the platform-neutral chord
// matcher.  Keys count only with no screen open, or in a container
// screen without a text field or recipe search focused.
public final class ForgeKeys {

    static final String CATEGORY = "key.categories.anrro";

    private ForgeKeys() {}

    /**
     * Index order is a contract: capLabel and isDefault look up entries by BuilderKeys.Action
     * ordinal, so reordering this array changes which binding each action reads.
     */
    static final KeyMapping[] KEYS = {
        key("key.anrro.builder", KeyModifier.NONE, GLFW.GLFW_KEY_H),
        key("key.anrro.builder.confirm", KeyModifier.NONE, GLFW.GLFW_KEY_ENTER),
        key("key.anrro.builder.back", KeyModifier.NONE, GLFW.GLFW_KEY_BACKSPACE),
        key("key.anrro.builder.prev", KeyModifier.NONE, GLFW.GLFW_KEY_LEFT),
        key("key.anrro.builder.next", KeyModifier.NONE, GLFW.GLFW_KEY_RIGHT),
        key("key.anrro.builder.confirm2", KeyModifier.NONE, GLFW.GLFW_KEY_UP),
        key("key.anrro.builder.back2", KeyModifier.NONE, GLFW.GLFW_KEY_DOWN),
        key("key.anrro.builder.view", KeyModifier.SHIFT, GLFW.GLFW_KEY_H),
        key("key.anrro.builder.scrollin", KeyModifier.NONE, GLFW.GLFW_KEY_EQUAL),
        key("key.anrro.builder.scrollout", KeyModifier.NONE, GLFW.GLFW_KEY_MINUS),
        key("key.anrro.builder.help", KeyModifier.SHIFT, GLFW.GLFW_KEY_SLASH),
    };

    /**
     * Every mapping is created as a keyboard key in the in-game conflict context, and the modifier
     * is stored on the mapping itself.
     */
    private static KeyMapping key(String name, KeyModifier mod, int code) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, mod,
                InputConstants.Type.KEYSYM, code, CATEGORY);
    }

    /**
     * Must run during the registration event, or the mappings never appear in the controls screen
     * or get saved bindings.
     */
    static void register(RegisterKeyMappingsEvent e) {
        for (KeyMapping k : KEYS) e.register(k);
    }

    /**
     * The positive-code guard makes unbound keys and keys that pressed zeroed out report as not
     * held, without querying the window.
     */
    private static boolean down(int code) {
        return code > 0 && InputConstants.m_84830_(
                Minecraft.m_91087_().m_91268_().m_85439_(), code);
    }

    /**
     * Reads both physical Shift keys directly, so a chord sees Shift whether or not a binding
     * carries the Shift modifier.
     */
    static boolean shift() { return down(GLFW.GLFW_KEY_LEFT_SHIFT)
            || down(GLFW.GLFW_KEY_RIGHT_SHIFT); }
    static boolean ctrl() { return Screen.m_96637_(); }

    /**
     * Builds three arrays parallel to KEYS. Slot i holds binding i's key code, its neutral
     * modifier, and whether that key is held right now.
     */
    static boolean[] pressed() {
        int[] codes = new int[KEYS.length];
        KeyChord.Mod[] mods = new KeyChord.Mod[KEYS.length];
        boolean[] held = new boolean[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            InputConstants.Key k = KEYS[i].getKey();
            // A binding moved to a mouse button or scancode gets code 0 here, so down() reports it
            // as never held.
            codes[i] = k.m_84868_() == InputConstants.Type.KEYSYM
                    ? k.m_84873_() : 0;
            mods[i] = mod(KEYS[i].getKeyModifier());
            held[i] = down(codes[i]);
        }
        boolean alt = down(GLFW.GLFW_KEY_LEFT_ALT)
                || down(GLFW.GLFW_KEY_RIGHT_ALT);
        // Live Shift, Control and Alt states go along so KeyChord can check each binding's
        // modifier against them.
        return KeyChord.pressed(codes, mods, held, shift(), ctrl(), alt);
    }

    /**
     * NONE falls to the default branch, along with any other value.
     */
    private static KeyChord.Mod mod(KeyModifier mod) {
        switch (mod) {
            case SHIFT: return KeyChord.Mod.SHIFT;
            case CONTROL: return KeyChord.Mod.CONTROL;
            case ALT: return KeyChord.Mod.ALT;
            default: return KeyChord.Mod.NONE;
        }
    }

    static boolean allowed(Screen s) {
        // With no screen open, input is always allowed.
        if (s == null) return true;
        return s instanceof AbstractContainerScreen<?>
                && !(s.m_7222_() instanceof EditBox)
                && !ForgeRecipes.INDEX.searchFocused();
    }

    /** True while a queued recipe card is under the pointer and no
        recipe search field has focus. */
    static boolean overRecipeViewer(Screen s) {
        return s != null && ForgeGoggle.QUEUE.cardOver(s)
                && !ForgeRecipes.INDEX.searchFocused();
    }

    /**
     * Both Enter keys map to ENTER. Keys with no case here, such as the default H and Slash
     * bindings, give OTHER.
     */
    static KeyId id(int code) {
        switch (code) {
            case GLFW.GLFW_KEY_LEFT:
                return KeyId.LEFT;
            case GLFW.GLFW_KEY_RIGHT:
                return KeyId.RIGHT;
            case GLFW.GLFW_KEY_UP:
                return KeyId.UP;
            case GLFW.GLFW_KEY_DOWN:
                return KeyId.DOWN;
            case GLFW.GLFW_KEY_BACKSPACE:
                return KeyId.BACKSPACE;
            case GLFW.GLFW_KEY_ENTER:
            case GLFW.GLFW_KEY_KP_ENTER:
                return KeyId.ENTER;
            case GLFW.GLFW_KEY_EQUAL:
                return KeyId.EQUALS;
            case GLFW.GLFW_KEY_MINUS:
                return KeyId.MINUS;
            case GLFW.GLFW_KEY_LEFT_SHIFT:
            case GLFW.GLFW_KEY_RIGHT_SHIFT:
                return KeyId.SHIFT;
            default:
                return KeyId.OTHER;
        }
    }

    private static String keyName(KeyMapping k) {
        return k.getKey().m_84875_().getString();
    }

    /** Prompt label of one action's current binding, modifier included. */
    static String capLabel(BuilderKeys.Action action) {
        // Action ordinal indexes KEYS, so the Action enum must list actions in the same order as
        // KEYS.
        KeyMapping k = KEYS[action.ordinal()];
        String key = BuilderKeys.glyph(
                id(k.getKey().m_84873_()), keyName(k));
        // Shift is shown as a single glyph. Control and Alt are shown by their enum names. No
        // modifier passes null, so combo gets the bare key.
        String mod = k.getKeyModifier() == KeyModifier.SHIFT ? "\u21e7"
                : k.getKeyModifier() == KeyModifier.NONE ? null
                : k.getKeyModifier().name();
        return ViewKeys.combo(mod, key);
    }

    /**
     * Compares only the key code, not the modifier. With the view binding (Shift+H) rebound to
     * plain H, this still reports it as default.
     */
    static boolean isDefault(BuilderKeys.Action action) {
        return KEYS[action.ordinal()].getKey().m_84873_()
                == DEFAULT[action.ordinal()];
    }

    /**
     * Parallel to KEYS and to the Action ordinals. Entries 0 and 7 are both H, because the two
     * bindings differ only by modifier.
     */
    private static final int[] DEFAULT = {
        GLFW.GLFW_KEY_H, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_BACKSPACE,
        GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT,
        GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN,
        GLFW.GLFW_KEY_H, GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_KEY_MINUS, GLFW.GLFW_KEY_SLASH,
    };
}
