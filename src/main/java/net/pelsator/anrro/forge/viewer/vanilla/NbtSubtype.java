package net.pelsator.anrro.forge.viewer.vanilla;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Subtype fallback for stacks no viewer plugin claims: the stack's NBT with the ignored keys stripped,
 * folded to a string.
 */
public final class NbtSubtype {

  private NbtSubtype() {}

  /** Keys that never distinguish a subtype. */
  private static final String[] IGNORED =
      {"Damage", "display", "Enchantments", "RepairCost", "HideFlags", "Unbreakable"};

  /** Returns a fold of the meaningful leftovers; a tag that is empty after stripping returns null like an
   *  untagged stack. */
  public static String of(ItemStack stack) {
    CompoundTag tag = stack.m_41783_();
    // A null tag and an empty tag both give null, so those stacks share the untagged subtype.
    if (tag == null || tag.m_128456_()) return null;
    CompoundTag kept = tag.m_6426_();
    for (String key : IGNORED) kept.m_128473_(key);
    // A tag holding only ignored keys, such as just Damage, also gives null rather than "{}".
    return kept.m_128456_() ? null : kept.toString();
  }
}
