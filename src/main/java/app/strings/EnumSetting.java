/*
 * A block whose state combines four boolean side flags with an enum value of type BitMasks, and
 * whose metadata index comes from that enum alone. The static initializer builds the enum property
 * first, because the constructor and createSettingKeys both use it. Its name is decrypted with DES
 * from the shared key and turned into text by decode. getValueAt and getStateIndex convert between
 * metadata and state in both directions. applyState and applyDefault both end by calling
 * ChestBlock.scheduleAsyncUpdate, unless the Flags gate sends them back early on a client world.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnumSetting extends PaneBlock4
{
    /**
     * Seed for the whole class; each use XORs it with another constant to get a local value.
     */
    private static final long key = Bootstrap3.create(
        (0xa61fc214f7f0e302L ^ 0x58a04a1b35c3f441L),
        (0xff660cdff8fcf440L ^ 0x69eb70b9ca3c25c4L),
        MethodHandles.lookup().lookupClass()).scale(0x466d729a4c285d3aL ^ 0x466dcfceaf53ab2bL);
    public static final CustomType valueKey;
    // when set, every guarded code path throws
    public static boolean disabled;
    
    static
    {
        try
        {
            // The eight bytes of this 64-bit result become the DES key.
            long mediaKey = key ^ (0xb42111a03e25cf08L ^ 0xb4217077ed221060L);
            int strength = Cipher.DECRYPT_MODE;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Bytes are taken most significant first: shifting left by index*8 moves the wanted
            // byte to the top and >>> 56 isolates it, so index 1 yields bits 55 to 48.
            keyBytes[0] = (byte) (mediaKey >>> 56);
            int index = 1;
            while (index < 8)
            {
                keyBytes[index] = (byte) (mediaKey << index * 8 >>> 56);
                index++;
                // A guard that fires throws NullPointerException, because throw null throws one.
                if (disabled)
                    throw null;
            }
            // The IV is a fresh eight-byte array, so the result depends only on the key and the
            // ciphertext.
            cipher.init(strength, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[8]));
            if (disabled)
                throw null;
            // The plaintext is turned into characters by decode, not by a charset, and is interned
            // before it names the property.
            String variant = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (disabled)
                throw null;
            if (disabled)
                throw null;
            
            // valueKey is final, so it is assigned only on the success path; the catch block ends
            // in a throw, which lets the compiler accept that.
            valueKey = CustomType.of(variant, BitMasks.class);
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }
    
    public EnumSetting()
    {
        super(Material.strictModifier, false);
        // The side flags start false and the enum starts at BitMasks.DEFAULT.
        setDefaultState(stateContainer.getBaseState()
            .with(northProperty, Boolean.valueOf(false))
            .with(eastProperty, Boolean.valueOf(false))
            .with(southProperty, Boolean.valueOf(false))
            .with(westProperty, Boolean.valueOf(false))
            .with(valueKey, BitMasks.DEFAULT));
        setCreativeTab(Category4.SECOND);
    }
    
    @Override
    public BlockState getValueAt(int meta)
    {
        // Only the enum depends on meta; the side flags are copied from the default state.
        return getDefaultState().with(valueKey, BitMasks.byMeta(meta));
    }
    
    @Override
    public EnumBlockRenderType getCategory()
    {
        return EnumBlockRenderType.MODEL;
    }
    
    @Override
    public void addItems(Item item, Category4 tab, List list)
    {
        long highlightKey = key ^ (0x32947898e81c615bL ^ 0x32942075ef18ebb9L);
        int i = 0;
        // Adds one stack per enum constant, with damage 0, 1, 2 and so on in declaration order.
        while (i < BitMasks.values().length)
        {
            list.add(new ItemStack(item, 1, i));
            i++;
        }
    }
    
    @Override
    protected StateCombinations createSettingKeys()
    {
        // The four side flags plus valueKey; the array length must equal the number of slots
        // filled below.
        Property3[] keys = new Property3[5];
        keys[0] = northProperty;
        keys[1] = eastProperty;
        keys[2] = westProperty;
        keys[3] = southProperty;
        keys[4] = valueKey;
        return new StateCombinations(this, keys);
    }
    
    @Override
    public void applyState(World strings, BlockPos anchor, BlockState state)
    {
        long flowKey = key ^ (0x3bc7ea91a9a4608eL ^ 0x3bc79ee4f00f230dL);
        int idents = Flags.check();
        // A nonzero check sends client worlds (isRemote) straight back; server worlds, or any
        // world when the check returns zero, go on to schedule the update.
        if (idents != 0)
        {
            if (strings.isRemote)
                return;
            if (disabled)
                throw null;
            if (disabled)
                throw null;
        }
        ChestBlock.scheduleAsyncUpdate(strings, anchor);
    }
    
    // Decodes a compact UTF-8-like byte sequence into a string
    private static String decode(byte[] bytes)
    {
        int count = 0;
        int length;
        // Each output char uses at least one byte, so an array as long as the input is big enough;
        // count tracks how many slots are filled.
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length)
        {
            int lead;
            // Any byte below 0xC0, including 0x80 to 0xBF, becomes the char with the same value.
            if ((lead = 0xFF & bytes[index]) < 0xC0)
            {
                chars[count++] = (char) lead;
                if (disabled)
                    throw null;
            }
            else if (lead < 0xE0)
            {
                // Two-byte form: the lead's low five bits, then the next byte's low six, so C3 A9
                // gives (0x03 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (lead & 0x1F) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
                if (disabled)
                    throw null;
            }
            else if (index < length - 2)
            {
                char high = (char) ((char) (lead & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            // Moves past the last byte used by whichever branch ran.
            index++;
            if (disabled)
                throw null;
        }
        return new String(chars, 0, count);
    }
    
    @Override
    public int getStateIndex(BlockState state)
    {
        // The inverse of getValueAt: the metadata index is the stored enum's meta.
        return ((BitMasks) state.getValue(valueKey)).getMeta();
    }
    
    @Override
    public void applyDefault(World strings, BlockPos anchor, BlockState state)
    {
        long surfaceKey = key ^ (0x217cd0e56931f746L ^ 0x217cea7f118d23faL);
        // Uses the same gate as applyState, so both paths reach the same scheduled update.
        int idents = Flags.check();
        if (idents != 0)
        {
            if (strings.isRemote)
                return;
            if (disabled)
                throw null;
            if (disabled)
                throw null;
        }
        ChestBlock.scheduleAsyncUpdate(strings, anchor);
    }
    
    @Override
    public int getDefaultIndex(BlockState state)
    {
        // Same mapping as getStateIndex.
        return ((BitMasks) state.getValue(valueKey)).getMeta();
    }
    
    // rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so checked exceptions escape with no throws
        // clause; the return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
