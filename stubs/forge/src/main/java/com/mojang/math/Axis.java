// Stand-in for Minecraft 1.20.1's com.mojang.math.Axis: rotations about an axis.
package com.mojang.math;

import org.joml.Quaternionf;

/**
 * Here the degrees method is the abstract one, so each axis converts to radians itself, whereas
 * the game's Axis derives degrees from a radians method.
 */
@FunctionalInterface
public interface Axis {
    /** About +z, the axis out of the screen. */
    Axis f_252403_ = deg -> new Quaternionf().rotationZ((float) Math.toRadians(deg));

    /** The rotation by the angle in degrees. */
    Quaternionf m_252977_(float degrees);
}
