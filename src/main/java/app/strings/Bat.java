/*
 * Models a small flying entity that starts with a slight random drift and a fixed upward speed,
 * speeds up every tick, and is removed once its tick counter passes a limit picked at
 * construction. In the branch taken when Flags.controlFlag() returns zero, the server counts ticks
 * in onUpdate and, past nextCooldown, sends an entity state and calls setDead, while the client
 * spawns particles. On the client, handleStatusUpdate answers a matching status byte by adding
 * particles built from the item stack's tag. Tag keys and the sound name come from the stringSite
 * methods. Each one lazily links a MutableCallSite through CallSiteLinkage and bootstrapSite, and
 * resolveSite turns one entry of a DES-encrypted table, decrypted and cached by decryptString,
 * into a constant target for its site.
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

public class Bat
extends Entity2 {
    /**
     * Ticks flown so far. onUpdate raises it by one step per tick in its default branch, and it is
     * saved to and restored from the entity tag.
     */
    private int airTicks;
    /**
     * Tick limit for the flight: once airTicks is strictly greater than this, the server sends the
     * entity state and removes the entity.
     */
    private int nextCooldown;
    /**
     * Per-thread crypto objects keyed by the boxed Thread id; each value is an Object[] holding a
     * Cipher, a SecretKeyFactory and an IvParameterSpec, in that slot order.
     */
    private static final Map threadCiphers;
    /**
     * Encrypted table entries, stored as ISO-8859-1 strings so each char maps back to one byte;
     * decryptString indexes it with the same index it uses for decodedStrings.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache of plaintext entries; a null slot means that entry has not been
     * decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Base key: every method XORs it with its own constant to get a local key, and the stringSite
     * calls XOR that local key into their key argument again.
     */
    private static final long seedKey;
    public static boolean assertionsDisabled;

    static {
        try {
            // The seed comes from Bootstrap3.create(...).scale(...) applied to this class's lookup
            // class, so every key derived below changes with the value that call returns.
            seedKey = Bootstrap3.create(0x10AF2DC4BDC71D2EL ^ 0xD249DFE3C9EC6E8DL, 0xB8D835CB057A2D11L ^ 0x89418647F0218B1BL, MethodHandles.lookup().lookupClass()).scale(0xA1134DE12BE83360L ^ 0xA1138B0FF147A3F4L);
            threadCiphers = new HashMap((int)(1475606692L ^ 1475606697L));
            // The table key is the seed XORed with a fixed mask; the same pattern gives each
            // method its local key.
            long key = seedKey ^ (0xFC722A550E14436AL ^ 0xFC721DC0C155BF31L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)(-1718433162L ^ -1718433164L);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Builds the DES key bytes from the long: the first byte comes from a right shift of
            // the key, and each later byte i is taken from the top of the key after shifting it
            // left by a multiple of i.
            byte[] keyRaw = new byte[(int)(-855189193L ^ -855189185L)];
            keyRaw[(int)(-555983146L ^ -555983146L)] = (byte)(key >>> (int)(2041654394L ^ 2041654338L));
            int i = (int)(-1402958399L ^ -1402958400L);
            while (i < (int)(1613369805L ^ 1613369797L)) {
                keyRaw[i] = (byte)(key << i * (int)(-1235111353L ^ -1235111345L) >>> (int)(1220778738L ^ 1220778698L));
                ++i;
                if (Bat.assertionsDisabled) throw null;
            }
            // The cipher is set up once here, with the mode chosen above and a fresh IV array, and
            // is reused for every chunk the loop below decrypts.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyRaw)), new IvParameterSpec(new byte[(int)(-1505338545L ^ -1505338553L)]));
            // Split the packed data into length-prefixed chunks and decrypt each one
            String[] strings = new String[(int)(739009859L ^ 739009865L)];
            // Next free slot in strings; each decrypted chunk is appended here in order.
            int count = (int)(413745859L ^ 413745859L);
            String packed = "";
            int length = "".length();
            int chunk = (int)(44972811L ^ 44972827L);
            // pos starts one before the first chunk, because the loop increments it before each
            // substring to step over the char that holds the chunk length.
            int pos = (int)(519326171L ^ -519326172L);
            outer:
            while (true) {
                pos++;
                String part = packed.substring(pos, pos + chunk);
                int stage = (int)(39204869L ^ -39204870L);
                if (Bat.assertionsDisabled) throw null;
                do {
                    // The chunk chars are turned back into raw bytes one for one through
                    // ISO-8859-1, decrypted, decoded with decodeUtf and interned.
                    String decoded = Bat.decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    // stage picks which packed segment is being read: the default branch reads the
                    // first segment and then reloads packed, length, chunk and pos for the second,
                    // setting stage to 0; case 0 reads the second segment and publishes the arrays
                    // when it runs out.
                    switch (stage) {
                        case 0:
                            strings[count++] = decoded;
                            // After a chunk, pos points at the char holding the next chunk's
                            // length; when pos reaches length, this segment has been read
                            // completely.
                            if ((pos += chunk) < length) {
                                chunk = packed.charAt(pos);
                                if (Bat.assertionsDisabled) throw null;
                                break;
                            }
                            // Publishing happens only after both segments are read, so
                            // decryptString sees a complete table; decodedStrings is allocated
                            // empty and filled lazily.
                            encodedStrings = strings;
                            decodedStrings = new String[(int)(422204306L ^ 422204312L)];
                            if (Bat.assertionsDisabled) throw null;
                            break outer;
                        default:
                            strings[count++] = decoded;
                            if ((pos += chunk) < length) {
                                chunk = packed.charAt(pos);
                                if (Bat.assertionsDisabled) throw null;
                                continue outer;
                            }
                            // Resets the reader state for the second segment; control then leaves
                            // the switch, increments pos and reads its first chunk with stage 0.
                            packed = "";
                            length = "".length();
                            chunk = (int)(2030713388L ^ 2030713404L);
                            pos = (int)(-1566528201L ^ 1566528200L);
                            break;
                    }
                    pos++;
                    part = packed.substring(pos, pos + chunk);
                    stage = (int)(-198848697L ^ -198848697L);
                } while (!Bat.assertionsDisabled);
                throw null;
            }
        }
        catch (Throwable t) {
            // Any failure, checked or not, is rethrown as is; since this is a static initializer,
            // the JVM reports a non-Error throwable as an ExceptionInInitializerError.
            throw Bat.sneakyRethrow(t);
        }
    }

    /**
     * Sets only the size; airTicks and nextCooldown keep their default 0, so an entity made this
     * way is normally filled in later by readEntityFromNBT.
     */
    public Bat(World flags) {
        super(flags);
        this.setSize(0.25f, 0.25f);
    }

    public Bat(World flags, double x, double y, double z, ItemStack stack) {
        super(flags);
        // Local key for this constructor; stringSite0 and stringSite1 receive it XORed with their
        // own masks, so it must stay in step with seedKey.
        long key = seedKey ^ (0x787E1DF95BE6BF70L ^ 0x787E4B32A4A093BDL);
        this.airTicks = (int)(-1488646742L ^ -1488646742L);
        this.setSize(0.25f, 0.25f);
        this.setPosition(x, y, z);
        // count starts at a base value and grows by the byte read from the stack's tag; it scales
        // the flight time below.
        int count = (int)(659485640L ^ 659485641L);
        try {
            // Only a present, non-empty stack is stored and read; with a null or empty stack,
            // count keeps its base value.
            if (stack != null && stack.hasItem()) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Stores the stack in the data watcher, where writeEntityToNBT and
                // handleStatusUpdate read a stack back later.
                this.dataWatcher.update((int)(-284923642L ^ -284923634L), stack);
                CompoundTag displayTag = stack.getTag().getCompound(Bat.stringSite0((int)(1670154582L ^ 1670182615L), 0xF2A48BF3E0F980E2L ^ 0x8508DDEFEC650B99L ^ key));
                if (displayTag != null) {
                    // The byte read from the compound named by stringSite1 is added to count, so a
                    // larger stored value means a longer flight.
                    count += displayTag.getByte(Bat.stringSite1((int)(-193830575L ^ -193844154L), 0x2063DC3DDB165C52L ^ 0x4019857B642665B3L ^ key));
                }
            }
        }
        catch (PayloadException e) {
            throw Bat.unwrapChecked(e);
        }
        // Horizontal motion starts as a tiny Gaussian drift and vertical motion as a fixed 0.05;
        // onUpdate then scales and raises them each tick.
        this.motionX = this.random.nextGaussian() * 0.001;
        this.motionZ = this.random.nextGaussian() * 0.001;
        this.motionY = 0.05;
        // Flight length is a base multiple of count plus two random offsets, so entities with the
        // same count still end on slightly different ticks.
        this.nextCooldown = (int)(434805257L ^ 434805251L) * count + this.random.nextInt((int)(221121715L ^ 221121717L)) + this.random.nextInt((int)(-705898038L ^ -705898035L));
    }

    @Override
    public void onUpdate() {
        long key = seedKey ^ (0x31A41E3439E70AB2L ^ 0x31A4012E9D98D436L);
        // The previous position is saved before super.onUpdate and moveEntity change it, so the
        // renderer can interpolate between the last tick and this one.
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        super.onUpdate();
        // Horizontal speed grows by 15% per tick and vertical speed by 0.04, e.g. motionY 0.05
        // becomes 0.09, then 0.13, so the entity speeds up as it rises.
        this.motionX *= 1.15;
        this.motionZ *= 1.15;
        this.motionY += 0.04;
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        // Length of the horizontal motion vector, used as the adjacent side when computing pitch.
        float horizontalDistance = MathHelper.sqrtOfDouble(this.motionX * this.motionX + this.motionZ * this.motionZ);
        int flowFlag = Flags.controlFlag();
        // atan2 returns radians and is converted to degrees; motionX 0 and motionZ 1 give yaw 0,
        // and equal vertical and horizontal speed gives pitch 45.
        this.yaw = (float)(Math.atan2(this.motionX, this.motionZ) * 180.0 / 3.141592653589793);
        this.pitch = (float)(Math.atan2(this.motionY, (double)horizontalDistance) * 180.0 / 3.141592653589793);
        boolean interpolate = true;
        // Shifts prevPitch and prevYaw by whole turns until each difference lies in [-180, 180);
        // e.g. pitch 170 and prevPitch -350 give a difference of 520, so prevPitch becomes 10 and
        // the difference 160.
        if (flowFlag == 0) {
            while (this.pitch - this.prevPitch < -180.0f) {
                this.prevPitch -= 360.0f;
            }
            while (this.pitch - this.prevPitch >= 180.0f) {
                this.prevPitch += 360.0f;
            }
            while (this.yaw - this.prevYaw < -180.0f) {
                this.prevYaw -= 360.0f;
                if (Bat.assertionsDisabled) throw null;
            }
            while (this.yaw - this.prevYaw >= 180.0f) {
                this.prevYaw += 360.0f;
                if (Bat.assertionsDisabled) throw null;
            }
        } else {
            // With the flag set: at most one correction per angle, no smoothing after a yaw correction
            boolean checkLowYaw = true;
            if (this.pitch - this.prevPitch < -180.0f) {
                this.prevPitch -= 360.0f;
            } else if (this.pitch - this.prevPitch >= 180.0f) {
                this.prevPitch += 360.0f;
                // After an upward pitch correction, the low-yaw test is skipped and only the
                // high-yaw test below can run.
                checkLowYaw = false;
            }
            if (checkLowYaw && this.yaw - this.prevYaw < -180.0f) {
                this.prevYaw -= 360.0f;
                interpolate = false;
            } else if (this.yaw - this.prevYaw >= 180.0f) {
                this.prevYaw += 360.0f;
                interpolate = false;
            }
        }
        // Eases each angle 20% of the way from the previous value to the new one, e.g. prevYaw 0
        // and yaw 50 give yaw 10; this runs only when no yaw correction happened above.
        if (interpolate) {
            this.pitch = this.prevPitch + (this.pitch - this.prevPitch) * 0.2f;
            this.yaw = this.prevYaw + (this.yaw - this.prevYaw) * 0.2f;
        }
        int ageCheck;
        try {
            // With the flag set, the sound, the tick increment and the particles are all skipped,
            // and the current airTicks is compared with the limit as it is.
            if (flowFlag != 0) {
                ageCheck = this.airTicks;
            } else {
                // The sound plays only on the very first counted tick, and only when isSilent()
                // returns false; its name comes from stringSite2.
                if (this.airTicks == 0) {
                    if (Bat.assertionsDisabled) throw null;
                    boolean nearby = this.isSilent();
                    if (Bat.assertionsDisabled) throw null;
                    if (!nearby) {
                        if (Bat.assertionsDisabled) throw null;
                        this.world.playSoundAt(this, Bat.stringSite2((int)(1457497752L ^ 1457508117L), 0x22C897FDF5820BCCL ^ 0x2C29DCEC18CDE4F4L ^ key), 3.0f, 1.0f);
                        if (Bat.assertionsDisabled) throw null;
                    }
                }
                // airTicks is advanced on both client and server, so the particle phase below and
                // the expiry check each see the new count.
                this.airTicks += (int)(235581398L ^ 235581399L);
                if (this.world.isRemote) {
                    if (Bat.assertionsDisabled) throw null;
                    // phase is airTicks modulo a small period; particles spawn only on the low
                    // phases, which thins the trail to some ticks of each period.
                    int phase = this.airTicks % (int)(572860351L ^ 572860349L);
                    if (Bat.assertionsDisabled) throw null;
                    if (phase < (int)(-661578832L ^ -661578830L)) {
                        if (Bat.assertionsDisabled) throw null;
                        // Particles start 0.3 below the entity, fall at half the entity's vertical
                        // speed in the opposite direction, and get a small random horizontal
                        // spread.
                        this.world.spawnParticle(ParticleType.SPARK, this.posX, this.posY - 0.3, this.posZ, this.random.nextGaussian() * 0.05, -this.motionY * 0.5, this.random.nextGaussian() * 0.05, new int[(int)(73267024L ^ 73267024L)]);
                        if (Bat.assertionsDisabled) throw null;
                    }
                }
                // Clients return here, so only the server compares with nextCooldown, sends the
                // state and removes the entity.
                if (this.world.isRemote) return;
                if (Bat.assertionsDisabled) throw null;
                if (Bat.assertionsDisabled) throw null;
                ageCheck = this.airTicks;
                if (Bat.assertionsDisabled) throw null;
            }
            // The check is strictly greater; with nextCooldown 30, the state is sent and the
            // entity removed on the update where airTicks reaches 31.
            if (ageCheck <= this.nextCooldown) return;
            // Broadcasts a status byte for this entity; on the client, handleStatusUpdate adds
            // particles when it receives its matching status.
            this.world.setEntityState(this, (byte)(int)(-248567824L ^ -248567839L));
        }
        catch (PayloadException e) {
            throw Bat.unwrapChecked(e);
        }
        if (Bat.assertionsDisabled) throw null;
        this.setDead();
    }

    @Override
    public boolean canBePushed() {
        // A value XORed with itself is zero, so this always returns false and the entity is never
        // pushed.
        return (byte)(0xB5A05132L ^ 0xB5A05132L) != 0;
    }

    @Override
    public void setVelocity(double x, double y, double z) {
        long key = seedKey ^ (0xB6F72E2AFF44E72EL ^ 0xB6F75F14B8D1AD81L);
        try {
            this.motionX = x;
            this.motionY = y;
            this.motionZ = z;
            // The angles are set from the new velocity only when both previous angles are exactly
            // 0, so a freshly made entity faces its direction of travel at once instead of easing
            // toward it from 0.
            if (this.prevPitch == 0.0f) {
                if (this.prevYaw == 0.0f) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    float horizontalDistance = MathHelper.sqrtOfDouble(x * x + z * z);
                    // prev and current angles get the same value so the first render frame does
                    // not interpolate from a stale angle.
                    this.prevYaw = this.yaw = (float)(Math.atan2(x, z) * 180.0 / 3.141592653589793);
                    this.prevPitch = this.pitch = (float)(Math.atan2(y, (double)horizontalDistance) * 180.0 / 3.141592653589793);
                }
            }
        }
        catch (PayloadException e) {
            throw Bat.unwrapChecked(e);
        }
    }

    protected void resetIdle() {
        // Registers a data watcher slot with an initial int value; the slot index and value are
        // fixed for every entity of this type.
        this.dataWatcher.register((int)(-1728056554L ^ -1728056546L), (int)(1117426081L ^ 1117426084L));
    }

    @Override
    public boolean isInRangeToRenderDist(double distance) {
        long key = seedKey ^ (0x5C71F64DD94FF4C1L ^ 0x5C718EC1B3B4B500L);
        try {
            // Values strictly below 4096 count as in range; 4096 and anything above it return
            // false.
            if (distance < 4096.0) {
                if (assertionsDisabled) {
                    throw null;
                }
                return true;
            }
        }
        catch (PayloadException e) {
            throw Bat.unwrapChecked(e);
        }
        return false;
    }

    @Override
    public void writeEntityToNBT(CompoundTag tag) {
        long key = seedKey ^ (0x2E43C34E5730C49CL ^ 0x2E43C5CAED328E19L);
        // Saves the tick counter, the tick limit and the stack under keys from three string sites;
        // readEntityFromNBT must read the same keys through its own sites for a save to load back.
        tag.putInt(Bat.stringSite3((int)(950657170L ^ 950640932L), 0x6C6E3BBF8457F000L ^ 0x46AAA4ECC3D32303L ^ key), this.airTicks);
        tag.putInt(Bat.stringSite4((int)(1125129881L ^ 1125153366L), 0x82006F83B8D03B93L ^ 0x8A47766444A1CDEFL ^ key), this.nextCooldown);
        // A stack is written only when the watcher holds one; without it the stack key is simply
        // absent from the tag.
        ItemStack stack = this.dataWatcher.getIdentifier((int)(-1237369472L ^ -1237369464L));
        if (stack != null) {
            CompoundTag stackTag = new CompoundTag();
            stack.writeToTag(stackTag);
            tag.put(Bat.stringSite5((int)(1584761268L ^ 1584784342L), 0xEAC0FF1A1E271B72L ^ 0xD42CCF4B7F48E3AFL ^ key), stackTag);
        }
    }

    @Override
    public void readEntityFromNBT(CompoundTag tag) {
        long key = seedKey ^ (0x3990B8F7FE52B41EL ^ 0x3990E035C7BE3750L);
        // Restores the counters first and then the stack; a stack is put back in the watcher only
        // if the compound is present and ItemStack.fromTag returns a stack.
        this.airTicks = tag.getInt(Bat.stringSite6((int)(498836547L ^ 498844420L), 0x68883F088FC510ADL ^ 0xB35711AF78CAC97L ^ key));
        this.nextCooldown = tag.getInt(Bat.stringSite7((int)(-682547977L ^ -682538207L), 0xE7BD63EB9E75541EL ^ 0xDCF79624C6F0E0B3L ^ key));
        CompoundTag stackTag = tag.getCompound(Bat.stringSite8((int)(1308026555L ^ 1308012412L), 0xE6EC83FED2E955D6L ^ 0xC471D9749CE0C76BL ^ key));
        if (stackTag != null) {
            ItemStack stack = ItemStack.fromTag(stackTag);
            if (stack != null) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.dataWatcher.update((int)(-1311673666L ^ -1311673674L), stack);
            }
        }
    }

    @Override
    public void handleStatusUpdate(byte status) {
        long key = seedKey ^ (0x8C961F2A0406B614L ^ 0x8C966A0DB8A352DBL);
        try {
            // Reacts only on the client and only to its own status byte; other statuses and server
            // calls go straight to super.handleStatusUpdate.
            if (status == (int)(312543980L ^ 312543997L) && this.world.isRemote) {
                if (assertionsDisabled) {
                    throw null;
                }
                ItemStack stack = this.dataWatcher.getIdentifier((int)(264529860L ^ 264529868L));
                CompoundTag displayTag = null;
                if (stack != null && stack.hasItem()) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // The display tag stays null when there is no usable stack, and the null is
                    // passed on to addParticle as is.
                    displayTag = stack.getTag().getCompound(Bat.stringSite9((int)(341949095L ^ 341949921L), 0x9BCA5A791717F6CEL ^ 0xBEAB98D85C05CD75L ^ key));
                }
                this.world.addParticle(this.posX, this.posY, this.posZ, this.motionX, this.motionY, this.motionZ, displayTag);
            }
        }
        catch (PayloadException e) {
            throw Bat.unwrapChecked(e);
        }
        // Runs for every status, including the handled one, so behaviour from the superclass is
        // kept.
        super.handleStatusUpdate(status);
    }

    // Turns a decrypted site into a constant handle that ignores its (int, long) arguments
    private static Object resolveSite(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the call's original arguments, collected by bootstrapSite: slot 0 is the int
        // id and slot 1 the long key.
        String value = Bat.decryptString(((Integer)args[(int)(1265691445L ^ 1265691445L)]).intValue(), ((Long)args[(int)(-435269193L ^ -435269194L)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] params = new Class[(int)(1541569391L ^ 1541569389L)];
        params[(int)(205355182L ^ 205355182L)] = int.class;
        params[(int)(2093585104L ^ 2093585105L)] = long.class;
        // dropArguments at position 0 makes the constant accept and ignore (int, long), so the new
        // target matches the site's (int, long)String type and later calls return the string
        // without decrypting again.
        site.setTarget(MethodHandles.dropArguments(handle, (int)(1684722566L ^ 1684722566L), params));
        // The value is also returned directly, so the call that triggered linking gets its string
        // too.
        return value;
    }

    /**
     * Creates a site whose first target packs the call's arguments into an Object[] and forwards
     * them, after the lookup, the site and the name, to the static method found by constantHandle,
     * which has resolveSite's parameter shape.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers as many trailing arguments as the site type has into one
            // Object[], matching the last parameter of constantType.
            MethodHandle handle = Bat.constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] prefix = new Object[(int)(-1806160571L ^ -1806160570L)];
            prefix[(int)(-1914078625L ^ -1914078625L)] = lookup;
            prefix[(int)(1778642007L ^ 1778642006L)] = site;
            prefix[(int)(-1852248656L ^ -1852248654L)] = name;
            // insertArguments binds the three prefix values at position 0, and
            // explicitCastArguments adapts the Object result and argument types to the site's
            // exact type so invokeExact can call it.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)(-1805456863L ^ -1805456863L), prefix), type));
        }
        catch (Exception e) {
            // Any failure while building the handle is wrapped with the site name and type
            // appended to the message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    // Decrypts and caches one entry of the string table, reusing per-thread cipher objects
    private static String decryptString(int id, long key) {
        try {
            // The table index mixes the id, the low bits of the key and a fixed constant, so each
            // call site must pass the exact id and key pair that leads to its entry.
            int index = id ^ (int)(key & (0xF51DEFF8321880CEL ^ 0xF51DEFF83218FF31L)) ^ (int)(1689151477L ^ 1689149779L);
            // Only a missing entry is decrypted; later calls with the same index return the cached
            // string.
            if (decodedStrings[index] == null) {
                Object[] ciphers;
                lookupCiphers: {
                    try {
                        // Crypto objects are looked up per thread, so one thread's cipher state is
                        // never reused by another.
                        Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[])threadCiphers.get(threadId);
                        if (ciphers != null) {
                            break lookupCiphers;
                        }
                        ciphers = new Object[(int)(518872443L ^ 518872440L)];
                        ciphers[(int)(498477500L ^ 498477500L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[(int)(-1413730832L ^ -1413730831L)] = SecretKeyFactory.getInstance("DES");
                        ciphers[(int)(-407049670L ^ -407049672L)] = new IvParameterSpec(new byte[(int)(-208973221L ^ -208973229L)]);
                        threadCiphers.put(threadId, ciphers);
                    }
                    catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Same key-byte derivation as in the static initializer, here applied to the key
                // passed by the caller.
                byte[] keyRaw = new byte[(int)(1875202598L ^ 1875202606L)];
                keyRaw[(int)(-733039925L ^ -733039925L)] = (byte)(key >>> (int)(-1262902702L ^ -1262902678L));
                int i = (int)(-1156335856L ^ -1156335855L);
                while (i < (int)(202383995L ^ 202383987L)) {
                    keyRaw[i] = (byte)(key << i * (int)(759886987L ^ 759886979L) >>> (int)(1705125796L ^ 1705125788L));
                    ++i;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyRaw);
                SecretKey secretKey = ((SecretKeyFactory)ciphers[(int)(1369949076L ^ 1369949077L)]).generateSecret(spec);
                ((Cipher)ciphers[(int)(-308028694L ^ -308028694L)]).init((int)(-1021357355L ^ -1021357353L), secretKey, (IvParameterSpec)ciphers[(int)(-916507464L ^ -916507462L)]);
                // ISO-8859-1 turns each char back into exactly one byte, undoing how the table was
                // stored.
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = Bat.decodeUtf(((Cipher)ciphers[(int)(147606148L ^ 147606148L)]).doFinal(bytes));
            }
            return decodedStrings[index];
        }
        catch (Throwable t) {
            // Failures are rethrown unchanged, which lets checked exceptions such as those from
            // doFinal pass through a method that declares none.
            throw Bat.sneakyRethrow(t);
        }
    }

    // Decodes modified UTF-8 (one- to three-byte sequences) into a string
    private static String decodeUtf(byte[] raw) {
        int len = (int)(-1481430701L ^ -1481430701L);
        int length;
        // Every char uses at least one byte, so a char array as long as the input can never
        // overflow; len counts how many chars are actually produced.
        char[] chars = new char[length = raw.length];
        int i = (int)(1735516984L ^ 1735516984L);
        while (i < length) {
            int cur;
            // The byte is masked to its unsigned value first; values below the first threshold are
            // single-byte chars copied as they are.
            if ((cur = (int)(-975191869L ^ -975192004L) & raw[i]) < (int)(599552345L ^ 599552409L)) {
                chars[len++] = (char)cur;
                if (Bat.assertionsDisabled) throw null;
            } else if (cur < (int)(-685996307L ^ -685996531L)) {
                char high = (char)((char)(cur & (int)(2115487340L ^ 2115487347L)) << (int)(938629149L ^ 938629147L));
                ++i;
                char combined = (char)(high | (char)(raw[i] & (int)(431512606L ^ 431512609L)));
                chars[len++] = combined;
                if (Bat.assertionsDisabled) throw null;
            } else if (i < length - (int)(-400443544L ^ -400443542L)) {
                char high = (char)((char)(cur & (int)(41289406L ^ 41289393L)) << (int)(1965234568L ^ 1965234564L));
                ++i;
                char middle = (char)(high | (char)(raw[i] & (int)(-630444894L ^ -630444899L)) << (int)(-578220123L ^ -578220125L));
                ++i;
                char combined = (char)(middle | (char)(raw[i] & (int)(-1371867179L ^ -1371867158L)));
                chars[len++] = combined;
            }
            ++i;
            if (Bat.assertionsDisabled) throw null;
        }
        // Only the first len chars are used, since multi-byte sequences leave the tail of the
        // array unused.
        return new String(chars, (int)(639966320L ^ 639966320L), len);
    }

    /**
     * T is inferred as RuntimeException at each call, so any Throwable is thrown unchanged without
     * being declared; the return type lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Returns its argument unchanged, so each catch block throws the very PayloadException it
     * caught.
     */
    private static PayloadException unwrapChecked(PayloadException ex) {
        return ex;
    }

    /**
     * Links the site in cell 0 once and caches it, or caches the LinkageError so every later call
     * throws that same error; the target is then called with exactly (int, long) returning String,
     * as stringType requires.
     */
    private static String stringSite0(int id, long key) {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
        if (cached == null) {
            Object created = null;
            LinkageError linkageError = null;
            try {
                created = CallSiteLinkage.site(Bat.callSiteHandle(), MethodHandles.lookup(), (String)new String(new char[(int)(0x52BC8AA9L ^ 0x52BC8AA9L)]), Bat.stringType());
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(0, created, linkageError);
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable targetFailure) {
            throw CallSiteLinkage.pass(targetFailure);
        }
    }

    /**
     * Cell 1 holds a handle to a static method of type (Lookup, String, MethodType)CallSite, the
     * same shape as bootstrapSite; a reflective failure is turned into a LinkageError and cached.
     */
    private static MethodHandle callSiteHandle() {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
        if (cached == null) {
            MethodHandle handle = null;
            LinkageError linkageError = null;
            try {
                handle = MethodHandles.lookup().findStatic(Bat.class, (String)new String(new char[(int)(0x8F6ADA4BL ^ 0x8F6ADA4BL)]), Bat.callSiteType());
            }
            catch (ReflectiveOperationException reflectiveFailure) {
                linkageError = CallSiteLinkage.failure(reflectiveFailure);
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(1, handle, linkageError);
        }
        return (MethodHandle)cached.get();
    }

    /**
     * Parameter and return types that a handle must have to act as the site bootstrap.
     */
    private static MethodType callSiteType() {
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * Type of every string site: takes an int id and a long key and returns the decrypted String.
     */
    private static MethodType stringType() {
        Class<?>[] params = {int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Same linking pattern as stringSite0, using cell 2.
     */
    private static String stringSite1(int id, long key) {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
        if (cached == null) {
            Object created = null;
            LinkageError linkageError = null;
            try {
                created = CallSiteLinkage.site(Bat.callSiteHandle(), MethodHandles.lookup(), (String)new String(new char[(int)(0x974E683FL ^ 0x974E683FL)]), Bat.stringType());
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(2, created, linkageError);
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable targetFailure) {
            throw CallSiteLinkage.pass(targetFailure);
        }
    }

    /**
     * Same linking pattern as stringSite0, using cell 3.
     */
    private static String stringSite2(int id, long key) {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
        if (cached == null) {
            Object created = null;
            LinkageError linkageError = null;
            try {
                created = CallSiteLinkage.site(Bat.callSiteHandle(), MethodHandles.lookup(), (String)new String(new char[(int)(0x85EE4799L ^ 0x85EE4799L)]), Bat.stringType());
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(3, created, linkageError);
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable targetFailure) {
            throw CallSiteLinkage.pass(targetFailure);
        }
    }

    /**
     * Cell 4 holds the handle that bootstrapSite forwards a site's first call to, looked up with
     * constantType; failures are cached like those of callSiteHandle.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
        if (cached == null) {
            MethodHandle handle = null;
            LinkageError linkageError = null;
            try {
                handle = MethodHandles.lookup().findStatic(Bat.class, (String)new String(new char[(int)(0xC665A7EDL ^ 0xC665A7EDL)]), Bat.constantType());
            }
            catch (ReflectiveOperationException reflectiveFailure) {
                linkageError = CallSiteLinkage.failure(reflectiveFailure);
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(4, handle, linkageError);
        }
        return (MethodHandle)cached.get();
    }

    /**
     * Matches resolveSite's signature: the lookup, the site to relink, the name and the collected
     * call arguments, returning Object.
     */
    private static MethodType constantType() {
        Class<?>[] params = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Same linking pattern as stringSite0, using cell 5.
     */
    private static String stringSite3(int id, long key) {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
        if (cached == null) {
            Object created = null;
            LinkageError linkageError = null;
            try {
                created = CallSiteLinkage.site(Bat.callSiteHandle(), MethodHandles.lookup(), (String)new String(new char[(int)(0x4E507CB5L ^ 0x4E507CB5L)]), Bat.stringType());
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(5, created, linkageError);
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable targetFailure) {
            throw CallSiteLinkage.pass(targetFailure);
        }
    }

    /**
     * Same linking pattern as stringSite0, using cell 6.
     */
    private static String stringSite4(int id, long key) {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
        if (cached == null) {
            Object created = null;
            LinkageError linkageError = null;
            try {
                created = CallSiteLinkage.site(Bat.callSiteHandle(), MethodHandles.lookup(), (String)new String(new char[(int)(0xB33FDAACL ^ 0xB33FDAACL)]), Bat.stringType());
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(6, created, linkageError);
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable targetFailure) {
            throw CallSiteLinkage.pass(targetFailure);
        }
    }

    /**
     * Same linking pattern as stringSite0, using cell 7.
     */
    private static String stringSite5(int id, long key) {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(7);
        if (cached == null) {
            Object created = null;
            LinkageError linkageError = null;
            try {
                created = CallSiteLinkage.site(Bat.callSiteHandle(), MethodHandles.lookup(), (String)new String(new char[(int)(0xBB0329C8L ^ 0xBB0329C8L)]), Bat.stringType());
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(7, created, linkageError);
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable targetFailure) {
            throw CallSiteLinkage.pass(targetFailure);
        }
    }

    /**
     * Same linking pattern as stringSite0, using cell 8.
     */
    private static String stringSite6(int id, long key) {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(8);
        if (cached == null) {
            Object created = null;
            LinkageError linkageError = null;
            try {
                created = CallSiteLinkage.site(Bat.callSiteHandle(), MethodHandles.lookup(), (String)new String(new char[(int)(0x6E1BE46CL ^ 0x6E1BE46CL)]), Bat.stringType());
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(8, created, linkageError);
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable targetFailure) {
            throw CallSiteLinkage.pass(targetFailure);
        }
    }

    /**
     * Same linking pattern as stringSite0, using cell 9.
     */
    private static String stringSite7(int id, long key) {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(9);
        if (cached == null) {
            Object created = null;
            LinkageError linkageError = null;
            try {
                created = CallSiteLinkage.site(Bat.callSiteHandle(), MethodHandles.lookup(), (String)new String(new char[(int)(0x456775EEL ^ 0x456775EEL)]), Bat.stringType());
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(9, created, linkageError);
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable targetFailure) {
            throw CallSiteLinkage.pass(targetFailure);
        }
    }

    /**
     * Same linking pattern as stringSite0, using cell 10.
     */
    private static String stringSite8(int id, long key) {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(10);
        if (cached == null) {
            Object created = null;
            LinkageError linkageError = null;
            try {
                created = CallSiteLinkage.site(Bat.callSiteHandle(), MethodHandles.lookup(), (String)new String(new char[(int)(0xCEFBCC81L ^ 0xCEFBCC81L)]), Bat.stringType());
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(10, created, linkageError);
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable targetFailure) {
            throw CallSiteLinkage.pass(targetFailure);
        }
    }

    /**
     * Same linking pattern as stringSite0, using cell 11.
     */
    private static String stringSite9(int id, long key) {
        CallSiteLinkage cached = (CallSiteLinkage)CallSiteLinkage.cells.get(11);
        if (cached == null) {
            Object created = null;
            LinkageError linkageError = null;
            try {
                created = CallSiteLinkage.site(Bat.callSiteHandle(), MethodHandles.lookup(), (String)new String(new char[(int)(0x67B1C96FL ^ 0x67B1C96FL)]), Bat.stringType());
            }
            catch (LinkageError error) {
                linkageError = error;
            }
            cached = CallSiteLinkage.keep(11, created, linkageError);
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable targetFailure) {
            throw CallSiteLinkage.pass(targetFailure);
        }
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it; the twelve cells
     * cover indices 0 to 11, used by the ten string sites and the two handle getters.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        static CallSiteLinkage keep(int id, Object value, LinkageError error) {
            // compareAndSet lets only the first result stick; a thread that loses the race returns
            // the value another thread stored, so all callers share one site per cell.
            cells.compareAndSet(id, null, new CallSiteLinkage(value, error));
            return cells.get(id);
        }

        Object get() {
            // A cached error is rethrown on every access, so a failed link keeps failing the same
            // way instead of being retried.
            if (this.error == null) return this.value;
            throw this.error;
        }

        static Object site(MethodHandle constructor, Object ... args) {
            try {
                Object result = constructor.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // args[2] is the MethodType passed by the caller; the returned site must have
                // exactly that target type or a WrongMethodTypeException is raised.
                if (((CallSite)result).getTarget().type().equals(args[2])) return result;
                throw new WrongMethodTypeException();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle constructor, Object ... args) {
            try {
                // Accepts only handles with at least two parameters whose first is a Lookup, and
                // passes the result through identity on the class in args[2], which checks that it
                // has that type.
                if (constructor.type().parameterCount() >= 2) {
                    if (constructor.type().parameterType(0) == MethodHandles.Lookup.class) return MethodHandles.identity((Class<?>)args[2]).invoke(constructor.invokeWithArguments(args));
                }
                throw new BootstrapMethodError();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveFailure) {
            // A LinkageError cause is returned as is; otherwise the reflective exception is mapped
            // to the matching LinkageError subtype, with IncompatibleClassChangeError as the
            // default.
            if (reflectiveFailure.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveFailure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveFailure.getMessage());
            if (reflectiveFailure instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveFailure.getMessage());
            }
            if (reflectiveFailure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveFailure.getMessage());
            }
            if (reflectiveFailure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveFailure.getMessage());
            }
            // The new error keeps the original cause when there is one, or else the reflective
            // exception itself, so the stack trace is not lost.
            error.initCause(reflectiveFailure.getCause() == null ? reflectiveFailure : reflectiveFailure.getCause());
            return error;
        }

        /**
         * Same trick as sneakyRethrow: the throwable is rethrown unchanged, and callers write
         * throw in front of the call to satisfy the compiler.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}
