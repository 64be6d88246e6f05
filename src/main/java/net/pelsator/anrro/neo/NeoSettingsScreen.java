/*
 * Builds one settings page as a grid of buttons from the entry keys SettingsSpec gives for the
 * main or advanced page, two per row, and splits them into sub-pages when the window is too short.
 * The specific '#' keys handled in add become action buttons that open other screens, replay the
 * tutorial or reset; other keys become a toggle, cycle, list-opening or slider widget, chosen by
 * the entry's kind. Clicks write through NeoConfig.set and then rebuild the widgets, so the labels
 * show the new values; sliders write only when the mouse is released. Closing returns to the
 * parent screen.
 */
package net.pelsator.anrro.neo;

import java.util.List;

import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.drill.SettingsLayout;
import net.pelsator.anrro.drill.SettingsSpec;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The {@link SettingsSpec}-driven settings screen for NeoForge, paged: a main page
 * and an advanced page. Rows use {@link SettingsLayout}'s uniform width.
 */
final class NeoSettingsScreen extends Screen {

    /**
     * Key added only to the main page and turned into a link button by add, in the same way as
     * LINK_ADVANCED.
     */
    private static final String LINK_POSITION = "#position";
    private static final String LINK_ADVANCED = "#advanced";

    enum Page {
        MAIN, ADVANCED
    }

    private static final int BUTTON_H = 20;
    private static final int ROW_H = 24;
    private static final int TOP = 40;
    private static final int BOTTOM = 36;
    private final Screen parent;
    private final Page page;
    private final List<String> entries;
    /**
     * pageNo is a field, so it survives rebuildWidgets; pages starts at 1 so the title shows no
     * counter before init has run.
     */
    private int pageNo, pages = 1;

    NeoSettingsScreen(Screen parent, Page page) {
        super(Component.literal(page == Page.MAIN ? "ANR's Guided Crafting Settings" : "Advanced Settings"));
        this.parent = parent;
        this.page = page;
        entries = SettingsSpec.page(page == Page.MAIN ? SettingsSpec.Page.MAIN : SettingsSpec.Page.ADVANCED, false, false);
        if (page == Page.MAIN) {
            entries.add(LINK_POSITION);
            entries.add(LINK_ADVANCED);
        }
    }

    @Override
    protected void init() {
        int buttonW = SettingsLayout.buttonWidth(this.width);
        // Rows that fit between the title margin and the bottom bar; a height of 240 gives (240 -
        // 40 - 36) / 24 = 6.
        int rows = (this.height - TOP - BOTTOM) / ROW_H;
        int perPage = SettingsLayout.perPage(rows);
        pages = SettingsLayout.pages(entries.size(), perPage);
        // Pulls the page back into range when a resize lowers the page count, for example from
        // page index 3 to 1 when only 2 pages remain.
        pageNo = Math.min(pageNo, pages - 1);
        // For example, with 12 per page, page index 1 and 20 entries, entries 12 to 19 are shown.
        int from = pageNo * perPage, to = Math.min(entries.size(), from + perPage);
        for (int i = from; i < to; i++) {
            int slot = i - from;
            // Even slots go left of centre and odd slots right, with a 10 px gap; with width 400
            // and buttonW 150, slot 0 sits at x 45 and slot 1 at x 205.
            int x = this.width / 2 - buttonW - 5 + (slot % 2) * (buttonW + 10);
            int y = TOP + (slot / 2) * ROW_H;
            add(entries.get(i), x, y, buttonW);
        }
        addRenderableWidget(Button.builder(Component.literal(page == Page.MAIN ? "Done" : "Back"), b -> onClose())
                .bounds(this.width / 2 - 100, this.height - 28, 200, BUTTON_H).build());
        if (pages > 1) {
            // Prev and Next are 60 px wide and line up with the outer edges of the two button
            // columns.
            Button prev = Button.builder(Component.literal("<< Prev"), b -> turn(-1))
                    .bounds(this.width / 2 - buttonW - 5, this.height - 28, 60, BUTTON_H).build();
            Button next = Button.builder(Component.literal("Next >>"), b -> turn(1))
                    .bounds(this.width / 2 + buttonW + 5 - 60, this.height - 28, 60, BUTTON_H).build();
            // Greying out the ends keeps the buttons from turning pageNo outside 0 to pages - 1.
            prev.active = pageNo > 0;
            next.active = pageNo < pages - 1;
            addRenderableWidget(prev);
            addRenderableWidget(next);
        }
    }

    private void turn(int by) {
        pageNo += by;
        // rebuildWidgets runs init again, which lays out the newly selected sub-page.
        rebuildWidgets();
    }

    private static Tooltip tip(String s) {
        // A null tooltip means no tooltip when there is no help text.
        return (s == null || s.isEmpty()) ? null : Tooltip.create(Component.literal(s));
    }

