package net.pelsator.anrro.forge;

import java.util.ArrayList;
import java.util.List;

import net.pelsator.anrro.drill.SettingsLayout;
import net.pelsator.anrro.drill.SettingsSpec;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Page editor for a string-list setting, sized for long lists.
 * <p>
 * List rows never sit on screen all at once; they exist only for the
 * page being edited. Every row keeps a working box and a remove button;
 * Add appends after the last page and jumps to it. Done writes the whole
 * list through <code>ForgeConfig</code>; Cancel, Escape, and closing
 * discard the edit and leave the config untouched.
 */
final class ForgeListScreen extends Screen {

    /**
     * Each row is ROW_H tall. TOP and BOTTOM reserve space for the title and the Done/Cancel
     * strip.
     */
    private static final int ROW_H = 24, TOP = 40, BOTTOM = 36,
            FIELD_H = 20, REMOVE_W = 60;

    private final Screen parent;
    private final String key;

    /** Working copy of the list; commits only when Done is pressed. */
    private final List<String> values = new ArrayList<String>();
    private final List<EditBox> fields = new ArrayList<EditBox>();
    private int first;
    private int perPage = 1;

    ForgeListScreen(Screen parent, String key) {
        super(Component.m_237113_(SettingsLayout.label(key)));
        this.parent = parent;
        this.key = key;

        // Every element is stored through String.valueOf, so a null element becomes the text
        // "null".
        for (Object v : (List<?>) SettingsSpec.of(key).get()) {
            values.add(String.valueOf(v));
        }
    }

    @Override
    protected void m_7856_() {
        fields.clear();
        // One row height is kept free for the Add button.
        perPage = Math.max(1, (f_96544_ - TOP - BOTTOM - ROW_H) / ROW_H);
        // Snaps first into range, at most the start of the last page. With 10 values and perPage
        // 4: 9 / 4 * 4 = 8. With an empty list, (-1) / perPage truncates to 0.
        first = Math.max(0, Math.min(first,
                (values.size() - 1) / perPage * perPage));

        int fieldW = Math.min(300, f_96543_ - REMOVE_W - 30);
        // Centers the field, a 5 px gap and the remove button as one unit. The field width is
        // capped at 300.
        int x = f_96543_ / 2 - (fieldW + 5 + REMOVE_W) / 2;

        for (int i = first; i < Math.min(values.size(), first + perPage);
                i++) {
            int y = TOP + (i - first) * ROW_H;
            // Copies the row index for the lambdas, since the loop variable is not effectively
            // final.
            final int at = i;

            EditBox f = new EditBox(f_96547_, x, y, fieldW, FIELD_H,
                    Component.m_237113_(SettingsLayout.label(key)));
            f.m_94199_(256);
            f.m_94144_(values.get(i));
            // Each keystroke writes straight into the working copy, not the config.
            f.m_94151_(s -> values.set(at, s));
            fields.add(f);
            m_142416_(f);

            m_142416_(Button.m_253074_(Component.m_237113_("Remove"),
                    b -> { values.remove(at); m_232761_(); })
                    .m_252987_(x + fieldW + 5, y, REMOVE_W, FIELD_H)
                    .m_253136_());
        }

        int rowsShown = Math.min(values.size() - first, perPage);

        m_142416_(Button.m_253074_(Component.m_237113_("Add"),
                b -> {
                    values.add("");
                    // Jumps to the page holding the new row. With 9 values and perPage 4, first
                    // becomes 8.
                    first = (values.size() - 1) / perPage * perPage;
                    m_232761_();
                    if (!fields.isEmpty()) {
                        m_7522_(fields.get(fields.size() - 1));
                    }
                })
                .m_252987_(x, TOP + Math.max(0, rowsShown) * ROW_H,
                        REMOVE_W, FIELD_H)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Done"),
                b -> done())
                .m_252987_(f_96543_ / 2 - 102, f_96544_ - 28, 100, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"),
                b -> m_7379_())
                .m_252987_(f_96543_ / 2 + 2, f_96544_ - 28, 100, 20)
                .m_253136_());

        // Paging buttons appear only when the list overflows one page.
        if (values.size() > perPage) {
            Button prev = m_142416_(Button.m_253074_(
                    Component.m_237113_("<< Prev"),
                    b -> { first = Math.max(0, first - perPage);
                           m_232761_(); })
                    .m_252987_(f_96543_ / 2 - 170, f_96544_ - 28, 60, 20)
                    .m_253136_());
            Button next = m_142416_(Button.m_253074_(
                    Component.m_237113_("Next >>"),
                    b -> { first += perPage; m_232761_(); })
                    .m_252987_(f_96543_ / 2 + 110, f_96544_ - 28, 60, 20)
                    .m_253136_());
            // Prev is inactive on the first page. Next is inactive when no rows follow this page.
            prev.f_93623_ = first > 0;
            next.f_93623_ = first + perPage < values.size();
        }
    }

    /** A press focuses the widget that took it; after Add, the new row takes the focus back. */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int before = values.size();
        boolean hit = super.m_6375_(mx, my, button);
        if (values.size() > before) m_7522_(fields.get(fields.size() - 1));
        return hit;
    }

    /** Commits the working list, then closes. */
    private void done() {
        // Hands the config a fresh list, so the working copy is not shared with it.
        ForgeConfig.set(key, new ArrayList<Object>(values));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        super.m_88315_(g, mx, my, partial);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 15, 0xFFFFFF);
    }

    @Override
    public void m_7379_() { f_96541_.m_91152_(parent); }
}
