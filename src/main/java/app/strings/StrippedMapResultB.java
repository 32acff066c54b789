/*
 * Turns a block state into a Response keyed by the block's registry identifier plus its encoded
 * properties, with the same logic as StrippedMapResult. A copy of the property map may lose its
 * age entry before encoding. The static key is set once at class load through Bootstrap3.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.LinkedHashMap;

class StrippedMapResultB extends AbstractMapper
{
    final app.strings.Parent owner;
    private static final long key;
    
    private static PayloadException identity(final PayloadException a) {
        return a;
    }
    
    @Override
    protected Response createEntry(final Table blockState) {
        final long key = StrippedMapResultB.key ^ (0x537ab63775d8dc53L ^ 0x537a800dd79340fdL);
        final int v = Flags.get();
        // Guava copies the entries into a new insertion-ordered map, so removing age leaves the
        // state's own properties untouched.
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
        // The identifier is looked up in Block.REGISTRY by the state's factory, so all states of
        // one block share it.
        return new Response((ResourceIdentifier)Block.REGISTRY.getByValue(blockState.getFactory()), encode(map));
    }
    
    StrippedMapResultB(final app.strings.Parent owner) {
        this.owner = owner;
    }
    
    static {
        key = Bootstrap3.create(0xce23b09dc8fa89ccL ^ 0xaac5e7b41a655a1eL, 0xbfa801e9bdf7255cL ^ 0xc84c3d0479d87598L, MethodHandles.lookup().lookupClass()).scale(0xd4f32b44bca29625L ^ 0xd4f378b9302ce7efL);
    }
}
