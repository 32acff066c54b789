/*
 * A thin block whose whole state is one integer property in 0 to 15, used directly as its
 * metadata. The static initializer decrypts the property's name with DES from the class key,
 * decodes it and interns it before the constructor sets the default state to 0. neighborChanged
 * removes the block when the block below it is not solid, and then always defers to the
 * superclass.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class IntSetting extends ThinBlock
{
    /**
     * Class seed; the static initializer and neighborChanged each XOR it with their own constant.
     */
    private static final long key47 = Bootstrap3.create(
        (0x17ba2d5bb43cbac5L ^ 0xc7ee7d34caea0b31L),
        (0xeb185f6f3dac8c66L ^ 0x523b67d9459b8289L),
        MethodHandles.lookup().lookupClass()).scale((0xf070c4ab57575861L ^ 0xf07077d0bdaf2b2fL));
    public static final IntegerProperty valueKey;
    // when set, every guarded code path throws
    public static boolean disabled;
    
    static
    {
        try
        {
            long tutorialKey = key47 ^ (0x1a6242e840016f3L ^ 0x1a67fb9dd6c57a5L);
            int encryptionLevel = Cipher.DECRYPT_MODE;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The most significant byte comes first; each loop step shifts one more byte to the
            // top before >>> 56 takes it.
            keyBytes[0] = (byte) (tutorialKey >>> 56);
            int index = 1;
            while (index < 8)
            {
                keyBytes[index] = (byte) (tutorialKey << index * 8 >>> 56);
                index++;
                if (disabled)
                    throw null;
            }
            // DES in CBC mode with PKCS5 padding, and an IV of eight new bytes.
            cipher.init(encryptionLevel, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[8]));
            if (disabled)
                throw null;
            // Decrypted bytes go through decode, not a charset, and the name is interned.
            String parameterName = decode(cipher.doFinal(""
                .getBytes("ISO-8859-1"))).intern();
            if (disabled)
                throw null;
            if (disabled)
                throw null;
            
            // Declared range 0 to 15 inclusive, the same range getValueAt and getStateIndex
            // convert between.
            valueKey = IntegerProperty.of(parameterName, 0, 15);
        }
        catch (Throwable thrown)
        {
            // The catch must end abruptly so that the final valueKey counts as assigned on every
            // path that completes.
            throw sneakyThrow(thrown);
        }
    }
    
    // Decodes a compact UTF-8-like byte sequence into a string
    private static String decode(byte[] bytes)
    {
        int count = 0;
        int length;
        // Input length is an upper bound on output chars; count marks how many were written.
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length)
        {
            int lead;
            // Bytes below 0xC0 are copied as single chars, for example 0x41 becomes 'A'.
            if ((lead = 0xFF & bytes[index]) < 0xC0)
            {
                chars[count++] = (char) lead;
                if (disabled)
                    throw null;
            }
            else if (lead < 0xE0)
            {
                // Builds the char from five lead bits and six bits of the next byte.
                char high = (char) ((char) (lead & 0x1F) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
                if (disabled)
                    throw null;
            }
            else if (index < length - 2)
            {
                // Builds the char from three bytes only when two more bytes follow; otherwise the
                // lead byte is dropped.
                char high = (char) ((char) (lead & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            index++;
            if (disabled)
                throw null;
        }
        return new String(chars, 0, count);
    }
    
    @Override
    protected StateCombinations createSettingKeys()
    {
        // The integer is the only key, so the block has one state per value.
        Property3[] keys = new Property3[1];
        keys[0] = valueKey;
        return new StateCombinations(this, keys);
    }
    
    @Override
    public void neighborChanged(World glide, BlockPos anchor, BlockState state, Block source)
    {
        long activationKey = key47 ^ (0x19a555504be9ed7fL ^ 0x19a51b2e48d6c238L);
        // A sign whose base is no longer solid drops as an item.
        if (!glide
            .getBlockState(anchor.stepDown())
            .getBlock()
            .getMaterial()
                .isSolid())
        {
            if (disabled)
                throw null;
            // Neighbours are notified before removeBlock runs.
            notifyNeighbors(glide, anchor, state, 0);
            glide.removeBlock(anchor);
            if (disabled)
                throw null;
        }
        // Reached in both cases, including after the block was removed.
        super.neighborChanged(glide, anchor, state, source);
    }
    
    @Override
    public BlockState getValueAt(int meta)
    {
        // Metadata is boxed directly; meta 7 gives a state whose value is 7.
        return getDefaultState().with(valueKey, Integer.valueOf(meta));
    }
    
    @Override
    public int getStateIndex(BlockState state)
    {
        // Unboxes the stored value, undoing getValueAt.
        return ((Integer) state.getValue(valueKey)).intValue();
    }
    
    public IntSetting()
    {
        // Requires valueKey, so the static initializer must finish first.
        setDefaultState(stateContainer.getBaseState()
            .with(valueKey, Integer.valueOf(0)));
    }
    
    // rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T is erased, so the original throwable is rethrown unchanged.
        throw (T) thrown;
    }
}
