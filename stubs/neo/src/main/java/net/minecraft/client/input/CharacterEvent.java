// Stand-in for net.minecraft.client.input.CharacterEvent: a typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
