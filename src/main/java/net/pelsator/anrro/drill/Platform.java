/*
 * The host services this code reads: a millisecond clock, mod presence, the config folder, and
 * key, modifier and mouse-button state.
 */
package net.pelsator.anrro.drill;

import java.io.File;

public interface Platform {
    long millis();

    boolean modLoaded(String modId);

    File configDir();

    boolean keyDown(int keyCode);

    boolean shiftDown();

    boolean ctrlDown();

    boolean mouseDown(int button);
}
