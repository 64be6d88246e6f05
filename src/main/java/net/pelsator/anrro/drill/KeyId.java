package net.pelsator.anrro.drill;

/**
 * The keys this module tells apart.
 */
public enum KeyId {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    ENTER,
    BACKSPACE,
    SHIFT,
    MINUS,
    EQUALS,
    /** Any other key. */
    OTHER
}
