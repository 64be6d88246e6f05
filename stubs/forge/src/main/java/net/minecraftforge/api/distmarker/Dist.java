// Stand-in for Forge 47's net.minecraftforge.api.distmarker.Dist: which side the game runs as.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
