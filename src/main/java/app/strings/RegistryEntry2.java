/*
 * Single-stack items that act on a HOLDER block whose POWERED value is false, updating that block
 * and using themselves up. Each instance is registered in a static map under a decoded prefix plus
 * its name. The static initializer decrypts a packed table into strings. decode decrypts one entry
 * of that table again, with a DES key built from a salt, and caches the result in cache2.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RegistryEntry2 extends Item {

	private static final long key114 = Bootstrap3.create(0x44ED6F76BF674862L, 0x1667623FDFFA238BL, MethodHandles.lookup().lookupClass()).scale(0xB92319646746L);

    private static final String[] strings;
    private static final String[] cache2;
    public final String name;

    /**
     * Keys are the decoded registry prefix joined with each instance's name; a repeated name
     * replaces the earlier entry.
     */
    private static final Map registry;

    /**
     * Expects the full key including the prefix, not the bare name; an unknown key gives null.
     */
    public static RegistryEntry2 parse(final String name)
    {
        return (RegistryEntry2) registry.get(name);
    }
    
    @Override
    public boolean onInteract(ItemStack is, Player p, World f, BlockPos pos, Direction dir, float dx, float dy, float dz)
    {
        // a non-zero guard skips the block check and answers with the block's flag
        final int guard = Flags.flowGuard();
        final BlockState pid = f.getBlockState(pos);
        if (guard == 0) {
            if (pid.getFactory() != Blocks.HOLDER) {
                return false;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        final boolean occupied = (Boolean) pid.getValue(UseAction.POWERED);
        if (guard != 0) {
            return occupied;
        }
        // A POWERED value that is already true refuses the use; the cast above unboxes it, so the
        // state must carry that property.
        if (occupied) {
            return false;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // On the remote side the use reports success but leaves the block and the stack untouched.
        if (f.isRemote) {
            if (assertionsDisabled) {
                throw null;
            }
            return true;
        }
        ((UseAction) Blocks.HOLDER).updateBlockState(f, pos, pid, is);
        f.playEvent((Player) null, 1005, pos, Item.idOf(this));
        is.count -= 1;
        return true;
    }

    @Override
    public void addInfo(ItemStack is, Player p, List list, boolean flag) {
        list.add(describe());
    }

    @Override
    public Outcome resolve(ItemStack is) {
        return Outcome.SPECIAL;
    }

    /**
     * Registering in the constructor puts every new instance, subclasses included, into registry.
     */
    protected RegistryEntry2(final String sub) {
        super();

        // Each salt below is this l XORed with a constant; in decode its low 15 bits help pick the
        // table slot and its eight bytes form the DES key.
        final long l = key114 ^ 0x28D80B3BF24L;
        name = sub;
        maxStackSize = 1;
        setOwner(CreativeTab.SEVENTH);
        registry.put(registryPrefix(6995, 0x22EA8CF95B219EC6L ^ l) + sub, this);
    }

    public String describe() {
        final long l = key114 ^ 0x797F5D090813L;
        return SessionFacade.localize(displayPrefix(5606, 0x4F16DB183FB4A745L ^ l) + name + displaySuffix(23318, 0x363EB1BAC73AE9B6L ^ l));
    }

    private static String registryPrefix(final int id, final long salt) {
        return decode(id, salt);
    }

    private static String displayPrefix(final int id, final long salt) {
        return decode(id, salt);
    }

    private static String displaySuffix(final int id, final long salt) {
        return decode(id, salt);
    }

    // per-thread DES objects used by decode
    private static final Map threadCiphers;

    public static boolean assertionsDisabled;

    /**
     * The slot is id XOR the salt's low 15 bits XOR 3619, and it must fall in 0..2, the size of
     * strings and cache2. Any other slot throws, and that exception, like every failure here, is
     * rethrown unchecked. A slot that is already decoded is returned from cache2 without
     * decrypting again.
     */
    private static String decode(final int id, final long salt)
    {
        try {
            final int index = id ^ (int) (salt & 0x7FFFL) ^ 3619;
            if (cache2[index] == null)
            {
                final long thread = Thread.currentThread().getId();
                // Cipher objects hold state between init and doFinal, so each thread id gets its
                // own array of Cipher, SecretKeyFactory and zero IV.
                Object[] ciphers = (Object[]) threadCiphers.get(thread);
                if (ciphers == null) {
                    try {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(thread, ciphers);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final byte[] keyBytes = new byte[8];
                // The key is the salt's bytes in big-endian order: shifting left by 8n then right
                // by 56 isolates byte n, so salt 0x0102030405060708 yields 01 through 08.
                keyBytes[0] = (byte) (salt >>> 56);
                for (int n = 1; n < 8; n++) {
                    keyBytes[n] = (byte) ((salt << 8 * n) >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secret = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) ciphers[2]);
                // ISO-8859-1 turns each char of the entry back into exactly one byte.
                final byte[] encrypted = strings[index].getBytes("ISO-8859-1");

                cache2[index] = decodeBytes(((Cipher) ciphers[0]).doFinal(encrypted));
            }
            return cache2[index];
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // decrypts the string table
    static {
        try {
            threadCiphers = new HashMap<>(13);

            final long l = key114 ^ 0x7CB21563C780L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (l >>> 56);
            for (int n = 1; n < 8; n++) {
                keyBytes[n] = (byte) ((l << 8 * n) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            final String[] str = new String[3];
            int ix = 0;
            final String s = "";
            final int length = s.length();
            // The first chunk is 24 chars long, and each later chunk follows one char whose code
            // gives its length. After start += chunk, start sits on that length char, and the
            // start++ at the loop's top steps past it.
            int chunk = 24;
            int start = -1;
            while (true) {
                start++;
                final String part = s.substring(start, start + chunk);
                str[ix++] = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((start += chunk) >= length) {
                    break;
                }
                chunk = s.charAt(start);
            }
            strings = str;

            cache2 = new String[3];
            registry = Maps.newHashMap();
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Decodes UTF-8-style bytes. Values below 192 become one char each. Values 192..223 take 5
     * bits plus 6 from the next byte, so 0xC3 0xA9 gives (3 << 6) | 41 = 233. Values 224 and up
     * take 4+6+6 bits from three bytes.
     */
    private static String decodeBytes(final byte[] bs)
    {
        int out = 0;
        final int length = bs.length;
        final char[] cs = new char[length];
        int n = 0;
        while (n < length) {
            final int v = 0xFF & bs[n];
            if (v < 192) {
                cs[out++] = (char) v;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (v < 224) {
                final char high = (char) ((char) (v & 31) << 6);
                n++;
                cs[out++] = (char) (high | (char) (bs[n] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n < length - 2) {
                final char high = (char) ((char) (v & 15) << 12);
                n++;
                final char mid = (char) (high | (char) (bs[n] & 63) << 6);
                n++;
                cs[out++] = (char) (mid | (char) (bs[n] & 63));
            }
            n++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // out counts the chars emitted, which is fewer than the byte count whenever multi-byte
        // sequences occur.
        return new String(cs, 0, out);
    }

    /**
     * The cast to T is erased, so the throwable propagates unchanged without being declared. The
     * RuntimeException return type only lets callers write throw sneakyThrow(e); the method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
