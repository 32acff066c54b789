/*
 * Defines a silent mob that never despawns and works out its sound names and NBT keys at run time
 * from an encrypted string table instead of writing them as literals. The static initializer
 * decrypts a packed table into encryptedStrings, so it must finish before any string is looked up.
 * Each sound or NBT method calls a stringSiteN helper with an int and long pair. The helper builds
 * a MutableCallSite through bootstrap once and caches it in a fixed LinkageCache slot. The site's
 * first call goes through constantBootstrap and decryptString, then rebinds to a constant, so
 * later calls skip decryption.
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

/**
 * A mob with arthropod type, 8 health and no loot table. On the server it ages and dies after 2400
 * counted updates. On the client it only emits portal particles.
 */
public class EntityXpOrb extends Animal2
{
    /**
     * Base value for every DES key in this class. Each call site XORs it with its own constants to
     * form the long passed to decryptString, and the static block XORs it to form the table key.
     */
    private static final long cipherKey = Bootstrap3.forClass(0xC27702286AE8E935L ^ 0x1C739B739FB5D209L, 0x7313548665BE9B4AL ^ 0xECAC321B4CDC9C23L, MethodHandles.lookup().lookupClass()).derive(0x3E0267174B726D8AL ^ 0x3E02B9D25F2E455CL);
    /**
     * Counts server updates while isNoDespawnRequired is false; saved to and restored from NBT so
     * age survives reloads.
     */
    private int ticks;
    /**
     * Saved to and loaded from NBT and exposed by accessors; onLivingUpdate does not read it.
     */
    private boolean persistent;
    // Per-thread cipher, key factory and IV used by decryptString
    private static final Map cipherCache = new HashMap<>(13);
    /**
     * Holds the output of the first decryption layer, one entry per string. Each entry is itself
     * ciphertext for decryptString, read back as ISO-8859-1 bytes.
     */
    private static final String[] encryptedStrings;
    /**
     * Memo slots parallel to encryptedStrings, null until decryptString fills an index on its
     * first lookup.
     */
    private static final String[] decodedStrings;

    @Override
    protected String getHurtSound() {
        // The int and long together select the table index and the DES key; the long folds in
        // cipherKey, so the key is never a plain constant in the call.
        return stringSite2((int)(long)1455896184 ^ 1455889130, 0x38490653B4E51B2FL ^ 0x2152636B32E20324L ^ (EntityXpOrb.cipherKey ^ 0x1DD14AC1E0BD6172L ^ 0x1DD17AB40A6D9916L));
    }

    @Override
    public MobType getMobType() {
        return MobType.ARTHROPOD;
    }

    /**
     * Registers movement goals at priorities 1 to 8 and two target tasks; the first argument of
     * addTask is the priority.
     */
    public EntityXpOrb(final World world) {
        super(world);
        this.experienceValue = 3;
        this.setSize(0.4f, 0.3f);
        this.tasks.addTask(1, new GoalFloat(this));
        this.tasks.addTask(2, new GoalWander(this, Player.class, 1.0, false));
        this.tasks.addTask(3, new MoveToPositionGoal(this, 1.0));
        this.tasks.addTask(7, new TargetNearestGoal(this, Player.class, 8.0f));
        this.tasks.addTask(8, new RandomWanderGoal(this));
        this.targetTasks.addTask(1, new GoalDefendVillage(this, true, new Class[0]));
        this.targetTasks.addTask(2, new TargetSearchTask(this, Player.class, true));
    }

    @Override
    protected boolean canDespawn() {
        return false;
    }

    public void setPersistent(final boolean flag) {
        this.persistent = flag;
    }

    public boolean getPersistent() {
        return this.persistent;
    }

    protected void applyBonuses(final BlockPos blockposition, final Block block) {
        // Plays a quiet step sound at volume 0.15 and pitch 1.0; the position and block arguments
        // are ignored.
        this.playSound(stringSite1((int)(long)-1442355787 ^ -1442357904, 0x3EE4CB4CCD4F59FFL ^ 0x492996C8400550B7L ^ (EntityXpOrb.cipherKey ^ 0xA1A47D1D57737FA8L ^ 0xA1A400C811B382DBL)), 0.15f, 1.0f);
    }

