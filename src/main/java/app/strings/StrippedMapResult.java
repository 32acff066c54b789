/*
 * Turns a block state into a Response keyed by the block's registry identifier, with its
 * properties encoded. The age entry may be removed from a copy of the property map before
 * encoding. The static key is set once at class load through Bootstrap3.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.LinkedHashMap;

class StrippedMapResult extends AbstractMapper
{
    private static final long key;
    final Parent owner;
    private static PayloadException identity(final PayloadException a) {
        return a;
    }
    
    @Override
    protected Response createEntry(final Table blockState) {
        final long key = StrippedMapResult.key ^ (0x3778c46d2ca9e7c0L ^ 0x3778fc0491b1ee40L);
        final int v = Flags.get();
        // Guava copies the entries into a new insertion-ordered map, so removing age changes only
        // this copy.
        final LinkedHashMap map = Maps.newLinkedHashMap(blockState.toMap());
        try {
            final Comparable facing = blockState.getValue(CropBlock4.facing);
            // age is dropped unless the flag is off or the facing is NEUTRAL
            if (v != 0 && facing != Direction.NEUTRAL) {
                map.remove(CropBlock4.age);
            }
        }
        catch (final PayloadException a) {
            // identity returns the same exception, so it is rethrown unchanged.
            throw identity(a);
        }
        // The identifier is the one Block.REGISTRY holds for the state's factory, so every state
        // of one block shares it.
        return new Response((ResourceIdentifier)Block.REGISTRY.getByValue(blockState.getFactory()), encode(map));
    }
    
    StrippedMapResult(final Parent owner) {
        this.owner = owner;
    }
    
    static {
        key = Bootstrap3.create(0x9f9e43adb4e53938L ^ 0xcbec372dfae9abfbL, 0x385769774db6a348L ^ 0xee562f9389ff170fL, MethodHandles.lookup().lookupClass()).scale(0x8b6b26c25bd3a1e6L ^ 0x8b6bd238f04cffbaL);
    }
}
