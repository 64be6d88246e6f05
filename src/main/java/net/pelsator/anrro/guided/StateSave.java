package net.pelsator.anrro.guided;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.pelsator.anrro.drill.ItemQueue;
import net.pelsator.anrro.drill.Items;
import net.pelsator.anrro.drill.SaveTree;

/**
 * Codec for a guided state's save record: the queue and the done steps, written into a {@link SaveTree}
 * and read back. Items ride as {@link Items#encode opaque blobs}; done-step keys keep their type through
 * a small tree shape.
 */
public final class StateSave {

  private StateSave() {}

  /** Root field names. */
  public static final String QUEUE = "queue";
  public static final String DONE = "doneSteps";
  /** Index of the queue's current entry, {@code -1} for none. */
  public static final String QUEUE_CURRENT = "queueCurrent";
  /** Whether gathering is done. */
  public static final String GATHERED = "doneGather";

  /** One tree per queued entry, in order, plus the current entry's index. */
  public static <I> void writeQueue(SaveTree root, ItemQueue<I> queue, Items<I> items) {
    List<SaveTree> list = new ArrayList<>();
    List<ItemQueue.Entry<I>> entries = queue.entries();
    ItemQueue.Entry<I> cur = queue.current();
    int at = -1;
    for (int i = 0; i < entries.size(); i++) {
      ItemQueue.Entry<I> e = entries.get(i);
      SaveTree t = root.newTree();
      t.putBlob("item", items.encode(e.item));
      // Optional fields are written only when set, and the reader checks has() for category and
      // recipe.
      if (e.category != null) t.putString("cat", e.category);
      t.putInt("count", e.count);
      if (e.stock > 0) t.putLong("stock", e.stock);
      if (e.recipe != null) t.putString("recipe", e.recipe);
      list.add(t);
      // Matched by key; the index is into the written order, and stays -1 with no current entry.
      if (cur != null && cur.key.equals(e.key)) at = i;
    }
    root.putTrees(QUEUE, list);
    root.putInt(QUEUE_CURRENT, at);
  }

  /** Refills the queue from the written trees, skipping empty items, then refocuses the current entry. */
  public static <I> void readQueue(SaveTree root, ItemQueue<I> queue, Items<I> items) {
    if (!root.has(QUEUE)) return;
    for (SaveTree t : root.getTrees(QUEUE)) {
      I st = items.decode(t.getBlob("item"));
      // An item that decodes empty is not restored.
      if (items.isEmpty(st)) continue;
      String recipe = t.has("recipe") ? t.getString("recipe") : null;
      // the key is rebuilt from the stack and recipe rather than stored
      queue.restore(new ItemQueue.Entry<>(ItemQueue.pinKey(items.key(st), recipe), st,
          t.has("cat") ? t.getString("cat") : null, t.getInt("count"), recipe,
          t.getLong("stock")));
    }
    int cur = root.getInt(QUEUE_CURRENT);
    List<ItemQueue.Entry<I>> entries = queue.entries();
    // An out-of-range or -1 index leaves focus untouched.
    if (cur >= 0 && cur < entries.size()) queue.focus(entries.get(cur).key);
  }

  /** Writes the gathered flag and each done or extra step under its key. */
  public static void writeDone(SaveTree root, DoneSteps done, Items<?> items) {
    if (done.gathered()) root.putBoolean(GATHERED, true);
    // The union of done keys and extras without duplicates, done keys first in their own order.
    Set<Object> all = new LinkedHashSet<>(done.dones());
    all.addAll(done.extras().keySet());
    if (all.isEmpty()) return;
    List<SaveTree> list = new ArrayList<>();
    for (Object k : all) {
      SaveTree kt = writeKey(k, root, items);
      if (kt == null) continue; // a key shape the codec cannot write is skipped
      SaveTree t = root.newTree();
      t.putTree("key", kt);
      // A key present only through an extra is written with done false.
      t.putBoolean("done", done.done(k));
      if (done.extra(k) > 0) t.putLong("extra", done.extra(k));
      list.add(t);
    }
    root.putTrees(DONE, list);
  }

  /** Reads the done steps back; an entry whose key reads as null is dropped. */
  public static void readDone(SaveTree root, DoneSteps done, Items<?> items) {
    done.restoreGathered(root.getBoolean(GATHERED));
    if (!root.has(DONE)) return;
    for (SaveTree t : root.getTrees(DONE)) {
      Object key = readKey(t.getTree("key"), items);
      if (key == null) continue;
      done.restore(key, t.getBoolean("done"), t.getLong("extra"));
    }
  }

  /** A done-step key as a small tree: null, Integer, String, a list of keys, else an item family by id;
   *  {@code null} when some part cannot be written. */
  static SaveTree writeKey(Object k, SaveTree like, Items<?> items) {
    SaveTree t = like.newTree();
    // Type tags n, d, s, l and i must match readKey's switch.
    if (k == null) t.putString("t", "n");
    else if (k instanceof Integer) { t.putString("t", "d"); t.putInt("v", (Integer) k); }
    else if (k instanceof String) { t.putString("t", "s"); t.putString("v", (String) k); }
    else if (k instanceof List) {
      List<SaveTree> l = new ArrayList<>();
      for (Object o : (List<?>) k) {
        SaveTree e = writeKey(o, like, items);
        // One unwritable element drops the whole list key.
        if (e == null) return null;
        l.add(e);
      }
      t.putString("t", "l");
      t.putTrees("v", l);
    } else {
      String id = items.familyId(k);
      if (id == null) return null;
      t.putString("t", "i");
      t.putString("v", id);
    }
    return t;
  }

  static Object readKey(SaveTree t, Items<?> items) {
    switch (t.getString("t")) {
      // A null key reads as null, which readDone then drops, so a written null key never comes
      // back.
      case "n": return null;
      case "d": return t.getInt("v");
      case "s": return t.getString("v");
      case "i": return items.familyOf(t.getString("v"));
      case "l": {
        List<Object> out = new ArrayList<>();
        for (SaveTree e : t.getTrees("v")) out.add(readKey(e, items));
        // Returned as a List, so it equals a List key with the same elements.
        return Arrays.asList(out.toArray());
      }
      // An unknown tag reads as null and the entry is dropped.
      default: return null;
    }
  }
}
