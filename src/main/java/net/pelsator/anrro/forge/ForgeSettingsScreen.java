/*
 * Builds a paged, two-column grid of settings widgets from the shared spec and writes every change
 * through ForgeConfig. Each rebuild lays out only the rows that fit the current window, then adds
 * a Done or Back button and, when there are several pages, Prev/Next buttons. Toggles, choices and
 * resets rebuild the widgets so their labels show the new values. Sliders write only on mouse
 * release. Link buttons open sub-screens that get this screen as their parent, and closing any of
 * them returns here.
 */
package net.pelsator.anrro.forge;

import java.util.List;

import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.drill.SettingsLayout;
import net.pelsator.anrro.drill.SettingsSpec;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Paged settings screen over the shared {@link SettingsSpec}, with a main and an advanced page. */
final class ForgeSettingsScreen extends Screen
{
    /**
     * Picks which half of the spec is shown, the title, whether the bottom button reads Done or
     * Back, and whether the link rows are appended.
     */
    static enum Page
    {
        MAIN, ADVANCED
    };

    /** Link rows appended to the main page. */
    private static final String LINK_POSITION = "#position";
    /**
     * These keys are never looked up in the spec: add() matches them first and builds plain
     * buttons that open other screens.
     */
    private static final String LINK_ADVANCED = "#advanced";

    private static final int BUTTON_H = 20;
    /**
     * Each row is a 20-pixel button plus a 4-pixel gap.
     */
    private static final int ROW_H = BUTTON_H + 4;
    private static final int TOP = 40;
    /**
     * TOP leaves room for the title drawn at y 15, and BOTTOM keeps the grid clear of the bottom
     * buttons placed at height minus 28.
     */
    private static final int BOTTOM = 36;

    private final Screen parent;
    private final Page page;
    /** Row keys this page shows (spec entries plus links). */
    private final List<String> entries;
    /**
     * pageNo lives in a field, so it survives the rebuilds done on toggles and resizes; pages
     * starts at 1 so the title shows no counter before the first layout.
     */
    private int pageNo, pages = 1;

    ForgeSettingsScreen(Screen parent, Page page)
    {
        super(Component.m_237113_(page == Page.MAIN ? "ANR's Guided Crafting Settings" : "Advanced Settings"));
        this.parent = parent;
        this.page = page;
        this.entries = SettingsSpec.page(page == Page.MAIN ? SettingsSpec.Page.MAIN : SettingsSpec.Page.ADVANCED, false, false);
        if (page == Page.MAIN)
        {
            // Appended after the spec rows, so the links always fill the last slots of the main
            // page.
            entries.add(LINK_POSITION);
            entries.add(LINK_ADVANCED);
        }
    }

    @Override
    protected void m_7856_()
    {
        int buttonW = SettingsLayout.buttonWidth(f_96543_);
        // The rows that fit between TOP and BOTTOM, for example (240 - 40 - 36) / 24 = 6 rows in a
        // 240-pixel-high window, are turned into a count of entries per page.
        int perPage = SettingsLayout.perPage((f_96544_ - TOP - BOTTOM) / ROW_H);
        pages = SettingsLayout.pages(entries.size(), perPage);
        // Clamps pageNo after a resize shrinks the page count, for example page index 2 of 3
        // becomes index 1 when only 2 pages remain.
        pageNo = Math.min(pageNo, pages - 1);
        int from = pageNo * perPage, to = Math.min(entries.size(), from + perPage);
        for (int i = from; i < to; i++)
        {
            int slot = i - from;
            // Even slots sit in the left column ending 5 pixels left of centre, and odd slots
            // start 5 pixels right of it, which leaves a 10-pixel gutter.
            int x = f_96543_ / 2 - buttonW - 5 + (slot % 2) * (buttonW + 10);
            int y = TOP + (slot / 2) * ROW_H;
            add(entries.get(i), x, y, buttonW);
        }
        m_142416_(Button.m_253074_(Component.m_237113_(page == Page.MAIN ? "Done" : "Back"), b -> m_7379_())
            .m_252987_(f_96543_ / 2 - 100, f_96544_ - BUTTON_H - 8, 200, BUTTON_H).m_253136_());
        if (pages > 1)
        {
            // Prev lines up with the left column's left edge, and Next ends at the right column's
            // right edge.
            Button prev = Button.m_253074_(Component.m_237113_("<< Prev"), b -> turn(-1))
                .m_252987_(f_96543_ / 2 - buttonW - 5, f_96544_ - BUTTON_H - 8, 60, BUTTON_H).m_253136_(),
                next = Button.m_253074_(Component.m_237113_("Next >>"), b -> turn(1))
                .m_252987_(f_96543_ / 2 + buttonW + 5 - 60, f_96544_ - BUTTON_H - 8, 60, BUTTON_H).m_253136_();
            // Disabling the buttons at the ends is what keeps turn() inside the valid page range,
            // because turn() itself does not clamp.
            prev.f_93623_ = pageNo > 0;
            next.f_93623_ = pageNo < pages - 1;
            m_142416_(prev);
            m_142416_(next);
        }
    }

