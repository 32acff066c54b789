/*
 * Provides a base mob whose hurtTicks counter acts as a timed window: feeding it an item accepted
 * by isValidTarget opens the window at 600, and it closes when the mob takes damage, when
 * getProgress() is nonzero, or when the counter reaches zero in onLivingUpdate. While the counter
 * counts down, heart particles are spawned. Two instances of the same runtime class match in
 * isSameEntity when both counters are positive. Spawning needs spawnBlock underneath and light
 * above 8. The NBT key for the counter is built at runtime: a lazily linked call site decrypts one
 * table entry with DES, caches it, and then relinks so it returns the cached string.
 * CallSiteLinker records each link result or failure once.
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

public abstract class Animal3 extends AgeableMob implements Base {

	/**
	 * Counter that setOwner sets to 600. It is zeroed by resetHurtTicks, attackEntityFrom,
	 * prepareGoals and onLivingUpdate, decremented once per living update, and saved to and loaded
	 * from NBT.
	 */
	private int hurtTicks;
	/**
	 * Block that must sit directly under the spawn position in getCanSpawnHere. getCost compares
	 * against Blocks.PREFERRED_GROUND directly, not against this field.
	 */
	protected Block spawnBlock = Blocks.PREFERRED_GROUND;
	/**
	 * Computed once at class initialisation. Each method XORs it with its own constant into a
	 * local key, and only the NBT methods pass that key on as a string seed.
	 */
	private static final long cipherKey = Bootstrap3.forClass(0xCCC9531A90C88844L ^ 0x27C89B5B115BCC4BL, 0xA46A7B1A93AFFDD0L ^ 0x42275590FBD41BF9L, MethodHandles.lookup().lookupClass()).deriveKey(0x4C3C7E6D8C5F0714L ^ 0x4C3C1500003D6E3AL);
	public static boolean $assertionsDisabled;
	/**
	 * Player recorded by setOwner and returned by getOwner2.
	 */
	private Player owner4;
	/**
	 * Encrypted entries stored as ISO-8859-1 text, indexed by the slot that decryptString56
	 * computes.
	 */
	private static final String[] strings;
	/**
	 * Same length as strings; a slot stays null until decryptString56 decrypts it once and caches
	 * the plaintext there.
	 */
	private static final String[] decoded;
	/**
	 * Maps a thread id to a three-element array of Cipher, SecretKeyFactory and IvParameterSpec,
	 * so each thread reuses its own cipher objects.
	 */
	private static final Map threadCache = new HashMap<>(13);

	// Decrypts the packed string table: chunks of DES/CBC data, each chunk length read from the packed text.
	static {
		try {
			long key = cipherKey ^ (0xF5AF12E22ADE9934L ^ 0xF5AF71D6F4246A99L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Splits the 64-bit key into eight bytes, most significant first; for example
			// 0x0102030405060708 gives bytes 01 through 08.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			int index = 1;
			while (index < 8) {
				keyBytes[index] = (byte) (key << index * 8 >>> 56);
				index++;
				if ($assertionsDisabled) {
					throw null;
				}
			}
			// CBC decryption with an all-zero IV, so each chunk is decrypted independently of the
			// others.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] values = new String[2];
			int count = 0;
			String packed = "";
			int length = "".length();
			// The first chunk is 16 characters long. After each chunk, the character at the next
			// offset gives the length of the following chunk.
			int chunk = 16;
			int offset = -1;
			while (true) {
				// Offset starts at -1, so the first pass reads [0,16). The pass after reads the
				// length at 16, then this increment moves past it to 17.
				offset++;
				String part = packed.substring(offset, offset + chunk);
				if ($assertionsDisabled) {
					throw null;
				}
				// Interning makes equal decrypted strings share one instance.
				String plain = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if ($assertionsDisabled) {
					throw null;
				}
				values[count++] = plain;
				if ((offset += chunk) >= length) {
					break;
				}
				chunk = packed.charAt(offset);
				if ($assertionsDisabled) {
					throw null;
				}
			}
			strings = values;
			decoded = new String[2];
			if ($assertionsDisabled) {
				throw null;
			}
		} catch (Throwable th) {
			// Rethrows any failure unchanged, including checked ones, so a bad table stops class
			// initialisation.
			throw rethrow(th);
		}
	}

	@Override
	public int getTalkInterval() {
		return 120;
	}

	/**
	 * Returns its argument unchanged, so throw rethrowChecked(th) rethrows the same exception.
	 */
	private static PayloadException rethrowChecked(PayloadException th) {
		return th;
	}

	@Override
	protected boolean isMovementBlocked() {
		return false;
	}

	/**
	 * Returns true only for a different object of exactly the same runtime class, when both this
	 * and the other instance have a positive counter.
	 */
	public boolean isSameEntity(Animal3 animal3) {
		long key = cipherKey ^ (0x1CD71E1988B567AAL ^ 0x1CD7379C3F9A6233L);
		try {
			if (animal3 == this) {
				if ($assertionsDisabled) {
					throw null;
				}
				return false;
			}
		} catch (PayloadException th) {
			throw rethrowChecked(th);
		}
		try {
			if (animal3.getClass() != getClass()) {
				if ($assertionsDisabled) {
					throw null;
				}
				return false;
			}
		} catch (PayloadException th) {
			throw rethrowChecked(th);
		}
		try {
			if (!isInvulnerable()) {
				return false;
			}
			if (!animal3.isInvulnerable()) {
				return false;
			}
		} catch (PayloadException th) {
			throw rethrowChecked(th);
		}
		if ($assertionsDisabled) {
			throw null;
		}
		if ($assertionsDisabled) {
			throw null;
		}
		return true;
	}

	/**
	 * The first branch needs an accepted item, getProgress() equal to 0 and a closed window; it
	 * consumes one item and opens the window. The second branch handles children. Anything else
	 * goes to the superclass.
	 */
	@Override
	public boolean canUseItem(Player player) {
		long key = cipherKey ^ (0x6C36003A15F6762L ^ 0x6C3691E37625D72L);
		ItemStack stack = player.inventory.getSelected();
		if (stack != null) {
			if (isValidTarget(stack)) {
				if ($assertionsDisabled) {
					throw null;
				}
				if (getProgress() == 0) {
					if ($assertionsDisabled) {
						throw null;
					}
					if (hurtTicks <= 0) {
						if ($assertionsDisabled) {
							throw null;
						}
						applyMovement(player, stack);
						setOwner(player);
						return true;
					}
				}
			}
			try {
				if (isChild() && isValidTarget(stack)) {
					if ($assertionsDisabled) {
						throw null;
					}
					applyMovement(player, stack);
					// getProgress() is an int, so the division truncates: -400 gives 20 * 0.1F = 2
					// and move(2, true); -30 gives 1 * 0.1F, which casts to 0.
					move((int) (-getProgress() / 20 * 0.1F), true);
					return true;
				}
			} catch (PayloadException th) {
				throw rethrowChecked(th);
			}
		}
		return super.canUseItem(player);
	}

	public Player getOwner2() {
		return owner4;
	}

	@Override
	public boolean getCanSpawnHere() {
		long key = cipherKey ^ (0x9169CF88031BAF82L ^ 0x9169C3E2B12A5F6FL);
		// The block column uses floored X and Z, and Y is taken from the bounding box bottom
		// rather than posY.
		final int blockX = MathHelper.floorDouble(posX);
		final int blockY = MathHelper.floorDouble(getBoundingBox().minY);
		final int blockZ = MathHelper.floorDouble(posZ);
		BlockPos position = new BlockPos(blockX, blockY, blockZ);
		try {
			if (world.getBlockState(position.down()).getBlock() != spawnBlock) {
				return false;
			}
			// Light level must be at least 9. The superclass check runs only after both local
			// checks pass.
			if (world.getLightLevel(position) <= 8) {
				return false;
			}
		} catch (PayloadException th) {
			throw rethrowChecked(th);
		}
		if ($assertionsDisabled) {
			throw null;
		}
		if (!super.getCanSpawnHere()) {
			return false;
		}
		if ($assertionsDisabled) {
			throw null;
		}
		if ($assertionsDisabled) {
			throw null;
		}
		return true;
	}

	public boolean isInvulnerable() {
		long key = cipherKey ^ (0x233B3B6136419F1BL ^ 0x233B6A61FA9C05B0L);
		// Reports whether the counter is still positive, which is what isSameEntity requires of
		// both instances.
		if (hurtTicks > 0) {
			if ($assertionsDisabled) {
				throw null;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void prepareGoals() {
		long key = cipherKey ^ (0x82BAF00D2256A0E6L ^ 0x82BAC5FA870B8F99L);
		// Closes the window before the superclass prepares goals whenever getProgress() is
		// nonzero.
		if (getProgress() != 0) {
			hurtTicks = 0;
			if ($assertionsDisabled) {
				throw null;
			}
		}
		super.prepareGoals();
	}

	public void setOwner(Player owner) {
		hurtTicks = 600;
		owner4 = owner;
		// Broadcasts state 18, which handleStatusUpdate turns into a burst of heart particles.
		world.setEntityState(this, (byte) 18);
	}

	@Override
	public void handleStatusUpdate(byte b) {
		long key = cipherKey ^ (0xCD0170D078E11AB0L ^ 0xCD01250596BA0A26L);
		if (b == 18) {
			int i = 0;
			// Spawns seven hearts. X and Z fall in [pos - width, pos + width), Y falls between
			// posY + 0.5 and that plus height, and each velocity is Gaussian with scale 0.02.
			while (i < 7) {
				final double motionX = random.nextGaussian() * 0.02;
				final double motionY = random.nextGaussian() * 0.02;
				final double motionZ = random.nextGaussian() * 0.02;
				world.spawnParticle(ParticleType.HEART, posX + random.nextFloat() * width * 2.0f - width, posY + 0.5 + random.nextFloat() * height, posZ + random.nextFloat() * width * 2.0f - width, motionX, motionY, motionZ, new int[0]);
				++i;
				if ($assertionsDisabled) {
					throw null;
				}
			}
			if ($assertionsDisabled) {
				throw null;
			}
		} else {
			super.handleStatusUpdate(b);
		}
	}

	@Override
	public float getCost(BlockPos blockPos) {
		long key = cipherKey ^ (0xF5D99D4D37437B13L ^ 0xF5D9930B842D556FL);
		try {
			// Preferred ground costs a flat 10. Elsewhere the cost is brightness minus 0.5, so
			// brightness 0.8 gives 0.3.
			if (world.getBlockState(blockPos.down()).getBlock() == Blocks.PREFERRED_GROUND) {
				if ($assertionsDisabled) {
					throw null;
				}
				return 10.0f;
			}
		} catch (PayloadException th) {
			throw rethrowChecked(th);
		}
		return world.getBrightness(blockPos) - 0.5f;
	}

	public Animal3(final World flags) {
		super(flags);
	}

	// Decodes modified UTF-8 style bytes (one, two or three bytes per char).
	private static String decodeUtf(final byte[] array) {
		int count = 0;
		final int length;
		// Sized to the byte count, which is an upper bound on the number of chars. The result is
		// trimmed to count at the end.
		final char[] value = new char[length = array.length];
		int i = 0;
		while (i < length) {
			int current;
			// Every byte below 0xC0 becomes one char as it is, including bytes in 0x80–0xBF.
			if ((current = 0xFF & array[i]) < 0xC0) {
				value[count++] = (char) current;
				if ($assertionsDisabled) {
					throw null;
				}
			} else if (current < 0xE0) {
				// Two-byte form: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
				char high = (char) ((char) (current & 0x1F) << 6);
				i++;
				char combined = (char) (high | (char) (array[i] & 0x3F));
				value[count++] = combined;
				if ($assertionsDisabled) {
					throw null;
				}
			} else if (i < length - 2) {
				char high = (char) ((char) (current & 0x0F) << 12);
				i++;
				char middle = (char) (high | (char) (array[i] & 0x3F) << 6);
				i++;
				char combined = (char) (middle | (char) (array[i] & 0x3F));
				value[count++] = combined;
			}
			i++;
			if ($assertionsDisabled) {
				throw null;
			}
		}
		return new String(value, 0, count);
	}

	@Override
	public void readEntityFromNBT(final CompoundTag compoundTag) {
		long key = cipherKey ^ (0x2002DC04AC50B0BEL ^ 0x2002A434C742C7A9L);
		super.readEntityFromNBT(compoundTag);
		// Reads the counter under a key name obtained from decryptString0. A missing entry yields
		// whatever CompoundTag.getInt returns.
		hurtTicks = compoundTag.getInt(decryptString0(478400327 ^ 478407261, 0xEEAC9D3C0F7C7563L ^ 0xD2E0D143171DD457L ^ key));
	}

	public void resetHurtTicks() {
		hurtTicks = 0;
	}

	@Override
	public void onLivingUpdate() {
		long key = cipherKey ^ (0xF4B4E1B03E7A5A48L ^ 0xF4B4A4DAB64DBB33L);
		super.onLivingUpdate();
		int progress = getProgress();
		// The hurt ticks count down and emit every tenth tick.
		try {
			if (progress != 0) {
				if ($assertionsDisabled) {
					throw null;
				}
				hurtTicks = 0;
				if ($assertionsDisabled) {
					throw null;
				}
			}
			// progress is reused here: it first holds the counter, then the counter's remainder
			// mod 10 after the decrement.
			progress = hurtTicks;
			if (progress <= 0) {
				return;
			}
			if ($assertionsDisabled) {
				throw null;
			}
			--hurtTicks;
			if ($assertionsDisabled) {
				throw null;
			}
			progress = hurtTicks % 10;
		} catch (PayloadException th) {
			throw rethrowChecked(th);
		}
		if ($assertionsDisabled) {
			throw null;
		}
		// Starting from 600, the first decrement gives 599, a remainder of 9, and no particle. At
		// 590 a heart spawns. The decrement from 1 to 0 also spawns one.
		if (progress != 0) {
			return;
		}
		final double motionX = random.nextGaussian() * 0.02;
		final double motionY = random.nextGaussian() * 0.02;
		final double motionZ = random.nextGaussian() * 0.02;
		world.spawnParticle(ParticleType.HEART, posX + random.nextFloat() * width * 2.0f - width, posY + 0.5 + random.nextFloat() * height, posZ + random.nextFloat() * width * 2.0f - width, motionX, motionY, motionZ, new int[0]);
	}

	/**
	 * Runs on the first call through a call site. It decrypts the entry, then retargets the site
	 * to a constant that ignores the (int, long) arguments, so later calls return the cached
	 * string without decrypting again.
	 */
	private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] arguments) {
		final String value = decryptString56(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), 0, int.class, Long.TYPE));
		return value;
	}

	@Override
	protected int getExperiencePoints(final Player playerContainer) {
		// Returns 1 to 3 inclusive.
		return 1 + world.random.nextInt(3);
	}

	/**
	 * The initial target collects the call's arguments into an Object[] and prepends lookup, site
	 * and name, so the first invocation reaches bootstrapConstant. explicitCastArguments adapts
	 * the Object result to the requested method type.
	 */
	private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) {
		final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
		try {
			mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapConstantHandle().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, mutableCallSite, name }), methodType));
		} catch (Exception ex) {
			throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(methodType.toString()).toString(), ex);
		}
		if ($assertionsDisabled) {
			throw null;
		}
		return mutableCallSite;
	}

	protected void applyMovement(final Player playerContainer, final ItemStack itemStack) {
		long key = cipherKey ^ (0x70E2CC4F3B6B3F4L ^ 0x70E1792A3418E0BL);
		try {
			// Creative players keep the item. Otherwise one item is consumed, and the selected
			// slot is cleared when the count drops to zero or below.
			if (playerContainer.abilities.creative) {
				return;
			}
			--itemStack.count;
			if (itemStack.count > 0) {
				return;
			}
		} catch (PayloadException th) {
			throw rethrowChecked(th);
		}
		if ($assertionsDisabled) {
			throw null;
		}
		playerContainer.inventory.setInventorySlotContents(playerContainer.inventory.currentItem, (ItemStack) null);
		if ($assertionsDisabled) {
			throw null;
		}
	}

	public boolean isValidTarget(final ItemStack itemStack) {
		long key = cipherKey ^ (0x2330E3148CD8C894L ^ 0x2330970AC8D0A22CL);
		try {
			// A null stack is rejected before getItem is called.
			if (itemStack == null) {
				if ($assertionsDisabled) {
					throw null;
				}
				return false;
			}
		} catch (PayloadException th) {
			throw rethrowChecked(th);
		}
		if (itemStack.getItem() == Items.BREEDING_ITEM) {
			if ($assertionsDisabled) {
				throw null;
			}
			return true;
		}
		return false;
	}

	// Decrypts one table entry on demand, caching the cipher objects per thread.
	private static String decryptString56(final int index, final long seed) {
		try {
			// The slot comes from XOR-ing the index, the low 15 bits of the seed and a constant.
			// Callers must pass matching pairs, or the slot falls outside the table.
			final int slot = index ^ (int) (seed & 0x7FFFL) ^ (659321981 ^ 659303816);
			if (Animal3.decoded[slot] == null) {
				Object[] cipherParts;
				cache: {
					try {
						final Long threadId = Thread.currentThread().getId();
						// The cache is keyed by thread id, so each thread reuses one Cipher and
						// calls init on it again for every new entry.
						cipherParts = (Object[]) Animal3.threadCache.get(threadId);
						if (cipherParts != null) {
							break cache;
						}
						cipherParts = new Object[3];
						cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherParts[1] = SecretKeyFactory.getInstance("DES");
						cipherParts[2] = new IvParameterSpec(new byte[8]);
						Animal3.threadCache.put(threadId, cipherParts);
					} catch (Exception cause) {
						throw new RuntimeException("", cause);
					}
					if ($assertionsDisabled) {
						throw null;
					}
				}
				final byte[] keyBytes = new byte[8];
				// Key bytes come from the seed, most significant byte first, as in the static
				// initialiser.
				keyBytes[0] = (byte) (seed >>> 56);
				int i = 1;
				while (i < 8) {
					keyBytes[i] = (byte) (seed << i * 8 >>> 56);
					i++;
					if ($assertionsDisabled) {
						throw null;
					}
				}
				final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
				final SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(desKeySpec);
				((Cipher) cipherParts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherParts[2]);
				final byte[] bytes = Animal3.strings[slot].getBytes("ISO-8859-1");
				Animal3.decoded[slot] = decodeUtf(((Cipher) cipherParts[0]).doFinal(bytes));
			}
			return Animal3.decoded[slot];
		} catch (Throwable exception) {
			throw rethrow(exception);
		}
	}

	@Override
	public void writeEntityToNBT(final CompoundTag compoundTag) {
		long key = cipherKey ^ (0x6717FDFC4EBE2919L ^ 0x6717DB8AA64297C5L);
		super.writeEntityToNBT(compoundTag);
		// Writes the counter under the name from decryptString1, the counterpart of
		// readEntityFromNBT.
		compoundTag.putInt(decryptString1(-564371637 ^ -564372217, 0x9A7B2AE9AE5F9BB2L ^ 0xBDD179BA6207D41AL ^ key), hurtTicks);
	}

	@Override
	public boolean attackEntityFrom(final ExprNode damageSource, final float amount) {
		long key = cipherKey ^ (0xCDD4D3658F5EF052L ^ 0xCDD4865EBF530A76L);
		try {
			// Rejected damage returns false and leaves the counter untouched. Accepted damage
			// closes the window before the superclass applies it.
			if (isEntityInvulnerable(damageSource)) {
				return false;
			}
		} catch (PayloadException th) {
			throw rethrowChecked(th);
		}
		hurtTicks = 0;
		return super.attackEntityFrom(damageSource, amount);
	}

	/**
	 * The unchecked cast to T lets a checked throwable escape without being declared. It never
	 * returns; the return type only lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T) t;
	}

	private static String decryptString0(final int index, final long seed) {
		// Cell 0 holds this method's call site. The first caller links it, and any LinkageError is
		// stored so every later call throws that same error.
		CallSiteLinker linker = CallSiteLinker.cells.get(0);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError linkageError) {
				linker = CallSiteLinker.keep(0, null, linkageError);
			}
		}
		try {
			// invokeExact requires the exact (int, long) → String type, which the check in site
			// has already confirmed for the linked target.
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable th) {
			throw CallSiteLinker.pass(th);
		}
	}

	private static MethodHandle bootstrapCallSiteHandle() {
		// Cell 1 caches the handle for the static bootstrap method. Reflective failures are
		// converted into LinkageError subtypes by failure.
		CallSiteLinker linker = CallSiteLinker.cells.get(1);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(Animal3.class, "", bootstrapCallSiteType()), null);
			} catch (ReflectiveOperationException ex) {
				linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(ex));
			} catch (LinkageError linkageError) {
				linker = CallSiteLinker.keep(1, null, linkageError);
			}
		}
		return (MethodHandle) linker.get();
	}

	private static MethodType bootstrapCallSiteType() {
		return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}

	private static MethodType decryptStringType() {
		return MethodType.methodType(String.class, new Class<?>[] { Integer.TYPE, Long.TYPE });
	}

	private static MethodHandle bootstrapConstantHandle() {
		// Cell 2 caches the handle that bootstrapCallSite collects arguments into. It uses
		// bootstrapConstantType, which ends in Object[] to receive the collected call arguments.
		CallSiteLinker linker = CallSiteLinker.cells.get(2);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(2, MethodHandles.lookup().findStatic(Animal3.class, "", bootstrapConstantType()), null);
			} catch (ReflectiveOperationException ex) {
				linker = CallSiteLinker.keep(2, null, CallSiteLinker.failure(ex));
			} catch (LinkageError linkageError) {
				linker = CallSiteLinker.keep(2, null, linkageError);
			}
		}
		return (MethodHandle) linker.get();
	}

	private static MethodType bootstrapConstantType() {
		return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
	}

	private static String decryptString1(final int index, final long seed) {
		// Same as decryptString0 but with cell 3, giving the NBT write its own call site.
		CallSiteLinker linker = CallSiteLinker.cells.get(3);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError linkageError) {
				linker = CallSiteLinker.keep(3, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable th) {
			throw CallSiteLinker.pass(th);
		}
	}

	private static final class CallSiteLinker {
		/**
		 * Four slots: 0 and 3 hold call sites, 1 and 2 hold method handles.
		 */
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;

		CallSiteLinker(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps only the first stored result. A thread that loses a race gets the
		 * winner's entry back instead of its own.
		 */
		static CallSiteLinker keep(final int i, final Object value, final LinkageError linkageError) {
			CallSiteLinker.cells.compareAndSet(i, null, new CallSiteLinker(value, linkageError));
			return CallSiteLinker.cells.get(i);
		}

		/**
		 * A stored failure is thrown on every access, so a link that failed once is never retried.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Invokes the bootstrap with lookup, name and type. It then checks that the result is a
		 * CallSite and that its target type equals the requested MethodType at index 2. Errors
		 * pass through unchanged, and any other throwable is wrapped in BootstrapMethodError.
		 */
		static Object site(final MethodHandle methodHandle, final Object... array) {
			try {
				final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
				if (!(invokeWithArguments instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[0xDCFCB722 ^ 0xDCFCB720])) {
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(final MethodHandle methodHandle, final Object... array) {
			try {
				if (methodHandle.type().parameterCount() < 2
						|| methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A LinkageError cause is returned as it is. Otherwise the exception type picks the error
		 * subtype, with IncompatibleClassChangeError as the fallback, and the cause is set to the
		 * original cause or to the exception itself.
		 */
		static LinkageError failure(final ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				error = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(ex.getMessage());
			}
			error.initCause((ex.getCause() == null) ? ex : ex.getCause());
			return error;
		}

		/**
		 * Works like rethrow, letting any throwable from invokeExact propagate unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T) t;
		}
	}
}
