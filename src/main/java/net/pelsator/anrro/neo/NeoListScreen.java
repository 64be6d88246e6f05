/*
 * Edits a list-valued setting as a column of text fields, each with a Remove button, paged to fit
 * the screen height. The constructor copies the current setting into values as strings. Each init
 * rebuilds the visible page from first and perPage, and every widget callback changes values and
 * then calls rebuildWidgets to redraw. Nothing is written until Done passes a copy of values to
 * NeoConfig.set; Cancel returns to the parent and drops the edits.
 */
package net.pelsator.anrro.neo;

import java.util.ArrayList;
import java.util.List;

import net.pelsator.anrro.drill.SettingsLayout;
import net.pelsator.anrro.drill.SettingsSpec;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Add/remove editor for a list setting, paged when the entries don't fit. */
final class NeoListScreen extends Screen {

    /**
     * Vertical pitch of one row; a field is FIELD_H tall, which leaves 4 px between rows.
     */
    private static final int ROW_H = 24;
    private static final int TOP = 40;
    private static final int BOTTOM = 36;
    private static final int FIELD_H = 20;
    private static final int REMOVE_W = 60;

    private final Screen parent;
    private final String key;
    private final List<String> values = new ArrayList<>();
    /**
     * Fields of the current page only, in row order; init clears and refills it so the Add button
     * can focus the last one.
     */
    private final List<EditBox> fields = new ArrayList<>();

    /**
     * Index of the first entry shown on the current page.
     */
    private int first;
    private int perPage = 1;

    NeoListScreen(Screen parent, String key) {
        super(Component.literal(SettingsLayout.label(key)));
        this.parent = parent;
        this.key = key;
        for (Object v : (List<?>) SettingsSpec.of(key).get()) values.add(String.valueOf(v));
    }

    @Override
    protected void init() {
        fields.clear();
        // Rows that fit between the header and the footer, less one row kept for the Add button.
        // At height 240 this is (240 - 40 - 36 - 24) / 24 = 5, and it is never below 1.
        perPage = Math.max(1, (height - TOP - BOTTOM - ROW_H) / ROW_H);
        // Pulls first back to the start of the last page after a removal or a resize. With 12
        // entries and 5 per page the last page starts at (11 / 5) * 5 = 10; with no entries, -1 /
        // 5 truncates to 0.
        first = Math.max(0, Math.min(first, ((values.size() - 1) / perPage) * perPage));
        int w = Math.min(300, width - REMOVE_W - 30);
        // Centres the field, a 5 px gap and the Remove button as one block.
        int x = width / 2 - (w + 5 + REMOVE_W) / 2;
        int end = Math.min(values.size(), first + perPage);
        for (int i = first; i < end; i++) {
            int y = TOP + (i - first) * ROW_H;
            // Copies the loop index so each lambda keeps the entry it was built for; rebuilding
            // after every removal keeps these indices in step with values.
            int at = i;
            EditBox field = new EditBox(font, x, y, w, FIELD_H, Component.literal(SettingsLayout.label(key)));
            field.setMaxLength(256);
            field.setValue(values.get(i));
            // Typed text goes straight into values, so paging or rebuilding keeps unsaved edits.
            field.setResponder(t -> values.set(at, t));
            fields.add(field);
            addRenderableWidget(field);
            addRenderableWidget(Button.builder(Component.literal("Remove"), b -> {
                values.remove(at);
                rebuildWidgets();
            }).bounds(x + w + 5, y, REMOVE_W, FIELD_H).build());
        }
        // Add sits in the row under the last shown entry, or in the top row when the list is
        // empty.
        int shown = Math.min(values.size() - first, perPage);
        addRenderableWidget(Button.builder(Component.literal("Add"), b -> {
            values.add("");
            // Jumps to the page that holds the new empty entry: with 11 entries at 5 per page that
            // page starts at 10. After the rebuild the new entry is the last field, so it gets
            // focus.
            first = ((values.size() - 1) / perPage) * perPage;
            rebuildWidgets();
            if (!fields.isEmpty()) setFocused(fields.get(fields.size() - 1));
        }).bounds(x, TOP + Math.max(0, shown) * ROW_H, REMOVE_W, FIELD_H).build());

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> done())
                .bounds(width / 2 - 102, height - 28, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(width / 2 + 2, height - 28, 100, 20).build());
        // Paging buttons appear only when the entries overflow one page, and each is disabled at
        // its end.
        if (values.size() > perPage) {
            Button prev = Button.builder(Component.literal("<< Prev"), b -> {
                first = Math.max(0, first - perPage);
                rebuildWidgets();
            }).bounds(width / 2 - 170, height - 28, 60, 20).build();
            Button next = Button.builder(Component.literal("Next >>"), b -> {
                first += perPage;
                rebuildWidgets();
            }).bounds(width / 2 + 110, height - 28, 60, 20).build();
            prev.active = first > 0;
            next.active = first + perPage < values.size();
            addRenderableWidget(prev);
            addRenderableWidget(next);
        }
    }

    private void done() {
        NeoConfig.set(key, new ArrayList<>(values));
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float a) {
        super.extractRenderState(graphics, mx, my, a);
        graphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // Returns to the parent without writing anything; only done() saves.
        minecraft.gui.setScreen(parent);
    }
}
