/*
 * Holds ChartContext entries and finds them by key identity, optionally combined with a
 * case-insensitive label match.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

public class ModuleList extends ComponentList {
    /**
     * Keys are compared with ==, not equals. A nonzero mask stops the scan after the current
     * entry, which is kept if it matched.
     */
    public List findAllByTarget(Object obj) {
        int i = Flags.mask();
        List arrayList = new ArrayList();
        for (ChartContext value : (List<ChartContext>) getItems()) {
            if (value.getKey() == obj) {
                arrayList.add(value);
            }
            if (i != 0) {
                break;
            }
        }
        return arrayList;
    }

    public ModuleList() {
        super(new ArrayList());
    }

    public void add(ChartContext value) {
        this.accept(value);
    }

    /**
     * Returns the first match, or null when no entry matches.
     */
    public ChartContext findByTargetAndName(Object obj, String str) {
        for (ChartContext value : (List<ChartContext>) getItems()) {
            if (value.getKey() == obj && value.getLabel().equalsIgnoreCase(str)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Left empty, so the list starts out with no entries.
     */
    @Override
    public void populate() {
    }

    private static final long lookupKey = Bootstrap3.create(1040948274283640321L ^ 8375545333856155682L, 3365448930969368086L ^ 5149473144349885087L, MethodHandles.lookup().lookupClass()).scale(2357428133178661122L ^ 2357428193726274394L);
    public static boolean assertionsDisabled;
}