    private void turn(int by)
    {
        pageNo += by;
        m_232761_();
    }

    private static Tooltip tip(String s)
    {
        // Null or empty help text gives no tooltip rather than an empty one.
        return s == null || s.isEmpty() ? null : Tooltip.m_257550_(Component.m_237113_(s));
    }

    /** Add the widget for one row key: links push sub-screens, special keys get plain
     *  buttons, spec entries get a toggle, cycle, list or slider widget. */
    private void add(String key, int x, int y, int w)
    {
        if (LINK_POSITION.equals(key))
        {
            m_142416_(Button.m_253074_(Component.m_237113_("Overlay Position"),
                    b -> f_96541_.m_91152_(new ForgePlaceScreen(this)))
                .m_252987_(x, y, w, BUTTON_H).m_257505_(tip(SettingsLayout.help("Overlay Position"))).m_253136_());
            return;
        }
        if (LINK_ADVANCED.equals(key))
        {
            m_142416_(Button.m_253074_(Component.m_237113_("Advanced Settings"),
                    b -> f_96541_.m_91152_(new ForgeSettingsScreen(this, Page.ADVANCED)))
                .m_252987_(x, y, w, BUTTON_H).m_257505_(tip(SettingsLayout.help("Advanced"))).m_253136_());
            return;
        }
        if ("#replayTutorial".equals(key))
        {
            // Restarts the tutorial and then closes back to the parent screen.
            m_142416_(Button.m_253074_(Component.m_237113_(SettingsLayout.label(key)), b ->
            {
                ForgeTour.replay();
                m_7379_();
            }).m_252987_(x, y, w, BUTTON_H).m_257505_(tip(SettingsLayout.help(key))).m_253136_());
            return;
        }
        if ("#reset".equals(key) || "#resetRecipes".equals(key))
        {
            m_142416_(Button.m_253074_(Component.m_237113_(SettingsLayout.label(key)), b -> reset(key))
                .m_252987_(x, y, w, BUTTON_H).m_257505_(tip(SettingsLayout.help(key))).m_253136_());
            return;
        }
        SettingsSpec.Entry e = SettingsSpec.of(key);
        // A key the spec does not know gets no widget, so its grid slot stays empty.
        if (e == null) return;
        String label = SettingsLayout.label(key);
        AbstractWidget wdg;
        switch (e.kind)
        {
            // Writes the inverted value, then rebuilds so the label shows ON or OFF for the new
            // state.
            case BOOL -> wdg = Button.m_253074_(Component.m_237113_(
                    label + ": " + ((Boolean) e.get() ? "ON" : "OFF")),
                b -> { ForgeConfig.set(key, !(Boolean) e.get()); m_232761_(); })
                .m_252987_(x, y, w, BUTTON_H).m_253136_();
            case CHOICE -> wdg = Button.m_253074_(Component.m_237113_(label + ": "
                    + SettingsLayout.valueLabel(String.valueOf(e.get()))),
                b -> { ForgeConfig.set(key, e.nextChoice()); m_232761_(); })
                .m_252987_(x, y, w, BUTTON_H).m_253136_();
            case LIST -> wdg = Button.m_253074_(Component.m_237113_(label + " ("
                    + ((List<?>) e.get()).size() + ")..."),
                b -> f_96541_.m_91152_(new ForgeListScreen(this, key)))
                .m_252987_(x, y, w, BUTTON_H).m_253136_();
            // Every kind not handled above gets a numeric slider.
            default -> wdg = new Slider(e,
                label, x, y, w);
        }
        wdg.m_257544_(tip(SettingsLayout.help(key)));
        // Entries out of scope for the current recipe-builder state are shown but
        // disabled, with the explanation on hover.
        if (!SettingsLayout.enabled(key, Settings.recipeBuilder))
        {
            // The disabled widget keeps its place in the grid, but its tooltip is replaced with
            // the reason it is disabled.
            wdg.f_93623_ = false;
            wdg.m_257544_(tip(SettingsLayout.disabledHelp(key)));
        }
        m_142416_(wdg);
    }

