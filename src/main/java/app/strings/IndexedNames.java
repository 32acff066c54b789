/*
 * A Guava Function that maps an ItemStack to one entry of a fixed name array, picked by the
 * stack's meta value.
 */
package app.strings;

import com.google.common.base.Function;

import java.lang.invoke.MethodHandles;

class IndexedNames implements Function {

    final String[] names;

    IndexedNames(String[] names) {
        // The array is kept by reference, so later changes to the caller's array are visible here.
        this.names = names;
    }

    public String getName(ItemStack stack) {
        int check = Flags.count();
        int index = stack.getMeta();
        // Out-of-range indices fall back to the first name
        if (check == 0 && (index < 0 || index >= this.names.length)) {
            index = 0;
        }

        return this.names[index];
    }

    @Override
    public Object apply(Object obj) {
        // Any argument that is not an ItemStack fails the cast with ClassCastException.
        return this.getName((ItemStack) obj);
    }

    private static boolean disabled;

    // Resolved once when the class is loaded
    private static final long key = Bootstrap3.forClass(0x40b535181ae371d2L ^ 0x559f24e16f70caf9L,
            0x4cdae1850cab565eL ^ 0x5ecb4fc8f206b755L, MethodHandles.lookup().lookupClass())
            .deriveKey(0xf2cf8aa5736eb1a7L ^ 0xf2cff84df3eb50d1L);

}
