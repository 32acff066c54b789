/*
 * Runs a four-slot processing block. Slots 0 to 2 are checked for Items.FUEL stacks and slot 3
 * holds the ingredient. tick runs a 400-tick countdown; when it ends, shiftSlots rewrites each
 * fuel stack's damage value through applyItemBonus and uses up the ingredient. On the non-remote
 * side, slot-occupancy changes are copied into the block state. NBT keys and the default title
 * come from a string table that the static initializer DES-decrypts into encryptedStrings. Each
 * decryptSiteN accessor links its own MutableCallSite once, decrypts its string on the first call
 * through decryptString, and then rebinds the site to a constant. The static initializer must
 * complete before any of these paths run.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FurnaceBlockEntity extends AbstractSettingsNode implements PacketHandler, FilteredItemContainer, Clearable {
    /**
     * Fixed at four entries. getSize reports this length, and readFromNbt reallocates the array at
     * that size. Slot 3 is the ingredient slot that shiftSlots consumes; slots 0 to 2 are the ones
     * scanned for fuel and reported by getSlotOccupancy.
     */
    private ItemStack[] items = new ItemStack[4];
    /**
     * Countdown in ticks: 0 means idle, and tick sets it to 400 when processing starts. Index 0 of
     * getComparatorValue and swapSlots reads and writes it, and writeToNbt stores it as a short.
     */
    private int cookTime;
    /**
     * The ingredient's item when the countdown started; tick resets the countdown if slot 3 later
     * holds a different item.
     */
    private Item lastRecipe;
    /**
     * Returned for Direction.UP only, exposing the ingredient slot; assigned in the static
     * initializer.
     */
    private static final int[] sideSlots;
    /**
     * Returned for every direction other than UP, exposing slots 0 to 2.
     */
    private static final int[] inventorySlots;
    /**
     * Occupancy last copied into the block state. It starts null, so Arrays.equals fails on the
     * first server tick and the state is written once at startup.
     */
    private boolean[] lastStates;
    private String customName;
    /**
     * Base value for every per-call key below. Static fields initialize in text order, so this
     * must stay above the static block, which reads it.
     */
    private static final long keySeed = Bootstrap3.create(
            0x37ddadd8fb1b642aL ^ 0x5973649b4595d080L, 0xf79e7f18c32fc5adL ^ 0xa8b5896856bba563L,
            MethodHandles.lookup().lookupClass())
            .scale(0xa3c31993bbefe8eaL ^ 0xa3c39325c06be8fbL);

    /**
     * Returns table entry i1, decrypting it once and caching it in stringCache. The key is the
     * eight bytes of l, so each caller's long must match the key its entry was encrypted with.
     */
    private static String decryptString(int i, long l) {
        try {
            // Mixes i with a masked part of l and a constant. The result indexes stringCache and
            // encryptedStrings, which have ten entries, so it must land in 0 to 9.
            int i1 = i ^ (int) (l & (0xb81b9bd7defa904cL ^ 0xb81b9bd7defaefb3L)) ^ (-48751459 ^ -48754415);
            // Two threads can miss at once and both decrypt; each writes the same text, so the
            // race only costs extra work.
            if (stringCache[i1] == null) {
                Object[] objects;
                try {
                    // Cipher objects hold state between init and doFinal, so each thread id gets
                    // its own cipher, key factory and IV trio, kept in threadCiphers3.
                    Long l1 = Thread.currentThread().getId();
                    objects = (Object[]) threadCiphers3.get(l1);
                    if (objects == null) {
                        objects = new Object[3];
                        objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[1] = SecretKeyFactory.getInstance("DES");
                        objects[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers3.put(l1, objects);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // Lays l out big-endian: b[k] is the k-th byte from the top. For example, l =
                // 0x0102030405060708 gives b = {1, 2, 3, 4, 5, 6, 7, 8}.
                byte[] b = new byte[8];
                b[0] = (byte) (l >>> 56);
                for (int i3 = 1; i3 < 8; i3++) b[i3] = (byte) (l << i3 * 8 >>> 56);
                DESKeySpec s = new DESKeySpec(b);
                // The cipher is re-initialized on every cache miss because each entry can use a
                // different key.
                SecretKey key = ((SecretKeyFactory) objects[1]).generateSecret(s);
                ((Cipher) objects[0]).init(2, key, (IvParameterSpec) objects[2]);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so ciphertext stored as
                // a String turns back into its original bytes.
                byte[] b2 = encryptedStrings[i1].getBytes("ISO-8859-1");
                FurnaceBlockEntity.stringCache[i1] = decodeString(((Cipher) objects[0]).doFinal(b2));
            }
            return FurnaceBlockEntity.stringCache[i1];
        } catch (Throwable t) {
            // Throws the original Throwable unchanged; the throw keyword only satisfies the
            // compiler's flow analysis.
            throw rethrow(t);
        }
    }

    @Override
    public void openInventory(Player player) { }

    /**
     * Becomes the first target of each call site. It decrypts using the call's int and long, which
     * bootstrapCallSite has collected into info. It then swaps the site target for a constant, so
     * later calls through that site skip decryption.
     */
    private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite callSite, String stringName,
                                          Object[] info) {
        int i = (Integer) info[0];
        long l = (Long) info[1];
        String name = decryptString(i, l);
        MethodHandle handle = MethodHandles.constant(String.class, name);
        // dropArguments puts int and long back in front of the constant, so the new target keeps
        // the site's (int, long)String type; setTarget requires that type.
        callSite.setTarget(MethodHandles.dropArguments(handle, 0,
                new Class[]{int.class, long.class}));
        return name;
    }

    @Override
    public Container createRenderer(PlayerInventory playerInventory, Player player) {
        return new Tableau(playerInventory, this);
    }

    @Override
    public int getSize() {
        return items.length;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        // Per-method key material: each decryptSiteN call below XORs literals with l to build the
        // long it passes.
        long l = keySeed ^ (0x750db13c6c2918d8L ^ 0x750d92c6e2a92cd0L);
        super.readFromNbt(tag);
        NbtList nbtList = tag.getList(
                decryptSite0(1191354210 ^ 1191374516, 0x411318bb671b411dL ^ 0x389b99656a335924L ^ l), 10);
        // A fresh array starts every slot empty, so slots absent from the saved list are null
        // instead of keeping old stacks.
        this.items = new ItemStack[this.getSize()];
        // Each entry carries its own slot byte. Bytes outside 0 to 3 are skipped, so a saved byte
        // of 5, or any negative byte, is ignored.
        for (int i = 0; i < nbtList.size(); ++i) {
            CompoundTag itemNbt = nbtList.getCompound(i);
            byte slot = itemNbt.getByte(
                    decryptSite1(-376986251 ^ -376975404, 0x7ce4d4fd0d506c6L ^ 0xeaf93349834858cL ^ l));
            if (slot >= 0 && slot < this.items.length) {
                this.items[slot] = ItemStack.fromNbt(itemNbt);
            }
        }
        this.cookTime = tag.getInt(
                decryptSite2(-2105572257 ^ -2105540987, 0xfceec1f2ba7c203fL ^ 0xe1e97e67f5b13309L ^ l));
        // customName is only replaced when this check passes; otherwise the value already in the
        // field stays.
        if (tag.contains(decryptSite3(-1669772288 ^ -1669775245, 0xf3386eb6d82ac67fL ^ 0xce6ff22a5b1023e4L ^ l), 8)) {
            this.customName = tag.getString(
                    decryptSite4(1532989797 ^ 1532992790, 0x3af89d7007fb3e27L ^ 0x7af01ec84c1dbbcL ^ l));
        }
    }

    /**
     * Covers slots 0 to 2 only. tick indexes this array by FurnaceBlock.PROPERTIES, so that array
     * must not have more than three entries.
     */
    public boolean[] getSlotOccupancy() {
        boolean[] occupancy = new boolean[3];
        for (int i = 0; i < 3; ++i) {
            if (items[i] != null) {
                occupancy[i] = (1144053394 ^ 1144053395) != 0;
            }
        }
        return occupancy;
    }

    @Override
    public void tick() {
        // Active countdown: each tick lowers it by one. The tick that reaches zero calls
        // shiftSlots; earlier ticks abort if processing is no longer possible or the ingredient
        // item changed.
        if (this.cookTime > 0) {
            --this.cookTime;
            if (this.cookTime == 0) {
                this.shiftSlots();
                this.markDirty();
            } else if (!this.canProcess()) {
                this.cookTime = 0;
                this.markDirty();
            } else if (this.lastRecipe != this.items[3].getItem()) {
                this.cookTime = 0;
                this.markDirty();
            }
        } else if (this.canProcess()) {
            // Starting at 400 means the 400th later tick reaches zero and completes the batch.
            this.cookTime = 400;
            this.lastRecipe = this.items[3].getItem();
        }
        // Block-state updates happen only on the non-remote side.
        if (!world.isRemote) {
            boolean[] currentStates = this.getSlotOccupancy();
            if (!Arrays.equals(currentStates, this.lastStates)) {
                this.lastStates = currentStates;
                BlockState state = world.getBlockState(this.getPosition());
                // lastStates is already updated, so when the block is not a FurnaceBlock this
                // change is dropped, not retried next tick.
                if (!(state.getFactory() instanceof FurnaceBlock)) {
                    return;
                }
                for (int i = 0; i < FurnaceBlock.PROPERTIES.length; ++i) {
                    state = state.put(FurnaceBlock.PROPERTIES[i], currentStates[i]);
                }
                world.setBlockState(this.position, state, 2);
            }
        }
    }

    /**
     * Checks whether the stack may go into the slot; it does not store anything. Slot 3 defers to
     * the item's canBurn. Any other index returns one fixed constant for Items.FUEL or
     * Items.BUCKET and another for everything else. The slot is not range-checked.
     */
    @Override
    public boolean setStack(int slot, ItemStack stack) {
        if (slot == 3) {
            return stack.getItem().canBurn(stack);
        }
        if (stack.getItem() == Items.FUEL || stack.getItem() == Items.BUCKET) {
            return (1217485689 ^ 1217485688) != 0;
        }
        return (1783496925 ^ 1783496925) != 0;
    }

    @Override
    public int[] getAccessibleSlots(Direction dir) {
        // Top access reaches only the ingredient slot; every other side reaches slots 0 to 2.
        return dir == Direction.UP ? sideSlots : inventorySlots;
    }

    @Override
    public boolean canInsert(int slot, ItemStack stack, Direction dir) {
        // Insertion ignores direction and reuses the setStack rule.
        return this.setStack(slot, stack);
    }

    @Override
    public boolean canExtract(int slot, ItemStack stack, Direction dir) {
        // Fixed result from a constant expression, independent of slot, stack and direction.
        return (777977060 ^ 777977061) != 0;
    }

    @Override
    public int getSlotCount() {
        return 64;
    }

    @Override
    public ItemStack getSlot(int slot) {
        // Out-of-range indexes give null instead of throwing.
        return slot >= 0 && slot < this.items.length ? this.items[slot] : null;
    }

    private void shiftSlots() {
        int flag = Flags.current();
        // tick's final decrement calls this without re-checking canProcess, so the flag-zero path
        // checks here before changing anything.
        if (flag == 0 && !this.canProcess()) {
            return;
        }
        // Read before slot 3 is replaced, so every fuel slot is scored against the same
        // ingredient.
        ItemStack inputStack = this.items[3];
        if (flag != 0) {
            // with the flag set only the first slot's item decides whether the ingredient slot is cleared
            if (!this.items[0].getItem().hasParent()) {
                this.items[3] = null;
            }
            return;
        }
        for (int i = 0; i < 3; ++i) {
            if (this.items[i] != null && this.items[i].getItem() == Items.FUEL) {
                int currentDamage = this.items[i].getDamageValue();
                int improvedDamage = this.applyItemBonus(currentDamage, inputStack);
                List currentRecipe = Items.FUEL.getEntriesFor(currentDamage);
                List improvedRecipe = Items.FUEL.getEntriesFor(improvedDamage);
                // Writes the new damage when the current value is not positive or the entry lists
                // differ by reference, and either there was no current list or the new list is
                // non-null and not equal. Example: damage 0 with no list gives true on both sides,
                // so it writes if the bonus changed the value. Otherwise the value is written only
                // when the bonus newly sets the Validator flag.
                if ((currentDamage <= 0 || currentRecipe != improvedRecipe)
                        && (currentRecipe == null || !currentRecipe.equals(improvedRecipe) && improvedRecipe != null)) {
                    if (currentDamage != improvedDamage) {
                        this.items[i].setDamageValue(improvedDamage);
                    }
                } else if (!Validator.hasFlag(currentDamage) && Validator.hasFlag(improvedDamage)) {
                    this.items[i].setDamageValue(improvedDamage);
                }
            }
        }
        // An ingredient whose item has a parent is swapped for a new stack of the parent; any
        // other ingredient loses one from its count, and the slot empties at zero or below.
        if (inputStack.getItem().hasParent()) {
            this.items[3] = new ItemStack(inputStack.getItem().getParent());
        } else {
            this.items[3].count -= 1;
            if (this.items[3].count <= 0) {
                this.items[3] = null;
            }
        }
    }

    /**
     * Must agree with shiftSlots: true when any fuel slot would change. The flag test runs first,
     * and the list test also needs the damage to actually differ, matching the write guard in
     * shiftSlots.
     */
    private boolean canProcess() {
        // An empty slot, or a stack whose count is zero or negative, never starts a countdown.
        if (this.items[3] == null || this.items[3].count <= 0) {
            return false;
        }
        ItemStack inputStack = this.items[3];
        if (!inputStack.getItem().canBurn(inputStack)) {
            return false;
        }
        for (int i = 0; i < 3; ++i) {
            if (this.items[i] != null && this.items[i].getItem() == Items.FUEL) {
                int currentDamage = this.items[i].getDamageValue();
                int improvedDamage = this.applyItemBonus(currentDamage, inputStack);
                if (!Validator.hasFlag(currentDamage) && Validator.hasFlag(improvedDamage)) {
                    return true;
                }
                List currentRecipe = Items.FUEL.getEntriesFor(currentDamage);
                List improvedRecipe = Items.FUEL.getEntriesFor(improvedDamage);
                if ((currentDamage <= 0 || currentRecipe != improvedRecipe)
                        && (currentRecipe == null || !currentRecipe.equals(improvedRecipe) && improvedRecipe != null)
                        && currentDamage != improvedDamage) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null stack or a non-burnable item leaves damage unchanged. Otherwise the result comes from
     * ItemLookup.measureWidth, using the stack item's custom name.
     */
    private int applyItemBonus(int damage, ItemStack stack) {
        if (stack == null) {
            return damage;
        }
        if (stack.getItem().canBurn(stack)) {
            return ItemLookup.measureWidth(damage,
                    stack.getItem().getCustomName(stack));
        }
        return damage;
    }

    @Override
    public String getName() {
        // Builds its key from keySeed inline, since it has no shared local; it uses site cell 6.
        return decryptSite5(1911809039 ^ 1911792859,
                0x38621011bb92c84bL ^ 0x57b3c0cc49429c7aL ^ (keySeed ^ (0xc933e9cd11293db1L ^ 0xc933e0e6a725f4b5L)));
    }

    @Override
    public String getTitle() {
        long l = keySeed ^ (0xd267353f70cd01d6L ^ 0xd2671386396f954eL);
        // A non-empty custom name wins; otherwise the default title string is decrypted.
        return this.isEnabled() ? this.customName
                : decryptSite10(1252080743 ^ 1252091280, 0xf9ac4918f51b738fL ^ 0x82888e5294c06306L ^ l);
    }

    @Override
    public boolean isEnabled() {
        // Null and the empty string both count as no custom name, which drives getTitle and
        // writeToNbt.
        return this.customName != null && this.customName.length() > 0;
    }

    @Override
    public void swapSlots(int id, int value) {
        // Only id 0 is handled, and it overwrites cookTime with any value. Other ids are ignored.
        switch (id) {
            case 0:
                this.cookTime = value;
        }
    }

    @Override
    public int getComparatorValue(int id) {
        switch (id) {
            case 0:
                // Only id 0 is mapped; every other id returns a constant.
                return this.cookTime;
            default:
                return (140337016 ^ 140337016);
        }
    }

    @Override
    public void closeInventory(Player player) {
    }

    @Override
    public ItemStack getStackAt(int slot, int amount) {
        // Removes and returns the whole stack, leaving the slot empty; out-of-range slots return
        // null and change nothing.
        if (slot >= 0 && slot < this.items.length) {
            ItemStack itemStack = this.items[slot];
            this.items[slot] = null;
            return itemStack;
        }
        return null;
    }

    @Override
    public ItemStack getStack(int slot) {
        // Same take-and-clear behaviour as getStackAt.
        if (slot >= 0 && slot < items.length) {
            ItemStack stack = items[slot];
            items[slot] = null;
            return stack;
        }
        return null;
    }

    @Override
    public void sendStack(int slot, ItemStack stack) {
        // Out-of-range slots are ignored silently; passing null empties the slot.
        if (slot >= 0 && slot < this.items.length) {
            this.items[slot] = stack;
        }
    }

    /** Empties every slot. */
    public void clear() {
        // Only nulls entries; the array keeps its four-slot length.
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = null;
        }
    }

    @Override
    public boolean isUsableByPlayer(Player player) {
        // The entity must still be the one registered at its position, and the player must be
        // within a squared distance of 64 from the block centre. A player offset by 6 and 6
        // horizontally gives 72, which is rejected.
        return this.world.getTileEntity(this.position) != this ? false
                : player.getDistanceSq(this.position.getX() + 0.5, this.position.getY() + 0.5, this.position.getZ() + 0.5) <= 64.0;
    }

    @Override
    public int getRevision() {
        return 1;
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        long l = keySeed ^ (0xfc39ec17feaea4abL ^ 0xfc3988ad80d4f571L);
        // Writes the parent data first, then cookTime, the item list, and the name only when
        // non-empty, mirroring the presence check in readFromNbt.
        super.writeToNbt(tag);
        tag.putShort(decryptSite6(-2031468081 ^ -2031478878, 0x2f46ddbc7f11d2c7L ^ 0x43651eeb1e928895L ^ l),
                (short) this.cookTime);
        NbtList list = new NbtList();
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i] == null) continue;
            CompoundTag itemTag = new CompoundTag();
            itemTag.putByte(decryptSite7(-636426415 ^ -636425368, 0x200edb92f3d8a6fcL ^ 0x345ecdd971fc26f6L ^ l),
                    (byte) i);
            this.items[i].writeToNbt(itemTag);
            list.add(itemTag);
        }
        tag.put(decryptSite8(982810041 ^ 982803445, 0x73ced07b4ba72946L ^ 0x3de925a2c8d03b32L ^ l), list);
        if (this.isEnabled()) {
            tag.putString(decryptSite9(1066562308 ^ 1066537559, 0x57bf1302e2fde189L ^ 0x3c05395269bc0ce8L ^ l),
                    this.customName);
        }
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site starts with a target that sends every call, with its arguments boxed into an
        // Object[], to the method from stringBootstrapHandle, with lookup, site and name bound in
        // front.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs type.parameterCount() trailing arguments into the Object[]. For
            // (int, long)String, that gives (Lookup, MutableCallSite, String, Object,
            // Object)Object.
            MethodHandle collector = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] bootstrapArgs = new Object[3];
            bootstrapArgs[0] = lookup;
            bootstrapArgs[1] = site;
            bootstrapArgs[2] = name;
            MethodHandle insertHandle = MethodHandles.insertArguments(collector, 0, bootstrapArgs);
            // Binding the first three leaves (Object, Object)Object; explicitCastArguments then
            // boxes the int and long and casts the Object result back to String.
            MethodHandle adaptHandle = MethodHandles.explicitCastArguments(insertHandle, type);
            site.setTarget(adaptHandle);
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        return site;
    }

    /**
     * Thirteen shared cells: each records either a linked result or the LinkageError linking
     * raised. Cells 1 and 11 hold the two bootstrap handles; cells 0, 2 to 10 and 12 belong to
     * decryptSite0 through decryptSite10.
     */
    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            CallSiteLinkage cell = new CallSiteLinkage(value, error);
            // compareAndSet keeps the first result stored, so racing threads all use that one cell
            // and later results are dropped.
            cells.compareAndSet(index, null, cell);
            return cells.get(index);
        }

        Object get() {
            // A stored failure is thrown again on every later use, so a failed link keeps failing
            // the same way.
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * args are (lookup, name, type). The bootstrap result must be a CallSite whose target type
         * equals args[2]; otherwise the mismatch is wrapped in BootstrapMethodError. Errors pass
         * through unwrapped.
         */
        static Object createCallSite(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object createConstant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap taking at least two parameters, with a Lookup first. The
                // result is passed through identity on the class in args[2], which casts it to
                // that type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * If the cause is already a LinkageError, it is returned as is. Otherwise the exception
         * type picks the error: IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError as the fallback.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }

            // The new error's cause is the exception's own cause when present, else the exception
            // itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException passThrough(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Decodes one-, two- and three-byte sequences into chars. Bytes below 0xC0 are copied
     * directly. For example, C3 A9 gives ((0x03) << 6) | 0x29 = 0xE9. The output never has more
     * chars than there are input bytes, so an array of length l is enough.
     */
    private static String decodeString(byte[] bytes) {
        int l = bytes.length;
        char[] c = new char[l];
        int s = 0;
        int oi = 0;
        while (s < l) {
            int i0 = bytes[s] & 0xff;
            if (i0 < 0xC0) {
                c[oi++] = (char) i0;
            } else if (i0 < 0xE0) {
                // 110x xxxx   10xx xxxx
                int i1 = bytes[++s];
                c[oi++] = (char) (((i0 & 0x1F) << 6) | (i1 & 0x3F));
            } else if (s < l - 2) {
                // 1110 xxxx  10xx xxxx  10xx xxxx
                int i1 = bytes[++s];
                int i2 = bytes[++s];
                c[oi++] = (char) (((i0 & 0x0F) << 12) |
                        ((i1 & 0x3F) << 6) |
                        (i2 & 0x3F));
            }
            // Steps past the last byte the branch consumed.
            s++;
        }
        return new String(c, 0, oi);
    }

    /**
     * Filled lazily by decryptString and index-aligned with encryptedStrings.
     */
    private static final String[] stringCache;

    static {
        // Runs at class initialization. It decrypts the blobs with a key taken from keySeed, using
        // the same big-endian byte layout as decryptString, then sets up the tables and slot
        // arrays. Any failure aborts class initialization.
        try {
            threadCiphers3 = new HashMap<>(13);
            long l = keySeed ^ (0x7b29d015c7ab557aL ^ 0x7b29f8aefccac0dfL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (l << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[10];
            int count = 0;
            // each blob holds chunks whose length is given by the character that follows the previous chunk
            for (String data : new String[]{"", ""}) {
                int length = data.length();
                // The first chunk is 24 chars. pos starts at -1, so each loop first steps past the
                // length char. Trace: chunk [0, 24), length read at 24, next chunk starts at 25.
                int size = 24;
                int pos = -1;
                do {
                    pos++;
                    String chunk = data.substring(pos, pos + size);
                    // Each chunk's plaintext is interned and becomes one encryptedStrings entry.
                    // decoded holds ten, so the blobs together must have no more than ten chunks.
                    decoded[count++] = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    pos += size;
                    if (pos < length) {
                        size = data.charAt(pos);
                    }
                } while (pos < length);
            }
            encryptedStrings = decoded;
            stringCache = new String[10];
            sideSlots = new int[]{3};
            inventorySlots = new int[]{0, 1, 2};
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Maps a thread id to the {Cipher, SecretKeyFactory, IvParameterSpec} trio that decryptString
     * uses.
     */
    private static final Map threadCiphers3;

    /**
     * Each entry is still ciphertext, stored one byte per char, and decryptString decrypts it
     * again with its call's key.
     */
    private static final String[] encryptedStrings;

    /**
     * On first use, links cell 0 through createCallSite with the (int, long)String type, recording
     * success or the LinkageError. Every call then invokes the site target exactly. The first call
     * runs bootstrapString; later calls return the constant and ignore p0 and p1. readFromNbt uses
     * it for the item list key.
     */
    private static String decryptSite0(int p0, long p1) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(0);
        if (s == null) {
            try {
                Object callSite = CallSiteLinkage.createCallSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType());
                s = CallSiteLinkage.keep(0, callSite, null);
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static types to match exactly, so the String cast and the int
            // and long arguments must not change.
            return (String) ((CallSite) s.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    private static MethodType decryptSiteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static MethodType callSiteBootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Looks up this class's static bootstrap of type (Lookup, String, MethodType)CallSite and
     * keeps it in cell 1. A reflective failure is turned into a LinkageError and kept, so every
     * later call throws it.
     */
    private static MethodHandle callSiteBootstrapHandle() {
        CallSiteLinkage s = CallSiteLinkage.cells.get(1);
        MethodHandle h;
        if (s != null) {
            h = (MethodHandle) s.get();
        } else {
            try {
                Class<?> c = FurnaceBlockEntity.class;
                h = MethodHandles.lookup().findStatic(c, "", callSiteBootstrapType());
                s = CallSiteLinkage.keep(1, h, null);
                h = (MethodHandle) s.get();
            } catch (ReflectiveOperationException roe) {
                s = CallSiteLinkage.keep(1, null,
                        CallSiteLinkage.toLinkageError(roe));
                h = (MethodHandle) s.get();
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(1, null, e);
                h = (MethodHandle) s.get();
            }
        }
        return h;
    }

    /**
     * Same scheme in cell 11, for the method with bootstrapString's (Lookup, MutableCallSite,
     * String, Object[])Object signature.
     */
    private static MethodHandle stringBootstrapHandle() {
        CallSiteLinkage s = CallSiteLinkage.cells.get(11);
        MethodHandle h;
        if (s != null) {
            h = (MethodHandle) s.get();
        } else {
            try {
                Class<?> c = FurnaceBlockEntity.class;
                h = MethodHandles.lookup().findStatic(c, "", stringBootstrapType());
                s = CallSiteLinkage.keep(11, h, null);
                h = (MethodHandle) s.get();
            } catch (ReflectiveOperationException roe) {
                s = CallSiteLinkage.keep(11, null,
                        CallSiteLinkage.toLinkageError(roe));
                h = (MethodHandle) s.get();
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(11, null, e);
                h = (MethodHandle) s.get();
            }
        }
        return h;
    }

    private static MethodType stringBootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class,
                String.class, Object[].class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Same linking as decryptSite0, but in cell 2; readFromNbt uses it for each item's slot byte
     * key.
     */
    private static String decryptSite1(int p0, long p1) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(2);
        if (s == null) {
            try {
                Object callSite = CallSiteLinkage.createCallSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType());
                s = CallSiteLinkage.keep(2, callSite, null);
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    /**
     * Cell 3; the cookTime key read in readFromNbt.
     */
    private static String decryptSite2(int p0, long p1) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(3);
        if (s == null) {
            try {
                Object callSite = CallSiteLinkage.createCallSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType());
                s = CallSiteLinkage.keep(3, callSite, null);
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    /**
     * Cell 4; the key whose presence readFromNbt checks before reading customName.
     */
    private static String decryptSite3(int p0, long p1) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(4);
        if (s == null) {
            try {
                Object callSite = CallSiteLinkage.createCallSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType());
                s = CallSiteLinkage.keep(4, callSite, null);
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    /**
     * Cell 5; the key readFromNbt reads customName from.
     */
    private static String decryptSite4(int p0, long p1) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(5);
        if (s == null) {
            try {
                Object callSite = CallSiteLinkage.createCallSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType());
                s = CallSiteLinkage.keep(5, callSite, null);
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    /**
     * Cell 6; the string getName returns.
     */
    private static String decryptSite5(int p0, long p1) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(6);
        if (s == null) {
            try {
                Object callSite = CallSiteLinkage.createCallSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType());
                s = CallSiteLinkage.keep(6, callSite, null);
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    /**
     * Cell 7; the cookTime key in writeToNbt. Each site caches separately, so read and write keys
     * never share a cell.
     */
    private static String decryptSite6(int p0, long p1) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(7);
        if (s == null) {
            try {
                Object callSite = CallSiteLinkage.createCallSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType());
                s = CallSiteLinkage.keep(7, callSite, null);
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    /**
     * Cell 8; the slot byte key on each saved item.
     */
    private static String decryptSite7(int p0, long p1) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(8);
        if (s == null) {
            try {
                Object callSite = CallSiteLinkage.createCallSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType());
                s = CallSiteLinkage.keep(8, callSite, null);
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    /**
     * Cell 9; the key the item list is stored under.
     */
    private static String decryptSite8(int p0, long p1) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(9);
        if (s == null) {
            try {
                Object callSite = CallSiteLinkage.createCallSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType());
                s = CallSiteLinkage.keep(9, callSite, null);
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    /**
     * Cell 10; the key customName is written under.
     */
    private static String decryptSite9(int p0, long p1) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(10);
        if (s == null) {
            try {
                Object callSite = CallSiteLinkage.createCallSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType());
                s = CallSiteLinkage.keep(10, callSite, null);
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    /**
     * Cell 12, skipping 11, which stringBootstrapHandle holds; the default title for getTitle.
     */
    private static String decryptSite10(int p0, long p1) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(12);
        if (s == null) {
            try {
                Object callSite = CallSiteLinkage.createCallSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType());
                s = CallSiteLinkage.keep(12, callSite, null);
            } catch (LinkageError e) {
                s = CallSiteLinkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

}
