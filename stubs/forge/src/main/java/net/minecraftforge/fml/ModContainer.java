// Stand-in for Forge 47's net.minecraftforge.fml.ModContainer: one loaded mod: its metadata, its own event bus, configs and extension points.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final Path root;
    private final IEventBus bus = new EventBus();
    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensions = new ConcurrentHashMap<>();

    /** A mod with its metadata and the folder or jar root its files are in (null when it has none). */
    public ModContainer(IModInfo info, Path root) {
        this.info = info;
        this.root = root;
    }

    public IModInfo getModInfo() { return info; }

    public String getModId() { return info.getModId(); }

    /** Where the mod's files are (plain name). */
    public Path root() { return root; }

    /** The mod's own event bus (plain name). */
    public IEventBus bus() { return bus; }

    /** Its configs (plain name). */
    public List<ModConfig> configs() { return configs; }

    /** The extension registered for the point. */
    @SuppressWarnings("unchecked")
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> s = extensions.get(point);
        return s == null ? Optional.empty() : Optional.ofNullable((T) s.get());
    }

    void addConfig(ModConfig c) { configs.add(c); }

    <T> void registerExtensionPoint(Class<T> point, Supplier<T> ext) { extensions.put(point, ext); }
}
