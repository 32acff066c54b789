/*
 * Defines a small ground animal that slows its fall, periodically lays an item on a random
 * cooldown, can sit, and saves its sitting flag and cooldown in NBT. Its sound names and NBT keys
 * are not literal strings. Each comes from a siteN helper that lazily links a MutableCallSite
 * through bootstrapSite. The first call through such a site runs bootstrapConstant, which decrypts
 * a table entry with decryptString57 and rebinds the site to return that constant directly. The
 * static initializer must run first, since it fills seed, the encrypted table and the cache that
 * every lookup reads.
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
 * Adds animation state (wobble, progress, scale), a sitting flag and a laying cooldown to Animal3,
 * and overrides its update, sound, drop and save hooks.
 */
public class Arrow2 extends Animal3
{
    // Constants
    private static final long seed;

    /**
     * The previous value is copied from wobble at the start of each onLivingUpdate, before wobble
     * changes.
     */
    public float prevWobble;
    /**
     * Grows by scale * 2 each tick in mode 0.
     */
    public float wobble;
    /**
     * While true, blocks movement when not ridden, yields 10 experience points and stops laying in
     * mode 0; persisted through NBT.
     */
    public boolean sitting;
    /**
     * Ticks until the next laid item; rolled as nextInt(6000) + 6000, so it is always in
     * 6000..11999 when set here.
     */
    public int cooldown3;
    /**
     * Holds last tick's progress2, copied before progress2 is updated.
     */
    public float prevProgress;
    /**
     * Kept in [0, 1] by the clamp in onLivingUpdate.
     */
    public float progress2;
    /**
     * Multiplied by 0.9 each tick in mode 0 and reset to 1 first when airborne below 1, so it sits
     * at 0.9 in the air and decays geometrically on the ground.
     */
    public float scale = 1.0F;

    /**
     * Filled by the static initializer with nine entries that have passed one decryption; each is
     * still ciphertext for the per-call key used by decryptString57.
     */
    private static final String[] encryptedStrings18;
    /**
     * Same length as encryptedStrings18; a slot is null until decryptString57 stores that entry's
     * plaintext.
     */
    private static final String[] decryptedCache;

