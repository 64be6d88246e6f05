// Stand-in for Forge 47's net.minecraftforge.fml.ModList: the loaded mods.
package net.minecraftforge.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    /** Adds a loaded mod (plain name: the loader calls it). */
    public void add(ModContainer mod) { mods.put(mod.getModId(), mod); }

    public boolean isLoaded(String id) { return mods.containsKey(id); }

    public Optional<ModContainer> getModContainerById(String id) { return Optional.ofNullable(mods.get(id)); }
}
