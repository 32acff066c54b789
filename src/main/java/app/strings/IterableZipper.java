/*
 * Pairs two iterables by position into a map, with top's elements as keys and bottom's as values,
 * failing when their lengths differ.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class IterableZipper
{

    private static final long xorKey = Bootstrap3.create(0x5f1ee524d72067deL ^ 0x64c0ee1863257b5eL, 0x9ad50169a98479f6L ^ 0xab1d72b924bfec5aL, MethodHandles.lookup().lookupClass()).deriveKey(0xe98d0ecd704d4494L ^ 0xe98d4f5455bd8a78L);

    private static boolean assertionsOff;
    
    private static NoSuchElementException rethrow(NoSuchElementException t)
    {
        return t;
    }
    
    /**
     * A duplicate key in top overwrites the earlier value, so the map can end up smaller than top;
     * on failure the pairs already put stay in map.
     */
    public static Map zipInto(Iterable top, Iterable bottom, Map map)
    {
        long l = IterableZipper.xorKey ^ (0x74a50ecf2c96f7afL ^ 0x74a57d4263175ea1L);
        Iterator bottomIterator = bottom.iterator();
        for (Object topElement : top) {
            try {
                map.put(topElement, bottomIterator.next());
            } catch (NoSuchElementException t) {
                throw rethrow(t);
            }
        }
        // Elements left over in bottom are an error
        try {
            // A shorter bottom fails inside the loop; a longer one is caught here.
            if (bottomIterator.hasNext()) {
                throw new NoSuchElementException();
            }
            return map;
        } catch (NoSuchElementException t) {
            throw rethrow(t);
        }
    }

    public static Map zip(Iterable top, Iterable bottom)
    {
        // A LinkedHashMap keeps the keys in top's order.
        return zipInto(top, bottom, Maps.newLinkedHashMap());
    }
}
