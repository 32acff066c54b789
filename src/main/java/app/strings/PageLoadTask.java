/*
 * A goal that, once armed by damage to its EntityItem, counts down and then scans blocks around
 * the entity. For each Blocks.RESTRICTED block it meets, it either destroys it or replaces it with
 * the state from its mode property, depending on a game rule whose name is decrypted at class load
 * into marker. After each such block, a coin flip may end the scan. markLoaded arms the countdown,
 * findTarget reports whether it is running, and tick decrements it and runs the scan once it has
 * expired.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class PageLoadTask extends Goal2
{
    public static boolean trapEnabled;
    /**
     * Countdown set by markLoaded and lowered by tick; zero means not armed.
     */
    private int loadCount;
    private EntityItem entity;
    final EntityItem owner;
    /**
     * Master key from Bootstrap3; the static block XORs it with a constant to get the DES key for
     * marker.
     */
    private static final long key = Bootstrap3.create(0x4e425a1a1f1daf4eL ^ 0xdf19f8884ccc70c3L, 0xe65a98c7d987c982L ^ 0xd1c8911703606be1L, MethodHandles.lookup().lookupClass()).scale(0xe6d15e3858fd5c55L ^ 0xe6d19e6ff3a427aaL);
    /**
     * Game rule name, decrypted once at class load, that selects between destroying and replacing
     * blocks in tick.
     */
    private static final String marker;
    static {
        try {
            final long key = PageLoadTask.key ^ (0x9dab44ee72aac370L ^ 0x9dab7d90182c2206L);
            final Cipher cipherInstance;
            final Cipher cipher = cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int)(-1192794677L ^ -1192794679L);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[(int)(736252598L ^ 736252606L)];
            keyBytes[(int)(1363152642L ^ 1363152642L)] = (byte)(key >>> (int)(1264310030L ^ 1264310070L));
            int index = (int)(833136147L ^ 833136146L);
            while (index < (int)(-54167758L ^ -54167750L)) {
                keyBytes[index] = (byte)(key << index * (int)(-1533766917L ^ -1533766925L) >>> (int)(-314626413L ^ -314626389L));
                index++;
                if (trapEnabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)(729404927L ^ 729404919L)]));
            final int slot = (int)(213015407L ^ -213015408L);
            if (trapEnabled) {
                throw null;
            }
            // Decrypts the stored text with the same DES/CBC and zero-IV scheme as EntityItem,
            // then decodes and interns the result.
            final String s = decodeBytes(cipherInstance.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (trapEnabled) {
                throw null;
            }
            marker = s;
            if (trapEnabled) {
                throw null;
            }
        }
        catch (Throwable t) {
            throw wrap(t);
        }
    }
    
    PageLoadTask(final EntityItem owner) {
        super();
        this.owner = owner;
        // entity and owner refer to the same EntityItem; tick reads world and random through
        // entity.
        this.entity = this.owner;
    }
    
    private static PayloadException decodeKey12(final PayloadException ex) {
        return ex;
    }
    
    private static <T extends Throwable> RuntimeException wrap(final Throwable t) throws T
    {
        throw (T)t;
    }
    
    @Override
    public boolean findTarget() {
        final long key = PageLoadTask.key ^ (0x8c2d6f645a6a7756L ^ 0x8c2d3b8d37ba621aL);
        try {
            // The result depends only on whether loadCount is positive.
            if (this.loadCount > 0) {
                if (trapEnabled) {
                    throw null;
                }
                return (int)(197601531L ^ 197601530L) != 0;
            }
        }
        catch (PayloadException key2) {
            throw decodeKey12(key2);
        }
        return (int)(-257324770L ^ -257324770L) != 0;
    }
    
    public void markLoaded() {
        final long key = PageLoadTask.key ^ (0x3bb310fecc4087cfL ^ 0x3bb35c0adb774b32L);
        // A countdown already in progress is not restarted by further damage.
        if (this.loadCount != 0) {
            return;
        }
        this.loadCount = (int)(1909606959L ^ 1909606971L);
        if (trapEnabled) {
            throw null;
        }
    }
    
    @Override
    public void tick() {
        final long key = PageLoadTask.key ^ (0xc3f50178193ab0e7L ^ 0xc3f5374c17463411L);
        final int n = Flags.current();
        // The decrement happens on every tick, before the Flags.current() check.
        this.loadCount -= (int)(-310294021L ^ -310294022L);
        if (n == 0) {
			try {
                if (this.loadCount > 0) {
                    return;
                }
            } catch (PayloadException e) {
                throw decodeKey12(e);
            }
            if (trapEnabled) {
                throw null;
            }
            if (trapEnabled) {
                throw null;
            }
		}
        final World world = this.entity.world;
        final Random random = this.entity.getRandom();
        final BlockPos blockPos = new BlockPos(this.entity);
        // When Flags.current() is non-zero, the scan below never runs.
        if (n != 0) {
            return;
        }
        // offsets are visited as 0, 1, -1, 2, -2, ...
        int dy = (int)(392726540L ^ 392726540L);
        while (dy <= (int)(1660244360L ^ 1660244365L)) {
            if (dy < (int)(2004121232L ^ -2004121237L)) {
                break;
            }
            if (trapEnabled) {
                throw null;
            }
            int dx = (int)(-1214555872L ^ -1214555872L);
            if (trapEnabled) {
                throw null;
            }
            while (dx <= (int)(1289617797L ^ 1289617807L)) {
                if (trapEnabled) {
                    throw null;
                }
                if (dx < (int)(-496578903L ^ 496578911L)) {
                    break;
                }
                if (trapEnabled) {
                    throw null;
                }
                int dz = (int)(-506938436L ^ -506938436L);
                while (dz <= (int)(1317521192L ^ 1317521186L)) {
                    if (trapEnabled) {
                        throw null;
                    }
                    if (dz < (int)(318145067L ^ -318145059L)) {
                        break;
                    }
                    if (trapEnabled) {
                        throw null;
                    }
                    final BlockPos offsetBy = blockPos.offsetBy(dx, dy, dz);
                    final BlockState blockState = world.getBlockState(offsetBy);
                    // Only Blocks.RESTRICTED blocks are affected; all other positions are just
                    // passed over.
                    if (blockState.getFactory() == Blocks.RESTRICTED) {
                        // The boolean game rule named by marker chooses between destroying the
                        // block and swapping in the block state from its ModeBlock.modeProperty
                        // value.
                        final boolean breaksBlock = world.getGameRules().getBoolean(marker);
                        if (trapEnabled) {
                            throw null;
                        }
                        if (breaksBlock) {
                            if (trapEnabled) {
                                throw null;
                            }
                            world.destroyBlock(offsetBy, (int)(-47358241L ^ -47358242L) != 0);
                        }
                        else {
                            world.setBlockState(offsetBy, ((BlockMode) blockState.getValue(ModeBlock.modeProperty)).toBlockState(), (int)(-894956813L ^ -894956816L));
                            if (trapEnabled) {
                                throw null;
                            }
                        }
                        // After each affected block, a coin flip may end the whole scan, so how
                        // many blocks one tick changes varies.
                        if (random.nextBoolean()) {
                            if (trapEnabled) {
                                throw null;
                            }
                            return;
                        }
                    }
                    // Moves from positive to negative (2 to -2) and from negative or zero to the
                    // next positive (-1 to 2, 0 to 1).
                    if (dz > 0) {
                        dz = -dz;
                    }
                    else {
                        if (trapEnabled) {
                            throw null;
                        }
                        dz = (int)(1794224892L ^ 1794224893L) - dz;
                        if (trapEnabled) {
                            throw null;
                        }
                    }
                }
                if (dx > 0) {
                    dx = -dx;
                }
                else {
                    if (trapEnabled) {
                        throw null;
                    }
                    dx = (int)(701591964L ^ 701591965L) - dx;
                    if (trapEnabled) {
                        throw null;
                    }
                }
            }
            if (dy > 0) {
                dy = -dy;
            }
            else {
                if (trapEnabled) {
                    throw null;
                }
                dy = (int)(2003512193L ^ 2003512192L) - dy;
                if (trapEnabled) {
                    throw null;
                }
            }
        }
    }
    
    /**
     * Same byte-to-char decoding as EntityItem.decodeBytes: each char takes one, two or three
     * bytes, depending on the lead byte.
     */
    private static String decodeBytes(final byte[] bytes) {
        int length = (int)(252626946L ^ 252626946L);
        final char[] value = new char[bytes.length];
        int i = (int)(-843309221L ^ -843309221L);
        while (i < bytes.length) {
            final int n;
            if ((n = ((int)(1662909924L ^ 1662909723L) & bytes[i])) < (int)(1263640593L ^ 1263640785L)) {
                value[length++] = (char)n;
                if (trapEnabled) {
                    throw null;
                }
            }
            else if (n < (int)(1396213184L ^ 1396213024L)) {
                value[length++] = (char)((char)(n & (int)(-1717481185L ^ -1717481216L)) << (int)(1876666027L ^ 1876666029L) | (char)(bytes[++i] & (int)(119749957L ^ 119750010L)));
                if (trapEnabled) {
                    throw null;
                }
            }
            else if (i < bytes.length - (int)(-720072805L ^ -720072807L)) {
                value[length++] = (char)((char)(n & (int)(-966247236L ^ -966247245L)) << (int)(-1972484385L ^ -1972484397L) | (char)(bytes[++i] & (int)(-1801122563L ^ -1801122622L)) << (int)(-1467901699L ^ -1467901701L) | (char)(bytes[++i] & (int)(453048720L ^ 453048751L)));
            }
            i++;
            if (trapEnabled) {
                throw null;
            }
        }
        return new String(value, (int)(2032745344L ^ 2032745344L), length);
    }
}
