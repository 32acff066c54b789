/*
 * Builds and stores a 13-by-9 farm plot for a generated structure: four double strips of farmland
 * planted with four randomly chosen crop blocks, two water channels and a log frame. It also saves
 * and restores those four crop choices by block name in a compound tag. The tag keys come from
 * stringSite methods, which each lazily link a MutableCallSite in a CallSiteCell slot. On its
 * first call that site's target runs decryptString and then rebinds itself to a constant String.
 * The static initializer must fill encodedStrings before any site decrypts, and key feeds every
 * localKey used as part of a site key.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Genome extends AreaFeature
{
    /**
     * Class-wide base value; every localKey and the static initializer's initKey are this XORed
     * with a fixed constant, so it is part of each DES key derived below.
     */
    private static final long key = Bootstrap3.forClass(0x9f56aefccb01d5e9L, 0xdf2f46ff7a2ace2dL, MethodHandles.lookup().lookupClass())
            .derive(0x9c1f7cb47c3cL);
    /**
     * Crop block planted on the farmland strip at local x 1 and 2.
     */
    private Block primaryGene;
    // cipher, key factory and IV of each thread, keyed by thread id
    private static final Map callCache =
            new HashMap(534891757 ^ 534891744);
    /**
     * Crop block for the strip at x 10 and 11.
     */
    private Block quaternaryGene;
    /**
     * Crop block for the strip at x 7 and 8.
     */
    private Block tertiaryGene;
    /**
     * Crop block for the strip at x 4 and 5.
     */
    private Block secondaryGene;
    /**
     * Lazily filled plaintext cache, one slot per entry of encodedStrings; a null slot means not
     * yet decrypted.
     */
    private static final String[] decodedStrings;
    /**
     * Ciphertext for each slot, held as ISO-8859-1 chars so each char maps back to exactly one
     * byte; filled by the static initializer.
     */
    private static final String[] encodedStrings;

    @Override
    protected void writeAdditional(final CompoundTag compound)
    {
        final long localKey =
                Genome.key ^ 0x10f1ad49900L;
        // Lets the base class write its fields before the four crop entries are added.
        super.writeAdditional(compound);
        // Each gene is stored as String.valueOf of its registry key, so a null result from
        // getByValue is written as the text "null".
        compound.setString(stringSite0(-2060556331 ^ -2060569919, 0x624ac6867c19b2adL ^ localKey),
                String.valueOf(Block.registry.getByValue(this.primaryGene)));
        compound.setString(stringSite1(-2035276951 ^ -2035268359, 0x0cf6fd3d7fd0002dL ^ localKey),
                String.valueOf(Block.registry.getByValue(this.secondaryGene)));
        compound.setString(stringSite2(751478595 ^ 751475447, 0x2019c00f619eda0aL ^ localKey),
                String.valueOf(Block.registry.getByValue(this.tertiaryGene)));
        compound.setString(stringSite3(-478645784 ^ -478665239, 0x7978f0da6730b3b9L ^ localKey),
                String.valueOf(Block.registry.getByValue(this.quaternaryGene)));
    }

    /**
     * Leaves all four genes null; only readAdditional fills them on this path.
     */
    public Genome()
    {
    }

    public Genome(final StructureStart blueprint, final int modifiers, final Random random,
            final Box boundingBox, final Direction facing)
    {
        super(blueprint, modifiers);
        this.orientation = facing;
        this.boundingBox = boundingBox;
        // The four draws happen in a fixed order, so the same Random state always yields the same
        // crop for each strip.
        this.primaryGene = this.randomCrop(random);
        this.secondaryGene = this.randomCrop(random);
        this.tertiaryGene = this.randomCrop(random);
        this.quaternaryGene = this.randomCrop(random);
    }

    private Block randomCrop(final Random random) {
        final long localKey =
                Genome.key ^ 0x25dd8ac38b3fL;
        // nextInt(5) gives 0 to 4: 0 picks carrots, 1 potatoes, and 2, 3 and 4 all fall to wheat,
        // so wheat has a 3 in 5 chance and the others 1 in 5 each.
        switch (random.nextInt(5)) {
            case 0: {
                return Blocks.carrots;
            }
            case 1: {
                return Blocks.potatoes;
            }
            default: {
                return Blocks.wheat;
            }
        }
    }

    /**
     * Returns null when the rotated box is empty or overlaps a piece already in stateList, so
     * callers must handle a null result.
     */
    public static Genome create(final StructureStart blueprint, final List stateList, final Random random, final int n, final int n2, final int n3, final Direction facing, final int modifiers) {
        final long localKey =
                Genome.key ^ 0x47a8d95bb2d9L;
        // The sizes 13, 4 and 9 match the local x range 0 to 12 and z range 0 to 8 that generate
        // fills.
        final Box boundingBox =
                Box.createRotated(n, n2, n3, 0, 0, 0, 13, 4, 9, facing);
        return (Genome.isNonEmpty(boundingBox) && StructurePiece.findIntersecting(stateList, boundingBox) == null) ? new Genome(blueprint, modifiers, random, boundingBox, facing) : null;
    }

    @Override
    public boolean generate(final World chunk, final Random randomseed, final Box boundingBox) {
        final long localKey =
                Genome.key ^ 0x7f73e07435b6L;
        // A negative count means the plot has not yet been placed on the terrain; if averageHeight
        // also returns a negative value, the method returns true without building and tries again
        // on a later call.
        if (this.count < 0) {
            this.count = this.averageHeight(chunk, boundingBox);
            if (this.count < 0) {
                return true;
            }
            // The shift is count - maxY + 3, so the new maxY becomes count + 3; for example, count
            // 64 and maxY 70 give a shift of -3 and a maxY of 67.
            this.boundingBox.translate(0, this.count - this.boundingBox.maxY + 4 - 1, 0);
        }
        // Clears local y 1 to 4 over the whole footprint before the ground layer at y 0 is set.
        this.fillWithBlocks(chunk, boundingBox, 0, 1, 0, 12, 4, 8, Blocks.air.getValue(), Blocks.air.getValue(), false);
        // The four farmland strips are each two blocks wide at x 1-2, 4-5, 7-8 and 10-11, running
        // z 1 to 7.
        this.fillWithBlocks(chunk, boundingBox, 1, 0, 1, 2, 0, 7, Blocks.farmland.getValue(), Blocks.farmland.getValue(), false);
        this.fillWithBlocks(chunk, boundingBox, 4, 0, 1, 5, 0, 7, Blocks.farmland.getValue(), Blocks.farmland.getValue(), false);
        this.fillWithBlocks(chunk, boundingBox, 7, 0, 1, 8, 0, 7, Blocks.farmland.getValue(), Blocks.farmland.getValue(), false);
        this.fillWithBlocks(chunk, boundingBox, 10, 0, 1, 11, 0, 7, Blocks.farmland.getValue(), Blocks.farmland.getValue(), false);
        // Logs at x 0, 6 and 12, plus the two rows at z 0 and z 8 below, frame the strips on every
        // side.
        this.fillWithBlocks(chunk, boundingBox, 0, 0, 0, 0, 0, 8, Blocks.log.getValue(), Blocks.log.getValue(), false);
        this.fillWithBlocks(chunk, boundingBox, 6, 0, 0, 6, 0, 8, Blocks.log.getValue(), Blocks.log.getValue(), false);
        this.fillWithBlocks(chunk, boundingBox, 12, 0, 0, 12, 0, 8, Blocks.log.getValue(), Blocks.log.getValue(), false);
        this.fillWithBlocks(chunk, boundingBox, 1, 0, 0, 11, 0, 0, Blocks.log.getValue(), Blocks.log.getValue(), false);
        this.fillWithBlocks(chunk, boundingBox, 1, 0, 8, 11, 0, 8, Blocks.log.getValue(), Blocks.log.getValue(), false);
        // The water columns at x 3 and 9 each sit between two strips.
        this.fillWithBlocks(chunk, boundingBox, 3, 0, 1, 3, 0, 7, Blocks.water.getValue(), Blocks.water.getValue(), false);
        this.fillWithBlocks(chunk, boundingBox, 9, 0, 1, 9, 0, 7, Blocks.water.getValue(), Blocks.water.getValue(), false);
        // Rows z 1 to 7 get crops at y 1. Each block draws its own value from
        // randomIntRange(randomseed, 2, 7) for stateFor, so neighbouring blocks can differ.
        int i = 1;
        while (true) {
            if (i > 7) {
                // Resetting i to 0 makes the next loop start at row 0; without it that loop would
                // begin at 8 and cover only the last row.
                i = 0;
                break;
            }
            this.placeBlock(chunk, this.primaryGene.stateFor(MathUtil.randomIntRange(randomseed, 2, 7)), 1, 1, i, boundingBox);
            this.placeBlock(chunk, this.primaryGene.stateFor(MathUtil.randomIntRange(randomseed, 2, 7)), 2, 1, i, boundingBox);
            this.placeBlock(chunk, this.secondaryGene.stateFor(MathUtil.randomIntRange(randomseed, 2, 7)), 4, 1, i, boundingBox);
            this.placeBlock(chunk, this.secondaryGene.stateFor(MathUtil.randomIntRange(randomseed, 2, 7)), 5, 1, i, boundingBox);
            this.placeBlock(chunk, this.tertiaryGene.stateFor(MathUtil.randomIntRange(randomseed, 2, 7)), 7, 1, i, boundingBox);
            this.placeBlock(chunk, this.tertiaryGene.stateFor(MathUtil.randomIntRange(randomseed, 2, 7)), 8, 1, i, boundingBox);
            this.placeBlock(chunk, this.quaternaryGene.stateFor(MathUtil.randomIntRange(randomseed, 2, 7)), 10, 1, i, boundingBox);
            this.placeBlock(chunk, this.quaternaryGene.stateFor(MathUtil.randomIntRange(randomseed, 2, 7)), 11, 1, i, boundingBox);
            ++i;
        }
        // Covers all 13 by 9 columns, z 0 to 8 and x 0 to 12: it clears from y 4 upward and fills
        // dirt downward from y -1.
        while (i < 9) {
            for (int j = 0; j < 13; ++j) {
                this.clearUpwards(chunk, j, 4, i, boundingBox);
                this.fillDownwards(chunk, Blocks.dirt.getValue(), j, -1, i, boundingBox);
            }
            ++i;
        }
        // Returns true on every path.
        return true;
    }

    @Override
    protected void readAdditional(final CompoundTag compound)
    {
        final long localKey =
                Genome.key ^ 0xf3d0d04d34fL;
        // Runs in the same order as writeAdditional: base fields first, then the four genes by
        // name through Block.byName.
        super.readAdditional(compound);
        this.primaryGene = Block.byName(compound.getString(stringSite4(-1363136497 ^ -1363139601, 0x2891bce6e1c03e14L ^ localKey)));
        this.secondaryGene = Block.byName(compound.getString(stringSite5(-432524867 ^ -432522484, 0x0aafa8a586fb2741L ^ localKey)));
        this.tertiaryGene = Block.byName(compound.getString(stringSite6(-1223199295 ^ -1223201026, 0x4d366705f84f36caL ^ localKey)));
        this.quaternaryGene = Block.byName(compound.getString(stringSite7(1170555240 ^ 1170555856, 0x0b1ed7ad7123af4bL ^ localKey)));
    }

    /**
     * Creates a site whose first target forwards each call to a static method of the constantType
     * shape. The call's own (int, long) arguments are collected into an Object[], and lookup, the
     * site itself and the name are fixed in front of them. explicitCastArguments then adapts that
     * handle back to the requested methodType.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            final MethodHandle asCollector = constantHandle().asCollector(Object[].class, methodType.parameterCount());
            final Object[] arguments = new Object[-1416321685 ^ -1416321688];
            arguments[1075656099 ^ 1075656099] = lookup;
            arguments[776305996 ^ 776305997] = mutableCallSite;
            arguments[676507219 ^ 676507217] = s;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(asCollector, 0, arguments), methodType));
        }
        catch (Exception ex) {
            // Any failure while building the target is rethrown with the name and the method type
            // in the message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(methodType.toString()).toString(), ex);
        }
        // The site is returned before any string is decrypted; decryption happens only when its
        // target is first invoked.
        return mutableCallSite;
    }

    // decrypts the string at the slot given by the index and the low bits of the site key, caching the result
    private static String decryptString(final int index, final long siteKey) {
        try {
            // Picks the slot by XOR. For example, if the low 15 bits of siteKey are 0x100 and
            // index is 0x100 ^ 553 ^ 2, the slot is 2.
            final int slot = index ^ (int) (siteKey & 0x7fffL) ^ 553;
            // Each slot is decrypted once; later calls return the cached String.
            if (decodedStrings[slot] == null) {
                Object[] cipherParts;
                try {
                    // Each thread gets its own Cipher, because a Cipher keeps state between init
                    // and doFinal and cannot be shared across concurrent callers.
                    final Long threadId = Thread.currentThread().getId();
                    cipherParts = (Object[]) callCache.get(threadId);
                    if (cipherParts == null) {
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        callCache.put(threadId, cipherParts);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // Splits siteKey into big-endian bytes: byte i is (siteKey << 8i) >>> 56, so
                // 0x0102030405060708 becomes 01 to 08. DES ignores the low bit of each key byte.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (siteKey >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (siteKey << i * 8 >>> 56);
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(keySpec);
                ((Cipher) cipherParts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherParts[2]);
                // ISO-8859-1 turns each char 0 to 255 back into the single byte it came from.
                final byte[] encoded = encodedStrings[slot].getBytes("ISO-8859-1");
                decodedStrings[slot] = decodeModifiedUtf(((Cipher) cipherParts[0]).doFinal(encoded));
            }
            return decodedStrings[slot];
        }
        catch (Throwable t) {
            // Rethrows the original throwable unchanged, checked or not, instead of wrapping it.
            throw rethrow(t);
        }
    }

    /**
     * Decodes one-, two- and three-byte forms into chars. The output array is sized to the byte
     * count, since no form yields more chars than bytes, and only the first n chars are kept.
     */
    private static String decodeModifiedUtf(final byte[] bytes) {
        int n = 0;
        final int length = bytes.length;
        final char[] array = new char[length];
        for (int i = 0; i < length; ++i) {
            final int value = bytes[i] & 0xff;
            // Values below 192 are copied straight through as chars, including 128 to 191.
            if (value < 192) {
                array[n++] = (char) value;
            }
            else if (value < 224) {
                // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                array[n++] = (char) (((char) (value & 0x1f) << 6) | (char) (bytes[++i] & 0x3f));
            }
            else if (i < length - 2) {
                array[n++] = (char) (((char) (value & 0xf) << 12) | (char) (bytes[++i] & 0x3f) << 6 | (char) (bytes[++i] & 0x3f));
            }
        }
        return new String(array, 0, n);
    }

    /**
     * Because the cast to T is erased, any throwable leaves unwrapped. The RuntimeException return
     * type lets callers write "throw rethrow(t)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        try {
            // First decryption layer: these chunks decrypt to the ciphertexts that decryptString
            // later decrypts again with each site's own key.
            final long initKey = Genome.key ^ 0x536a892673d3L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (initKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (initKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[8];
            int stored = 0;
            // two data blocks, read in chunks; after each chunk the next chunk's length is stored as one char
            String data = "";
            int length = data.length();
            int chunkLength = 16;
            int offset = -1;
            boolean secondBlock = false;
            // offset starts at -1 so the first ++offset lands on 0. For example, after a first
            // chunk of chars 0 to 15, char 16 holding 24 makes the next chunk chars 17 to 40, and
            // offset then moves to 41.
            while (true) {
                ++offset;
                final String chunk = data.substring(offset, offset + chunkLength);
                // Each entry is interned, so equal texts share one String instance.
                strings[stored++] = decodeModifiedUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                offset += chunkLength;
                if (offset < length) {
                    chunkLength = data.charAt(offset);
                    continue;
                }
                // After the first block runs out, the loop restarts on the second block with the
                // same fixed first length of 16 and stops when that block ends.
                if (secondBlock) {
                    break;
                }
                data = "";
                length = data.length();
                chunkLength = 16;
                offset = -1;
                secondBlock = true;
            }
            // Both arrays have eight slots, so every slot decryptString can compute must fall
            // within 0 to 7.
            encodedStrings = strings;
            decodedStrings = new String[8];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Its parameters match constantType and the argument layout set up in bootstrap: array holds
     * the first call's boxed index and siteKey. It decrypts once, rebinds the site to a constant
     * that drops the int and long arguments, and returns the value for this first call; later
     * calls skip decryptString entirely.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String value = decryptString(((Integer) array[0]).intValue(), ((Long) array[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, value);
        // The two dropped types match the int and long parameters of stringType, so the rebound
        // target keeps the site's type.
        final Class[] array2 = new Class[-1591897954 ^ -1591897956];
        array2[-824853657 ^ -824853657] = Integer.TYPE;
        array2[-1116476676 ^ -1116476675] = Long.TYPE;
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, array2));
        return value;
    }

    private static String stringSite0(final int index, final long siteKey) {
        // Cell 0 holds this site. A linking failure is stored as well, so every later call
        // rethrows the same LinkageError instead of trying to link again.
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                // The fourth argument is the type that CallSiteCell.site checks the target
                // against, so the invokeExact below with (int, long) returning String matches it
                // exactly.
                linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, siteKey);
        }
        catch (Throwable thrown) {
            // Passes the throwable on unchanged.
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Looks up, in cell 1, a static method of Genome with the bootstrapType shape. Reflective
     * failures are turned into a LinkageError by failure, and get then throws that error on every
     * call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(Genome.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Shape of the call-site factory: Lookup, String and MethodType in, CallSite out.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shape of every string site: int index and long site key in, String out.
     */
    private static MethodType stringType() {
        final Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String stringSite1(final int index, final long siteKey) {
        // Same scheme as stringSite0, in cell 2.
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, siteKey);
        }
        catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite2(final int index, final long siteKey) {
        // Same scheme, in cell 3.
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, siteKey);
        }
        catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite3(final int index, final long siteKey) {
        // Same scheme, in cell 4.
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, siteKey);
        }
        catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static MethodHandle constantHandle() {
        // Cell 5 caches a handle to a static method of constantType shape; failures are stored the
        // same way as in bootstrapHandle.
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(5, MethodHandles.lookup().findStatic(Genome.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(5, null, CallSiteCell.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteCell.keep(5, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, MutableCallSite, String and Object[] in, Object out, matching the array of three
     * leading values plus the collected call arguments in bootstrap.
     */
    private static MethodType constantType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String stringSite4(final int index, final long siteKey) {
        // Same scheme as stringSite0, in cell 6.
        CallSiteCell linked = CallSiteCell.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, siteKey);
        }
        catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite5(final int index, final long siteKey) {
        // Same scheme, in cell 7.
        CallSiteCell linked = CallSiteCell.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, siteKey);
        }
        catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite6(final int index, final long siteKey) {
        // Same scheme, in cell 8.
        CallSiteCell linked = CallSiteCell.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, siteKey);
        }
        catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String stringSite7(final int index, final long siteKey) {
        // Same scheme, in cell 9.
        CallSiteCell linked = CallSiteCell.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, siteKey);
        }
        catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    // holds a linked call site or method handle, or the error raised while linking it
    private static final class CallSiteCell {
        /**
         * Ten slots: 1 and 5 hold method handles, and 0, 2, 3, 4, 6, 7, 8 and 9 hold the eight
         * string sites.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(10);
        final Object value;
        /**
         * Every keep call in this class passes either a value or an error, with the other null.
         */
        final LinkageError error;

        CallSiteCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, so when threads race the first cell stored
         * wins, and each caller gets back that stored cell, which may not be its own.
         */
        static CallSiteCell keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call, so a failed link stays failed.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType. The result must be a CallSite whose target has
         * exactly that type. Errors pass through as they are, and any other throwable is wrapped
         * in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Requires a bootstrap taking a Lookup first and at least two parameters. Its result is
         * passed through identity on the class in arguments[2], which applies invoke's cast or
         * unboxing to that type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Maps reflective exceptions to linkage errors. A cause that is already a LinkageError is
         * returned as it is. IllegalAccess, NoSuchMethod and NoSuchField become the matching
         * Error, and anything else becomes IncompatibleClassChangeError. The inner cause, or the
         * exception itself if it has none, is attached as the cause.
         */
        static LinkageError failure(final ReflectiveOperationException innerException) {
            if (innerException.getCause() instanceof LinkageError) {
                return (LinkageError) innerException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(innerException.getMessage());
            if (innerException instanceof IllegalAccessException) {
                error = new IllegalAccessError(innerException.getMessage());
            }
            if (innerException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(innerException.getMessage());
            }
            if (innerException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(innerException.getMessage());
            }
            error.initCause((innerException.getCause() == null) ? innerException : innerException.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as Genome.rethrow, used so stored or raised errors leave the
         * string sites unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable cause) throws T {
            throw (T) cause;
        }
    }
}
