/*
 * Defines a hostile mob that fights by throwing potions and also drinks potions on itself, on a
 * timer. When the class loads, DES/CBC decryption turns a packed string into the mob's constant
 * strings; these build a shared speed-lowering modifier and a fixed loot table. On the server,
 * onLivingUpdate runs a two-state cycle. While a byte flag in the data watcher (written by
 * setFlags, tested by isFlagSet) is clear, the mob may pick a potion to drink, hold it, set the
 * flag and slow itself. Once delayTicks runs out, it clears the flag and applies the potion's
 * effects. attack throws a potion only while the flag is clear.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * A ranged mob that targets players; it implements Attacker so the ranged attack goal can call
 * attack with a target.
 */
public class SpawnerMob extends Animal2 implements Attacker {
    /**
     * Ticks left before the held potion is consumed; set from the potion's use duration when
     * drinking starts, counted down once per server tick in onLivingUpdate.
     */
    private int delayTicks;
    private static final UUID baseUuid;
    /**
     * Seed computed once at class load; the static initializer derives the DES key bytes from it.
     */
    private static final long keySeed = Bootstrap3.forClass(0xf28471c224ad7b8dL ^ 0x30011ae52e6dee7fL, 0x3e36aeeb415908e1L ^ 0x1bae3a750b29950aL, MethodHandles.lookup().lookupClass()).key(0x64fed031e5a5daaL ^ 0x64fd9989e3aafaeL);
    /**
     * Shared movement-speed modifier with amount -0.25, applied while the mob drinks; because one
     * instance is used, the same UUID identifies it on every mob.
     */
    private static final Profile2 slowdownModifier;
    /**
     * Loot pool for animate0; a type listed twice is picked twice as often.
     */
    private static final Item[] lootTypes;
    public static boolean checksDisabled;

