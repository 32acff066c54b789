/*
 * Scatters the contents of a container into a world as spawned entities, either at a block
 * position or at an entity's position. Both public overloads unpack coordinates and pass them to
 * the private loop, which hands each non-null slot to dropStack. dropStack breaks the stack into
 * pieces of random size and spawns each piece with random motion. All randomness comes from one
 * shared static Random.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class PanelLogic {
	private static final long keySeed = Bootstrap3.create(0xa3982da7729ad342L ^ 0xb6c192e2325477c9L, 0xa7c18da48aab5a92L ^ 0x1ade789716a46bb9L,
			MethodHandles.lookup().lookupClass()).scale(0xab3cb2f1586c9d4dL ^ 0xab3c6bb16aef6223L);

	private static final Random random = new Random();

	private static void dropStack(World g, double x, double y, double z, ItemStack items) {
		// Each offset falls in [0.1, 0.9), and it is drawn once per stack, so all pieces of one
		// stack start from the same point.
		float f = PanelLogic.random.nextFloat() * 0.8F + 0.1F;
		float f1 = PanelLogic.random.nextFloat() * 0.8F + 0.1F;
		float f2 = PanelLogic.random.nextFloat() * 0.8F + 0.1F;

		// Split the stack into random-sized pieces until it is empty
		while (items.count > 0) {
			int i = PanelLogic.random.nextInt(0x43bf5571 ^ 0x43bf5564) + (0x42920538 ^ 0x42920532);

			// The last piece is trimmed so that no more than the remaining count is taken.
			if (i > items.count) {
				i = items.count;
			}

			items.count -= i;
			Creeper entityitem = new Creeper(g, x + f, y + f1, z + f2,
					new ItemStack(items.getItem(), i, items.getDamage()));

			if (items.hasTag()) {
				entityitem.getStack().setTag((CompoundTag) items.getTag().copy());
			}

			float f3 = 0.05F;
			entityitem.motionX = PanelLogic.random.nextGaussian() * f3;
			// Each axis gets a small Gaussian spread scaled by f3, and Y also gets a fixed upward
			// push.
			entityitem.motionY = PanelLogic.random.nextGaussian() * f3 + 0.20000000298023224D;
			entityitem.motionZ = PanelLogic.random.nextGaussian() * f3;
			g.spawnEntity(entityitem);
		}
	}

	public static void dropInventory(World g, BlockPos pos, ItemContainer inventory) {
		PanelLogic.dropInventory(g, pos.getX(), pos.getY(), pos.getZ(), inventory);
	}

	private static void dropInventory(World g, double x, double y, double z, ItemContainer inventory) {
		for (int i = 0x5b69bc8a ^ 0x5b69bc8a; i < inventory.getSize(); ++i) {
			ItemStack itemstack = inventory.getSlot(i);

			// Null slots are skipped, while non-null ones are emptied by dropStack.
			if (itemstack != null) {
				PanelLogic.dropStack(g, x, y, z, itemstack);
			}
		}
	}

	public static void dropInventory(World g, Entity2 ent, ItemContainer inventory) {
		PanelLogic.dropInventory(g, ent.posX, ent.posY, ent.posZ, inventory);
	}
}
