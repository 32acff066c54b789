/*
 * Drives a villager to tend farmland: it either harvests a fully grown crop standing on farmland
 * or plants seeds, potatoes or carrots into air above farmland. findTarget takes a snapshot of
 * what the villager may do. isValidPosition picks one action from the first matching position and
 * then accepts only positions that need the same action. tick performs that action on arrival,
 * then clears it and sets retryTimer. A game rule, named by a string decrypted at class load,
 * switches the behaviour on.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EntityGoal extends Goal {
	private final EntityVillager mob;
	// -1: nothing to do, 0: harvest the crop above the target, 1: plant on the target
	private int timer;
	/**
	 * True when the villager had seeds at search time; only then may air above farmland be chosen
	 * for planting.
	 */
	private boolean canEnter;
	/**
	 * Game rule name checked by findTarget, set once by the static initializer.
	 */
	private static final String registryKey;
	private static final long seed = Bootstrap3.create(0x34898fd60cac69a4L ^ 0x2e3c3d2b427031acL,
			0x1bdfa2b578d58eddL ^ 0x84caba487950abd4L, MethodHandles.lookup().lookupClass())
			.scale(0x5d66de2712ff0040L ^ 0x5d66faab0f81acf7L);
	/**
	 * Opposite of canBreed at search time; only then may ripe crops be chosen for harvest.
	 */
	private boolean canBreak;

	@Override
	public boolean findTarget() {
		long key = seed ^ (0xa50d34a5e0c5b838L ^ 0xa50d5150008ef872L);
		// The snapshot and reset happen only when no retry delay is pending; with the game rule
		// off, the search fails outright.
		if (retryTimer <= 0) {
			if (!mob.world.getGameRules().getBoolean(registryKey)) {
				return false;
			}

			// Reset to -1 so that isValidPosition may pick either action again; otherwise the
			// previous action would shut out the other kind.
			timer = -1;
			canEnter = mob.hasSeeds();
			canBreak = !mob.canBreed();
		}

		return super.findTarget();
	}

	@Override
	public boolean canContinue() {
		long key = seed ^ (0xe58be1844976f6c8L ^ 0xe58ba6fdae2cb023L);
		// Ends the goal once no action is chosen, which tick forces after each attempt.
		return timer >= 0 ? super.canContinue() : false;
	}

	@Override
	protected boolean isValidPosition(World flags, BlockPos pos) {
		long key = seed ^ (0x77a4d0910b1a708aL ^ 0x77a4d7934a52554aL);
		if (flags.getBlockState(pos).getBlock() == Blocks.FARMLAND) {
			BlockState state = flags.getBlockState(pos.stepY());
			Block block = state.getBlock();
			if (block instanceof CropBlock && (Integer) state.getValue(CropBlock.ageProperty) == 7 && canBreak) {
				// After harvesting is chosen, only further ripe crops qualify and planting spots
				// are rejected; the reverse holds in the branch below.
				if (timer == 0 || timer < 0) {
					timer = 0;
					return true;
				}
			} else if (block == Blocks.AIR && canEnter && (timer == 1 || timer < 0)) {
				timer = 1;
				return true;
			}
		}

		return false;
	}

	@Override
	public void tick() {
		long secondChance = seed ^ (0xe0ce1728b7fe7cbfL ^ 0xe0ce10003419ad4fL);
		super.tick();
		mob.getLookHelper().lookAt(target.getX() + 0.5D, target.getY() + 1, target.getZ() + 0.5D, 10.0F,
				mob.getVerticalFaceSpeed());
		if (hasArrived()) {
			World world = mob.world;
			BlockPos pos = target.stepY();
			BlockState state = world.getBlockState(pos);
			Block block = state.getBlock();
			// The block above is read again on arrival because it may have changed on the way; a
			// stale target does nothing.
			if (timer == 0 && block instanceof CropBlock && (Integer) state.getValue(CropBlock.ageProperty) == 7) {
				world.destroyBlock(pos, true);
			} else if (timer == 1 && block == Blocks.AIR) {
				ChunkArray slots = mob.getItemSlots();

				// Slots are scanned in order, so the first usable stack decides the crop: carrots
				// in slot 1 and seeds in slot 3 plant carrots.
				for (int i = 0; i < slots.getSize(); ++i) {
					ItemStack stack = slots.getSlot(i);
					boolean spawned = false;
					if (stack != null) {
						if (stack.getItem() == Items.WHEAT_SEEDS) {
							world.setBlockState(pos, Blocks.WHEAT.getDefaultState(), 3);
							spawned = true;
						} else if (stack.getItem() == Items.POTATO) {
							world.setBlockState(pos, Blocks.POTATOES.getDefaultState(), 3);
							spawned = true;
						} else if (stack.getItem() == Items.CARROT) {
							world.setBlockState(pos, Blocks.CARROTS.getDefaultState(), 3);
							spawned = true;
						}
					}

					if (spawned) {
						--stack.count;
						if (stack.count <= 0) {
							slots.sendStack(i, (ItemStack) null);
						}
						// only one planting per tick
						break;
					}
				}
			}

			// Runs whether or not anything happened, so the goal ends and findTarget waits out the
			// delay before resetting.
			timer = -1;
			retryTimer = 10;
		}
	}

	static {
		try {
			// An 8-byte DES key is built from keySeed, most significant byte first, and used in
			// CBC mode to decrypt bytes that decodeString turns into the rule name.
			long keySeed = seed ^ (0x213aafe1aae53de3L ^ 0x213a9112efbd017dL);
			Cipher key;
			Cipher cipher = key = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (keySeed >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (keySeed << i * 8 >>> 56);
			}

			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String encrypted = decodeString(key.doFinal("".getBytes("ISO-8859-1")));
			registryKey = encrypted.intern();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public EntityGoal(EntityVillager mob, double speed) {
		super(mob, speed, 16);
		this.mob = mob;
	}

	public static boolean assertionsDisabled = false;

	// Turns the decrypted bytes back into characters (one to three bytes per character).
	private static String decodeString(byte[] bytes) {
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length) {
			int value;
			// Values below 192 are copied as one char, and 192 to 223 start a pair: for example,
			// 0xC3 0xA9 gives (3 << 6) | 41 = 233. Higher values take three bytes; when fewer than
			// two bytes follow, only the lead byte is skipped.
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

	/**
	 * Lets callers write throw rethrow(x), yet always throws the given Throwable itself, checked
	 * or not, through an unchecked generic cast.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
