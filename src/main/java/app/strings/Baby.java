/*
 * Defines a small pickup entity that drifts toward the nearest player, bounces on the ground, and
 * gives its variant value as experience when touched. It then removes itself, and it also dies on
 * damage or at the end of a lifetime counter. Its sound names and saved-data keys are not
 * literals. Each one is read through a per-site MutableCallSite that decrypts a DES-encrypted
 * table entry on first use, stores it in decodedNames, and then rebinds the site to a constant
 * handle. Every string key is derived from the static seed, so the static fields must be
 * initialised before any method runs.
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

public class Baby extends Entity2 {
    /**
     * Player this entity is drawn toward; it is refreshed only on staggered scan ticks and cleared
     * when that player is a spectator.
     */
    private Player target;
    /**
     * Pickup is refused while this is non-zero; onUpdate counts it down by one per tick while it
     * is positive.
     */
    public int cooldown;
    private int health;

    public static boolean assertionsDisabled;
    /**
     * Ticks lived. It drives the staggered player scan but is not written by writeEntityToNBT,
     * unlike sinceSpawn.
     */
    public int age;
    /**
     * Lazily filled cache of decrypted strings, indexed like encryptedNames; a null slot means
     * that entry has not been decrypted yet.
     */
    private static final String[] decodedNames;

    /**
     * Value of age at the last player scan, compared in onUpdate to space scans out.
     */
    private int nextTick;
    /**
     * Lifetime counter, persisted to saved data; onUpdate calls setDead once it reaches the
     * lifetime threshold.
     */
    public int sinceSpawn;
    /**
     * Experience amount handed to the player on pickup, and the input to getTextureIndex and
     * tierFor.
     */
    private int variant;

    /**
     * Root of every per-method key, computed from Bootstrap3 with this class. It is declared above
     * the static block so it is already set when that block derives its DES key; static fields
     * initialise in text order.
     */
    private static final long seed = Bootstrap3.create(0x3506fa2910ef75e2L ^ 0xf95170c1de306e17L,
            0xb3ee146e8e0c5dfbL ^ 0xf6c320878dbda231L, MethodHandles.lookup().lookupClass())
            .scale(0x23055af528366f52L ^ 0x23052e49513d554eL);

    /**
     * Per-thread DES objects for decodeString, keyed by thread id, so one Cipher instance is never
     * initialised by two threads at once.
     */
    private static final Map<Long, Object[]> threadCache = new HashMap<>((int)(long)-632939266 ^ (int)(long)-632939277);
    /**
     * Encrypted form of each string, filled by the static block; decodeString reads entries from
     * here and writes the plain text to decodedNames.
     */
    private static final String[] encryptedNames;

    @Override
    public void onCollideWithPlayer(Player target) {
        // Per-method key; XORing it into the constant below yields the long key that decodeSite0
        // needs to reach the right table entry.
        long key = seed ^ (0x413884ffe54926eeL ^ 0x4138833fbb263380L);
        // Pickup is resolved only in a world that is not remote, so experience is not granted
        // twice.
        if(world.isRemote) return;
        // Both this entity's cooldown and the player's xpCooldown must be zero; the player's
        // cooldown is then set so that several orbs touched in the same tick are collected one at
        // a time.
        if(cooldown != 0) return;
        if(target.xpCooldown != 0) return;
        target.xpCooldown = (int)(long)121616013 ^ 121616015;
        // The pitch is 0.5 * ((a - b) * 0.7 + 1.8) with a and b uniform in [0, 1). The difference
        // lies in (-1, 1), which maps to (1.1, 2.5) and then to a pitch between 0.55 and 1.25.
        world.playSoundAt((Entity2) target, decodeSite0((int)(long)1506304762 ^ 1506284954, 0xd7db82acee7c6debL ^ 0x8eed1ca6527ecdaaL ^ key), 0.1F,
                0.5F * ((random.nextFloat() - random.nextFloat()) * 0.7F + 1.8F));
        target.onPickup(this, (int)(long)1685858897 ^ 1685858896);
        // The variant is the experience amount, so an orb built with variant 7 gives 7 experience.
        target.addExperience(variant);
        // Removes the entity after the grant so it cannot be collected again on a later collision.
        setDead();
    }

    static {
        try {
            // Derives the DES key for the static table from the seed, which is why seed must be
            // set before this block.
            long key = seed ^ (0x80719833b9f9fec3L ^ 0x8071edca727004f8L);

            // CBC with PKCS5 padding and an all-zero IV, matching the cipher set up per thread in
            // decodeString.
            Cipher decrypter = Cipher.getInstance("DES/CBC/PKCS5Padding");

            int logCursor = (int)(long)-1105515867 ^ -1105515865;

            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Spreads the bits of the 64-bit key across the eight DES key bytes, using the same
            // shift pattern as decodeString.
            byte[] k = new byte[8];
            k[0] = (byte) (key >>> ((int)(long)1850364035 ^ 1850364091));
            for (int shift = (int)(long)-1483818933 ^ -1483818934; shift < 8; shift++)
                k[shift] = (byte) (key << shift * ((int)(long)1808088685 ^ 1808088677) >>> ((int)(long)272957104 ^ 272957064));
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(k));
            // logCursor supplies the Cipher.init operation mode.
            decrypter.init(logCursor, secretKey, new IvParameterSpec(new byte[8]));

            // Holds the entries decrypted here; it later becomes encryptedNames, so its length
            // bounds every index decodeString may compute.
            String[] strings = new String[(int)(long)9988749 ^ 9988741];
            int so = (int)(long)119307630 ^ 119307630;
            String seq = "";
            int len = "".length();
            int start = (int)(long)-806127246 ^ -806127262;
            int end = (int)(long)1327373321 ^ -1327373322;
            // The encrypted table is stored in two chunks; non-zero means the first one is being read
            int part = (int)(long)-183114998 ^ 183114997;

            // Walks a length-prefixed sequence. start holds the length of the next entry and end
            // its position, each entry is decrypted and interned, and the character after an entry
            // gives the next entry's length.
            for (;;) {
                end++;
                String enc = seq.substring(end, end + start);
                // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes survive
                // being stored in a String.
                String dec = decodeBytes(decrypter.doFinal(enc.getBytes("ISO-8859-1"))).intern();
                strings[so++] = dec;
                end += start;
                // While text remains, the char at end is read as the next entry's length.
                if (end < len) {
                    start = seq.charAt(end);
                    continue;
                }
                // part starts non-zero for the first chunk; once it is zero the second chunk has
                // been consumed and the loop stops.
                if (part == 0) {
                    break;
                }
                // Switches to the second chunk and clears part so this reload happens only once.
                seq = "";
                len = "".length();
                start = (int)(long)1012615672 ^ 1012615656;
                end = (int)(long)2145959747 ^ -2145959748;
                part = (int)(long)1992394685 ^ 1992394685;
            }

            encryptedNames = strings;

            // Starts all slots as null, so each string is decrypted lazily on first request.
            decodedNames = new String[(int)(long)-348401745 ^ -348401753];
        } catch (Throwable t) {
            // rethrow lets any failure here, checked or not, escape the initialiser unwrapped.
            throw rethrow(t);
        }
    }

    // Decodes modified UTF-8 bytes into a string
    private static String decodeBytes(byte[] array) {
        int di = (int)(long)-64275739 ^ -64275739;
        int len = array.length;
        char[] dec = new char[len];
        for (int si = (int)(long)-1517671633 ^ -1517671633; si < len; si++) {
            // Masks the signed byte to its unsigned value before the lead byte is classified.
            int bite = ((int)(long)2008017799 ^ 2008017784) & array[si];
            // A lead byte below the first threshold is a one-byte character and is copied
            // directly.
            if (bite < ((int)(long)1227867229 ^ 1227867293)) {
                dec[di++] = (char) bite;
            }
            else if (bite < ((int)(long)-1494788326 ^ -1494788102)) {
                char uc = (char) (((((int)(long)916439689 ^ 916439702) & bite) << ((int)(long)-1997257204 ^ -1997257206))
                        | (((int)(long)-1388785926 ^ -1388785979) & array[++si]));
                dec[di++] = uc;
            }
            else if (si < len - ((int)(long)-462923492 ^ -462923490)) {
                char uc = (char) (((((int)(long)1991338737 ^ 1991338750) & bite) << ((int)(long)2044488541 ^ 2044488529))
                        | ((((int)(long)-439196872 ^ -439196921) & array[++si]) << ((int)(long)-2014514200 ^ -2014514194))
                        | (((int)(long)-420902369 ^ -420902368) & array[++si]));
                dec[di++] = uc;
            }
        }
        // di counts the chars actually produced, which can be fewer than the byte count, so the
        // buffer is trimmed to it.
        return new String(dec, (int)(long)-212065172 ^ -212065172, di);
    }

    @Override
    public boolean attackEntityFrom(ExprNode source, float amount) {
        long key = seed ^ (0x416352237e90579aL ^ 0x4163087d8b435ddeL);

        // The return value is fixed for invulnerable sources, and nothing else changes in that
        // case.
        if(isInvulnerableTo(source)) return ((int)(long)1115573246 ^ 1115573246) != 0;
        setBeenAttacked();
        // The subtraction is done in float and then truncated toward zero, so health 3 hit for 2.7
        // becomes (int) 0.3 = 0 and the entity dies.
        health = (int)(health - amount);
        if(health <= 0) {
            setDead();
        }
        return ((int)(long)-714328435 ^ -714328435) != 0;
    }

    @Override
    public void writeEntityToNBT(CompoundTag compound) {
        long key = seed ^ (0x3e666a54ebb994e0L ^ 0x3e664347c69bda5cL);

        // Health is narrowed through byte and then short, so values outside the byte range wrap;
        // readEntityFromNBT masks the value when loading it.
        compound.putShort(decodeSite7((int)(long)-1209719235 ^ -1209726190, 0x4d3e3f4a18a6dd6aL ^ 0x70938b9687a8fcb3L ^ key), (short) (byte) health);
        // The key strings come from decodeSite2 and decodeSite3 here but from decodeSite5 and
        // decodeSite6 on load, so each pair must decode to the same key for saved values to
        // round-trip.
        compound.putShort(decodeSite2((int)(long)700731555 ^ 700718519, 0x50e3dfa7cff81a2eL ^ 0x8257ee131365bcdL ^ key), (short) sinceSpawn);
        compound.putShort(decodeSite3((int)(long)-599053158 ^ -599051986, 0x9b493fd88d7eed91L ^ 0xac3786a2db76fcd0L ^ key), (short) variant);
    }

    @Override
    protected void entityInit() {

    }

    // burning in fire
    protected void onFall(int distance) {
        // Passes the fall distance straight through as damage from ExprNode.thirdPiercing, so a
        // fall of 4 removes 4 health.
        attackEntityFrom(ExprNode.thirdPiercing, distance);
    }

    /**
     * Minimal constructor: a smaller 0.25 box, no position and no motion; variant stays 0, so
     * pickup gives no experience until state is loaded.
     */
    public Baby(World flags) {
        super(flags);
        health = (int)(long)832638112 ^ 832638117;
        setSize(0.25F, 0.25F);
    }

    @Override
    protected boolean canTriggerWalking() {
        return ((int)(long)-1085817241 ^ -1085817241) != 0;
    }

    /**
     * Spawning constructor: a random yaw in [0, 360) and a random initial velocity scatter a group
     * of orbs spawned at one point.
     */
    public Baby(World flags, double x, double y, double z, int variant) {
        super(flags);
        health = (int)(long)2121358343 ^ 2121358338;
        setSize(0.5F, 0.5F);
        setPosition(x, y, z);
        yaw = (float) (Math.random() * 360.0);
        // Math.random() * 0.2 - 0.1 lies in [-0.1, 0.1), and doubling it gives horizontal speed in
        // [-0.2, 0.2). The Z axis below uses the same range.
        motionX = 2.0F * (float) (Math.random() * 0.20000000298023224 - 0.10000000149011612);
        // Upward only: [0, 0.2) doubled to [0, 0.4), so new orbs always pop up rather than sink.
        motionY = ((float) (Math.random() * 0.2)) * 2.0F;
        motionZ = ((float) (Math.random() * 0.20000000298023224 - 0.10000000149011612)) * 2.0F;
        this.variant = variant;
    }

    public int getVariant() {
        return variant;
    }

    @Override
    public void readEntityFromNBT(CompoundTag tag) {
        long key = seed ^ (0x6751d5be0d81ed65L ^ 0x6751a2eba34d6a12L);

        // The mask undoes the sign extension from the byte narrowing in writeEntityToNBT.
        health = tag.getShort(decodeSite4((int)(long)1690825008 ^ 1690797766, 0x915cc0e0a16d321bL ^ 0x99d485f2cd2d80d7L ^ key)) & ((int)(long)1619060701 ^ 1619060514);
        sinceSpawn = tag.getShort(decodeSite5((int)(long)433831461 ^ 433818095, 0xb01565d9464d4f1L ^ 0x7b21ec496652a604L ^ key));
        // The key here must match the one decodeSite3 produces on save, or variant loads as
        // whatever getShort returns for a missing key.
        variant = tag.getShort(decodeSite6((int)(long)1540134361 ^ 1540152682, 0xfecf2efc07aef110L ^ 0xd5c8af3e187e7c9aL ^ key));
    }

    /**
     * Maps an amount to the largest tier it reaches. Thresholds are tested from highest to lowest
     * and the first match returns, so reordering them would let a low threshold capture large
     * amounts.
     */
    public static int tierFor(int variant) {
        long key = seed ^ (0x470282d92bf744feL ^ 0x4702aa86735f5237L);

        if(variant >= ((int)(long)-1999118670 ^ -1999120609)) return (int)(long)233896173 ^ 233894208;
        if(variant >= ((int)(long)-1779837344 ^ -1779838283)) return (int)(long)-1790193381 ^ -1790192178;
        if(variant >= ((int)(long)1715503011 ^ 1715502538)) return (int)(long)431148510 ^ 431148983;
        if(variant >= ((int)(long)1881945468 ^ 1881945167)) return (int)(long)-1375551059 ^ -1375551330;
        if(variant >= ((int)(long)1771572579 ^ 1771572726)) return (int)(long)1655440138 ^ 1655440287;
        if(variant >= ((int)(long)268992149 ^ 268992220)) return (int)(long)-620218952 ^ -620218895;
        if(variant >= ((int)(long)-744673934 ^ -744673961)) return (int)(long)156749910 ^ 156749939;
        if(variant >= ((int)(long)-144956160 ^ -144956143)) return (int)(long)506939299 ^ 506939314;
        if(variant >= ((int)(long)-449259228 ^ -449259229)) return (int)(long)319444551 ^ 319444544;
        if(variant >= ((int)(long)1429692807 ^ 1429692804)) return (int)(long)-1129439957 ^ -1129439960;
        // Fallback for amounts below every threshold, including zero and negative values.
        return (int)(long)-237419514 ^ -237419513;
    }

    /**
     * Chooses a texture index by the same descending-threshold scheme as tierFor, applied to this
     * entity's variant; amounts below the lowest threshold take the final fallback.
     */
    public int getTextureIndex() {
        long key = seed ^ (0x631e9e5d2acd27aeL ^ 0x631ebb0dd4ae194aL);

        if(variant >= ((int)(long)842185462 ^ 842183515)) return (int)(long)945054361 ^ 945054355;
        if(variant >= ((int)(long)66605884 ^ 66607081)) return (int)(long)1398407560 ^ 1398407553;
        if(variant >= ((int)(long)1942621979 ^ 1942621554)) return (int)(long)1821202092 ^ 1821202084;
        if(variant >= ((int)(long)668975644 ^ 668975919)) return (int)(long)-1937258851 ^ -1937258854;
        if(variant >= ((int)(long)-277589306 ^ -277589421)) return (int)(long)610776927 ^ 610776921;
        if(variant >= ((int)(long)-353842836 ^ -353842907)) return (int)(long)-1350103515 ^ -1350103520;
        if(variant >= ((int)(long)1573808224 ^ 1573808197)) return (int)(long)-269906516 ^ -269906520;
        if(variant >= ((int)(long)-255537296 ^ -255537311)) return (int)(long)-1707878235 ^ -1707878234;
        if(variant >= ((int)(long)-993210903 ^ -993210898)) return (int)(long)2034858498 ^ 2034858496;
        if(variant >= ((int)(long)1578528338 ^ 1578528337)) return (int)(long)1658971293 ^ 1658971292;
        return (int)(long)-500750438 ^ -500750438;
    }

    // not hit by players
    protected boolean canDespawn() {
        return ((int)(long)-1154270299 ^ -1154270299) != 0;
    }

    @Override
    public int getBrightnessForRender(float light) {
        long key = seed ^ (0x30874b67ecce52dcL ^ 0x30872179e1b14e34L);

        // Clamping the constant 0.5 always gives 0.5, so a fixed 0.5 * 15 * 16 = 120 is added to
        // block light below.
        float f = MathHelper.clampFloat(0.5F, 0.0F, 1.0F);
        int i = super.getBrightnessForRender(light);
        // The low field of the packed light value holds block light, and the shifted high field
        // holds sky light.
        int j = i & ((int)(long)1642811409 ^ 1642811630);
        int k = (i >> ((int)(long)-557486078 ^ -557486062)) & ((int)(long)974910598 ^ 974910585);
        // Block light 0 becomes 120. Brighter blocks can overflow the field, so the check below
        // caps the value.
        j += (int) (f * 15.0F * 16.0F);
        if(j > ((int)(long)197761920 ^ 197761904)) {
           j = (int)(long)1592815706 ^ 1592815786;
        }
        // Re-packs the two fields in the same layout super.getBrightnessForRender returned.
        return j | k << ((int)(long)1844228597 ^ 1844228581);
    }

    @Override
    public void onUpdate() {
        long key = seed ^ (0x155bbbd06ed8c5eL ^ 0x1558b3035b256e3L);

        super.onUpdate();
        // Counts the pickup cooldown down toward zero; it is never pushed below zero here.
        if (cooldown > 0) {
            cooldown -= (int)(long)329377964 ^ 329377965;
        }
        // Previous positions are saved before moving so rendering can interpolate between ticks.
        prevPosX = posX;
        prevPosY = posY;
        prevPosZ = posZ;
        // Gravity of about 0.03 per tick before any other forces are added.
        motionY -= 0.029999999329447746;
        // Inside a block of Material.indexedModifier, the orb is thrown up at 0.2 with horizontal
        // jitter in (-0.2, 0.2) and plays a sound with a pitch between 2.0 and 2.4.
        if(world.getBlockState(new BlockPos(this)).getBlock().getModifier() == Material.indexedModifier) {
            motionY = 0.20000000298023224;
            motionX = ((random.nextFloat() - random.nextFloat()) * 0.2F);
            motionZ = ((random.nextFloat() - random.nextFloat()) * 0.2F);
            playSound(decodeSite8((int)(long)1862053102 ^ 1862069004, 0x4300fa4dc4238b5fL ^ 0x60b4bbe1099d44cL ^ key), 0.4F, 2.0F + random.nextFloat() * 0.4F);
        }
        // Pushes the orb out of solid blocks, tested at the vertical middle of its box.
        pushOutOfBlocks(posX, (getBoundingBox().minY + getBoundingBox().maxY) / 2.0, posZ);
        double range = 8.0;
        // Look for a nearby player only every so often, staggered by entity id
        if(nextTick < age - ((int)(long)1044205280 ^ 1044205300) + getEntityId() % ((int)(long)-1137645937 ^ -1137645845)) {
            // Keeps the current target while it stays within range; comparing squared distances, 8
            // * 8 = 64, avoids a square root.
            if(target == null || target.getDistanceSqToEntity(this) > range * range) {
                target = world.getClosestPlayer(this, range);
            }
            nextTick = age;
        }
        // Spectators are dropped at once rather than waiting for the next scan.
        if(target != null && target.isSpectator()) {
            target = null;
        }
        if(target != null) {
            // Offsets are divided by range, so dst is measured in units of 8 blocks and is 1 at
            // the edge of range. The player's eye height is aimed at rather than their feet.
            double dx = (target.posX - posX) / range;
            double dy = (target.posY + target.getEyeHeight() - posY) / range;
            double dz = (target.posZ - posZ) / range;

            double dst = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double distFac = 1.0D - dst;

            // Pull is (1 - dst) squared along the unit direction, times 0.1. A player 4 blocks
            // away gives dst 0.5 and factor 0.25, which adds 0.025 per tick toward them; beyond
            // range distFac is not positive and there is no pull.
            if(distFac > 0.0D) {
                double factor = distFac * distFac;
                motionX += dx / dst * factor * 0.1D;
                motionY += dy / dst * factor * 0.1D;
                motionZ += dz / dst * factor * 0.1D;
            }
        }
        // Moves using the accumulated motion. Friction is applied only after the move, so this
        // tick's forces take full effect.
        moveEntity(motionX, motionY, motionZ);
        float k = 0.98F;
        if(onGround) {
            BlockPos pos = new BlockPos(MathHelper.floorDouble(posX), MathHelper.floorDouble(getBoundingBox().minY) - ((int)(long)926696886 ^ 926696887), MathHelper.floorDouble(posZ));
            // On the ground, friction comes from the block under the box (minY - 1), so slippery
            // blocks keep more horizontal speed.
            k = 0.98F * world.getBlockState(pos).getBlock().slipperiness;
        }
        motionX *= k;
        motionY *= 0.9800000190734863;
        motionZ *= k;
        // Landing reverses and damps vertical speed by 0.9, which makes the orb bounce.
        if(onGround) {
            motionY *= -0.8999999761581421;
        }

        // Both counters advance every tick; only sinceSpawn is checked against the lifetime.
        age += (int)(long)564883921 ^ 564883920;
        sinceSpawn += (int)(long)57902392 ^ 57902393;

        // The orb lives until sinceSpawn reaches the threshold, and setDead removes it on the
        // first tick past that point.
        if(sinceSpawn < ((int)(long)1593840941 ^ 1593836125)) {
            return;
        }
        setDead();
    }

    /**
     * Links the call site for one string access. It starts as a MutableCallSite whose target
     * routes through bootstrapString, and bootstrapString replaces that target on the first call.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the call's own arguments (the int and long) into the trailing
            // Object[] that bootstrapString takes.
            MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] data = new Object[(int)(long)-1446237672 ^ -1446237669];
            data[(int)(long)-244340907 ^ -244340907] = lookup;
            data[(int)(long)-1150879264 ^ -1150879263] = site;
            data[(int)(long)1142872124 ^ 1142872126] = name;
            // The data array is spread into the leading lookup, site and name parameters.
            // explicitCastArguments then adapts the handle to the site's (int, long) -> String
            // type so invokeExact matches.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int)(long)-782771055 ^ -782771055, data), type));
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        return site;
    }

    /**
     * Runs on a site's first call only: it decrypts the string, and later calls skip this method
     * because the site is rebound.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String args, Object[] data) {

        String dec = decodeString(((Integer)data[(int)(long)1972489460 ^ 1972489460]).intValue(), ((Long)data[(int)(long)-945186778 ^ -945186777]).longValue());

        // A constant handle that drops the int and long arguments, so it keeps the site's type
        // while returning the cached string.
        MethodHandle factory = MethodHandles.constant(String.class, dec);
        MethodHandle droppedFactory = MethodHandles.dropArguments(factory, (int)(long)1513330124 ^ 1513330124, new Class[]{int.class, long.class});
        // Rebinding here means each decodeSiteN caller, which fetches getTarget on every call,
        // gets the constant from now on.
        site.setTarget(droppedFactory);
        return dec;
    }

    // Decrypts the string at the encoded index once and caches it
    private static String decodeString(int n, long keyBits) {
        try {
            // The table index is recovered from n XOR masked low bits of keyBits XOR a constant,
            // so a wrong key gives a wrong index or an ArrayIndexOutOfBoundsException.
            int idx = n ^ (int) (keyBits & (0x12813a640bd9ce68L ^ 0x12813a640bd9b197L)) ^ (int)(long)-1495749350 ^ -1495747080;
            // Decryption happens only for an empty slot. Later calls with the same index read the
            // stored string.
            if(decodedNames[idx] == null) {
                Object[] ctx;
                try {
                    // One Cipher, factory and zero IV are kept per thread id, because a Cipher
                    // holds state between init and doFinal.
                    Long id = Thread.currentThread().getId();
                    ctx = threadCache.get(id);
                    if(ctx == null) {
                        ctx = new Object[]{
                                Cipher.getInstance("DES/CBC/PKCS5Padding"),
                                SecretKeyFactory.getInstance("DES"),
                                new IvParameterSpec(new byte[8])};
                        threadCache.put(id, ctx);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // Builds the DES key from keyBits with the same byte-spreading pattern as the
                // static initialiser.
                byte[] k = new byte[8];
                k[0] = (byte) (keyBits >>> ((int)(long)-444052109 ^ -444052149));
                for(int i = (int)(long)-885424873 ^ -885424874; i < ((int)(long)-992066631 ^ -992066639); i++) {
                    k[i] = (byte) (keyBits << i * ((int)(long)1756513336 ^ 1756513328) >>> ((int)(long)-1151082108 ^ -1151082052));
                }

                SecretKey key;
                {
                    DESKeySpec spec = new DESKeySpec(k);
                    key = ((SecretKeyFactory)ctx[(int)(long)285709488 ^ 285709489]).generateSecret(spec);
                }
                {
                    Cipher cipher = (Cipher)ctx[(int)(long)841653080 ^ 841653080];
                    // The cipher is re-initialised with the derived key on each decryption, since
                    // the same per-thread Cipher serves every string.
                    cipher.init((int)(long)1728489537 ^ 1728489539, key, (IvParameterSpec)ctx[(int)(long)1958035810 ^ 1958035808]);
                }
                // ISO-8859-1 turns each stored char back into exactly one ciphertext byte.
                byte[] array = encryptedNames[idx].getBytes("ISO-8859-1");
                // doFinal returns modified UTF-8 bytes, which decodeBytes turns into the cached
                // String.
                decodedNames[idx] = decodeBytes(((Cipher)ctx[(int)(long)-1951063024 ^ -1951063024]).doFinal(array));
            }

            String string = decodedNames[idx];
            return string;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public boolean canPlayerInteract() {
        return world.handleFlow(getBoundingBox(), Material.liquid, this);
    }

    /**
     * Throws any Throwable unchecked: T is inferred as an unchecked type at the call site and the
     * cast is erased, so checked exceptions escape undeclared. The return type lets callers write
     * throw rethrow(t).
     */
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable cause) throws T {
        throw (T) cause;
    }

    /**
     * Each decodeSiteN owns one fixed CallSiteCache cell; this one uses cell 0. The first call
     * links the site and stores it, and later calls reuse it.
     */
    private static String decodeSite0(int value, long key) {
        MethodHandle handle;
        {
            CallSiteCache slot = CallSiteCache.cells.get(0);
            if(slot == null) {
                try {
                    MethodHandle bootstrap = bootstrapSiteHandle();
                    MethodHandles.Lookup l = MethodHandles.lookup();
                    String name = "";
                    MethodType t = stringType();
                    Object site = CallSiteCache.site(bootstrap, l, name, t);
                    // keep stores with compare-and-set, so if two threads link together both end
                    // up with whichever site was stored first.
                    slot = CallSiteCache.keep(0, site, null);
                }
                catch(LinkageError error) {
                    // A linking failure, including a BootstrapMethodError raised by
                    // CallSiteCache.site, is stored so later calls rethrow the same error without
                    // retrying.
                    slot = CallSiteCache.keep(0, null, error);
                }
            }
            // The target is read on every call, so the rebinding done by bootstrapString is seen
            // here.
            handle = ((CallSite)slot.get()).getTarget();
        }

        try {
            // invokeExact needs exactly (int, long) -> String, which is the type stringType gives
            // the site.
            return (String) handle.invokeExact(value, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Resolves and stores, in cell 1, the handle for the static bootstrap method with the
     * bootstrapSiteType signature; all decodeSiteN methods share it.
     */
    private static MethodHandle bootstrapSiteHandle() {
        CallSiteCache slot = CallSiteCache.cells.get(1);
        if(slot == null) {
            try {
                try {
                    MethodHandles.Lookup lookup = MethodHandles.lookup();
                    Class thisClass = Baby.class;
                    Object handle = lookup.findStatic(thisClass, "", bootstrapSiteType());
                    slot = CallSiteCache.keep(1, handle, null);
                }
                catch (ReflectiveOperationException re) {
                    // Reflective exceptions are turned into the matching LinkageError and stored
                    // like any other link failure.
                    slot = CallSiteCache.keep(1, null, CallSiteCache.failure(re));
                }
            }
            catch(LinkageError error) {
                slot = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle)slot.get();
    }

    /**
     * The standard (Lookup, String, MethodType) -> CallSite shape that CallSiteCache.site invokes
     * with a lookup, a name and stringType().
     */
    private static MethodType bootstrapSiteType() {
        MethodType t = MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
        return t;
    }

    /**
     * The (int, long) -> String type shared by every string site and expected by invokeExact.
     */
    private static MethodType stringType() {
        Class[] t;

        t = new Class[]{int.class, long.class};

        MethodType mType = MethodType.methodType(String.class, t);
        return mType;
    }

    /**
     * Same linking pattern as decodeSite0, using cell 2; it supplies a saved-data key in
     * writeEntityToNBT.
     */
    private static String decodeSite7(int value, long key) {
        MethodHandle handle;
        {
            CallSiteCache slot = CallSiteCache.cells.get(2);
            if(slot == null) {
                try {
                    MethodHandle bootstrap = bootstrapSiteHandle();
                    MethodHandles.Lookup l = MethodHandles.lookup();
                    String name = "";
                    MethodType t = stringType();
                    Object site = CallSiteCache.site(bootstrap, l, name, t);
                    slot = CallSiteCache.keep(2, site, null);
                }
                catch(LinkageError error) {
                    slot = CallSiteCache.keep(2, null, error);
                }
            }
            handle = ((CallSite)slot.get()).getTarget();
        }

        try {
            return (String) handle.invokeExact(value, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same linking pattern, using cell 3; it supplies the sinceSpawn key when saving.
     */
    private static String decodeSite2(int value, long key) {
        MethodHandle handle;
        {
            CallSiteCache slot = CallSiteCache.cells.get(3);
            if(slot == null) {
                try {
                    MethodHandle bootstrap = bootstrapSiteHandle();
                    MethodHandles.Lookup l = MethodHandles.lookup();
                    String name = "";
                    MethodType t = stringType();
                    Object site = CallSiteCache.site(bootstrap, l, name, t);
                    slot = CallSiteCache.keep(3, site, null);
                }
                catch(LinkageError error) {
                    slot = CallSiteCache.keep(3, null, error);
                }
            }
            handle = ((CallSite)slot.get()).getTarget();
        }

        try {
            return (String) handle.invokeExact(value, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same linking pattern, using cell 4; it supplies the variant key when saving.
     */
    private static String decodeSite3(int value, long key) {
        MethodHandle handle;
        {
            CallSiteCache slot = CallSiteCache.cells.get(4);
            if(slot == null) {
                try {
                    MethodHandle bootstrap = bootstrapSiteHandle();
                    MethodHandles.Lookup l = MethodHandles.lookup();
                    String name = "";
                    MethodType t = stringType();
                    Object site = CallSiteCache.site(bootstrap, l, name, t);
                    slot = CallSiteCache.keep(4, site, null);
                }
                catch(LinkageError error) {
                    slot = CallSiteCache.keep(4, null, error);
                }
            }
            handle = ((CallSite)slot.get()).getTarget();
        }

        try {
            return (String) handle.invokeExact(value, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same linking pattern, using cell 5; it supplies the health key when loading.
     */
    private static String decodeSite4(int value, long key) {
        MethodHandle handle;
        {
            CallSiteCache slot = CallSiteCache.cells.get(5);
            if(slot == null) {
                try {
                    MethodHandle bootstrap = bootstrapSiteHandle();
                    MethodHandles.Lookup l = MethodHandles.lookup();
                    String name = "";
                    MethodType t = stringType();
                    Object site = CallSiteCache.site(bootstrap, l, name, t);
                    slot = CallSiteCache.keep(5, site, null);
                }
                catch(LinkageError error) {
                    slot = CallSiteCache.keep(5, null, error);
                }
            }
            handle = ((CallSite)slot.get()).getTarget();
        }

        try {
            return (String) handle.invokeExact(value, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same linking pattern, using cell 6; it supplies the sinceSpawn key when loading.
     */
    private static String decodeSite5(int value, long key) {
        MethodHandle handle;
        {
            CallSiteCache slot = CallSiteCache.cells.get(6);
            if(slot == null) {
                try {
                    MethodHandle bootstrap = bootstrapSiteHandle();
                    MethodHandles.Lookup l = MethodHandles.lookup();
                    String name = "";
                    MethodType t = stringType();
                    Object site = CallSiteCache.site(bootstrap, l, name, t);
                    slot = CallSiteCache.keep(6, site, null);
                }
                catch(LinkageError error) {
                    slot = CallSiteCache.keep(6, null, error);
                }
            }
            handle = ((CallSite)slot.get()).getTarget();
        }

        try {
            return (String) handle.invokeExact(value, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same linking pattern, using cell 7; it supplies the variant key when loading.
     */
    private static String decodeSite6(int value, long key) {
        MethodHandle handle;
        {
            CallSiteCache slot = CallSiteCache.cells.get(7);
            if(slot == null) {
                try {
                    MethodHandle bootstrap = bootstrapSiteHandle();
                    MethodHandles.Lookup l = MethodHandles.lookup();
                    String name = "";
                    MethodType t = stringType();
                    Object site = CallSiteCache.site(bootstrap, l, name, t);
                    slot = CallSiteCache.keep(7, site, null);
                }
                catch(LinkageError error) {
                    slot = CallSiteCache.keep(7, null, error);
                }
            }
            handle = ((CallSite)slot.get()).getTarget();
        }

        try {
            return (String) handle.invokeExact(value, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Resolves and stores, in cell 8, the handle with the bootstrapStringType signature that
     * bootstrapSite wraps into each new call site.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallSiteCache slot = CallSiteCache.cells.get(8);
        if(slot == null) {
            try {
                try {
                    MethodHandles.Lookup lookup = MethodHandles.lookup();
                    Class thisClass = Baby.class;
                    Object handle = lookup.findStatic(thisClass, "", bootstrapStringType());
                    slot = CallSiteCache.keep(8, handle, null);
                }
                catch (ReflectiveOperationException re) {
                    slot = CallSiteCache.keep(8, null, CallSiteCache.failure(re));
                }
            }
            catch(LinkageError error) {
                slot = CallSiteCache.keep(8, null, error);
            }
        }
        return (MethodHandle)slot.get();
    }

    /**
     * Matches bootstrapString: lookup, site and name bound in advance, plus an Object[] that
     * collects the call's own arguments.
     */
    private static MethodType bootstrapStringType() {
        MethodType t = MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class,
                MutableCallSite.class, String.class, Object[].class});
        return t;
    }

    /**
     * Same linking pattern, using cell 9; it supplies the sound played when the orb is thrown up
     * in onUpdate.
     */
    private static String decodeSite8(int value, long key) {
        MethodHandle handle;
        {
            CallSiteCache slot = CallSiteCache.cells.get(9);
            if(slot == null) {
                try {
                    MethodHandle bootstrap = bootstrapSiteHandle();
                    MethodHandles.Lookup l = MethodHandles.lookup();
                    String name = "";
                    MethodType t = stringType();
                    Object site = CallSiteCache.site(bootstrap, l, name, t);
                    slot = CallSiteCache.keep(9, site, null);
                }
                catch(LinkageError error) {
                    slot = CallSiteCache.keep(9, null, error);
                }
            }
            handle = ((CallSite)slot.get()).getTarget();
        }

        try {
            return (String) handle.invokeExact(value, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * One immutable slot holding either a linked value or the LinkageError from linking it; the
     * slots live in a shared ten-cell array.
     */
    private static final class CallSiteCache {
        /**
         * Ten cells, indexed 0 to 9 by the fixed numbers used in this class; an index outside that
         * range throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(10);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int site, Object value, LinkageError error) {
            // Only the first writer to an empty cell wins. Reading the cell back returns the
            // winning entry, so all threads see one outcome.
            cells.compareAndSet(site, null, new CallSiteCache(value, error));
            return cells.get(site);
        }

        /**
         * Rethrows a stored linking error, so a failed site fails the same way on every call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap and accepts only a CallSite whose target type equals the matching
         * argument. A wrong type or a non-CallSite result is wrapped in BootstrapMethodError by
         * the catch below.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (result instanceof CallSite) {
                    Object site = (CallSite)result;
                    if (((CallSite)site).getTarget().type().equals(args[(int)(long)1743167292 ^ 1743167294])) {
                        return result;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap taking a Lookup first and at least two parameters. It invokes it
         * and passes the result through an identity handle of the class given in args[2], which
         * checks the result's type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError the JVM would raise for it: access,
         * method and field failures get their matching Error, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException re) {
            // An exception that already wraps a LinkageError returns that cause directly.
            if (re.getCause() instanceof LinkageError) {
                return (LinkageError)re.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(re.getMessage());
            if (re instanceof IllegalAccessException) {
                error = new IllegalAccessError(re.getMessage());
            }
            if (re instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(re.getMessage());
            }
            if (re instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(re.getMessage());
            }
            // Keeps the underlying cause, or the exception itself when there is none, for
            // diagnosis.
            error.initCause(re.getCause() == null ? re : re.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, used when a string site's invocation fails.
         */
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }
}
