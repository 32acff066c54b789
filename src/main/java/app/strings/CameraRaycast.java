/*
 * When the item is used, casts a ray 5 units from the player's eye along the view direction and,
 * if it strikes a block, tries to place a Boat entity on top of that block. Placement stops early
 * when nothing is hit, when a pickable entity's enlarged box contains the eye, when the hit is not
 * a block, or when the new boat would collide with something. The boat is spawned only when the
 * world is not remote, and the stack loses one item unless the player is in creative mode.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class CameraRaycast
extends Item {
    private static final long KEY = Bootstrap3.create(0xc3d30aba300f543bL, 0x579b351ef287e225L, MethodHandles.lookup().lookupClass()).scale(0x84a2b304d4d6L);
    public static boolean assertionsDisabled;

    public CameraRaycast() {
        this.maxStackSize = 1;
        this.setOwner(CreativeTab.NINTH);
    }

    /**
     * Returns its argument unchanged, so each catch block rethrows the same exception it caught.
     */
    private static PayloadException unwrapException(PayloadException exception) {
        return exception;
    }

    @Override
    public ItemStack onAdded(ItemStack stack, World world, Player player) {
        try {
            // With f at 1.0 each interpolation gives the current value, since prev + (cur - prev)
            // * 1 = cur.
            float f = 1.0f;
            float pitch = player.prevPitch + (player.pitch - player.prevPitch) * f;
            float yaw = player.prevYaw + (player.yaw - player.prevYaw) * f;
            double x = player.prevPosX + (player.posX - player.prevPosX) * (double)f;
            double y = player.prevPosY + (player.posY - player.prevPosY) * (double)f + (double)player.getEyeHeight();
            double z = player.prevPosZ + (player.posZ - player.prevPosZ) * (double)f;
            Vector3 eye = new Vector3(x, y, z);
            // 0.017453292 converts degrees to radians. With yaw 0 and pitch 0: yawCos = cos(-π) =
            // -1, yawSin = 0 and pitchCos = -1, so dirX = 0 and dirZ = 1, a look straight along
            // +Z.
            float yawCos = MathHelper.fastCos(-yaw * 0.017453292f - 3.1415927f);
            float yawSin = MathHelper.fastSin(-yaw * 0.017453292f - 3.1415927f);
            float pitchCos = -MathHelper.fastCos(-pitch * 0.017453292f);
            float pitchSin = MathHelper.fastSin(-pitch * 0.017453292f);
            float dirX = yawSin * pitchCos;
            float dirZ = yawCos * pitchCos;
            double reach = 5.0;
            // The end point lies reach (5) units from the eye along the unit direction.
            Vector3 end = eye.offset((double)dirX * reach, (double)pitchSin * reach, (double)dirZ * reach);
            Context hit = world.rayTraceBlocks(eye, end, true);
            if (hit == null) {
                return stack;
            }
            Vector3 look = player.getLook(f);
            boolean blocked = false;
            float margin = 1.0f;
            // The search box is the player's box stretched along the look vector by the reach and
            // then grown by margin on every side.
            List<Entity2> list = world.getEntitiesInBox(player, player.getBoundingBox().expand(look.x * reach, look.y * reach, look.z * reach).inflate(margin, margin, margin));
            int index = 0;
            // an entity whose pick box contains the eye position blocks the placement
            while (index < list.size()) {
                Entity2 entity = list.get(index);
                boolean pickable = entity.canBeCollidedWith();
                if (assertionsDisabled) {
                    throw null;
                }
                if (pickable) {
                    float radius = entity.getCollisionBorderSize();
                    if (entity.getBoundingBox().inflate(radius, radius, radius).contains(eye)) {
                        blocked = true;
                    }
                }
                ++index;
            }
            if (blocked) {
                return stack;
            }
            // Only a block hit can place the boat.
            if (hit.mode != Context.Mode.BLOCK) {
                return stack;
            }
            if (assertionsDisabled) {
                throw null;
            }
            BlockPos pos = hit.getResolver();
            // A hit on Blocks.targetBlock moves the position one step down before the boat is
            // placed.
            if (world.getBlockState(pos).getFactory() == Blocks.targetBlock) {
                pos = pos.stepDown();
            }
            // Adding 0.5 centres the boat on the block in X and Z, and adding 1.0 puts it on the
            // block's top face.
            Boat boat = new Boat(world, (float)pos.getX() + 0.5f, (float)pos.getY() + 1.0f, (float)pos.getZ() + 0.5f);
            // The player's yaw is snapped to a quarter turn. For yaw 100: 100*4/360 + 0.5 = 1.61,
            // which floors to 1, and (1 - 1) * 90 = 0.
            boat.yaw = ((MathHelper.floorDouble(player.yaw * 4.0f / 360.0f + 0.5) & 3) - 1) * 90;
            // The box is shrunk by 0.1 so that merely touching neighbouring blocks does not count
            // as a collision.
            boolean noCollision = world.getCollisions(boat, boat.getBoundingBox().inflate(-0.1, -0.1, -0.1)).isEmpty();
            // A collision cancels the placement, the boat is added only on the server, and
            // creative players keep the item.
            if (!noCollision) {
                return stack;
            }
            if (!world.isRemote) {
                world.spawnEntity(boat);
            }
            if (!player.abilities.creative) {
                stack.count += -1;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // The stat is looked up by this item's id in Registry.blockRow.
            player.addStat(Registry.blockRow[Item.idOf(this)]);
            return stack;
        }
        catch (PayloadException payloadException) {
            throw CameraRaycast.unwrapException(payloadException);
        }
    }
}
