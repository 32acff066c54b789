/*
 * Gives a farm-animal entity its size, health, speed, AI tasks, drops and bucket interaction, and
 * supplies its sound names from an encrypted string table. Class initialization first derives
 * bootstrapSeed and then decrypts the packed table into decryptedStrings4. The sound methods call
 * decryptSite0 to decryptSite3, and each lazily links a MutableCallSite in its own LinkageCell
 * slot through a bootstrap method of bootstrapCallSite8's type. On a slot's first call, the site's
 * target runs resolveConstant, which decrypts one entry with decodeString and rebinds the site so
 * it returns that string directly. Linking results and link failures are stored once per slot, so
 * later calls reuse them.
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

public class EntitySheep
extends Animal3 {
    /**
     * Derived once at class initialization, with this class passed to Bootstrap3. The static key,
     * every per-site seed and so every decrypted string depend on it. Its declaration sits before
     * the static block, so it is set before that block runs.
     */
    private static final long bootstrapSeed = Bootstrap3.create((long)(0xed8109c80a8dac44L ^ 0x7badcf65eb19bddbL), (long)(0x32190ce17f8ec8d2L ^ 0xf989abec139b2599L), MethodHandles.lookup().lookupClass()).scale((long)(0x4f7b035d93201e8L ^ 0x4f7f6b970bfaa06L));
    /**
     * Maps a thread id to that thread's cipher, key factory and IV triple for decodeString. An
     * entry is added on a thread's first decode and is never removed.
     */
    private static final Map cipherCache10 = new HashMap((int)((long)(-637137681 ^ -637137694)));
    /**
     * First-stage output of the static block, indexed by the index decodeString computes. Each
     * entry is still ciphertext: it is turned back into ISO-8859-1 bytes and decrypted again per
     * call.
     */
    private static final String[] decryptedStrings4;
    /**
     * Fully decoded strings by index. A null slot means that entry has not been decoded yet.
     */
    private static final String[] decodeCache;
    public static boolean disabled;

    // Decrypts the encrypted string table once when the class loads.
    static {
        try {
            // Static-stage key: bootstrapSeed XORed with a fixed mask. Its bytes become the DES
            // key below.
            long key = bootstrapSeed ^ (0x939f5f28b9bc465fL ^ 0x939f305ff9ffe290L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)((long)(-648108998 ^ -648109000));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Key bytes come from the long key. The first byte uses an unsigned right shift alone.
            // Each later byte shifts left by a multiple of i and then unsigned right, which drops
            // the higher bits.
            byte[] keyBytes = new byte[(int)((long)(-826915050 ^ -826915042))];
            keyBytes[0] = (byte) (key >>> (int)((long)(-568268017 ^ -568267977)));
            for (int i = (int)((long)(-376300380 ^ -376300379)); i < (int)((long)(-823171034 ^ -823171026)); ++i) {
                keyBytes[i] = (byte) (key << i * (int)((long)(1783343422 ^ 1783343414)) >>> (int)((long)(-452604686 ^ -452604726)));
            }
            // The same key and a fresh IV array serve every chunk, and doFinal resets the cipher,
            // so each chunk decrypts on its own.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)(-795341265 ^ -795341273))]));
            String[] decrypted = new String[(int)((long)(1682219699 ^ 1682219703))];
            int count = 0;
            // Two encrypted blocks, each a sequence of length-prefixed chunks.
            for (String data : new String[] {"", ""}) {
                int length = data.length();
                // The first chunk's length is fixed here. Each following chunk's length is read
                // from the single char just before that chunk in the data.
                int chunkLength = (int)((long)(266937693 ^ 266937725));
                // Starting at -1 makes the ++ at the loop top land on 0 for the first chunk and
                // later step past each length char. For a first length L: chunk [0, L), length
                // char at L, next chunk from L + 1.
                int offset = -1;
                do {
                    ++offset;
                    String chunk = data.substring(offset, offset + chunkLength);
                    // ISO-8859-1 maps each char from 0 to 255 back to one byte. count runs across
                    // both blocks, so the array must hold the total number of chunks.
                    decrypted[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    offset += chunkLength;
                    if (offset < length) {
                        chunkLength = data.charAt(offset);
                    }
                } while (offset < length);
            }
            // Assigned only after every chunk has decrypted. Any failure jumps to the catch before
            // this point.
            decryptedStrings4 = decrypted;
            // decodeString indexes this array and decryptedStrings4 with the same index, so both
            // must cover every index it can produce.
            decodeCache = new String[(int)((long)(-494405295 ^ -494405291))];
        }
        catch (Throwable throwable) {
            // rethrow lets checked crypto exceptions leave the static block unwrapped. A non-Error
            // escaping class initialization surfaces as ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }

    /**
     * Runs as a call site's first target. arguments holds the call's boxed int id and long seed,
     * in that order, as bootstrapCallSite8 collects them. The decrypted value is also returned for
     * this first call, so the first caller and later callers see the same string.
     */
    private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decodeString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        // Later calls return the decoded string directly.
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
        return value;
    }

    private static PayloadException wrapException16(PayloadException failure) {
        return failure;
    }

    @Override
    protected float getSoundVolume() {
        return 0.4f;
    }

    @Override
    protected Item getDefaultLootTable() {
        return Items.leather;
    }

    @Override
    protected void spawnPages(boolean recentlyHit, int looting) {
        // For example, looting 2 gives 0 to 2 plus 0 to 2, so 0 to 4 leather.
        int leatherCount = this.rand.nextInt(3) + this.rand.nextInt(1 + looting);
        for (int i = 0; i < leatherCount; ++i) {
            this.dropItem(Items.leather, 1);
        }
        // The +1 guarantees at least one piece of meat. With looting 2 the total ranges from 1 to
        // 5.
        int meatCount = this.rand.nextInt(3) + 1 + this.rand.nextInt(1 + looting);
        for (int i = 0; i < meatCount; ++i) {
            // Checked per item, so the burning state at the moment of each drop decides that
            // piece.
            if (this.isBurning()) {
                this.dropItem(Items.cookedBeef, 1);
            } else {
                this.dropItem(Items.rawBeef, 1);
            }
        }
    }

    // Decrypts and caches the string with the given id; the ciphers are cached per thread.
    private static String decodeString(int id, long seed) {
        try {
            // The slot is the id XORed with the masked low bits of seed and with a constant. A
            // given id and seed always pick the same slot, and that slot must fall inside both
            // arrays.
            int index = id ^ (int)(seed & (long)(0xc51c096cb0e218aL ^ 0xc51c096cb0e5e75L)) ^ (int)((long)(-928829942 ^ -928815093));
            if (decodeCache[index] == null) {
                Object[] ciphers;
                try {
                    // A Cipher keeps state between init and doFinal, so each thread gets its own
                    // triple, keyed by its id.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[])cipherCache10.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        cipherCache10.put(threadId, ciphers);
                    }
                }
                catch (Exception exception) {
                    // Provider lookup failures are wrapped unchecked here, and the outer catch
                    // passes them on as they are.
                    throw new RuntimeException("", exception);
                }
                // Key bytes come from seed exactly as the static block builds them from its key,
                // so the per-call seed chooses the second-stage key.
                byte[] keyBytes = new byte[(int)((long)(-1296836459 ^ -1296836451))];
                keyBytes[0] = (byte) (seed >>> (int)((long)(-781950023 ^ -781950079)));
                for (int i = (int)((long)(937114469 ^ 937114468)); i < (int)((long)(-598420143 ^ -598420135)); ++i) {
                    keyBytes[i] = (byte) (seed << i * (int)((long)(-382756854 ^ -382756862)) >>> (int)((long)(986408026 ^ 986408034)));
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(keySpec);
                ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
                // The first-stage string is turned back into its exact bytes with ISO-8859-1
                // before the second decryption.
                byte[] encrypted = decryptedStrings4[index].getBytes("ISO-8859-1");
                decodeCache[index] = bytesToString(((Cipher)ciphers[0]).doFinal(encrypted));
            }
            return decodeCache[index];
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Each task is registered with the int computed in its first argument. Those ints and the
     * avoid-water flag come from constant expressions, so they are the same for every instance.
     */
    public EntitySheep(World flags) {
        super(flags);
        this.setSize(0.9f, 1.3f);
        ((NavigatorHolder)this.getView()).setAvoidWater((boolean)(((long)(-418355435 ^ -418355435) ^ (long)(1578684735 ^ 1578684671)) > (long)(-215004296 ^ -215004227)));
        this.sensor.addTask((int)((long)(-2078001258 ^ -2078001258)), new GoalFloat(this));
        this.sensor.addTask((int)((long)(-730762358 ^ -730762357)), new MoveToPositionTask(this, 2.0));
        this.sensor.addTask((int)((long)(-1184093925 ^ -1184093927)), new BreedAnimalGoal(this, 1.0));
        this.sensor.addTask((int)((long)(1559256584 ^ 1559256587)), new PursueTargetGoal(this, 1.25, Items.wheat, false));
        this.sensor.addTask((int)((long)(-1511175816 ^ -1511175812)), new FollowTargetGoal(this, 1.25));
        this.sensor.addTask((int)((long)(1809306476 ^ 1809306473)), new MoveToPositionGoal(this, 1.0));
        this.sensor.addTask((int)((long)(-1571596078 ^ -1571596076)), new TargetNearestGoal(this, Player.class, 6.0f));
        this.sensor.addTask((int)((long)(1018056679 ^ 1018056672)), new RandomWanderGoal(this));
    }

    @Override
    public EntitySheep findTarget(AgeableMob entity) {
        // Creates a new instance in this entity's world. The argument is not read, so the result
        // does not depend on which mob is passed.
        return new EntitySheep(this.world);
    }

    /**
     * Builds a call site whose first target is the resolver from constantHandle. asCollector packs
     * the call's arguments into the trailing Object[], and insertArguments fixes lookup, the site
     * itself and the name in front. explicitCastArguments then boxes the int and long and casts
     * the Object result, so the target matches methodType exactly, as invokeExact needs.
     */
    private static CallSite bootstrapCallSite8(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = constantHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[(int)((long)(-149116117 ^ -149116120))];
            objectArray[(int)((long)(-742711647 ^ -742711647))] = lookup;
            objectArray[(int)((long)(156751932 ^ 156751933))] = mutableCallSite;
            objectArray[(int)((long)(551597835 ^ 551597833))] = string;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, (int)((long)(299001110 ^ 299001110)), (Object[])objectArray), (MethodType)methodType));
        }
        catch (Exception exception) {
            // The message carries the name and type of the site that failed to link.
            throw new RuntimeException("" + "" + string + "" + methodType.toString(), exception);
        }
        return mutableCallSite;
    }

    @Override
    protected void playStepSound(BlockPos blockPos, Block block) {
        // The string is resolved through slot 0: the first call decrypts through the call site and
        // later calls return the stored constant. The seed mixes a fixed value with bootstrapSeed,
        // so the id and seed only work as the pair written here.
        this.playSound(decryptSite0((int)((long)(1189559895 ^ 1189568711)), 0xd3da833caad5f788L ^ 0xcfaa7d056b7ce91cL ^ (bootstrapSeed ^ (0x496a57e9943f9b76L ^ 0x496a085e1ce1be4aL))), 0.15f, 1.0f);
    }

    @Override
    protected String getHurtSound() {
        // Resolved through slot 4 with its own id and seed pair. The string is decrypted only on
        // the first call.
        return decryptSite2((int)((long)(1802533871 ^ 1802511350)), 0xe54718014b890070L ^ 0xe9655ba34172774fL ^ (bootstrapSeed ^ (0x259ad41842938774L ^ 0x259af4ebcfe6cd69L)));
    }

    @Override
    protected String getDeathSound() {
        // Resolved through slot 5. As in the other sound methods, the id and seed together select
        // and unlock one table entry.
        return decryptSite3((int)((long)(-1703177421 ^ -1703167770)), 0xcd6e45975b6cdf0L ^ 0x2e4507b7e1b3125dL ^ (bootstrapSeed ^ (0x9360200b87e31072L ^ 0x936050c7f4ee8133L)));
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String bytesToString(byte[] bytes) {
        // count is the number of chars written. It can be less than bytes.length, because a
        // multi-byte form yields one char, and only chars[0, count) becomes the string.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // The masked lead byte chooses the form. Below the first threshold it is one char,
            // below the second it joins the next byte, and otherwise it joins the next two bytes.
            if ((value = (int)((long)(-121477537 ^ -121477472)) & bytes[index]) < (int)((long)(402721480 ^ 402721288))) {
                chars[count++] = (char) value;
            } else if (value < (int)((long)(1963947827 ^ 1963947987))) {
                char high = (char)((char)(value & (int)((long)(-1368228545 ^ -1368228576))) << (int)((long)(319506797 ^ 319506795)));
                ++index;
                chars[count++] = (char)(high | (char)(bytes[index] & (int)((long)(444578547 ^ 444578508))));
            } else if (index < length - (int)((long)(-576535963 ^ -576535961))) {
                char high = (char)((char)(value & (int)((long)(-2109936581 ^ -2109936588))) << (int)((long)(1385267738 ^ 1385267734)));
                ++index;
                char middle = (char)(high | (char)(bytes[index] & (int)((long)(-134128661 ^ -134128684))) << (int)((long)(-228439642 ^ -228439648)));
                ++index;
                chars[count++] = (char)(middle | (char)(bytes[index] & (int)((long)(420773091 ^ 420773084))));
            }
            // Moves past the last byte used by whichever branch ran.
            ++index;
        }
        return new String(chars, 0, count);
    }

    @Override
    public float getEyeHeight() {
        // Eye height is the full entity height.
        return this.height;
    }

    @Override
    public boolean canUseItem(Player player) {
        ItemStack itemStack = player.inventory.getCurrentItem();
        if (itemStack != null) {
            if (itemStack.getItem() == Items.bucket) {
                boolean creative = player.abilities.creative;
                if (!creative) {
                    // count is lowered before the check, so a stack of one reaches zero and its
                    // slot is replaced with a milk bucket.
                    int previousSize = itemStack.count;
                    itemStack.count = previousSize - 1;
                    if (previousSize == 1) {
                        player.inventory.setInventorySlotContents(player.inventory.currentItem, new ItemStack(Items.milkBucket));
                        return true;
                    }
                    // For larger stacks the milk bucket goes into the inventory, or is dropped
                    // when no slot takes it. Either way the use counts as handled.
                    if (!player.inventory.addItemStackToInventory(new ItemStack(Items.milkBucket))) {
                        player.dropItem(new ItemStack(Items.milkBucket, 1, 0), false);
                    }
                    return true;
                }
            }
        }
        // Creative players, other items and empty hands fall through to the parent's handling.
        return super.canUseItem(player);
    }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        // Base max health is 10. The speed is the double value of float 0.2f, which is why it
        // carries the extra digits.
        this.getAttribute(Attributes3.maxHealth).setBaseValue(10.0);
        this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.20000000298023224);
    }

    /**
     * The cast to the inferred type parameter is unchecked and erased, so any throwable, checked
     * or not, is thrown as it is. The RuntimeException return type lets callers write throw
     * rethrow(t), although the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Override
    protected String getAmbientSound() {
        String string = EntitySheep.decryptSite1((int)((long)(-350812834 ^ -350797921)), (long)(((0x9ca5ee3614ac9564L ^ 0x9acb4ce7b7a0eab4L) ^ bootstrapSeed ^ 0x71e7df36f6c31ce8L) ^ 0x71e7cd21d20d3cc3L));
        return string;
    }

    private static String decryptSite0(int id, long seed) {
        // Slot 0 of cells stores this site's CallSite or the LinkageError from linking it. keep
        // stores only the first result, so racing threads share one site, and a failed link
        // rethrows the same error on every later call.
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which the String cast and the
            // primitive arguments supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            // Throwables from the target pass through unchanged, checked ones included.
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Looks up the bootstrap method once and keeps it in slot 1, shared by all four sites.
     * Reflective failures are turned into the matching LinkageError so they can be stored like
     * link errors.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(EntitySheep.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, the parameter and return shape of bootstrapCallSite8.
     */
    private static MethodType bootstrapType() {
        Class[] classArray = new Class[(int)((long)(-385757529 ^ -385757532))];
        classArray[(int)((long)(1375326584 ^ 1375326584))] = MethodHandles.Lookup.class;
        classArray[(int)((long)(1285028512 ^ 1285028513))] = String.class;
        classArray[(int)((long)(481841227 ^ 481841225))] = MethodType.class;
        return MethodType.methodType(CallSite.class, (Class[])classArray);
    }

    /**
     * (int, long)String: the type each site is linked with, and the type LinkageCell.site checks
     * its target against.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses slot 2, otherwise linking and invoking as decryptSite0 does, so a link failure here is
     * stored and replayed for this site alone.
     */
    private static String decryptSite1(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Stores in slot 3 a handle to a static method of resolverType. bootstrapCallSite8 installs
     * that handle as each site's first target.
     */
    private static MethodHandle constantHandle() {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, MethodHandles.lookup().findStatic(EntitySheep.class, "", resolverType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(3, null, LinkageCell.failure(error));
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches resolveConstant's parameters: lookup, site, name and the boxed call arguments,
     * returning Object.
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 4 variant of the same lazy link, stored result and exact invoke.
     */
    private static String decryptSite2(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 5 variant, the last of the six cells.
     */
    private static String decryptSite3(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Immutable pair of a linked value or the LinkageError from linking it. cells holds six slots,
     * and each is filled at most once.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells;
        final Object value;
        final LinkageError error;

        /**
         * Replays a stored link failure instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static {
            cells = new AtomicReferenceArray<>(6);
        }

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Calls the bootstrap with lookup, name and type. The result is accepted only if it is a
         * CallSite whose target type equals the requested type in arguments[2]. Errors pass
         * through, and any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object created = bootstrap.invokeWithArguments(arguments);
            if (!(created instanceof CallSite)) {
                throw new ClassCastException();
            }
            if (!((CallSite)created).getTarget().type().equals(arguments[2])) {
                throw new WrongMethodTypeException();
            }
            return created;
            } 
            catch (Error failure) {
                throw failure;
            }
            catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        /**
         * Requires at least two bootstrap parameters with a Lookup first, then invokes the
         * bootstrap. The result goes through an identity handle of the class in arguments[2],
         * which casts it to that type. Failures are wrapped as in site.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType((int)((long)(-152310021 ^ -152310021))) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)((Class)arguments[2])).invoke(bootstrap.invokeWithArguments(arguments));
            } 
            catch (Error failure) {
                throw failure;
            }
            catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * compareAndSet writes only into an empty slot, so the first cell wins. Returning the
         * slot's content rather than the new cell gives every losing thread the winner's result.
         */
        static LinkageCell keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet((int)n, null, new LinkageCell(object, linkageError));
            return cells.get(n);
        }

        /**
         * A LinkageError cause is reused directly. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and
         * anything else becomes IncompatibleClassChangeError. The new error is chained to the
         * original cause, or to the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause((Throwable)(reflectiveOperationException.getCause() != null ? reflectiveOperationException.getCause() : reflectiveOperationException));
            return linkageError;
        }
    }
}
