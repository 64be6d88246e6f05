// Stand-in for net.minecraft.network.chat.MutableComponent: a component that takes styles.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;

/**
 * Has no siblings or append here, unlike the real class, which builds text from appended parts.
 */
public final class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Collections.addAll(style, formats);
        return this;
    }

    @Override public String getString() { return text; }

    @Override public String toString() { return (translatable ? "translation{" : "literal{") + text + "}" + style; }
}
