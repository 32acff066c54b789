/*
 * Defines a hostile mob that starts an anger countdown once a player hurts it. attackEntityFrom
 * and the hurt goal both call randomizeTimers, which fills timer and cooldown and records the
 * attacker's UUID in ownerId through setRevengeTarget. prepareGoals runs on each AI update: it
 * applies targetFilter as a movement-speed modifier while timer is positive, plays a sound when
 * cooldown runs out, and re-targets the stored player by UUID when no attacker is set. The timer
 * and owner are kept across saves by the NBT methods. Literal strings come from an encrypted table
 * that the static block decrypts, served through lazily linked call sites that cache each
 * plaintext.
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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EntityEnderman extends EntityHost
{
    /**
     * Speed modifier that prepareGoals adds and removes; the static block builds it from typeId
     * and a linked string and passes false to setActive.
     */
    private static final Profile2 targetFilter;
    /**
     * Ciphertext chunks read out of the packed table; decrypt uses one index for both this array
     * and plainTexts.
     */
    private static final String[] cipherTexts;
    public static boolean assertionsDisabled;
    /**
     * Per-class long from which each method derives its local key by XOR. It is declared before
     * the static block, and static initializers run in text order, so it has a value before the
     * block reads it.
     */
    private static final long key = Bootstrap3.create(0x2ccdd6d79494338aL ^ 0x75ff6e6640bcf60bL, 0xcec689b101495572L ^ 0xf314471656e3bb5fL, MethodHandles.lookup().lookupClass()).mixSalt(0x7f9d928f38c00135L ^ 0x7f9d4793010fa95fL);
    /**
     * Lazily filled plaintext cache; a null slot means that entry has not been decrypted yet.
     */
    private static final String[] plainTexts;
    /**
     * Per-thread sets of Cipher, SecretKeyFactory and IV, keyed by thread id, so decrypt reuses
     * the objects a thread created earlier.
     */
    private static final Map cipherCache;
    private static final UUID typeId;
    /**
     * UUID of the player the mob is angry at; it is set whenever a non-null revenge target is
     * assigned, and it is saved to NBT.
     */
    private UUID ownerId;
    /**
     * Anger countdown; while it is positive, hasCountdown returns true and the speed modifier
     * applies.
     */
    private int timer;
    /**
     * Delay before the anger sound; prepareGoals plays the sound on the update where this value
     * becomes zero.
     */
    private int cooldown;

    // Decrypts the packed string table, then builds the constants that depend on it.
    static {
        try
        {
            // Local key for this block; it supplies both the DES key bytes and the long passed to
            // the linked strings built at the end.
            long l = key ^ (0x7844265d0163f356L ^ 0x784411cf806569a7L);
            cipherCache = new HashMap((int)((long) -1719865795 ^ -1719865808));
            Cipher instance;
            // One cipher serves the whole table, because doFinal returns a Cipher to its
            // initialized state after each chunk, so the single init covers every entry.
            Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int i = (int)((long) 1183922057 ^ 1183922059);
            SecretKeyFactory instance1 = SecretKeyFactory.getInstance("DES");
            byte[] bs = new byte[(int)((long) -266659302 ^ -266659310)];
            // Packs bytes of l into the key array, one byte per slot: the first comes from a right
            // shift and each later one from a left shift followed by a right shift.
            bs[(int)((long) 1391068015 ^ 1391068015)] = (byte)(int)(l >>> (int)((long) -1306121112 ^ -1306121136));
            int i1 = (int)((long) -445216125 ^ -445216126);
            while (i1 < (int)((long) -1363214301 ^ -1363214293))
            {
                bs[i1] = (byte)(int)(l << i1 * (int)((long) 1633825185 ^ 1633825193) >>> (int)((long) 1758563981 ^ 1758564021));
                ++i1;
                if (!assertionsDisabled) {
                    continue;
                }
                throw null;
            }
            // DESKeySpec uses the first eight bytes of bs; the IV is a freshly allocated array.
            cipher.init(i, instance1.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[(int)((long) -354318790 ^ -354318798)]));
            String[] ss = new String[(int)((long) 1957726066 ^ 1957726072)];
            int i2 = (int)((long) -1425378568 ^ -1425378568);
            String s = "";
            int j = s.length();
            int k = (int)((long) 403936248 ^ 403936232);
            int k2 = (int)((long) 129528605 ^ -129528606);
            // Walks the packed table as records: k holds a chunk length, k2 is bumped to the chunk
            // start, the chunk is decrypted and interned, and the char after it gives the next
            // length.
            outer:
            while (true)
            {
                ++k2;
                String s2 = s.substring(k2, k2 + k);
                int k3 = (int)((long) 744482219 ^ -744482220);
                if (assertionsDisabled) {
                    throw null;
                }
                do
                {
                    // ISO-8859-1 maps each char back to a single byte, so the chunk bytes reach
                    // the cipher unchanged.
                    String s1 = decodeBytes(instance.doFinal(s2.getBytes("ISO-8859-1"))).intern();
                    // The default branch reads the first table and, when it runs out, switches to
                    // the second; case 0 reads the second table and ends the loop when it is
                    // exhausted.
                    switch (k3)
                    {
                        case 0:
                        {
                            ss[i2++] = s1;
                            if ((k2 += k) < j)
                            {
                                k = s.charAt(k2);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            break outer;
                        }
                        default:
                        {
                            ss[i2++] = s1;
                            if ((k2 += k) < j)
                            {
                                k = s.charAt(k2);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // Switches s to the second packed table and resets its length and
                            // cursor; the code after the switch reads that table's first chunk
                            // with k3 set to zero.
                            s = "";
                            j = s.length();
                            k = (int)((long) 723569598 ^ 723569558);
                            k2 = (int)((long) 1681562790 ^ -1681562791);
                            break;
                        }
                    }
                    ++k2;
                    s2 = s.substring(k2, k2 + k);
                    k3 = (int)((long) 835895783 ^ 835895783);
                }
                while (!assertionsDisabled);
                throw null;
            }
            cipherTexts = ss;
            plainTexts = new String[(int)((long) -127794128 ^ -127794118)];
            if (assertionsDisabled) {
                throw null;
            }
            // typeId and targetFilter are built only now because linked strings go through
            // decrypt, which needs cipherTexts and plainTexts to be assigned first.
            typeId = UUID.fromString(linkedString0((int)((long) 1593900821 ^ 1593872008), 0x528078e6490cf094L ^ 0x58decd0deb157523L ^ l));
            targetFilter = (Profile2) new Profile2(typeId, linkedString1((int)((long) 1179009696 ^ 1179015843), 0x3a02abb8bf12dd9bL ^ 0x18ea22202bd8b1bfL ^ l), 0.05D, (int)((long) 1241058532 ^ 1241058532)).setActive((int)((long) -600999555 ^ -600999555) != 0);
        }
        catch (Throwable error)
        {
            // The original throwable is rethrown unwrapped, so any failure here makes class
            // initialization fail.
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Runs on the first call through a string site. It decrypts the entry named by the collected
     * int and long, then rewires the site to a constant handle that drops both arguments, so later
     * calls skip decryption. Because the constant ignores its arguments, each site must always be
     * called with the same pair.
     */
    private static Object bootstrapValue(MethodHandles.Lookup lookup, MutableCallSite site, String s, Object[] os) {
        String s1 = decrypt(((Integer)os[(int)((long) -1634444088 ^ -1634444088)]).intValue(), ((Long)os[(int)((long) -1694284137 ^ -1694284138)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, s1);
        Class[] cs = new Class[(int)((long) -258740426 ^ -258740428)];
        cs[(int)((long) 233639129 ^ 233639129)] = int.class;
        cs[(int)((long) 1524172061 ^ 1524172060)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int)((long) -1575632867 ^ -1575632867), cs));
        return s1;
    }

    @Override
    protected String getAmbientSound()
    {
        // The long is rebuilt from key and a fixed mask on every call; the site decrypts only on
        // its first use and returns the cached string after that.
        return linkedString2((int)((long) 366527020 ^ 366539103), 0x8752c4a653648f60L ^ 0x9d23fd949e757914L ^ (key ^ (0xed606cb8dcaa1169L ^ 0xed60326abbd33ab2L)));
    }

    @Override
    public void readEntityFromNBT(CompoundTag tag)
    {
        long l = key ^ (0x48ca0b06744cf68fL ^ 0x48ca13bc9a46e9aaL);
        super.readEntityFromNBT(tag);
        // Restores the timer from a short tag and the owner from a string tag.
        timer = tag.getShort(linkedString3((int)((long) 1597783698 ^ 1597795571), 0xa861ac2507cc960L ^ 0x606366e1b82beafaL ^ l));
        String owner = tag.getString(linkedString4((int)((long) -1102920539 ^ -1102906664), 0xd9bd64c78dbb7d3dL ^ 0xa278d5a1ab7ab2baL ^ l));
        // An empty owner string leaves ownerId unchanged; a malformed non-empty one makes
        // UUID.fromString throw IllegalArgumentException.
        if (owner.length() > 0)
        {
            ownerId = UUID.fromString(owner);
            // findPlayer may return null when that player is absent; setRevengeTarget is still
            // called, but only a non-null player sets attackingPlayer and recentlyHit.
            Player player = world.findPlayer(ownerId);
            setRevengeTarget(player);
            if (player != null)
            {
                attackingPlayer = player;
                recentlyHit = getRevengeTimer();
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    @Override
    public boolean getCanSpawnHere()
    {
        // Returns true on every difficulty except peaceful: the first branch XORs two different
        // values, which gives a nonzero result, while the second XORs a value with itself, which
        // gives zero.
        long l = key ^ (0x3deaaf6456e09c65L ^ 0x3deac38461c904baL);
        int canSpawn;
        if (world.getDifficulty() != Difficulty.PEACEFUL)
        {
            canSpawn = (int)((long) -743120064 ^ -743120063);
            if (assertionsDisabled) {
                throw null;
            }
        }
        else
        {
            canSpawn = (int)((long) 1252746346 ^ 1252746346);
        }
        return canSpawn != 0;
    }

    @Override
    public boolean attackEntityFrom(ExprNode source, float amount)
    {
        long l = key ^ (0xbb1a729d2e5fcd69L ^ 0xbb1a472c9b4a5f7fL);
        // Invulnerable sources are rejected with false before any anger logic runs; the XOR of a
        // value with itself is zero.
        if (isInvulnerableTo(source)) {
            return (int)((long) -361853830 ^ -361853830) != 0;
        }
        Entity2 attacker = source.getEntity();
        if (attacker instanceof Player)
        {
            // Runs before super applies the damage, so the timers and the revenge target are
            // already set when the hit is handled.
            randomizeTimers(attacker);
            if (assertionsDisabled) {
                throw null;
            }
        }
        return super.attackEntityFrom(source, amount);
    }

    // Lets the hurt-by goal restart the timers of another instance.
    static void randomizeTimersOf(EntityEnderman entity, Entity2 attacker)
    {
        entity.randomizeTimers(attacker);
    }

    @Override
    public void setRevengeTarget(LivingEntity target)
    {
        long l = key ^ (0x4ff16cd56c9135f5L ^ 0x4ff11b592f666156L);
        // Passing null clears the target but keeps the old ownerId, so the saved owner survives a
        // lost target until a new one is set.
        super.setRevengeTarget(target);
        if (target != null)
        {
            ownerId = target.getUniqueID();
            if (!(assertionsDisabled)) {
                return;
            }
            throw null;
        }
    }

    @Override
    protected void spawnPages(boolean playerKilled, int lootingLevel)
    {
        long l = key ^ (0x49f2a29075b8b4beL ^ 0x49f2c7ea303ed19eL);
        // nextInt gets a fixed base plus lootingLevel, so each point of looting widens the range;
        // the count can be zero, and nextInt throws IllegalArgumentException if the sum is not
        // positive.
        int commonCount = random.nextInt((int)((long) 715466885 ^ 715466887) + lootingLevel);
        int dropped = (int)((long) -108414699 ^ -108414699);
        while (dropped < commonCount)
        {
            dropItem(Items.commonDrop, (int)((long) 1514191089 ^ 1514191088));
            ++dropped;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // The second pass uses its own base but the same lootingLevel.
        int extraCount = random.nextInt((int)((long) 1110839130 ^ 1110839128) + lootingLevel);
        int extraDropped = (int)((long) 151130579 ^ 151130579);
        while (extraDropped < extraCount)
        {
            dropItem(Items.extraDrop, (int)((long) 1777157880 ^ 1777157881));
            ++extraDropped;
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    public boolean hasCountdown()
    {
        // True exactly when timer is positive: the first branch XORs two different values, which
        // is nonzero, and the else branch XORs a value with itself.
        long l = key ^ (0xe781202e8701f04cL ^ 0xe7810236eb0df444L);
        int counting;
        if (timer > 0)
        {
            counting = (int)((long) 1140971272 ^ 1140971273);
            if (assertionsDisabled) {
                throw null;
            }
        }
        else
        {
            counting = (int)((long) 223454483 ^ 223454483);
        }
        return counting != 0;
    }

    @Override
    public EntityData onSpawn(DaylightLevel difficulty, EntityData data)
    {
        super.onSpawn(difficulty, data);
        // Turns off loot pickup on every spawn; a value XORed with itself is zero, so false is
        // passed.
        setCanPickUpLoot((int)((long) -1464310843 ^ -1464310843) != 0);
        return data;
    }

    @Override
    protected void addTargetGoals()
    {
        // Both target goals are registered on targetSelector, each with its own priority.
        this.targetSelector.addGoal((int)((long) -776521387 ^ -776521388), new OwnedCreatureHurtGoal(this));
        this.targetSelector.addGoal((int)((long) -2050782522 ^ -2050782524), new OwnedCreatureSitGoal(this));
    }

    @Override
    protected void prepareGoals()
    {
        long l = key ^ (0xacdad25ba8ed696cL ^ 0xacda872688a82e21L);
        int w = Flags.controlFlag();
        IAttributeInstance attribute = getAttribute(Attributes3.movementSpeed);
        // The countdown state is sampled before timer changes, so on the update where the timer
        // stops being positive the modifier stays until the next call.
        int i1 = hasCountdown() ? 1 : 0;
        // A nonzero control flag skips every state update below.
        if (w == 0)
        {
            if (i1 != 0)
            {
                // Children never get the modifier, and hasModifier prevents adding it twice.
                if (!isChild() && !attribute.hasModifier(targetFilter))
                {
                    attribute.addModifier(targetFilter);
                }
                // Steps the timer on each update while the countdown runs.
                timer -= (int)((long) 1943629691 ^ 1943629690);
            }
            else if (attribute.hasModifier(targetFilter))
            {
                attribute.removeModifier(targetFilter);
            }
            i1 = cooldown;
            if (i1 > 0)
            {
                // Updates and stores cooldown in one step; the sound fires only on the update
                // where the new value is exactly zero.
                cooldown = i1 = cooldown - (int)((long) -772810427 ^ -772810428);
                if (i1 == 0)
                {
                    // Volume is twice the normal sound volume. Pitch is ((a - b) * 0.2 + 1) * 1.8
                    // for random floats a and b in [0, 1), so it lies strictly between 1.44 and
                    // 2.16.
                    playSound(linkedString5((int)((long) 963782914 ^ 963780025), 0x80d4555afb6fd5b7L ^ 0xe1cc3f7a3f76c89bL ^ l), getSoundVolume() * 2.0F, ((random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F) * 1.8F);
                }
            }
            // Re-acquires the saved player while the mob is still angry but has no attacker, as
            // after loading; a null lookup keeps ownerId because setRevengeTarget only records
            // non-null targets.
            if (timer > 0 && ownerId != null && getLastAttacker() == null)
            {
                Player o = world.findPlayer(ownerId);
                setRevengeTarget((LivingEntity) o);
                attackingPlayer = o;
                recentlyHit = getRevengeTimer();
            }
        }
        // The parent update runs on every call, including when the control flag skipped the block
        // above.
        callSuperUpdateAiTasks();
    }

    @Override
    public boolean isNotColliding()
    {
        long l = key ^ (0x34bbc53be32b7966L ^ 0x34bbbc78a218384eL);
        int free;
        // The mob counts as free only when no entity overlaps its box, there are no block
        // collisions and no liquid is inside the box; each failed check stores a self-XOR, which
        // is zero.
        if (!world.checkNoEntityCollision(getBoundingBox(), this))
        {
            free = (int)((long) 337840212 ^ 337840212);
        }
        else if (!world.getCollisions(this, getBoundingBox()).isEmpty())
        {
            free = (int)((long) 337840212 ^ 337840212);
        }
        else
        {
            if (world.isAnyLiquid(getBoundingBox())) {
                free = (int)((long) 337840212 ^ 337840212);
            } else {
                free = (int)((long) 1871798913 ^ 1871798912);
            }
        }
        return free != 0;
    }

    @Override
    protected String getHurtSound()
    {
        return linkedString6((int)((long) 1151309809 ^ 1151306445), 0x6313754e4f46a68cL ^ 0x37601ca10f769480L ^ (key ^ (0xfc79dafefdaf409fL ^ 0xfc79b6c8336d0172L)));
    }

    protected void spawnRandomPages(DaylightLevel difficulty)
    {
        // Puts heldWeapon into equipment slot index zero, since the index XORs a value with
        // itself.
        setCurrentItemOrArmor((int)((long) 261363606 ^ 261363606), new ItemStack(Items.heldWeapon));
    }

    // the rare drop
    protected void dropItems()
    {
        dropItem(Items.rareDrop, (int)((long) -101620702 ^ -101620701));
    }

    @Override
    protected String getDeathSound()
    {
        return linkedString10((int)((long) -1616203189 ^ -1616213906), 0x10481f793597326eL ^ 0x6e3a9b389bf81615L ^ (key ^ (0xda36422e882c880bL ^ 0xda364cc3112d788cL)));
    }

    public EntityEnderman(World world)
    {
        super(world);
        // Any nonzero int compared with != 0 gives true, so the mob is fire-immune from
        // construction.
        this.isImmuneToFire = (1644617582 != 0);
    }

    @Override
    public void writeEntityToNBT(CompoundTag tag)
    {
        long l = key ^ (0xdf6779d77a73d5b7L ^ 0xdf673f2b17970359L);
        super.writeEntityToNBT(tag);
        // The cast to short keeps only the low 16 bits, so timer must fit in a short to survive a
        // save and load.
        tag.putShort(linkedString7((int)((long) 1805756967 ^ 1805751457), 0x43fb57cbfe285586L ^ 0x3de9ee32a89cd336L ^ l), (short) timer);
        // A missing owner is written as an empty string, which the read path skips instead of
        // parsing.
        if (ownerId != null)
        {
            tag.putString(linkedString8((int)((long) 1221591487 ^ 1221591107), 0xaa50697b1fa89266L ^ 0xbdf6bd7f5cadaba3L ^ l), ownerId.toString());
            if (assertionsDisabled) {
                throw null;
            }
        }
        else
        {
            tag.putString(linkedString9((int)((long) 1600197018 ^ 1600204775), 0x8056dc6a1eb649daL ^ 0xfb93334abb994f96L ^ l), "");
        }
    }

    @Override
    protected void initAttributes()
    {
        super.initAttributes();
        // Base movement speed is the float 0.23 widened to double, and base attack damage is 5.0.
        getAttribute(Attributes3.movementSpeed).setBaseValue(0.23000000417232513D);
        getAttribute(Attributes3.attackDamage).setBaseValue(5.0D);
    }

    @Override
    public boolean canUseItem(Player player)
    {
        // Always refuses: the XOR of a value with itself is zero.
        return (int)((long) 2022783211 ^ 2022783211) != 0;
    }

    private void randomizeTimers(Entity2 attacker)
    {
        long l = key ^ (0x9899c029b7187778L ^ 0x9899fa837854ed8fL);
        // The timer gets a random value shifted by a fixed offset, and the cooldown gets a random
        // value counted from zero.
        timer = random.nextInt((int)((long) 691208737 ^ 691209137)) + (int)((long) -1488546419 ^ -1488546787);
        cooldown = random.nextInt((int)((long) 2095328290 ^ 2095328266));
        // A living attacker becomes the revenge target, which also records ownerId; any other
        // attacker leaves the target as it was.
        if (attacker instanceof LivingEntity)
        {
            setRevengeTarget((LivingEntity) attacker);
            if (!(assertionsDisabled)) {
                return;
            }
            throw null;
        }
    }

    /**
     * Creates the mutable site for a string call. bootstrapHandle's trailing Object[] collects the
     * call's own arguments, the lookup, site and name are bound in front, and
     * explicitCastArguments adapts the handle to the site type. The first call therefore lands in
     * bootstrapValue, which replaces the target.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String s, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] os = new Object[(int)((long) 1676963044 ^ 1676963047)];
            os[(int)((long) -635909913 ^ -635909913)] = lookup;
            os[(int)((long) 1359813035 ^ 1359813034)] = site;
            os[(int)((long) -1693671395 ^ -1693671393)] = s;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long) -322968824 ^ -322968824), os), type));
        } catch (Exception e) {
            // Wraps any setup failure with the site name and type for context.
            throw new RuntimeException("" + "" + s + "" + type.toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeBytes(byte[] bs) {
        int i = (int)((long) -939484000 ^ -939484000);
        int length;
        char[] cs = new char[length = bs.length];
        int i1 = (int)((long) -1625640730 ^ -1625640730);
        while (i1 < length)
        {
            int i2;
            // The masked lead byte picks the form: the lowest range is one char, the next combines
            // its low bits with the following byte, and the rest take two more bytes.
            if ((i2 = (int)((long) -1142993450 ^ -1142993623) & bs[i1]) < (int)((long) -1099152290 ^ -1099152226))
            {
                cs[i++] = (char) i2;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i2 < (int)((long) 206991722 ^ 206991754))
            {
                char c = (char) ((char) (i2 & (int)((long) 850845133 ^ 850845138)) << (int)((long) -1424535759 ^ -1424535753));
                i1++;
                char c1 = (char) (c | (char) (bs[i1] & (int)((long) -1039448649 ^ -1039448696)));
                cs[i++] = c1;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i1 < length - (int)((long) -114549833 ^ -114549835))
            {
                char c = (char) ((char) (i2 & (int)((long) -841211938 ^ -841211951)) << (int)((long) 1653011023 ^ 1653011011));
                i1++;
                char c1 = (char) (c | (char) (bs[i1] & (int)((long) -190397728 ^ -190397729)) << (int)((long) 1866818699 ^ 1866818701));
                i1++;
                char c2 = (char) (c1 | (char) (bs[i1] & (int)((long) 844123566 ^ 844123537)));
                cs[i++] = c2;
            }
            ++i1;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // i counts the chars written, which can be fewer than bs.length, so only that prefix
        // becomes the string.
        return new String(cs, (int)((long) 2099575717 ^ 2099575717), i);
    }

    private static String decrypt(int i, long l) {
        try
        {
            // The index mixes the caller's int with the low bits of l and a constant, so an entry
            // is reached only with its matching pair.
            int i1 = i ^ (int)(l & (0x87873791fb1018a8L ^ 0x87873791fb106757L)) ^ (int)((long) 144763400 ^ 144754216);
            // Each slot is decrypted at most once; later calls return the cached plaintext.
            if (plainTexts[i1] == null)
            {
                Object[] os;
                cached:
                {
                    try {
                        // Cipher objects are kept per thread id because a Cipher holds state
                        // between init and doFinal; each new set is stored under the current
                        // thread and reused by it.
                        Long l1 = Thread.currentThread().getId();
                        os = (Object[]) cipherCache.get(l1);
                        if (os != null) {
                            break cached;
                        }
                        os = new Object[(int)((long) -148549765 ^ -148549768)];
                        os[(int)((long) 1480632317 ^ 1480632317)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        os[(int)((long) -155488874 ^ -155488873)] = SecretKeyFactory.getInstance("DES");
                        os[(int)((long) 1600419297 ^ 1600419299)] = new IvParameterSpec(new byte[(int)((long) -865164650 ^ -865164642)]);
                        cipherCache.put(l1, os);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Rebuilds the key bytes from l in the same layout as the static block, so a
                // different long gives a different key.
                byte[] bs = new byte[(int)((long) 1226582905 ^ 1226582897)];
                bs[(int)((long) 1976137231 ^ 1976137231)] = (byte)(int)(l >>> (int)((long) 2106992186 ^ 2106992130));
                int i2 = (int)((long) 1775799213 ^ 1775799212);
                while (i2 < (int)((long) -1553322362 ^ -1553322354))
                {
                    bs[i2] = (byte)(int)(l << i2 * (int)((long) -1503545984 ^ -1503545976) >>> (int)((long) -22027821 ^ -22027797));
                    ++i2;
                    if (!assertionsDisabled) {
                        continue;
                    }
                    throw null;
                }
                DESKeySpec spec = new DESKeySpec(bs);
                SecretKey secret = ((SecretKeyFactory) os[(int)((long) -1390225972 ^ -1390225971)]).generateSecret(spec);
                ((Cipher) os[(int)((long) 1225188540 ^ 1225188540)]).init((int)((long) 1594516817 ^ 1594516819), secret, (IvParameterSpec) os[(int)((long) 1973171358 ^ 1973171356)]);
                // ISO-8859-1 turns each stored char back into its original byte.
                byte[] bytes = cipherTexts[i1].getBytes("ISO-8859-1");
                plainTexts[i1] = decodeBytes(((Cipher) os[(int)((long) 1828735780 ^ 1828735780)]).doFinal(bytes));
            }
            return plainTexts[i1];
        }
        catch (Throwable error)
        {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Throws the given throwable unchanged while the compiler sees only an unchecked return type;
     * callers write throw rethrowUnchecked(...) so the compiler knows the path ends.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each linkedString method lazily links its own call site and caches it in a Linkage cell.
    private static String linkedString0(int p0, long p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // A LinkageError during linking is stored in the cell, so later calls rethrow it
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape that stringSiteType gives
            // the site, which the parameter types and the cast supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Rethrows whatever the call threw, including a stored LinkageError, without wrapping
            // it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the site bootstrap once into cell 1; a lookup failure is stored as a LinkageError,
     * so every later call throws that same error.
     */
    private static MethodHandle bootstrapSiteHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EntityEnderman.class, "", bootstrapSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Shape of bootstrapSite: lookup, name and type in, CallSite out.
     */
    private static MethodType bootstrapSiteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shape shared by every string site: int and long in, String out.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String linkedString1(int p0, long p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkedString2(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkedString3(int p0, long p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkedString4(int p0, long p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkedString5(int p0, long p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkedString6(int p0, long p1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkedString7(int p0, long p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkedString8(int p0, long p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkedString9(int p0, long p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the value bootstrap into cell 11 the same way bootstrapSiteHandle fills cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, MethodHandles.lookup().findStatic(EntityEnderman.class, "", bootstrapValueType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(11, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Shape of bootstrapValue, whose trailing Object[] receives the collected call arguments.
     */
    private static MethodType bootstrapValueType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String linkedString10(int p0, long p1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Lets prepareGoals reach the parent update through this helper.
     */
    private void callSuperUpdateAiTasks() {
        super.prepareGoals();
    }

    // Holds a linked value or the error raised while linking it.
    private static final class Linkage {
        /**
         * Thirteen cells: cells 0, 2 to 10 and 12 hold string sites, and cells 1 and 11 hold
         * bootstrap handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet writes only into an empty cell, so when threads race the first result
            // wins and every caller returns that stored result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown on every access, so a failed link stays failed.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap and checks that the result is a CallSite whose target type equals
         * arguments[2], the requested type. Errors pass through unchanged; any other throwable
         * becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with a Lookup first parameter and at least two parameters, then
         * converts its result to the class in arguments[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError and keeps an existing
         * LinkageError cause. The checks run in order, so a later match replaces the default
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the exception's own cause when there is one, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
