package net.pelsator.anrro.drill;

/**
 * Which of our key bindings fire this frame, given what else is held.
 *
 * <p>A binding fires when it has a key, that key is down and its modifier is
 * held. A binding without a modifier is dropped when a binding on the same
 * key with a modifier fires too.</p>
 */
public final class KeyChord {

    public enum Mod { NONE, SHIFT, CONTROL, ALT }

    private KeyChord() {}

    /**
     * @param keys each binding's current key, 0 if it has none
     * @param mods each binding's modifier
     * @param physical whether each binding's key is held right now
     * @return the bindings that fire, in the input's order
     */
    public static boolean[] pressed(int[] keys, Mod[] mods, boolean[] physical,
                                    boolean shift, boolean ctrl, boolean alt) {
        // mods and physical must be at least as long as keys.
        int n = keys.length;
        boolean[] out = new boolean[n];
        for (int i = 0; i < n; i++) {
            // A binding with key 0 never fires, even if marked as held.
            if (keys[i] != 0 && physical[i] && active(mods[i], shift, ctrl, alt)) {
                out[i] = true;
            }
        }
        // A modified binding on the same key takes precedence over an unmodified one.
        for (int i = 0; i < n; i++) {
            // Only unmodified bindings can be dropped; two modified bindings on one key both fire.
            if (!out[i] || mods[i] != Mod.NONE) continue;
            for (int j = 0; j < n; j++) {
                // Key 30 bound with NONE and with SHIFT, with shift held: only the SHIFT binding
                // fires.
                if (j != i && out[j] && keys[j] == keys[i] && mods[j] != Mod.NONE) {
                    out[i] = false;
                    break;
                }
            }
        }
        return out;
    }

    private static boolean active(Mod mod, boolean shift, boolean ctrl, boolean alt) {
        switch (mod) {
            case CONTROL: return ctrl;
            case SHIFT:   return shift;
            case ALT:     return alt;
            // A binding with no modifier is active whatever is held.
            default:      return true;
        }
    }

    /** Whether two bindings share both a key and a modifier. */
    public static boolean clash(int keyA, Mod modA, int keyB, Mod modB) {
        // Key 0 never clashes, even with itself.
        return keyA != 0 && keyA == keyB && modA == modB;
    }
}
