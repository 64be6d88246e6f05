// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level: the placed blocks, recipes and side of a world.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    /** Blocks placed in the world; the rest is air (plain field: the game places them). */
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final boolean client;
    private final RecipeManager recipes;
    private final RegistryAccess access = new RegistryAccess();

    public Level(boolean client, RecipeManager recipes) {
        this.client = client;
        this.recipes = recipes;
    }

    /** Whether this is the client's copy of the world. */
    public boolean m_5776_() { return client; }

    /** The state at pos; air (a null block) where nothing is placed. */
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, AIR); }

    /**
     * Air is a state with a null block, where Minecraft uses the air block's own state.
     */
    private static final BlockState AIR = new BlockState(null);

    /** The recipes. */
    public RecipeManager m_7465_() { return recipes; }

    /** The registries of this world. */
    public RegistryAccess m_9598_() { return access; }
}
