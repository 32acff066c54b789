/*
 * Looks at nearby EntityVillager creatures and, when armed at start, gives away food ten ticks
 * later. start decides whether the cooldown2 countdown runs. tick decrements it, and on reaching
 * zero it takes part of one food or wheat stack from the creature's slots. It then spawns a
 * Creeper entity carrying that stack, moving in the direction the creature faces.
 */
package app.strings;

public class ItemDropGoal extends TargetGoalBase {

    private EntityVillager creature;
    private int cooldown2;

    public ItemDropGoal(final EntityVillager entityLiving) {
        // The search range is 3 and the chance to search on each findTarget call is 0.02.
        super(entityLiving, EntityVillager.class, 3.0f, 0.02F);
        this.creature = entityLiving;
    }

    @Override
    public void start() {
        super.start();
        // The drop is armed only when this creature is trading and the target is a breedable
        // EntityVillager; otherwise cooldown2 stays 0 and tick never drops.
        if (creature.isTrading() && super.target instanceof EntityVillager && ((EntityVillager)super.target).canBreed()) {
            cooldown2 = 10;
        } else {
            cooldown2 = 0;
        }
    }

    @Override
    public void tick() {
        super.tick();
        // A cooldown2 of 0 means disarmed. Otherwise it is decremented, and the drop happens only
        // on the tick it reaches 0: set to 10, the tenth tick drops, and later ticks return
        // because it stays 0.
        if(cooldown2 <= 0 || --cooldown2 != 0) {
            return;
        }
        ItemContainer ic = this.creature.getItemSlots();
        for (int n = 0; n < ic.getSize(); ++n) {
            ItemStack ish = null;
            final ItemStack stack2 = ic.getSlot(n);
            if (stack2 != null) {
                final Item item = stack2.getItem();
                if (item == Items.BREAD || item == Items.POTATO || item == Items.CARROT) {
                    // Food stacks of 3 or fewer are kept whole; for example, 7 bread gives away 3
                    // and keeps 4.
                    if (stack2.count > 3) {
                        final int amount = stack2.count / 2;
                        stack2.count -= amount;
                        ish = new ItemStack(item, amount, stack2.getDamage());
                    }
                } else if (item == Items.WHEAT && stack2.count > 5) {
                    // every three units are handed over as one BREAD
                    final int amount = stack2.count / 2 / 3;
                    // For example, 14 wheat gives 14/2/3 = 2 bread, removing 6 wheat and leaving
                    // 8.
                    stack2.count -= amount * 3;
                    ish = new ItemStack(Items.BREAD, amount, 0);
                }
                // A slot whose stack has no items left is emptied.
                if (stack2.count <= 0) {
                    ic.sendStack(n, null);
                }
            }
            if (ish == null) {
                continue;
            }
            // The stack starts from 0.3 below the creature's eye level.
            final double p = this.creature.posY - 0.30000001192092896 + this.creature.getEyeHeight();
            final float speed = 0.3f;
            final float PI = 3.1415927f;
            final Creeper itm = new Creeper(this.creature.world, this.creature.posX, p, this.creature.posZ, ish);
            // Yaw and pitch are in degrees and are converted to radians. The sine and cosine terms
            // give the facing direction, scaled by speed, and the extra 0.1 on Y lifts the stack
            // upward.
            itm.motionX = -MathHelper.fastSin(this.creature.yaw / 180.0f * PI) * MathHelper.fastCos(this.creature.pitch / 180.0f * PI) * speed;
            itm.motionZ = MathHelper.fastCos(this.creature.yaw / 180.0f * PI) * MathHelper.fastCos(this.creature.pitch / 180.0f * PI) * speed;
            itm.motionY = -MathHelper.fastSin(this.creature.pitch / 180.0f * PI) * speed + 0.1f;
            itm.clearCharge();
            this.creature.world.spawnEntity(itm);
            // only one stack is handed over per tick
            break;
        }
    }
}
