/*
 * Tracks a player's hunger state (food level capped at 20, saturation, exhaustion and a tick
 * timer) and advances it once per player update, healing or damaging the player by rule. It also
 * stores and restores those four values in a CompoundTag. The tag keys and the game-rule name are
 * not literals: each comes from a siteString method. That method links a call site on first use,
 * decrypts one entry of a string table built by the static initializer, and then pins the result
 * as a constant. Per-method keys mix the shared seed with method constants, so the static
 * initializer must finish before any string lookup.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FoodStats
{
    /**
     * Raised only by addStats, which caps it at the current food level; setSaturationLevel stores
     * any value unchecked.
     */
    private float saturationLevel;
    /**
     * Snapshot of foodLevel taken at the start of each onPlayerUpdate, before any change in that
     * call.
     */
    private int prevFoodLevel;
    /**
     * Starts full at 20. addStats caps it at 20 and onPlayerUpdate floors it at 0, but
     * setFoodLevel and read store values without bounds.
     */
    private int foodLevel = 20;
    /**
     * Per-thread decryption objects keyed by thread id, so each thread reuses its own Cipher
     * instead of sharing one.
     */
    private static final Map decryptCache;
    /**
     * Nine entries produced by the static initializer's first decryption pass; decryptString
     * decrypts an entry again with the caller's key.
     */
    private static final String[] encryptedStrings;
    /**
     * Same length as encryptedStrings, filled lazily by decryptString; a null slot means that
     * entry is not decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Counts update calls toward the 80-call threshold for healing or starvation damage; reset
     * whenever neither branch applies.
     */
    private int foodTickTimer;
    private static boolean assertionsOff;
    /**
     * Computed once in the static initializer; XORed into every per-method key.
     */
    private static final long seed;
    /**
     * Capped at 40 by addExhaustion and spent in units of 4 by onPlayerUpdate.
     */
    private float exhaustion;
    
    public int getPrevFoodLevel() {
        return this.prevFoodLevel;
    }
    
    public void read(final CompoundTag tag) {
        // Per-method key; each siteString call XORs it with its own mask, so the string a site
        // yields depends on both seed and that mask.
        final long key = seed ^ (0x4a0546c983cf182fL ^ 0x4a051455ebaab7a7L);
        try {
            // 99 accepts any numeric tag type
            if (!tag.contains(siteString0(2001501065 ^ 2001499870, 0xe0bb460717534448L ^ 0xd06d63b804662a57L ^ key), 99)) {
                // A missing first key leaves all four fields at their current values.
                return;
            }
            // Only the first key's type is checked, so the remaining three reads rely on the tag
            // having been written with all four values.
            this.foodLevel = tag.getInt(siteString1(-2080811566 ^ -2080810875, 0x2affd1817397691eL ^ 0x1a29f43e60a20701L ^ key));
            this.foodTickTimer = tag.getInt(siteString2(-2005344107 ^ -2005364812, 0xbde33a7b8aa50b2L ^ 0x18caa4e28e5fdcd9L ^ key));
            this.saturationLevel = tag.getFloat(siteString3(1929010233 ^ 1929006899, 0x859dd21db8688f04L ^ 0xda9b3bb01e947f48L ^ key));
            this.exhaustion = tag.getFloat(siteString4(780233821 ^ 780214897, 0xe5277cfb1773d72dL ^ 0xda19707e2847fa4dL ^ key));
        }
        catch (PayloadException exception) {
            throw wrapException(exception);
        }
        if (assertionsOff) {
            throw null;
        }
    }
    
    public void eat(final TimedChanceEffect item, final ItemStack stack) {
        // Forwards the item's intensity and width for this stack as addStats' amount and modifier.
        this.addStats(item.getIntensity(stack), item.getWidth(stack));
    }
    
    public void setFoodLevel(final int foodLevel) {
        this.foodLevel = foodLevel;
    }
    
    public int getFoodLevel() {
        return this.foodLevel;
    }
    
    public FoodStats() {
        this.saturationLevel = 5.0f;
        this.prevFoodLevel = 20;
    }
    
    public void write(final CompoundTag tag) {
        // Write uses its own method constant, so its keys come from separate call sites (cells 6
        // to 9) rather than those read uses.
        final long key = seed ^ (0x8f7083e23f3bdbd9L ^ 0x8f70c185024b48ecL);
        tag.putInt(siteString5(994266386 ^ 994271135, 0xe6af3c44fcd9b5fbL ^ 0xe4e5abb5341d7880L ^ key), this.foodLevel);
        tag.putInt(siteString6(1775680829 ^ 1775670734, 0xdd3cdc47da79e2ecL ^ 0x8f5ca2cd94ca15ecL ^ key), this.foodTickTimer);
        tag.putFloat(siteString7(-1539494118 ^ -1539492784, 0xdeb8f10318bec0bdL ^ 0xdc5f888e7aa60405L ^ key), this.saturationLevel);
        tag.putFloat(siteString8(-1040074627 ^ -1040078956, 0xe3ff7fce56215a85L ^ 0x82774afb334b1a9cL ^ key), this.exhaustion);
    }
    
    private static PayloadException wrapException(final PayloadException exception) {
        // Returns the argument unchanged, so the catch blocks rethrow the original exception.
        return exception;
    }
    
    /**
     * First-call target of a string site: decrypts the string, rebinds the site to a constant, and
     * returns the string. The arguments array holds the int and long that the site's caller
     * passed, packed by bootstrapCallSite.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String name, final Object[] arguments) {
        final String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, value);
        final Class[] array = new Class[2];
        array[0] = Integer.TYPE;
        array[1] = Long.TYPE;
        // Dropping two leading parameters turns the constant handle into type (int,long)String,
        // matching the site. Later invokeExact calls therefore return the cached string without
        // decrypting again.
        callSite.setTarget(MethodHandles.dropArguments(constant, 0, array));
        // Returned as well so the triggering call still gets its string.
        return value;
    }
    
    public float getSaturationLevel() {
        return this.saturationLevel;
    }
    
    /**
     * Builds a MutableCallSite of the requested type whose initial target runs bootstrapConstant
     * with this lookup, the site itself and the name bound in front.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String methodName, final MethodType methodType) {
        final MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            // parameterCount is 2 for the (int,long) site type, so the collector packs both into
            // the trailing Object[].
            final MethodHandle bootstrap = constantBootstrapMethod().asCollector(Object[].class, methodType.parameterCount());
            final Object[] array = new Object[3];
            array[0] = lookup;
            array[1] = callSite;
            array[2] = methodName;
            // Prepending lookup, site and name leaves Object[] as the only open parameter.
            final MethodHandle methodHandle = MethodHandles.insertArguments(bootstrap, 0, array);
            // Casts the generic Object-returning handle to the site's exact type so invokeExact in
            // the siteString methods matches it.
            callSite.setTarget(MethodHandles.explicitCastArguments(methodHandle, methodType));
        }
        catch (Exception ex) {
            throw new RuntimeException("" + "" + methodName + "" + methodType.toString(), ex);
        }
        if (assertionsOff) {
            throw null;
        }
        return callSite;
    }
    
    public void addStats(final int amount, final float modifier) {
        // Example: food 18 plus amount 4 gives min(22, 20) = 20.
        this.foodLevel = Math.min(amount + this.foodLevel, 20);
        // Uses the already-updated food level as the cap. Continuing the example with saturation 2
        // and modifier 0.3 gives min(2 + 2.4, 20) = 4.4.
        this.saturationLevel = Math.min(this.saturationLevel + amount * modifier * 2.0f, this.foodLevel);
    }
    
    public void setSaturationLevel(final float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }
    
    /**
     * Decodes a UTF-8-style byte sequence into chars, one char per one-, two- or three-byte group.
     */
    private static String decodeBytes(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            // Masks to 0..255 because Java bytes are signed.
            final int value = 0xFF & bytes[index];
            // Values below 192 map straight to a char, including continuation bytes 128..191 that
            // appear without a lead byte.
            if (value < 192) {
                chars[count++] = (char)value;
                if (assertionsOff) {
                    throw null;
                }
            }
            else if (value < 224) {
                // Two-byte group: for example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                chars[count++] = (char)((value & 0x1F) << 6 | (bytes[++index] & 0x3F));
                if (assertionsOff) {
                    throw null;
                }
            }
            else if (index < length - 2) {
                chars[count++] = (char)((value & 0xF) << 12 | (bytes[++index] & 0x3F) << 6 | (bytes[++index] & 0x3F));
            }
            ++index;
            if (assertionsOff) {
                throw null;
            }
        }
        // count can be smaller than the byte length, so only the filled prefix is used.
        return new String(chars, 0, count);
    }
    
    public void onPlayerUpdate(final Player player) {
        // Mixed with its own constant; only siteString9 in this method uses it.
        final long key = seed ^ (0x4684c379343aeb1dL ^ 0x4684b939bfa70b39L);
        final int flow = Flags.get();
        final Difficulty difficulty = player.world.getDifficulty();
        // Recorded before the flag check so prevFoodLevel updates even on the early-return path.
        this.prevFoodLevel = this.foodLevel;
        if (flow != 0) {
            // a set flow flag skips the whole update and only resets the tick timer
            this.foodTickTimer = 0;
            return;
        }
        // At most one 4-point unit is spent per call, so exhaustion 40 takes ten calls to drain
        // below 4.
        if (this.exhaustion > 4.0f) {
            this.exhaustion -= 4.0f;
            if (this.saturationLevel > 0.0f) {
                this.saturationLevel = Math.max(this.saturationLevel - 1.0f, 0.0f);
            }
            else if (difficulty != Difficulty.PEACEFUL) {
                this.foodLevel = Math.max(this.foodLevel - 1, 0);
            }
        }
        // Boolean game rule whose name comes from a decrypted site string.
        final boolean regeneration = player.world.getGameRules().getBoolean(siteString9(-890034355 ^ -890041555, 0x1f8e0b22389714a2L ^ 0x654bf2c81da99427L ^ key));
        // Healing needs the rule on, food at least 18 and the player reporting it should heal.
        if (regeneration && this.foodLevel >= 18 && player.shouldHeal()) {
            ++this.foodTickTimer;
            if (this.foodTickTimer >= 80) {
                player.heal(1.0f);
                // Each heal adds 3 exhaustion, which later drains saturation or food through the
                // branch above.
                this.addExhaustion(3.0f);
                this.foodTickTimer = 0;
            }
        }
        else if (this.foodLevel <= 0) {
            ++this.foodTickTimer;
            if (this.foodTickTimer >= 80) {
                // Damage rules: any difficulty if health exceeds 10, always on hard, and on normal
                // while health exceeds 1. Example: easy with health exactly 10 takes no damage,
                // and normal with health 1 takes none.
                if (player.getHealth() > 10.0f || difficulty == Difficulty.HARD || (player.getHealth() > 1.0f && difficulty == Difficulty.NORMAL)) {
                    player.attackEntityFrom(ExprNode.absolutePiercing, 1.0f);
                }
                this.foodTickTimer = 0;
            }
        }
        else {
            // Timer restarts when neither healing nor starving applies, so progress never carries
            // between the two states.
            this.foodTickTimer = 0;
        }
    }
    
    public boolean needsFood() {
        try {
            // True for any level below 20, including negative values stored through setFoodLevel
            // or read.
            if (this.foodLevel < 20) {
                if (assertionsOff) {
                    throw null;
                }
                return true;
            }
        }
        catch (PayloadException exception) {
            throw wrapException(exception);
        }
        return false;
    }
    
    public void addExhaustion(final float amount) {
        // Example: 38 plus 3 is capped to 40.
        this.exhaustion = Math.min(this.exhaustion + amount, 40.0f);
    }
    
    // loads the encrypted string table, stored as length-prefixed DES blocks
    static {
        // Must run first because every key below and in the instance methods is derived from seed.
        seed = Bootstrap3.create(0xe0d8e63d1c3963eL ^ 0x540bb31e16be9279L, 0x4cdd6d90a3f5edc9L ^ 0xdb80b83ddfe0b2eL, MethodHandles.lookup().lookupClass()).scale(0xb67b0de19407b82bL ^ 0xb67b46ef7d532f2bL);
        try {
            decryptCache = new HashMap<>(13);
            final long key = seed ^ (0x11527d336f4302b0L ^ 0x115202c42a261ab6L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Key bytes are taken most significant first. Byte i is (key << 8i) >>> 56, so
            // 0x0102030405060708 yields 01, 02, 03, 04, 05, 06, 07, 08.
            keyBytes[0] = (byte)(key >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
                keyBytes[keyIndex] = (byte)(key << keyIndex * 8 >>> 56);
                ++keyIndex;
                if (assertionsOff) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // count grows by one per chunk across both passes, so the combined chunk count must
            // not exceed nine.
            final String[] strings = new String[9];
            int count = 0;
            String data = "";
            int length = data.length();
            // The first chunk of a pass has a fixed length (32 here, 40 in the second pass). Each
            // later chunk is preceded by one char holding its length.
            int chunkLength = 32;
            int index = -1;
            boolean secondPass = false;
            while (true) {
                ++index;
                // index begins one before the chunk because the loop pre-increments it. After a
                // chunk, index points at the next length char, and the increment skips it.
                final String chunk = data.substring(index, index + chunkLength);
                if (assertionsOff) {
                    throw null;
                }
                // Interned, then stored as the inner ciphertext that decryptString decrypts again.
                strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                index += chunkLength;
                // Remaining data means another length char follows; otherwise the pass ends.
                if (index < length) {
                    chunkLength = data.charAt(index);
                    continue;
                }
                if (secondPass) {
                    break;
                }
                // Second pass: same layout, starting over with a 40-char first chunk.
                data = "";
                length = data.length();
                chunkLength = 40;
                index = -1;
                secondPass = true;
            }
            encryptedStrings = strings;
            decryptedStrings = new String[9];
        }
        catch (Throwable thrown) {
            // Rethrows the original throwable unchanged; class initialization then fails.
            throw rethrowUnchecked(thrown);
        }
    }
    
    /**
     * Returns the string at a slot derived from id and key, decrypting and caching it on first
     * request.
     */
    private static String decryptString(final int id, final long key) {
        try {
            // Mixes id with the low 15 bits of key and a constant; callers' id and key pairs must
            // land in 0..8.
            final int index = id ^ (int)(key & 0x7FFF) ^ 0x6510;
            if (FoodStats.decryptedStrings[index] == null) {
                Object[] cache;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    cache = (Object[])FoodStats.decryptCache.get(threadId);
                    if (cache == null) {
                        cache = new Object[3];
                        // Cipher instances are not thread-safe, hence one set per thread.
                        cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1] = SecretKeyFactory.getInstance("DES");
                        cache[2] = new IvParameterSpec(new byte[8]);
                        FoodStats.decryptCache.put(threadId, cache);
                    }
                }
                catch (Exception exception) {
                    throw new RuntimeException("", exception);
                }
                if (assertionsOff) {
                    throw null;
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                int keyIndex = 1;
                while (keyIndex < 8) {
                    keyBytes[keyIndex] = (byte)(key << keyIndex * 8 >>> 56);
                    ++keyIndex;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)cache[1]).generateSecret(spec);
                ((Cipher)cache[0]).init(2, secretKey, (IvParameterSpec)cache[2]);
                final byte[] bytes = FoodStats.encryptedStrings[index].getBytes("ISO-8859-1");
                // Cached by slot, so later requests for the same slot return without decrypting.
                FoodStats.decryptedStrings[index] = decodeBytes(((Cipher)cache[0]).doFinal(bytes));
            }
            return FoodStats.decryptedStrings[index];
        }
        catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }
    
    /**
     * Returns one constant string. The call site is linked once and kept in cell 0; its target
     * decrypts on the first call and is a constant afterwards.
     */
    private static String siteString0(final int key, final long mask) {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
        CallSiteLinkage instance;
        if (cell != null) {
            instance = cell;
        }
        else {
            try {
                // Links through the handle from bootstrapMethod with type (int,long)String;
                // compareAndSet in keep makes racing threads share one site.
                instance = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                // A linkage failure is stored, so every later call rethrows the same error instead
                // of retrying.
                instance = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target's type to be exactly (int,long)String, which
            // CallSiteLinkage.site has checked.
            return (String)((CallSite)instance.get()).getTarget().invokeExact(key, mask);
        }
        catch (Throwable thrown) {
            // Rethrows whatever the target threw without wrapping.
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Resolves a static method of this class with type (Lookup,String,MethodType)CallSite and
     * caches the handle, or its failure, in cell 1.
     */
    private static MethodHandle bootstrapMethod() {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(1);
        CallSiteLinkage linkage;
        if (cell != null) {
            linkage = cell;
        }
        else {
            try {
                final MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkage = CallSiteLinkage.keep(1, lookup.findStatic(FoodStats.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective exceptions become the matching LinkageError so they can be stored in
                // the cell.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }
    
    /**
     * Same shape as bootstrapCallSite's parameters and return type.
     */
    private static MethodType bootstrapType() {
        final Class[] array = new Class[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }
    
    /**
     * Type of every string site: two parameters, int then long, returning String.
     */
    private static MethodType stringSiteType() {
        final Class[] array = new Class[2];
        array[0] = Integer.TYPE;
        array[1] = Long.TYPE;
        return MethodType.methodType(String.class, array);
    }
    
    /**
     * Same pattern as siteString0, cached in cell 2.
     */
    private static String siteString1(final int key, final long mask) {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(2);
        CallSiteLinkage instance;
        if (cell != null) {
            instance = cell;
        }
        else {
            try {
                instance = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                instance = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)instance.get()).getTarget().invokeExact(key, mask);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern, cell 3.
     */
    private static String siteString2(final int key, final long mask) {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(3);
        CallSiteLinkage instance;
        if (cell != null) {
            instance = cell;
        }
        else {
            try {
                instance = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                instance = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)instance.get()).getTarget().invokeExact(key, mask);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern, cell 4.
     */
    private static String siteString3(final int key, final long mask) {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(4);
        CallSiteLinkage instance;
        if (cell != null) {
            instance = cell;
        }
        else {
            try {
                instance = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                instance = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)instance.get()).getTarget().invokeExact(key, mask);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern, cell 5.
     */
    private static String siteString4(final int key, final long mask) {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(5);
        CallSiteLinkage instance;
        if (cell != null) {
            instance = cell;
        }
        else {
            try {
                instance = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                instance = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)instance.get()).getTarget().invokeExact(key, mask);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern, cell 6.
     */
    private static String siteString5(final int key, final long mask) {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(6);
        CallSiteLinkage instance;
        if (cell != null) {
            instance = cell;
        }
        else {
            try {
                instance = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                instance = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)instance.get()).getTarget().invokeExact(key, mask);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern, cell 7.
     */
    private static String siteString6(final int key, final long mask) {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(7);
        CallSiteLinkage instance;
        if (cell != null) {
            instance = cell;
        }
        else {
            try {
                instance = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                instance = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)instance.get()).getTarget().invokeExact(key, mask);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern, cell 8.
     */
    private static String siteString7(final int key, final long mask) {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(8);
        CallSiteLinkage instance;
        if (cell != null) {
            instance = cell;
        }
        else {
            try {
                instance = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                instance = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)instance.get()).getTarget().invokeExact(key, mask);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Same pattern, cell 9.
     */
    private static String siteString8(final int key, final long mask) {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(9);
        CallSiteLinkage instance;
        if (cell != null) {
            instance = cell;
        }
        else {
            try {
                instance = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                instance = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)instance.get()).getTarget().invokeExact(key, mask);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Resolves a static method with bootstrapConstant's signature and caches it in cell 10;
     * bootstrapCallSite calls it on each site it builds.
     */
    private static MethodHandle constantBootstrapMethod() {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(10);
        CallSiteLinkage linkage;
        if (cell != null) {
            linkage = cell;
        }
        else {
            try {
                final MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkage = CallSiteLinkage.keep(10, lookup.findStatic(FoodStats.class, "", constantSiteType()), null);
            }
            catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }
    
    /**
     * Matches bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning Object.
     */
    private static MethodType constantSiteType() {
        final Class[] array = new Class[4];
        array[0] = MethodHandles.Lookup.class;
        array[1] = MutableCallSite.class;
        array[2] = String.class;
        array[3] = Object[].class;
        return MethodType.methodType(Object.class, array);
    }
    
    /**
     * Same pattern, cell 11; supplies the game-rule name for onPlayerUpdate.
     */
    private static String siteString9(final int key, final long mask) {
        final CallSiteLinkage cell = CallSiteLinkage.cells.get(11);
        CallSiteLinkage instance;
        if (cell != null) {
            instance = cell;
        }
        else {
            try {
                instance = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                instance = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)instance.get()).getTarget().invokeExact(key, mask);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * T is inferred as an unchecked type at call sites, so checked throwables pass out undeclared.
     * It never returns; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * Write-once holder for a linked value or the LinkageError raised while linking. Instances
     * live in the shared cells array, one slot per site or handle.
     */
    private static final class CallSiteLinkage
    {
        /**
         * Twelve slots: indexes 0 and 2 to 9 and 11 for string sites, 1 for bootstrapMethod, 10
         * for constantBootstrapMethod.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            // Only the first writer fills a slot; losers read back the winner's entry, so all
            // threads see one result.
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                // A stored failure is rethrown on every access.
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes a bootstrap method and accepts only a CallSite whose target type equals the
         * requested type in arguments[2].
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    // Arguments arrive as lookup, name, type, so index 2 holds the MethodType.
                    if (((CallSite)made).getTarget().type().equals(arguments[2])) {
                        return made;
                    }
                    throw new WrongMethodTypeException();
                }
                else {
                    throw new ClassCastException();
                }
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                // Non-Error throwables are wrapped, as the JVM does for failing bootstrap methods.
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Requires at least two parameters with Lookup first before invoking.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passes the result through an identity handle for the class in arguments[2],
                // converting the value to that type.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException thrown) {
            // An existing LinkageError cause is returned as is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            // Later checks override earlier ones. For example, NoSuchMethodException ends as
            // NoSuchMethodError, and unmatched types stay IncompatibleClassChangeError.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Chains the deepest known cause so the stack trace is kept.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
        
        static {
            // Size must cover the highest cell index used above, 11.
            cells = new AtomicReferenceArray<>(12);
        }
    }
}
