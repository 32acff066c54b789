/*
 * Turns a block state into a Response made of the name of its mode value and the encoded rest of
 * its properties. The mode entry never reaches the encoded map, and the enabled entry may be
 * dropped as well. The static key is set once at class load through Bootstrap3.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.LinkedHashMap;

class LabelledMapResult extends AbstractMapper {
    final app.strings.Parent owner;
    private static final long key;
    
    @Override
    protected Response createEntry(final Table blockState) {
        final long key = LabelledMapResult.key ^ (0x53950afc07e7d46fL ^ 0x5395687451c18167L);
        final int v = Flags.get();
        // Guava copies the entries into a new insertion-ordered map, so the removals below change
        // only this copy and the encoded order follows toMap().
        final LinkedHashMap map = Maps.newLinkedHashMap(blockState.toMap());
        // remove returns the mode value and also takes it out of the map, so the mode appears only
        // as the name and not among the encoded properties.
        final String name = ModalBlock.modeProperty.nameOf((Comparable)map.remove(ModalBlock.modeProperty));
        try {
            final BlockMode mode = BlockMode.PRIMARY;
            // the enabled property is dropped unless the flag is off or the block is in the PRIMARY mode
            if (v != 0 && mode != blockState.getValue(ModalBlock.modeProperty)) {
                map.remove(ModalBlock.enabledProperty);
            }
        }
        catch (final PayloadException a2) {
            // identity hands back the same exception, so the original is rethrown unchanged.
            throw identity(a2);
        }
        return new Response(name, encode(map));
    }
    
    LabelledMapResult(final app.strings.Parent owner) {
        this.owner = owner;
    }
    
    private static PayloadException identity(final PayloadException a) {
        return a;
    }
    
    static {
        key = Bootstrap3.create(0xc16992f70f7c6312L ^ 0x8752db6eed43d354L, 0xf9fd80a695967942L ^ 0x386630ae1bbc0c28L, MethodHandles.lookup().lookupClass()).scale(0xb6e1a8b8baf0a964L ^ 0xb6e155fc0bd73169L);
    }
}
