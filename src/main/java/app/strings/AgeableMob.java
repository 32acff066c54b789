/*
 * Implements an abstract mob that tracks a signed growth counter, mirrors it to clients through
 * the data watcher, and resizes the entity from stored base dimensions as the counter changes. On
 * the server, each living update moves a negative counter up toward zero and a positive one down
 * toward zero. `canUseItem` spawns an offspring from a matching spawn egg, and the NBT methods
 * save and load the counter and age. The NBT key names are produced at run time: DES-encrypted
 * chunks are decrypted once in the static initializer. Individual strings are then decrypted
 * through lazily linked call sites cached in an atomic array of six cells.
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

public abstract class AgeableMob extends Mob
{
    /**
     * Derived once from `Bootstrap3` and this class. The static initializer and both NBT methods
     * XOR their keys out of this value, so changing it changes every decrypted result.
     */
    private static final long key91 = Bootstrap3.create(0x1d6bd3b2bb25c621L ^ 0xf057f6c30d0852e9L, 0xbfee9b1d74e8554eL ^ 0x6beba3bcce64798dL, MethodHandles.lookup().lookupClass()).mix(0xe58fff5f7dc0ab12L ^ 0xe58fc8141190bea2L);
    
    /**
     * Holds ciphertext chunks filled by the static initializer, one per slot; `decrypt` reads a
     * slot back as ISO-8859-1 bytes.
     */
    private static final String[] encodedStrings;
    /**
     * Plaintext cache, parallel to `encodedStrings`; a null slot means that string has not been
     * decrypted yet.
     */
    private static final String[] decodedStrings;
    
    /**
     * Maps a thread id to its own Cipher, SecretKeyFactory and IV array, because a Cipher instance
     * holds state between `init` and `doFinal`.
     */
    private static final Map cipherCache6;
    
    static {
        cipherCache6 = new HashMap<>(13);
        {
            try {
                long _paramKey;
                Cipher _cipher;

                // The initializer's key is `key91` XORed with a fixed mask, not `key91` itself.
                _paramKey = key91 ^ (0x1342e17e4ed7de0L ^ 0x13415e5e2bb4288L);
                _cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                // DES key: the eight bytes of the derived long, most significant first
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (_paramKey >>> 56);
                for (int k = 1; k < 8; k++) {
                    keyBytes[k] = (byte) (_paramKey << k * 8 >>> 56);
                }
                _cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
                java.lang.String _ciphers = "";

                // Four slots, the same length as `decodedStrings`, so every slot index `decrypt`
                // computes must be below four.
                String[] decoded = new String[4];

                int _iteratorIndex = 0;
                int _iteratorEnd = _ciphers.length();
                int chunkLength = 24;
                // Starts at -1 because the loop increments the offset before reading; later, that
                // same increment steps past the length character that precedes each chunk.
                int _iteratorCharOffset = -1;
                boolean lastPart = false;

                // the data holds length-prefixed chunks in two parts; each chunk is decrypted on its own
                while (true) {
                    _iteratorCharOffset++;
                    String chunk = _ciphers.substring(_iteratorCharOffset, _iteratorCharOffset + chunkLength);
                    decoded[_iteratorIndex++] = AgeableMob.decodeChars(_cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // After a chunk, the character at the new offset is the next chunk's length.
                    // For example, a 24-char chunk at 0..23 is followed by a length L at 24, and
                    // the next chunk spans 25..24+L.
                    if ((_iteratorCharOffset += chunkLength) < _iteratorEnd) {
                        chunkLength = _ciphers.charAt(_iteratorCharOffset);
                        continue;
                    }
                    // The second part ends the loop; after the first part the same loop restarts
                    // on the second part, whose first chunk is 16 characters.
                    if (lastPart) {
                        break;
                    }
                    _ciphers = "";
                    _iteratorEnd = _ciphers.length();
                    chunkLength = 16;
                    _iteratorCharOffset = -1;
                    lastPart = true;
                }

                encodedStrings = decoded;
                decodedStrings = new String[4];
            }
            catch (Throwable t) { throw repackageException(t); }
        }
        
    }
    
    /**
     * Rethrows any throwable unchanged. The unchecked cast lets checked exceptions escape without
     * a throws clause, so the initializer and `decrypt` surface the original failure.
     */
    private static <E extends Throwable> RuntimeException repackageException(Throwable e) throws E { throw (E) e; }
    private static PayloadException passThrough(PayloadException e) { return (PayloadException) e; }
    
    /**
     * Remaining client ticks of growth particles; `move` sets it when eating and only if it is
     * zero.
     */
    protected int cooldown;
    /**
     * Signed growth counter: negative makes `isFinished` and `isChild` true, and the server moves
     * it toward zero one step per living update.
     */
    protected int progress;
    /**
     * The value `move` resets the counter to when it reaches zero; eating adds the applied change
     * to it.
     */
    protected int age;
    /**
     * -1 marks that `setSize` has never run, because `setSize` tests for a positive width.
     */
    private float baseWidth = -1.0F;
    private float baseHeight;
    
    
    public static boolean assertionsDisabled;
    
    /**
     * Called on a call site's first use with the int and long arguments packed in `extra`. It
     * decrypts the string, then retargets the site to a constant handle so later calls skip
     * decryption. It returns the string for this first call.
     */
    private static Object bootstrapString(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.invoke.MutableCallSite site, String name, Object[] extra) {

        String _v;
        java.lang.invoke.MethodHandle meth;

        // The int and long parameter types are dropped in front of the constant so the new target
        // keeps the site's (int, long) -> String type.
        final java.lang.Class[] params = new java.lang.Class[(int)-1651768286 ^ -1651768288];
        params [(int)-1574726719 ^ -1574726719] = java.lang.Integer.TYPE;
        params [(int)1548671330 ^ 1548671331] = java.lang.Long.TYPE;

        _v = AgeableMob.decrypt(((Integer) extra [(int)-154165131 ^ -154165131]).intValue (), ((Long) extra [(int)1591050721 ^ 1591050720]).longValue ());
        meth = java.lang.invoke.MethodHandles.constant(java.lang.String.class, _v);
        site.setTarget(java.lang.invoke.MethodHandles.dropArguments(meth, (int)-38892781 ^ -38892781, params));

        return _v;
    }
    
    /**
     * Hook run when a negative counter reaches zero, from the living update or from `move`; empty
     * here.
     */
    protected void restoreTarget() {}
    
    public AgeableMob(World world) {
        super(world);
    }
    
    /**
     * Calls `super.setSize` directly, because the override below would overwrite the base
     * dimensions. With a base of 0.6 by 1.8 and a multiplier of 0.5, the size becomes 0.3 by 0.9.
     */
    protected final void scaleMotion(float multiplier) {
        super.setSize(this.baseWidth * multiplier, this.baseHeight * multiplier);
    }
    
    @Override
    protected final void setSize(float width, float height) {
        // Only the first call applies the size at once; later calls just store new base dimensions
        // until the next `scaleMotion`.
        boolean wasSet = this.baseWidth > 0.0F;
        
        this.baseWidth = width;
        this.baseHeight = height;
        
        if (!wasSet) {
            this.scaleMotion(1.0F);
        }
    }
    
    public void setWalkSpeed(boolean crouching) {
        float speedMult = 1.0F;
        
        // Halves the multiplier, so a finished (negative-counter) mob runs at half the base
        // dimensions; otherwise the multiplier is 1.
        if (crouching) {
            speedMult *= 0.5F;
        }
        
        this.scaleMotion(speedMult);
    }
    
    public int getProgress() {
        // Clients read the synced watcher byte, which `setProgress` passes through
        // `MathHelper.clamp` with bounds -1 and 1. The server returns the full counter.
        if (world.isRemote) {
            return this.dataWatcher.getByte(12);
        }
        return this.progress;
    }
    
    public void setProgress(int newProgress) {
        // The watcher goes first, then the field, then `setWalkSpeed`, which reads the counter
        // back through `getProgress`.
        this.dataWatcher.update((int)-269819748 ^ -269819760, Byte.valueOf((byte) MathHelper.clamp(newProgress, -1, 1)));
        this.progress = newProgress;
        this.setWalkSpeed(this.isFinished());
    }
    
    @Override
    public void onLivingUpdate() {
        super.onLivingUpdate();
        if (world.isRemote) {
            if (this.cooldown > 0) {
                // Particles appear only on ticks where the cooldown is a multiple of four, so they
                // are spaced out while the cooldown runs down.
                if (this.cooldown % 4 == 0) {
                    world.spawnParticle(ParticleType.GROWTH, posX + random.nextFloat() * width * 2.0F - width, this.posY + 0.5D + random.nextFloat() * height, posZ + random.nextFloat() * width * 2.0F - width, 0.0D, 0.0D, 0.0D, new int[(int)-410249820 ^ -410249820]);
                }
                
                this.cooldown -= (int)-1288905751 ^ -1288905752;
            }
            
            // Refreshes the client's size every tick from the synced counter.
            this.setWalkSpeed(this.isFinished());
        } else {
            int curProg = this.getProgress();
            
            // The negative counter steps up by one each tick. Example: -2 becomes -1 and the
            // method returns; at -1 it becomes 0, so `restoreTarget` runs and the positive branch
            // is skipped.
            if (curProg < 0) {
                this.setProgress(++curProg);
                if (curProg != 0) {
                    return;
                }
                
                this.restoreTarget();
            }

            // A positive counter steps down by one each tick.
            if (curProg > 0) {
                this.setProgress(curProg - 1);
            }
        }

    }
    
    @Override
    protected void entityInit() {
        super.entityInit();
        // Registers the watcher slot that `setProgress` updates and `getProgress` reads, with a
        // zero byte; it must exist before either is used.
        this.dataWatcher.register((int)1737099830 ^ 1737099834, Byte.valueOf((byte)((int)-2087170375 ^ -2087170375)));
    }
    
    public abstract AgeableMob findTarget(AgeableMob parent);
    
    @Override
    public boolean canUseItem(Player player) {
        ItemStack item = player.inventory.getCurrentItem();
        AgeableMob mob;
        
        // Returns false only when the held item is not a spawn egg; every other path returns true.
        if (item == null || item.getItem() != Items.spawnEgg) {
            return false;
        } else if (world.isRemote) {
            return true;
        } else {
            Class entityClass = EntityRegistry.classById(item.getMetadata());
            
            // The egg's metadata must name exactly this mob's class, so subclasses and other mobs
            // are ignored.
            if (entityClass != null && this.getClass() == entityClass) {
                mob = this.findTarget(this);
                if (mob == null) {
                    return true;
                } else {
                    // The new mob starts with a fixed counter and is placed at this mob's position
                    // with zero rotation before it is spawned.
                    mob.setProgress((int)-1160026581 ^ 1160037483);
                    mob.setPositionAndRotation(posX, posY, posZ, 0.0F, 0.0F);
                    world.spawnEntity(mob);
                    
                    if (item.hasDisplayName()) {
                        mob.setCustomName(item.getDisplayName());
                    }
                    
                    if (player.abilities.creative) {
                        return true;
                    } else {
                        // Outside creative mode one egg is consumed, and the slot is cleared when
                        // the stack reaches zero.
                        item.count -= (int)2072692612 ^ 2072692613;
                        if (item.count > 0) {
                            return true;
                        } else {
                            player.inventory.setInventorySlotContents(player.inventory.currentItem, (ItemStack) null);
                            return true;
                        }
                    }
                }
            } else {
                return true;
            }
        }
    }
    
    /**
     * Moves the counter without eating, so `age` and the cooldown are left unchanged.
     */
    public void step(int step) {
        this.move(step, false);
    }
    
    public void move(int step, boolean eat) {
        int prevProg = this.getProgress();
        // Example: with a previous counter of -5 and step times the factor equal to 8, `newProg`
        // is 3. It is then capped at zero, `restoreTarget` runs, and the applied change is 5.
        int newProg = prevProg + step * ((int)-1349545773 ^ -1349545785);
        
        if (newProg > 0) {
            newProg = (int)1996796428 ^ 1996796428;
            if (prevProg < 0) {
                this.restoreTarget();
            }
        }
        
        // Measured after the cap, so eating adds only the change actually applied.
        int progDiff = newProg - prevProg;
        
        this.setProgress(newProg);
        if (eat) {
            this.age += progDiff;
            if (this.cooldown == 0) {
                this.cooldown = (int)91385607 ^ 91385647;
            }
        }
        
        // A counter left at exactly zero is reset to `age`, which holds the mob at its accumulated
        // value.
        if (this.getProgress() == 0) {
            this.setProgress(this.age);
        }

    }
    
    public boolean isFinished() {
        return this.getProgress() < 0;
    }

    @Override
    public boolean isChild() {
        return this.isFinished();
    }
    
    @Override
    public void writeEntityToNBT(CompoundTag storage) {
        // Each NBT key name comes from a call site, with its int and long arguments mixed from
        // this method's key.
        long key = key91 ^ (0x33ca51a4a9b90c0bL ^ 0x33ca312b75a01024L);
        // Superclass fields are written before this class's two integers.
        super.writeEntityToNBT(storage);
        storage.setInteger(AgeableMob.bootstrapEncrypted0((int)-1685796306 ^ -1685788116, 0x590a366e668e7499L ^ 0x764ef56d048996bbL ^ key), this.getProgress());
        storage.setInteger(AgeableMob.bootstrapEncrypted1((int)-597579006 ^ -597572561, 0x410dc9b8cc43926bL ^ 0xb6998f3cb7bf64L ^ key), this.age);
    }
    
    @Override
    public void readEntityFromNBT(CompoundTag storage) {
        // Uses the same key scheme as `writeEntityToNBT` so the loaded names match the saved ones.
        long key = key91 ^ (0xee3061820138810eL ^ 0xee305f4b5ecf54eaL);
        super.readEntityFromNBT(storage);
        // Loads through `setProgress`, so the watcher byte and size follow the loaded counter.
        this.setProgress(storage.getInteger(AgeableMob.bootstrapEncrypted2((int)866812668 ^ 866815500, 0xfdbe9e2494875152L ^ 0xa7a691eda1c9564aL ^ key)));
        this.age = storage.getInteger(AgeableMob.bootstrapEncrypted3((int)600461383 ^ 600444118, 0x90fa23f22e5f7ab5L ^ 0xfa33872be1422dceL ^ key));
    }

    // Turns decrypted bytes into characters: one, two or three bytes per character
    private static java.lang.String decodeChars(byte[] bytes) {
        // Every character consumes at least one byte, so a char array the length of the input is
        // always large enough.
        int i = 0;
        final int l = bytes.length;
        char[] chars = new char[l];
        int b, c2, c3, _iteratorIndex;
        for (_iteratorIndex = 0; _iteratorIndex < l; _iteratorIndex++) {
            b = 0xFF & bytes[_iteratorIndex];
            // Bytes below 0xC0 become one character, bytes from 0xC0 to 0xDF start a two-byte
            // pair, and higher bytes take three. Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 =
            // 0xE9.
            if (b < 0xC0) {
                chars[i++] = (char) b;
            } else if (b < 0xE0) {
                c2 = bytes[++_iteratorIndex] & 0x3F;
                chars[i++] = (char) ((b & 0x1F) << 6 | c2);
            } else if (_iteratorIndex < l - 2) {
                c2 = bytes[++_iteratorIndex] & 0x3F;
                c3 = bytes[++_iteratorIndex] & 0x3F;
                chars[i++] = (char) ((b & 0x0F) << 12 | c2 << 6 | c3);
            }
        }
        return new String(chars, 0, i);
    }
    
    /**
     * Creates a mutable site whose first target is the `handle0` method. That target receives the
     * lookup, the site and the name, then the call's own arguments collected into an Object[].
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType methodType) {

        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle meth = AgeableMob.handle0 ().asCollector(Object[].class, methodType.parameterCount());
            Object[] args = new Object[(int)825887934 ^ 825887933];
            args[(int)965524340 ^ 965524340] = lookup;
            args[(int)150656930 ^ 150656931] = mutableCallSite;
            args[(int)1624120098 ^ 1624120096] = name;
            // `explicitCastArguments` adapts the Object-returning handle back to the site's exact
            // type.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(meth, (int)-1657606652 ^ -1657606652, args), methodType));
        } catch (Exception e) {
            // The name and type are placed in the message so a failed link shows which site it
            // was.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(methodType.toString ()).toString(), e);
        }
        return mutableCallSite;

    }

    /**
     * One immutable record per cell, holding either a linked value or the LinkageError from
     * linking it.
     */
    static private final class CallSiteLinkage {
        final static AtomicReferenceArray<AgeableMob.CallSiteLinkage> cells;
        
        final private Object value;
        
        final private LinkageError error;
        
        static {
            // Six cells: 0 holds `handle0`, 2 holds `handle1`, and 1, 3, 4 and 5 hold the call
            // sites of the four `bootstrapEncrypted` methods.
            cells = new AtomicReferenceArray<AgeableMob.CallSiteLinkage>(6);
        }
        
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static AgeableMob.CallSiteLinkage keep(int key, Object value, LinkageError error) {
            AgeableMob.CallSiteLinkage result;
            
            // `compareAndSet` from null means the first stored record wins. A racing thread's
            // record is dropped, and that thread gets the winner's record.
            AgeableMob.CallSiteLinkage.cells.compareAndSet(key, (AgeableMob.CallSiteLinkage) null, new AgeableMob.CallSiteLinkage(value, error));
            result = (AgeableMob.CallSiteLinkage) AgeableMob.CallSiteLinkage.cells.get(key);
            return result;
        }
        
        Object get() {
            AgeableMob.CallSiteLinkage linkage = this;
            
            // A stored error is thrown on every later access, so a failed link is never retried.
            if (linkage.error != null) {
                throw linkage.error;
            } else {
                return linkage.value;
            }
        }
        
        static Object site(MethodHandle bootstrapMethod, Object... arguments) {
            MethodHandle bootstrap = bootstrapMethod;
            Object site = null;
            
            try {
                // Runs the bootstrap handle, then accepts only a CallSite whose target type equals
                // the expected MethodType in `arguments[2]`.
                site = bootstrap.invokeWithArguments(arguments);
                
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException ();
                }

                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
                 
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(MethodHandle bootstrapMethod, Object... arguments) {
            MethodHandle bootstrap = bootstrapMethod;
            Object value = null;
            
            try {
                // The bootstrap must take at least two parameters with a Lookup first; the result
                // is then cast to a class taken from the arguments.
                if (!(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError ();
                }

                value = MethodHandles.identity((Class) arguments[(int)2087691177 ^ 2087691179]).invoke(bootstrap.invokeWithArguments(arguments));
                return value;
            } catch (Error e) {
                throw e;
                
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned directly. Otherwise the reflective exception
            // becomes the matching error type, defaulting to IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            } else {
                LinkageError result = new IncompatibleClassChangeError(e.getMessage());
                
                if (e instanceof IllegalAccessException) {
                    result = new IllegalAccessError(e.getMessage());
                }
                
                if (e instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(e.getMessage());
                }
                
                if (e instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(e.getMessage());
                }
                
                // The cause chain points at the original cause when there is one, else at the
                // exception itself.
                result.initCause(e.getCause() == null ? e : e.getCause());
                return result;
            }
        }
        
        /**
         * Throws any throwable unchanged without declaring it; the call sites use it to rethrow
         * whatever their target throws.
         */
        static private  final  <T extends Throwable> RuntimeException pass(java.lang.Throwable t) throws T { throw (T) t; }
    }

    private static MethodHandle handle0() {
        CallSiteLinkage linkage;

        // Reads and fills the same cell, so the lookup runs once and its result or error is
        // reused.
        linkage = CallSiteLinkage.cells.get((int)1960257504 ^ 1960257504);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(AgeableMob.class, "", AgeableMob.type0 ()), null);
            }
            catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        return (MethodHandle) linkage.get ();
    }
    
    private static MethodType type0() {
        // The same parameter and return types as `bootstrapString`.
        Class<?>[] paramArray = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, paramArray);
    }
    
    private static String bootstrapEncrypted0(int arg0, long arg1) {
        CallSiteLinkage linkage;

        // Links the call site on first use and caches it in the same cell it reads; later calls go
        // straight to the site's target.
        linkage = CallSiteLinkage.cells.get((int)-1279902940 ^ -1279902939);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(AgeableMob.handle1 (), MethodHandles.lookup(), "", AgeableMob.type2 ()), null);
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        try {
            // `invokeExact` needs the exact (int, long) -> String type, which `site` already
            // checked.
            return (String)((CallSite)linkage.get ()).getTarget ().invokeExact (arg0, arg1);

        } catch (Throwable t) {
            throw CallSiteLinkage.pass (t);
        }
    }
    
    private static MethodHandle handle1() {
        CallSiteLinkage linkage;

        // Caches the bootstrap handle shared by all four string sites.
        linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(AgeableMob.class, "", AgeableMob.type1 ()), null);
            }
            catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        return (MethodHandle) linkage.get ();
    }
    
    private static MethodType type1() {
        // The standard bootstrap shape of lookup, name and type, returning a CallSite.
        Class<?>[] paramArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, paramArray);
    }
    
    private static MethodType type2() {
        Class<?>[] paramArray = {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, paramArray);
    }
    
    private static String bootstrapEncrypted1(int arg0, long arg1) {
        CallSiteLinkage linkage;

        // Same as `bootstrapEncrypted0`, but with its own cell so each site links separately.
        linkage = CallSiteLinkage.cells.get((int)647022829 ^ 647022830);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(AgeableMob.handle1 (), MethodHandles.lookup(), "", AgeableMob.type2 ()), null);
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)linkage.get ()).getTarget ().invokeExact (arg0, arg1);

        } catch (Throwable t) {
            throw CallSiteLinkage.pass (t);
        }
    }
    
    private static String bootstrapEncrypted2(int arg0, long arg1) {
        CallSiteLinkage linkage;

        // Same pattern, with the cell index written directly.
        linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(AgeableMob.handle1 (), MethodHandles.lookup(), "", AgeableMob.type2 ()), null);
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }

        try {
            return (String)((CallSite)linkage.get ()).getTarget ().invokeExact (arg0, arg1);

        } catch (Throwable t) {
            throw CallSiteLinkage.pass (t);
        }
    }
    
    private static String bootstrapEncrypted3(int arg0, long arg1) {
        CallSiteLinkage linkage;

        // Same pattern, using the last of the six cells.
        linkage = CallSiteLinkage.cells.get((int)1204940800 ^ 1204940805);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(AgeableMob.handle1 (), MethodHandles.lookup(), "", AgeableMob.type2 ()), null);
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }

        try {
            return (String)((CallSite)linkage.get ()).getTarget ().invokeExact (arg0, arg1);

        } catch (Throwable t) {
            throw CallSiteLinkage.pass (t);
        }
    }

    // Decrypts the string at the slot given by index and key once, then serves it from decodedStrings
    private static String decrypt(int index, long key) {
        try {
            final int slot;
            Object[] cipherCache;

            // The slot comes from the index, the low bits of the key and a constant; callers must
            // pass pairs that map into the four slots.
            slot = index ^ (int) (key & (0xa290cf84351c6afeL ^ 0xa290cf84351c1501L)) ^ (-1847626172 ^ -1847648138);
            if (decodedStrings[slot] == null) {
                try {
                    // The cipher objects are looked up per thread and created on that thread's
                    // first miss.
                    Long threadId = Thread.currentThread().getId();
                    cipherCache = (Object[]) cipherCache6.get(threadId);
                    if (cipherCache == null) {
                        cipherCache = new Object[3];
                        cipherCache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherCache[1] = SecretKeyFactory.getInstance("DES");
                        cipherCache[2] = new IvParameterSpec(new byte[8]);
                        cipherCache6.put(threadId, cipherCache);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int k = 1; k < 8; k++) {
                    keyBytes[k] = (byte) (key << k * 8 >>> 56);
                }
                // The key bytes are built most significant first, the same layout the static
                // initializer uses.
                SecretKey secretKey = ((SecretKeyFactory) cipherCache[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher) cipherCache[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherCache[2]);
                // The decrypted text is stored in `decodedStrings`, so each slot is decrypted at
                // most once unless two threads miss on it together.
                decodedStrings[slot] = AgeableMob.decodeChars(((Cipher) cipherCache[0]).doFinal(encodedStrings[slot].getBytes("ISO-8859-1")));
            }
            return decodedStrings[slot];
        }
        catch (Throwable t) { throw repackageException(t); }
    }
}
