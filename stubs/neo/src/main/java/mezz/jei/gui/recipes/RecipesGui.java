// Stand-in for mezz.jei.gui.recipes.RecipesGui: JEI's recipe screen.
package mezz.jei.gui.recipes;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.elements.IconButton;
import mezz.jei.library.focus.FocusGroup;
import mezz.jei.library.gui.recipes.RecipeLayout;
import mezz.jei.library.plugins.vanilla.VanillaCategory;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A panel down the middle of the screen: a header with the category's title and the page, arrows for
 * both, then the page's recipes one under the other. A left click on an item shows its recipes; closing
 * goes back to the screen it was opened from.
 */
public class RecipesGui extends Screen implements IRecipesGui {
    private static final int WIDTH = 196;

    private final RecipeGuiLayouts layouts = new RecipeGuiLayouts();
    private final IRecipeGuiLogic logic;
    private IconButton nextPage;
    private int headerHeight;
    private Screen parentScreen;
    private ImmutableRect2i area = new ImmutableRect2i(0, 0, 0, 0);

    public RecipesGui(IRecipeGuiLogic logic) {
        super(Component.translatable("gui.jei.recipes"));
        this.logic = logic;
    }

    private RecipeGuiLogic logic() { return (RecipeGuiLogic) logic; }

    /** The screen's panel. */
    public ImmutableRect2i getArea() { return area; }

    /** Opens on the recipes of the focus, over the screen open now; nothing happens when there are none. */
    @Override public void show(List<IFocus<?>> focuses) {
        if (!logic().setFocus(focuses)) return;
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.gui.screen() != this) parentScreen = mc.gui.screen();
        mc.gui.setScreen(this);
    }

    /**
     * This stub's screen has only the four arrow buttons and the recipes, while JEI's recipe
     * screen also shows category tabs along the top, the catalysts beside the recipes, and recipe
     * bookmark controls.
     */
    @Override protected void init() {
        area = new ImmutableRect2i((width - WIDTH) / 2, 12, WIDTH, height - 24);
        headerHeight = 36;
        int right = area.getX() + area.getWidth() - 17;
        addRenderableWidget(new IconButton(area.getX() + 4, area.getY() + 4, 13, 13, Component.literal("<"), b -> {
            logic().turnCategory(-1);
            layoutPage();
        }));
        addRenderableWidget(new IconButton(right, area.getY() + 4, 13, 13, Component.literal(">"), b -> {
            logic().turnCategory(1);
            layoutPage();
        }));
        addRenderableWidget(new IconButton(area.getX() + 4, area.getY() + 19, 13, 13, Component.literal("<"), b -> {
            logic().turnPage(-1);
            layoutPage();
        }));
        nextPage = addRenderableWidget(new IconButton(right, area.getY() + 19, 13, 13, Component.literal(">"), b -> {
            logic().turnPage(1);
            layoutPage();
        }));
        layoutPage();
    }

    /** As many of the category's recipes as fit under the header, centred, each with room for its border. */
    private void layoutPage() {
        VanillaCategory c = logic().category();
        int cell = c.getHeight() + 12;
        logic().perPage((area.getHeight() - headerHeight - 4) / cell);
        List<RecipeLayoutWithButtons<?>> shown = logic().layouts();
        int x = area.getX() + (area.getWidth() - c.getWidth()) / 2 - 8;
        for (int i = 0; i < shown.size(); i++)
            shown.get(i).getRecipeLayout().setPosition(x, area.getY() + headerHeight + 8 + i * cell);
        layouts.set(shown);
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(area.getX(), area.getY(), area.getX() + area.getWidth(), area.getY() + area.getHeight(), 0xFF303030);
        String t = logic().category().getTitle().getString();
        g.centeredText(font, t, area.getX() + area.getWidth() / 2, area.getY() + 6, 0xFFFFFFFF);
        g.centeredText(font, (logic().page() + 1) + "/" + logic().pages(), area.getX() + area.getWidth() / 2,
                area.getY() + 21, 0xFFFFFFFF);
        layouts.draw(g, mouseX, mouseY);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** The arrows, then the recipe buttons, then an item of a recipe, whose recipes it shows. */
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (super.mouseClicked(event, doubled) || layouts.press(event.x(), event.y())) return true;
        if (event.button() != 1) return false;
        for (IRecipeLayoutWithButtons<?> l : layouts.shown()) {
            var slot = ((RecipeLayout) l.getRecipeLayout()).slotAt(event.x(), event.y());
            if (slot.isPresent() && slot.get().getDisplayedItemStack().isPresent()) {
                ItemStack s = slot.get().getDisplayedItemStack().get();
                show(List.of(FocusGroup.FACTORY.createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, s)));
                return true;
            }
        }
        return false;
    }

    @Override public void onClose() {
        minecraft.gui.setScreen(parentScreen);
    }
}
