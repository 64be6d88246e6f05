package net.pelsator.anrro.drill;

/**
 * Where each of our bindings is live, the scope it registers under, and
 * which other bindings it can conflict with.
 */
public final class KeyContext {

    /** Our bindings. */
    public enum Key { UP, DOWN, LEFT, RIGHT, CONFIRM, UNDO, ITEM_VIEW, SHAPE_VIEW, HIDE, BUILDER, SCROLL_IN, SCROLL_OUT, HELP }

    private KeyContext() {}

    /**
     * Whether the binding does anything in the current state.
     */
    public static boolean live(Key key, boolean guidance, boolean tree,
                               boolean follow, boolean item) {
        switch (key) {
            // These work only in guidance mode with the tree open.
            case UP: case DOWN: case CONFIRM: case UNDO: case HELP:
                return guidance && tree;
            case LEFT: case RIGHT:
                return guidance && (tree || follow);
            // The item and shape views are live only outside guidance.
            case ITEM_VIEW: case SHAPE_VIEW: return !guidance && item;
            case HIDE: case BUILDER: return guidance;
            case SCROLL_IN: case SCROLL_OUT: return guidance && (tree || follow);
            // No key reaches this now; a key added to the enum but not listed here is never live.
            default: return false;
        }
    }

    /**
     * The scope a binding registers under.
     */
    public enum Scope { GLOBAL, SCREENS, PLAY }

    public static Scope scope(Key key) {
        switch (key) {
            case UP: case DOWN: case CONFIRM: case UNDO: case HELP:
                return Scope.PLAY;
            case HIDE: case BUILDER:
                return Scope.GLOBAL;
            default:
                // LEFT, RIGHT, ITEM_VIEW, SHAPE_VIEW and both scrolls end up here.
                return Scope.SCREENS;
        }
    }

    public static boolean global(Key key) {
        return scope(key) == Scope.GLOBAL;
    }

    /** The context another binding is registered under. */
    public enum Other { UNIVERSAL, IN_GAME, GUI, MOD }

    /**
     * Whether our binding can conflict with another one: always for a global
     * binding, and always against a binding in a mod's own context.
     */
    public static boolean clashes(Key key, Other other) {
        // HIDE and BUILDER can clash with any binding; the rest only with bindings in a mod's own
        // context.
        return global(key) || other == Other.MOD;
    }
}
