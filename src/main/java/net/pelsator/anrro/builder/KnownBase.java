package net.pelsator.anrro.builder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/** Takes the first member as the base when, among the members from its mod,
 * some family has several members while the first member's family has only
 * it. */
public final class KnownBase<I> implements BaseRule<I> {
  private final Function<I, Object> family;
  private final Function<I, String> mod;

  public KnownBase(Function<I, Object> family, Function<I, String> mod) {
    this.family = family;
    this.mod = mod;
  }

  @Override
  public List<Found> find(List<I> members, Recipes<I> recipes) {
    // members must not be empty; the first member is the candidate base.
    I base = members.get(0);
    Object own = family.apply(base);
    String mod = this.mod.apply(base);
    Map<Object, Integer> beside = new HashMap<>();
    for (I m : members) {
      // A null mod only matches another null mod.
      if (Objects.equals(mod, this.mod.apply(m))) beside.merge(family.apply(m), 1, Integer::sum);
    }
    boolean alts = false;
    for (int n : beside.values()) alts |= n > 1;
    // beside.get(own) is never null, because the base counted itself. Families A, B, B with base A
    // gives a base; A, A, B gives none.
    if (!alts || beside.get(own) != 1) return Collections.emptyList();
    // Index 0 is the base, with no variants listed.
    return Collections.singletonList(new Found(0, Collections.emptyList()));
  }
}
