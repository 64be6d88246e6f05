// Stand-in for net.minecraft.client.input.MouseButtonEvent: a mouse button at a place (SDL buttons: 1 left, 2 middle, 3 right).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
