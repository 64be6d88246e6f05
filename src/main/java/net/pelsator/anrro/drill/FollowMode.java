/*
 * Three follow modes, each with a fully opaque ARGB colour for its tag.
 */
package net.pelsator.anrro.drill;

/**
 * 跟随模式，各带一个标签颜色（ARGB）。
 */
public enum FollowMode {
    STATION(0xFFDF7126),

    SHAPE(0xFF6ABE30),

    ALL(0xFFFFFFFF);

    public final int tagColor;

    FollowMode(int tagColor) {
        this.tagColor = tagColor;
    }
}
