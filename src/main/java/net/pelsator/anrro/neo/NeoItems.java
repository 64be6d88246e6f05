package net.pelsator.anrro.neo;

import java.util.Iterator;

import net.pelsator.anrro.drill.Variant;
import net.pelsator.anrro.neo.viewer.Viewers;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** NeoForge item identity: {@code net.minecraft.world.item.ItemStack}, bound to data components.
 *  Delegates variant rules to {@link Variant}. */
public class NeoItems implements net.pelsator.anrro.drill.Items<ItemStack> {
    /**
     * Stateless apart from the viewer lookup, so one shared instance serves every caller.
     */
    public static final NeoItems INSTANCE = new NeoItems();
    protected NeoItems() {}

    /** The viewer's subtype of a stack, or null when the viewer has none or fails. */
    private static String sub(ItemStack s) {
        // Any viewer error counts as "no subtype", so identity falls back to the item alone and
        // never throws.
        try { return Viewers.active().subtype(s); } catch (Throwable t) { return null; }
    }

    /** Variant identity: excludes count, includes damageability and the viewer subtype. */
    @Override
    public Object key(ItemStack s) { return Variant.key(s.getItem(), s.isDamageableItem(), 0, sub(s)); }

    /**
     * A family is the Item itself. familyId and familyOf persist it by registry id.
     */
    @Override
    public Object family(ItemStack s) { return s.getItem(); }
    /**
     * The raw count, so an empty stack can give 0. amount floors this at 1.
     */
    @Override
    public int count(ItemStack s) { return s.getCount(); }
    /** How many this stack represents: its count, at least one. */
    @Override
    public int amount(ItemStack s) { return java.lang.Math.max(1, s.getCount()); }
    /** The mod owning the item ("minecraft" for vanilla). */
    @Override
    public String itemMod(ItemStack s) { return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace(); }

    /** A dye is any item with a tag whose path starts with "dyes". */
    @Override
    public boolean dye(ItemStack s) {
        if (s == null || s.isEmpty()) return false;
        // Only the tag path is checked, so a "dyes..." tag in any namespace counts. For example, a
        // tag with path "dyes/red" makes the item a dye.
        Iterator<TagKey<Item>> it = s.typeHolder().tags().iterator();
        while (it.hasNext())
            if (it.next().location().getPath().startsWith("dyes")) return true;
        return false;
    }

    /** Any item under the configured basic-ingredient tag prefixes. */
    @Override
    public boolean basic(ItemStack s) {
        if (s == null || s.isEmpty()) return false;
        // Matched against the tag path only, as in dye. With no configured prefixes nothing is
        // basic.
        String[] prefixes = net.pelsator.anrro.drill.Settings.basicPrefixes();
        Iterator<TagKey<Item>> it = s.typeHolder().tags().iterator();
        while (it.hasNext()) {
            String p = it.next().location().getPath();
            for (String q : prefixes) if (p.startsWith(q)) return true;
        }
        return false;
    }

