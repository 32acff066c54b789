/*
 * Models a wall-hung entity that holds at most one item stack, shows it at a selectable slot, and
 * keeps both values in its data watcher so they reach clients. Players insert an item by using an
 * empty frame, advance the slot by using a full one, and knock the item out by hitting it;
 * handleDrop decides what actually drops. readEntityFromNBT and writeEntityToNBT persist the item,
 * slot and drop chance. Text such as tag names and the game-rule name is fetched through decode,
 * which decrypts entries of a string table that the static initializer builds, so that initializer
 * must finish before any decode call.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Horse extends HangingEntity {
    /**
     * Maps a thread id to that thread's cipher, key factory and IV, so each thread reuses its own
     * Cipher object rather than sharing one.
     */
    private static final Map cipherCache = new HashMap(-384405276 ^ -384405271);
    /**
     * Ciphertext entries in the order the static initializer decrypted its chunks; decode indexes
     * into this array.
     */
    private static final String[] encodedStrings;
    /**
     * Plaintext cache in the same index space as encodedStrings; a null entry means that string
     * has not been decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Every key passed to decode is XORed with this value, so changing it changes which entry each
     * call resolves to.
     */
    private static final long seed = Bootstrap3.create(0xccba46948220f998L ^ 0x284ce189ef3f44d6L, 0x2f9099b2e355fe2L ^ 0x6042baf8f2fe6c62L, MethodHandles.lookup().lookupClass()).derive(0x82f867426dc5e0d3L ^ 0x82f8a9be5caa4aa7L);
    /**
     * Compared against random.nextFloat() in handleDrop; nextFloat is below 1.0, so at the default
     * 1.0 the held item always drops once the other checks pass.
     */
    private float spawnChance = 1.0f;

    // Decrypts the two segments of the encrypted string table
    static {
        try {
            // Same key-to-bytes scheme as decode, so both places build a DES key from a long in
            // the same way.
            final long key = seed ^ (0xb9e3490e98f9774fL ^ 0xb9e31068c1124011L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 754666759 ^ 754666757;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[1339947134 ^ 1339947126];
            // The first key byte comes from a right shift alone; the loop below fills the rest by
            // shifting left and then right, and each cast keeps one byte.
            keyBytes[-1532563685 ^ -1532563685] = (byte) (int) (key >>> (1361188641 ^ 1361188633));
            for (int index = 995674878 ^ 995674879; index < (-990234420 ^ -990234428); ++index) {
                keyBytes[index] = (byte) (int) (key << index * (1721531132 ^ 1721531124) >>> (4622746 ^ 4622754));
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1474061235 ^ 1474061243]));
            final String[] decoded = new String[-131034448 ^ -131034439];
            int count = 1037638462 ^ 1037638462;
            String data = "";
            int length = "".length();
            int chunkLength = -1023921252 ^ -1023921276;
            int offset = 1120928478 ^ -1120928479;
            boolean lastSegment = false;
            // Each pass decrypts one chunk and appends it at position count, so table indexes
            // follow chunk order across both segments.
            while (true) {
                // The pre-increment steps over the length character that precedes every chunk
                // after the first; the starting offset is chosen so the first step lands on the
                // first chunk.
                ++offset;
                final String chunk = data.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char to exactly one byte, so the string carries the raw
                // ciphertext bytes unchanged.
                decoded[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < length) {
                    // each following chunk is prefixed with its length
                    chunkLength = data.charAt(offset);
                    continue;
                }
                // After the first segment runs out, the state is reset for the second segment; the
                // loop ends only when that one is exhausted as well.
                if (lastSegment) {
                    break;
                }
                lastSegment = true;
                data = "";
                length = "".length();
                chunkLength = -2030865939 ^ -2030865931;
                offset = -459485867 ^ 459485866;
            }
            encodedStrings = decoded;
            decodedStrings = new String[-1489003913 ^ -1489003906];
        }
        catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped, so a failure here makes class
            // initialization fail.
            throw rethrow(thrown);
        }
    }

    public Horse(final World world) {
        super(world);
    }

    public Horse(final World world, final BlockPos position, final Direction facing) {
        super(world, position);
        // The facing is applied only after the base class has stored the position.
        this.setType(facing);
    }
    
    @Override
    public int getWidth() {
        return -750831791 ^ -750831779;
    }
    
    @Override
    public boolean attackEntityFrom(final ExprNode damageSource, final float amount) {
        // An invulnerable frame reports the hit as not taken and changes nothing.
        if (isInvulnerableTo(damageSource)) {
            return (0x8b148ae8 ^ 0x8b148ae8) != 0;
        }
        // A non-explosive hit on a frame holding an item removes only the item: the server drops
        // it without the frame and empties the slot, while the client just reports the hit as
        // handled.
        if (!damageSource.isExplosive() && this.getHeldItem() != null) {
            if (!world.isRemote) {
                this.handleDrop(damageSource.getEntity(), (-622106670 ^ -622106670) != 0);
                this.setStack(null);
            }
            return (0x55fb667c ^ 0x55fb667b) != 0;
        }
        // Empty frames and explosive hits go to the base class, which handles breaking the frame
        // itself.
        return super.attackEntityFrom(damageSource, amount);
    }
    
    @Override
    public void readEntityFromNBT(final CompoundTag compoundTag) {
        final long key = seed ^ (0x6d69567682616538L ^ 0x6d697e461bd2dabcL);
        // The slot, drop chance and flag are read only when a non-empty item compound is present,
        // so a frame saved empty keeps its defaults.
        final CompoundTag itemTag = compoundTag.getCompound(decode(1829937903 ^ 1829957166, 0xa48f385055274726L ^ 0xbab0418eacb88f22L ^ key));
        if (itemTag != null && !itemTag.isEmpty()) {
            // Loading does not notify neighbors; position may not be set yet.
            this.setStackWithSync(ItemStack.fromTag(itemTag), (0xf1d06ae0 ^ 0xf1d06ae0) != 0);
            this.setSlotData(compoundTag.getByte(decode(-1787735565 ^ -1787742339, 0xee55b063c68d88adL ^ 0xcda4c742c73c6ae2L ^ key)), (0x71a82ef0 ^ 0x71a82ef0) != 0);
            // The chance is overwritten only when a tag of the given type exists, otherwise it
            // stays at 1.0.
            if (compoundTag.hasKey(decode(1141988499 ^ 1141966099, 0x933195464ab055e7L ^ 0x80e6c225314408a0L ^ key), -1479942587 ^ -1479942618)) {
                this.spawnChance = compoundTag.getFloat(decode(-1284990224 ^ -1284970851, 0x7cbd753c27dc7f9eL ^ 0x724520479240730L ^ key));
            }
            if (compoundTag.getBoolean(decode(1773730198 ^ 1773711196, 0x297d1a3f6fecb987L ^ 0x2217e0fe3e0eb8bL ^ key))) {
                // When the flag is set, the restored slot is scaled by a constant; setSlotData
                // then reduces it modulo its own constant.
                this.setSlotData(this.getSelectedSlot() * (-1963315371 ^ -1963315369), (-919749361 ^ -919749361) != 0);
            }
        }
        // Base-class fields are loaded after the item data.
        super.readEntityFromNBT(compoundTag);
    }
    
    /**
     * Detaches a stack from this frame: filled maps lose the decoration keyed by this entity's id,
     * then the stack's frame link is cleared; a null stack does nothing.
     */
    private void clearOwner(final ItemStack itemStack) {
        final long key = seed ^ (0x6f564ee00359f687L ^ 0x6f564c43953678edL);
        if (itemStack == null) {
            return;
        }
        if (itemStack.getItem() == Items.filledMap) {
        	((ChunkDecorator)itemStack.getItem()).getChunkData(itemStack, world).decorations.remove(decode(424537216 ^ 424535594, 0x4d9acb426e96d09dL ^ 0x5b77d2ae789d6f19L ^ key) + this.getEntityId());
        }
        // The cast picks the setFrame overload that takes a frame.
        itemStack.setFrame((Horse)null);
    }

    public ItemStack getHeldItem() {
        // Reads the watcher slot registered type-only in entityInit.
        return this.getDataWatcher().getIdentifier(-668466792 ^ -668466800);
    }

    public void setStack(final ItemStack itemStack) {
        // Player-driven changes notify neighboring blocks, unlike loading from NBT.
        this.setStackWithSync(itemStack, (558803973 ^ 558803972) != 0);
    }
    
    public void setSelectedSlot(final int slot) {
        this.setSlotData(slot, (0x4126ce75 ^ 0x4126ce74) != 0);
    }
    
    public int getSelectedSlot() {
        // The slot is stored as a byte and already reduced by setSlotData.
        return this.getDataWatcher().getByte(1098754826 ^ 1098754819);
    }
    
    @Override
    public int getHeight() {
        return -1389232462 ^ -1389232450;
    }
    
    @Override
    public float getCollisionBorderSize() {
        return 0.0f;
    }
    
    /**
     * Nothing drops when the game rule is off; a creative player's hit only detaches the item;
     * otherwise the frame item drops if asked, and a copy of the held item drops with probability
     * spawnChance.
     */
    public void handleDrop(final Entity2 entity, final boolean dropFrame) {
        final long key = seed ^ (0xf969cc1a27ce7479L ^ 0xf969a5438ba704ebL);
        if (!this.world.getGameRules().getBoolean(decode(-321804927 ^ -321801039, 0x16564f47ba00243bL ^ 0x4e63e6d2d2067ed1L ^ key))) {
            return;
        }
        ItemStack heldItem = this.getHeldItem();
        boolean shouldDropFrame;
        if (entity instanceof Player) {
            if (((Player)entity).abilities.creative) {
                this.clearOwner(heldItem);
                return;
            }
        }
        shouldDropFrame = dropFrame;
        if (shouldDropFrame) {
            this.dropItem(new ItemStack(Items.frame), 0.0f);
        }
        if (heldItem == null) {
            return;
        }
        if (!(this.random.nextFloat() < this.spawnChance)) {
            return;
        }
        // A copy is detached and dropped, leaving the watcher's stack untouched.
        heldItem = heldItem.copy();
        this.clearOwner(heldItem);
        this.dropItem(heldItem, 0.0f);
    }
    
    private void setSlotData(final int slot, final boolean notify) {
        // The modulo makes repeated increments from canUseItem wrap around instead of growing
        // without bound.
        this.getDataWatcher().update(-1002797255 ^ -1002797264, (byte)(slot % (1020037225 ^ 1020037217)));
        // A null position skips notification, as happens while the entity is still being set up.
        if (notify && this.position != null) {
            this.world.notifyNeighbors(this.position, Blocks.Config);
        }
    }
    
    @Override
    public boolean canUseItem(final Player player3) {
        // An empty frame takes the player's current item, and a non-creative player loses one from
        // the stack, with the hand slot cleared once the count reaches zero; a full frame advances
        // the slot. Changes happen only on the server, but the use is always reported as handled.
        if (this.getHeldItem() == null) {
            final ItemStack currentItem = player3.getCurrentItem();
            if (currentItem != null && !this.world.isRemote) {
                this.setStack(currentItem);
                if (!player3.abilities.creative && --currentItem.count <= 0) {
                    player3.inventory.setSlot(player3.inventory.currentItem, (ItemStack)null);
                }
            }
        }
        else if (!this.world.isRemote) {
            this.setSelectedSlot(this.getSelectedSlot() + (0x19a0ae27 ^ 0x19a0ae26));
        }
        return (0x5a0d39da ^ 0x5a0d39db) != 0;
    }
    
    public int getAnimFrame() {
        if (this.getHeldItem() == null) {
            return 0x7147f097 ^ 0x7147f097;
        }
        // Empty frames return their own value; otherwise the slot is wrapped by a constant and
        // shifted by another.
        return this.getSelectedSlot() % (0x51a531fd ^ 0x51a531f5) + (0x1b454fe0 ^ 0x1b454fe1);
    }
    
    @Override
    protected void entityInit() {
        // Both watcher entries must be registered here before any getter or update touches them;
        // the item entry has only a type, while the slot entry starts with a byte value.
        this.getDataWatcher().registerTypeOnly(0x766e90a ^ 0x766e902, -1590881837 ^ -1590881834);
        this.getDataWatcher().register(251537276 ^ 251537269, Byte.valueOf((byte)(0x86518e2 ^ 0x86518e2)));
    }
    
    private void setStackWithSync(final ItemStack itemStack, final boolean notify) {
        // The frame stores its own copy with a fixed count and a link back to itself, so changes
        // to the caller's stack do not reach the frame; null clears the slot.
        ItemStack copy = itemStack;
        if (itemStack != null) {
            copy = itemStack.copy();
            copy.count = (0xdec4121c ^ 0xdec4121d);
            copy.setFrame(this);
        }
        this.getDataWatcher().update(0x8659aa38 ^ 0x8659aa30, copy);
        // Marking the entry changed forces a sync to clients even when the stored reference
        // compares as unchanged.
        this.getDataWatcher().markChanged(-2136538833 ^ -2136538841);
        if (notify && this.position != null) {
            this.world.notifyNeighbors(this.position, Blocks.Config);
        }
    }
    
    @Override
    public void writeEntityToNBT(final CompoundTag compoundTag) {
        final long key = seed ^ (0xb4182d71b970ee02L ^ 0xb4185b07a32d984dL);
        // Item, slot and chance are written only while holding an item, which matches the
        // non-empty check on read.
        if (this.getHeldItem() != null) {
            compoundTag.setTag(decode(42903526 ^ 42898424, 0xdcc159741b10d37fL ^ 0xa2cc91a4c95faa68L ^ key), this.getHeldItem().writeToTag(new CompoundTag()));
            compoundTag.setByte(decode(1545663321 ^ 1545659014, 0x3ba2f9c55877df85L ^ 0x699df25b7af68355L ^ key), (byte)this.getSelectedSlot());
            compoundTag.setFloat(decode(-1881575770 ^ -1881599285, 0x20fe98c1ea0bfde1L ^ 0x5b67e1bf371d4c84L ^ key), this.spawnChance);
        }
        super.writeEntityToNBT(compoundTag);
    }

    @Override
    public boolean isInRangeToRenderDist(final double distanceSq) {
        // Compares squared distances to avoid a square root; with renderDistanceWeight 1.0 the
        // range is 1024, so the threshold is 1,048,576.
        final double range = 16.0 * (64.0 * this.renderDistanceWeight);
        return distanceSq < range * range;
    }

    @Override
    public void attackTarget(final Entity2 entity) {
        // Called when an entity breaks the frame, so the frame item drops along with the held
        // item.
        this.handleDrop(entity, (1977480349 ^ 1977480348) != 0);
    }
    
    // Decrypts the string table entry selected by id and key, caching the result
    private static String decode(final int id, final long key) {
        try {
            // The table index mixes id with the low bits of the key; callers pass keys built from
            // seed, so a lookup resolves correctly only when id, key and seed match.
            final int index = id ^ (int)(key & (0x419b93730b553baaL ^ 0x419b93730b554455L)) ^ (-1064946717 ^ -1064932612);
            if (Horse.decodedStrings[index] == null) {
                Object[] cipherParts;
                try {
                    // Cipher objects keep internal state, so each thread gets its own set, created
                    // on first use.
                    final Long threadId = Thread.currentThread().getId();
                    cipherParts = (Object[]) Horse.cipherCache.get(threadId);
                    if (cipherParts == null) {
                        cipherParts = new Object[1501238617 ^ 1501238618];
                        cipherParts[1168777110 ^ 1168777110] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[-83746110 ^ -83746109] = SecretKeyFactory.getInstance("DES");
                        cipherParts[-795043583 ^ -795043581] = new IvParameterSpec(new byte[-68581710 ^ -68581702]);
                        Horse.cipherCache.put(threadId, cipherParts);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                final byte[] keyBytes = new byte[-1409978494 ^ -1409978486];
                keyBytes[-83809052 ^ -83809052] = (byte) (int) (key >>> (-151340318 ^ -151340326));
                for (int i = -1426206191 ^ -1426206192; i < (707493489 ^ 707493497); ++i) {
                    keyBytes[i] = (byte) (int) (key << i * (-12231500 ^ -12231492) >>> (-948768344 ^ -948768368));
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory) cipherParts[-1218699809 ^ -1218699810]).generateSecret(spec);
                ((Cipher) cipherParts[1619960893 ^ 1619960893]).init(2015557111 ^ 2015557109, secretKey, (IvParameterSpec) cipherParts[-903582785 ^ -903582787]);
                final byte[] bytes = Horse.encodedStrings[index].getBytes("ISO-8859-1");
                Horse.decodedStrings[index] = decodeBytes(((Cipher) cipherParts[-288719277 ^ -288719277]).doFinal(bytes));
            }
            return Horse.decodedStrings[index];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Turns modified UTF-8 style bytes back into a string
    private static String decodeBytes(final byte[] bytes) {
        // count tracks characters written, which can be fewer than bytes read, so the result is
        // built from that prefix only.
        int count = -72547364 ^ -72547364;
        int length;
        final char[] chars = new char[length = bytes.length];
        int i = -2094009309 ^ -2094009309;
        while (i < length) {
            int value;
            // The first byte is masked to a non-negative value; below the first threshold it
            // stands for one character by itself.
            if ((value = (3689133 ^ 3689042) & bytes[i]) < (-1296518034 ^ -1296517970)) {
                chars[count++] = (char) value;
            }
            else if (value < (-748937693 ^ -748937533)) {
                // Two-byte form: masked high bits of the lead byte are shifted left and ORed with
                // the masked low bits of the next byte.
                final char high = (char) ((char) (value & (-1155824545 ^ -1155824576)) << (-840970278 ^ -840970276));
                ++i;
                chars[count++] = (char) (high | (char) (bytes[i] & (1529763890 ^ 1529763853)));
            }
            else if (i < length - (738051965 ^ 738051967)) {
                final char high = (char) ((char) (value & (-1905938678 ^ -1905938683)) << (-1397686711 ^ -1397686715));
                ++i;
                final char middle = (char) (high | (char) (bytes[i] & (-1628923444 ^ -1628923405)) << (432135445 ^ 432135443));
                ++i;
                chars[count++] = (char) (middle | (char) (bytes[i] & (1697675449 ^ 1697675398)));
            }
            ++i;
        }
        return new String(chars, 1254372024 ^ 1254372024, count);
    }

    /**
     * The generic cast is erased, so checked throwables propagate without being declared; the
     * return type lets callers write throw rethrow(...), yet it never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
