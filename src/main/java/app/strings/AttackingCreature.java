/*
 * Drives a creature that counts an attack timer up or down each tick and, once the timer reaches
 * its maximum, explodes on the server and removes itself. Its synced state lives in three
 * data-watcher byte slots: 16 holds the signed step added to the timer, 17 is set by damage and
 * doubles the blast, and 18 is read by isAttacking. NBT load and save round-trip those slots
 * together with maxAttackTimer and attackDamage. Tag keys, sound names and game-rule names come
 * from decryptSiteN helpers. Each helper lazily links a MutableCallSite through CallSiteCell,
 * decrypts one table entry with decryptString on the first call, and then pins that string as a
 * constant.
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

import com.google.common.base.Predicate;

public class AttackingCreature extends Animal2
{
    /**
     * With no held item the result is a flat 3; otherwise health minus one is truncated and added,
     * so health 10.5 gives 3 + (int)9.5 = 12.
     */
    public int getExperience() {
        if (this.getHeldItem() == null) {
            return 3;
        }
        return 3 + (int)(this.getHealth() - 1.0f);
    }
    
    /**
     * Writes 1 into slot 18, which is the slot isAttacking tests, so after this call every
     * onUpdate forces the state to 1 and the timer climbs toward performAttack.
     */
    public void resetStateFlag() {
        this.dataWatcher.update(18, (byte)1);
    }
    
    /**
     * Only an exact 1 in slot 17 counts; onDamage and readEntityFromNBT are the writers shown.
     */
    public boolean isStateFlagSet() {
        final int value = this.dataWatcher.getByte(17);
        return value == 1;
    }
    
    @Override
    protected void entityInit()
    {
        // The super call must come first so the base slots exist; slot 16 starts at -1, so a fresh
        // creature's timer is driven down and held at 0 until a positive state is set.
        super.entityInit();
        this.dataWatcher.register(16, (byte)-1);
        this.dataWatcher.register(17, (byte)0);
        this.dataWatcher.register(18, (byte)0);
    }
    
    @Override
    public void onDeath(final ExprNode exprNode) {
        super.onDeath(exprNode);
        // A killer of type BiomeTypeC gets one random item whose id is drawn uniformly from
        // firstEgg's id to lastEgg's id inclusive; ids 10 and 13 give nextInt(4), so 10..13. The
        // return skips the second branch.
        if (exprNode.getEntity() instanceof BiomeTypeC) {
            final int firstId = Item.idOf(Items.firstEgg);
            final int lastId = Item.idOf(Items.lastEgg);
            this.dropItem(Item.fromId(firstId + this.random.nextInt(lastId - firstId + 1)), 1);
            return;
        }
        // This drop needs a different AttackingCreature as killer, with its slot-17 flag at 1 and
        // canAttack true; bumping that killer's cooldown makes its canAttack false afterwards, so
        // each such killer yields this stack at most once.
        if (exprNode.getEntity() instanceof AttackingCreature && exprNode.getEntity() != this && ((AttackingCreature)exprNode.getEntity()).isStateFlagSet() && ((AttackingCreature)exprNode.getEntity()).canAttack()) {
            ((AttackingCreature)exprNode.getEntity()).incrementCooldown();
            this.dropItem(new ItemStack(Items.weapon, 1, 4), 0.0f);
        }
    }
    
    @Override
    public void moveEntityWithHeading(final float amount, final float scale) {
        // The super movement runs first; the amount is then scaled by 1.5, added and truncated,
        // and capped at maxAttackTimer - 5, so movement alone never reaches the onUpdate
        // threshold. With max 30, timer 24 and amount 2: 24 + 3 = 27, capped to 25.
        super.moveEntityWithHeading(amount, scale);
        this.attackTimer = (int)(this.attackTimer + amount * 1.5f);
        if (this.attackTimer > this.maxAttackTimer - 5) {
            this.attackTimer = this.maxAttackTimer - 5;
        }
    }
    
    @Override
    protected boolean canUseItem(final Player player) {
        // Each method mixes key with its own constant, so every decrypt call receives a different
        // 64-bit second argument.
        final long seed = key ^ (0x4846c854d787431dL ^ 0x4846c0ebb5376ff1L);
        final ItemStack selectedItem = player.inventory.getSelectedItem();
        // Shears play a sound at the position offset by 0.5 and stop the item use on both sides;
        // only the server arms slot 18, damages the shears by 1 and returns true, while a client
        // call falls through to super.
        if (selectedItem != null && selectedItem.getItem() == Items.shears) {
            this.world.playSound(this.posX + 0.5, this.posY + 0.5, this.posZ + 0.5, decryptSite15(-357313540 ^ -357310690, 0x83bb5ce7ca9617b7L ^ 0xa2e8e34504941b4cL ^ seed), 1.0f, this.random.nextFloat() * 0.4f + 0.8f);
            player.stopUsingItem();
            if (!this.world.isRemote) {
                this.resetStateFlag();
                selectedItem.damage(1, player);
                return true;
            }
        }
        return super.canUseItem(player);
    }
    
    @Override
    public void readEntityFromNBT(final CompoundTag compoundTag) {
        final long seed = key ^ (0xb5efed3721e463ebL ^ 0xb5ef94a5be7b0200L);
        // The super call restores the base state first; slot 17 is then rebuilt from a stored
        // boolean, so a missing key reads as false and clears the flag.
        super.readEntityFromNBT(compoundTag);
        this.dataWatcher.update(17, (byte)(compoundTag.getBoolean(decryptSite1(-1185152383 ^ -1185141592, 0x51cf3439ea9ee4bbL ^ 0x2c2c05abda358786L ^ seed)) ? 1 : 0));
        // maxAttackTimer and attackDamage are overwritten only when their keys are present;
        // otherwise the constructor values 30 and 3 remain.
        if (compoundTag.hasKey(decryptSite2(-1938206231 ^ -1938214910, 0x52c7f7bb5503e318L ^ 0x73b98cde4ed64fe8L ^ seed), 99)) {
            this.maxAttackTimer = compoundTag.getShort(decryptSite3(2075060080 ^ 2075035291, 0x26235b58719f2df3L ^ 0x75d203d6a4a8103L ^ seed));
        }
        if (compoundTag.hasKey(decryptSite4(1876483793 ^ 1876485009, 0x897ebdd5a4ed6442L ^ 0xf9c54f6ba563941fL ^ seed), 99)) {
            this.attackDamage = compoundTag.getInt(decryptSite5(-51671874 ^ -51662338, 0xe19e43de0bc0ed76L ^ 0x9125b1600a4e1d2bL ^ seed));
        }
        // A stored true re-arms slot 18 through resetStateFlag, so a creature saved mid-fuse
        // resumes counting after loading.
        if (compoundTag.getBoolean(decryptSite6(346283703 ^ 346278863, 0xd6f8743fad9671ebL ^ 0xa55ce7716df4a981L ^ seed))) {
            this.resetStateFlag();
        }
    }
    
    @Override
    public void writeEntityToNBT(final CompoundTag compoundTag) {
        final long seed = key ^ (0x9a23aaba136859c4L ^ 0x9a238d6e0f19f1e4L);
        // The slot-17 key is written only when the flag is 1, which matches the read side treating
        // an absent boolean as false.
        super.writeEntityToNBT(compoundTag);
        if (this.dataWatcher.getByte(17) == 1) {
            compoundTag.putBoolean(decryptSite7(436602308 ^ 436612983, 0x7f73361bee3122a1L ^ 0x6aced844d1f18cc1L ^ seed), true);
        }
        // The timer length is narrowed to a short and the damage to a byte, so a damage above 127
        // wraps when stored.
        compoundTag.putShort(decryptSite8(552276239 ^ 552282265, 0x26ad4723da08562dL ^ 0x3c350fee8a926b6fL ^ seed), (short)this.maxAttackTimer);
        compoundTag.putByte(decryptSite9(1770256746 ^ 1770252321, 0xdd507c20e91e32fbL ^ 0xcb869c9dbc582767L ^ seed), (byte)this.attackDamage);
        compoundTag.putBoolean(decryptSite10(-121098793 ^ -121078356, 0xd2b5cfa057341829L ^ 0x9e2240b61ec14c8cL ^ seed), this.isAttacking());
    }
    
    /**
     * Accepts every entity without checking it.
     */
    public boolean canAttackEntity(final Entity2 entity) {
        return true;
    }
    
    public AttackingCreature(final World flags) {
        super(flags);
        // Starts with blast strength 3 and zero cooldown; maxAttackTimer is already 30 from its
        // field initialiser.
        this.attackDamage = 3;
        this.cooldown = 0;
        // Goals are added with priority numbers 1 to 6, and priorities 2 and 6 are each shared by
        // two goals.
        this.goalSelector.addGoal(1, new GoalFloat(this));
        this.goalSelector.addGoal(2, new SeekTask(this));
        this.goalSelector.addGoal(2, this.attackGoal);
        // The predicate passed to the melee goal accepts only Mob instances; the numeric arguments
        // 6.0f, 1.0 and 1.2 are passed through unchanged.
        this.goalSelector.addGoal(3, new GoalMeleeAttack(this, new Predicate() {
            @Override
            public boolean apply(final Object o) {
                return this.matchesEntity((Entity2)o);
            }
            
            public boolean matchesEntity(final Entity2 entity) {
                return entity instanceof Mob;
            }
        }, 6.0f, 1.0, 1.2));
        this.goalSelector.addGoal(4, new GoalWander(this, 1.0, false));
        this.goalSelector.addGoal(5, new MoveToPositionGoal(this, 0.8));
        this.goalSelector.addGoal(6, new TargetNearestGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(6, new RandomWanderGoal(this));
        // The target selector gets a Player search at priority 1 and a GoalDefendVillage with an
        // empty class array at priority 2.
        this.targetSelector.addGoal(1, new TargetSearchTask(this, Player.class, true));
        this.targetSelector.addGoal(2, new GoalDefendVillage(this, false, new Class[0]));
    }
    
    @Override
    protected void initAttributes() {
        super.initAttributes();
        // Overrides the base movement-speed attribute after the super call has created it.
        this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.25);
    }
    
    @Override
    public void onUpdate() {
        final long seed = key ^ (0x22845502245e601cL ^ 0x22846b4826525c3dL);
        // Only a living creature advances its timer, but super.onUpdate runs on every path.
        if (this.isAlive()) {
            // The old value is kept before any change so getAttackProgress can interpolate between
            // this tick and the last.
            this.previousAttackTimer = this.attackTimer;
            // A nonzero slot 18 forces state 1 on every tick, overriding any negative step written
            // elsewhere.
            if (this.isAttacking()) {
                this.setState(1);
            }
            final int stateValue = this.getStateValue();
            // The sound plays only when the timer is still 0 and the step is positive, which
            // happens on the tick a count-up begins.
            if (stateValue > 0 && this.attackTimer == 0) {
                this.playSound(decryptSite11(55263955 ^ 55251877, 0x60b356a853d69ba6L ^ 0x2c8278347d075a0aL ^ seed), 1.0f, 0.5f);
            }
            // For example, step -1 at timer 0 gives -1, which is clamped to 0; step 1 at 29 with
            // max 30 reaches 30, is pinned to the maximum and triggers performAttack.
            this.attackTimer += stateValue;
            if (this.attackTimer < 0) {
                this.attackTimer = 0;
            }
            if (this.attackTimer >= this.maxAttackTimer) {
                this.attackTimer = this.maxAttackTimer;
                this.performAttack();
            }
        }
        super.onUpdate();
    }
    
    /**
     * Returns the signed byte, so the initial -1 reads back as -1 rather than 255.
     */
    public int getStateValue() {
        return this.dataWatcher.getByte(16);
    }
    
    public void setState(final int state) {
        this.dataWatcher.update(16, (byte)state);
    }
    
    @Override
    public void onDamage(final SpawnEffect soundingEntity) {
        // Any damage sets slot 17, which doubles the later blast and lets this creature trigger
        // the special drop when it kills another one.
        super.onDamage(soundingEntity);
        this.dataWatcher.update(17, (byte)1);
    }
    
    public void incrementCooldown() {
        this.cooldown += 1;
    }
    
    /**
     * One increment is enough to block; below that, the result is the named game-rule boolean.
     */
    public boolean canAttack() {
        final long seed = key ^ (0x228c354a1fe9f147L ^ 0x228c1fd1607bf9d0L);
        if (this.cooldown >= 1) {
            return false;
        }
        return this.world.getGameRules().getBoolean(decryptSite12(287634594 ^ 287614634, 0x8107b4bbf3233739L ^ 0xbc99d971b514c15cL ^ seed));
    }
    
    private void performAttack() {
        final long seed = key ^ (0xe2dac4a3fbbe7e5bL ^ 0xe2dae155c5dbafcbL);
        // Runs only on the server, so clients never create the explosion themselves.
        if (!this.world.isRemote) {
            final boolean ruleEnabled = this.world.getGameRules().getBoolean(decryptSite0(-353539638 ^ -353545607, 0x8948074041c17fffL ^ 0xfa9ce5c1e82c392dL ^ seed));
            float factor = 1.0f;
            // Strength is attackDamage times 1 or 2, so the default 3 becomes 6 once slot 17 is
            // set; the game-rule boolean is passed as the final explosion argument.
            if (this.isStateFlagSet()) {
                factor = 2.0f;
            }
            this.world.createExplosion(this, this.posX, this.posY, this.posZ, this.attackDamage * factor, ruleEnabled);
            // The creature is marked dead right after its blast.
            this.setDead();
        }
    }
    
    /**
     * Blends the previous and current timer by the partial-tick delta and divides by max - 2;
     * previous 20, current 22, delta 0.5 and max 30 give 21 / 28 = 0.75, and a full timer gives 30
     * / 28, just above 1.
     */
    public float getAttackProgress(final float delta) {
        return (this.previousAttackTimer + (this.attackTimer - this.previousAttackTimer) * delta) / (this.maxAttackTimer - 2);
    }
    
    @Override
    protected String getAmbientSound() {
        // Each sound getter passes its own derived seed, so all decryption for it happens inside
        // the call site.
        return decryptSite13(-1500541198 ^ -1500523294, 0xd84de2a0141fc589L ^ 0xb799cd4803730c42L ^ (key ^ (0xfecc16b7369db5d4L ^ 0xfecc1ba989ca8af7L)));
    }
    
    @Override
    protected String getDeathSound() {
        return decryptSite14(-480923776 ^ -480917929, 0x76087f3c9bda4bc5L ^ 0x6d0acac26c480a9L ^ (key ^ (0xeec1cd6255b1d055L ^ 0xeec1a2a7bd255e1cL)));
    }
    
    @Override
    protected Item getDefaultLootTable() {
        return Items.lootTable;
    }
    
    /**
     * Declared above the static block, so Java's textual static-init order sets it before the
     * table decoding that reads it; every per-method seed is key XOR a constant.
     */
    private static final long key = Bootstrap3.create(0xacf59c00091493d0L ^ 0xdc099501fff08031L, 0xc436ab343cae01c3L ^ 0xf95af0c3f9b9b2a6L, MethodHandles.lookup().lookupClass()).scale(0x56fe690c6f923ceL ^ 0x56f7275e1296fecL);
    /**
     * Lazily filled cache with one slot per table entry, 14 in all, written by decryptString.
     */
    private static final String[] decodedStrings;
    /**
     * Base blast strength; set to 3 in the constructor, restored from NBT and saved as a byte.
     */
    private int attackDamage;
    /**
     * Counts how many times another creature of this class killed something through the
     * special-drop branch; canAttack refuses once it is at least 1.
     */
    private int cooldown;
    /**
     * The threshold at which onUpdate fires performAttack; movement caps the timer 5 below it and
     * getAttackProgress divides by it minus 2.
     */
    private int maxAttackTimer = 30;
    /**
     * Holds entries that the static block has already passed through DES once; decryptString
     * applies a second DES pass with a per-call key.
     */
    private static final String[] encryptedStrings;
    private int attackTimer;
    /**
     * When true, the checks inside the decoding loops throw a NullPointerException.
     */
    public static boolean debugFlag;
    private int previousAttackTimer;
    /**
     * Maps a thread id to that thread's Cipher, key factory and zero IV, so no two threads share
     * one Cipher's state.
     */
    private static final Map cipherCache;
    
    /**
     * Any nonzero byte in slot 18 counts, not only the 1 that resetStateFlag writes.
     */
    public boolean isAttacking() {
        return this.dataWatcher.getByte(18) != 0;
    }
    
    /**
     * The generic cast is erased at runtime, so any Throwable, checked ones included, escapes
     * undeclared; the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    /**
     * Runs on the first call through a site: it decrypts with that call's id and seed, then swaps
     * the site's target for a constant handle that ignores its int and long arguments, so later
     * calls return the same string without decrypting again.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] arguments) {
        final String decoded = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        // dropArguments makes the constant's type (int, long)String, so it still matches the type
        // that invokeExact uses in the decryptSite helpers.
        final MethodHandle dropArguments = MethodHandles.dropArguments(MethodHandles.constant(String.class, decoded), 0, int.class, long.class);
        mutableCallSite.setTarget(dropArguments);
        return decoded;
    }
    
    /**
     * Builds a site whose first target is bootstrapConstant with lookup, site and name bound in
     * front and the call's own arguments collected into an Object[], so the id and seed arrive as
     * arguments[0] and arguments[1].
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // explicitCastArguments adapts the collector's Object return and boxed parameters to
            // the exact requested type; without it, setTarget would reject the mismatched handle.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, mutableCallSite, name }), methodType));
        }
        catch (Exception ex) {
            // Any failure is wrapped together with the site name and type so the cause stays
            // attached.
            throw new RuntimeException("" + "" + name + "" + methodType.toString(), ex);
        }
        return mutableCallSite;
    }
    
    // Decrypts the DES-encrypted string table into encryptedStrings.
    static {
        try {
            // The cache starts empty; entries are added per thread inside decryptString.
            cipherCache = new HashMap(13);
            // This seed is the class-wide DES key for the first decryption layer.
            final long seed = key ^ (0x4304c357bf2bdc6fL ^ 0x4304ef93dda6a45fL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // The key is the seed's eight bytes in big-endian order: byte i is (seed << 8i) >>>
            // 56, so 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte)(seed >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
                keyBytes[keyIndex] = (byte)(seed << keyIndex * 8 >>> 56);
                ++keyIndex;
                if (AttackingCreature.debugFlag) {
                    throw null;
                }
            }
            // CBC with an all-zero IV, matching the IV that decryptString builds for each thread.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Fourteen slots, which matches the size of decodedStrings and so the range of indexes
            // decryptString may compute.
            final String[] strings = new String[14];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            // Each chunk is preceded by one char holding its length; the pre-increment of offset
            // skips that char before the chunk is cut.
            int chunkLength = 40;
            int offset = -1;
        decode:
            while (true) {
                ++offset;
                // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes survive
                // the trip through a String.
                String chunk = data.substring(offset, offset + chunkLength);
                int stage = -1;
                if (AttackingCreature.debugFlag) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted, turned back into text by bytesToString and interned
                    // before it is stored.
                    final String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        // Stage 0 handles the second data segment; when that segment is used up,
                        // both arrays are published and the loop exits.
                        case 0: {
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (AttackingCreature.debugFlag) {
                                    throw null;
                                }
                                break;
                            }
                            encryptedStrings = strings;
                            decodedStrings = new String[14];
                            if (AttackingCreature.debugFlag) {
                                throw null;
                            }
                            break decode;
                        }
                        // The first segment is handled here; once it is used up, the loop switches
                        // to the second segment with a first chunk length of 16 and moves to stage
                        // 0.
                        default: {
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (AttackingCreature.debugFlag) {
                                    throw null;
                                }
                                continue decode;
                            }
                            data = "";
                            dataLength = data.length();
                            chunkLength = 16;
                            offset = -1;
                            break;
                        }
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    stage = 0;
                } while (!AttackingCreature.debugFlag);
                throw null;
            }
        }
        catch (Throwable t) {
            // Any decoding failure escapes class initialisation as is, without being wrapped.
            throw rethrow(t);
        }
    }
    
    // Decodes and caches the string for an obfuscated id, keeping one cipher set per thread.
    private static String decryptString(final int id, final long seed) {
        try {
            // The table slot is the id XORed with the low 15 bits of the seed and with 4290, so
            // the same seed must reach both the index and the key for the slot and the plaintext
            // to line up.
            final int index = id ^ (int)(seed & 0x7FFFL) ^ 4290;
            // Decryption happens once per slot; later calls from any thread return the cached
            // string.
            if (AttackingCreature.decodedStrings[index] == null) {
                Object[] cipherState;
                try {
                    // Cipher objects are created once per thread id and reused for every later
                    // slot decoded on that thread.
                    final Long threadId = Thread.currentThread().getId();
                    cipherState = (Object[])cipherCache.get(threadId);
                    if (cipherState == null) {
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cipherState);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                final byte[] keyBytes = new byte[8];
                // The same big-endian unpacking as in the static block, but it uses the per-call
                // seed, so each entry has its own key.
                keyBytes[0] = (byte)(seed >>> 56);
                int keyIndex = 1;
                while (keyIndex < 8) {
                    keyBytes[keyIndex] = (byte)(seed << keyIndex * 8 >>> 56);
                    ++keyIndex;
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)cipherState[1]).generateSecret(spec);
                ((Cipher)cipherState[0]).init(2, secretKey, (IvParameterSpec)cipherState[2]);
                // Reads the bytes that remain after the first layer and decrypts them with the
                // cached zero IV.
                final byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                AttackingCreature.decodedStrings[index] = bytesToString(((Cipher)cipherState[0]).doFinal(bytes));
            }
            return AttackingCreature.decodedStrings[index];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Supplies the sound played in onUpdate when a count-up starts; it uses cell 12. On first use
     * it links a site through callSiteBootstrapHandle, and a LinkageError is stored instead, so
     * every later call rethrows the same error from get.
     */
    private static String decryptSite11(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(12);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(12, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(12, null, linkageError);
            }
        }
        try {
            // invokeExact needs the target to be exactly (int, long)String, which link checked
            // against decryptType when it built the site.
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    // Decodes bytes in a UTF-8 like variable-length format.
    private static String bytesToString(final byte[] bytes) {
        // The char array has one slot per byte, an upper bound because every char takes at least
        // one byte; count tracks how many are used.
        int count = 0;
        final int length;
        final char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            final int value = 255 & bytes[index];
            // Values below 192, including 0x80 to 0xBF, are copied straight to a char with no
            // continuation check.
            if (value < 192) {
                chars[count++] = (char)value;
                if (AttackingCreature.debugFlag) {
                    throw null;
                }
            }
            else if (value < 224) {
                // A two-byte form joins 5 bits with 6: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
                ++index;
                chars[count++] = (char)((char)(value & 31) << 6 | (char)(bytes[index] & 63));
                if (AttackingCreature.debugFlag) {
                    throw null;
                }
            }
            else if (index < length - 2) {
                ++index;
                final char high = (char)((char)(value & 15) << 12 | (char)(bytes[index] & 63) << 6);
                ++index;
                chars[count++] = (char)(high | (char)(bytes[index] & 63));
            }
            ++index;
            if (AttackingCreature.debugFlag) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }
    
    /**
     * Supplies the tag key under which writeEntityToNBT stores attackDamage; it uses cell 10.
     */
    private static String decryptSite9(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(10);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(10, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    // Holds a lazily linked call site or method handle, or the error raised while linking it.
    private static final class CallSiteCell
    {
        /**
         * One slot per lazily linked item: 0 and 2 to 13 and 15 to 17 hold decrypt sites, 1 the
         * call-site bootstrap handle and 14 the constant bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCell> cells;
        final LinkageError error;
        final Object value;
        
        /**
         * compareAndSet keeps whichever cell is stored first; a thread that loses the race returns
         * the winner's cell, so all threads see one site per slot.
         */
        static CallSiteCell store(final int cell, final Object value, final LinkageError linkageError) {
            CallSiteCell.cells.compareAndSet(cell, null, new CallSiteCell(value, linkageError));
            return CallSiteCell.cells.get(cell);
        }
        
        /**
         * The cause is returned as is when it is already a LinkageError; otherwise the exception
         * is mapped to the matching error type, with the later checks overriding the
         * IncompatibleClassChangeError default.
         */
        static LinkageError toError(final ReflectiveOperationException ex) {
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
            // The cause chain keeps the original cause, or the exception itself when it has none.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * The result must be a CallSite whose target type equals arguments[2], the requested
         * MethodType; Errors pass through and anything else is wrapped in BootstrapMethodError.
         */
        static Object link(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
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
        
        static {
            cells = new AtomicReferenceArray<>(18);
        }
        
        CallSiteCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * A cell that holds an error throws that error on every access, so a failed link fails the
         * same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * The bootstrap must take at least two parameters starting with a Lookup; its result is
         * passed through an identity handle for the class in arguments[2], which casts it to that
         * type.
         */
        static Object linkConstant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Uses the same erasure trick as rethrow, so the decryptSite helpers can throw any
         * Throwable without declaring it.
         */
        static <T extends Throwable> RuntimeException unchecked(final Throwable t) throws T {
            throw (T)t;
        }
    }
    
    /**
     * Supplies the game-rule name that performAttack reads for its explosion flag; it uses cell 0.
     */
    private static String decryptSite0(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(0);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(0, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Resolves the static bootstrap with the shape of bootstrapCallSite once and caches it in cell
     * 1; reflective failures become LinkageErrors through toError, so they are cached too.
     */
    private static MethodHandle callSiteBootstrapHandle() {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(1);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(1, MethodHandles.lookup().findStatic(AttackingCreature.class, "", callSiteBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteCell = CallSiteCell.store(1, null, CallSiteCell.toError(ex));
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteCell.get();
    }
    
    /**
     * Matches the parameter list of bootstrapCallSite: lookup, name and type, returning a
     * CallSite.
     */
    private static MethodType callSiteBootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    
    /**
     * The one type every decrypt site and its invokeExact call use, an int id and a long seed
     * returning a String.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }
    
    /**
     * Supplies the boolean key that readEntityFromNBT uses to restore slot 17; it uses cell 2.
     */
    private static String decryptSite1(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(2);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(2, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Supplies the key tested before maxAttackTimer is read; it uses cell 3.
     */
    private static String decryptSite2(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(3);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(3, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Supplies the key from which maxAttackTimer is read as a short; it uses cell 4.
     */
    private static String decryptSite3(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(4);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(4, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Supplies the key tested before attackDamage is read; it uses cell 5.
     */
    private static String decryptSite4(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(5);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(5, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Supplies the key from which attackDamage is read as an int; it uses cell 6.
     */
    private static String decryptSite5(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(6);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(6, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Supplies the boolean key whose true value re-arms slot 18 on load; it uses cell 7.
     */
    private static String decryptSite6(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(7);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(7, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Supplies the key under which the slot-17 flag is written; it uses cell 8.
     */
    private static String decryptSite7(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(8);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(8, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Supplies the key under which maxAttackTimer is written as a short; it uses cell 9.
     */
    private static String decryptSite8(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(9);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(9, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Supplies the game-rule name that canAttack checks; it uses cell 13.
     */
    private static String decryptSite12(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(13);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(13, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Supplies the key under which isAttacking is saved; it uses cell 11.
     */
    private static String decryptSite10(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(11);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(11, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Supplies the ambient sound name; it uses cell 15.
     */
    private static String decryptSite13(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(15);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(15, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(15, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Supplies the sound played when shears are used; it uses cell 17.
     */
    private static String decryptSite15(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(17);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(17, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
    
    /**
     * Matches the parameter list of bootstrapConstant, whose trailing Object[] receives the
     * collected call arguments.
     */
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }
    
    /**
     * Caches the constant bootstrap handle in cell 14, which bootstrapCallSite binds into every
     * new site.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(14);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(14, MethodHandles.lookup().findStatic(AttackingCreature.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteCell = CallSiteCell.store(14, null, CallSiteCell.toError(ex));
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(14, null, linkageError);
            }
        }
        return (MethodHandle)callSiteCell.get();
    }
    
    /**
     * Supplies the death sound name; it uses cell 16.
     */
    private static String decryptSite14(final int id, final long seed) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(16);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.store(16, CallSiteCell.link(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.store(16, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteCell.unchecked(t);
        }
    }
}
