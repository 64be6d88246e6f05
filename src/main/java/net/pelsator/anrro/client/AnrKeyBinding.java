package net.pelsator.anrro.client;

import net.pelsator.anrro.drill.KeyChord;
import net.pelsator.anrro.drill.KeyContext;
import net.pelsator.anrro.drill.KeyOrder;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.fml.client.registry.ClientRegistry;

/**
 * A {@link KeyBinding} placed in {@link #CATEGORY}, enabled only while its
 * screen owns the keyboard ({@link KeyContext}), with a fixed sort order ({@link
 * KeyOrder}) and clash detection delegated to the platform-free predicates
 * {@link KeyContext#clashes} and {@link KeyChord#clash}.
 */
public final class AnrKeyBinding extends KeyBinding {

    public static final String CATEGORY = "key.categories.anrro";

    private final KeyContext.Key key;

    private AnrKeyBinding(String id, KeyContext.Key key, KeyModifier mod, int code) {
        // Each binding gets its own conflict context bound to its key, so whether it is active and
        // whether it clashes both depend on that key's screen.
        super(id, new Context(key), mod, code, CATEGORY);
        this.key = key;
    }

    /** Register an unmodified key (the common case). */
    public static AnrKeyBinding register(String id, KeyContext.Key key, int code) {
        return register(id, key, KeyModifier.NONE, code);
    }

    /** Register with a modifier. */
    public static AnrKeyBinding register(String id, KeyContext.Key key, KeyModifier mod, int code) {
        AnrKeyBinding k = new AnrKeyBinding(id, key, mod, code);
        ClientRegistry.registerKeyBinding(k);
        return k;
    }

    /** The screen gate for a key, as the predicate the contexts delegate to.
     * Until one is wired in, no key is live. */
    public interface Live { boolean live(KeyContext.Key k); }
    /**
     * The default gate answers false for every key, so every binding stays inactive until a gate
     * is set through live(Live).
     */
    private static Live live = k -> false;

    public static void live(Live l) { live = l; }

    /** Whether this key's screen is showing right now. */
    public boolean isLive() { return live.live(key); }

    /** The {@link IKeyConflictContext} bound to one key at construction; the
     * active test is {@link #live} and the clash test is {@link KeyContext#clashes}. */
    private static final class Context implements IKeyConflictContext {
        private final KeyContext.Key key;

        Context(KeyContext.Key key) { this.key = key; }

        @Override
        public boolean isActive() { return live.live(key); }

        @Override
        public boolean conflicts(IKeyConflictContext other) {
            // Any context from this class counts as MOD; only the platform's GUI and IN_GAME
            // contexts are matched by identity, and every other context, including other mods'
            // own, is treated as UNIVERSAL.
            KeyContext.Other o = (other instanceof Context) ? KeyContext.Other.MOD
                    : other == KeyConflictContext.GUI ? KeyContext.Other.GUI
                    : other == KeyConflictContext.IN_GAME ? KeyContext.Other.IN_GAME
                    : KeyContext.Other.UNIVERSAL;
            return KeyContext.clashes(key, o);
        }
    }

    /** The bridge to the pure key match: a {@link KeyModifier} mapped onto
     * {@link KeyChord.Mod}. */
    public static KeyChord.Mod mod(KeyBinding k) {
        switch (k.getKeyModifier()) {
            case SHIFT: return KeyChord.Mod.SHIFT;
            case CONTROL: return KeyChord.Mod.CONTROL;
            case ALT: return KeyChord.Mod.ALT;
            default: return KeyChord.Mod.NONE;
        }
    }

    @Override
    public int compareTo(KeyBinding o) {
        // Among this mod's bindings the order comes from KeyOrder on the description ids; against
        // any other binding the platform ordering applies.
        if (o instanceof AnrKeyBinding) return KeyOrder.compare(func_151464_g(), o.func_151464_g());
        return super.compareTo(o);
    }

    @Override
    public boolean conflicts(KeyBinding o) {
        // Two of this mod's bindings on the same key code clash only as KeyChord.clash decides
        // from their modifiers, not by the platform test.
        if (o instanceof AnrKeyBinding && func_151463_i() == o.func_151463_i()) {
            return KeyChord.clash(func_151463_i(), mod(this), o.func_151463_i(), mod(o));
        }
        // against a binding from outside this mod only a global key can clash;
        // screen-bound keys never do.
        if (!(o instanceof AnrKeyBinding) && !KeyContext.global(key)) return false;
        return super.conflicts(o);
    }
}
