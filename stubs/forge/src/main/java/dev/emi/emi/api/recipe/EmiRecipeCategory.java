// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipeCategory: a kind of recipe, with its id and icon.
package dev.emi.emi.api.recipe;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class EmiRecipeCategory {
    private final ResourceLocation id;
    private final ItemStack icon;

    public EmiRecipeCategory(ResourceLocation id, ItemStack icon) {
        this.id = id;
        this.icon = icon;
    }

    public ResourceLocation getId() { return id; }

    /** The name made from the id's path: "crafting" reads "Crafting". */
    public Component getName() {
        // Built from the id's path here, whereas EMI translates a key made from the category id.
        String p = id.m_135815_();
        return Component.m_237113_(Character.toUpperCase(p.charAt(0)) + p.substring(1).replace('_', ' '));
    }

    /** Draws the icon. */
    public void render(GuiGraphics g, int x, int y, float delta) { g.m_280480_(icon, x, y); }
}