    // Decrypts an entry of the string table, caching one cipher set per thread.
    private static String decryptString57(int index, long key) {
        try {
            // Mixes the caller's index with the low 15 bits of the key and a fixed mask to get the
            // table slot; the result must land in 0..8 or the array access throws.
            index = index ^ (int) (key & 0x7FFFL) ^ 0x5AD0;
            // Only the first request for a slot decrypts; later calls return the cached string.
            if (decryptedCache[index] == null) {
                Object[] threadData;
                try {
                    // Each thread gets its own cipher, key factory and IV, looked up by its thread
                    // id, so one Cipher instance is never initialised by two threads.
                    final Long id = Thread.currentThread().getId();
                    threadData = (Object[]) Arrow2.threadCipherCache.get(id);
                    if (threadData == null) {
                        final Object[] array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        Arrow2.threadCipherCache.put(id, threadData = array);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // Splits the key into 8 big-endian bytes: shifting left by 8*i and then unsigned
                // right by 56 picks byte i, e.g. key 0x0102030405060708 gives bytes 01, 02, ...
                // 08.
                final byte[] array2 = new byte[8];
                array2[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    array2[i] = (byte)(key << i * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array2);
                final SecretKey secret = ((SecretKeyFactory)threadData[1]).generateSecret(desKeySpec);
                ((Cipher)threadData[0]).init(2, secret, (IvParameterSpec)threadData[2]);
                // ISO-8859-1 maps each char 0..255 to a single byte, so the stored string gives
                // back the raw ciphertext bytes unchanged.
                final byte[] bytes = Arrow2.encryptedStrings18[index].getBytes("ISO-8859-1");
                Arrow2.decryptedCache[index] = decodeBytes(((Cipher)threadData[0]).doFinal(bytes));
            }
            return Arrow2.decryptedCache[index];
        }
        catch (Throwable t) {
            // rethrow throws the original Throwable unchecked, so checked crypto exceptions escape
            // without wrapping.
            throw rethrow(t);
        }
    }

    /**
     * Maps a Long thread id to that thread's [Cipher, SecretKeyFactory, IvParameterSpec] array.
     */
    private static final Map threadCipherCache;

    static {
        // The seed comes from Bootstrap3 for this class and must be assigned before the table load
        // below, which derives its key from it.
        seed = Bootstrap3.forClass(0x7504b3c1174ef130L ^ 0x29a2dccd528bc649L,
                0x4ccc5f4a0fe607efL ^ 0x88a338770108c023L, MethodHandles.lookup().lookupClass())
                .derive(0x337f56b310390242L ^ 0x337f6c33822c9f30L);
        threadCipherCache = new HashMap(13);
        try {
            // Key for loading the table: the seed mixed with a constant, split into DES key bytes
            // the same way as in decryptString57.
            final long i = Arrow2.seed ^ (0x917fe9314e1710d6L ^ 0x917fe78a33f5e6c2L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array2 = new byte[8];
            array2[0] = (byte)(i >>> 56);
            for (int j = 1; j < 8; ++j) {
                array2[j] = (byte)(i << j * 8 >>> 56);
            }
            instance.init(2, instance2.generateSecret(new DESKeySpec(array2)), new IvParameterSpec(new byte[8]));
            // The table is stored as two length-prefixed blobs of encrypted chunks.
            final String[] array3 = new String[9];
            // count indexes array3; offset starts at -1 because the loop increments it before each
            // read, and chunkLength starts at 32 for the first chunk of each blob.
            int count = 0;
            String data = "";
            int dataLength = "".length();
            int chunkLength = 32;
            int offset = -1;
            boolean lastPart = false;
            while (true) {
                ++offset;
                // Each chunk is decrypted, decoded and interned into the next array3 slot.
                final String chunk = data.substring(offset, offset + chunkLength);
                array3[count++] = decodeBytes(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // If data remains, the char at offset is the next chunk's length and the loop's
                // increment steps past it; e.g. a first chunk at 0..31 puts the length char at 32
                // and the next chunk at 33.
                if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue;
                }
                // The first exhausted blob restarts the loop on the second with fresh state;
                // exhausting the second ends it.
                if (lastPart) {
                    break;
                }
                data = "";
                dataLength = "".length();
                chunkLength = 32;
                offset = -1;
                lastPart = true;
            }
            encryptedStrings18 = array3;
            // Sized to match encryptedStrings18 so slot indexes line up.
            decryptedCache = new String[9];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Sets a 0.4 by 0.7 size, rolls the first laying cooldown, and registers eight AI tasks with
     * priorities 0 to 7.
     */
    public Arrow2(final World flags) {
        super(flags);
        this.setSize(0.4F, 0.7F);
        this.cooldown3 = this.random.nextInt(6000) + 6000;
        this.tasks.addTask(0, new GoalFloat(this));
        this.tasks.addTask(1, new MoveToPositionTask(this, 1.4));
        this.tasks.addTask(2, new BreedAnimalGoal(this, 1.0));
        // The last argument evaluates to false.
        this.tasks.addTask(3, new PursueTargetGoal(this, 1.0, Items.breedingItem, 0 != 0));
        this.tasks.addTask(4, new FollowTargetGoal(this, 1.1));
        this.tasks.addTask(5, new MoveToPositionGoal(this, 1.0));
        this.tasks.addTask(6, new TargetNearestGoal(this, Player.class, 6.0f));
        this.tasks.addTask(7, new RandomWanderGoal(this));
    }

    public boolean isSitting2() {
        return this.sitting;
    }

    public void setSitting(final boolean sitting) {
        this.sitting = sitting;
    }

    @Override
    public boolean isValidTarget(final ItemStack itemStack) {
        // A null stack returns false instead of throwing; only Items.breedingItem qualifies.
        return itemStack != null && itemStack.getItem() == Items.breedingItem;
    }

    @Override
    public void onLivingUpdate() {
        // Base for the per-call key of the sound lookup further down, mixed with the seed.
        long lng = Arrow2.seed ^ (0x8b5aa8492be151b0L ^ 0x8b5a8fec5635603dL);
        // Mode 0 runs the full fall, flap and laying logic; any other mode only adjusts progress,
        // returns on the ground and lays on every airborne tick.
        final int mode = Flags.mode();
        super.onLivingUpdate();
        this.prevWobble = this.wobble;
        this.prevProgress = this.progress2;
        final double progress = this.progress2;
        final int step;
        // Mode 0 changes progress by -0.3 on the ground and +1.2 in the air; other modes by +0.3
        // on the ground and 0 in the air. E.g. mode 0, airborne, from 0.5: 0.5 + 4 * 0.3 = 1.7,
        // clamped to 1.0.
        if (mode != 0) {
            step = this.onGround ? 1 : 0;
        }
        else {
            step = this.onGround ? -1 : 4;
        }
        this.progress2 = (float)(progress + step * 0.3);
        this.progress2 = MathUtil.clamp(this.progress2, 0.0f, 1.0f);
        if (mode == 0) {
            if (!this.onGround && this.scale < 1.0f) {
                this.scale = 1.0f;
            }
            this.scale = (float)(this.scale * 0.9);
            // Downward speed is cut to 60% each airborne tick; together with the empty fall()
            // override this gives a slow descent.
            if (!this.onGround && this.motionY < 0.0) {
                this.motionY *= 0.6;
            }
            // In the air this adds 1.8 per tick, since scale is 0.9 there.
            this.wobble += this.scale * 2.0f;
            // Laying only runs off the remote side, when isFinished() is false and the animal is
            // not sitting; otherwise the cooldown is not counted down.
            if (this.world.isRemote || this.isFinished() || this.isSitting2()) {
                return;
            }
            // The pre-decrement means a cooldown of 1 lays on this tick.
            if (--this.cooldown3 > 0) {
                return;
            }
        }
        else if (this.onGround) {
            return;
        }
        // Pitch is 1.0 plus 0.2 times the difference of two uniform floats, so it lies between 0.8
        // and 1.2.
        this.playSound(site7(-1125794309 ^ -1125807272, 0x367c6b116639f9d8L ^ 0x229c80f833f0de19L ^ lng), 1.0f, (this.random.nextFloat() - this.random.nextFloat()) * 0.2f + 1.0f);
        this.dropItem(Items.laidItem, 1);
        // Re-rolled to 6000..11999 after each laid item.
        this.cooldown3 = this.random.nextInt(6000) + 6000;
    }

    @Override
    public void fall(final float n, final float n2) {
    }

    @Override
    public void updateRiderPosition() {
        // Assumes riddenByEntity is set, since it is dereferenced unconditionally after the parent
        // call.
        super.updateRiderPosition();
        // Yaw is in degrees and converted by pi/180. The rider is placed at x + 0.1*sin and z -
        // 0.1*cos, so yaw 90 puts it 0.1 along +x, and half the height up plus the rider's own
        // offset.
        final float sin = MathUtil.sin(this.yaw * 3.1415927f / 180.0f);
        final float cos = MathUtil.cos(this.yaw * 3.1415927f / 180.0f);
        final float n = 0.1f;
        final float n2 = 0.0f;
        this.riddenByEntity.setPosition(this.posX + n * sin, this.posY + this.height * 0.5f + this.riddenByEntity.getYOffset() + n2, this.posZ - n * cos);
        if (this.riddenByEntity instanceof LivingEntity) {
            ((LivingEntity)this.riddenByEntity).yaw = this.yaw;
        }
    }

    /**
     * Builds a MutableCallSite of the requested type. Its first target gathers the call's
     * arguments into an Object[] and passes them, after the lookup, the site itself and the name,
     * to the method behind resolverHandle.
     */
    private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers exactly type.parameterCount() trailing arguments, here the int
            // and the long, into one array.
            final MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = s;
            // insertArguments binds the three leading values, and explicitCastArguments adapts the
            // Object return to the site's String type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        }
        catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    // Resolves a string site once, then binds it to the decrypted constant.
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // array holds the site's int and long arguments as boxed values; the casts unbox them.
        final String decryptString57 = decryptString57((int)array[0], (long)array[1]);
        // From now on the site returns the constant and ignores its arguments, so later calls skip
        // decryption; dropArguments keeps the (int, long) shape the site requires.
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant((Class)String.class, (Object)decryptString57), 0, int.class, long.class));
        return decryptString57;
    }

    @Override
    protected String getAmbientSound() {
        // Each sound name is fetched through its own site with a fixed int and a key mixed with
        // the seed, and is decrypted only on that site's first call.
        return site5(-2035286900 ^ -2035289475, 0x76b666026446f1a2L ^ 0x7b3ae7abbca1cca6L ^ (Arrow2.seed ^ (0xc232cd37feaeac0fL ^ 0xc23291a0e92c3f10L)));
    }

    @Override
    protected String getDeathSound() {
        return site6(-2005516561 ^ -2005503049, 0x957d9c3e2b07f52bL ^ 0xc89a8c89851ad0d8L ^ (Arrow2.seed ^ (0x60446f17f78e053aL ^ 0x604463bf1e744d79L)));
    }

    @Override
    protected String getHurtSound() {
        return site4(-656800510 ^ -656776687, 0x23d8f566e6f14a66L ^ 0x3bdb49da879674b0L ^ (Arrow2.seed ^ (0xfbda72558d234dd1L ^ 0xfbda1c26331ab4f8L)));
    }

    @Override
    protected void playStepSound(final BlockPos blockPos, final Block block) {
        // Step sound at volume 0.15 and pitch 1.0.
        this.playSound(site0(-256377937 ^ -256404583, 0xbdff5cf1287d7a77L ^ 0xda1c87d06740ce96L ^ (Arrow2.seed ^ (0xdab465c17d75b1dcL ^ 0xdab446126f5c4de2L))), 0.15f, 1.0f);
    }

    @Override
    protected boolean isMovementBlocked() {
        // Movement is blocked only when sitting and not ridden; a rider keeps it mobile even while
        // sitting.
        if (!this.isSitting2()) {
            return false;
        }
        if (this.riddenByEntity != null) {
            return false;
        }
        return true;
    }

    @Override
    protected int getExperiencePoints(final Player player3) {
        // A sitting animal yields a flat 10 points; otherwise the parent decides.
        if (this.isSitting2()) {
            return 10;
        }
        return super.getExperiencePoints(player3);
    }

    @Override
    protected void spawnPages(final boolean b, final int n) {
        // Drops 0..2 plus 0..n loot items, e.g. n = 2 gives 0 to 4. n must be at least 0, since
        // nextInt rejects a bound below 1.
        final int count = this.random.nextInt(3) + this.random.nextInt(1 + n);
        for (int i = 0; i < count; ++i) {
            this.dropItem(Items.lootItem, 1);
        }
        // Exactly one meat item follows: cooked while burning, raw otherwise.
        if (this.isBurning()) {
            this.dropItem(Items.cookedMeat, 1);
            return;
        }
        this.dropItem(Items.rawMeat, 1);
    }

    @Override
    public Arrow2 findTarget(final AgeableMob ageableMob) {
        // Creates a fresh instance in this entity's world; the argument is not used.
        return new Arrow2(this.world);
    }

    @Override
    public float getEyeHeight() {
        // The eye height is the entity's full height.
        return this.height;
    }

    @Override
    protected Item getDefaultLootTable() {
        return Items.lootItem;
    }

    @Override
    public void readEntityFromNBT(final CompoundTag compoundTag) {
        // Base for the per-call keys of the three NBT key lookups below.
        long lng = Arrow2.seed ^ (0x9a9c2f11f84607e0L ^ 0x9a9c35ee66b7a001L);
        super.readEntityFromNBT(compoundTag);
        this.sitting = compoundTag.getBoolean(site1(2131856580 ^ 2131869794, 0xc3e0eabcd49fe6e3L ^ 0xc5d7e6dd1dda2d49L ^ lng));
        // The cooldown is only overwritten when its key is present, so a tag without it keeps the
        // value rolled in the constructor.
        if (compoundTag.hasKey(site2(-344463353 ^ -344486020, 0x47692766dbf00038L ^ 0x4aaec55778a3e049L ^ lng))) {
            this.cooldown3 = compoundTag.getInteger(site3(-178785653 ^ -178809360, 0x4b76257c47b6ce0L ^ 0x970806667288c91L ^ lng));
        }
    }

    @Override
    public void writeEntityToNBT(final CompoundTag compoundTag) {
        final long lng = Arrow2.seed ^ (0xa92a9c3147148b55L ^ 0xa92ad8885a0be57fL);
        super.writeEntityToNBT(compoundTag);
        // Writes the same two values that readEntityFromNBT reads back, sitting and cooldown3,
        // each under a key resolved through its own site.
        compoundTag.setBoolean(site8(411263435 ^ 411258375, 0x7123afcd37172ebfL ^ 0x5216d3c54109cfbbL ^ lng), this.sitting);
        compoundTag.setInteger(site9(1411618457 ^ 1411612735, 0x9388a19c1a81e225L ^ 0xe288d85c6822ba47L ^ lng), this.cooldown3);
    }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        // Base values are set after the parent's attribute setup: max health 4.0, movement speed
        // 0.25.
        this.getAttribute(Attributes3.maxHealth).setBaseValue(4.0);
        this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.25);
    }

    public static boolean debugFlag;

    /**
     * Owns cells slot 0. The first call links a site through bootstrapHandle with the (int, long)
     * -> String type and stores either the site or the LinkageError; every call then invokes the
     * site's current target.
     */
    private static String site0(int n, long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // keep stores only the first result for a slot, so threads that link concurrently
                // all end up using the same stored site.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) -> String shape, which the primitive
            // arguments and the String cast supply.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            // pass rethrows unchecked, so anything thrown by the target reaches the caller
            // unchanged.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Looks up the bootstrap method once and keeps the handle in slot 1; failure() turns
     * reflective exceptions into LinkageErrors so they can be stored and rethrown.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Arrow2.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * (Lookup, String, MethodType) -> CallSite, the shape of bootstrapSite.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long) -> String, shared by all ten string sites.
     */
    private static MethodType siteType() {
        final Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as site0, using cells slot 2.
     */
    private static String site1(int n, long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as site0, using cells slot 3.
     */
    private static String site2(int n, long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as site0, using cells slot 4.
     */
    private static String site3(int n, long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Caches in slot 5 the handle that bootstrapSite routes each site's first call through.
     */
    private static MethodHandle resolverHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(Arrow2.class, "", resolverType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) -> Object, the shape of bootstrapConstant.
     */
    private static MethodType resolverType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same pattern as site0, using cells slot 6.
     */
    private static String site4(int n, long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as site0, using cells slot 7.
     */
    private static String site5(int n, long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as site0, using cells slot 8.
     */
    private static String site6(int n, long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as site0, using cells slot 9.
     */
    private static String site7(int n, long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as site0, using cells slot 10.
     */
    private static String site8(int n, long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as site0, using cells slot 11.
     */
    private static String site9(int n, long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The generic cast lets a checked Throwable escape without a throws clause; the
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable cause) throws T {
        throw (T)cause;
    }

    // Decodes the UTF-8-like byte form produced by the string table cipher.
    private static String decodeBytes(byte[] bytes) {
        int n = 0;
        final int length = bytes.length;
        final char[] array = new char[length];
        int n2 = 0;
        while (n2 < length) {
            // Bytes below 0xC0, including 0x80..0xBF, each become one char directly.
            final int n3 = 0xFF & bytes[n2];
            if (n3 < 0xC0) {
                array[n++] = (char)n3;
            }
            else if (n3 < 0xE0) {
                final char high = (char)((char)(n3 & 0x1F) << 6);
                ++n2;
                array[n++] = (char)(high | (char)(bytes[n2] & 0x3F));
            }
            else if (n2 < length - 2) {
                final char high = (char)((char)(n3 & 0xF) << 12);
                ++n2;
                final char middle = (char)(high | (char)(bytes[n2] & 0x3F) << 6);
                ++n2;
                array[n++] = (char)(middle | (char)(bytes[n2] & 0x3F));
            }
            ++n2;
        }
        // n counts chars written, which can be fewer than the bytes read, so only that prefix
        // becomes the string.
        return new String(array, 0, n);
    }

    /**
     * Write-once holder for one linkage result. Its 12 cells serve the ten siteN helpers,
     * bootstrapHandle and resolverHandle, one slot each, and each holds either a value or a
     * LinkageError.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<CallSiteLinkage>(12);
        }

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(final int index, final Object value, final LinkageError error) {
            // compareAndSet from null means the first stored result wins; reading the slot back
            // returns the winner, which may be another thread's result.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown again on every call, so a failed link fails the same way
            // each time instead of retrying.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks that it returned a
         * CallSite whose target type equals args[2]. Errors pass through; other throwables become
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle target, final Object... args) {
            try {
                final Object invokeWithArguments = target.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle target, final Object... args) {
            try {
                // Requires at least two parameters starting with Lookup, then runs the bootstrap
                // and passes its result through identity for the class in args[2], which converts
                // it to that type.
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(target.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccess, NoSuchMethod and
         * NoSuchField map to their Error forms and anything else to IncompatibleClassChangeError,
         * with the cause, or the exception itself, attached.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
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
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used by the siteN helpers.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable cause) throws T {
            throw (T)cause;
        }
    }
}