    private void reset(String key)
    {
        // Some resets drop the live selection first.
        if (SettingsLayout.unselectsFirst(key))
        {
            ForgeState.clear();
            ForgeBuilder.REAL.clear();
        }
        // Only "#reset" resets the config; "#resetRecipes" resets the builder's recipes instead.
        if ("#reset".equals(key)) ForgeConfig.reset();
        else ForgeBuilder.resetRecipes();
        m_232761_(); // rebuild so toggles show their defaults
    }

    /** Slider over a numeric spec entry. The value is saved on mouse release, not per
     *  step. Ints show whole, doubles with two decimals. */
    private static final class Slider extends AbstractSliderButton
    {
        /** The spec row this slider writes back through. */
        private final SettingsSpec.Entry e;
        private final String label;
        /** The end of the slider's range. */
        private final double max;

        Slider(SettingsSpec.Entry e, String label, int x, int y, int w)
        {
            // The starting value of 0.0 is replaced in the body once the range is known.
            super(x, y, w, BUTTON_H, Component.m_237119_(), 0.0);
            this.e = e;
            this.label = label;
            this.max = SettingsLayout.sliderMax(e.key, e.max);
            // A stored value above the visible range renders at the slider end.
            this.f_93577_ = (Math.min(((Number) e.get()).doubleValue(), max) - e.min) / (max - e.min);
            m_5695_();
        }

        private double number()
        {
            // Maps the knob fraction back into the range. A double of 1.234 shows as 1.23, and an
            // int of 7.6 rounds to 8.
            double v = e.min + f_93577_ * (max - e.min);
            return e.kind == SettingsSpec.Kind.DOUBLE ? Math.round(v * 100) / 100.0 : Math.round(v);
        }

        @Override protected void m_5695_()
        {
            double v = number();
            // Doubles get an "x" suffix; ints are shown as whole numbers through a long cast.
            String fmt = e.kind == SettingsSpec.Kind.DOUBLE ? v + "x" : String.valueOf((long) v);
            m_93666_(Component.m_237113_(label + ": " + fmt));
        }

        @Override protected void m_5697_() {} // saved on release (m_7691_), not per step

        @Override public void m_7691_(double mx, double my)
        {
            super.m_7691_(mx, my);
            Object v = e.kind == SettingsSpec.Kind.DOUBLE ? (Object) Double.valueOf(number())
                : Integer.valueOf((int) number());
            // Skips the write when release lands on the value already stored.
            if (v.equals(e.get())) return;
            // A saved int above the slider range is not lowered by a knob left at the end.
            if (e.kind == SettingsSpec.Kind.INT && ((Number) e.get()).doubleValue() > max
                && number() >= max) return;
            ForgeConfig.set(e.key, v);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial)
    {
        super.m_88315_(g, mx, my, partial);
        // The page counter is shown from 1, for example "(2/3)" when pageNo is 1 of 3 pages.
        String t = f_96539_.getString() + (pages > 1 ? " (" + (pageNo + 1) + "/" + pages + ")" : "");
        g.m_280137_(f_96547_, t, f_96543_ / 2, 15, 0xFFFFFF);
    }

    @Override
    public void m_7379_()
    {
        // Sub-screens opened from here get this screen as their parent, so closing them returns to
        // this screen and closing this one returns to its own parent.
        f_96541_.m_91152_(parent);
    }
}
