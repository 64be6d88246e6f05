// Stand-in for EMI's dev.emi.emi.api.widget.Bounds: a rectangle.
package dev.emi.emi.api.widget;

public record Bounds(int x, int y, int width, int height) {}
