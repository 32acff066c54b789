/*
 * Beacon logic behind a hopper-named class. Each updateTick recounts the mineral pyramid below,
 * and on the server, when there is at least one level and a primary effect, it gives effects to
 * nearby players. It has one payment slot that accepts four item kinds. Three integer fields,
 * levels, primary and secondary effect, are read and set by id 0 to 2 through getComparatorValue
 * and swapSlots, and the same three are saved to and loaded from NBT. The payment and the custom
 * name are not saved there.
 */
package app.strings;

import java.util.List;

/**
 * The beacon's tile entity: counts the levels of the pyramid under it, gives the chosen effects to the players in
 * reach and holds the one payment slot.
 */
public class HopperTileEntity extends TileEntity implements ItemContainer {
    private int levels;
    private int primaryEffect;
    private int secondaryEffect;
    private ItemStack payment;
    private String customName;

    /** Counts the pyramid and, on the server, hands out the effects. */
    public void updateTick() {
        if (this.world == null) {
            return;
        }
        // Recounted on the client too, so a client-side copy keeps a level count even though only
        // the server hands out effects.
        this.levels = this.countLevels();
        if (!this.world.isRemote && this.levels > 0 && this.primaryEffect > 0) {
            this.addEffectsToPlayers();
        }
    }

    private int countLevels() {
        int x = this.position.getX();
        int y = this.position.getY();
        int z = this.position.getZ();
        // A beacon that cannot see the sky has no levels at all.
        if (!this.world.canSeeSky(this.position.up())) {
            return 0;
        }
        int level = 0;
        // Layer i is a square of (2i+1)×(2i+1) blocks, i below the beacon, and level becomes i
        // only once that layer is complete. For example, full layers 1 and 2 with a dirt block in
        // layer 3 give 2. Counting stops at 4 layers or at y 0.
        for (int i = 1; i <= 4 && y - i >= 0; level = i++) {
            for (int dx = x - i; dx <= x + i; ++dx) {
                for (int dz = z - i; dz <= z + i; ++dz) {
                    Block block = this.world.getBlockState(new BlockPos(dx, y - i, dz)).getBlock();
                    if (block != Blocks.emeraldBlock && block != Blocks.goldBlock && block != Blocks.diamondBlock && block != Blocks.ironBlock) {
                        return level;
                    }
                }
            }
        }
        return level;
    }

    private void addEffectsToPlayers() {
        // For 4 levels: range 50 blocks and duration (9+8)*20 = 340 ticks.
        double range = this.levels * 10 + 10;
        // Amplifier 1 needs all four levels and the same effect chosen twice.
        int amplifier = this.levels >= 4 && this.primaryEffect == this.secondaryEffect ? 1 : 0;
        int duration = (9 + this.levels * 2) * 20;
        int x = this.position.getX();
        int y = this.position.getY();
        int z = this.position.getZ();
        // The beacon's one-block box is widened by the range, and addCoord adds 256 on the y axis.
        BoundingBox box = new BoundingBox(x, y, z, x + 1, y + 1, z + 1).expand(range, range, range).addCoord(0.0D, 256.0D, 0.0D);
        List players = this.world.getEntitiesOfType(Player.class, box);
        for (Object player : players) {
            ((Player) player).addEffect(new ListItem(this.primaryEffect, duration, amplifier, true, true));
            // A different, positive secondary effect is added at level 4 only, always at amplifier
            // 0.
            if (this.levels >= 4 && this.primaryEffect != this.secondaryEffect && this.secondaryEffect > 0) {
                ((Player) player).addEffect(new ListItem(this.secondaryEffect, duration, 0, true, true));
            }
        }
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        super.readFromNbt(tag);
        this.primaryEffect = tag.getInt("Primary");
        this.secondaryEffect = tag.getInt("Secondary");
        this.levels = tag.getInt("Levels");
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        super.writeToNbt(tag);
        tag.setInt("Primary", this.primaryEffect);
        tag.setInt("Secondary", this.secondaryEffect);
        tag.setInt("Levels", this.levels);
    }

    @Override
    public Node getSettings() {
        return new TextMessage(this.getTitle());
    }

    @Override
    public String getTitle() {
        // A custom name is shown only when it is non-empty. Otherwise the translation key is
        // returned.
        return this.isEnabled() ? this.customName : "container.beacon";
    }

    @Override
    public boolean isEnabled() {
        return this.customName != null && this.customName.length() > 0;
    }

    /** Only the payment items go into the slot. */
    @Override
    public boolean setStack(int slot, ItemStack stack) {
        Item item = stack == null ? null : stack.getItem();
        // Reports whether the stack may go in the slot, with no store. A null stack gives false.
        return item == Items.emerald || item == Items.diamond || item == Items.goldIngot || item == Items.ironIngot;
    }

    @Override
    public void sendStack(int slot, ItemStack stack) {
        if (slot == 0) {
            this.payment = stack;
        }
    }

    @Override
    public void closeInventory(Player player) {
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public boolean isUsableByPlayer(Player player) {
        // The player must be within 8 blocks (64 is 8 squared) of the block's centre, and this
        // must still be the tile entity at its position.
        return this.world.getTileEntity(this.position) == this
                && player.getDistanceSq(this.position.getX() + 0.5D, this.position.getY() + 0.5D, this.position.getZ() + 0.5D) <= 64.0D;
    }

    /** The fields that the container screen shows: levels, primary and secondary effect. */
    @Override
    public int getSlotCount() {
        return 3;
    }

    @Override
    public ItemStack getStackAt(int slot, int amount) {
        if (slot != 0 || this.payment == null) {
            return null;
        }
        // Asking for the whole count or more empties the slot and hands over the stored stack
        // itself.
        if (amount >= this.payment.count) {
            ItemStack stack = this.payment;
            this.payment = null;
            return stack;
        }
        return this.payment.splitStack(amount);
    }

    @Override
    public void openInventory(Player player) {
    }

    @Override
    public ItemStack getStack(int slot) {
        // Hands over the whole stack in slot 0 and empties the slot.
        ItemStack stack = slot == 0 ? this.payment : null;
        if (slot == 0) {
            this.payment = null;
        }
        return stack;
    }

    /** Sets field id (see getComparatorValue) to value. */
    @Override
    public void swapSlots(int id, int value) {
        if (id == 0) {
            this.levels = value;
        } else if (id == 1) {
            this.primaryEffect = value;
        } else if (id == 2) {
            this.secondaryEffect = value;
        }
    }

    @Override
    public ItemStack getSlot(int slot) {
        return slot == 0 ? this.payment : null;
    }

    @Override
    public int getComparatorValue(int id) {
        return id == 0 ? this.levels : id == 1 ? this.primaryEffect : id == 2 ? this.secondaryEffect : 0;
    }

    @Override
    public int getRevision() {
        return 1;
    }
}
