package net.pelsator.anrro.forge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.pelsator.anrro.drill.Items;
import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.drill.Variant;
import net.pelsator.anrro.forge.viewer.Viewers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Item identity for forge: key() groups by item, damageability and viewer subtype, while
 * exactKey()/exactSame() keep full identity including NBT.
 */
public class ForgeItems implements Items<ItemStack> {

  public static final ForgeItems INSTANCE = new ForgeItems();

  protected ForgeItems() {
  }

  /** A stack's subtype through the active viewer; null when the viewer fails. */
  private static String sub(ItemStack s) {
    try {
      // Any failure in the viewer becomes null, so key, id and sameItem still give a result, just
      // without a subtype.
      return Viewers.active().subtype(s);
    } catch (Throwable t) {
      return null;
    }
  }

  @Override
  public Object key(ItemStack item) {
    // Count and NBT are not part of this key. Only the item, its damageable flag and the subtype
    // are.
    return Variant.key(item.m_41720_(), item.m_41763_(), 0, sub(item));
  }

  /** The item itself. */
  @Override
  public Object family(ItemStack item) {
    return item.m_41720_();
  }

  @Override
  public int count(ItemStack item) {
    return item.m_41613_();
  }

  /** The stack size, at least one. */
  @Override
  public int amount(ItemStack item) {
    // An empty or zero-count stack still counts as one unit.
    return Math.max(1, item.m_41613_());
  }

  /** The namespace of the item's registry id. */
  @Override
  public String itemMod(ItemStack item) {
    return BuiltInRegistries.f_257033_.m_7981_(item.m_41720_()).m_135827_();
  }

  /** True when the item carries a tag whose path starts with "dyes". */
  @Override
  public boolean dye(ItemStack item) {
    if (item == null || item.m_41619_()) {
      return false;
    }
    // The first matching tag returns. An item with no tags is not a dye.
    for (Iterator<TagKey<Item>> it = item.m_204131_().iterator(); it.hasNext();) {
      TagKey<Item> t = it.next();
      if (t.f_203868_().m_135815_().startsWith("dyes")) {
        return true;
      }
    }
    return false;
  }

  /** True when any tag path starts with one of {@link Settings#basicPrefixes()}. */
  @Override
  public boolean basic(ItemStack item) {
    if (item == null || item.m_41619_()) {
      return false;
    }
    String[] prefixes = Settings.basicPrefixes();
    for (Iterator<TagKey<Item>> it = item.m_204131_().iterator(); it.hasNext();) {
      String path = it.next().f_203868_().m_135815_();
      for (String p : prefixes) {
        if (path.startsWith(p)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Registry id plus the viewer subtype, if any. */
  @Override
  public String id(ItemStack stack) {
    String s = sub(stack);
    // The "@0" part is fixed. For example, "minecraft:stone" with subtype "x" gives
    // "minecraft:stone@0#x". A null or empty subtype drops the "#" part.
    return String.valueOf(BuiltInRegistries.f_257033_
        .m_7981_(stack.m_41720_())) + "@0"
        + (s == null || s.isEmpty() ? "" : "#" + s);
  }

  /** Registry id plus the full NBT. */
  @Override
  public String exactKey(ItemStack s) {
    // A stack without NBT goes through String.valueOf(null) and gets the key "id#null".
    return String.valueOf(BuiltInRegistries.f_257033_
        .m_7981_(s.m_41720_())) + "#" + String.valueOf(s.m_41783_());
  }

  @Override
  public boolean sameItem(ItemStack a, ItemStack b) {
    if (a.m_41619_() || b.m_41619_() || a.m_41720_() != b.m_41720_()) {
      return false;
    }
    return Variant.same(a.m_41763_(), 0, 0, sub(a), sub(b));
  }

  /**
   * Match a wanted crafting input: damageable items compare their tags without damage,
   * others need the same item and tags.
   */
  @Override
  public boolean matchesWanted(ItemStack want, ItemStack s) {
    if (want.m_41619_() || want.m_41720_() != s.m_41720_()) {
      return false;
    }
    // For damageable items tags() drops "Damage", so a worn tool matches a fresh one with the same
    // other tags.
    return want.m_41763_() ? tags(want).equals(tags(s))
        : ItemStack.m_150942_(want, s);
  }

  @Override
  public Map<String, Object> tags(ItemStack s) {
    Map<String, Object> out = new HashMap<>();
    CompoundTag tag = s.m_41783_();
    if (tag == null) {
      return out;
    }
    for (String k : tag.m_128431_()) {
      if (k.equals("Damage")) {
        continue; // durability is ignored (see matchesWanted)
      }
      out.put(k, tag.m_128423_(k));
    }
    return out;
  }

  @Override
  public boolean exactSame(ItemStack a, ItemStack b) {
    return ItemStack.m_150942_(a, b);
  }

  @Override
  public ItemStack copy(ItemStack item) {
    return item.m_41777_();
  }

  @Override
  public boolean isEmpty(ItemStack item) {
    return item == null || item.m_41619_();
  }

  /** The stack saved as NBT. */
  @Override
  public Object encode(ItemStack item) {
    return item.m_41739_(new CompoundTag());
  }

  @Override
  public ItemStack decode(Object saved) {
    if (!(saved instanceof CompoundTag tag)) {
      // Anything that is not a CompoundTag, null included, decodes to the empty stack and never to
      // null.
      return ItemStack.f_41583_;
    }
    return ItemStack.m_41712_(tag);
  }

  @Override
  public String familyId(Object family) {
    if (!(family instanceof Item it)) {
      return null;
    }
    return BuiltInRegistries.f_257033_.m_7981_(it).toString();
  }

  @Override
  public Object familyOf(String id) {
    // An unparsable id and an id missing from the registry both give null.
    ResourceLocation rl = ResourceLocation.m_135820_(id);
    return rl == null ? null
        : BuiltInRegistries.f_257033_.m_6612_(rl).orElse(null);
  }
}
