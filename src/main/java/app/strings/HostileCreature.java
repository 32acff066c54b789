/*
 * A climbing mob of the arthropod type: it drops an extra item on some player kills, refuses
 * poison, can spawn with a rider and a random effect, and keeps a wall-contact flag in a synced
 * byte. Its sound names come from static link-site helpers. Each helper resolves a call site once
 * through LinkageCell and bootstrap, and that site then returns a string that decodeStringAt
 * decrypts from encodedStrings and caches in decodedStrings. The static initializer must finish
 * first, because it sets classKey, cipherCache and both string arrays. On the server, onUpdate
 * sets the flag from horizontal collision, and isOnLadder reads it back through hasSneakFlag.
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

public class HostileCreature extends Animal2 {
	/**
	 * Per-thread cipher objects keyed by thread id. Each entry is an array holding a Cipher, a
	 * SecretKeyFactory and an IvParameterSpec, so decodeStringAt builds them only on a thread's
	 * first cache miss.
	 */
	private static final Map cipherCache;
	/**
	 * Decrypted strings, filled lazily by slot in decodeStringAt; a null entry means that slot has
	 * not been decoded yet.
	 */
	private static String[] decodedStrings;
	public static boolean assertionsDisabled;
	/**
	 * Set once in the static initializer from Bootstrap3; methods XOR it with literal pairs to
	 * derive the arguments they pass to their link sites.
	 */
	private static final long classKey;
	/**
	 * First-stage strings produced by the static initializer, read back as ISO-8859-1 so that each
	 * char becomes exactly one byte for the second decryption.
	 */
	private static String[] encodedStrings;

	@Override
	public boolean isOnLadder() {
		// Climbing is reported from the flag that onUpdate sets while the mob collides
		// horizontally, so it climbs while pressed against a wall.
		return this.hasSneakFlag();
	}

	// webs do not slow it
	public void reset() {
	}

	@Override
	public MobType getMobType() {
		return MobType.ARTHROPOD;
	}

	@Override
	protected void spawnPages(final boolean playerKilled, final int lootingLevel) {
		final long key = HostileCreature.classKey ^ (0x4af6dfb60b9edd14L ^ 0x4af6ec93c595ea2dL);

		try {
			super.spawnPages(playerKilled, lootingLevel);
			// Only player kills can add the extra drop; other deaths keep just the superclass
			// drops.
			if (!playerKilled) {
				return;
			}
			// The drop happens when this first roll is zero. Otherwise a second roll, whose bound
			// grows by lootingLevel, must come out above zero, so higher looting makes the drop
			// more likely.
			if (this.rand.nextInt((int) ((long) -1643974015 ^ -1643974014)) != 0) {
				if (assertionsDisabled) {
					throw null;
				}
				if (this.rand.nextInt((int) ((long) 754906660 ^ 754906661) + lootingLevel) <= 0) {
					return;
				}
				if (assertionsDisabled) {
					throw null;
				}
			}
			this.dropItem(Items.bone, (int) ((long) -1066326948 ^ -1066326947));
		} catch (final PayloadException ex) {
			// passThrough returns its argument unchanged, so this rethrows the same exception
			// object.
			throw passThrough(ex);
		}
		if (assertionsDisabled) {
			throw null;
		}
	}

	@Override
	protected void initAttributes() {
		super.initAttributes();
		this.getAttribute(Attributes3.maxHealth).setBaseValue(16.0);
		// This is the float 0.3 widened to double, which is why it is not exactly 0.3.
		this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.30000001192092896);
	}

	/**
	 * Turns the 1-, 2- and 3-byte UTF-8 forms into chars without validating continuation bytes.
	 * The result can be shorter than the input, because a multi-byte sequence yields one char.
	 */
	private static String decodeUtf8(final byte[] data) {
		int out = (int) ((long) 1413070883 ^ 1413070883);
		final int len;
		final char[] chars = new char[len = data.length];
		int index = (int) ((long) 1077401825 ^ 1077401825);

		while (index < len) {
			final int value;
			// Each byte is masked to an unsigned value first; a value below this bound is a
			// single-byte char copied as is.
			if ((value = ((int) ((long) 1131213995 ^ 1131213908) & data[index])) < (int) ((long) -1954292709
					^ -1954292517)) {
				final char single = (char) value;
				chars[out++] = single;
				if (assertionsDisabled) {
					throw null;
				}
			} else {
				final int lead;
				// A lead below this second bound combines its low bits, shifted, with the low bits
				// of one continuation byte.
				if ((lead = value) < (int) ((long) -449232080 ^ -449231920)) {
					final char second = (char) data[++index];
					final char leadChar = (char) lead;
					final char leadBits = (char) (leadChar & (int) ((long) -186524624 ^ -186524625));
					final char shifted = (char) (leadBits << (int) ((long) -321188811 ^ -321188813));
					final char combined = (char) (shifted | second & (int) ((long) 1913802309 ^ 1913802362));
					chars[out++] = combined;
					if (assertionsDisabled) {
						throw null;
					}
				} else if (index < len - (int) ((long) -781117661 ^ -781117663)) {
					final char second = (char) data[++index];
					final char third = (char) data[++index];
					final char leadChar = (char) lead;
					final char leadBits = (char) (leadChar & (int) ((long) -1398660196 ^ -1398660205));
					final char shifted = (char) (leadBits << (int) ((long) -1010659695 ^ -1010659683));
					final char withSecond = (char) (shifted | (second & (int) ((long) 862205000 ^ 862205047))
							<< (int) ((long) 21811577 ^ 21811583));
					final char combined = (char) (withSecond | third & (int) ((long) -1503964200 ^ -1503964185));
					chars[out++] = combined;
				}
			}
			++index;
			if (assertionsDisabled) {
				throw null;
			}
		}
		// Only the first out chars are filled, so the tail of the array is dropped.
		return new String(chars, (int) ((long) 803962669 ^ 803962669), out);
	}

	@Override
	protected String getAmbientSound() {
		// The int and the long, the latter derived from classKey, pick and unlock one string
		// entry; the call site linked by linkSite0 returns the decrypted name.
		return linkSite0((int) ((long) -637960789 ^ -637978605),
				0x2089b9af4cc37c58L ^ 0x6950bbe62d2aa09eL ^ (HostileCreature.classKey ^ (0x188a48d4ea5c1127L ^ 0x188a405906a868e5L)));
	}

	/**
	 * Changes only the one bit selected by the OR or AND mask in the watcher byte, leaving any
	 * other bits as they were.
	 */
	public void setSneaking(final boolean sneaking) {
		final long key = HostileCreature.classKey ^ (0x1f27e5814bafae1fL ^ 0x1f27a804e26234c4L);

		final byte current = this.dataWatcher.getByte((int) ((long) -153135298 ^ -153135314));
		final byte updated;
		if (sneaking) {
			updated = (byte) (current | (int) ((long) -1987608148 ^ -1987608147));
			if (assertionsDisabled) {
				throw null;
			}
		} else {
			updated = (byte) (current & (int) ((long) 553206057 ^ -553206057));
		}
		this.dataWatcher.update((int) ((long) -619752443 ^ -619752427), updated);
	}

	public HostileCreature(final World world) {
		super(world);
		// Hitbox width and height; the goals below cover floating, attacking, moving to targets
		// and wandering, and the targets include players and bats.
		this.setSize(1.4f, 0.9f);
		this.goalSelector.addGoal((int) ((long) 1883902890 ^ 1883902891), new GoalFloat(this));
		this.goalSelector.addGoal((int) ((long) 876257249 ^ 876257251), this.attackGoal);
		this.goalSelector.addGoal((int) ((long) -1004695696 ^ -1004695693), new MoveTowardsTargetGoal(this, 0.4f));
		this.goalSelector.addGoal((int) ((long) -2123538077 ^ -2123538073), new TargetGoal(this, Player.class));
		this.goalSelector.addGoal((int) ((long) -1390260184 ^ -1390260180),
				new TargetGoal(this, EntityBat.class));
		this.goalSelector.addGoal((int) ((long) -1862835496 ^ -1862835491), new MoveToPositionGoal(this, 0.8));
		this.goalSelector.addGoal((int) ((long) 1483235821 ^ 1483235819), new TargetNearestGoal(this, Player.class, 8.0f));
		this.goalSelector.addGoal((int) ((long) -518286939 ^ -518286941), new RandomWanderGoal(this));
		this.targetSelector.addGoal((int) ((long) -183090934 ^ -183090933),
				new GoalDefendVillage(this, (int) ((long) 1108571792 ^ 1108571792) != 0, new Class[(int) ((long) 1359232886 ^ 1359232886)]));
		this.targetSelector.addGoal((int) ((long) 57569785 ^ 57569787), new NearestTargetGoal5(this, Player.class));
		this.targetSelector.addGoal((int) ((long) 925971257 ^ 925971258),
				new NearestTargetGoal5(this, EntityBat.class));
	}

	@Override
	protected String getHurtSound() {
		return linkSite1((int) ((long) 1896815010 ^ 1896811871),
				0x580ac67b756d00beL ^ 0x57929a992dae5660L ^ (HostileCreature.classKey ^ (0xe493d87afa129486L ^ 0xe49380c8e89e3618L)));
	}

	@Override
	public EntityData onSpawn(final DaylightLevel difficulty, final EntityData data) {
		final long key = HostileCreature.classKey ^ (0x11cad9246410f581L ^ 0x11ca81cfe1efe823L);
		final int salt = Flags.salt();

		// The rider roll below runs before the salt check, so a rider can be spawned even when the
		// method returns early.
		EntityData result = super.onSpawn(difficulty, data);
		final int check = salt;
		if (this.world.random.nextInt((int) ((long) 1798996065 ^ 1798995973)) == 0) {
			final BiomeTypeC rider = new BiomeTypeC(this.world);
			rider.setPositionAndRotation(this.posX, this.posY, this.posZ, this.yaw, 0.0f);
			rider.onSpawn(difficulty, (EntityData) null);
			this.world.spawnEntity(rider);
			rider.mountEntity(this);
		}
		// With a nonzero salt the result from super is returned unchanged, and no variant or
		// effect is applied.
		if (check != 0) {
			return result;
		}
		try {
			// A new VariantData is created only when super returned null. Its type stays unset
			// unless hard difficulty and the roll below pick one.
			if (result == null) {
				if (assertionsDisabled) {
					throw null;
				}
				result = new VariantData();
				if (assertionsDisabled) {
					throw null;
				}
				if (this.world.getDifficulty() == Difficulty.HARD) {
					final float roll = this.world.random.nextFloat();
					final float chance = 0.1f * difficulty.getTwilight();
					// This encodes a float comparison; only a roll strictly below 0.1 times the
					// twilight value picks a random type.
					final int comparison = roll < chance ? -1 : roll == chance ? 0 : 1;
					if (assertionsDisabled) {
						throw null;
					}
					if (comparison < 0) {
						if (assertionsDisabled) {
							throw null;
						}
						((VariantData) result).randomizeType(this.world.random);
						if (assertionsDisabled) {
							throw null;
						}
					}
				}
			}
		} catch (final PayloadException ex) {
			throw passThrough(ex);
		}
		if (assertionsDisabled) {
			throw null;
		}

		if (result instanceof VariantData) {
			if (assertionsDisabled) {
				throw null;
			}
			final int effectType = ((VariantData) result).type;
			// The type must be positive and present in the registry before an effect of that id is
			// added with a fixed duration.
			if (effectType > 0 && ItemKind.registry[effectType] != null) {
				if (assertionsDisabled) {
					throw null;
				}
				this.addEffect(new ListItem(effectType, (int) ((long) 430344973 ^ 1717138674)));
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		return result;
	}

	@Override
	public float getEyeHeight() {
		return 0.65f;
	}

	@Override
	public boolean isPotionApplicable(final ListItem effect) {
		final long key = HostileCreature.classKey ^ (0x8c2331ab83607007L ^ 0x8c233c4e42f5437bL);

		try {
			// Poison is always refused; x ^ x is zero, so the expression on the return line is
			// false.
			if (effect.getTypeId() == ItemKind.poison.typeId) {
				if (assertionsDisabled) {
					throw null;
				}
				return (int) ((long) -1348276932 ^ -1348276932) != 0;
			}
		} catch (final PayloadException ex) {
			throw passThrough(ex);
		}
		return super.isPotionApplicable(effect);
	}

	/**
	 * Decodes the string once, then retargets the site to a constant handle that ignores the int
	 * and long arguments. Later calls therefore skip decoding, and this first call returns the
	 * value directly.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args) {
		final String value = decodeStringAt(((Integer) args[(int) ((long) 607797549 ^ 607797549)]).intValue(), ((Long) args[(int) ((long) 1910925055 ^ 1910925054)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		final Class[] dropped;
		(dropped = new Class[(int) ((long) 137099657 ^ 137099659)])[(int) ((long) 2041703253
				^ 2041703253)] = Integer.TYPE;
		dropped[(int) ((long) 2112333143 ^ 2112333142)] = Long.TYPE;
		handle = MethodHandles.dropArguments(handle, (int) ((long) -1584426220 ^ -1584426220), dropped);
		site.setTarget(handle);
		return value;
	}

	private static String decodeStringAt(final int index, final long key0) {
		try {
			// The slot comes from the index XORed with the low bits of key0 and a further
			// constant, so the same index gives a different slot under a different key.
			final int slot = index ^ (int) (key0 & (0x477153a6a9114761L ^ 0x477153a6a911389eL))
					^ (int) ((long) -1333886891 ^ -1333858292);
			if (HostileCreature.decodedStrings[slot] == null) {
				Object[] ciphers;
				cached: {
					try {
						final Long threadId = Thread.currentThread().getId();
						// The cache is keyed by thread id, so no Cipher instance is used by two
						// threads, since Cipher objects keep state between init and doFinal.
						ciphers = (Object[]) HostileCreature.cipherCache.get(threadId);
						if (ciphers != null) {
							break cached;
						}
						ciphers = new Object[(int) ((long) 1766043508 ^ 1766043511)];
						ciphers[(int) ((long) 1855342764 ^ 1855342764)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[(int) ((long) -847481757 ^ -847481758)] = SecretKeyFactory.getInstance("DES");
						ciphers[(int) ((long) 375482478 ^ 375482476)] = new IvParameterSpec(
								new byte[(int) ((long) 628863802 ^ 628863794)]);
						HostileCreature.cipherCache.put(threadId, ciphers);
					} catch (Exception ex) {
						throw new RuntimeException("", ex);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}
				// The DES key bytes come from key0: the first from an unsigned right shift, and
				// each later byte from shifting left by its position and then right, which keeps a
				// different byte of the long.
				final byte[] keyBytes = new byte[(int) ((long) 1517992370 ^ 1517992378)];
				keyBytes[(int) ((long) -1226885334
						^ -1226885334)] = (byte) (int) (key0 >>> (int) ((long) 298703065 ^ 298703073));
				int keyIndex = (int) ((long) 955653684 ^ 955653685);

				while (keyIndex < (int) ((long) -810940262 ^ -810940270)) {
					keyBytes[keyIndex] = (byte) (int) (key0 << keyIndex * (int) ((long) -836443889 ^ -836443897)
							>>> (int) ((long) -1652735211 ^ -1652735187));
					++keyIndex;
					if (assertionsDisabled) {
						throw null;
					}
				}
				final DESKeySpec keySpec = new DESKeySpec(keyBytes);
				final SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) -1931469112
						^ -1931469111)]).generateSecret(keySpec);
				((Cipher) ciphers[(int) ((long) -413085681 ^ -413085681)])
						.init((int) ((long) 597930155 ^ 597930153), secretKey,
								(IvParameterSpec) ciphers[(int) ((long) 1978636804 ^ 1978636806)]);
				// The cipher is re-initialized with the key on every miss, because each call can
				// carry a different key0.
				final byte[] encoded = HostileCreature.encodedStrings[slot].getBytes("ISO-8859-1");
				HostileCreature.decodedStrings[slot] = decodeUtf8(
						((Cipher) ciphers[(int) ((long) 843669859
								^ 843669859)]).doFinal(encoded));
			}
			return HostileCreature.decodedStrings[slot];
		} catch (Throwable ex) {
			// rethrow lets checked exceptions from the crypto calls escape without being declared
			// or wrapped.
			throw rethrow(ex);
		}
	}

	protected void applyMovementAttributes(final BlockPos pos, final Block block) {
		// The sound name comes from link site 2, decoded on first use like the getters' names.
		this.playSound(linkSite2((int) ((long) -2143377563 ^ -2143367465),
				0x8cd933db75bdf993L ^ 0x984e45dae78ae67cL ^ (HostileCreature.classKey ^ (0x6c1575b64b6691f5L ^ 0x6c15027fa2398716L))), 0.15f,
				1.0f);
	}

	/**
	 * Returns its argument so that callers can write throw passThrough(ex) and rethrow it
	 * unchanged.
	 */
	private static PayloadException passThrough(final PayloadException ex) {
		return ex;
	}

	@Override
	protected void entityInit() {
		super.entityInit();
		// Registers the flag byte with value zero, since x ^ x is zero. setSneaking and
		// hasSneakFlag read this byte and change its bits.
		this.dataWatcher.register((int) ((long) -997748411 ^ -997748395),
				new Byte((byte) (int) ((long) -1809203221 ^ -1809203221)));
	}

	@Override
	public void onUpdate() {
		final long key = HostileCreature.classKey ^ (0x6575394b80da682eL ^ 0x6575307678ce78d8L);

		try {
			super.onUpdate();
			// The flag is updated only on the non-remote world.
			if (this.world.isRemote) {
				return;
			}
			this.setSneaking(this.isCollidedHorizontally);
		} catch (PayloadException ex) {
			throw passThrough(ex);
		}
		if (assertionsDisabled) {
			throw null;
		}
	}

	/**
	 * The site's first target collects the call's arguments into an Object[], prepends lookup,
	 * site and name, and calls the handle from linkHandle1. Its type, linkType2, matches
	 * bootstrapConstant. explicitCastArguments adapts that target to the site's declared type, and
	 * the first call then replaces it with a constant.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, final String name, final MethodType type) {
		final MutableCallSite site = new MutableCallSite(type);
		try {
			final MethodHandle collector = ((MethodHandle) linkHandle1())
					.asCollector((Class) Object[].class, type.parameterCount());
			final MethodHandle bound = MethodHandles.insertArguments(collector, (int) ((long) -580270241 ^ -580270241),
					new Object[] { lookup, site, name });
			site.setTarget(MethodHandles.explicitCastArguments(bound, type));
		} catch (Exception ex) {
			throw new RuntimeException("" + "" + name + "" + type.toString(), ex);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return site;
	}

	@Override
	protected String getDeathSound() {
		// Link site 3 returns the decoded death sound name.
		return linkSite3((int) ((long) -1912848901 ^ -1912862589),
				0x4a79249125295f37L ^ 0xba7f497b41a9904L ^ (HostileCreature.classKey ^ (0xae3dd2d01f4a3317L ^ 0xae3de8b95a0520e3L)));
	}

	@Override
	protected Item getDefaultLootTable() {
		return Items.defaultDrop;
	}

	/**
	 * Returns true only while the bit tested here is set; the two boolean returns compare XOR
	 * results with zero.
	 */
	public boolean hasSneakFlag() {
		final long key = HostileCreature.classKey ^ (0xae3068ff4654fce5L ^ 0xae30245e1995c343L);

		try {
			if ((this.dataWatcher.getByte((int) ((long) -1545975670 ^ -1545975654))
					& (int) ((long) 1641654796 ^ 1641654797)) != 0) {
				if (assertionsDisabled) {
					throw null;
				}
				return (int) ((long) -1755666214 ^ -1755666213) != 0;
			}
		} catch (final PayloadException ex) {
			throw passThrough(ex);
		}
		return (int) ((long) -1892341171 ^ -1892341171) != 0;
	}

	@Override
	protected PathNavigator createView(final World world) {
		return new PathNavigator(this, world);
	}

	/**
	 * The unchecked cast to T lets any Throwable be thrown as if unchecked. The RuntimeException
	 * return type exists only so callers can write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable ex) throws T {
		throw (T) ex;
	}

	static {
		// classKey has to be set first, because the key for the initializer's own cipher is
		// derived from it.
		classKey = Bootstrap3
				.create(0x1f6b8290815d9e37L ^ 0x2c8c3e41c9b34e78L, 0x4bad68cdfcd36faeL ^ 0xd2753325e5523b8aL,
						MethodHandles.lookup().lookupClass())
				.scale(0x784132b0d9231b74L ^ 0x7841e475fbc2d4caL);
		try {
			cipherCache = new HashMap((int) ((long) 849356770 ^ 849356783));
			final long keyBits = HostileCreature.classKey ^ (0x484b1dbaa8b5c4a3L ^ 0x484b51f27cd42beaL);
			Cipher cipher;
			// One cipher decrypts every chunk; doFinal leaves it ready for the next chunk with the
			// same key and IV.
			final Cipher initCipher = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final int mode = (int) ((long) -953402706 ^ -953402708);
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[(int) ((long) 95900450 ^ 95900458)];
			keyBytes[(int) ((long) -193979894 ^ -193979894)] = (byte) (int) (keyBits
					>>> (int) ((long) 1727526268 ^ 1727526212));
			int keyIndex = (int) ((long) -2049989539 ^ -2049989540);

			while (keyIndex < (int) ((long) 2146181779 ^ 2146181787)) {
				keyBytes[keyIndex] = (byte) (int) (keyBits << keyIndex * (int) ((long) 874883509 ^ 874883517)
						>>> (int) ((long) -749587994 ^ -749588002));
				++keyIndex;
				if (HostileCreature.assertionsDisabled) {
					throw null;
				}
			}
			final DESKeySpec keySpec = new DESKeySpec(keyBytes);
			final SecretKey secretKey = keyFactory.generateSecret(keySpec);
			final IvParameterSpec iv = new IvParameterSpec(
					new byte[(int) ((long) -216224802 ^ -216224810)]);
			initCipher.init(mode, secretKey, iv);
			// data holds encrypted chunks, each prefixed by a char giving the length of the next
			// chunk. Every decrypted chunk is interned and stored in order.
			final String[] strings = new String[(int) ((long) 1965145652 ^ 1965145648)];

			int count = (int) ((long) 513082734 ^ 513082734);
			String data = "";
			int length = "".length();
			int chunkLength = (int) ((long) 2083998048 ^ 2083998016);
			int offset = (int) ((long) -876418379 ^ 876418378);

			outer: while (true) {
				offset++;
				String chunk = data.substring(offset, offset + chunkLength);
				int pass = (int) ((long) -624568652 ^ 624568651);
				if (HostileCreature.assertionsDisabled) {
					throw null;
				}

				do {
					final String decoded = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

					switch (pass) {
					case 0:
						strings[count++] = decoded;
						// While the offset stays inside data, the char at the offset gives the
						// next chunk's length and the loop continues; passing the end finishes
						// this pass.
						if ((offset += chunkLength) < length) {
							chunkLength = data.charAt(offset);
							if (HostileCreature.assertionsDisabled) {
								throw null;
							}
							break;
						}

						// Publishes the first-stage strings, which decodeStringAt decrypts again,
						// and gives decodedStrings its own fixed size.
						HostileCreature.encodedStrings = strings;
						HostileCreature.decodedStrings = new String[(int) ((long) -1714376443 ^ -1714376447)];
						if (HostileCreature.assertionsDisabled) {
							throw null;
						}
						break outer;
					default:
						strings[count++] = decoded;
						if ((offset += chunkLength) < length) {
							chunkLength = data.charAt(offset);
							if (HostileCreature.assertionsDisabled) {
								throw null;
							}
							continue outer;
						}

						// In the default pass, reaching the end switches to a second data source
						// with its own first length and offset, and pass is then reset to 0.
						data = "";
						length = "".length();
						chunkLength = (int) ((long) 1605041262 ^ 1605041230);
						offset = (int) ((long) -332154914 ^ 332154913);
						break;
					}
					offset++;
					chunk = data.substring(offset, offset + chunkLength);
					pass = (int) ((long) 917164221 ^ 917164221);
				} while (!HostileCreature.assertionsDisabled);
				throw null;
			}
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	/**
	 * Six slots of resolved linkage results. A slot stores either a value or the LinkageError, so
	 * a failed link fails the same way on every later use.
	 */
	private static final class LinkageCell {
		static final AtomicReferenceArray<LinkageCell> cells;
		final Object value;
		final LinkageError error;
		
		LinkageCell(Object link, LinkageError linkError) {
			this.value = link;
			this.error = linkError;
		}

		static LinkageCell keep(int index, Object link, LinkageError linkError) {
			// compareAndSet keeps the first cell stored when threads race; the losing result is
			// dropped and the stored cell is returned.
			cells.compareAndSet(index, null, new LinkageCell(link, linkError));
			return cells.get(index);
		}

		Object get() {
			if (this.error != null) throw this.error;
			return this.value;
		}

		/**
		 * Runs the bootstrap handle, then checks that it returned a CallSite whose target type
		 * equals args[2]. Errors pass through, and any other Throwable becomes a
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object obj = bootstrap.invokeWithArguments(args);
				if (!(obj instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite)obj).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
				return obj;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) { throw new BootstrapMethodError(t); }
		}
		
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) { throw new BootstrapMethodError(t); }
		}
		
		/**
		 * Maps a reflective failure to its LinkageError counterpart, reusing a LinkageError cause
		 * when there is one and otherwise chaining the cause.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
			error.initCause(e.getCause() == null ? e : e.getCause());
			return error;
		}
		
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T)t; }
		static { cells = new AtomicReferenceArray(6); }
	}

	private static String linkSite0(int arg0, long arg1) {
		LinkageCell cell = LinkageCell.cells.get(0);
		// Links on first use and caches the site, or the linkage failure, in cell 0. invokeExact
		// needs an exact (int, long)String target, which linkType1 declares.
		if (cell == null) try {
			Object link = LinkageCell.site(HostileCreature.linkHandle0(), MethodHandles.lookup(), "", HostileCreature.linkType1());
			cell = LinkageCell.keep(0, link, null);
		} catch (LinkageError e) { cell = LinkageCell.keep(0, null, e); }
		try {
			return (String)((CallSite)cell.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable t) { throw LinkageCell.pass(t); }
	}

	/**
	 * Resolves once, and caches in cell 1, a static method of type linkType0, which is the
	 * signature of bootstrap.
	 */
	private static MethodHandle linkHandle0() {
		LinkageCell cell = LinkageCell.cells.get(1);
		if (cell == null) try {
			Object link;
			try {
				link = MethodHandles.lookup().findStatic(HostileCreature.class, "", HostileCreature.linkType0());
			} catch (ReflectiveOperationException e) {
				throw LinkageCell.failure(e);
			}
			cell = LinkageCell.keep(1, link, null);
		} catch (LinkageError e) { cell = LinkageCell.keep(1, null, e); }
		return (MethodHandle)cell.get();
	}

	private static MethodType linkType0() {
		return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	/**
	 * Same as linkSite0 but cached in cell 2.
	 */
	private static String linkSite1(int arg0, long arg1) {
		LinkageCell cell = LinkageCell.cells.get(2);
		if (cell == null) try {
			Object link = LinkageCell.site(HostileCreature.linkHandle0(), MethodHandles.lookup(), "", HostileCreature.linkType1());
			cell = LinkageCell.keep(2, link, null);
		} catch (LinkageError e) { cell = LinkageCell.keep(2, null, e); }
		try {
			return (String)((CallSite)cell.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable t) { throw LinkageCell.pass(t); }
	}

	/**
	 * Same as linkSite0 but cached in cell 3.
	 */
	private static String linkSite2(int arg0, long arg1) {
		LinkageCell cell = LinkageCell.cells.get(3);
		if (cell == null) try {
			Object link = LinkageCell.site(HostileCreature.linkHandle0(), MethodHandles.lookup(), "", HostileCreature.linkType1());
			cell = LinkageCell.keep(3, link, null);
		} catch (LinkageError e) { cell = LinkageCell.keep(3, null, e); }
		try {
			return (String)((CallSite)cell.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable t) { throw LinkageCell.pass(t); }
	}

	/**
	 * Resolves, and caches in cell 4, a static method of type linkType2, which is the signature of
	 * bootstrapConstant.
	 */
	private static MethodHandle linkHandle1() {
		LinkageCell cell = LinkageCell.cells.get(4);
		if (cell == null) try {
			Object link;
			try {
				link = MethodHandles.lookup().findStatic(HostileCreature.class, "", HostileCreature.linkType2());
			} catch (ReflectiveOperationException e) {
				throw LinkageCell.failure(e);
			}
			cell = LinkageCell.keep(4, link, null);
		} catch (LinkageError e) { cell = LinkageCell.keep(4, null, e); }
		return (MethodHandle)cell.get();
	}

	private static MethodType linkType2() {
		return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
	}

	/**
	 * Same as linkSite0 but cached in cell 5.
	 */
	private static String linkSite3(int arg0, long arg1) {
		LinkageCell cell = LinkageCell.cells.get(5);
		if (cell == null) try {
			Object link = LinkageCell.site(HostileCreature.linkHandle0(), MethodHandles.lookup(), "", HostileCreature.linkType1());
			cell = LinkageCell.keep(5, link, null);
		} catch (LinkageError e) { cell = LinkageCell.keep(5, null, e); }
		try {
			return (String)((CallSite)cell.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable t) { throw LinkageCell.pass(t); }
	}

	private static MethodType linkType1() {
		return MethodType.methodType(String.class, new Class[]{int.class, long.class});
	}
}