    private void add(String key, int x, int y, int w) {
        if (LINK_POSITION.equals(key)) {
            addRenderableWidget(Button.builder(Component.literal("Overlay Position"),
                    b -> minecraft.gui.setScreen(new NeoPlaceScreen(this)))
                    .bounds(x, y, w, BUTTON_H).tooltip(tip(SettingsLayout.help("Overlay Position"))).build());
            return;
        }
        if (LINK_ADVANCED.equals(key)) {
            addRenderableWidget(Button.builder(Component.literal("Advanced Settings"),
                    b -> minecraft.gui.setScreen(new NeoSettingsScreen(this, Page.ADVANCED)))
                    .bounds(x, y, w, BUTTON_H).tooltip(tip(SettingsLayout.help("Advanced"))).build());
            return;
        }
        if ("#replayTutorial".equals(key)) {
            addRenderableWidget(Button.builder(Component.literal(SettingsLayout.label(key)), b -> {
                NeoTour.replay();
                onClose();
            }).bounds(x, y, w, BUTTON_H).tooltip(tip(SettingsLayout.help(key))).build());
            return;
        }
        if ("#reset".equals(key) || "#resetRecipes".equals(key)) {
            addRenderableWidget(Button.builder(Component.literal(SettingsLayout.label(key)),
                    b -> reset(key)).bounds(x, y, w, BUTTON_H).tooltip(tip(SettingsLayout.help(key))).build());
            return;
        }
        SettingsSpec.Entry e = SettingsSpec.of(key);
        // A key with no spec entry gets no widget, and its grid slot stays blank.
        if (e == null)
            return;
        String label = SettingsLayout.label(key);
        AbstractWidget btn;
        switch (e.kind) {
            case BOOL:
                btn = Button.builder(Component.literal(label + ": " + ((boolean) e.get() ? "ON" : "OFF")), b -> {
                    // Flips the stored boolean, then rebuilds so the label shows the new ON or
                    // OFF.
                    NeoConfig.set(key, !(boolean) e.get());
                    rebuildWidgets();
                }).bounds(x, y, w, BUTTON_H).build();
                break;
            case CHOICE:
                btn = Button.builder(Component.literal(label + ": " + SettingsLayout.valueLabel(String.valueOf(e.get()))), b -> {
                    // Stores the entry's next choice and rebuilds to show it.
                    NeoConfig.set(key, e.nextChoice());
                    rebuildWidgets();
                }).bounds(x, y, w, BUTTON_H).build();
                break;
            case LIST:
                // Shows how many items the list holds and opens NeoListScreen to edit it.
                btn = Button.builder(Component.literal(label + " (" + ((List<?>) e.get()).size() + ")..."),
                        b -> minecraft.gui.setScreen(new NeoListScreen(this, key))).bounds(x, y, w, BUTTON_H).build();
                break;
            default:
                // Every other kind is treated as a number and gets a Slider.
                btn = new Slider(e, label, x, y, w);
                break;
        }
        btn.setTooltip(tip(SettingsLayout.help(key)));
        // Entries not enabled for the current recipeBuilder setting stay visible but inactive,
        // with a tooltip giving the reason.
        if (!SettingsLayout.enabled(key, Settings.recipeBuilder)) {
            btn.active = false;
            btn.setTooltip(tip(SettingsLayout.disabledHelp(key)));
        }
        addRenderableWidget(btn);
    }

    private void reset(String key) {
        // some resets drop the current selection first
        if (SettingsLayout.unselectsFirst(key)) {
            // Clears the overlay target and the builder's selection before the reset runs.
            NeoState.clear();
            NeoBuilder.S.clear();
        }
        // "#reset" resets the config, and "#resetRecipes" resets the builder's recipes.
        if ("#reset".equals(key))
            NeoConfig.reset();
        else
            NeoBuilder.resetRecipes();
        rebuildWidgets();
    }

    /** A continuous value; the label tracks, the value saves on release. */
    private static final class Slider extends AbstractSliderButton {
        private final SettingsSpec.Entry e;
        private final String label;
        private final double max;

        Slider(SettingsSpec.Entry e, String label, int x, int y, int w) {
            super(x, y, w, BUTTON_H, Component.empty(), 0);
            this.e = e;
            this.label = label;
            // The shown maximum comes from SettingsLayout.sliderMax and may differ from the
            // entry's own max.
            this.max = SettingsLayout.sliderMax(e.key, e.max);
            // Maps the stored value onto the slider's 0..1 range after capping it at the shown
            // maximum; with min 0 and max 64, a stored 16 gives 0.25 and a stored 100 gives 1.0.
            this.value = (Math.min(((Number) e.get()).doubleValue(), max) - e.min) / (max - e.min);
            updateMessage();
        }

        private double number() {
            double v = e.min + value * (max - e.min);
            // Doubles are rounded to two decimals, so 1.2345 becomes 1.23; other kinds are rounded
            // to a whole number.
            return e.kind == SettingsSpec.Kind.DOUBLE ? Math.round(v * 100) / 100.0 : Math.round(v);
        }

        @Override
        protected void updateMessage() {
            double v = number();
            // Double values get an "x" suffix, such as "Speed: 1.5x"; others are shown as whole
            // numbers.
            setMessage(Component.literal(label + ": "
                    + (e.kind == SettingsSpec.Kind.DOUBLE ? v + "x" : String.valueOf((long) v))));
        }

        @Override
        protected void applyValue() {}

        @Override
        public void onRelease(MouseButtonEvent ev) {
            super.onRelease(ev);
            // Boxed as Double or Integer according to the kind before it is compared with the
            // current value and stored.
            Object v = e.kind == SettingsSpec.Kind.DOUBLE ? (Object) number() : (int) number();
            Object cur = e.get();
            // an existing value above the shown maximum stays unless the user asks for that end
            boolean aboveEnd = e.kind == SettingsSpec.Kind.INT
                    && ((Number) cur).doubleValue() > max && number() >= max;
            if (!v.equals(cur) && !aboveEnd)
                NeoConfig.set(e.key, v);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        super.extractRenderState(g, mx, my, partial);
        // Adds a page counter when there is more than one page, such as "Advanced Settings (2/3)".
        String t = title.getString() + (pages > 1 ? " (" + (pageNo + 1) + "/" + pages + ")" : "");
        g.centeredText(font, t, this.width / 2, 15, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // Both Done and Back come here and go back to the screen that opened this one.
        this.minecraft.gui.setScreen(parent);
    }
}
