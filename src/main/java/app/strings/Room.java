/*
 * A 7-by-5-by-9 structure piece placed at y 64. Once trySplit accepts it, it builds a plank hut
 * with pillar-block corners, fences, a container block, a crafting table and a cauldron, a stair
 * roof, and columns filled down under four corners, then spawns one SpawnerMob. placed records
 * that the mob was spawned, and the two tag methods store it under a name from a two-entry string
 * table. The static block decrypts that table with DES. Each name is fetched through a
 * MutableCallSite that is linked once and kept in a LinkCells2 cell; its first call decrypts and
 * caches the string and then returns it as a constant.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Room extends SplitNode
{
    /**
     * Filled lazily by decryptString14, one entry per table index.
     */
    private static final String[] decryptedCache;
    /**
     * Maps a thread id to its cipher, key factory and IV. Entries are added on a thread's first
     * miss and never removed.
     */
    private static final Map threadCache;
    /**
     * Computed once at class load, above the static block that reads it. Every key in this class
     * is key11 XOR a constant.
     */
    private static final long key11 = Bootstrap3.create(0xDF6FAC5513F0D2B7L, 0x5C897FBE31244727L, MethodHandles.lookup().lookupClass()).derive(0xFD6256B10EC1L);
    /**
     * Starts false and nothing here sets it, so the throw null guards below run only if other code
     * sets it.
     */
    public static boolean assertionsDisabled;
    private static final String[] encryptedStrings5;
    /**
     * True once the SpawnerMob has been spawned; it keeps a later generate call from spawning a
     * second one.
     */
    private boolean placed;
    
    static {
        try {
            threadCache = new HashMap(13);
            // Seed for the first decryption pass.
            final long key = key11 ^ 0x68C63C7ECE64L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            final int mode = 2;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // The key bytes are the seed's bytes, most significant first: 0x1122334455667788 gives
            // 11, 22 and so on up to 88.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if (Room.assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Two slots; a packed text with more chunks would overflow the array.
            final String[] strings = new String[2];
            int count = 0;
            final String packed = "";
            final int length = "".length();
            int chunkLength = 16;
            // Starts at -1 so the first pre-increment lands on 0, where the first 16-char chunk
            // begins with no length char in front of it.
            int index = -1;
            // Each chunk is prefixed by the length of the following one
            while (true) {
                // Skips the length char that precedes every chunk after the first.
                ++index;
                final String chunk = packed.substring(index, index + chunkLength);
                final int marker = -1;
                if (Room.assertionsDisabled) {
                    throw null;
                }
                // The chunk's chars are read back as bytes one for one with ISO-8859-1, then
                // decrypted, unpacked and interned.
                final String decoded = unpackString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (Room.assertionsDisabled) {
                    throw null;
                }
                strings[count++] = decoded;
                // Ends when the position reaches or passes the end of the packed text.
                if ((index += chunkLength) >= length) {
                    break;
                }
                // The char right after a chunk is the length of the next one.
                chunkLength = packed.charAt(index);
                if (Room.assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings5 = strings;
            // Empty until decryptString14 fills an index.
            decryptedCache = new String[2];
            if (Room.assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable t) {
            // rethrow passes the failure on unchanged, checked exceptions included, so class
            // initialization fails with it.
            throw rethrow(t);
        }
    }
    
    // Decodes the packed one-, two- and three-byte character form
    private static String unpackString(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] value = new char[length];
        for (int i = 0; i < length; ++i) {
            final int lead = 0xFF & bytes[i];
            // Lead bytes under 0xC0, including 0x80 to 0xBF, are taken as one char each.
            if (lead < 192) {
                value[count++] = (char)lead;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (lead < 224) {
                // Two-byte form consumes the next byte: D0 B0 gives (0x10 << 6) | 0x30 = 0x430.
                ++i;
                value[count++] = (char)((char)(lead & 0x1F) << 6 | (char)(bytes[i] & 0x3F));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                // Three-byte form, used only when two bytes follow: E2 82 AC gives (2 << 12) | (2
                // << 6) | 0x2C = 0x20AC. A lead near the end with fewer bytes after it is skipped.
                ++i;
                final char c = (char)((char)(lead & 0xF) << 12 | (char)(bytes[i] & 0x3F) << 6);
                ++i;
                value[count++] = (char)(c | (char)(bytes[i] & 0x3F));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // count is the number of chars written, so the unused tail of value is cut off.
        return new String(value, 0, count);
    }
    
    /**
     * With flow 0, returns false without placing anything when trySplit fails. Otherwise it builds
     * the hut, fills four columns downward and tries once to spawn the mob. It returns true even
     * when the spawn point lies outside boundingBoxIn.
     */
    @Override
    public boolean generate(final World flags, final Random rnd, final Box boundingBoxIn) {
        final long localKey = Room.key11 ^ 0x4EC880867A4AL;
        // Opaque flag: any non-zero value takes the alternative paths below
        final int flow = Flags.flowState();
        int state;
        built: {
            placing: {
                try {
                    // state first holds the trySplit result and is later reused for the offset-3
                    // stair metadata.
                    state = this.trySplit(flags, boundingBoxIn, 0) ? 1 : 0;
                    if (flow != 0) {
                        break built;
                    }
                    if (state != 0) {
                        // Leaving the placing block skips the return false and goes on to the
                        // walls.
                        break placing;
                    }
                }
                catch (PayloadException ex) {
                    // wrapException returns the same exception, so it is rethrown as is.
                    throw wrapException(ex);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                return false;
            }
            // Planks in the SPRUCE metadata: a floor at y 1 over x 1 to 5 and z 1 to 7, a ceiling
            // at y 4 over z 2 to 7, and a strip at z 0. Then walls at y 2 to 3: x 2 to 3 at z 2, x
            // 1 and x 5 from z 3 to 6, and x 2 to 4 at z 7.
            this.fillWithBlocks(flags, boundingBoxIn, 1, 1, 1, 5, 1, 7, Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), false);
            this.fillWithBlocks(flags, boundingBoxIn, 1, 4, 2, 5, 4, 7, Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), false);
            this.fillWithBlocks(flags, boundingBoxIn, 2, 1, 0, 4, 1, 0, Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), false);
            this.fillWithBlocks(flags, boundingBoxIn, 2, 2, 2, 3, 3, 2, Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), false);
            this.fillWithBlocks(flags, boundingBoxIn, 1, 2, 3, 1, 3, 6, Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), false);
            this.fillWithBlocks(flags, boundingBoxIn, 5, 2, 3, 5, 3, 6, Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), false);
            this.fillWithBlocks(flags, boundingBoxIn, 2, 2, 7, 4, 3, 7, Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), Blocks.planks.stateFor(CropStage.SPRUCE.getMetadata()), false);
            // Pillar-block corners at x 1 and 5 and z 2 and 7, from y 0 to 3.
            this.fillWithBlocks(flags, boundingBoxIn, 1, 0, 2, 1, 3, 2, Blocks.pillarBlock.defaultState(), Blocks.pillarBlock.defaultState(), false);
            this.fillWithBlocks(flags, boundingBoxIn, 5, 0, 2, 5, 3, 2, Blocks.pillarBlock.defaultState(), Blocks.pillarBlock.defaultState(), false);
            this.fillWithBlocks(flags, boundingBoxIn, 1, 0, 7, 1, 3, 7, Blocks.pillarBlock.defaultState(), Blocks.pillarBlock.defaultState(), false);
            this.fillWithBlocks(flags, boundingBoxIn, 5, 0, 7, 5, 3, 7, Blocks.pillarBlock.defaultState(), Blocks.pillarBlock.defaultState(), false);
            // Fences sit in the y 3 wall row. Two more stand at y 2, z 1, one step in front of the
            // z 2 wall, at x 1 and 5.
            this.placeBlock(flags, Blocks.FENCE.defaultState(), 2, 3, 2, boundingBoxIn);
            this.placeBlock(flags, Blocks.FENCE.defaultState(), 3, 3, 7, boundingBoxIn);
            this.placeBlock(flags, Blocks.FENCE.defaultState(), 1, 3, 4, boundingBoxIn);
            this.placeBlock(flags, Blocks.FENCE.defaultState(), 5, 3, 4, boundingBoxIn);
            this.placeBlock(flags, Blocks.FENCE.defaultState(), 5, 3, 5, boundingBoxIn);
            // The container block in the x 1 wall gets its modeProperty set to Rotation.PLANTED.
            this.placeBlock(flags, Blocks.containerBlock.defaultState().with(ContainerBlock.modeProperty, Rotation.PLANTED), 1, 3, 5, boundingBoxIn);
            this.placeBlock(flags, Blocks.CRAFTING_TABLE.defaultState(), 3, 2, 6, boundingBoxIn);
            this.placeBlock(flags, Blocks.CAULDRON.defaultState(), 4, 2, 6, boundingBoxIn);
            this.placeBlock(flags, Blocks.FENCE.defaultState(), 1, 2, 1, boundingBoxIn);
            this.placeBlock(flags, Blocks.FENCE.defaultState(), 5, 2, 1, boundingBoxIn);
            // state now holds the stair metadata for offset 3, used for the z 1 roof row.
            state = this.getMetadataWithOffset(Blocks.SPRUCE_STAIRS, 3);
        }
        final int meta3 = state;
        // Each roof edge at y 4 gets its own stair metadata: offset 3 for z 1, 0 for x 0, 1 for x
        // 6 and 2 for z 8.
        final int meta1 = this.getMetadataWithOffset(Blocks.SPRUCE_STAIRS, 1);
        final int meta0 = this.getMetadataWithOffset(Blocks.SPRUCE_STAIRS, 0);
        final int meta2 = this.getMetadataWithOffset(Blocks.SPRUCE_STAIRS, 2);
        this.fillWithBlocks(flags, boundingBoxIn, 0, 4, 1, 6, 4, 1, Blocks.SPRUCE_STAIRS.stateFor(meta3), Blocks.SPRUCE_STAIRS.stateFor(meta3), false);
        this.fillWithBlocks(flags, boundingBoxIn, 0, 4, 2, 0, 4, 7, Blocks.SPRUCE_STAIRS.stateFor(meta0), Blocks.SPRUCE_STAIRS.stateFor(meta0), false);
        this.fillWithBlocks(flags, boundingBoxIn, 6, 4, 2, 6, 4, 7, Blocks.SPRUCE_STAIRS.stateFor(meta1), Blocks.SPRUCE_STAIRS.stateFor(meta1), false);
        this.fillWithBlocks(flags, boundingBoxIn, 0, 4, 8, 6, 4, 8, Blocks.SPRUCE_STAIRS.stateFor(meta2), Blocks.SPRUCE_STAIRS.stateFor(meta2), false);
        // With flow 0 the loops visit x 1 and 5 at z 2, then at z 7. x grows by 4 and z by 5, so
        // the loops stop at x 9 and z 12 after four columns, matching the pillar corners.
        int z = 2;
        int result;
        while (true) {
            if (z <= 7) {
                result = 1;
                if (flow != 0) {
                    break;
                }
                int x = result;
                while (true) {
                    if (x <= 5) {
                        try {
                            // fillDownwards starts at y -1, under each corner pillar.
                            this.fillDownwards(flags, Blocks.pillarBlock.defaultState(), x, -1, z, boundingBoxIn);
                            x += 4;
                            if (flow != 0) {
                                break;
                            }
                            if (flow == 0) {
                                continue;
                            }
                        }
                        catch (PayloadException ex) {
                            throw wrapException(ex);
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                    z += 5;
                    break;
                }
                if (flow == 0) {
                    continue;
                }
            }
            // After the columns, result holds placed, which decides whether the spawn block runs.
            result = this.placed ? 1 : 0;
            break;
        }
        spawn: {
            if (flow != 0) {
                return result != 0;
            }
            // Once placed is set, the spawn is skipped and generate returns true.
            if (result != 0) {
                break spawn;
            }
            if (assertionsDisabled) {
                throw null;
            }
            // The spawn point is local (2, 2, 5), turned into world coordinates by the offset
            // methods.
            final int j = this.getOffsetX(2, 5);
            final int j2 = this.getOffsetY(2);
            final int k1 = this.getOffsetZ(2, 5);
            try {
                // The mob spawns only while that point lies inside boundingBoxIn. Otherwise placed
                // stays false, so a later call with another box can spawn it.
                result = boundingBoxIn.containsPoint(new BlockPos(j, j2, k1)) ? 1 : 0;
                if (flow != 0) {
                    return result != 0;
                }
                if (result == 0) {
                    break spawn;
                }
            }
            catch (PayloadException ex) {
                throw wrapException(ex);
            }
            if (assertionsDisabled) {
                throw null;
            }
            this.placed = true;
            final SpawnerMob spawnerMobEntity = new SpawnerMob(flags);
            // Adding 0.5 puts the mob at the block's centre, j + 0.5 and k1 + 0.5, with zero yaw
            // and pitch.
            spawnerMobEntity.setLocationAndAngles(j + 0.5, j2, k1 + 0.5, 0.0f, 0.0f);
            // onSpawn gets the difficulty at the spawn block and no extra entity data.
            spawnerMobEntity.onSpawn(flags.getDifficultyAt(new BlockPos(j, j2, k1)), (EntityData) null);
            flags.spawnEntity(spawnerMobEntity);
        }
        return true;
    }
    
    public Room() {
    }
    
    public Room(final Random rnd, final int x, final int z) {
        // Sizes 7, 5 and 9 cover the local x 0 to 6 and z 0 to 8 used in generate; the y is always
        // 64.
        super(rnd, x, 64, z, 7, 5, 9);
    }
    
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lk, final String name, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // The initial target collects the call's arguments into an Object[] after lookup, site
            // and name, in the (Lookup, MutableCallSite, String, Object[]) shape from
            // bootstrapType0.
            final MethodHandle collector = bootstrapHandle0().asCollector(Object[].class, methodType.parameterCount());
            final Object[] leading = new Object[3];
            leading[0] = lk;
            leading[1] = mutableCallSite;
            leading[2] = name;
            // explicitCastArguments fits the collector to the site's declared type.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, leading), methodType));
        }
        catch (Exception ex) {
            // The message names the failing site and its type.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(methodType.toString()).toString(), ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }
    
    /**
     * Returns its argument unchanged; callers throw the result.
     */
    private static PayloadException wrapException(final PayloadException ex) {
        return ex;
    }
    
    // Decrypts one entry of the string table, caching cipher objects per thread
    private static String decryptString14(final int id, final long seed) {
        try {
            // Table index: id XOR the low 15 bits of seed XOR 22568.
            final int index = id ^ (int)(seed & 0x7FFFL) ^ 22568;
            // Decrypts only on the first request for an index.
            if (Room.decryptedCache[index] == null) {
                Object[] cipherParts;
                cacheLookup: {
                    try {
                        final Long threadId = Thread.currentThread().getId();
                        cipherParts = (Object[])Room.threadCache.get(threadId);
                        // Each thread reuses its own cipher objects; a Cipher holds state from
                        // init to doFinal, so threads do not share one.
                        if (cipherParts != null) {
                            break cacheLookup;
                        }
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        Room.threadCache.put(threadId, cipherParts);
                    }
                    catch (Exception cause) {
                        // A missing DES algorithm surfaces as a RuntimeException carrying the
                        // cause.
                        throw new RuntimeException("", cause);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // The key is built from the seed, most significant byte first, as in the static
                // block.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(seed >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(seed << i * 8 >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)cipherParts[1]).generateSecret(spec);
                ((Cipher)cipherParts[0]).init(2, secretKey, (IvParameterSpec)cipherParts[2]);
                // The first-pass string is turned back into bytes, one char per byte, and
                // decrypted with this entry's own key.
                final byte[] bytes = Room.encryptedStrings5[index].getBytes("ISO-8859-1");
                Room.decryptedCache[index] = unpackString(((Cipher)cipherParts[0]).doFinal(bytes));
            }
            return Room.decryptedCache[index];
        }
        catch (Throwable t) {
            // Failures leave unchanged via rethrow.
            throw rethrow(t);
        }
    }
    
    /**
     * Stores placed into tag under the name that stringSite0 returns.
     */
    @Override
    protected void readAdditional(final CompoundTag tag) {
        final long localKey = Room.key11 ^ 0x30B47A26D6FCL;
        super.readAdditional(tag);
        // The id and key pair must give a valid table index. The site's first call fixes the
        // string it returns from then on.
        tag.putBoolean(stringSite0(13743, 0x11A9BB03B0740810L ^ localKey), this.placed);
    }
    
    /**
     * Bootstrap target for the two string sites; decrypts using the id and key found in the
     * arguments.
     */
    private static Object bootstrapConstant12(final MethodHandles.Lookup lk, final MutableCallSite mutableCallSite, final String type, final Object[] arguments) {
        final String s = decryptString14(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, s);
        final Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // From here on the site drops its int and long arguments and returns s, so each site
        // yields one string for its whole life.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
        return s;
    }
    
    /**
     * Reads placed back from tag under the name that stringSite1 returns.
     */
    @Override
    protected void writeAdditional(final CompoundTag tag) {
        final long localKey = Room.key11 ^ 0x3E866DF69CB3L;
        super.writeAdditional(tag);
        this.placed = tag.getBoolean(stringSite1(24573, 0x3F246CE8A369280CL ^ localKey));
    }
    
    /**
     * The unchecked cast lets any Throwable out without a throws clause. Returning
     * RuntimeException lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    private static MethodHandle bootstrapHandle0() {
        // Cell 0: the constant-factory handle, looked up once.
        LinkCells2 linkCells2 = LinkCells2.cells.get(0);
        if (linkCells2 == null) {
            try {
                linkCells2 = LinkCells2.access(0, MethodHandles.lookup().findStatic(Room.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException ex) {
                // LinkCells2.error turns a reflective failure into the matching LinkageError,
                // which is stored and rethrown by get.
                linkCells2 = LinkCells2.access(0, null, LinkCells2.error(ex));
            }
            catch (LinkageError linkageError) {
                linkCells2 = LinkCells2.access(0, null, linkageError);
            }
        }
        return (MethodHandle)linkCells2.get();
    }
    
    private static MethodType bootstrapType0() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    private static String stringSite0(final int id, final long seed) {
        // Cell 1 holds stringSite0's site, linked on first use with the bootstrap from cell 2.
        LinkCells2 linkCells2 = LinkCells2.cells.get(1);
        if (linkCells2 == null) {
            try {
                linkCells2 = LinkCells2.access(1, LinkCells2.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                // A linking error is kept, so later calls fail the same way without relinking.
                linkCells2 = LinkCells2.access(1, null, linkageError);
            }
        }
        try {
            // invokeExact needs exactly (int, long) to String.
            return (String)((CallSite)linkCells2.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            // pass rethrows whatever the site raised, unchanged.
            throw LinkCells2.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle1() {
        // Cell 2: the bootstrap with the callSiteType shape, shared by both string sites.
        LinkCells2 linkCells2 = LinkCells2.cells.get(2);
        if (linkCells2 == null) {
            try {
                linkCells2 = LinkCells2.access(2, MethodHandles.lookup().findStatic(Room.class, "", callSiteType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkCells2 = LinkCells2.access(2, null, LinkCells2.error(ex));
            }
            catch (LinkageError linkageError) {
                linkCells2 = LinkCells2.access(2, null, linkageError);
            }
        }
        return (MethodHandle)linkCells2.get();
    }
    
    private static MethodType callSiteType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType stringSiteType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }
    
    private static String stringSite1(final int id, final long seed) {
        // Cell 3 holds stringSite1's site. It is linked apart from cell 1, so each site keeps its
        // own constant.
        LinkCells2 linkCells2 = LinkCells2.cells.get(3);
        if (linkCells2 == null) {
            try {
                linkCells2 = LinkCells2.access(3, LinkCells2.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCells2 = LinkCells2.access(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkCells2.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw LinkCells2.pass(t);
        }
    }
    
    /**
     * Four cells holding linked handles and sites, or the error from linking them.
     */
    private static final class LinkCells2
    {
        static final AtomicReferenceArray<LinkCells2> cells;
        final Object value;
        final LinkageError error;
        
        static {
            cells = new AtomicReferenceArray<>(4);
        }
        
        LinkCells2(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static LinkCells2 access(final int cell, final Object value, final LinkageError linkageError) {
            // compareAndSet keeps only the first result for a cell; a thread that loses gets the
            // stored one back.
            LinkCells2.cells.compareAndSet(cell, null, new LinkCells2(value, linkageError));
            return LinkCells2.cells.get(cell);
        }
        
        Object get() {
            // A stored error is thrown on every get.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... arguments) {
            try {
                // The bootstrap's result must be a CallSite with exactly the type requested in
                // arguments[2]. A mismatch is wrapped in BootstrapMethodError below, while Errors
                // pass through unwrapped.
                final Object made = methodHandle.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError error(final ReflectiveOperationException ex) {
            // An existing LinkageError cause is returned as is. Otherwise the error type follows
            // the exception type, with IncompatibleClassChangeError for any other kind.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the exception's own cause if it has one, else the exception itself.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Same unchecked rethrow as rethrow, used for call-site failures.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
