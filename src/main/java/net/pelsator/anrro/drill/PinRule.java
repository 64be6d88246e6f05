/*
 * Works out what an item, with its tag map, counts as. The first pin whose item equals it and
 * whose required tags all match wins: the result holds that pin's key, plus the item itself when
 * the pin has no tag requirements. With no matching pin, the list holds just the item. Pins are
 * checked in list order.
 */
package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PinRule {
    private PinRule() {
    }

    public static List<Object> countsAs(Object item, Map<String, ?> tags, List<Pin> pins) {
        List<Object> out = new ArrayList();

        for (Pin p : pins) {
            if (p.item.equals(item) && contains(tags, p.tags)) {
                out.add(p.key);
                if (p.tags.isEmpty()) {
                    out.add(item);
                }

                return out;
            }
        }

        out.add(item);
        return out;
    }

    /**
     * True when every wanted key is present with an equal value. An empty want is always true, and
     * a null have fails any non-empty want.
     */
    static boolean contains(Map<String, ?> have, Map<String, ?> want) {
        for (Map.Entry<String, ?> e : want.entrySet()) {
            Object h = have == null ? null : have.get(e.getKey());
            if (h == null || !h.equals(e.getValue())) {
                return false;
            }
        }

        return true;
    }

    public static final class Pin {
        public final Object key;
        public final Object item;
        public final Map<String, ?> tags;

        public Pin(Object key, Object item, Map<String, ?> tags) {
            this.key = key;
            this.item = item;
            this.tags = tags;
        }
    }
}
