/*
 * Describes an entity spawn with a type byte, a fixed-point position, angles in 256ths of a turn
 * and an optional velocity. The entity constructor converts positions to 1/32 units and angles to
 * byte steps, and clamps and scales motion only when count is above zero. writeFrame and readFrame
 * use the same field order, and both handle the three motion shorts only for a positive count.
 * Setters let a caller adjust position, motion and count after construction.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class SpawnEntityPacket implements Packet {
	private int yaw;
	private int pitch;
	private int entityId;
	private int type;
	private int count;
	private int x;
	private int y;
	private int z;
	private int motionX;
	private int motionY;
	private int motionZ;
	public static boolean guard;
	private static final long key = Bootstrap3
			.create(0xf1c98e329f788c24L ^ 0x1369b3f3c352d8ebL, 0x4f8bc16bf5219f62L ^ 0x8c490d17b8fd33a7L, MethodHandles.lookup().lookupClass())
			.scale(0xf2021fc158eb1a0fL ^ 0xf202a4481cbb87bcL);

	public SpawnEntityPacket() {
	}

	public int getEntityId() {
		return entityId;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public SpawnEntityPacket(Entity2 entity, int type) {
		// Defaults count to zero, so no motion is computed or sent.
		this(entity, type, 0);
	}

	public SpawnEntityPacket(Entity2 entity, int type, int count) {
		long cipher = key ^ (0xd79ff8c80b16d696L ^ 0xd79ffee3f537f9afL);

		entityId = entity.getEntityId();
		// Positions become fixed point in 1/32 units, rounded down: 10.5 gives 336 and -0.1 gives
		// -4.
		x = MathHelper.floorDouble(entity.posX * 32.0D);
		y = MathHelper.floorDouble(entity.posY * 32.0D);
		z = MathHelper.floorDouble(entity.posZ * 32.0D);
		// Angles map 360 degrees onto 256 steps: 90 gives 64 and -90 gives -64.
		yaw = MathHelper.floor(entity.yaw * 256.0F / 360.0F);
		pitch = MathHelper.floor(entity.pitch * 256.0F / 360.0F);
		this.type = type;
		this.count = count;
		// With a count of zero or less, the motion fields stay 0 and are never written.
		if (count > 0) {
			double d0 = entity.motionX;
			double d1 = entity.motionY;
			double d2 = entity.motionZ;
			double d3 = 3.9D;

			// Velocity is clamped to [-3.9, 3.9].
			if (d0 < -d3) {
				if (guard) {
					throw null;
				}
				d0 = -d3;
			}
			if (d1 < -d3) {
				if (guard) {
					throw null;
				}
				d1 = -d3;
			}
			if (d2 < -d3) {
				if (guard) {
					throw null;
				}
				d2 = -d3;
			}
			if (d0 > d3) {
				if (guard) {
					throw null;
				}
				d0 = d3;
			}
			if (d1 > d3) {
				if (guard) {
					throw null;
				}
				d1 = d3;
			}
			if (guard) {
				throw null;
			}
			if (d2 > d3) {
				d2 = d3;
			}

			// Scaling by 8000 puts the clamped range at plus or minus 31200, so each value fits in
			// the short that writeFrame sends.
			motionX = (int)(d0 * 8000.0D);
			motionY = (int)(d1 * 8000.0D);
			motionZ = (int)(d2 * 8000.0D);
		}
	}

	public int getYaw() {
		return yaw;
	}

	public int getPitch() {
		return pitch;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	public int getMotionX() {
		return motionX;
	}

	public void setMotionX(int motionX) {
		this.motionX = motionX;
	}

	public int getMotionY() {
		return motionY;
	}

	public void setMotionY(int motionY) {
		this.motionY = motionY;
	}

	public int getMotionZ() {
		return motionZ;
	}

	public void setMotionZ(int motionZ) {
		this.motionZ = motionZ;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void accept(ClientPacketHandler2 handler) {
		handler.visit(this);
	}

	@Override
	public void writeFrame(ProtocolByteBuf buf) throws IOException {
		long cipher = key ^ (0x94a90af9786da4beL ^ 0x94a97941b32bae2bL);

		buf.writeVarInt(entityId);
		buf.writeByte(type);
		buf.writeInt(x);
		buf.writeInt(y);
		buf.writeInt(z);
		buf.writeByte(yaw);
		buf.writeByte(pitch);
		// count is always sent as a full int, and its sign decides whether the motion shorts
		// follow; readFrame applies the same test so both sides stay aligned.
		buf.writeInt(count);
		if (count > 0) {
			buf.writeShort(motionX);
			buf.writeShort(motionY);
			buf.writeShort(motionZ);
			if (guard) {
				throw null;
			}
		}
	}

	@Override
	public void readFrame(ProtocolByteBuf buf) throws IOException {
		long cipher = key ^ (0x7cdd0d883da62c8aL ^ 0x7cdd172892aa341cL);
		entityId = buf.readVarInt();
		type = buf.readByte();
		x = buf.readInt();
		y = buf.readInt();
		z = buf.readInt();
		yaw = buf.readByte();
		pitch = buf.readByte();
		count = buf.readInt();
		if (count > 0) {
			motionX = buf.readShort();
			motionY = buf.readShort();
			motionZ = buf.readShort();
			if (guard) {
				throw null;
			}
		}
	}

	@Override
	public void fireEvent(TagVisitor handler) {
		accept((ClientPacketHandler2) handler);
	}
}
