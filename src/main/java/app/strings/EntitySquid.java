/*
 * Implements a small mob whose behaviour is switched by bit 0 of watched byte 16. While the bit is
 * set, the mob holds still with its top aligned to the block boundary above. It clears the bit
 * when the block above is no longer empty, when a player comes within 4 blocks, or when it is
 * hurt. While the bit is clear, it steers toward random nearby air targets and sometimes sets the
 * bit again. The bit is saved to and restored from the entity's tag compound. Sound names and tag
 * keys come from an encrypted string table: the static initializer decrypts the table, and each
 * entry is decrypted on first use through a MutableCallSite that then rebinds to a constant.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EntitySquid extends MobBase
{
    /**
     * Current steering target while bit 0 is clear. It is null until the first pick, and it is
     * reset to null when the target stops being air or drops below y 1.
     */
    private BlockPos pathTarget;
    
    public EntitySquid(final World flags) {
        super(flags);
        this.setSize(0.5f, 0.9f);
        // Starts the mob with bit 0 set, so a new mob begins in the stationary mode.
        this.setFlying(true);
    }
    
    /**
     * Sets or clears only bit 0 of watched byte 16 and keeps the other bits. For example, 0x06
     * becomes 0x07 when set, and 0x07 becomes 0x06 when cleared.
     */
    public void setFlying(final boolean v) {
        final byte watchedByte = this.dataWatcher.getByte(16);
        if (v) {
            this.dataWatcher.update(16, (byte)(watchedByte | 0x1));
        }
        else {
            this.dataWatcher.update(16, (byte)(watchedByte & 0xFFFFFFFE));
        }
    }
    
    /**
     * Reports whether bit 0 of watched byte 16 is set. The movement, update, sound, damage and
     * spawn code all branch on this result.
     */
    public boolean checkLoadedFlag() {
        return (this.dataWatcher.getByte(16) & 0x1) != 0x0;
    }
    
    @Override
    protected void prepareGoals() {
        super.prepareGoals();
        final BlockPos blockPos = new BlockPos(this);
        final BlockPos above = blockPos.posAbove();
        // Stationary mode: stay only while the block above is empty, and drop to moving mode on a
        // nearby player or a filled block above.
        if (this.checkLoadedFlag()) {
            if (this.world.getBlockState(above).getBlock().isEmpty()) {
                // Roughly one tick in 200 turns the head to a random whole angle from 0 to 359.
                if (this.random.nextInt(200) == 0) {
                    this.headYaw = this.random.nextInt(360);
                }
                if (this.world.getClosestPlayer(this, 4.0) != null) {
                    this.setFlying(false);
                    this.world.playEvent((Player)null, 1015, blockPos, 0);
                }
            }
            else {
                this.setFlying(false);
                this.world.playEvent((Player)null, 1015, blockPos, 0);
            }
        }
        else {
            // Moving mode: a target that has turned solid, or that lies below y 1, is discarded
            // before it is used.
            if (this.pathTarget != null) {
                if (!this.world.isAirBlock(this.pathTarget) || this.pathTarget.getY() < 1) {
                    this.pathTarget = null;
                }
            }
            // Picks a new target when there is none, by a 1 in 30 chance, or when the current one
            // is within a squared distance of 4 (2 blocks) of the mob's integer position.
            if (this.pathTarget == null || this.random.nextInt(30) == 0 || this.pathTarget.distanceSq((double)(int)this.posX, (double)(int)this.posY, (double)(int)this.posZ) < 4.0) {
                // The offsets range from -6 to 6 on x and z and from -2 to 3 on y. For example,
                // rolls of 5 and 1 on x give +4.
                this.pathTarget = new BlockPos((int)this.posX + this.random.nextInt(7) - this.random.nextInt(7), (int)this.posY + this.random.nextInt(6) - 2, (int)this.posZ + this.random.nextInt(7) - this.random.nextInt(7));
            }
            // Aims at the middle of the target block horizontally and just above its floor
            // vertically.
            final double dx = this.pathTarget.getX() + 0.5 - this.posX;
            final double dy = this.pathTarget.getY() + 0.1 - this.posY;
            final double dz = this.pathTarget.getZ() + 0.5 - this.posZ;
            // Eases each velocity component a tenth of the way toward a fixed speed in the
            // target's direction. For example, motionX 0 with a positive dx becomes 0.05, then
            // 0.095 on the next tick.
            this.motionX += (Math.signum(dx) * 0.5 - this.motionX) * 0.10000000149011612;
            this.motionY += (Math.signum(dy) * 0.699999988079071 - this.motionY) * 0.10000000149011612;
            this.motionZ += (Math.signum(dz) * 0.5 - this.motionZ) * 0.10000000149011612;
            // Converts the heading of the horizontal motion to degrees, offsets it by 90, and
            // wraps the difference from the current yaw. For example, pure +z motion gives atan2
            // 90, so the offset heading is 0.
            final float yawDelta = MathHelper.wrapDegreesFloat((float)(Math.atan2(this.motionZ, this.motionX) * 180.0 / 3.141592653589793) - 90.0f - this.yaw);
            this.moveForward = 0.5f;
            this.yaw += yawDelta;
            // A 1 in 100 chance per tick returns to stationary mode, but only when the block above
            // is empty.
            if (this.random.nextInt(100) == 0 && this.world.getBlockState(above).getBlock().isEmpty()) {
                this.setFlying(true);
            }
        }
    }
    
    /**
     * Empty on purpose, so the inherited fall handling never runs for this mob.
     */
    @Override
    public void fall(final float strafe, final float forward) {
    }
    
    @Override
    public void onUpdate() {
        super.onUpdate();
        // In stationary mode, all motion is zeroed and y is snapped so the top of the box meets
        // the next whole block. For example, posY 10.3 with height 0.9 gives 10.1, whose top is
        // 11.0.
        if (this.checkLoadedFlag()) {
            this.motionZ = 0.0;
            this.motionY = 0.0;
            this.motionX = 0.0;
            this.posY = Math.floor(this.posY) + 1.0 - this.height;
            return;
        }
        // In moving mode, vertical speed decays to 60 percent each tick, which damps the upward
        // push applied in prepareGoals.
        this.motionY *= 0.6000000238418579;
    }
    
    @Override
    public float getSoundPitch() {
        // Pitch scales with the mob's height, so a height of 0.9 gives 0.45.
        return this.height / 2.0f;
    }
    
    @Override
    protected String getDeathSound() {
        // The index and key are mixed with seedKey, so the resolved name depends on that value.
        // The call site caches the string after the first call.
        return decryptSite0(-1144638350 ^ -1144623680, 0x93710f7621dee9d3L ^ 0xb0112a6de8bc85f6L ^ (seedKey ^ (0xa588f6350237afcfL ^ 0xa588869f5d0e1b73L)));
    }
    
    @Override
    protected String getHurtSound() {
        return decryptSite3(-1750127382 ^ -1750128749, 0x980d08e1820a9a2cL ^ 0xa66beb45bcc315a9L ^ (seedKey ^ (0x879e474f6cca299eL ^ 0x879e553e64302c48L)));
    }
    
    @Override
    protected String getAmbientSound() {
        String sound = null;
        // When bit 0 is clear, the ambient sound always plays. When it is set, it plays one time
        // in four, and otherwise null is returned.
        if (!this.checkLoadedFlag() || this.random.nextInt(4) == 0) {
            sound = decryptSite1(-1416508635 ^ -1416503752, 0x775e89d572d41979L ^ 0x1f34eb120993d3c3L ^ (seedKey ^ (0xe408af2ce7434c31L ^ 0xe408ed6211c192bbL)));
        }
        return sound;
    }
    
    @Override
    protected void initAttributes() {
        super.initAttributes();
        // Sets the base max health to 6.
        this.getEntityAttribute(Attributes3.maxHealth).setBaseValue(6.0);
    }
    
    @Override
    protected float getSoundVolume() {
        return super.getSoundVolume() * 0.95f;
    }
    
    @Override
    protected void updateFallState(final double distance, final boolean grounded, final Block block, final BlockPos blockPos) {
    }
    
    @Override
    public boolean attackEntityFrom(final ExprNode damageSource, final float amount) {
        if (this.isEntityInvulnerable(damageSource)) {
            return false;
        }
        // A hit on the server side knocks the mob out of stationary mode before the normal damage
        // logic runs. Invulnerable sources return false earlier and leave the bit unchanged.
        if (!this.world.isRemote && this.checkLoadedFlag()) {
            this.setFlying(false);
        }
        return super.attackEntityFrom(damageSource, amount);
    }
    
    @Override
    protected void collideWith(final Entity2 entity2) {
    }
    
    @Override
    public boolean canBePushed() {
        return false;
    }
    
    /**
     * Always true. The movement in prepareGoals is still driven by its own override.
     */
    public boolean isAIDisabled() {
        return true;
    }
    
    @Override
    public boolean canDespawn() {
        return false;
    }
    
    @Override
    public boolean getCanSpawnHere() {
        // Uses the bottom of the bounding box for y, so the height check applies to the feet.
        final BlockPos blockPos = new BlockPos(this.posX, this.getBoundingBox().minY, this.posZ);
        // Any position at y 63 or higher is rejected outright.
        if (blockPos.getY() >= 63) {
            return false;
        }
        final int lightLevel = this.world.getLightLevel(blockPos);
        // The light roll bound is 4 normally and 7 inside the date window. Outside the window, a
        // coin flip also rejects half the attempts before light is checked.
        int bound = 4;
        if (this.isNightTime(this.world.getCalendar())) {
            bound = 7;
        }
        else if (this.random.nextBoolean()) {
            return false;
        }
        // Rejects when the light level exceeds a roll in 0 to bound minus 1. For example, light 3
        // with bound 4 passes only on a roll of 3, one time in four, while light 0 always passes
        // this check.
        if (lightLevel > this.random.nextInt(bound)) {
            return false;
        }
        return super.getCanSpawnHere();
    }
    
    // True from October 20th through November 3rd.
    private boolean isNightTime(final Calendar calendar) {
        // Calendar.MONTH is zero-based, so adding 1 compares against calendar month numbers.
        if (calendar.get(Calendar.MONTH) + 1 == 10 && calendar.get(Calendar.DATE) >= 20) {
            return true;
        }
        if (calendar.get(Calendar.MONTH) + 1 != 11) {
            return false;
        }
        return calendar.get(Calendar.DATE) <= 3;
    }
    
    @Override
    public float getEyeHeight() {
        return 0.1f;
    }
    
    @Override
    protected void entityInit() {
        super.entityInit();
        // Registers watched byte 16 as 0. setFlying and checkLoadedFlag read this slot, so it has
        // to be registered before they run.
        this.dataWatcher.register(16, new Byte((byte)0));
    }
    
    protected void onDespawnHook() {
    }
    
    @Override
    public void writeEntityToNBT(final CompoundTag nbtTagCompound) {
        super.writeEntityToNBT(nbtTagCompound);
        // Stores the whole watched byte, not only bit 0, under a key resolved from the string
        // table.
        nbtTagCompound.setByte(decryptSite2(1758671672 ^ 1758662437, 0xd21efb538279a00L ^ 0x2eb7a74428bd048aL ^ (seedKey ^ (0x5970391a5c16ab69L ^ 0x5970637aa00988d6L))), this.dataWatcher.getByte(16));
    }
    
    @Override
    public void readEntityFromNBT(final CompoundTag nbtTagCompound) {
        super.readEntityFromNBT(nbtTagCompound);
        // Overwrites watched byte 16 with the stored byte, so the saved mode bit takes effect on
        // load.
        this.dataWatcher.update(16, Byte.valueOf(nbtTagCompound.getByte(decryptSite4(-284052366 ^ -284054127, 0xba8bd32221b0c825L ^ 0xac902100e6b83a9bL ^ (seedKey ^ (0xca7fa184cc9cbd7L ^ 0xca7fe3e333821a3L))))));
    }
    
    /**
     * Table filled by the static initializer. decodeString decrypts each entry a second time, with
     * a per-call key.
     */
    private static final String[] encodedStrings;
    /**
     * Maps a thread id to an Object array holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec, so each thread reuses its own cipher objects.
     */
    private static final Map decodeCache;
    /**
     * Per-slot cache of final strings. A slot stays null until decodeString first fills it.
     */
    private static final String[] decodedStrings;
    public static boolean assertDisabled;
    /**
     * Long mixed into every string key in this class, derived once during class initialization.
     */
    private static final long seedKey = Bootstrap3.create(0x985a475077d3c977L ^ 0xf26ee21b6ee85e9bL, 0x97eebbaf03c43961L ^ 0x32705114ebc7b60fL, MethodHandles.lookup().lookupClass()).scale(0xfa39b97dcc206cf3L ^ 0xfa396ac59a03459cL);
    
    // Decrypts the class's string table with a DES key derived from seedKey.
    static 
    {
        try {
            // The cache must exist before any decodeString call, which it serves across threads.
            decodeCache = new HashMap<>(-668544004 ^ -668544015);
            final long key = seedKey ^ (0x132d8b497a71bfd0L ^ 0x132de01634d80ae9L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = -70305705 ^ -70305707;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[1821448335 ^ 1821448327];
            // Builds the DES key bytes from the 64-bit key by shifting: byte 0 takes the top bits,
            // and each later byte is cut out by shifting left then right.
            keyBytes[0] = (byte)(key >>> (532497310 ^ 532497318));
            for (int i = 1177191854 ^ 1177191855; i < (1819313089 ^ 1819313097); ++i) {
                keyBytes[i] = (byte)(key << i * (1687922066 ^ 1687922074) >>> (1271882981 ^ 1271882973));
            }
            // The IV is an all-zero byte array of the block size.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1702401279 ^ 1702401271]));
            final String[] decoded = new String[645154593 ^ 645154596];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            int chunkLength = -1527268183 ^ -1527268215;
            int offset = -149478446 ^ 149478445;
            // Walks the data as length-prefixed chunks. Each decrypted chunk is decoded to chars,
            // interned and appended to decoded in order.
            outer:
            while (true) {
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                int state = -460179964 ^ 460179963;
                do {
                    final String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // State 0 handles the last data segment and publishes the tables when it runs
                    // out. The default state handles an earlier segment and then switches to the
                    // next one.
                    switch (state) {
                        case 0: {
                            decoded[count++] = value;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                break;
                            }
                            // Publishes the table only after every chunk has been decrypted, then
                            // sizes decodedStrings for lazy per-slot results.
                            encodedStrings = decoded;
                            decodedStrings = new String[1906848188 ^ 1906848185];
                            break outer;
                        }
                        default: {
                            decoded[count++] = value;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                continue outer;
                            }
                            data = "";
                            dataLength = "".length();
                            chunkLength = 989935615 ^ 989935591;
                            offset = 1840274300 ^ -1840274301;
                            break;
                        }
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    state = 0;
                } while (!EntitySquid.assertDisabled);
                throw null;
            }
        }
        catch (Throwable t) {
            // Rethrows any failure unchanged without declaring it, which makes class
            // initialization fail.
            throw rethrowUnchecked(t);
        }
    }

    // Decrypts one entry of the string table on first use, caching the cipher per thread.
    private static String decodeString(final int index, final long key) {
        try {
            // Maps the caller's index to a table slot by mixing it with the low bits of the key.
            // The same index with a different key lands on a different slot.
            final int slot = index ^ (int)(key & (0x42ff0dec72026d72L ^ 0x42ff0dec7202128dL)) ^ (990651461 ^ 990646979);
            // Decrypts each slot at most once per successful fill. Later calls return the cached
            // string without touching a cipher.
            if (EntitySquid.decodedStrings[slot] == null) {
                Object[] value;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    value = (Object[])EntitySquid.decodeCache.get(threadId);
                    // First use on a thread creates and stores its cipher objects.
                    if (value == null) {
                        value = new Object[253415872 ^ 253415875];
                        value[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        value[1] = SecretKeyFactory.getInstance("DES");
                        value[2] = new IvParameterSpec(new byte[-1615623107 ^ -1615623115]);
                        EntitySquid.decodeCache.put(threadId, value);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // Derives a DES key from this call's key in the same way as the static
                // initializer. The cipher is re-initialized on every fill, because the key differs
                // per slot.
                final byte[] array = new byte[-1459968909 ^ -1459968901];
                array[0] = (byte)(key >>> (-1025600769 ^ -1025600825));
                for (int i = 2032981539 ^ 2032981538; i < (913733713 ^ 913733721); ++i) {
                    array[i] = (byte)(key << i * (785810195 ^ 785810203) >>> (-2126483360 ^ -2126483368));
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array);
                final SecretKey secret = ((SecretKeyFactory)value[1]).generateSecret(desKeySpec);
                ((Cipher)value[0]).init(1597703403 ^ 1597703401, secret, (IvParameterSpec)value[2]);
                final byte[] bytes = EntitySquid.encodedStrings[slot].getBytes("ISO-8859-1");
                // Both the table entry and the result are handled as bytes one to one through
                // ISO-8859-1 before decodeBytes turns them into chars.
                EntitySquid.decodedStrings[slot] = decodeBytes(((Cipher)value[0]).doFinal(bytes));
            }
            return EntitySquid.decodedStrings[slot];
        }
        catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }
    
    private static String decryptSite1(final int index, final long key) {
        // Cell 3 holds this site's link result. The first caller builds it, and later callers
        // reuse whatever got stored, including a stored failure.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                // Links a call site of type (int, long) to String through the bootstrap handle.
                // CallSiteLinkage.site checks the returned target has exactly that type.
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError linkageError) {
                // A linkage failure is cached, so every later call rethrows the same error from
                // get.
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            // invokeExact needs the static types to match the site type exactly: int and long in,
            // String out.
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static String decryptSite0(final int index, final long key) {
        // Same linking pattern as decryptSite1, but on its own cell.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static String decryptSite4(final int index, final long key) {
        // Uses cell 6 for its call site, in the same pattern as the other sites.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static String decryptSite3(final int index, final long key) {
        // Uses cell 5 for its call site, in the same pattern as the other sites.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static String decryptSite2(final int index, final long key) {
        // Uses cell 4 for its call site, in the same pattern as the other sites.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    // Resolves the string once, then rebinds the call site to a constant.
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String name, final Object[] arguments) {
        // arguments carries the (int, long) pair collected from the call site.
        final String value = decodeString((int)arguments[0], (long)arguments[1]);
        final MethodHandle constant = MethodHandles.constant((Class)String.class, value);
        final Class[] parameterTypes = new Class[-959379488 ^ -959379486];
        parameterTypes[0] = Integer.TYPE;
        parameterTypes[1] = Long.TYPE;
        // Rebinds the site to a constant that ignores its int and long arguments, so later calls
        // skip decodeString entirely.
        callSite.setTarget(MethodHandles.dropArguments(constant, 0, parameterTypes));
        return value;
    }
    
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) {
        final MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            // Gathers all call arguments into an Object array, matching the trailing Object[] in
            // bootstrapType0.
            final MethodHandle asCollector = bootstrapHandle0().asCollector(Object[].class, methodType.parameterCount());
            final Object[] leading = new Object[981122644 ^ 981122647];
            leading[0] = lookup;
            leading[1] = callSite;
            leading[2] = name;
            // Prepends lookup, the site itself and name, then casts back to the site type. The
            // first call through the site therefore reaches the bootstrapType0-shaped handler with
            // the site it can rebind.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(asCollector, 0, leading), methodType));
        }
        catch (Exception ex) {
            // Wraps a linking failure with the name and type for context.
            throw new RuntimeException("" + "" + name + "" + methodType.toString(), ex);
        }
        return callSite;
    }
    
    private static MethodHandle bootstrapHandle1() {
        // Cell 2 caches the handle that creates call sites, or the linkage error from finding it.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(EntitySquid.class, "", bootstrapType1()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Converts the reflective exception to the matching LinkageError before it is
                // cached.
                callSiteLinkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    private static MethodHandle bootstrapHandle0() {
        // Cell 0 caches the handler handle used by bootstrapCallSite, with the same failure
        // caching as bootstrapHandle1.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(EntitySquid.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    private static MethodType bootstrapType1() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    private static MethodType bootstrapType0() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }
    
    private static MethodType bootstrapType2() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }
    
    /**
     * T is inferred as an unchecked type at the call site, so the original throwable escapes
     * unwrapped and undeclared.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
        throw (T)t;
    }
    
    private static PayloadException rethrowAsRuntime(final PayloadException failure) {
        return failure;
    }
    
    private static String decodeBytes(final byte[] array) {
        int n = 0;
        final int length;
        final char[] value = new char[length = array.length];
        int n2 = 0;
        while (n2 < length) {
            int n3;
            // Masks the signed byte to its unsigned value. A lead byte below the first threshold
            // maps straight to one char.
            if ((n3 = (-1400074804 ^ -1400074957) & array[n2]) < (-108428408 ^ -108428472)) {
                value[n++] = (char)n3;
            }
            else if (n3 < (-1618600640 ^ -1618600544)) {
                // Two-byte case: the low bits of the lead byte become the high part, and the next
                // byte supplies the rest.
                final char high = (char)((char)(n3 & (-1555898357 ^ -1555898348)) << (1734169126 ^ 1734169120));
                ++n2;
                final char combined = (char)(high | (char)(array[n2] & (-290212721 ^ -290212688)));
                value[n++] = combined;
            }
            else if (n2 < length - (1756295277 ^ 1756295279)) {
                final char high = (char)((char)(n3 & (-611390860 ^ -611390853)) << (200157886 ^ 200157874));
                ++n2;
                final char middle = (char)(high | (char)(array[n2] & (2048098661 ^ 2048098650)) << (340603744 ^ 340603750));
                ++n2;
                final char combined = (char)(middle | (char)(array[n2] & (443505475 ^ 443505532)));
                value[n++] = combined;
            }
            ++n2;
        }
        // Trims to the chars actually produced, which is fewer than the byte count whenever
        // multi-byte sequences occur.
        return new String(value, 0, n);
    }
    
    /**
     * Write-once holder for a link result, either a value or a LinkageError, kept in a shared
     * array of cells indexed by call site.
     */
    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError linkageError) {
            // compareAndSet lets only the first writer win a race. Every caller then returns the
            // stored holder, so all threads see one result.
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, linkageError));
            return CallSiteLinkage.cells.get(cell);
        }
        
        /**
         * Throws the cached error on every call, so a failed link never returns a partial value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... arguments) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType. A site whose target type differs is
                // rejected.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                // Errors pass through as they are, and anything else is wrapped as a
                // BootstrapMethodError.
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... arguments) {
            try {
                // Requires at least two parameters with a Lookup first before invoking the handle.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Casts the handle's result to the class given in arguments[2].
                return MethodHandles.identity((Class)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is. Otherwise the most specific error type wins;
            // for example, a NoSuchMethodException with no cause becomes a NoSuchMethodError
            // caused by the exception itself.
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
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // One cell for each cell index used above, from 0 to 6.
            cells = new AtomicReferenceArray<CallSiteLinkage>(7);
        }
    }
}
