/*
 * Defines a large mob that can be tamed. It sets up its size, movement and targeting goals, and
 * attributes. It keeps a tame bit in watched byte 16, saves that bit to NBT, counts down attack
 * and variant timers, spawns block particles while moving, drops loot, and steers toward the
 * nearest cluster. Its strings (NBT key, sounds, texts) are not literals: each numbered callSite
 * helper links a call site once and invokes it with an int index and a long key built from salt.
 * bootstrapCallSite and bootstrapConstant build a site that decrypts one table entry through
 * decrypt and then returns it as a constant. CallSiteLinkage stores every linkage result, success
 * or error, so it is computed at most once per slot.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EntityBat extends LivingEntity2
{
    /**
     * Encrypted form of each string, indexed by the same slot decrypt computes; filled by the
     * static initializer.
     */
    private static final String[] encodedStrings5;
    /**
     * Per-slot cache of decrypted strings, the same length as the encrypted table; a null entry
     * means that slot has not been decrypted yet.
     */
    private static final String[] decodedStrings8;
    /**
     * Ticks left until prepareGoals searches for a cluster again; it starts at zero, so the first
     * call searches right away.
     */
    private int targetRefreshTimer;
    /**
     * Nearest cluster found by prepareGoals, or null when none lies within range; onDeath reads it
     * to adjust a player's count.
     */
    Cluster target4;
    /**
     * Computed once at class initialization by Bootstrap3 for this class; every string key in the
     * class is this value XORed with per-call constants, so it must be set before any string
     * helper runs.
     */
    private static final long salt = Bootstrap3.forClass(0xfeada39662f17fbeL ^ 0xdec9bf23832618d6L, 0x202c9bd6304e7564L ^ 0x4703e52d057ba3a2L, MethodHandles.lookup().lookupClass()).deriveKey(0xb8d8c816e566be57L ^ 0xb8d8cab5bf025edcL);
    /**
     * Set to 10 by an attack, or by status event 4 on the receiving side, then lowered by one each
     * update until zero.
     */
    private int counter;
    /**
     * Set to 400 or 0 by setVariant, or to 400 by status event 11, then counted down by one per
     * update.
     */
    private int variant;
    /**
     * Maps a thread id to that thread's DES cipher, key factory and zero IV, so decrypt reuses
     * them instead of creating new ones per call.
     */
    private static final Map threadCipherCache;
    public static boolean assertionsDisabled;
    
    /**
     * Runs the parent update, then, when the flag is zero, moves both timers one step toward zero
     * and, for a moving entity, sometimes emits a particle of the block underfoot.
     */
    @Override
    public void onLivingUpdate() {
        final int flag = Flags.getFlag();
        super.onLivingUpdate();
        // a non-zero flag skips the checks below and uses the counter as the block x coordinate
        int blockX = this.counter;
        if (flag == 0) {
            if (blockX > 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                --this.counter;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            blockX = this.variant;
            if (blockX > 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                --this.variant;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Squared horizontal speed; comparing squares avoids a square root, so the threshold
            // is roughly 0.0005 blocks per tick.
            final double speed = this.motionX * this.motionX + this.motionZ * this.motionZ;
            if (!(speed > 2.500000277905201E-7)) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            // One roll in five passes, so a moving entity emits a particle on about 20% of
            // updates.
            final int roll = this.random.nextInt(5);
            if (assertionsDisabled) {
                throw null;
            }
            if (roll != 0) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            blockX = MathHelper.floorDouble(this.posX);
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Subtracting 0.2 from the feet height selects the block the entity stands on rather than
        // the air block it occupies.
        final int blockY = MathHelper.floorDouble(this.posY - 0.20000000298023224);
        final int blockZ = MathHelper.floorDouble(this.posZ);
        final BlockState state = this.world.getBlockState(new BlockPos(blockX, blockY, blockZ));
        final Block block = state.getBlock();
        // No particle is spawned for blocks of this material.
        if (block.getMaterial() == Material.lenientDefault) {
            return;
        }
        // Particles start within half a width of the centre on x and z, just above the box bottom,
        // with x and z velocity in -2..2 and upward velocity 0.5; the block state id tells the
        // particle which texture to use.
        this.world.spawnParticle(ParticleType.blockParticle, this.posX + (this.random.nextFloat() - 0.5) * this.width, this.getBoundingBox().minY + 0.1, this.posZ + (this.random.nextFloat() - 0.5) * this.width, 4.0 * (this.random.nextFloat() - 0.5), 0.5, (this.random.nextFloat() - 0.5) * 4.0, new int[] { Block.getStateId(state) });
        if (assertionsDisabled) {
            throw null;
        }
    }
    
    /**
     * Creates a mutable call site of the requested type whose first target is bootstrapHandle0
     * with lookup, the site and the name already bound and the call's own arguments gathered into
     * one Object array. explicitCastArguments then adapts that handle's Object result to the
     * site's declared return type.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapHandle0().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, mutableCallSite, s }), methodType));
        }
        catch (Exception e) {
            // A failure to build the target becomes a RuntimeException whose message holds the
            // name and the method type, with the original as cause.
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(methodType.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }
    
    /**
     * Restores the tame bit after the parent fields are read; the tag key is a decrypted string.
     */
    @Override
    public void readEntityFromNBT(final CompoundTag tag) {
        final long key = EntityBat.salt ^ (0x981c6a9bcc7ba07cL ^ 0x981c00b284b162a8L);
        super.readEntityFromNBT(tag);
        this.setTame(tag.getBoolean(callSite0(982277240 ^ 982280953, 0xb4aac1f57e8d7904L ^ 0xc3cb917a9e27ba2bL ^ key)));
    }
    
    /**
     * Saves the tame bit under the same decrypted key that readEntityFromNBT reads, so the two
     * keys must stay identical.
     */
    @Override
    public void writeEntityToNBT(final CompoundTag tag) {
        final long key = EntityBat.salt ^ (0x61bc2a83f7a8f3a6L ^ 0x61bc1eec3c8cf8b9L);
        super.writeEntityToNBT(tag);
        tag.setBoolean(callSite1(1795163616 ^ 1795182094, 0x63172ada3ed532d9L ^ 0x3cc15a9269fcc551L ^ key), this.isTame());
    }
    
    @Override
    protected void initAttributes() {
        // Health 100 and movement speed 0.25 replace the parent defaults after the parent
        // registers the attributes.
        super.initAttributes();
        this.getAttribute(Attributes3.maxHealth).setBaseValue(100.0);
        this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.25);
    }
    
    public int getVariant() {
        return this.variant;
    }
    
    /**
     * Drops 0 to 2 poppies, since nextInt(3) yields 0..2, then 3 to 5 loot items.
     */
    @Override
    protected void spawnPages(final boolean flag, final int level) {
        final int blockDrops = this.random.nextInt(3);
        for (int i = 0; i < blockDrops; ++i) {
            this.dropItem(new ItemStack(Blocks.redFlower, 1, Choice.POPPY.getMeta()), 0.0F);
            if (assertionsDisabled) {
                throw null;
            }
        }
        for (int itemDrops = 3 + this.random.nextInt(3), i = 0; i < itemDrops; ++i) {
            this.dropItem(Items.lootItem, 1);
            if (assertionsDisabled) {
                throw null;
            }
        }
    }
    
    /**
     * Starts the attack timer, broadcasts state 4 so receivers set the same timer and play the
     * sound, and deals 7 to 21 damage, since nextInt(15) adds 0..14.
     */
    @Override
    public boolean attackEntityAsMob(final Entity2 entity) {
        final long key = EntityBat.salt ^ (0xc41f48862d566706L ^ 0xc41f7195c2b81368L);
        this.counter = 10;
        this.world.setEntityState(this, (byte)4);
        final boolean hit = entity.attackEntityFrom(ExprNode.mob(this), 7 + this.random.nextInt(15));
        if (hit) {
            // Only a landed hit lifts the target by 0.4 and applies enchantment effects; the
            // attack sound plays either way.
            entity.motionY += 0.4000000059604645;
            this.applyEnchantments(this, entity);
            if (assertionsDisabled) {
                throw null;
            }
        }
        this.playSound(callSite2(274298890 ^ 274292949, 0x569c2617b2df040L ^ 0x42e93747016c2b8cL ^ key), 1.0f, 1.0f);
        return hit;
    }
    
    /**
     * Returns the string for a slot, decrypting it on first use and caching it in decodedStrings8
     * afterwards. The slot is index XOR the low 15 bits of key XOR 10352; for example, key bits 1
     * and index 10353 give slot 0. Any failure, including an out-of-range slot, is rethrown
     * unwrapped.
     */
    private static String decrypt(final int index, final long key) {
        try {
            final int slot = index ^ (int)(key & 0x7FFFL) ^ 10352;
            if (EntityBat.decodedStrings8[slot] == null) {
                Object[] cipherParts;
                try {
                    // The thread id picks a per-thread cipher set, so a Cipher's init and doFinal
                    // state is not shared between threads.
                    final Long id = Thread.currentThread().getId();
                    cipherParts = (Object[])EntityBat.threadCipherCache.get(id);
                    if (cipherParts == null) {
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        EntityBat.threadCipherCache.put(id, cipherParts);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                // The DES key is the eight bytes of the long, most significant first: shifting
                // left by i*8 and then right by 56 isolates byte i, so 0x0102030405060708 becomes
                // 01 02 ... 08.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(key << i * 8 >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                ((Cipher)cipherParts[0]).init(2, ((SecretKeyFactory)cipherParts[1]).generateSecret(new DESKeySpec(keyBytes)), (IvParameterSpec)cipherParts[2]);
                // Mode 2 is Cipher.DECRYPT_MODE. The encrypted text is turned back into raw bytes
                // with ISO-8859-1, which maps each char 0..255 to one byte, and the plain bytes
                // are decoded by bytesToString.
                EntityBat.decodedStrings8[slot] = bytesToString(((Cipher)cipherParts[0]).doFinal(EntityBat.encodedStrings5[slot].getBytes("ISO-8859-1")));
            }
            return EntityBat.decodedStrings8[slot];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Sets the 1.4 by 2.9 size and registers eight movement goals and three targeting goals; a
     * lower number means a higher priority.
     */
    public EntityBat(final World world) {
        super(world);
        this.setSize(1.4f, 2.9f);
        ((NavigatorHolder)this.getView()).setAvoidWater(true);
        this.sensor.addGoal(1, new GoalWander(this, 1.0, true));
        this.sensor.addGoal(2, new FollowTargetGoal2(this, 0.9, 32.0f));
        this.sensor.addGoal(3, new PathFollower2(this, 0.6, true));
        this.sensor.addGoal(4, new MoveToPointGoal(this, 1.0));
        this.sensor.addGoal(5, new LookAtTargetGoal(this));
        this.sensor.addGoal(6, new MoveToPositionGoal(this, 0.6));
        // Watches players within 6 blocks.
        this.sensor.addGoal(7, new TargetNearestGoal(this, Player.class, 6.0f));
        this.sensor.addGoal(8, new RandomWanderGoal(this));
        this.targetSelector.addGoal(1, new WanderTask(this));
        this.targetSelector.addGoal(2, new GoalDefendVillage(this, false, new Class[0]));
        // Targets creatures that pass the shared valid-target filter, with chance argument 10.
        this.targetSelector.addGoal(3, new NearestTargetGoal6(this, Creature.class, 10, false, true, Bossable.validTargetFilter));
    }
    
    /**
     * Returns a decrypted string; like every text helper, its result depends on salt matching the
     * constants below.
     */
    @Override
    protected String countText() {
        return callSite3(242774765 ^ 242776193, 0xbd4c222a8962ae59L ^ 0xafcdf342f6210f56L ^ (EntityBat.salt ^ (0xf642aa78d02769e5L ^ 0xf642b4ddb825f5f9L)));
    }
    
    /**
     * Returns the amount unchanged.
     */
    protected int modifyDamage(final int amount) {
        return amount;
    }
    
    /**
     * A tame entity refuses any Player class or subclass; every other class goes through the
     * parent check.
     */
    @Override
    public boolean canAttackClass(final Class clazz) {
        if (this.isTame() && Player.class.isAssignableFrom(clazz)) {
            if (assertionsDisabled) {
                throw null;
            }
            return false;
        }
        return super.canAttackClass(clazz);
    }
    
    /**
     * Plays a decrypted sound at full volume and pitch; the position and block are not read.
     */
    protected void spawnHitEffect(final BlockPos pos, final Block block) {
        this.playSound(callSite4(1881192207 ^ 1881192712, 0xbe41b67c06acfcf5L ^ 0xe0c5eecb6c28dc85L ^ (EntityBat.salt ^ (0xb519a0538d29abffL ^ 0xb519f356493b32f4L))), 1.0f, 1.0f);
    }
    
    /**
     * Tame is bit 0 of watched byte 16; the other bits are ignored here.
     */
    public boolean isTame() {
        if ((this.dataWatcher.getByte(16) & 1) != 0) {
            if (assertionsDisabled) {
                throw null;
            }
            return true;
        }
        return false;
    }
    
    // Decrypts the packed string table
    static {
        try {
            // The per-thread cache is created first because decrypt may run as soon as the table
            // exists.
            threadCipherCache = new HashMap<>(13);
            // This key is built with the same byte order decrypt uses and is used only to read the
            // packed table.
            final long keySeed = EntityBat.salt ^ (0x534b54f1ea87f218L ^ 0x534b4f89fe3c6da8L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 2;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(keySeed >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(keySeed << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Seven entries, the same size as decodedStrings8, so slots 0..6 are valid.
            final String[] strings = new String[7];
            int count = 0;
            String data = "";
            int length = "".length();
            // The first chunk is 40 chars long. After each chunk, the char that follows it gives
            // the next chunk's length, and offset is advanced past that char before the next
            // substring is taken.
            int chunkLength = 40;
            int offset = -1;
        Outer:
            while (true) {
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                int state = -1;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted, decoded to chars and interned, then appended in
                    // order, so table order equals slot order.
                    final String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (state) {
                        case 0: {
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            break Outer;
                        }
                        default: {
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue Outer;
                            }
                            // When the first segment is used up, the loop switches to a second
                            // segment whose first chunk is 32 chars; the end of that segment
                            // leaves the loop.
                            data = "";
                            length = "".length();
                            chunkLength = 32;
                            offset = -1;
                            break;
                        }
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    state = 0;
                } while (!assertionsDisabled);
                throw null;
            }
            // Only after the loop finishes are the encrypted table and its empty cache published
            // to the static fields.
            encodedStrings5 = strings;
            decodedStrings8 = new String[7];
            if (assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * A Bossable entity that touches this one becomes its attack target one time in twenty, and
     * the normal collision handling still runs.
     */
    @Override
    protected void collideWith(final Entity2 entity) {
        if (entity instanceof Bossable && this.getRandom().nextInt(20) == 0) {
            if (assertionsDisabled) {
                throw null;
            }
            this.setAttackTarget((LivingEntity)entity);
            if (assertionsDisabled) {
                throw null;
            }
        }
        super.collideWith(entity);
    }
    
    @Override
    protected void entityInit() {
        // Registers watched byte 16 with value 0, so a new entity starts untamed; isTame and
        // setTame depend on this registration.
        super.entityInit();
        this.dataWatcher.register(16, (byte)0);
    }
    
    // Decodes UTF-8 style byte sequences into characters
    private static String bytesToString(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            final int value = 255 & bytes[i];
            // Bytes below 192 are copied as a single char, which includes 128..191.
            if (value < 192) {
                chars[count++] = (char)value;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < 224) {
                // A lead byte in 192..223 takes its low 5 bits and the next byte's low 6 bits; for
                // example, C3 A9 gives 3<<6 | 0x29 = 0xE9.
                final char high = (char)((char)(value & 31) << 6);
                ++i;
                chars[count++] = (char)(high | (char)(bytes[i] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                final char high = (char)((char)(value & 15) << 12);
                ++i;
                final char middle = (char)(high | (char)(bytes[i] & 63) << 6);
                ++i;
                chars[count++] = (char)(middle | (char)(bytes[i] & 63));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the count chars actually written are kept, so the result can be shorter than the
        // byte array.
        return new String(chars, 0, count);
    }
    
    /**
     * Killing an untamed entity while a player is attacking lowers that player's count in the
     * current cluster by 5; a tame one or a missing cluster leaves the counts as they are.
     */
    @Override
    public void onDeath(final ExprNode source) {
        if (!this.isTame() && this.attackingPlayer != null) {
            if (assertionsDisabled) {
                throw null;
            }
            if (this.target4 != null) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.target4.addCount(this.attackingPlayer.getName(), -5);
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        super.onDeath(source);
    }
    
    /**
     * Sets or clears only bit 0 and keeps the other bits of byte 16; -2 is the mask ...11111110,
     * so 0b11 becomes 0b10 when untamed.
     */
    public void setTame(final boolean tame) {
        final byte flags = this.dataWatcher.getByte(16);
        if (!tame) {
            this.dataWatcher.update(16, (byte)(flags & -2));
            return;
        }
        this.dataWatcher.update(16, (byte)(flags | 1));
        if (assertionsDisabled) {
            throw null;
        }
    }
    
    /**
     * Returns a decrypted string from another slot of the table.
     */
    @Override
    protected String labelText() {
        return callSite5(-317245884 ^ -317250749, 0x2f3e978ea083dae6L ^ 0x31d04003019cd5ecL ^ (EntityBat.salt ^ (0x9e7db188deac909aL ^ 0x9e7dcdf6e16dbdecL)));
    }
    
    public Cluster getTarget4() {
        return this.target4;
    }
    
    /**
     * Handles the first call of a string site: it decrypts with the int and long from the call,
     * then replaces the site's target with a constant that drops both arguments. Later calls
     * through the same site return the cached string without calling decrypt.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decoded = decrypt((int)array[0], (long)array[1]);
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant((Class)String.class, (Object)decoded), 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return decoded;
    }
    
    /**
     * Sets the variant timer to 400 or 0 and broadcasts state 11 in both cases.
     */
    public void setVariant(final boolean enabled) {
        if (enabled && assertionsDisabled) {
            throw null;
        }
        this.variant = (enabled ? 400 : 0);
        this.world.setEntityState(this, (byte)11);
    }
    
    public int getCounter() {
        return this.counter;
    }
    
    /**
     * Mirrors server events on the receiving side. Event 4 restarts the attack timer and plays a
     * decrypted sound, and event 11 sets the variant timer to 400. Other events go to the parent.
     */
    @Override
    public void handleStatusUpdate(final byte event) {
        final long key = EntityBat.salt ^ (0xf004fb5f2f496a2eL ^ 0xf004bc93e2cacf7bL);
        if (event == 4) {
            this.counter = 10;
            this.playSound(callSite6(-106512458 ^ -106527449, 0x612ed69bcdad7602L ^ 0x56e176e0b573deb8L ^ key), 1.0f, 1.0f);
            if (assertionsDisabled) {
                throw null;
            }
            return;
        }
        if (event == 11) {
            this.variant = 400;
            if (assertionsDisabled) {
                throw null;
            }
            return;
        }
        super.handleStatusUpdate(event);
    }
    
    @Override
    protected void prepareGoals() {
        // Searches again every 70 to 119 ticks rather than every tick.
        if (--this.targetRefreshTimer <= 0) {
            this.targetRefreshTimer = 70 + this.random.nextInt(50);
            // Looks for the nearest cluster within 32 blocks of the current block position.
            this.target4 = this.world.getClusters().findNearest(new BlockPos(this), 32);
            if (this.target4 == null) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.updateMovementBonus();
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else {
                // Limits movement to 60% of the cluster radius, truncated; for example, radius 20
                // gives 12.
                this.setTarget(this.target4.getCenter(), (int)(this.target4.getRadius() * 0.6f));
            }
        }
        super.prepareGoals();
    }
    
    /**
     * Throws any Throwable, checked or not, without wrapping it. The generic cast is erased, and
     * the declared return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * Finds, once, a static method of this class with the bootstrapType0 shape and keeps the
     * result in cell 0. A lookup failure becomes a stored LinkageError that get() throws on every
     * later call.
     */
    private static MethodHandle bootstrapHandle0() {
        CallSiteLinkage link0 = CallSiteLinkage.cells.get(0);
        if (link0 == null) {
            try {
                link0 = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(EntityBat.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException link) {
                link0 = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(link));
            }
            catch (LinkageError link2) {
                link0 = CallSiteLinkage.keep(0, null, link2);
            }
        }
        return (MethodHandle)link0.get();
    }
    
    /**
     * The shape (Lookup, MutableCallSite, String, Object[]) returning Object, which matches
     * bootstrapConstant.
     */
    private static MethodType bootstrapType0() {
        Class<?>[] array = new Class<?>[4];
        array[0] = MethodHandles.Lookup.class;
        array[1] = MutableCallSite.class;
        array[2] = String.class;
        array[3] = Object[].class;
        return MethodType.methodType(Object.class, array);
    }
    
    /**
     * Links, once, a call site of type (int, long) String in cell 1 through bootstrapHandle1, then
     * calls it exactly with the index and key. The other callSite helpers differ only in their
     * cell number, so each call location has its own cached site.
     */
    private static String callSite0(int n, long salt) {
        CallSiteLinkage link0 = CallSiteLinkage.cells.get(1);
        if (link0 == null) {
            try {
                link0 = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError link) {
                link0 = CallSiteLinkage.keep(1, null, link);
            }
        }
        try {
            return (String)((CallSite)link0.get()).getTarget().invokeExact(n, salt);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinkage link0 = CallSiteLinkage.cells.get(2);
        if (link0 == null) {
            try {
                link0 = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(EntityBat.class, "", bootstrapType1()), null);
            }
            catch (ReflectiveOperationException link) {
                link0 = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(link));
            }
            catch (LinkageError link2) {
                link0 = CallSiteLinkage.keep(2, null, link2);
            }
        }
        return (MethodHandle)link0.get();
    }
    
    /**
     * The standard bootstrap shape (Lookup, String, MethodType) returning CallSite, which matches
     * bootstrapCallSite.
     */
    private static MethodType bootstrapType1() {
        Class<?>[] array = new Class<?>[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }
    
    /**
     * The type every string site must have: (int, long) returning String; invokeExact in the
     * helpers requires this exact match.
     */
    private static MethodType bootstrapType2() {
        Class<?>[] array = new Class<?>[2];
        array[0] = Integer.TYPE;
        array[1] = Long.TYPE;
        return MethodType.methodType(String.class, array);
    }
    
    private static String callSite1(int n, long salt) {
        CallSiteLinkage link0 = CallSiteLinkage.cells.get(3);
        if (link0 == null) {
            try {
                link0 = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError link) {
                link0 = CallSiteLinkage.keep(3, null, link);
            }
        }
        try {
            return (String)((CallSite)link0.get()).getTarget().invokeExact(n, salt);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static String callSite2(int n, long salt) {
        CallSiteLinkage link0 = CallSiteLinkage.cells.get(4);
        if (link0 == null) {
            try {
                link0 = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError link) {
                link0 = CallSiteLinkage.keep(4, null, link);
            }
        }
        try {
            return (String)((CallSite)link0.get()).getTarget().invokeExact(n, salt);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static String callSite3(int n, long salt) {
        CallSiteLinkage link0 = CallSiteLinkage.cells.get(5);
        if (link0 == null) {
            try {
                link0 = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError link) {
                link0 = CallSiteLinkage.keep(5, null, link);
            }
        }
        try {
            return (String)((CallSite)link0.get()).getTarget().invokeExact(n, salt);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static String callSite4(int n, long salt) {
        CallSiteLinkage link0 = CallSiteLinkage.cells.get(6);
        if (link0 == null) {
            try {
                link0 = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError link) {
                link0 = CallSiteLinkage.keep(6, null, link);
            }
        }
        try {
            return (String)((CallSite)link0.get()).getTarget().invokeExact(n, salt);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static String callSite5(int n, long salt) {
        CallSiteLinkage link0 = CallSiteLinkage.cells.get(7);
        if (link0 == null) {
            try {
                link0 = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError link) {
                link0 = CallSiteLinkage.keep(7, null, link);
            }
        }
        try {
            return (String)((CallSite)link0.get()).getTarget().invokeExact(n, salt);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static String callSite6(int n, long salt) {
        CallSiteLinkage link0 = CallSiteLinkage.cells.get(8);
        if (link0 == null) {
            try {
                link0 = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError link) {
                link0 = CallSiteLinkage.keep(8, null, link);
            }
        }
        try {
            return (String)((CallSite)link0.get()).getTarget().invokeExact(n, salt);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Stores one linkage result per slot, either a value or the LinkageError raised while
     * producing it, so linking is tried only once per slot.
     */
    private static final class CallSiteLinkage
    {
        /**
         * Nine slots: 0 and 2 hold bootstrap handles, and 1 and 3..8 hold the call sites of the
         * seven string helpers.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet keeps only the first stored result, so when threads race, each returns the
         * same stored entry, even one another thread set first.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return CallSiteLinkage.cells.get(n);
        }
        
        /**
         * Throws the stored error each time it is asked, so a failed link fails the same way on
         * every later call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
         * the requested type in array[2]. Errors pass through unchanged; any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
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
        
        /**
         * Requires a handle with at least two parameters whose first is a Lookup, runs it, and
         * casts the result to the class in array[2] through an identity handle.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective exception to the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, otherwise IncompatibleClassChangeError. A cause
         * that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            LinkageError error;
            if (ex.getCause() instanceof LinkageError) {
                error = (LinkageError)ex.getCause();
            }
            else {
                error = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    error = new IllegalAccessError(ex.getMessage());
                }
                if (ex instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(ex.getMessage());
                }
                if (ex instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(ex.getMessage());
                }
                error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            }
            return error;
        }
        
        /**
         * Rethrows t unwrapped so that callSite helpers can surface the real failure from
         * invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            cells = new AtomicReferenceArray<CallSiteLinkage>(9);
        }
    }
}