    @Override
    public void readEntityFromNBT(final CompoundTag nbttagcompound) {
        super.readEntityFromNBT(nbttagcompound);
        // Reads the values under keys decrypted at run time. They must match the keys written in
        // writeEntityToNBT, or a saved age and flag load as the tag's defaults.
        this.ticks = nbttagcompound.getInt(stringSite3((int)(long)179260802 ^ 179254991, 0x3F14B2005980B52AL ^ 0x2278C0D55D3A437L ^ (EntityXpOrb.cipherKey ^ 0xD720D1BA4E9E3881L ^ 0xD720954384869E2DL)));
        this.persistent = nbttagcompound.getBoolean(stringSite4((int)(long)-924224162 ^ -924236513, 0xF5784C2AA26A45C9L ^ 0xBC0BF33F2C5D9FDEL ^ (EntityXpOrb.cipherKey ^ 0xD720D1BA4E9E3881L ^ 0xD720954384869E2DL)));
    }

    @Override
    public void writeEntityToNBT(final CompoundTag nbttagcompound) {
        super.writeEntityToNBT(nbttagcompound);
        // Writes age and flag so readEntityFromNBT can restore them; the super call first lets the
        // parent store its own fields.
        nbttagcompound.setInt(stringSite6((int)(long)-1951444245 ^ -1951442141, 0x1FDB2F2B7F4ED393L ^ 0x57C60791BC9EF9C5L ^ (EntityXpOrb.cipherKey ^ 0x1390F26F85B4FAD9L ^ 0x1390E8D0CC4295BEL)), this.ticks);
        nbttagcompound.setBoolean(stringSite7((int)(long)-1760374004 ^ -1760390274, 0x75EBD5B3FCC37F93L ^ 0x586E5A7B474D1C7EL ^ (EntityXpOrb.cipherKey ^ 0x1390F26F85B4FAD9L ^ 0x1390E8D0CC4295BEL)), this.persistent);
    }

    @Override
    public void onLivingUpdate() {
        super.onLivingUpdate();
        // The client only shows particles; the server ages the entity and removes it after 2400 ticks
        if (this.world.isRemote) {
            // Each client tick spawns two particles within half a width of the centre horizontally
            // and anywhere up the height. Their x and z velocity is in [-1, 1) and their y
            // velocity in (-1, 0], so they drift downward.
            for (int i = 0; i < 2; ++i) {
                this.world.spawnParticle(ParticleType.PORTAL, this.posX + (this.random.nextDouble() - 0.5) * this.width, this.posY + this.random.nextDouble() * this.height, this.posZ + (this.random.nextDouble() - 0.5) * this.width, (this.random.nextDouble() - 0.5) * 2.0, -this.random.nextDouble(), (this.random.nextDouble() - 0.5) * 2.0, new int[0]);
            }
            return;
        }
        // Ageing is skipped while isNoDespawnRequired is true, so such an entity never reaches the
        // limit.
        if (!this.isNoDespawnRequired()) {
            ++this.ticks;
        }
        // Uses >= so a saved ticks value already past 2400 kills the entity on its first server
        // update after loading.
        if (this.ticks >= 2400) {
            this.setDead();
        }
    }

    @Override
    protected String getDeathSound() {
        return stringSite5((int)(long)-359244691 ^ -359256598, 0x448B8164889590F0L ^ 0x636BAC1DB040E486L ^ (EntityXpOrb.cipherKey ^ 0xD2F8CFF08890B5DFL ^ 0xD2F89D5E3583FCD1L));
    }

    @Override
    protected String getAmbientSound() {
        return stringSite0((int)(long)-911663536 ^ -911665645, 0x7FCF4D915F309383L ^ 0x149C513E01A04569L ^ (EntityXpOrb.cipherKey ^ 0x28C0317FD7488E3EL ^ 0x28C033EE94231C6CL));
    }

