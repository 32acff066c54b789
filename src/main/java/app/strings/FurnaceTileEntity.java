/*
 * Runs a three-slot smelting container in which slot 0 holds the input, slot 1 the fuel and slot 2
 * the output. tick() drives it: it counts burnTimeLeft down, takes one fuel item when a smelt is
 * possible, and raises cookTime until it reaches totalCookTime, when updateFurnaceState moves one
 * result into slot 2. The four counters are exposed by index through getComparatorValue and
 * swapSlots, and are saved and restored by writeToNbt and readFromNbt. Tag keys and the default
 * title come from decryptString through cached MutableCallSites that switch to a constant handle
 * after the first lookup, so the static initializer must fill encryptedStrings before any lookup.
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

public class FurnaceTileEntity extends AbstractSettingsNode implements PacketHandler, FilteredItemContainer, Clearable {
    /**
     * Slot 0 is input, slot 1 fuel and slot 2 output, and null means empty. readFromNbt replaces
     * the array with a fresh one of getSize() length.
     */
    private ItemStack[] slots = new ItemStack[3];
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so decryptString builds
     * these only once per thread.
     */
    private static final Map cipherCache;
    /**
     * Ticks of fuel left; isBurning() is true while this is above zero. Counter id 0.
     */
    private int burnTimeLeft;
    /**
     * Progress in ticks on the current input. It goes back to 0 when it reaches totalCookTime,
     * when smelting stops, or when the input changes. Counter id 2.
     */
    private int cookTime;
    /**
     * Computed once when the class loads. Each method's local key l, and the static initializer's
     * seed, are baseKey XORed with fixed constants, so every string key depends on this value.
     */
    private static final long baseKey = Bootstrap3.create(0xf826c7c3874c4c14L ^ 0x37c001c8293896bdL,
            0xdec7e6233352faf4L ^ 0x520d2ea5ab00603dL, MethodHandles.lookup().lookupClass())
            .scale(0xec5503424d808c2dL ^ 0xec55143f1021f9ddL);
    public static boolean assertionsDisabled;
    /**
     * Full duration of the last fuel item consumed (counter id 1). It is not saved, and
     * readFromNbt recomputes it from the fuel slot.
     */
    private int burnTime;
    /**
     * Ticks needed per item (counter id 3), refreshed from getCookTime after each smelt and
     * whenever the input changes to a different item.
     */
    private int totalCookTime;
    /**
     * Used as the title and saved only when it is non-null and non-empty; see isEnabled.
     */
    private String customName;
    /**
     * Ciphertext table filled by the static initializer. decryptedStrings has the same 16 entries
     * and is filled lazily with the plain text.
     */
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;
    /**
     * Side access: the top side reaches the input slot, the bottom reaches output then fuel, and
     * the other sides reach only fuel.
     */
    private static final int[] slotsTop;
    private static final int[] slotsBottom;
    private static final int[] slotsSides;

    @Override
    public int getSize() {
        return this.slots.length;
    }

    @Override
    public boolean isUsableByPlayer(Player player) {
        // Fails once the world no longer holds this exact object at the position, for example
        // after the block was replaced.
        if (this.world.getTileEntity(this.position) != this) {
            return false;
        }
        // Compares squared distance to the block centre with 64, which is a reach of 8 blocks, so
        // no square root is needed.
        return player.getDistanceSq(this.position.getX() + 0.5, this.position.getY() + 0.5, this.position.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void tick() {
        // Captured before the decrement so the later comparison can see a change made on this
        // tick, such as burnTimeLeft going from 1 to 0.
        boolean wasBurning = this.isBurning();
        boolean dirty = false;
        boolean burning = this.isBurning();
        if (burning) {
            // This countdown runs on both sides; everything below runs only on the server.
            --this.burnTimeLeft;
        }

        // Only the non-remote side consumes fuel, advances progress and switches block state.
        if (!this.world.isRemote) {
            // Work only while fuel is burning, or when both input and fuel are present and new
            // fuel might be lit.
            if (this.isBurning() || this.slots[1] != null && this.slots[0] != null) {
                // Lights new fuel only when the input can actually be smelted, so fuel is never
                // spent with no room in the output.
                if (!this.isBurning() && this.canSmelt()) {
                    // Both counters get the fuel's full value; for example coal sets each to 1600.
                    // A non-fuel item gives 0, isBurning stays false and nothing is consumed.
                    this.burnTime = this.burnTimeLeft = getItemBurnTime(this.slots[1]);
                    if (this.isBurning()) {
                        dirty = true;
                        if (this.slots[1] != null) {
                            // Takes one fuel item. An emptied stack is replaced by the item's
                            // container item if it has one, otherwise the slot is cleared.
                            --this.slots[1].count;
                            if (this.slots[1].count == 0) {
                                Item container = this.slots[1].getItem().getContainerItem();
                                this.slots[1] = container != null ? new ItemStack(container) : null;
                            }
                        }
                    }
                }

                // One tick of progress. When cookTime equals totalCookTime, one item is smelted,
                // progress restarts and the time for the next item is recomputed.
                if (this.isBurning() && this.canSmelt()) {
                    ++this.cookTime;
                    if (this.cookTime == this.totalCookTime) {
                        this.cookTime = 0;
                        this.totalCookTime = this.getCookTime(this.slots[0]);
                        this.updateFurnaceState();
                        dirty = true;
                    }
                } else {
                    // Progress is lost whenever fuel runs out or the input becomes unsmeltable.
                    this.cookTime = 0;
                }
            } else if (!this.isBurning() && this.cookTime > 0) {
                this.cookTime = MathUtil.clamp(this.cookTime - 2, 0, this.totalCookTime);
            }

            // Runs only on the tick the burning state flips. It passes the new state to
            // BlockDoor2.switchState.
            if (wasBurning != this.isBurning()) {
                dirty = true;
                BlockDoor2.switchState(this.isBurning(), this.world, this.position);
            }
        }

        // A single markDirty per tick, however many changes happened.
        if (dirty) {
            this.markDirty();
        }
    }

    public static boolean isFuel(ItemStack stack) {
        // Anything with a positive burn time counts as fuel, including the 100-tick stick.
        return getItemBurnTime(stack) > 0;
    }

    @Override
    public boolean isEnabled() {
        // A name of length 0 counts as no name, so getTitle falls back to the default string.
        return this.customName != null && this.customName.length() > 0;
    }

    @Override
    public void sendStack(int slot, ItemStack stack) {
        // Compares against the old stack before it is replaced; a null stack always counts as
        // different.
        boolean same = stack != null && stack.isItemEqual(this.slots[slot]) && ItemStack.areTagsEqual(stack, this.slots[slot]);
        this.slots[slot] = stack;
        // Caps the count at getRevision(), which is 64, so a stack of 80 is stored as 64.
        if (stack != null && stack.count > this.getRevision()) {
            stack.count = this.getRevision();
        }

        // Putting a different input into slot 0 restarts progress and recomputes the cook time.
        if (slot == 0 && !same) {
            this.totalCookTime = this.getCookTime(stack);
            this.cookTime = 0;
            this.markDirty();
        }
    }

    // decodes modified UTF-8 bytes
    private static String bytesToString(byte[] bytes) {
        // chars is sized to the byte count, an upper bound because each char uses at least one
        // byte; count holds the real length.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // Bytes below 0xC0, including stray continuation bytes 0x80 to 0xBF, become one char
            // each.
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = combined;
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 63));
                chars[count++] = combined;
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    @Override
    public boolean canInsert(int slot, ItemStack stack, Direction direction) {
        // Ignores the direction; the slot rules come entirely from setStack.
        return this.setStack(slot, stack);
    }

    public static int getItemBurnTime(ItemStack stack) {
        // Key for this method's string lookups, derived from baseKey.
        long l = baseKey ^ (0xaeb836fce32df631L ^ 0xaeb83e07feac1f74L);
        if (stack == null) {
            return 0;
        }
        Item item = stack.getItem();
        // Block items are checked first. The wooden slab test comes before the general
        // wood-material test so slabs get 150 rather than 300.
        if (item instanceof BlockItem && Block.fromItem(item) != Blocks.AIR) {
            Block block = Block.fromItem(item);
            if (block == Blocks.WOODEN_SLAB) {
                return 150;
            }

            if (block.getMaterial() == Material.WOOD) {
                return 300;
            }

            if (block == Blocks.COAL_BLOCK) {
                return 16000;
            }
        }

        // Three item kinds burn for 200 ticks when their getMaterialName equals a string produced
        // by decryptString.
        if (item instanceof NodeEvaluator && ((NodeEvaluator) item).getMaterialName()
                .equals(stringSite0(-633862750 ^ -633841525, 0x3a049a147cef5092L ^ 0x3ba3419c37286d19L ^ l))) {
            return 200;
        }

        if (item instanceof ItemSword && ((ItemSword) item).getMaterialName()
                .equals(stringSite1(-108858539 ^ -108884826, 0x1c77f153a80fd366L ^ 0x41ede6c81cc6cc31L ^ l))) {
            return 200;
        }

        if (item instanceof NamedObjectC && ((NamedObjectC) item).getMaterialName()
                .equals(stringSite2(1850352037 ^ 1850367574, 0xd0643972acc8f82cL ^ 0x8dfe2ee91801e77bL ^ l))) {
            return 200;
        }

        // Fixed values for the remaining items. Anything unmatched returns 0, which isFuel treats
        // as not fuel.
        if (item == Items.STICK) {
            return 100;
        } else if (item == Items.COAL) {
            return 1600;
        } else if (item == Items.LAVA_BUCKET) {
            return 20000;
        } else if (item == Item.fromBlock(Blocks.SAPLING)) {
            return 100;
        } else {
            return item == Items.BLAZE_ROD ? 2400 : 0;
        }
    }

    @Override
    public ItemStack getStackAt(int slot, int amount) {
        // Removes up to amount items. If the stack holds that many or fewer, the whole stack is
        // returned and the slot emptied; for example 3 items with amount 5 returns all 3.
        if (this.slots[slot] == null) {
            return null;
        }
        if (this.slots[slot].count <= amount) {
            ItemStack stack = this.slots[slot];
            this.slots[slot] = null;
            return stack;
        }

        // Splits off amount; with 10 items and amount 4, it returns 4 and leaves 6.
        ItemStack stack = this.slots[slot].splitStack(amount);
        // Clears the slot if the split left nothing behind.
        if (this.slots[slot].count == 0) {
            this.slots[slot] = null;
        }

        return stack;
    }

    @Override
    public void swapSlots(int id, int value) {
        // Sets a counter by the same ids that getComparatorValue reads; unknown ids are ignored.
        switch (id) {
            case 0:
                this.burnTimeLeft = value;
                break;
            case 1:
                this.burnTime = value;
                break;
            case 2:
                this.cookTime = value;
                break;
            case 3:
                this.totalCookTime = value;
                break;
            default:
                break;
        }
    }

    private boolean canSmelt() {
        // Smelting needs an input with a result from WeightTable.findReplacement, and an output
        // slot that is empty or holds the same item with room left.
        if (this.slots[0] == null) {
            return false;
        }
        ItemStack result = WeightTable.getInstance().findReplacement(this.slots[0]);
        if (result == null) {
            return false;
        } else if (this.slots[2] == null) {
            return true;
        } else if (!this.slots[2].isItemEqual(result)) {
            return false;
        } else if (this.slots[2].count < this.getRevision()
                && this.slots[2].count < this.slots[2].getMaxStackSize()) {
            return true;
        } else {
            return this.slots[2].count < result.getMaxStackSize();
        }
    }

    public static boolean hasItems(ItemContainer inventory) {
        // For this class, counter 0 is burnTimeLeft, so this is true while fuel is burning.
        return inventory.getComparatorValue(0) > 0;
    }

    @Override
    public Container createRenderer(PlayerInventory inventory, Player player) {
        return new Grid2(inventory, this);
    }

    @Override
    public int[] getAccessibleSlots(Direction direction) {
        // Returns the shared static arrays.
        if (direction == Direction.DOWN) {
            return slotsBottom;
        } else {
            return direction == Direction.UP ? slotsTop : slotsSides;
        }
    }

    @Override
    public String getTitle() {
        long l = baseKey ^ (0x96de6aa7639642dfL ^ 0x96de30a12f438b8bL);
        // A set custom name wins; otherwise the default title is looked up through cell 13.
        if (this.isEnabled()) {
            return this.customName;
        }
        return stringSite11(1208861191 ^ 1208865753, 0x269a32a02de51693L ^ 0x259e9d50abc8c7f0L ^ l);
    }

    @Override
    public int getComparatorValue(int id) {
        // Counter ids: 0 burnTimeLeft, 1 burnTime, 2 cookTime, 3 totalCookTime; any other id gives
        // 0.
        switch (id) {
            case 0:
                return this.burnTimeLeft;
            case 1:
                return this.burnTime;
            case 2:
                return this.cookTime;
            case 3:
                return this.totalCookTime;
            default:
                return 0;
        }
    }

    public int getCookTime(ItemStack stack) {
        // Always 200 ticks, whatever the stack, including null.
        return 200;
    }

    static {
        try {
            // The whole initializer runs inside try so that any failure, including a checked
            // crypto exception, leaves class initialization through rethrow.
            cipherCache = new HashMap<>(13);
            long seed = baseKey ^ (0x8b9bff8bb18aa149L ^ 0x8b9bc3e262805d40L);
            // Builds a DES/CBC/PKCS5Padding decryptor whose key comes from seed.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are taken most significant first: a seed of 0x0102030405060708 gives bytes
            // 01 through 08.
            keyBytes[0] = (byte) (int) (seed >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (seed << index * 8 >>> 56);
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Holds up to 16 decrypted entries.
            String[] strings = new String[16];
            int count = 0;
            String data = "";
            int length = "".length();
            int chunk = 16;
            int offset = -1;
            // Reads length-prefixed chunks. Each chunk is decrypted and stored, and the char just
            // after it gives the next chunk's length. When the first data block runs out, a second
            // block is read the same way, starting with a chunk of 32, and the loop ends when that
            // block runs out.
            outer:
            while (true) {
                offset++;
                String part = data.substring(offset, offset + chunk);
                int stage = -1;
                while (true) {
                    // ISO-8859-1 turns each char 0 to 255 into exactly one byte, so the ciphertext
                    // survives the trip through a String.
                    String decoded = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    if (stage == 0) {
                        strings[count++] = decoded;
                        if ((offset += chunk) >= length) {
                            break outer;
                        }
                        chunk = data.charAt(offset);
                    } else {
                        strings[count++] = decoded;
                        if ((offset += chunk) < length) {
                            chunk = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        length = "".length();
                        chunk = 32;
                        offset = -1;
                    }
                    offset++;
                    part = data.substring(offset, offset + chunk);
                    stage = 0;
                }
            }
            // Stores the decrypted table that decryptString reads, and sets up an empty cache for
            // it.
            encryptedStrings = strings;
            decryptedStrings = new String[16];
            slotsTop = new int[]{0};
            slotsBottom = new int[]{2, 1};
            slotsSides = new int[]{1};
        } catch (Throwable thrown) {
            // Non-Error throwables reach the JVM as an ExceptionInInitializerError, which makes
            // the class unusable.
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean canExtract(int slot, ItemStack stack, Direction direction) {
        // Only removal of the fuel slot from below is restricted; every other slot and side allows
        // extraction.
        if (direction != Direction.DOWN || slot != 1) {
            return true;
        }
        Item item = stack.getItem();
        // Only a water bucket or an empty bucket may leave the fuel slot from below.
        if (item == Items.WATER_BUCKET) {
            return true;
        }
        if (item == Items.BUCKET) {
            return true;
        }
        return false;
    }

    @Override
    public int getSlotCount() {
        // Matches the four counter ids 0 to 3 used by getComparatorValue and swapSlots.
        return 4;
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        // Key for this method's string lookups, derived from baseKey.
        long l = baseKey ^ (0x3aebba143c329573L ^ 0x3aeba211473f9965L);
        // Writes the parent's fields before this class adds its own keys.
        super.writeToNbt(tag);
        // The counters are stored as shorts, which keep only the low 16 bits. Lava's 20000 fits,
        // but 40000 would be read back as -25536. burnTime is not stored.
        tag.putShort(stringSite12(1005588576 ^ 1005585805, 0xc999cf56b677fc0aL ^ 0xd15d58a118ad6c1bL ^ l),
                (short) this.burnTimeLeft);
        tag.putShort(stringSite13(-2063297027 ^ -2063301807, 0x908c55e7572e27cdL ^ 0xe662fd04c0b6349aL ^ l),
                (short) this.cookTime);
        tag.putShort(stringSite14(-1261217206 ^ -1261216676, 0xb6978f698985ba9fL ^ 0xe42a315c8bdcb970L ^ l),
                (short) this.totalCookTime);
        // Only occupied slots are written, each tagged with its index as a byte.
        ListTag list = new ListTag();
        for (int index = 0; index < this.slots.length; index++) {
            if (this.slots[index] != null) {
                CompoundTag slotTag = new CompoundTag();
                slotTag.putByte(stringSite15(839392237 ^ 839389840, 0xd8e7abf9799c86a0L ^ 0xb80fc83d159c8a23L ^ l),
                        (byte) index);
                this.slots[index].writeToNbt(slotTag);
                list.add(slotTag);
            }
        }

        tag.put(stringSite16(2062099258 ^ 2062107944, 0x4b980eaa3672ddbeL ^ 0x140a1b20ff163e59L ^ l), list);
        // The name is written only when isEnabled, so an empty name is never saved.
        if (!this.isEnabled()) {
            return;
        }
        tag.putString(stringSite17(278744040 ^ 278729939, 0x4849ff52bcf49299L ^ 0x5dad1790c0dbc854L ^ l),
                this.customName);
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public void closeInventory(Player player) {
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        // Key for this method's string lookups, derived from baseKey.
        long l = baseKey ^ (0x48195d6b931cfc34L ^ 0x4819022e18eb95f0L);
        super.readFromNbt(tag);
        ListTag list = tag.getList(stringSite4(-977806253 ^ -977825742, 0x4bc81175d94923e9L ^ 0x39f7520bcc78fa2L ^ l), 10);
        // A fresh empty array, so any slot missing from the tag ends up empty.
        this.slots = new ItemStack[this.getSize()];

        for (int index = 0; index < list.size(); ++index) {
            CompoundTag slotTag = list.getCompound(index);
            byte slot = slotTag.getByte(stringSite5(-133415083 ^ -133421012, 0xd5f887f9c737b98dL ^ 0xc52026acef0fced6L ^ l));
            // Entries whose index falls outside 0 to 2 are skipped.
            if (slot >= 0 && slot < this.slots.length) {
                this.slots[slot] = ItemStack.fromNbt(slotTag);
            }
        }

        this.burnTimeLeft = tag.getShort(stringSite6(653006734 ^ 653007294, 0x23a335fdc42add1cL ^ 0x76fcfb7f4d40b30aL ^ l));
        this.cookTime = tag.getShort(stringSite7(-387800579 ^ -387782278, 0x60763f72cdbcf6d2L ^ 0x738b61b05fdb5e75L ^ l));
        this.totalCookTime = tag.getShort(stringSite8(-641445154 ^ -641441035, 0x42950351954adb45L ^ 0xdae864971080b4fL ^ l));
        // Recomputed from the fuel now in slot 1 rather than read, so after loading it equals one
        // item's burn time, or 0 with no fuel.
        this.burnTime = getItemBurnTime(this.slots[1]);
        // Without a string entry under the name key, the current customName is left unchanged.
        if (!tag.hasKey(stringSite9(-1601843257 ^ -1601834103, 0xda8876bd644fca2L ^ 0x3349954654ffa0c4L ^ l), 8)) {
            return;
        }
        this.customName = tag.getString(stringSite10(301401744 ^ 301415134, 0x500ec0530040c059L ^ 0x6eefd27e82fb9c3fL ^ l));
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // Runs on the first call through a site. args holds the boxed index and key collected by
        // bootstrapCallSite.
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        // Retargets the site to a constant that ignores its (int, long) arguments, so later calls
        // return the cached string without decrypting.
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast lets checked throwables escape unchecked. Callers write "throw
        // rethrow(...)" so the compiler sees a throw; the method never returns.
        throw (T) thrown;
    }

    private static String decryptString(int index, long key) {
        try {
            // The table index is index XOR the low 15 bits of key XOR a fixed constant.
            int slot = index ^ (int) (key & 0x7fffL) ^ (-1509134094 ^ -1509133135);
            // Each entry is decrypted at most once and then served from decryptedStrings.
            if (decryptedStrings[slot] == null) {
                Object[] state;
                try {
                    // State is keyed by thread id so a thread reuses its own Cipher and factory.
                    Long threadId = Thread.currentThread().getId();
                    state = (Object[]) cipherCache.get(threadId);
                    if (state == null) {
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, state);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] keyBytes = new byte[8];
                // Builds the 8 key bytes from key, most significant first, as the static
                // initializer does.
                keyBytes[0] = (byte) (int) (key >>> 56);
                for (int position = 1; position < 8; position++) {
                    keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
                ((Cipher) state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) state[2]);
                // Same one-char-per-byte conversion as in the static initializer.
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = bytesToString(((Cipher) state[0]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String stringSite16(int index, long key) {
        // Each stringSite method owns one cell of CallSiteCache.cells; this one uses cell 18 and
        // serves writeToNbt. The first call links a site and records it; later calls reuse the
        // recorded site.
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // The LinkageError is stored, so every later call rethrows it from get() instead
                // of linking again.
                linked = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type; the String cast and the
            // argument types match stringSiteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Passes anything thrown through unchecked.
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Caches a handle of bootstrapType's shape in cell 0.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, MethodHandles.lookup().findStatic(FurnaceTileEntity.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned by failure into the matching LinkageError and
                // stored in its place.
                linked = CallSiteCache.keep(0, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The shape of bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning
        // Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    public boolean isBurning() {
        return this.burnTimeLeft > 0;
    }

    /** Empties every slot. */
    public void clear() {
        // Empties the slots only; the four counters keep their values.
        for (int index = 0; index < this.slots.length; ++index) {
            this.slots[index] = null;
        }
    }

    @Override
    public void openInventory(Player player) {
    }

    public void updateFurnaceState() {
        // Does nothing unless canSmelt holds, so the code below may assume an input with a result
        // exists.
        if (this.canSmelt()) {
            ItemStack result = WeightTable.getInstance().findReplacement(this.slots[0]);
            if (this.slots[2] == null) {
                // Copied so the slot never shares the result object returned by findReplacement.
                this.slots[2] = result.copy();
            } else if (this.slots[2].getItem() == result.getItem()) {
                // An existing output grows by exactly one per smelt.
                this.slots[2].count += 1;
            }

            // A wet sponge, metadata 1, smelted with an empty bucket in the fuel slot turns the
            // bucket into a water bucket.
            if (this.slots[0].getItem() == Item.fromBlock(Blocks.SPONGE) && this.slots[0].getMetadata() == 1
                    && this.slots[1] != null && this.slots[1].getItem() == Items.BUCKET) {
                this.slots[1] = new ItemStack(Items.WATER_BUCKET);
            }

            // Uses up one input item and clears the slot when none are left.
            this.slots[0].count -= 1;
            if (this.slots[0].count <= 0) {
                this.slots[0] = null;
            }
        }
    }

    @Override
    public boolean setStack(int slot, ItemStack stack) {
        // Nothing may be placed into the output slot, the fuel slot takes only fuel or a bucket,
        // and the input slot takes anything.
        if (slot == 2) {
            return false;
        }
        if (slot != 1) {
            return true;
        }
        return isFuel(stack) || FuelSlot.isBucket(stack);
    }

    @Override
    public String getName() {
        // Decrypts through cell 5, using a key derived from baseKey.
        return stringSite3(1944558773 ^ 1944581731,
                0xdc505dd9c02828d3L ^ 0xce6def6b84ebdf26L ^ (baseKey ^ (0x69d8f869cee00bffL ^ 0x69d88dfd7d9b9f37L)));
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site is returned with a temporary target that runs bootstrapConstant, which then
        // replaces that target.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // Collects the call's own arguments (index and key) into the trailing Object[]. The
            // lookup, site and name are bound in front of them.
            MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = site;
            args[2] = name;
            // explicitCastArguments boxes int and long and casts the Object result back to String,
            // so the target matches the requested type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
        } catch (Exception e) {
            // The message carries the name and type that failed to link.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    @Override
    public ItemStack getStack(int slot) {
        // Removes and returns the whole stack, or null for an empty slot.
        if (this.slots[slot] != null) {
            ItemStack stack = this.slots[slot];
            this.slots[slot] = null;
            return stack;
        }
        return null;
    }

    @Override
    public ItemStack getSlot(int slot) {
        // Returns the stack without removing it.
        return this.slots[slot];
    }

    @Override
    public int getRevision() {
        // Per-slot stack cap of 64, used by sendStack and canSmelt.
        return 64;
    }

    private static String stringSite9(int index, long key) {
        // Cell 11; used by readFromNbt to test whether the name key is present.
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle siteBootstrapHandle() {
        // Caches a handle of bootstrapSiteType's shape in cell 2. All stringSite methods share it
        // to create their call sites.
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, MethodHandles.lookup().findStatic(FurnaceTileEntity.class, "", bootstrapSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(2, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapSiteType() {
        // The shape of bootstrapCallSite: (Lookup, String, MethodType) returning CallSite.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        // Every string site takes (int index, long key) and returns String.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String stringSite15(int index, long key) {
        // Cell 17; writeToNbt uses it for each slot's index key.
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite12(int index, long key) {
        // Cell 14; writeToNbt uses it for the burnTimeLeft key.
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite0(int index, long key) {
        // Cell 1; the first of the three material names checked by getItemBurnTime.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite1(int index, long key) {
        // Cell 3; the material name checked for ItemSword.
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite3(int index, long key) {
        // Cell 5; produces getName's result.
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite4(int index, long key) {
        // Cell 6; readFromNbt uses it for the slot list key.
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite5(int index, long key) {
        // Cell 7; readFromNbt uses it for each entry's slot index key.
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite6(int index, long key) {
        // Cell 8; readFromNbt uses it for the burnTimeLeft key.
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite7(int index, long key) {
        // Cell 9; readFromNbt uses it for the cookTime key.
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite8(int index, long key) {
        // Cell 10; readFromNbt uses it for the totalCookTime key.
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite10(int index, long key) {
        // Cell 12; readFromNbt uses it to read the custom name.
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite11(int index, long key) {
        // Cell 13; getTitle's default title.
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite13(int index, long key) {
        // Cell 15; writeToNbt uses it for the cookTime key.
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite14(int index, long key) {
        // Cell 16; writeToNbt uses it for the totalCookTime key.
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite17(int index, long key) {
        // Cell 19; writeToNbt uses it for the custom name key.
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite2(int index, long key) {
        // Cell 4; the material name checked for NamedObjectC.
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * An immutable pair holding either a linked value or the LinkageError hit while linking. It is
     * stored in one of 20 cells, and indices 0 through 19 each belong to one method.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise the exception type chooses the
            // error, for example IllegalAccessException becomes IllegalAccessError; any other type
            // becomes IncompatibleClassChangeError.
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
            // The original cause, or the exception itself, is kept as the cause for diagnosis.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        Object get() {
            // A recorded failure is rethrown on every access.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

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

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer fill a cell. When two threads link at once,
            // both get back whichever entry was stored.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Runs the bootstrap, then checks that it returned a CallSite whose target type
                // equals the requested MethodType in arguments[2].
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
    }
}