    static {
        // Any failure here, such as a bad cipher setup or malformed decrypted text, is rethrown
        // unchanged, so class loading fails.
        try {
            long seed = keySeed ^ (0xb903c65e1a774436L ^ 0xb903db7a6d0c0408L);
            Cipher decryptor;
            // The same Cipher is reachable as cipher and decryptor; it is initialised once below
            // and then used for every chunk.
            Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1876989103 ^ 1876989101);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Each key byte is taken from the seed by shifting the wanted byte to the top and then
            // down to the lowest position, so the key is fixed by keySeed alone.
            byte[] keyBytes = new byte[(int) ((long) -735911420 ^ -735911412)];
            keyBytes[(int) ((long) 1406360284 ^ 1406360284)] = (byte) (int) (seed >>> (int) ((long) 1228153641 ^ 1228153617));
            int keyIndex = (int) ((long) 338923873 ^ 338923872);
            while (keyIndex < (int) ((long) -350316955 ^ -350316947)) {
                keyBytes[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) -1151268554 ^ -1151268546) >>> (int) ((long) -1913873257 ^ -1913873233));
                keyIndex++;
                if (checksDisabled) {
                    throw null;
                }
            }
            // DESKeySpec reads only the first eight bytes of keyBytes, and the IV is an all-zero
            // array of the given length.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -780269540 ^ -780269548)]));
            String[] decoded = new String[(int) ((long) -295100245 ^ -295100247)];
            int count = (int) ((long) -1052028093 ^ -1052028093);
            String packed = "";
            int packedLength = packed.length();
            int chunkLength = (int) ((long) -1873829096 ^ -1873829072);
            int offset = (int) ((long) 720583719 ^ -720583720);
            // The packed text is a run of length-prefixed chunks. The chunk at offset holds one
            // encrypted value, and the char right after it gives the next chunk's length. The loop
            // ends when the offset reaches the end of the text.
            while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                int padding = (int) ((long) 655861971 ^ -655861972);
                if (checksDisabled) {
                    throw null;
                }
                // The encrypted bytes are each char's low byte (ISO-8859-1), and the decrypted
                // bytes are read as modified UTF-8 by decode.
                String value = decode(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (checksDisabled) {
                    throw null;
                }
                decoded[count++] = value;
                if ((offset += chunkLength) >= packedLength) {
                    break;
                }
                // Reading the next length before the loop's increment means the length char itself
                // is skipped when the next substring is taken.
                chunkLength = packed.charAt(offset);
                if (checksDisabled) {
                    throw null;
                }
            }
            String[] strings = decoded;
            if (checksDisabled) {
                throw null;
            }
            // The first decoded string must be in UUID text form, or fromString throws and class
            // loading fails.
            baseUuid = UUID.fromString(strings[(int) ((long) 193592053 ^ 193592053)]);
            // The modifier gets the decoded UUID and name, with amount -0.25 and an operation
            // code, and is then marked by setActive.
            slowdownModifier = (Profile2) new Profile2(baseUuid, strings[(int) ((long) -1701254337 ^ -1701254338)], -0.25, (int) ((long) 1982182757 ^ 1982182757)).setActive((int) ((long) -781946231 ^ -781946231) != 0);
            Item[] loot = new Item[(int) ((long) -215412123 ^ -215412115)];
            loot[(int) ((long) 1659666781 ^ 1659666781)] = Items.glowstoneDust;
            loot[(int) ((long) 1656970391 ^ 1656970390)] = Items.sugar;
            loot[(int) ((long) 1784224542 ^ 1784224540)] = Items.redstone;
            loot[(int) ((long) 1996177414 ^ 1996177413)] = Items.spiderEye;
            loot[(int) ((long) -2077904054 ^ -2077904050)] = Items.glassBottle;
            loot[(int) ((long) -161093955 ^ -161093960)] = Items.gunpowder;
            loot[(int) ((long) 981088567 ^ 981088561)] = Items.stick;
            // The last two slots both hold a stick, so sticks are the most likely drop.
            loot[(int) ((long) 1023665143 ^ 1023665136)] = Items.stick;
            lootTypes = loot;
        } catch (Throwable thrown) {
            // rethrow rethrows the original Throwable, checked or not, so its type and stack trace
            // are kept.
            throw rethrow(thrown);
        }
    }

    /**
     * Drops loot on death. It makes a random number of rolls, and each roll picks one item type
     * from lootTypes and drops a random count of it, one stack at a time.
     */
    protected void animate0(boolean hasHair, int enchantCount) {
        long seed = keySeed ^ (0x54b6fb2e3ffde287L ^ 0x54b69d5fea646a12L);
        int rolls = rand.nextInt((int) ((long) -717373306 ^ -717373307)) + (int) ((long) -573097750 ^ -573097749);
        int roll = (int) ((long) -2004699428 ^ -2004699428);
        while (roll < rolls) {
            int amount = rand.nextInt((int) ((long) 3541995 ^ 3541992));
            Item item = lootTypes[rand.nextInt(lootTypes.length)];
            // enchantCount raises the count of each roll by 0 up to enchantCount. For example,
            // with enchantCount 2 a roll gains 0, 1 or 2 extra items, so higher values only widen
            // the range.
            if (enchantCount > 0) {
                amount += rand.nextInt(enchantCount + (int) ((long) 1708827668 ^ 1708827669));
            }
            int dropped = (int) ((long) 24450220 ^ 24450220);
            try {
                while (dropped < amount) {
                    dropItem(item, (int) ((long) -213313255 ^ -213313256));
                    dropped++;
                    if (checksDisabled) {
                        throw null;
                    }
                }
            } catch (PayloadException e) {
                throw propagate(e);
            }
            roll++;
            if (checksDisabled) {
                throw null;
            }
        }
    }

    /**
     * Sets this mob's base stats: 26 health points and a base speed of 0.25, which the slowdown
     * modifier lowers while it drinks.
     */
    @Override
    protected void initAttributes() {
        super.initAttributes();
        this.getEntityAttribute(Attributes3.maxHealth).setBaseValue(26.0);
        this.getEntityAttribute(Attributes3.movementSpeed).setBaseValue(0.25);
    }

    /**
     * Runs on receipt of an entity-state byte. One value starts a burst of particles around the
     * mob's middle, and any other value goes to the superclass, which handles the usual states.
     */
    @Override
    public void handleStatusUpdate(byte index) {
        long seed = keySeed ^ (0xb4868189e068761bL ^ 0xb486b7dd1b34e30aL);
        if (index == (int) ((long) 1784791880 ^ 1784791879)) {
            int particle = (int) ((long) 1754250391 ^ 1754250391);
            try {
                // The loop bound calls rand again on every pass, so the number of particles is not
                // one fixed uniform draw; the loop runs until the counter first reaches a freshly
                // rolled bound.
                while (particle < rand.nextInt((int) ((long) 919479041 ^ 919479074)) + (int) ((long) 538574763 ^ 538574753)) {
                    // Each particle is offset by a Gaussian with spread 0.13 on X and Z, and on Y
                    // around half a block above the bounding box's bottom.
                    world.spawnParticle(ParticleType.witchMagic, posX + rand.nextGaussian() * 0.12999999523162842, getBoundingBox().minY + 0.5 + rand.nextGaussian() * 0.12999999523162842, posZ + rand.nextGaussian() * 0.12999999523162842, 0.0, 0.0, 0.0, new int[(int) ((long) 196234554 ^ 196234554)]);
                    ++particle;
                    if (checksDisabled) {
                        throw null;
                    }
                }
            } catch (PayloadException e) {
                throw propagate(e);
            }
            if (checksDisabled) {
                throw null;
            }
        } else {
            super.handleStatusUpdate(index);
        }
    }

    /**
     * Does the server-side potion logic, then always calls the superclass so normal movement and
     * AI still run, on the client too.
     */
    @Override
    public void onLivingUpdate() {
        long seed = keySeed ^ (0x68de2cdb0cdd074eL ^ 0x68de0a3091ed63b2L);
        try {
            if (!world.isRemote) {
                if (checksDisabled) {
                    throw null;
                }
                if (isFlagSet()) {
                    if (checksDisabled) {
                        throw null;
                    }
                    // Post-decrement compares the value before the decrease. With delayTicks at 2,
                    // the checks see 2, 1 and then 0, so the potion is used on the third tick.
                    int remaining = delayTicks--;
                    if (remaining <= 0) {
                        if (checksDisabled) {
                            throw null;
                        }
                        setFlags((int) ((long) 277366763 ^ 277366763) != 0);
                        ItemStack heldItem = getHeldItem();
                        // The held item is read before slot 0 is cleared, so its effects can still
                        // be applied after the hand is emptied.
                        setCurrentItemOrArmor((int) ((long) 1627466520 ^ 1627466520), (ItemStack) null);
                        if (heldItem != null && heldItem.getItem() == Items.potion) {
                            if (checksDisabled) {
                                throw null;
                            }
                            List effects = Items.potion.getEffects(heldItem);
                            if (effects != null) {
                                if (checksDisabled) {
                                    throw null;
                                }
                                // Each effect is copied into a new ListItem before being added, so
                                // the mob's own effect object is separate from the one read from
                                // the potion item.
                                for (ListItem effect : (List<ListItem>) effects) {
                                    addEffect(new ListItem(effect));
                                }
                            }
                        }
                        // Removing the slowdown here gives back full speed once drinking ends.
                        this.getEntityAttribute(Attributes3.movementSpeed).removeModifier(slowdownModifier);
                    }
                } else {
                    // Starts at a value that means no potion. If no branch below matches, it stays
                    // there and the check further down skips drinking this tick.
                    int potionDamage = (int) ((long) -606419357 ^ 606419356);
                    if (checksDisabled) {
                        throw null;
                    }
                    // Each branch draws a new random float and only runs if the earlier ones
                    // failed. For example, a burning mob not in water gets its fire potion with
                    // chance 0.85 × 0.15 (about 13%) when no water-breathing check applies.
                    if (rand.nextFloat() < 0.15F && isInsideOfWater() && !isPotionActive(ItemKind.waterBreathing)) {
                        if (checksDisabled) {
                            throw null;
                        }
                        potionDamage = (int) ((long) -1699795414 ^ -1699803641);
                    } else if (rand.nextFloat() < 0.15F && isBurning() && !isPotionActive(ItemKind.fireResistance)) {
                        if (checksDisabled) {
                            throw null;
                        }
                        potionDamage = (int) ((long) 19550412 ^ 19558271);
                    } else if (rand.nextFloat() < 0.05F && getHealth() < getMaxHealth()) {
                        if (checksDisabled) {
                            throw null;
                        }
                        potionDamage = (int) ((long) 167385223 ^ 167389010);
                    } else if (rand.nextFloat() < 0.25F && getAttackTarget() != null && !isPotionActive(ItemKind.moveSpeed) && getAttackTarget().getDistanceSq(this) > 121.0) {
                        if (checksDisabled) {
                            throw null;
                        }
                        potionDamage = (int) ((long) -1722917473 ^ -1722916339);
                    } else if (rand.nextFloat() < 0.25F && getAttackTarget() != null && !isPotionActive(ItemKind.moveSpeed) && getAttackTarget().getDistanceSq(this) > 121.0) {
                        if (checksDisabled) {
                            throw null;
                        }
                        potionDamage = (int) ((long) -611197256 ^ -611196630);
                    }
                    // A potion is equipped only when a branch above chose a damage value, which
                    // selects its potion kind.
                    if (potionDamage > (int) ((long) 1546893247 ^ -1546893248)) {
                        if (checksDisabled) {
                            throw null;
                        }
                        setCurrentItemOrArmor((int) ((long) -1903386160 ^ -1903386160), new ItemStack(Items.potion, (int) ((long) 314190547 ^ 314190546), potionDamage));
                        // The drinking time is the held potion's use duration, so different potion
                        // items can set different delays.
                        delayTicks = getHeldItem().getMaxItemUseDuration();
                        setFlags((int) ((long) -887761319 ^ -887761320) != 0);
                        IAttributeInstance attribute = this.getEntityAttribute(Attributes3.movementSpeed);
                        // The modifier is removed before it is added again, so it is never stacked
                        // or applied twice on the same attribute.
                        attribute.removeModifier(slowdownModifier);
                        attribute.addModifier(slowdownModifier);
                    }
                }
                // About a 0.075% chance each server tick to send an entity-state byte, which
                // clients receive through handleStatusUpdate.
                if (rand.nextFloat() < 0.00075F) {
                    world.setEntityState(this, (byte) (int) ((long) -200192754 ^ -200192767));
                    if (checksDisabled) {
                        throw null;
                    }
                }
            }
            super.onLivingUpdate();
        } catch (PayloadException e) {
            throw propagate(e);
        }
    }

    /**
     * Registers a byte in the data watcher, starting at zero, after the superclass has registered
     * its own entries.
     */
    @Override
    protected void entityInit() {
        super.entityInit();
        this.getDataWatcher().register((int) ((long) -1102002593 ^ -1102002614), Byte.valueOf((byte) (int) ((long) 996552418 ^ 996552418)));
    }

    /**
     * Identity helper: throw propagate(e) rethrows the caught exception unchanged.
     */
    private static PayloadException propagate(PayloadException exception) {
        return exception;
    }

    /**
     * Encodes the boolean as a byte (one value for true, zero for false) and writes it to the data
     * watcher. The watcher syncs it to clients, where isFlagSet can read it.
     */
    public void setFlags(boolean flag) {
        long seed = keySeed ^ (0x55db596f0e15384aL ^ 0x55db52ad11a2e940L);
        DataWatcher2 watcher;
        int key;
        int value;
        try {
            watcher = getDataWatcher();
            key = (int) ((long) -700977442 ^ -700977461);
            if (flag) {
                value = (int) ((long) 2074178840 ^ 2074178841);
                if (checksDisabled) {
                    throw null;
                }
            } else {
                value = (int) ((long) -361397165 ^ -361397165);
            }
        } catch (PayloadException e) {
            throw propagate(e);
        }
        watcher.update(key, Byte.valueOf((byte) value));
    }

    /**
     * True only when the watched byte equals the "set" value; any other byte, zero included,
     * counts as not set.
     */
    public boolean isFlagSet() {
        long seed = keySeed ^ (0x93eec1f362f5656bL ^ 0x93eeda3ab86b6c74L);
        try {
            if (getDataWatcher().getByte((int) ((long) 1958497233 ^ 1958497220)) == (int) ((long) -1711441776 ^ -1711441775)) {
                if (checksDisabled) {
                    throw null;
                }
                return true;
            }
        } catch (PayloadException e) {
            throw propagate(e);
        }
        return false;
    }

    /**
     * Returns null for the hurt sound, as getAmbientSound and getDeathSound do for theirs.
     */
    @Override
    protected String getHurtSound() {
        return null;
    }

    @Override
    protected String getAmbientSound() {
        return null;
    }

    /**
     * Builds the mob with a 0.6-wide, 1.95-tall hitbox. Movement goals are registered by priority:
     * floating, tracking, moving to a position, the ranged attack goal, facing nearby players and
     * random wandering. Target goals add retaliation and player search.
     */
    public SpawnerMob(World flags) {
        super(flags);
        this.setSize(0.6f, 1.95f);
        this.sensor.addTask((int) ((long) 1599926209 ^ 1599926208), new GoalFloat(this));
        // This tracking controller is given speed 1.0, an interval argument and a range of 10.0.
        this.sensor.addTask((int) ((long) -845474347 ^ -845474345), new TrackingController(this, 1.0, (int) ((long) -1459099175 ^ -1459099163), 10.0f));
        this.sensor.addTask((int) ((long) 1983368636 ^ 1983368638), new MoveToPositionGoal(this, 1.0));
        this.sensor.addTask((int) ((long) 2072641359 ^ 2072641357), this.attackGoal);
        // Watches players within 8 blocks.
        this.sensor.addTask((int) ((long) 1722043146 ^ 1722043145), new TargetNearestGoal(this, Player.class, 8.0f));
        this.sensor.addTask((int) ((long) -1156024634 ^ -1156024635), new RandomWanderGoal(this));
        this.targetTasks.addTask((int) ((long) -821330406 ^ -821330405), new GoalDefendVillage(this, (int) ((long) -824415582 ^ -824415582) != 0, new Class[(int) ((long) -1207721159 ^ -1207721159)]));
        this.targetTasks.addTask((int) ((long) 1780957890 ^ 1780957888), new TargetSearchTask(this, Player.class, (int) ((long) -627160406 ^ -627160405) != 0));
    }

    /**
     * Eyes at 1.62 blocks, below the 1.95 hitbox top; this sets where the mob looks from.
     */
    @Override
    public float getEyeHeight() {
        return 1.62f;
    }

    // Decodes modified UTF-8 bytes (one to three bytes per char)
    private static String decode(byte[] bytes) {
        int written = (int) ((long) 899101879 ^ 899101879);
        // The output can't be longer than the input, since each char uses at least one byte, so
        // bytes.length is enough space.
        char[] chars = new char[bytes.length];
        int index = (int) ((long) 717332931 ^ 717332931);
        while (index < chars.length) {
            int lead = bytes[index] & (int) ((long) 741696308 ^ 741696459);
            // Bytes below the first threshold are one-byte chars and are copied directly.
            if (lead < (int) ((long) 1354320539 ^ 1354320475)) {
                chars[written++] = (char) lead;
                if (checksDisabled) {
                    throw null;
                }
            } else if (lead < (int) ((long) -790653817 ^ -790653849)) {
                char decodedChar = (char) ((char) ((lead & (int) ((long) -2119207071 ^ -2119207042)) << (int) ((long) -984620278 ^ -984620276)) | (char) (bytes[++index] & (int) ((long) 1600594624 ^ 1600594687)));
                chars[written++] = decodedChar;
                if (checksDisabled) {
                    throw null;
                }
            } else if (index < chars.length - (int) ((long) 999798187 ^ 999798185)) {
                char decodedChar = (char) ((char) ((lead & (int) ((long) -970065286 ^ -970065291)) << (int) ((long) 1750702137 ^ 1750702133)) | (char) (bytes[++index] & (int) ((long) -483648040 ^ -483648025)) << (int) ((long) 1586066970 ^ 1586066972) | (char) (bytes[++index] & (int) ((long) 540475998 ^ 540476001)));
                chars[written++] = decodedChar;
            }
            ++index;
            if (checksDisabled) {
                throw null;
            }
        }
        // Only the first written chars are used, because multi-byte sequences leave the tail of
        // chars unfilled.
        return new String(chars, (int) ((long) -88109971 ^ -88109971), written);
    }

    /**
     * Throws a potion entity at the target, unless the mob is drinking, in which case the call
     * does nothing.
     */
    @Override
    public void attack(LivingEntity target, float distanceFactor) {
        long seed = keySeed ^ (0x615a382b66c07f2dL ^ 0x615a4ec97aecaa41L);
        if (!isFlagSet()) {
            Sheep thrown = new Sheep(world, this, (int) ((long) 289532814 ^ 289510482));
            // Aims 1.1 blocks below the target's eye height, about its upper body.
            double targetEyeY = target.posY + target.getEyeHeight() - 1.100000023841858;
            thrown.pitch -= -20.0f;
            // Adding the target's current motion to its position leads the shot toward where the
            // target will be next.
            double dx = target.posX + target.motionX - posX;
            double dy = targetEyeY - posY;
            double dz = target.posZ + target.motionZ - posZ;
            float horizontalDistance = MathHelper.sqrtOfDouble(dx * dx + dz * dz);
            try {
                // The potion is chosen by the first matching rule: targets at least 8 blocks away
                // and not slowed, then targets with at least 8 health and not poisoned, then
                // targets within 3 blocks and not weakened (25% chance). If none match, the potion
                // keeps the stage it was built with.
                if (horizontalDistance >= 8.0f && !target.isPotionActive(ItemKind.moveSlowdown)) {
                    if (checksDisabled) {
                        throw null;
                    }
                    thrown.setStage((int) ((long) -518306188 ^ -518309426));
                    if (checksDisabled) {
                        throw null;
                    }
                } else if (target.getHealth() >= 8.0f && !target.isPotionActive(ItemKind.poison)) {
                    if (checksDisabled) {
                        throw null;
                    }
                    thrown.setStage((int) ((long) 135962833 ^ 135978821));
                    if (checksDisabled) {
                        throw null;
                    }
                } else if (horizontalDistance <= 3.0f && !target.isPotionActive(ItemKind.weakness) && rand.nextFloat() < 0.25f) {
                    if (checksDisabled) {
                        throw null;
                    }
                    thrown.setStage((int) ((long) 1027759871 ^ 1027744071));
                    if (checksDisabled) {
                        throw null;
                    }
                }
                // Aim is raised by 0.2 per block of horizontal distance to allow for the arc. For
                // example, a target 10 blocks away gets 2 extra blocks of height. The throw uses
                // speed 0.75 and spread 8.0.
                thrown.draw(dx, dy + horizontalDistance * 0.2f, dz, 0.75f, 8.0f);
                world.spawnEntity(thrown);
            } catch (PayloadException e) {
                throw propagate(e);
            }
        }
    }

    /**
     * Scales damage after the superclass's armor step. Damage the mob deals to itself is
     * cancelled, and magic damage keeps 15%, so 10 magic damage from another source becomes 1.5.
     */
    @Override
    protected float applyArmorCalculations(ExprNode source, float damage) {
        long seed = keySeed ^ (0x8980fa90c92504a8L ^ 0x89809a77d9b26968L);
        float factor = super.applyArmorCalculations(source, damage);
        if (source.getEntity() == this) {
            factor = 0.0f;
        }
        if (source.isMagic()) {
            factor = (float) (factor * 0.15);
        }
        return factor;
    }

    @Override
    protected String getDeathSound() {
        return null;
    }

    /**
     * Generic rethrow: the unchecked cast lets any Throwable, checked ones too, be thrown without
     * a throws clause. The RuntimeException return type lets callers write throw rethrow(t),
     * though the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
