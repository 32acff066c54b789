/*
 * Defines a mob entity that registers its AI tasks at construction, keeps a variant number in the
 * synchronized data watcher and persists variant and timer in NBT. A hop cycle links several
 * methods: prepareGoals, run on each AI update, picks a MobState, counts down cooldown4 and timer,
 * and on the ground calls beginState toward a path point or the attack target. beginState sets
 * duration and resets ticks, onLivingUpdate advances ticks until they meet, and getProgress
 * reports the fraction done. One variant number swaps the path-target task for attack and
 * targeting tasks, adds a name, and changes damage and the spawn cap. Text such as sound names and
 * NBT keys comes from the callSite methods, which link a MutableCallSite per slot of
 * CallSiteLinkage.cells; bootstrapConstant then decrypts the string through decryptString58 and
 * rebinds the site to a constant.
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
 * Subclass of Animal3. Hop, cooldown and timer state is per instance, while the decrypted string
 * tables, the cipher cache and the linkage slots are static and shared by every instance.
 */
public class Cat
extends Animal3 {
    /**
     * Updates left before another hop may start. It is set from the current state's getDelay on
     * landing and lowered in prepareGoals while positive. Both hop paths in prepareGoals need it
     * at zero.
     */
    private int cooldown4;
    /**
     * Kept so that setVariant can remove this exact task instance from sensor when the entity
     * takes the special variant.
     */
    private TargetPathTask attackGoal;
    /**
     * Length of the current hop animation. beginState sets it from the MobState and
     * handleStatusUpdate sets it on the receiving side. onLivingUpdate sets it back to zero once
     * ticks reaches it, and getProgress treats zero as no animation.
     */
    private int duration;
    /**
     * Computed once at class load. Each string lookup mixes it into the long it passes to a
     * callSite method, so both the table index and the DES key that decryptString58 derives depend
     * on it.
     */
    private static final long decryptKey = Bootstrap3.create(0x1f04b4392fd239c3L ^ 0x6b654824867a8b71L, 0x8ad6957cc0db4330L ^ 0x27dfd1a5d7bfac1fL, MethodHandles.lookup().lookupClass()).scale(0x8b8c510c6aa8c29aL ^ 0x8b8c461ea9e3e442L);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV. The entry is created on
     * the thread's first decryptString58 miss and reused afterwards.
     */
    private static final Map cache = new HashMap<Long, Object[]>((int) ((long) 2107951517 ^ 2107951504));
    /**
     * Progress of the hop animation, compared with duration in onLivingUpdate and divided by it in
     * getProgress. It starts at zero because the two XOR operands are equal.
     */
    private int ticks = (int) ((long) -380679902 ^ -380679902);
    /**
     * Plaintext cache, index for index with strings18. A null entry means that entry has not been
     * decrypted yet.
     */
    private static final String[] decoded4;
    /**
     * prepareGoals ends every run by storing onGround here. During the next run it therefore tells
     * whether the entity was on the ground one update earlier, and false there is treated as
     * having just landed.
     */
    private boolean hasTarget;
    /**
     * prepareGoals sets FAST when the move helper's speed exceeds 0.8. Otherwise it keeps ATTACK
     * and replaces any other state with DEFAULT. setStateSynced turns ATTACK back into DEFAULT
     * when jumping ends.
     */
    private MobState state;
    /**
     * Mirrors the last jumping flag passed to setStateSynced; isSitting3 returns it.
     */
    private boolean sitting;
    public static boolean disabled;
    private Player target2;
    /**
     * Filled by the static initializer. Each entry is still ciphertext for a second DES pass,
     * which decryptString58 runs with a key derived from the caller's long.
     */
    private static final String[] strings18;
    /**
     * prepareGoals lowers it by a random amount and clamps it at zero, and isAngerFinished reports
     * true once it is zero. emitEvent sets it, and it is written to and read from NBT.
     */
    private int timer;

    // Decrypts the encrypted string table with DES.
    static {
        try {
            // l depends only on decryptKey and a fixed constant, so the table key below is the
            // same on every load.
            long l = decryptKey ^ (0x54256537094129c2L ^ 0x54253d8bf50ff7dfL);
            // In CBC with PKCS5 padding, each record must be a whole number of DES blocks with
            // valid padding, or doFinal throws and the exception escapes class initialization.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = (int) ((long) 1991313240 ^ 1991313242);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] byArray = new byte[(int) ((long) 555716968 ^ 555716960)];
            // Byte 0 of the key is taken from l by a right shift. Each later byte n2 is taken by
            // shifting l left in proportion to n2 and then right, so the whole key depends only on
            // l.
            byArray[(int) ((long) 1983262898 ^ 1983262898)] = (byte) (int) (l >>> (int) ((long) 1110588034 ^ 1110588090));
            int n2 = (int) ((long) 1031249390 ^ 1031249391);
            while (n2 < (int) ((long) 1921760395 ^ 1921760387)) {
                byArray[n2] = (byte) (int) (l << n2 * (int) ((long) -340967133 ^ -340967125) >>> (int) ((long) -1937243222 ^ -1937243246));
                ++n2;
                if (disabled) throw null;
            }
            // DESKeySpec uses the first eight bytes of the array as the key, and DES ignores the
            // low bit of each key byte.
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[(int) ((long) -1149667513 ^ -1149667505)]));
            // Holds the decrypted records. It must have room for every record, or
            // stringArray[n3++] throws ArrayIndexOutOfBoundsException.
            String[] stringArray = new String[(int) ((long) 1053947846 ^ 1053947852)];
            int n3 = (int) ((long) -1707561868 ^ -1707561868);
            String string = "";
            int n4 = "".length();
            // n5 is the length of the record about to be read. n6 stays one position before that
            // record's text, because each pass pre-increments it before calling substring(n6, n6 +
            // n5).
            int n5 = (int) ((long) -203051361 ^ -203051337);
            int n6 = (int) ((long) 1999931259 ^ -1999931260);
            // Records are read back to back. After each record, the character just past it gives
            // the next record's length, and reading of a source stops once n6 reaches n4.
            block14: while (true) {
                ++n6;
                String string2 = string.substring(n6, n6 + n5);
                // n7 tells the switch which source is being read. The default branch moves on to a
                // second source, and case 0 ends the whole initializer.
                int n7 = (int) ((long) -1453735881 ^ 1453735880);
                if (disabled) throw null;
                do {
                    // ISO-8859-1 turns each char below 256 into exactly one byte, so chars stored
                    // in the source come back as the raw ciphertext bytes. intern lets equal
                    // results share one String instance.
                    String string3 = Cat.decodeUtf8Chars(cipher.doFinal(string2.getBytes("ISO-8859-1"))).intern();
                    switch (n7) {
                        case 0:
                            stringArray[n3++] = string3;
                            if ((n6 += n5) < n4) {
                                n5 = string.charAt(n6);
                                if (disabled) throw null;
                                break;
                            }
                            // Publishes the finished table and leaves decoded4 with all entries
                            // null, ready for decryptString58 to fill on demand.
                            strings18 = stringArray;
                            decoded4 = new String[(int) ((long) -1498436392 ^ -1498436398)];
                            if (disabled) throw null;
                            break block14;
                        default:
                            stringArray[n3++] = string3;
                            if ((n6 += n5) < n4) {
                                n5 = string.charAt(n6);
                                if (disabled) throw null;
                                continue block14;
                            }
                            // Switches to the second source and resets the record cursor. n7 is
                            // reset at the bottom of the loop, so records from this source end in
                            // case 0.
                            string = "";
                            n4 = "".length();
                            n5 = (int) ((long) 1267166960 ^ 1267166928);
                            n6 = (int) ((long) 1399268486 ^ -1399268487);
                            break;
                    }
                    ++n6;
                    string2 = string.substring(n6, n6 + n5);
                    n7 = (int) ((long) -1130630920 ^ -1130630920);
                } while (!disabled);
                throw null;
            }
        }
        catch (Throwable exception) {
            // rethrowUnchecked throws its argument itself, so this throw is never reached as a
            // real throw. The original exception, checked or not, leaves the initializer without
            // being wrapped here.
            throw Cat.rethrowUnchecked(exception);
        }
    }

    /**
     * Drops loot on death. Hides are counted as the sum of two random draws, and meat as one draw
     * whose kind depends on whether the entity is burning.
     */
    @Override
    protected void spawnPages(boolean playerKilled, int lootingLevel) {
        long l = decryptKey ^ (0xbd392aca975279d6L ^ 0xbd3930a73490f965L);
        // The second draw's bound grows by lootingLevel, so each looting level raises the largest
        // possible hide count by one. If that bound is not positive, nextInt throws
        // IllegalArgumentException.
        int hideCount = random.nextInt((int) ((long) 1230639484 ^ 1230639486)) + random.nextInt((int) ((long) 876383549 ^ 876383548) + lootingLevel);
        int hidesDropped = (int) ((long) -501550495 ^ -501550495);
        // A zero hideCount skips the loop, so no hide drops.
        while (hidesDropped < hideCount) {
            this.dropItem(Items.hide, (int) ((long) 2126629084 ^ 2126629085));
            ++hidesDropped;
            if (disabled) throw null;
        }
        int meatCount = random.nextInt((int) ((long) 1970375132 ^ 1970375134));
        int meatDropped = (int) ((long) 1069076842 ^ 1069076842);
        do {
            // Checked before each drop, so a meatCount of zero drops no meat.
            if (meatDropped >= meatCount) return;
            // Decided again for each piece: if the entity is burning at that moment, the piece is
            // cooked instead of raw.
            if (this.isBurning()) {
                if (disabled) throw null;
                this.dropItem(Items.cookedMeat, (int) ((long) 863366885 ^ 863366884));
                if (disabled) throw null;
            } else {
                this.dropItem(Items.rawMeat, (int) ((long) -186481121 ^ -186481122));
            }
            ++meatDropped;
        } while (!disabled);
        throw null;
    }

    /** Dust from the block it jumps off. */
    private void playJumpEffect() {
        // Samples the block 0.2 below the feet so that the dust matches what the entity stands on.
        Block block = this.world.getBlockState(new BlockPos(this.posX, this.posY - 0.2D, this.posZ)).getBlock();
        // Air has no texture to show, so no particle is spawned over it.
        if (block.getMaterial() != Material.air) {
            // Horizontal spawn offsets fall within half a width either side. Velocity points
            // against the horizontal motion at four times its size, plus a fixed upward 1.5.
            this.world.spawnParticle(ParticleType.BLOCK_DUST, this.posX + (this.random.nextFloat() - 0.5D) * this.width,
                  this.getBoundingBox().minY + 0.1D, this.posZ + (this.random.nextFloat() - 0.5D) * this.width,
                  -this.motionX * 4.0D, 1.5D, -this.motionZ * 4.0D, Block.idOf(block));
        }
    }

    /**
     * Handles one status byte on the receiving side by playing the jump dust and restarting the
     * hop animation. Every other status goes to the superclass.
     */
    @Override
    public void handleStatusUpdate(byte status) {
        long l = decryptKey ^ (0x623d02b0b6af25f4L ^ 0x623d48f83ba8b8c3L);
        if (status == (int) ((long) 783158810 ^ 783158811)) {
            this.playJumpEffect();
            // Sets duration to a fixed length and ticks to zero, so getProgress starts the
            // animation again on this side without going through beginState.
            this.duration = (int) ((long) -723221920 ^ -723221910);
            this.ticks = (int) ((long) -2027544725 ^ -2027544725);
            if (disabled) throw null;
            return;
        }
        super.handleStatusUpdate(status);
    }

    /**
     * Stores the opposite flag value to the one resetController stores.
     */
    private void clearController() {
        ((FlagTask) this.jumpHelper).setFlag((int) ((long) 112587212 ^ 112587213) != 0);
    }

    /**
     * Restores the superclass data first, then variant and timer. The tag names come from
     * callSite0 and callSite1 and must match the ones writeEntityToNBT writes through callSite4
     * and callSite5.
     */
    @Override
    public void readEntityFromNBT(CompoundTag compoundTag) {
        long l = decryptKey ^ (0x87be4c4992fe5147L ^ 0x87be2be49ab0abf1L);
        super.readEntityFromNBT(compoundTag);
        // Goes through setVariant rather than writing the data watcher directly, so a loaded
        // special variant also gets its task changes and name.
        this.setVariant(compoundTag.getInt(Cat.callSite0((int) ((long) -1995310551 ^ -1995329601), 0x4f4e0deb1f1e884cL ^ 0x34195a165a6047aL ^ l)));
        this.timer = compoundTag.getInt(Cat.callSite1((int) ((long) -917239010 ^ -917211739), 0xe7d52bacc0577307L ^ 0xfc8641e9851b541eL ^ l));
    }

    /**
     * One variant number gets its own fixed cap; every other variant uses the superclass limit.
     */
    @Override
    public int getMaxSpawnedInChunk() {
        long l = decryptKey ^ (0x3d34dd26c1ba0b1aL ^ 0x3d348b685b8d2ddcL);
        int max;
        if (this.getVariant() == (int) ((long) -778071894 ^ -778071863)) {
            max = (int) ((long) -1189683042 ^ -1189683050);
            if (disabled) throw null;
            return max;
        }
        max = super.getMaxSpawnedInChunk();
        return max;
    }

    /**
     * Static accessor for use from outside the instance. It returns true when the cat's timer is
     * zero, through isAngerFinished.
     */
    static boolean isTimerActive(Cat cat) {
        return cat.isAngerFinished();
    }

    /**
     * When isInvulnerableTo accepts the source, returns false without calling the superclass, so
     * none of super's damage handling runs. Otherwise it returns super's answer.
     */
    @Override
    public boolean attackEntityFrom(ExprNode damageSource, float amount) {
        long l = decryptKey ^ (0xc4f2b9ccd86a60e1L ^ 0xc4f2f36a8b3b1764L);
        int result;
        if (this.isInvulnerableTo(damageSource)) {
            result = (int) ((long) 1090935056 ^ 1090935056);
            if (disabled) throw null;
            return result != 0;
        }
        result = super.attackEntityFrom(damageSource, amount) ? 1 : 0;
        return result != 0;
    }

    /**
     * Spawns one dust particle at a random point around the body and restarts timer.
     */
    protected void emitEvent() {
        World world = this.world;
        ParticleType particleType = ParticleType.BLOCK_DUST;
        // x and z fall in [pos - width, pos + width), and y runs from half a block up through the
        // entity's height. For example, with width 0.6 at posX 10, x lies between 9.4 and 10.6.
        double x = this.posX + this.random.nextFloat() * this.width * 2.0f - this.width;
        double y = this.posY + 0.5 + this.random.nextFloat() * this.height;
        double z = this.posZ + this.random.nextFloat() * this.width * 2.0f - this.width;
        int[] particleData = new int[(int) ((long) -1547844097 ^ -1547844098)];
        // The first particle datum is the state id of a crop block state built from a metadata
        // value, so the dust takes that block's look.
        particleData[(int) ((long) -1215451377 ^ -1215451377)] = Block.getStateId(Blocks.crop.getStateFromMeta((int) ((long) -617356445 ^ -617356444)));
        world.spawnParticle(particleType, x, y, z, 0.0, 0.0, 0.0, particleData);
        // Sets timer to a fixed start value; prepareGoals then counts it down at random rates
        // until it is zero.
        this.timer = (int) ((long) 1059532674 ^ 1059532774);
    }

    /**
     * A null stack is rejected before isPreferredBlock is called, so getItem is never called on
     * null.
     */
    @Override
    public boolean isValidTarget(ItemStack itemStack) {
        long l = decryptKey ^ (0xffd78c744b395e5cL ^ 0xffd7e7f76c6db945L);
        int valid;
        if (itemStack == null || !this.isPreferredBlock(itemStack.getItem())) {
            valid = (int) ((long) 1351304027 ^ 1351304027);
            return valid != 0;
        }
        if (disabled) throw null;
        valid = (int) ((long) -51801819 ^ -51801820);
        if (disabled) throw null;
        return valid != 0;
    }

    /**
     * Forwards jumping to the superclass and keeps sitting in step with it. Starting a jump sets
     * speed and plays the hop sound; ending one only lowers ATTACK back to DEFAULT.
     */
    public void setStateSynced(boolean jumping, MobState mobState) {
        long l = decryptKey ^ (0x358293b9bf79a24dL ^ 0x3582b528993d9ec1L);
        block7: {
            super.setJumping(jumping);
            if (!jumping) {
                // Only ATTACK is reset when a jump ends; every other state stays as it is.
                if (this.state != MobState.ATTACK) break block7;
                if (disabled) throw null;
                this.state = MobState.DEFAULT;
                if (disabled) throw null;
                break block7;
            }
            // Hop speed is 1.5 times the state's multiplier, and setSpeed pushes it to both the
            // navigator and the move helper. For example, a multiplier of 2 gives a speed of 3.
            this.setSpeed(1.5 * mobState.getSpeedMultiplier());
            // The pitch is ((a - b) * 0.2 + 1) * 0.8 with a and b in [0, 1), so it lies between
            // 0.64 and 0.96. If a equals b, the pitch is 0.8.
            this.playSound(this.getAmbientSound5(), this.getSoundVolume(), ((this.random.nextFloat() - this.random.nextFloat()) * 0.2f + 1.0f) * 0.8f);
        }
        // Set on both paths, so sitting always ends up equal to jumping.
        this.sitting = jumping;
    }

    /**
     * Chooses the variant for a newly spawned entity and shares it across a spawn group through
     * entityData.
     */
    @Override
    public EntityData onSpawn(DaylightLevel difficultyInstance, EntityData entityData) {
        long l = decryptKey ^ (0xca9a62b211231f7aL ^ 0xca9a1311f915b552L);
        entityData = super.onSpawn(difficultyInstance, entityData);
        int variant = this.random.nextInt((int) ((long) -2116561710 ^ -2116561708));
        int joinedGroup = (int) ((long) 752548981 ^ 752548981);
        // The first spawn of a group finds no IntHolder, so it stores its own random variant in a
        // new one. Later spawns of the group receive that holder and copy its value, so the whole
        // group shares one variant.
        if (entityData instanceof IntHolder) {
            variant = ((IntHolder) entityData).value;
            joinedGroup = (int) ((long) -1679662014 ^ -1679662013);
            if (disabled) throw null;
        } else {
            entityData = new IntHolder(variant);
        }
        block1: {
            this.setVariant(variant);
            // Only spawns that joined an existing group get setProgress with the fixed value.
            if (joinedGroup == 0) break block1;
            this.setProgress((int) ((long) -1658643457 ^ 1658632639));
            if (disabled) throw null;
        }
        return entityData;
    }

    /**
     * The value comes from the data watcher, where setVariant stores it as a byte so that it is
     * shared with the other side.
     */
    public int getVariant() {
        return this.dataWatcher.getByte((int) ((long) -1168798802 ^ -1168798788));
    }

    /**
     * The cooldown length comes from the current state at the moment of landing, so a state set
     * later does not change a cooldown already running.
     */
    private void resetCooldown() {
        this.cooldown4 = this.getStateIndex();
    }

    /**
     * The navigator takes a float, so the speed is narrowed. The move helper is given its current
     * destination again with the new speed, so a move already under way speeds up or slows down at
     * once.
     */
    public void setSpeed(double speed) {
        this.getView().setSpeed((float) speed);
        this.moveHelper.setPath(this.moveHelper.getStartX(), this.moveHelper.getStartY(), this.moveHelper.getStartZ(), speed);
    }

    /**
     * The order matters here: moveHelper and jumpHelper are created before any task that may use
     * them, and setSpeed at the end needs both getView and moveHelper in place.
     */
    public Cat(World world) {
        super(world);
        this.duration = (int) ((long) -1958924459 ^ -1958924459);
        this.sitting = (int) ((long) -121666877 ^ -121666877) != 0;
        this.hasTarget = (int) ((long) -1702913465 ^ -1702913465) != 0;
        this.cooldown4 = (int) ((long) -25510065 ^ -25510065);
        this.state = MobState.DEFAULT;
        this.timer = (int) ((long) -1176066090 ^ -1176066090);
        this.target2 = null;
        // Sets the hitbox to 0.6 wide and 0.7 high; width also scales the particle spread in
        // playJumpEffect and emitEvent.
        this.setSize(0.6f, 0.7f);
        // prepareGoals and the two controller helpers cast jumpHelper to FlagTask, so it must stay
        // a FlagTask.
        this.jumpHelper = new FlagTask(this, this);
        this.moveHelper = new WatchTask(this);
        ((NavigatorHolder) this.getView()).setAvoidWater((int) ((long) 1963666239 ^ 1963666238) != 0);
        this.getView().setSpeed(2.5f);
        // Tasks are added with their priorities. attackGoal is the only one kept in a field,
        // because setVariant has to remove it again.
        this.sensor.addTask((int) ((long) -377775598 ^ -377775597), new GoalFloat(this));
        this.sensor.addTask((int) ((long) -1949443565 ^ -1949443566), new FollowTask(this, 1.33));
        this.sensor.addTask((int) ((long) 1854468140 ^ 1854468142), new PursueTargetGoal(this, 1.0, Items.temptFood, (int) ((long) -73775827 ^ -73775827) != 0));
        this.sensor.addTask((int) ((long) -2108841828 ^ -2108841825), new BreedAnimalGoal(this, 0.8));
        this.sensor.addTask((int) ((long) 2032913046 ^ 2032913043), new AttackTask(this));
        this.sensor.addTask((int) ((long) -264162267 ^ -264162272), new MoveToPositionGoal(this, 0.6));
        this.sensor.addTask((int) ((long) 1041070156 ^ 1041070151), new TargetNearestGoal(this, Player.class, 10.0f));
        // The target path task uses a CreeperPredicate with a range of 16 and speeds of 1.33,
        // matching the 16-unit attack range checked in prepareGoals.
        this.attackGoal = new TargetPathTask(this, new CreeperPredicate(this), 16.0f, 1.33, 1.33);
        this.sensor.addTask((int) ((long) -1913632991 ^ -1913632987), this.attackGoal);
        // Starts with zero speed, so no move happens until a hop sets one through setStateSynced.
        this.setSpeed(0.0);
    }

    /**
     * The name is resolved once by callSite2. After the first call the call site is bound to a
     * constant, so later calls do not decrypt again.
     */
    @Override
    protected String getAmbientSound() {
        return Cat.callSite2((int) ((long) -786067224 ^ -786054106), 0x44608a6c5bbd982cL ^ 0x453013b1857f21bdL ^ (Cat.decryptKey ^ (0x30e0b7b1e70e79bbL ^ 0x30e096746633b7f3L)));
    }

    /**
     * Target of the first call on a linked site. objectArray holds that call's int and long, which
     * choose and decrypt one table entry.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        String string2 = Cat.decryptString58(((Integer) objectArray[(int) ((long) 689830505 ^ 689830505)]).intValue(), ((Long) objectArray[(int) ((long) -509456836 ^ -509456835)]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
        Class[] classArray = new Class[(int) ((long) -1210998740 ^ -1210998738)];
        classArray[(int) ((long) 1079255194 ^ 1079255194)] = int.class;
        classArray[(int) ((long) 1500869689 ^ 1500869688)] = long.class;
        // The constant handle takes no arguments. Dropping an int and a long at position 0 gives
        // it the site's (int, long)String type, so later invokeExact calls return the string
        // directly.
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, (int) ((long) -1687881845 ^ -1687881845), classArray));
        // Returning the string here also answers the very first call, which arrived before the
        // site was rebound.
        return string2;
    }

    /**
     * Runs once per AI update and drives hopping: it picks a state, counts down cooldown4 and
     * timer, handles landing, and starts a hop toward the attack target or the next path point.
     */
    @Override
    public void prepareGoals() {
        long l = decryptKey ^ (0x9979fd517e5bf315L ^ 0x9979d73bb85a51cbL);
        Cat cat;
        block1: {
            block2: {
                block3: {
                    block4: {
                        cat = this;
                        // Speed above 0.8 forces FAST even over ATTACK. Below that, ATTACK
                        // survives and anything else becomes DEFAULT.
                        if (!(cat.moveHelper.getSpeed() > 0.8)) break block4;
                        if (disabled) throw null;
                        this.setState(MobState.FAST);
                        break block2;
                    }
                    cat = this;
                    if (disabled) throw null;
                }
                if (cat.state == MobState.ATTACK) break block2;
                if (disabled) throw null;
                this.setState(MobState.DEFAULT);
                if (disabled) throw null;
            }
            cat = this;
        }
        int n;
        block5: {
            block6: {
                // cooldown4 goes down by a fixed step only while it is positive; both branches
                // then load timer into n.
                n = cat.cooldown4;
                if (n <= 0) break block6;
                if (disabled) throw null;
                this.cooldown4 -= (int) ((long) -1786865181 ^ -1786865182);
                if (disabled) throw null;
            }
            n = this.timer;
        }
        Cat cat2;
        block7: {
            block8: {
                block9: {
                    if (n <= 0) break block9;
                    if (disabled) throw null;
                    // The decrement is random, so the time until timer reaches zero varies from
                    // run to run.
                    this.timer -= this.random.nextInt((int) ((long) -808964952 ^ -808964949));
                    n = this.timer;
                    if (disabled) throw null;
                    // A decrement larger than what is left would make timer negative, so it is
                    // clamped to zero. isAngerFinished tests for exactly zero and would otherwise
                    // never become true.
                    if (n >= 0) break block9;
                    if (disabled) throw null;
                    this.timer = (int) ((long) 1465833221 ^ 1465833221);
                    if (disabled) throw null;
                    break block9;
                }
                cat2 = this;
                // From here on, n holds onGround, whatever the timer branch did.
                n = cat2.onGround ? 1 : 0;
                if (disabled) throw null;
            }
            block10: {
                Cat cat3;
                block11: {
                    int n2;
                    block12: {
                        // While the entity is airborne, everything up to the final store is
                        // skipped.
                        if (n == 0) break block10;
                        n2 = this.hasTarget ? 1 : 0;
                        block13: {
                            if (disabled) throw null;
                            // hasTarget still holds last update's onGround. If it is false, the
                            // entity has just landed: the jump ends, cooldown4 restarts and the
                            // jump flag is reset.
                            if (n2 != 0) break block13;
                            if (disabled) throw null;
                            this.setStateSynced((int) ((long) -1896481154 ^ -1896481154) != 0, MobState.LANDED);
                            this.resetState();
                            if (disabled) throw null;
                        }
                        cat3 = this;
                        n2 = cat3.getVariant();
                        if (disabled) throw null;
                        break block12;
                    }
                    block14: {
                        // The attack hop needs the special variant, an expired cooldown, a current
                        // attack target and a distance below 16 by getDistanceToEntity. If any of
                        // these fails, the normal path hop below is tried instead.
                        if (n2 != (int) ((long) 1588471495 ^ 1588471460)) break block14;
                        cat3 = this;
                        if (disabled) throw null;
                        if (cat3.cooldown4 != 0) break block14;
                        if (disabled) throw null;
                        cat3 = this;
                        if (disabled) throw null;
                        LivingEntity livingEntity = cat3.getAttackTarget();
                        if (livingEntity == null) break block14;
                        cat3 = this;
                        if (disabled) throw null;
                        if (!(cat3.getDistanceToEntity(livingEntity) < 16.0)) break block14;
                        if (disabled) throw null;
                        this.faceTowards(livingEntity.posX, livingEntity.posZ);
                        // Keeps the current move speed and retargets the move helper at the
                        // target's position, so the hop lands on the target.
                        this.moveHelper.setPath(livingEntity.posX, livingEntity.posY, livingEntity.posZ, this.moveHelper.getSpeed());
                        this.beginState(MobState.ATTACK);
                        // Marks the entity as grounded-and-handled for the rest of this run. The
                        // last line of the method stores onGround here anyway.
                        this.hasTarget = (int) ((long) 2002843423 ^ 2002843422) != 0;
                        if (disabled) throw null;
                    }
                    cat3 = this;
                }
                FlagTask flagTask = (FlagTask) cat3.jumpHelper;
                boolean bl;
                block15: {
                    block16: {
                        bl = flagTask.getFlag();
                        if (bl) break block16;
                        if (disabled) throw null;
                        cat2 = this;
                        if (disabled) throw null;
                        // A path hop needs the move helper to be moving and cooldown4 to be zero;
                        // otherwise this update does nothing more.
                        if (!cat2.moveHelper.isMoving()) break block10;
                        if (disabled) throw null;
                        cat2 = this;
                        if (disabled) throw null;
                        if (cat2.cooldown4 != 0) break block10;
                        if (disabled) throw null;
                        Path path = this.getNavigator().getPath();
                        // By default the entity faces the move helper's destination, and that is
                        // replaced below when a path step is still ahead.
                        Vector3 vector3 = new Vector3(this.moveHelper.getStartX(), this.moveHelper.getStartY(), this.moveHelper.getStartZ());
                        block17: {
                            block18: {
                                if (path == null) break block18;
                                Path path2;
                                block19: {
                                    if (disabled) throw null;
                                    path2 = path;
                                    if (disabled) throw null;
                                    // getVersion is compared with getCount, and once it reaches
                                    // getCount the path is treated as finished and the default
                                    // destination is used.
                                    if (path2.getVersion() >= path.getCount()) break block18;
                                    if (disabled) throw null;
                                    path2 = path;
                                    if (disabled) throw null;
                                }
                                vector3 = path2.computePoint(this);
                            }
                            this.faceTowards(vector3.x, vector3.z);
                            // Restarts the hop animation with the current state, so a path hop
                            // uses that state's speed and duration.
                            this.beginState(this.state);
                        }
                        break block10;
                    }
                    bl = flagTask.isDone();
                    if (disabled) throw null;
                }
                // When the flag is set, clearController runs only while isDone is false.
                if (bl) break block10;
                this.clearController();
                if (disabled) throw null;
            }
            cat2 = this;
        }
        // Runs on every path through the method, so the next run's landing test sees this run's
        // onGround.
        cat2.hasTarget = this.onGround;
    }

    /**
     * Advances the hop animation on each update, and on the server announces the start of each
     * hop.
     */
    @Override
    public void onLivingUpdate() {
        long l = decryptKey ^ (0xa1a5b1622ca0b617L ^ 0xa1a5eb95c7cbdacdL);
        block1: {
            block2: {
                super.onLivingUpdate();
                // When ticks equals duration, the animation is idle or finished. A nonzero
                // duration is then reset so the next beginState starts fresh.
                if (this.ticks == this.duration) break block1;
                // Only the first update of an animation (ticks at zero), and only on the server,
                // sends the entity status. The receiving side can then play its own effect.
                if (this.ticks != 0) break block2;
                if (disabled) throw null;
                if (this.world.isRemote) break block2;
                if (disabled) throw null;
                this.world.setEntityState(this, (byte) (int) ((long) -644122845 ^ -644122846));
                if (disabled) throw null;
            }
            // Counts up by a fixed step until ticks reaches duration.
            this.ticks += (int) ((long) -1407376236 ^ -1407376235);
            if (disabled) throw null;
            return;
        }
        // When both are already zero, nothing changes, so an idle entity stays idle until
        // beginState sets a new duration.
        if (this.duration == 0) return;
        this.ticks = (int) ((long) -208932969 ^ -208932969);
        this.duration = (int) ((long) 948650247 ^ 948650247);
        if (disabled) throw null;
    }

    /**
     * The sound that setStateSynced plays at the start of each hop.
     */
    protected String getAmbientSound5() {
        return Cat.callSite3((int) ((long) 1695515331 ^ 1695542219), 0x493804ef395c50a3L ^ 0x4378955157e04d8fL ^ (Cat.decryptKey ^ (0x8314c5e513a28c9cL ^ 0x8314ad8fdfe35ba0L)));
    }

    /**
     * Accepts three items: temptFood, breedFood and the item form of foodPlant. isValidTarget
     * relies on this to accept a stack.
     */
    private boolean isPreferredBlock(Item item) {
        long l = decryptKey ^ (0x213b041a96ac2b38L ^ 0x213b6176bfa33aeaL);
        if (item != Items.temptFood && item != Items.breedFood) {
            if (disabled) throw null;
            if (item != Item.owner(Blocks.foodPlant)) {
                return (int) ((long) -2135643901 ^ -2135643901) != 0;
            }
            if (disabled) throw null;
        }
        int preferred = (int) ((long) -1055394628 ^ -1055394627);
        if (disabled) throw null;
        return preferred != 0;
    }

    /**
     * Drops a stack of Items.rareDrop at the entity with a zero offset.
     */
    @Override
    protected void dropEquipment() {
        this.dropItem(new ItemStack(Items.rareDrop, (int) ((long) 613781119 ^ 613781118)), 0.0f);
    }

    /**
     * Rebuilds chars from a byte array in one, two or three byte groups chosen by the value of the
     * lead byte. The result is shorter than the input when groups are longer than one byte.
     */
    private static String decodeUtf8Chars(byte[] byArray) {
        int n = (int) ((long) 1230083009 ^ 1230083009);
        int n2;
        // Each char uses at least one byte, so an array as long as the input always has room, and
        // only the filled prefix n is returned.
        char[] cArray = new char[n2 = byArray.length];
        int n3 = (int) ((long) 1252266237 ^ 1252266237);
        while (n3 < n2) {
            int n4;
            // A lead byte in the lowest range maps straight to one char.
            if ((n4 = (int) ((long) 2038593197 ^ 2038593106) & byArray[n3]) < (int) ((long) 983727628 ^ 983727820)) {
                cArray[n++] = (char) n4;
                if (disabled) throw null;
            } else if (n4 < (int) ((long) -1439088083 ^ -1439087923)) {
                // A lead byte in the middle range keeps its low bits as the high part of the char,
                // and the next byte's low bits fill the rest.
                char c = (char) ((char) (n4 & (int) ((long) 590756244 ^ 590756235)) << (int) ((long) -551315493 ^ -551315491));
                ++n3;
                char c2 = (char) (c | (char) (byArray[n3] & (int) ((long) -380114747 ^ -380114694)));
                cArray[n++] = c2;
                if (disabled) throw null;
            } else if (n3 < n2 - (int) ((long) 619292331 ^ 619292329)) {
                char c = (char) ((char) (n4 & (int) ((long) -2068516159 ^ -2068516146)) << (int) ((long) -1676746387 ^ -1676746399));
                ++n3;
                char c2 = (char) (c | (char) (byArray[n3] & (int) ((long) 1300642291 ^ 1300642252)) << (int) ((long) 532626243 ^ 532626245));
                ++n3;
                char c3 = (char) (c2 | (char) (byArray[n3] & (int) ((long) 1424766386 ^ 1424766349)));
                cArray[n++] = c3;
            }
            ++n3;
            if (disabled) throw null;
        }
        return new String(cArray, (int) ((long) 354510220 ^ 354510220), n);
    }

    /**
     * Run on landing: restarts the cooldown from the current state and sets the jump helper's flag
     * to false.
     */
    private void resetState() {
        this.resetCooldown();
        this.resetController();
    }

    /**
     * Changes only the state; duration and ticks stay as they are. beginState is the call that
     * also starts an animation.
     */
    public void setState(MobState mobState) {
        this.state = mobState;
    }

    private static PayloadException wrap(PayloadException exception) {
        return exception;
    }

    /**
     * Returns the fraction of the hop animation done, where partialTicks smooths between updates.
     * For example, ticks 3 with partialTicks 0.5 over duration 10 gives 0.35.
     */
    public float getProgress(float partialTicks) {
        long l = decryptKey ^ (0xba6046ff000dc32dL ^ 0xba604b9d387e3f8aL);
        float progress;
        // A zero duration means no animation runs, and returning 0 also avoids dividing by zero.
        if (this.duration == 0) {
            progress = 0.0f;
            if (disabled) throw null;
            return progress;
        }
        progress = ((float) this.ticks + partialTicks) / (float) this.duration;
        return progress;
    }

    /**
     * True exactly when timer is zero. prepareGoals clamps timer so that it never goes below zero.
     */
    private boolean isAngerFinished() {
        long l = decryptKey ^ (0xab1dda3cf9c4c63L ^ 0xab18bed470b4735L);
        int finished;
        if (this.timer == 0) {
            finished = (int) ((long) -941202442 ^ -941202441);
            if (disabled) throw null;
            return finished != 0;
        }
        finished = (int) ((long) 16077921 ^ 16077921);
        return finished != 0;
    }

    /**
     * Sets maximum health to 10 and base movement speed to 0.3.
     */
    @Override
    protected void initAttributes() {
        super.initAttributes();
        this.getAttribute(Attributes3.maxHealth).setBaseValue(10.0);
        // 0.30000001192092896 is the float 0.3f widened to a double.
        this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.30000001192092896);
    }

    /**
     * Writes variant and timer after the superclass data. The tag names come from callSite4 and
     * callSite5.
     */
    @Override
    public void writeEntityToNBT(CompoundTag compoundTag) {
        long l = decryptKey ^ (0xe791e1fac910033bL ^ 0xe791d81142b03046L);
        super.writeEntityToNBT(compoundTag);
        compoundTag.putInt(Cat.callSite4((int) ((long) 1075581134 ^ 1075580235), 0x651f5ea1abe5dd75L ^ 0x62a28ce556175094L ^ l), this.getVariant());
        compoundTag.putInt(Cat.callSite5((int) ((long) -131872274 ^ -131872569), 0x282c84b4f5e3a176L ^ 0x2467750b15eb030L ^ l), this.timer);
    }

    /**
     * Resolved once through callSite6, like the other sound names.
     */
    @Override
    protected String getDeathSound() {
        return Cat.callSite6((int) ((long) -1316690982 ^ -1316709973), 0x7ae139cb44bcc307L ^ 0x452e904d8920be19L ^ (Cat.decryptKey ^ (0x217a89e7f5fa79fdL ^ 0x217a9ac6dd7cdd83L)));
    }

    /**
     * Bootstrap for the string sites. It builds a MutableCallSite whose first target collects the
     * call's arguments into an Object[] and passes them, after lookup, the site and the name, to
     * the bootstrapHandle1 method.
     */
    private static CallSite bootstrapCallSite9(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector packs all of the site's arguments, here an int and a long, into one
            // Object[], which becomes the last parameter of the constant bootstrap.
            MethodHandle methodHandle = Cat.bootstrapHandle1().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[(int) ((long) -1364921220 ^ -1364921217)];
            objectArray[(int) ((long) -909635602 ^ -909635602)] = lookup;
            objectArray[(int) ((long) -1142110066 ^ -1142110065)] = mutableCallSite;
            objectArray[(int) ((long) 1779521771 ^ 1779521769)] = string;
            // insertArguments fixes the leading arguments from objectArray. explicitCastArguments
            // then adapts the Object result to the site's String type, so the site passes the type
            // check in CallSiteLinkage.site.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, (int) ((long) 684109273 ^ 684109273), objectArray), methodType));
        } catch (Exception exception) {
            // The message includes the name and the method type, so a failure shows which site
            // could not be linked.
            throw new RuntimeException((String) ("" + "" + string + "" + methodType.toString()), exception);
        }
        if (disabled) throw null;
        return mutableCallSite;
    }

    /**
     * The hop cooldown length comes from the current state's delay.
     */
    protected int getStateIndex() {
        return this.state.getDelay();
    }

    /**
     * True while the last setStateSynced call had jumping set.
     */
    public boolean isSitting3() {
        return this.sitting;
    }

    /**
     * Starts a hop: jumping is set through setStateSynced, which also applies speed and sound, and
     * then the animation is restarted with the state's duration from ticks zero.
     */
    public void beginState(MobState mobState) {
        this.setStateSynced((int) ((long) -37911489 ^ -37911490) != 0, mobState);
        this.duration = mobState.getDuration();
        this.ticks = (int) ((long) -516573602 ^ -516573602);
    }

    private void resetController() {
        ((FlagTask) this.jumpHelper).setFlag((int) ((long) 403006039 ^ 403006039) != 0);
    }

    /**
     * Creates the offspring. When the other parent is also a Cat, the child takes one parent's
     * variant at random with even odds. Otherwise it keeps the default variant from its
     * constructor.
     */
    @Override
    public Cat findTarget(AgeableMob parent) {
        long l = decryptKey ^ (0xc9d5d72892375ab2L ^ 0xc9d593e743124a2aL);
        Cat cat = new Cat(this.world);
        if (!(parent instanceof Cat)) return cat;
        int variant;
        if (this.random.nextBoolean()) {
            if (disabled) throw null;
            variant = this.getVariant();
            if (disabled) throw null;
        } else {
            variant = ((Cat) parent).getVariant();
        }
        cat.setVariant(variant);
        return cat;
    }

    /**
     * Only the special variant plays the attack sound and deals 8 damage; every other variant
     * deals 3. The return value is whatever the target's attackEntityFrom reports.
     */
    public boolean attackWithKnockback(Entity2 target) {
        long l = decryptKey ^ (0x4bf3e5915536e44fL ^ 0x4bf3d106fa5ca843L);
        if (this.getVariant() == (int) ((long) 617704677 ^ 617704582)) {
            this.playSound(Cat.callSite7((int) ((long) 63547938 ^ 63567757), 0x2bc8c15873184bfbL ^ 0x66ae89e8d4a2f94bL ^ l), 1.0f, (this.random.nextFloat() - this.random.nextFloat()) * 0.2f + 1.0f);
            return target.attackEntityFrom(ExprNode.mob(this), 8.0f);
        }
        return target.attackEntityFrom(ExprNode.mob(this), 3.0f);
    }

    /**
     * Turns the yaw to face the point in the horizontal plane. atan2 measures from the +x axis, so
     * 90 is subtracted: a point straight along +z gives atan2(1, 0) = 90 degrees, which becomes
     * yaw 0, and a point along +x gives yaw -90.
     */
    private void faceTowards(double x, double z) {
        this.yaw = (float) (Math.atan2(z - this.posZ, x - this.posX) * 180.0 / Math.PI) - 90.0f;
    }

    /**
     * Registers a byte slot in the data watcher with a default of zero before the superclass or
     * spawn code can read it.
     */
    @Override
    protected void entityInit() {
        super.entityInit();
        this.dataWatcher.register((int) ((long) 1311435400 ^ 1311435418), Byte.valueOf((byte) (int) ((long) 686689320 ^ 686689320)));
    }

    /**
     * Stores the variant in the data watcher. For the special variant it also swaps the
     * path-target task for an attack setup and names the entity if it has no custom name.
     */
    public void setVariant(int variant) {
        long l = decryptKey ^ (0xf3dd25697f62530eL ^ 0xf3dd470410aa0d8bL);
        block2: {
            if (variant != (int) ((long) -333386304 ^ -333386333)) break block2;
            // Removes the exact attackGoal instance stored by the constructor, then adds new speed
            // and targeting tasks. These are new objects on every call with this variant.
            this.sensor.removeTask(this.attackGoal);
            this.sensor.addTask((int) ((long) 2109577243 ^ 2109577247), new SpeedBonusTask(this));
            this.targetSelector.addTask((int) ((long) 739383771 ^ 739383770), new GoalDefendVillage(this, (int) ((long) 2137921947 ^ 2137921947) != 0, new Class[(int) ((long) -958988494 ^ -958988494)]));
            this.targetSelector.addTask((int) ((long) -1519122780 ^ -1519122778), new TargetSearchTask(this, Player.class, (int) ((long) 171567027 ^ 171567026) != 0));
            this.targetSelector.addTask((int) ((long) 164407842 ^ 164407840), new TargetSearchTask(this, EntityCreeper.class, (int) ((long) 1717415351 ^ 1717415350) != 0));
            // A name that is already set, for example one loaded or given earlier, is kept.
            if (this.hasCustomName()) break block2;
            if (disabled) throw null;
            this.setCustomName(SessionFacade.localize(Cat.callSite8((int) ((long) -389299456 ^ -389311217), 0x75c3044374e47cL ^ 0x2ef0dd59d85acfe3L ^ l)));
            if (disabled) throw null;
        }
        // The cast keeps only the low eight bits of the variant, so the data watcher stores it in
        // byte range.
        this.dataWatcher.update((int) ((long) 1421741965 ^ 1421741983), Byte.valueOf((byte) variant));
    }

    /**
     * Eye height is 0.5 while moving toward a destination more than half a block above the feet;
     * otherwise it is the current state's motion factor.
     */
    @Override
    public float getEyeHeight() {
        long l = decryptKey ^ (0x5de14c97cbbe230dL ^ 0x5de14fd5b8558b0fL);
        float eyeHeight;
        if (this.moveHelper.isMoving() && this.moveHelper.getStartY() > this.posY + 0.5) {
            if (disabled) throw null;
            eyeHeight = 0.5f;
            if (disabled) throw null;
            return eyeHeight;
        }
        eyeHeight = this.state.getMotionFactor();
        return eyeHeight;
    }

    /**
     * Resolved once through callSite9, like the other sound names.
     */
    protected String getAngrySound() {
        return Cat.callSite9((int) ((long) 283934033 ^ 283920507), 0xf86bef34972d6e0eL ^ 0xeaef9eee4f306d20L ^ (Cat.decryptKey ^ (0xbcdd5a2528d8fe06L ^ 0xbcdd2bdf579deb12L)));
    }

    // Lazily decrypts one entry of the string table, caching a cipher per thread.
    private static String decryptString58(int n, long l) {
        // Returns one decrypted table entry, decrypting it on first use and caching it in
        // decoded4. Later calls with the same index return the cached String.
        try {
            // The index mixes n, the low bits of l and a constant, so a caller must pass the exact
            // int and long pair that was made for its entry.
            int n2 = n ^ (int) (l & (0xe7ac03ca99abff64L ^ 0xe7ac03ca99ab809bL)) ^ (int) ((long) 1605311865 ^ 1605310724);
            if (decoded4[n2] == null) {
                Object[] objectArray;
                block8: {
                    try {
                        // A Cipher holds state between init and doFinal, so each thread gets its
                        // own set of cipher objects, keyed by its thread id.
                        Long l2 = Thread.currentThread().getId();
                        objectArray = (Object[]) cache.get(l2);
                        if (objectArray != null) break block8;
                        objectArray = new Object[(int) ((long) -288137700 ^ -288137697)];
                        objectArray[(int) ((long) -1622420219 ^ -1622420219)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[(int) ((long) 1099321954 ^ 1099321955)] = SecretKeyFactory.getInstance("DES");
                        objectArray[(int) ((long) 1896717785 ^ 1896717787)] = new IvParameterSpec(new byte[(int) ((long) 2076002829 ^ 2076002821)]);
                        cache.put(l2, objectArray);
                    } catch (Exception var5_5) {
                        throw new RuntimeException("", var5_5);
                    }
                    if (disabled) throw null;
                }
                // The key bytes come from l in the same way as in the static initializer, so each
                // entry can have its own key.
                byte[] byArray = new byte[(int) ((long) 1192622011 ^ 1192622003)];
                byArray[(int) ((long) -1397331686 ^ -1397331686)] = (byte) (int) (l >>> (int) ((long) 499069134 ^ 499069174));
                int n3 = (int) ((long) 1595494286 ^ 1595494287);
                while (n3 < (int) ((long) -197533702 ^ -197533710)) {
                    byArray[n3] = (byte) (int) (l << n3 * (int) ((long) 1218953457 ^ 1218953465) >>> (int) ((long) -1340476336 ^ -1340476312));
                    ++n3;
                    if (disabled) throw null;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey = ((SecretKeyFactory) objectArray[(int) ((long) -821548270 ^ -821548269)]).generateSecret(dESKeySpec);
                ((Cipher) objectArray[(int) ((long) -503077895 ^ -503077895)]).init((int) ((long) 403768401 ^ 403768403), secretKey, (IvParameterSpec) objectArray[(int) ((long) -1457892334 ^ -1457892336)]);
                // ISO-8859-1 maps each char of the stored entry back to the single byte it came
                // from, which restores the ciphertext exactly.
                byte[] byArray2 = strings18[n2].getBytes("ISO-8859-1");
                Cat.decoded4[n2] = Cat.decodeUtf8Chars(((Cipher) objectArray[(int) ((long) 163809378 ^ 163809378)]).doFinal(byArray2));
            }
            return Cat.decoded4[n2];
        }
        catch (Throwable throwable) {
            // Any failure, including a checked one from the cipher, escapes unchanged through
            // rethrowUnchecked.
            throw Cat.rethrowUnchecked(throwable);
        }
    }

    public void onUnload() {
    }

    /**
     * T is inferred as an unchecked type at each call site, and the cast is not checked at run
     * time, so a checked exception is thrown without being declared or wrapped. The method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Resolves the text for its one call site. The first call links a CallSite in slot 0, and
     * every call then invokes the site's current target with the given int and long.
     */
    private static String callSite0(int callerIndex, long callerName) {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage programCounter = (CallSiteLinkage)callSiteCache.get((int)0);
        MethodHandle handle;
        if (programCounter == null) {
            try {
                // Linking runs the bootstrap handle with the site type from siteType.
                // CallSiteLinkage.site rejects a result whose target has a different type.
                CallSite p = (CallSite)CallSiteLinkage.site(Cat.bootstrapHandle0(), MethodHandles.lookup(), "", (MethodType)Cat.siteType());
                programCounter = CallSiteLinkage.keep(0, p, null);
            } catch (LinkageError failure) {
                // A linkage failure is stored in the slot, so every later call rethrows the same
                // error instead of trying again.
                programCounter = CallSiteLinkage.keep(0, null, failure);
            }
        }
        CallSite function = (CallSite)programCounter.get();
        // The target is read on each call, not cached here, so a call made after bootstrapConstant
        // rebinds the site reaches the constant handle.
        handle = function.getTarget();
        try {
            // invokeExact needs exactly (int, long)String, which is what siteType declares and
            // site enforces.
            return (String)handle.invokeExact(callerIndex, callerName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Finds the bootstrap method handle once and keeps it, or the linkage error it caused, in slot
     * 1; it is shared by every callSite method.
     */
    private static MethodHandle bootstrapHandle0() {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage cacheEntry = (CallSiteLinkage)callSiteCache.get((int)1);
        MethodHandle bootstrapMethodHandle;
        if (cacheEntry == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                // Looks up a static method of this class with the bootstrapType0 signature, which
                // is the shape of bootstrapCallSite9.
                bootstrapMethodHandle = lookup.findStatic(Cat.class, "", (MethodType)Cat.bootstrapType0());
                cacheEntry = CallSiteLinkage.keep(1, bootstrapMethodHandle, null);
            } catch (ReflectiveOperationException failure) {
                cacheEntry = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
            } catch (LinkageError failure) {
                cacheEntry = CallSiteLinkage.keep(1, null, failure);
            }
        }
        bootstrapMethodHandle = (MethodHandle)cacheEntry.get();
        return bootstrapMethodHandle;
    }

    /**
     * Bootstrap signature: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType0() {
        Class<?>[] parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * Type of every string call site: an int and a long in, a String out.
     */
    private static MethodType siteType() {
        Class<?>[] parameterTypes = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Same pattern as callSite0, using slot 2.
     */
    private static String callSite1(int callerIndex, long callerName) {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage programCounter = (CallSiteLinkage)callSiteCache.get((int)2);
        MethodHandle handle;
        if (programCounter == null) {
            try {
                CallSite p = (CallSite)CallSiteLinkage.site(Cat.bootstrapHandle0(), MethodHandles.lookup(), "", (MethodType)Cat.siteType());
                programCounter = CallSiteLinkage.keep(2, p, null);
            } catch (LinkageError failure) {
                programCounter = CallSiteLinkage.keep(2, null, failure);
            }
        }
        CallSite function = (CallSite)programCounter.get();
        handle = function.getTarget();
        try {
            return (String)handle.invokeExact(callerIndex, callerName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as callSite0, using slot 3.
     */
    private static String callSite2(int callerIndex, long callerName) {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage programCounter = (CallSiteLinkage)callSiteCache.get((int)3);
        MethodHandle handle;
        if (programCounter == null) {
            try {
                CallSite p = (CallSite)CallSiteLinkage.site(Cat.bootstrapHandle0(), MethodHandles.lookup(), "", (MethodType)Cat.siteType());
                programCounter = CallSiteLinkage.keep(3, p, null);
            } catch (LinkageError failure) {
                programCounter = CallSiteLinkage.keep(3, null, failure);
            }
        }
        CallSite function = (CallSite)programCounter.get();
        handle = function.getTarget();
        try {
            return (String)handle.invokeExact(callerIndex, callerName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as callSite0, using slot 4.
     */
    private static String callSite3(int callerIndex, long callerName) {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage programCounter = (CallSiteLinkage)callSiteCache.get((int)4);
        MethodHandle handle;
        if (programCounter == null) {
            try {
                CallSite p = (CallSite)CallSiteLinkage.site(Cat.bootstrapHandle0(), MethodHandles.lookup(), "", (MethodType)Cat.siteType());
                programCounter = CallSiteLinkage.keep(4, p, null);
            } catch (LinkageError failure) {
                programCounter = CallSiteLinkage.keep(4, null, failure);
            }
        }
        CallSite function = (CallSite)programCounter.get();
        handle = function.getTarget();
        try {
            return (String)handle.invokeExact(callerIndex, callerName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as callSite0, using slot 5.
     */
    private static String callSite4(int callerIndex, long callerName) {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage programCounter = (CallSiteLinkage)callSiteCache.get((int)5);
        MethodHandle handle;
        if (programCounter == null) {
            try {
                CallSite p = (CallSite)CallSiteLinkage.site(Cat.bootstrapHandle0(), MethodHandles.lookup(), "", (MethodType)Cat.siteType());
                programCounter = CallSiteLinkage.keep(5, p, null);
            } catch (LinkageError failure) {
                programCounter = CallSiteLinkage.keep(5, null, failure);
            }
        }
        CallSite function = (CallSite)programCounter.get();
        handle = function.getTarget();
        try {
            return (String)handle.invokeExact(callerIndex, callerName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as callSite0, using slot 6.
     */
    private static String callSite5(int callerIndex, long callerName) {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage programCounter = (CallSiteLinkage)callSiteCache.get((int)6);
        MethodHandle handle;
        if (programCounter == null) {
            try {
                CallSite p = (CallSite)CallSiteLinkage.site(Cat.bootstrapHandle0(), MethodHandles.lookup(), "", (MethodType)Cat.siteType());
                programCounter = CallSiteLinkage.keep(6, p, null);
            } catch (LinkageError failure) {
                programCounter = CallSiteLinkage.keep(6, null, failure);
            }
        }
        CallSite function = (CallSite)programCounter.get();
        handle = function.getTarget();
        try {
            return (String)handle.invokeExact(callerIndex, callerName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as callSite0, using slot 7.
     */
    private static String callSite6(int callerIndex, long callerName) {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage programCounter = (CallSiteLinkage)callSiteCache.get((int)7);
        MethodHandle handle;
        if (programCounter == null) {
            try {
                CallSite p = (CallSite)CallSiteLinkage.site(Cat.bootstrapHandle0(), MethodHandles.lookup(), "", (MethodType)Cat.siteType());
                programCounter = CallSiteLinkage.keep(7, p, null);
            } catch (LinkageError failure) {
                programCounter = CallSiteLinkage.keep(7, null, failure);
            }
        }
        CallSite function = (CallSite)programCounter.get();
        handle = function.getTarget();
        try {
            return (String)handle.invokeExact(callerIndex, callerName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Finds, once, the handle used as each string site's first target, and keeps it or its linkage
     * error in slot 8.
     */
    private static MethodHandle bootstrapHandle1() {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage cacheEntry = (CallSiteLinkage)callSiteCache.get((int)8);
        MethodHandle bootstrapMethodHandle;
        if (cacheEntry == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                bootstrapMethodHandle = lookup.findStatic(Cat.class, "", (MethodType)Cat.constantType());
                cacheEntry = CallSiteLinkage.keep(8, bootstrapMethodHandle, null);
            } catch (ReflectiveOperationException failure) {
                cacheEntry = CallSiteLinkage.keep(8, null, CallSiteLinkage.failure(failure));
            } catch (LinkageError failure) {
                cacheEntry = CallSiteLinkage.keep(8, null, failure);
            }
        }
        bootstrapMethodHandle = (MethodHandle)cacheEntry.get();
        return bootstrapMethodHandle;
    }

    /**
     * Signature of bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning
     * Object.
     */
    private static MethodType constantType() {
        Class<?>[] parameterTypes = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Same pattern as callSite0, using slot 9.
     */
    private static String callSite7(int callerIndex, long callerName) {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage programCounter = (CallSiteLinkage)callSiteCache.get((int)9);
        MethodHandle handle;
        if (programCounter == null) {
            try {
                CallSite p = (CallSite)CallSiteLinkage.site(Cat.bootstrapHandle0(), MethodHandles.lookup(), "", (MethodType)Cat.siteType());
                programCounter = CallSiteLinkage.keep(9, p, null);
            } catch (LinkageError failure) {
                programCounter = CallSiteLinkage.keep(9, null, failure);
            }
        }
        CallSite function = (CallSite)programCounter.get();
        handle = function.getTarget();
        try {
            return (String)handle.invokeExact(callerIndex, callerName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as callSite0, using slot 10.
     */
    private static String callSite8(int callerIndex, long callerName) {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage programCounter = (CallSiteLinkage)callSiteCache.get((int)10);
        MethodHandle handle;
        if (programCounter == null) {
            try {
                CallSite p = (CallSite)CallSiteLinkage.site(Cat.bootstrapHandle0(), MethodHandles.lookup(), "", (MethodType)Cat.siteType());
                programCounter = CallSiteLinkage.keep(10, p, null);
            } catch (LinkageError failure) {
                programCounter = CallSiteLinkage.keep(10, null, failure);
            }
        }
        CallSite function = (CallSite)programCounter.get();
        handle = function.getTarget();
        try {
            return (String)handle.invokeExact(callerIndex, callerName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as callSite0, using slot 11.
     */
    private static String callSite9(int callerIndex, long callerName) {
        AtomicReferenceArray<CallSiteLinkage> callSiteCache = CallSiteLinkage.cells;
        CallSiteLinkage programCounter = (CallSiteLinkage)callSiteCache.get((int)11);
        MethodHandle handle;
        if (programCounter == null) {
            try {
                CallSite p = (CallSite)CallSiteLinkage.site(Cat.bootstrapHandle0(), MethodHandles.lookup(), "", (MethodType)Cat.siteType());
                programCounter = CallSiteLinkage.keep(11, p, null);
            } catch (LinkageError failure) {
                programCounter = CallSiteLinkage.keep(11, null, failure);
            }
        }
        CallSite function = (CallSite)programCounter.get();
        handle = function.getTarget();
        try {
            return (String)handle.invokeExact(callerIndex, callerName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * One cached linkage result: either a value (a CallSite or a MethodHandle) or the LinkageError
     * that linking produced.
     */
    private static final class CallSiteLinkage {
        /**
         * Slots 0 to 11 are used by ten callSite methods and two bootstrap-handle methods, one
         * slot each. A new site needs a new slot and a larger array.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first entry stored in a slot. A thread that loses a race gets
         * back the winner's entry, so all threads share one CallSite per slot.
         */
        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            CallSiteLinkage callSiteLinkage = new CallSiteLinkage(object, linkageError);
            cells.compareAndSet((int)n, null, callSiteLinkage);
            return (CallSiteLinkage)cells.get((int)n);
        }

        /**
         * A stored error is thrown again on every access, so a failed link keeps failing in the
         * same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap handle and checks its result: it must be a CallSite whose target type
         * equals the MethodType passed as the third argument.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite)object;
                if (!callSite.getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                MethodType methodType = methodHandle.type();
                if (methodType.parameterCount() < 2 || methodType.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, and IncompatibleClassChangeError otherwise. A
         * cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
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
            // The new error keeps the reflective exception's cause, or the exception itself when
            // it has none, so the original failure stays visible.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Throws its argument through an unchecked generic cast, so exceptions from an invoked
         * target reach the caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
