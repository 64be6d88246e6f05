package net.pelsator.anrro.client;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import net.pelsator.anrro.AnrRo;
import net.pelsator.anrro.jei.AnrJeiRuntime;
import net.minecraft.item.ItemStack;

/**
 * Dev aid (gated by -Danrro.dumpRecipes): accumulate every JEI recipe the
 * index reads into a deduplicated, sorted list and write it to the config
 * directory. Lines are TSV.
 */
final class RecipeDump {
    /**
     * Read once when the class loads, from a JVM system property.
     */
    static final boolean ON = Boolean.getBoolean("anrro.dumpRecipes");
    /**
     * The skip-list set keeps lines sorted and deduplicated and accepts concurrent adds.
     */
    private static final Set<String> DUMP = new ConcurrentSkipListSet<>();

    private RecipeDump() {
    }

    static String id(ItemStack s) {
        String sub = null;
        // A failed subtype lookup just drops the #subtype suffix.
        try {
            sub = AnrJeiRuntime.subtype(s);
        } catch (Throwable ignored) {
        }
        return s.func_77973_b().getRegistryName() + ":" + s.func_77960_j()
                + (sub != null && !sub.isEmpty() ? "#" + sub : "");
    }

    /** Record an output and its recipes and write the running list to
     *  {@code anrro_recipes_dump.txt} in the config directory. One line per
     *  fact ({@code B} = basic item, {@code D} = dye):
     *  <pre>
     *  R  output  uid  mod  made  grid  modifier  slot0  slot1  ... (a | separates one slot's alternates)
     *  B  item
     *  D  item
     *  N  output   (no recipes)
     *  </pre> */
    static void add(ItemStack out, List<JeiShapes.Recipe> rs) {
        try {
            String o = id(out);
            if (ItemStacks.INSTANCE.basic(out)) {
                DUMP.add("B\t" + o);
            }
            if (rs.isEmpty()) {
                DUMP.add("N\t" + o);
            }
            for (JeiShapes.Recipe r : rs) {
                StringBuilder b = new StringBuilder("R\t").append(o).append('\t')
                        .append(r.category.getUid()).append('\t').append(JeiShapes.recipeMod(r))
                        .append('\t').append(r.made).append('\t').append(r.grid)
                        .append('\t').append(r.modifier);
                for (List<ItemStack> slot : r.slots) {
                    b.append('\t');
                    // Alternates repeat by id only once per slot. Only the first kept alternate
                    // gets a *count.
                    Set<String> seen = new LinkedHashSet<>();
                    for (ItemStack x : slot) {
                        // Null and empty stacks are skipped; a slot with nothing left prints an
                        // empty field.
                        if (x == null || x.func_190926_b() || !seen.add(id(x))) {
                            continue;
                        }
                        b.append(seen.size() == 1 ? "" : "|").append(id(x));
                        if (seen.size() == 1 && x.func_190916_E() > 1) {
                            b.append('*').append(x.func_190916_E());
                        }
                        if (ItemStacks.INSTANCE.basic(x)) {
                            DUMP.add("B\t" + id(x));
                        }
                        if (ItemStacks.INSTANCE.dye(x)) {
                            DUMP.add("D\t" + id(x));
                        }
                    }
                }
                DUMP.add(b.toString());
            }
            File f = new File(Platform112.INSTANCE.configDir(), "anrro_recipes_dump.txt");
            // Rewrites the whole file on every call from a snapshot of the running set.
            Files.write(f.toPath(), new ArrayList<>(DUMP),
                    StandardCharsets.UTF_8);
        } catch (Throwable t) {
            if (AnrRo.logger != null) {
                AnrRo.logger.warn("[anrro] recipe dump failed", t);
            }
        }
    }
}
