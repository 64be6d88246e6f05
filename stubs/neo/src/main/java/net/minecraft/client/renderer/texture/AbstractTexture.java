// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture: a texture the game can draw.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