    /** Stable text id: registry name + meta, plus the subtype when the viewer gives one. */
    @Override
    public String id(ItemStack s) {
        // Items carry no metadata here, so the meta part is always "@0". For example, a stick with
        // no subtype gives "minecraft:stick@0". A blank subtype is left off.
        String sub = sub(s);
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem())
                + "@0" + (sub != null && !sub.isEmpty() ? "#" + sub : "");
    }

    /** Exact-identity key: registry name plus the component patch. Two stacks split when any
     *  component differs. */
    @Override
    public String exactKey(ItemStack s) {
        // The patch holds only differences from the item's defaults, so two stacks that differ
        // only in count share a key.
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem())
                + "#" + s.getComponentsPatch();
    }

    /** Variant-aware sameness: the same item, then {@link Variant#same} on damageability and
     *  subtype. Count is ignored. */
    @Override
    public boolean sameItem(ItemStack a, ItemStack b) {
        // Empty stacks never match, not even two empty ones. Metadata is passed as 0 for both
        // sides.
        if (a.isEmpty() || b.isEmpty() || a.getItem() != b.getItem()) return false;
        return Variant.same(a.isDamageableItem(), 0, 0, sub(a), sub(b));
    }

    /** Does held match what you're wanting? The same item; when that item takes damage, the same
     *  components minus the wear (see {@link #tags}); otherwise the same components exactly. */
    @Override
    public boolean matchesWanted(ItemStack want, ItemStack held) {
        // An empty wanted stack never matches. For items that take damage, a worn tool matches a
        // fresh one, since tags drops damage.
        if (want.isEmpty() || want.getItem() != held.getItem()) return false;
        return want.isDamageableItem()
                ? tags(want).equals(tags(held))
                : ItemStack.isSameItemSameComponents(want, held);
    }

    /** This stack's component patch as an id→value map, leaving out the {@code damage} component. */
    @Override
    public java.util.Map<String, Object> tags(ItemStack s) {
        java.util.Map<String, Object> out = new java.util.HashMap<>();
        net.minecraft.core.component.DataComponentPatch patch = s.getComponentsPatch();
        for (net.minecraft.core.component.DataComponentType<?> t : patch.keySet()) {
            net.minecraft.resources.Identifier id =
                    net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(t);
            // The "damage" check looks at the path only, so a damage component in any namespace is
            // left out. Types without a registry id are skipped.
            if (id != null && !id.getPath().equals("damage")) out.put(id.toString(), patch.getPatch(t));
        }
        return out;
    }

    @Override
    public boolean exactSame(ItemStack a, ItemStack b) { return ItemStack.isSameItemSameComponents(a, b); }

    @Override
    public ItemStack copy(ItemStack s) { return s.copy(); }
    /**
     * Unlike most methods here, this accepts null and treats it as empty.
     */
    @Override
    public boolean isEmpty(ItemStack s) { return s == null || s.isEmpty(); }

    /** Codecs need the live registries (item ⇄ CompoundTag). Null between worlds—nothing to save then. */
    private static net.minecraft.core.HolderLookup.Provider registries() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc.level != null ? mc.level.registryAccess() : null;
    }

    /** Serialize to a tag. Null when there are no registries to encode with. */
    @Override
    public Object encode(ItemStack s) {
        // Between worlds there are no registries, so null means "nothing to save", not failure.
        net.minecraft.core.HolderLookup.Provider lookup = registries();
        if (lookup == null) return null;
        // OPTIONAL_CODEC also writes the empty stack, where CODEC refuses it.
        return ItemStack.OPTIONAL_CODEC.encodeStart(lookup.createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE), s)
                .result().orElse(null);
    }

    /** Restore from a CompoundTag; empty when the saved value isn't one, fails to parse, or there
     *  are no registries. */
    @Override
    public ItemStack decode(Object nbt) {
        net.minecraft.core.HolderLookup.Provider lookup = registries();
        // Anything that is not a CompoundTag, including null, decodes to the empty stack, never
        // null.
        if (lookup == null || !(nbt instanceof net.minecraft.nbt.CompoundTag tag)) return ItemStack.EMPTY;
        return ItemStack.OPTIONAL_CODEC.parse(lookup.createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE), tag)
                .result().orElse(ItemStack.EMPTY);
    }

    // --- family persistence (opaque to the model): a family IS its Item, addressed by registry id -----
    @Override
    public String familyId(Object fam) {
        // Only Items are families here. Anything else has no id and gives null.
        if (!(fam instanceof Item)) return null;
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey((Item) fam).toString();
    }

    @Override
    public Object familyOf(String id) {
        // An unparsable id gives null rather than throwing, and so does an id the item registry
        // lookup does not find.
        net.minecraft.resources.Identifier rl = net.minecraft.resources.Identifier.tryParse(id);
        return rl == null ? null : net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
    }
}
