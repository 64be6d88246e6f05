package net.pelsator.anrro.guided;

import java.util.Map;
import java.util.Set;

/** The inputs a guided model reads about the player and the world. */
public interface GuideRead {

    /**
     * The stock maps here are keyed by Object while the key sets hold String, so a key from one
     * may not equal one from the other.
     */
    boolean player();

    /**
     * The player's held items, keyed by item key.
     *
     * @param cursor whether to include the stack carried on the cursor
     */
    Map<Object, Long> held(boolean cursor);

    /** Whether an in-game screen is open. */
    boolean screenOpen();

    /** Whether the open screen belongs to a block. */
    boolean screenOfABlock();

    /** The machines the player has opened, as keys. */
    Set<String> openedMachine();

    /** Whether the cursor is over a card. */
    boolean cardOver();

    /** The given stock with the machine's contents added. */
    Map<Object, Long> withMachine(Map<Object, Long> machine);

    /** The open container's contents. */
    Map<Object, Long> container();

    /** What the player is looking at, as keys. */
    Set<String> lookedAt();

    long millis();

}