    @Override
    public boolean isSilent() {
        // Always silent, so the sound getters supply names but nothing is heard from ambient, hurt
        // or death calls that check this flag.
        return true;
    }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        this.getAttribute(Attributes3.maxHealth).setBaseValue(8.0);
        this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.25);
        this.getAttribute(Attributes3.attackDamage).setBaseValue(2.0);
    }

    @Override
    public boolean getCanSpawnHere() {
        // Spawning also needs no player within 5.0 of the spawn point, on top of the parent's
        // checks.
        return super.getCanSpawnHere() && this.world.getClosestPlayer(this, 5.0) == null;
    }

    public float getWalkSpeed() {
        return 0.1f;
    }

    @Override
    protected Item getDefaultLootTable() {
        return null;
    }

    @Override
    public void onUpdate() {
        // Copies head yaw to body yaw before the parent update, so the body turns with the head
        // during that tick.
        this.bodyYaw = this.yaw;
        super.onUpdate();
    }

    // Decodes bytes in a modified UTF-8 form (one, two or three bytes per char)
    private static String decodeBytes(final byte[] array) {
        // n counts chars written; the char buffer is sized to the byte count because each char
        // takes at least one byte. Example: bytes 0xC3 0xA9 take the two-byte branch, (0xC3 & 31)
        // << 6 = 192 plus 0xA9 & 63 = 41, giving char 233.
        int n = 0;
        final int length = array.length;
        final char[] array2 = new char[length];
        for (int i = 0; i < length; ++i) {
            final int index = 0xFF & array[i];
            // Bytes below 192 are copied unchanged, including a stray continuation byte in
            // 128..191.
            if (index < 192) {
                array2[n++] = (char)index;
            }
            else if (index < 224) {
                final char high = (char)((index & 31) << 6);
                ++i;
                array2[n++] = (char)(high | (array[i] & 63));
            }
            else if (i < length - 2) {
                char c = (char)((index & 15) << 12);
                ++i;
                c = (char)(c | (array[i] & 63) << 6);
                ++i;
                c = (char)(c | (array[i] & 63));
                array2[n++] = c;
            }
        }
        return new String(array2, 0, n);
    }

    /**
     * Slot 1 holds this site. The first caller links it through siteBootstrapHandle. A
     * LinkageError is cached in the slot, so every later call rethrows the same error. invokeExact
     * needs the exact (int, long) String type that stringType returns.
     */
    private static String stringSite0(final int i, final long j) {
        LinkageCache linkageCache = LinkageCache.cells.get(1);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(1, LinkageCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkageCache = LinkageCache.keep(1, null, error);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(i, j);
        }
        catch (Throwable t) {
            // Any throwable from the target, checked or not, is rethrown unchanged through pass.
            throw LinkageCache.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using slot 4.
     */
    private static String stringSite2(final int n, final long n2) {
        LinkageCache linkageCache = LinkageCache.cells.get(4);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(4, LinkageCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkageCache = LinkageCache.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCache.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using slot 8.
     */
    private static String stringSite6(final int i, final long j) {
        LinkageCache linkageCache = LinkageCache.cells.get(8);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(8, LinkageCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkageCache = LinkageCache.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(i, j);
        }
        catch (Throwable t) {
            throw LinkageCache.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using slot 3.
     */
    private static String stringSite1(final int n, final long n2) {
        LinkageCache linkageCache = LinkageCache.cells.get(3);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(3, LinkageCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkageCache = LinkageCache.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCache.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using slot 7.
     */
    private static String stringSite5(final int i, final long j) {
        LinkageCache linkageCache = LinkageCache.cells.get(7);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(7, LinkageCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkageCache = LinkageCache.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(i, j);
        }
        catch (Throwable t) {
            throw LinkageCache.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using slot 5.
     */
    private static String stringSite3(final int i, final long j) {
        LinkageCache linkageCache = LinkageCache.cells.get(5);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(5, LinkageCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkageCache = LinkageCache.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(i, j);
        }
        catch (Throwable t) {
            throw LinkageCache.pass(t);
        }
    }

    /**
     * Same pattern as stringSite0, using slot 9.
     */
    private static String stringSite7(final int i, final long j) {
        LinkageCache linkageCache = LinkageCache.cells.get(9);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(9, LinkageCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkageCache = LinkageCache.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(i, j);
        }
        catch (Throwable t) {
            throw LinkageCache.pass(t);
        }
    }

    /**
     * The cast to T is erased, so any throwable, checked ones included, leaves without wrapping.
     * The return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    // Decrypts the packed string table: two segments of length-prefixed DES chunks
    static {
        try {
            // Table key: the base key XORed with a fixed mask.
            final long key = EntityXpOrb.cipherKey ^ (0x69FBA16FD8E709F4L ^ 0x69FBE6A879891EBAL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the long into eight big-endian bytes. Shifting left by i*8 and then right by
            // 56 isolates byte i; for example, 0x0102030405060708 gives 01 through 08.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            // CBC with an all-zero IV and PKCS5 padding; decryptString uses the same settings with
            // per-string keys.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] decrypted = new String[8];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            // The first chunk is 24 chars long. Each later chunk's length is the single char that
            // follows the previous chunk.
            int chunkLength = 24;
            // Starts at -1 because the loop increments first. Example: chunk 0..24, then index 24
            // holds the next length, and ++index starts that chunk at 25.
            int index = -1;
            boolean secondPart = false;
            while (true) {
                ++index;
                final String chunk = data.substring(index, index + chunkLength);
                // Each chunk is decrypted, decoded to chars and interned into the next slot. Both
                // segments together must fit the 8 slots.
                decrypted[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((index += chunkLength) < dataLength) {
                    chunkLength = data.charAt(index);
                    continue;
                }
                // When the first segment runs out, the block resets position and length for the
                // second segment; after the second, it stops.
                if (secondPart) {
                    break;
                }
                data = "";
                dataLength = data.length();
                chunkLength = 24;
                index = -1;
                secondPart = true;
            }
            encryptedStrings = decrypted;
            decodedStrings = new String[8];
        }
        catch (Throwable t) {
            // A failure here leaves the class uninitialised, so the entity cannot be used at all.
            throw rethrow(t);
        }
    }

    private static String stringSite4(final int i, final long j) {
        LinkageCache linkageCache = LinkageCache.cells.get(6);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(6, LinkageCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkageCache = LinkageCache.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(i, j);
        }
        catch (Throwable t) {
            throw LinkageCache.pass(t);
        }
    }

    /**
     * The site's initial target is constantBootstrap. Its arguments are gathered into an Object[]
     * of parameterCount length (two: the boxed int and long), with lookup, site and name bound in
     * front. explicitCastArguments then restores the site's exact (int, long) String type, which
     * LinkageCache.site checks.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle asCollector = constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = mutableCallSite;
            arguments[2] = s;
            asCollector = MethodHandles.insertArguments(asCollector, 0, arguments);
            asCollector = MethodHandles.explicitCastArguments(asCollector, methodType);
            mutableCallSite.setTarget(asCollector);
        }
        catch (Exception cause) {
            // Wraps any setup failure with the site name and type in its message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(methodType.toString()).toString(), cause);
        }
        return mutableCallSite;
    }

    /**
     * Slot 0 caches the handle to constantBootstrap. A lookup failure is turned into a
     * LinkageError by failure and cached, so later calls fail the same way.
     */
    private static MethodHandle constantBootstrapHandle() {
        LinkageCache linkageCache = LinkageCache.cells.get(0);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(0, MethodHandles.lookup().findStatic(EntityXpOrb.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkageCache = LinkageCache.keep(0, null, LinkageCache.failure(ex));
            }
            catch (LinkageError error) {
                linkageCache = LinkageCache.keep(0, null, error);
            }
        }
        return (MethodHandle)linkageCache.get();
    }

    /**
     * Must match constantBootstrap's parameters exactly for findStatic to resolve.
     */
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * Runs once per call site. It decrypts the string, then swaps the site's target for a constant
     * that ignores the int and long, so later calls return this same String directly. It returns
     * the value for the current call too.
     */
    private static Object constantBootstrap(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decrypted = decryptString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, decrypted);
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return decrypted;
    }

    private static String decryptString(final int n, final long n2) {
        try {
            // Derives the table index from both arguments; the result must fall in 0..7 for the
            // arrays.
            final int index = n ^ (int)(n2 & (0x635D7EAF1B1B9F54L ^ 0x635D7EAF1B1BE0ABL)) ^ (44244526 ^ 44247459);
            if (EntityXpOrb.decodedStrings[index] == null) {
                Object[] cached;
                try {
                    // Cipher objects are cached per thread id, so each thread reuses its own
                    // cipher, key factory and IV.
                    final Long threadId = Thread.currentThread().getId();
                    cached = (Object[])EntityXpOrb.cipherCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        EntityXpOrb.cipherCache.put(threadId, cached);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                final byte[] keyBytes = new byte[8];
                // Same big-endian byte split as in the static block, applied to the long argument.
                keyBytes[0] = (byte)(n2 >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(n2 << i * 8 >>> 56);
                }
                // Re-initialised on every miss because each index uses its own key.
                final SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher)cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cached[2]);
                final byte[] bytes = EntityXpOrb.encryptedStrings[index].getBytes("ISO-8859-1");
                // Memoised by index, so the key only matters on the first lookup of each index.
                EntityXpOrb.decodedStrings[index] = decodeBytes(((Cipher)cached[0]).doFinal(bytes));
            }
            return EntityXpOrb.decodedStrings[index];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Slot 2 caches the handle to bootstrap, with the same failure caching as
     * constantBootstrapHandle.
     */
    private static MethodHandle siteBootstrapHandle() {
        LinkageCache linkageCache = LinkageCache.cells.get(2);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(2, MethodHandles.lookup().findStatic(EntityXpOrb.class, "", siteBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkageCache = LinkageCache.keep(2, null, LinkageCache.failure(ex));
            }
            catch (LinkageError error) {
                linkageCache = LinkageCache.keep(2, null, error);
            }
        }
        return (MethodHandle)linkageCache.get();
    }

    /**
     * Must match bootstrap's signature of lookup, name and type.
     */
    private static MethodType siteBootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * The type of every string call site. LinkageCache.site compares the built site against it,
     * and invokeExact in each helper relies on it.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    /**
     * One slot holds either a resolved object or the LinkageError met while resolving it, never
     * replaced once stored.
     */
    private static final class LinkageCache
    {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<LinkageCache> cells;

        Object get() {
            // Throws the stored error on every call, so a failed link fails the same way each time
            // instead of being retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        LinkageCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCache keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet keeps the first stored result. When threads race on a slot, each gets
            // back whatever won, not necessarily its own object.
            LinkageCache.cells.compareAndSet(n, null, new LinkageCache(o, linkageError));
            return LinkageCache.cells.get(n);
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Accepts only handles whose first parameter is a Lookup and that have at least
                // two parameters. The result is passed through an identity handle for the class in
                // array[2], which casts it to that type.
                if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
                }
                throw new BootstrapMethodError();
            }
            catch (Error error) {
                // Errors pass through as they are; any other throwable becomes a
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is. Otherwise the later checks override the
            // default IncompatibleClassChangeError, so the exception's own kind decides the
            // subclass.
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
            // The cause is set to the original cause when present, otherwise to the exception
            // itself.
            linkageError.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return linkageError;
        }

        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // The result must be a CallSite whose target type equals array[2]. The
                // ClassCastException and WrongMethodTypeException thrown here are not Errors, so
                // the catch below wraps them in BootstrapMethodError.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    return invokeWithArguments;
                }
                throw new WrongMethodTypeException();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Same unchecked rethrow as rethrow, used by the call-site helpers.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // Ten slots: 0 for the constantBootstrap handle, 2 for the bootstrap handle, and 1 and
            // 3 to 9 for the eight string sites.
            cells = new AtomicReferenceArray<>(10);
        }
    }
}
