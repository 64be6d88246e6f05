// Stand-in for net.minecraft.client.input.KeyEvent: a key by SDL scancode, with the modifiers held (SDL KMOD bits).
package net.minecraft.client.input;

public record KeyEvent(int key, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & 0x3) != 0;
    }
}
