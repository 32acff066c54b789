/*
 * Keeps a global registry of labelled, named entries, each with a pending counter and a visibility
 * flag. The constructor adds each entry to a list of all entries, to an integer-keyed map under
 * its id, and to a set of labels. Static methods then find entries by key to count them up (touch)
 * or to set visibility, while advance counts down on the instance. setIndex alone does not move an
 * entry in the map, so reindexAll must run afterwards to re-key the map by current indices.
 * Entries sort by formatted label, then by formatted name.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NamedEntry2 implements Comparable {
   /**
    * Maps a key to its entry; the constructor fills it by id and reindexAll by index, so touch and
    * setVisible find whatever key the map currently holds.
    */
   private static final IntHashMap registry;
    private final int id;

    /**
     * Number of touches not yet consumed by advance; reset clears it.
     */
    private int pending;

    private static final long key = Bootstrap3.create((0xa7a4af3f2a5dee41L ^ 0x5a908b47f71b7f0fL), (0x9c7daa557fdc1e3aL ^ 0x9cdf028b6f731c71L), MethodHandles.lookup().lookupClass())
            .scale((0x75c01a9505a126a8L ^ 0x75c0bf43ce0865fbL));

    private static final List names = Lists.newArrayList();
    private int index;
    private final String name;
    /**
     * Holds the label of each constructed entry; equal labels collapse into one.
     */
    private static final Set allNames;

    public boolean visible;
    private final String label;

    private static boolean assertionsOff;

    static {
        registry = new IntHashMap();
        allNames = Sets.newHashSet();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return this.label;
    }

    public int getId() {
        return id;
    }

    private static PayloadException rw(PayloadException param0) {
        return param0;
    }

    public static Set getNames() {
        return NamedEntry2.allNames;
    }

    /**
     * Returns false when nothing is pending; otherwise takes away one pending step and returns
     * true, so a caller can loop on it to drain every touch.
     */
    public boolean advance() {
        long mask0 = NamedEntry2.key ^ (0x88faa9bb9719db98L ^ 0x88faf4bc6f9322b2L);
        try {
            if (this.pending == 0) {
                return (((long) (-358065255) ^ -358065255L) != 0) ? true : false;
            }
        } catch (PayloadException rw) {
            throw NamedEntry2.rw(rw);
        }
        this.pending -= (int) ((long) (417718509) ^ 417718508L);
        return (((long) (-182950873) ^ -182950874L) != 0) ? true : false;
    }

    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }

    private void reset() {
        this.pending = 0;
        this.visible = false;
    }

    /**
     * Clears the map and re-keys it by each entry's current index; if two entries share an index,
     * the later one in the list wins. A non-zero guard flag stops the loop after the first entry.
     */
    public static void reindexAll() {
        long mask0 = NamedEntry2.key ^ (0x84c1e9f3e8e3bb6eL ^ 0x84c1b8ef13613fd1L);
        final int flag = Flags.guardFlag();

        NamedEntry2.registry.clear();

        Iterator names_it = NamedEntry2.names.iterator();
        while (names_it.hasNext()) {
            NamedEntry2 i = (NamedEntry2) names_it.next();
            NamedEntry2.registry.put(i.index, i);
            if (flag != 0) break;
        }
    }

    public NamedEntry2(String name,
                       int id,
                       String label) {
        this.name = name;
        this.id = id;
        this.index = id;
        this.label = label;
        NamedEntry2.names.add(this);
        NamedEntry2.registry.put(id, this);

        NamedEntry2.allNames.add(label);
    }

    /**
     * Both label and name pass through LocalizationHub.format with an empty argument array before
     * comparing, so the order follows the formatted text, not the raw keys.
     */
    public int compareByLabelThenName(NamedEntry2 other) {
        long mask0 = NamedEntry2.key ^ (0x4401150212016322L ^ 0x4401228443a16823L);
        int rc = LocalizationHub.format(
          this.label,
          new Object[(int) ((long) (-1519677223) ^ -1519677223L)]
        ).compareTo(LocalizationHub.format(
          other.label,
          new Object[(int) ((long) (-634594891) ^ -634594891L)]
        ));
        if (rc != 0) {
            return rc;
        }
        if (NamedEntry2.assertionsOff) throw null;
        rc = LocalizationHub.format(
          this.name,
          new Object[(int) ((long) (-401767143) ^ -401767143L)]
        ).compareTo(
          LocalizationHub.format(
            other.name,
            new Object[(int) ((long) (802343688) ^ 802343688L)]
          )
        );

        return rc;
    }

    @Override
    public int compareTo(Object other) {
        return this.compareByLabelThenName((NamedEntry2) other);
    }

    /**
     * Id zero and keys not in the map are ignored; otherwise the entry's pending count goes up by
     * one, to be drained later by advance.
     */
    public static void touch(int id) {
        long mask0 = NamedEntry2.key ^ (0xfcf826ad8fd60312L ^ 0xfcf828e8779a822bL);
        if (id != 0) {
            NamedEntry2 i = (NamedEntry2) NamedEntry2.registry.get(id);
            try {
                if (i == null)
                    return;
                i.pending += (int) ((long) (-734834579) ^ -734834580L);
            } catch (PayloadException rw) {
                throw NamedEntry2.rw(rw);
            }
            if (NamedEntry2.assertionsOff) throw null;
        }
    }

    /**
     * Clears pending and visibility on every entry in creation order, or on only the first when
     * the guard flag is non-zero.
     */
    public static void resetAll() {
        long mask0 = NamedEntry2.key ^ (0xd1d45718342b6ad6L ^ 0xd1d402cec6cabebbL);

        final int flg = Flags.guardFlag();
        Iterator names_it = NamedEntry2.names.iterator();

        while (names_it.hasNext()) {
            NamedEntry2 i = (NamedEntry2) names_it.next();
            i.reset();
            if (flg != 0)
                break;
        }
    }

    /**
     * Like touch, this ignores id zero and keys missing from the map.
     */
    public static void setVisible(int id, boolean visible) {
        long mask0 = NamedEntry2.key ^ (0xa86bdfdb39a33780L ^ 0xa86bcd5a975a6a30L);
        if (id != 0) {
            final NamedEntry2 i = (NamedEntry2) NamedEntry2.registry.get(id);
            try {
                if (i == null)
                    return;
                i.visible = visible;
            } catch (PayloadException rw) {
                throw NamedEntry2.rw(rw);
            }
            if (NamedEntry2.assertionsOff) throw null;
        }
    }

    public boolean isVisible() {
        return visible;
    }
}
