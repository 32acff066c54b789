/*
 * Defines a small arthropod mob and the machinery that supplies its sound names as encrypted
 * strings. At class load the static block decrypts a length-prefixed string table with DES, keyed
 * from decodeKey, into encodedStrings. Each sound getter calls one resolveString* method, which
 * links a MutableCallSite once through siteBootstrap. The first call reaches constantBootstrap,
 * which runs decryptString as a second DES pass with a per-call key and then relinks the site to
 * return that string directly. The entity's own logic covers spawn checks, AI goals, attributes
 * and path cost, and damage handling that arms its PageLoadTask goal.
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

public class EntityItem extends Animal2
{
    /**
     * Holds the same PageLoadTask registered as a goal in the constructor, so attackEntityFrom can
     * call markLoaded on it.
     */
    private PageLoadTask pageLoader;
    /**
     * Master key derived once at class load through Bootstrap3; every key in this class, including
     * the per-call keys passed to the resolvers, is this value XORed with a constant.
     */
    private static final long decodeKey = Bootstrap3.create(0x227455ed62d56620L ^ 0x59577c540aaecd8L, 0x5d3e6721b45879a0L ^ 0x476308742a34eaa4L, MethodHandles.lookup().lookupClass()).scale(0xa74e15be04a02067L ^ 0xa74e70f9ba724e2eL);
    /**
     * Output of the static block's first decryption pass; each entry is still ciphertext that
     * decryptString decrypts again with a per-call key.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled results of decryptString, indexed the same way as encodedStrings; a null slot
     * means that string has not been decrypted yet.
     */
    private static final String[] cachedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so a Cipher instance,
     * which keeps state between init and doFinal, is reused only by the thread that created it.
     */
    private static final Map threadCipherCache;
    /**
     * When set, each guarded `throw null` raises a NullPointerException; while it stays false
     * those branches never run.
     */
    public static boolean trapEnabled;
    static
    {
        try
        {
            // Created first because decryptString depends on it and may run as soon as class
            // loading completes.
            threadCipherCache = new HashMap<Object, Object>((int)(2070026503L ^ 2070026506L));
            final long key = decodeKey ^ (0x487ffe2d8452a2c1L ^ 0x487fe276df327ce0L);
            final Cipher cipherInstance;
            // The same Cipher is referenced as cipher for init and as cipherInstance for doFinal
            // in the loop below.
            final Cipher cipher = cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int)(1540245064L ^ 1540245066L);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[(int)(-1335436575L ^ -1335436567L)];
            // Builds the DES key bytes from slices of the long key: the first from a right shift,
            // the rest by shifting each byte into the top position and then down.
            keyBytes[(int)(1998648038L ^ 1998648038L)] = (byte)(key >>> (int)(1610459233L ^ 1610459225L));
            int index = (int)(-1600365325L ^ -1600365326L);
            while (index < (int)(-1449511269L ^ -1449511277L))
            {
                keyBytes[index] = (byte)(key << index * (int)(830414372L ^ 830414380L) >>> (int)(-2068412520L ^ -2068412512L));
                index++;
                if (trapEnabled)
                {
                    throw null;
                }
            }
            // The IV is a new byte array, so it is all zero; decryptString uses the same kind of
            // IV for its second pass.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)(-1355036276L ^ -1355036284L)]));
            final String[] strings = new String[(int)(1402522943L ^ 1402522939L)];
            int outIndex = (int)(565473881L ^ 565473881L);
            String encoded = "";
            int encodedLength = encoded.length();
            int chunkLength = (int)(-232032897L ^ -232032937L);
            int pos = (int)(-159312219L ^ 159312218L);
            // Reads the encoded text as chunks, each preceded by one char giving its length; pos
            // is advanced past that length char before each chunk is cut.
            scan:
            while (true)
            {
                pos++;
                String chunk = encoded.substring(pos, pos + chunkLength);
                // phase selects the switch branch: the default branch handles the first encoded
                // source and case 0 the second, which the loop switches to when the first runs
                // out.
                int phase = (int)(-1997349079L ^ 1997349078L);
                if (trapEnabled)
                {
                    throw null;
                }
                do
                {
                    // ISO-8859-1 maps each char to one byte, so the chunk's chars go to the cipher
                    // as raw bytes; interning makes repeated texts share one String.
                    final String decoded = decodeBytes(cipherInstance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (phase)
                    {
                        case 0:
                        {
                            strings[outIndex++] = decoded;
                            // If more text remains, the char at the new pos is the next chunk's
                            // length; otherwise this source is used up.
                            if ((pos += chunkLength) < encodedLength)
                            {
                                chunkLength = encoded.charAt(pos);
                                if (trapEnabled)
                                {
                                    throw null;
                                }
                                break;
                            }
                            // Published only after both sources are read, so decryptString never
                            // sees a half-filled table; cachedStrings is sized separately.
                            encodedStrings = strings;
                            cachedStrings = new String[(int)(-226392540L ^ -226392544L)];
                            if (trapEnabled)
                            {
                                throw null;
                            }
                            break scan;
                        }
                        default:
                        {
                            strings[outIndex++] = decoded;
                            if ((pos += chunkLength) < encodedLength)
                            {
                                chunkLength = encoded.charAt(pos);
                                if (trapEnabled)
                                {
                                    throw null;
                                }
                                continue scan;
                            }
                            // Resets the text, its length, the chunk length and pos so the
                            // do-while body cuts the first chunk of the second source with phase
                            // 0.
                            encoded = "";
                            encodedLength = encoded.length();
                            chunkLength = (int)(-310080874L ^ -310080834L);
                            pos = (int)(-2934741L ^ 2934740L);
                            break;
                        }
                    }
                    ++pos;
                    chunk = encoded.substring(pos, pos + chunkLength);
                    phase = (int)(-1854277773L ^ -1854277773L);
                }
                while (!trapEnabled);
                // Reached only when trapEnabled stops the do-while; the normal exit is break scan.
                throw null;
            }
        }
        catch (Throwable t)
        {
            // wrap rethrows t unchanged, so a cipher failure here escapes static initialisation
            // and leaves the class unusable.
            throw wrap(t);
        }
    }
    
    @Override
    public boolean getCanSpawnHere()
    {
        final long key = decodeKey ^ (0x64e8e3e54a87bfb8L ^ 0x64e8983faa86f574L);
        // The spawn check passes only when the inherited rules allow it and getClosestPlayer finds
        // no player within 5.0 blocks; each path returns its own constant.
        if (super.getCanSpawnHere())
        {
            if (this.world.getClosestPlayer(this, 5.0) == null)
            {
                if (trapEnabled)
                {
                    throw null;
                }
                return (int)(235617436L ^ 235617437L) != 0;
            }
            return (int)(-1446992138L ^ -1446992138L) != 0;
        }
        return (int)(1407961994L ^ 1407961994L) != 0;
    }
    
    @Override
    protected String getAmbientSound() {
		// Each sound getter uses a different resolver; its call site becomes a constant after the
		// first call, so each resolver can serve just one string.
		return resolveStringThird((int)(-1150067582L ^ -1150076836L), 0xa3410cd4664483d5L ^ 0xd04bacf08e8e9739L ^ (decodeKey ^ (0x8b96150825c97e96L ^ 0x8b965ce09598875eL)));
	}
    
    @Override
    protected String getDeathSound() {
		return resolveStringFourth((int)(174178678L ^ 174183846L), 0x40a6ccdeff3c1415L ^ 0x376e4f9e8c8c2baaL ^ (decodeKey ^ (0x5d2ba06e6a766e83L ^ 0x5d2bb9b9245f4c17L)));
	}
    
    @Override
    protected String getHurtSound() {
		return resolveString((int)(829412146L ^ 829407480L), 0x62db08007248554cL ^ 0x2e3025836d2adc80L ^ (decodeKey ^ (0xc266975b6b90da53L ^ 0xc266ec57727a49adL)));
	}
    
    @Override
    protected void playStepSound(final BlockPos blockPos, final Block block) {
        // The resolved string names the step sound, played at volume 0.15 and pitch 1.0.
        this.playSound(resolveStringAlt((int)(-831376163L ^ -831360007L), 0x553c55c9a17043f5L ^ 0x15ff1549b2f19bc1L ^ (decodeKey ^ (0x680c324739a1b47L ^ 0x680f588c6608daeL))), 0.15f, 1.0f);
    }
    
    @Override
    protected boolean canDespawn() {
        return (int)(-1795305710L ^ -1795305710L) != 0;
    }
    
    @Override
    protected boolean canSpawnHere() {
        return (int)(1875369643L ^ 1875369642L) != 0;
    }
    
    /** The puff around its body when it crawls out of a block. */
    public void onSpawned() {
        // Each of the 20 particles is offset by a factor in [-1, 1) of width horizontally and a
        // fraction of height vertically, with small Gaussian velocities of standard deviation
        // 0.02.
        for (int i = 0; i < 20; ++i) {
            this.world.spawnParticle(ParticleType.PLAIN_EXPLOSION, this.posX + (this.random.nextDouble() * 2.0 - 1.0) * this.width, this.posY + this.random.nextDouble() * this.height, this.posZ + (this.random.nextDouble() * 2.0 - 1.0) * this.width, this.random.nextGaussian() * 0.02, this.random.nextGaussian() * 0.02, this.random.nextGaussian() * 0.02, new int[0]);
        }
    }
    
    public EntityItem(final World world) {
        super(world);
        this.setSize(0.4f, 0.3f);
        // Goals are registered under integer priorities; the PageLoadTask is also kept in
        // pageLoader so damage handling can reach it.
        this.sensor.add((int)(-689926147L ^ -689926148L), new GoalFloat(this));
        this.sensor.add((int)(1900616500L ^ 1900616503L), this.pageLoader = new PageLoadTask(this));
        this.sensor.add((int)(-2039803944L ^ -2039803940L), new GoalWander(this, Player.class, 1.0, (int)(-435574331L ^ -435574331L) != 0));
        this.sensor.add((int)(713057628L ^ 713057625L), new ItemCollectGoal(this));
        // Target tasks go to a separate list from the movement goals above.
        this.targetTasks.add((int)(1393314424L ^ 1393314425L), new TargetClassesGoal(this, (int)(-1331446573L ^ -1331446574L) != 0, new Class[(int)(1025584131L ^ 1025584131L)]));
        this.targetTasks.add((int)(-262966625L ^ -262966627L), new TargetSearchTask(this, Player.class, (int)(-351800983L ^ -351800984L) != 0));
    }
    
    @Override
    protected void initAttributes() {
        super.initAttributes();
        // Replaces the base values set by super.initAttributes(), which must run first so these
        // overrides are not lost.
        this.getAttribute(Attributes3.movementSpeed).setBaseValue(8.0);
        this.getAttribute(Attributes3.knockbackResistance).setBaseValue(0.25);
        this.getAttribute(Attributes3.attackDamage).setBaseValue(1.0);
    }
    
    @Override
    public boolean attackEntityFrom(final ExprNode entityDamageSource, final float damageAmount) {
        final long key = decodeKey ^ (0xb46eea1b35ffbf3eL ^ 0xb46ec89057c2ff3bL);
        // Flags.current() is read once; when it is non-zero, the invulnerability early return and
        // the StringReference check are both skipped.
        final int current = Flags.current();
        boolean matched;
        try {
            matched = this.isEntityInvulnerable(entityDamageSource);
            if (current == 0) {
                if (matched) {
                    if (trapEnabled) {
                        throw null;
                    }
                    return (int)(-1804216601L ^ -1804216601L) != 0;
                }
                // Reached only for a source that is not invulnerable, so from here matched means
                // the source is a StringReference.
                matched = entityDamageSource instanceof StringReference;
                if (trapEnabled) {
                    throw null;
                }
            }
            // Arms the PageLoadTask countdown before the damage is applied; markLoaded has no
            // effect while a countdown is already set.
            if (matched || entityDamageSource == ExprNode.magicPiercing) {
                this.pageLoader.markLoaded();
                if (trapEnabled) {
                    throw null;
                }
            }
        }
        catch (PayloadException ex) {
            // decodeKey2 returns the exception unchanged, so this rethrows the original
            // PayloadException.
            throw decodeKey2(ex);
        }
        // Damage always passes to the superclass unless the invulnerable early return above was
        // taken.
        return super.attackEntityFrom(entityDamageSource, damageAmount);
    }
    
    /**
     * Identity helper that lets catch blocks write `throw decodeKey2(ex)`.
     */
    private static PayloadException decodeKey2(final PayloadException ex) {
        return ex;
    }
    
    @Override
    public float getEyeHeight() {
        return 0.1f;
    }
    
    @Override
    public float getCost(final BlockPos blockPos) {
        final long key = decodeKey ^ (0xc2b553d73110cc89L ^ 0xc2b52a21d04e58d4L);
        final int current = Flags.current();
        try {
            // A position above a Blocks.BLOCKED block costs a fixed 10.0 for pathfinding; every
            // other position, or any case with Flags.current() non-zero, uses the inherited cost.
            if (current == 0 && this.world.getBlockState(blockPos.stepDown()).getFactory() == Blocks.BLOCKED) {
                if (trapEnabled) {
                    throw null;
                }
                final float cost = 10.0f;
                if (trapEnabled) {
                    throw null;
                }
                return cost;
            }
        }
        catch (PayloadException ex) {
            throw decodeKey2(ex);
        }
        return super.getCost(blockPos);
    }
    
    @Override
    public void onUpdate() {
        // Copying yaw to bodyYaw before the superclass update keeps the body turned the same way
        // as the head.
        this.bodyYaw = this.yaw;
        super.onUpdate();
    }
    
    @Override
    public MobType getMobType() {
        return MobType.ARTHROPOD;
    }
    
    @Override
    protected Item getDefaultLootTable() {
        // Returns null, so no item is supplied as the default loot.
        return null;
    }
    
    private static String decryptString(final int n, final long n2) {
        try {
            // The table index mixes the int id with the low bits of the long key, so both resolver
            // arguments must match for the right entry to be chosen.
            final int n3 = n ^ (int)(n2 & (0x85290b8be7b62274L ^ 0x85290b8be7b65d8bL)) ^ (int)(-1378339263L ^ -1378341033L);
            if (EntityItem.cachedStrings[n3] == null) {
                Object[] array;
                cacheLookup: {
                    try {
                        final Long value = Thread.currentThread().getId();
                        // Each thread builds its Cipher, SecretKeyFactory and IV once and then
                        // reuses them from threadCipherCache on later calls.
                        array = (Object[])EntityItem.threadCipherCache.get(value);
                        if (array != null) {
                            break cacheLookup;
                        }
                        array = new Object[(int)(-1609194752L ^ -1609194749L)];
                        array[(int)(-1427893902L ^ -1427893902L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[(int)(-2015107153L ^ -2015107154L)] = SecretKeyFactory.getInstance("DES");
                        array[(int)(554501874L ^ 554501872L)] = new IvParameterSpec(new byte[(int)(-1405468272L ^ -1405468264L)]);
                        EntityItem.threadCipherCache.put(value, array);
                    }
                    catch (Exception cause) {
                        throw new RuntimeException("", cause);
                    }
                    if (trapEnabled) {
                        throw null;
                    }
                }
                // Per-call DES key built from n2 in the same way the static block builds its key
                // from decodeKey.
                final byte[] array2 = new byte[(int)(-1421200748L ^ -1421200740L)];
                array2[(int)(-1232662445L ^ -1232662445L)] = (byte)(n2 >>> (int)(-1133832065L ^ -1133832121L));
                int i = (int)(1337968295L ^ 1337968294L);
                while (i < (int)(85936666L ^ 85936658L)) {
                    array2[i] = (byte)(n2 << i * (int)(-1592597321L ^ -1592597313L) >>> (int)(-423684167L ^ -423684223L));
                    i++;
                    if (trapEnabled) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(array2);
                final SecretKey secretKey = ((SecretKeyFactory)array[(int)(1882097058L ^ 1882097059L)]).generateSecret(keySpec);
                ((Cipher)array[(int)(643669347L ^ 643669347L)]).init((int)(-173228201L ^ -173228203L), secretKey, (IvParameterSpec)array[(int)(574845403L ^ 574845401L)]);
                final byte[] bytes = EntityItem.encodedStrings[n3].getBytes("ISO-8859-1");
                // The decrypted bytes are decoded into chars and stored, so each index is
                // decrypted at most once unless two threads miss the cache together.
                EntityItem.cachedStrings[n3] = decodeBytes(((Cipher)array[(int)(-23762769L ^ -23762769L)]).doFinal(bytes));
            }
            return EntityItem.cachedStrings[n3];
        }
        catch (Throwable t) {
            throw wrap(t);
        }
    }
    
    private static CallSite siteBootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        // The site starts linked to constantBootstrap, with lookup, the site itself and name
        // prepended, and asCollector packs the caller's own arguments into an Object[].
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] arguments = new Object[(int)(-100053376L ^ -100053373L)];
            arguments[(int)(-504862522L ^ -504862522L)] = lookup;
            arguments[(int)(1962752166L ^ 1962752167L)] = site;
            arguments[(int)(1179058117L ^ 1179058119L)] = name;
            // explicitCastArguments adapts the bound handle to the requested type, here (int,
            // long)String from stringSiteType, so invokeExact on the site matches.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)(1451438116L ^ 1451438116L), arguments), type));
        }
        catch (Exception cause) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), cause);
        }
        if (trapEnabled) {
            throw null;
        }
        return site;
    }
    
    private static Object constantBootstrap(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // The first array element is the boxed int id and the second the boxed long key, as
        // collected from the caller's invokeExact arguments.
        final String decrypted = decryptString(((Integer)array[(int)(-464513246L ^ -464513246L)]).intValue(), ((Long)array[(int)(-1159037342L ^ -1159037341L)]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, decrypted);
        final Class[] parameterArray = new Class[(int)(1887204340L ^ 1887204342L)];
        parameterArray[(int)(1863263308L ^ 1863263308L)] = Integer.TYPE;
        parameterArray[(int)(477811925L ^ 477811924L)] = Long.TYPE;
        // Relinks the site to a constant that ignores the (int, long) arguments, so later calls
        // skip decryption; this first call returns the decrypted string itself.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, (int)(-1509984745L ^ -1509984745L), parameterArray));
        return decrypted;
    }
    
    private static String decodeBytes(final byte[] bytes) {
        int length = (int)(1903124840L ^ 1903124840L);
        // Sized to the byte count because each char takes at least one byte; only the first length
        // chars are used.
        final char[] value = new char[bytes.length];
        int i = (int)(1746782945L ^ 1746782945L);
        while (i < bytes.length) {
            final int n;
            // The masked lead byte decides the branch: one byte per char, two bytes via one
            // bytes[++i], or three bytes via two.
            if ((n = ((int)(3529890L ^ 3529821L) & bytes[i])) < (int)(332658866L ^ 332658802L)) {
                value[length++] = (char)n;
                if (trapEnabled) {
                    throw null;
                }
            }
            else if (n < (int)(-253648475L ^ -253648571L)) {
                value[length++] = (char)((char)(n & (int)(-213677670L ^ -213677691L)) << (int)(-982439540L ^ -982439542L) | (char)(bytes[++i] & (int)(701641789L ^ 701641730L)));
                if (trapEnabled) {
                    throw null;
                }
            }
            else if (i < bytes.length - (int)(-1391657202L ^ -1391657204L)) {
                // The three-byte branch runs only when the check against the remaining byte count
                // passes; otherwise the lead byte is skipped with no char written.
                value[length++] = (char)((char)(n & (int)(-277362248L ^ -277362249L)) << (int)(-166893539L ^ -166893551L) | (char)(bytes[++i] & (int)(1569633240L ^ 1569633255L)) << (int)(-591252043L ^ -591252045L) | (char)(bytes[++i] & (int)(-11353481L ^ -11353528L)));
            }
            i++;
            if (trapEnabled) {
                throw null;
            }
        }
        // Returns just the chars written, which can be fewer than bytes.length.
        return new String(value, (int)(-881680406L ^ -881680406L), length);
    }
    
    private static String resolveString(final int cellId, final long n) {
        // Slot 0 of LinkageCells.cells holds this resolver's CallSite; it is built on the first
        // call and reused afterwards.
        LinkageCells cells = EntityItem.LinkageCells.cells.get(0);
        if (cells == null) {
            try {
                cells = EntityItem.LinkageCells.keep(0, EntityItem.LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError keep) {
                // A linking failure is stored in the slot, so later calls rethrow the same
                // LinkageError without retrying.
                cells = EntityItem.LinkageCells.keep(0, null, keep);
            }
        }
        try {
            // invokeExact needs the static types to match exactly: an (int, long) argument list
            // and a cast to String.
            return (String)((CallSite)cells.get()).getTarget().invokeExact(cellId, n);
        }
        catch (Throwable cause) {
            // pass rethrows the cause unchecked, so any Throwable from the call site reaches the
            // caller as it is.
            throw EntityItem.LinkageCells.pass(cause);
        }
    }
    
    private static String resolveStringAlt(final int cellId, final long n) {
        // Same scheme as resolveString, but using slot 2.
        LinkageCells cells = EntityItem.LinkageCells.cells.get(2);
        if (cells == null) {
            try {
                cells = EntityItem.LinkageCells.keep(2, EntityItem.LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError keep) {
                cells = EntityItem.LinkageCells.keep(2, null, keep);
            }
        }
        try {
            return (String)((CallSite)cells.get()).getTarget().invokeExact(cellId, n);
        }
        catch (Throwable cause) {
            throw EntityItem.LinkageCells.pass(cause);
        }
    }
    
    private static String resolveStringThird(final int cellId, final long n) {
        // Same scheme, using slot 4.
        LinkageCells cells = EntityItem.LinkageCells.cells.get(4);
        if (cells == null) {
            try {
                cells = EntityItem.LinkageCells.keep(4, EntityItem.LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError keep) {
                cells = EntityItem.LinkageCells.keep(4, null, keep);
            }
        }
        try {
            return (String)((CallSite)cells.get()).getTarget().invokeExact(cellId, n);
        }
        catch (Throwable cause) {
            throw EntityItem.LinkageCells.pass(cause);
        }
    }
    
    private static String resolveStringFourth(final int cellId, final long n) {
        // Same scheme, using slot 5.
        LinkageCells cells = EntityItem.LinkageCells.cells.get(5);
        if (cells == null) {
            try {
                cells = EntityItem.LinkageCells.keep(5, EntityItem.LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError keep) {
                cells = EntityItem.LinkageCells.keep(5, null, keep);
            }
        }
        try {
            return (String)((CallSite)cells.get()).getTarget().invokeExact(cellId, n);
        }
        catch (Throwable cause) {
            throw EntityItem.LinkageCells.pass(cause);
        }
    }
    
    private static MethodHandle siteBootstrapHandle() {
        // Slot 1 caches the handle for the static bootstrap method typed by siteBootstrapType; if
        // the lookup fails, the stored error is rethrown on every call.
        LinkageCells cells = EntityItem.LinkageCells.cells.get(1);
        if (cells == null) {
            try {
                cells = EntityItem.LinkageCells.keep(1, MethodHandles.lookup().findStatic(EntityItem.class, "", siteBootstrapType()), null);
            }
            catch (ReflectiveOperationException cause) {
                // failure converts the reflective exception to a LinkageError so it can be stored
                // and rethrown like a linking failure.
                cells = EntityItem.LinkageCells.keep(1, null, EntityItem.LinkageCells.failure(cause));
            }
            catch (LinkageError keep) {
                cells = EntityItem.LinkageCells.keep(1, null, keep);
            }
        }
        return (MethodHandle)cells.get();
    }
    
    private static MethodHandle constantBootstrapHandle() {
        // Slot 3 caches the handle used as the initial target of each MutableCallSite.
        LinkageCells cells = EntityItem.LinkageCells.cells.get(3);
        if (cells == null) {
            try {
                cells = EntityItem.LinkageCells.keep(3, MethodHandles.lookup().findStatic(EntityItem.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException cause) {
                cells = EntityItem.LinkageCells.keep(3, null, EntityItem.LinkageCells.failure(cause));
            }
            catch (LinkageError keep) {
                cells = EntityItem.LinkageCells.keep(3, null, keep);
            }
        }
        return (MethodHandle)cells.get();
    }
    
    private static MethodType siteBootstrapType() {
        final Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, ptypes);
    }
    
    private static MethodType constantBootstrapType() {
        final Class<?>[] ptypes = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, ptypes);
    }
    
    /**
     * The call-site type (int, long)String; LinkageCells.site compares the built site's target
     * type against it.
     */
    private static MethodType stringSiteType() {
        final Class<?>[] ptypes = {int.class, long.class};
        return MethodType.methodType(String.class, ptypes);
    }
    
    private static <T extends Throwable> RuntimeException wrap(final Throwable t) throws T
    {
        // Generic rethrow: T is inferred as unchecked, so any Throwable leaves without being
        // declared, and the RuntimeException return type lets callers write `throw wrap(t)`.
        throw (T)t;
    }
    
    /**
     * Immutable holder of either a linked value or the LinkageError from linking it, kept in a
     * shared array of slots.
     */
    private static final class LinkageCells
    {
        /**
         * Slots 0 to 5 are used by the resolver and handle methods above; a null slot means not
         * yet linked.
         */
        static final AtomicReferenceArray<LinkageCells> cells;
        final Object value;
        final LinkageError error;
        static {
            cells = new AtomicReferenceArray<LinkageCells>((int)(6923429361808336038L ^ 6923429361808336032L));
        }
        
        LinkageCells(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static LinkageCells keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet keeps whichever holder is stored first, so racing threads all return
            // that holder from cells.get(n), even when theirs was discarded.
            EntityItem.LinkageCells.cells.compareAndSet(n, null, new LinkageCells(o, linkageError));
            return EntityItem.LinkageCells.cells.get(n);
        }
        
        Object get() {
            // A stored error is thrown again on every access instead of the value.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes a bootstrap handle, rejects a result that is not a CallSite or whose target type
         * differs from an entry of the argument array, and wraps non-Error failures in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[(int)(7026357698201623284L ^ 7026357698201623286L)])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        /**
         * Maps IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their
         * Error counterparts, using IncompatibleClassChangeError for anything else; a cause that
         * is already a LinkageError is returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(cause.getMessage());
            }
            linkageError.initCause((cause.getCause() == null) ? cause : cause.getCause());
            return linkageError;
        }
        
        /**
         * Requires a bootstrap handle with at least two parameters and a Lookup first, invokes it,
         * and passes the result through an identity handle for the class given in array[2].
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T
        {
            // Same unchecked rethrow as EntityItem.wrap.
            throw (T)t;
        }
    }
}
