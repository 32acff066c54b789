/*
 * Defines a mob that holds a block, teleports when hurt or exposed to bright open daytime sky, and
 * tests whether a player is looking straight at it. Its text (its name, its sound names and the
 * NBT keys for the held block) is not stored as literals. The static initializer decrypts a
 * DES-encrypted string table, and each lookupStringN call site resolves one entry lazily and then
 * keeps it. Per-entity state lives in the shared dataWatcher slots registered by entityInit: a
 * short for the held block and two bytes, one of which setDataFlag writes. A private aggressive
 * field, written by attackEntityFrom and prepareGoals, also holds state. Other classes use the
 * static bridges setAggressive, canAttackEntity, getTargetClasses and getSpeedModifier.
 */
package app.strings;

import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TargetingMob extends Animal2
{
	/**
	 * Identity-based set of block constants, filled once in the static initializer and handed out
	 * by getTargetClasses. Because it is built with Sets.newIdentityHashSet, membership is by
	 * reference, not equals.
	 */
	private static final Set targetClasses;
	/**
	 * Per-entity flag, written by attackEntityFrom and setAggressive and cleared in daylight by
	 * prepareGoals. While it holds, prepareGoals skips its random calm-down roll.
	 */
	private boolean aggressive;
	/**
	 * Computed once at class load. Every method that needs a string XORs this value with its own
	 * pair of constants, so this one value feeds every decryption seed in the class.
	 */
	private static final long key103 = Bootstrap3.create(0xe0ef3de2a236a1ceL ^ 0xa752c91904b978a5L, 0xd24e445f4ebbb8ceL ^ 0xb3409ef171a3d123L, MethodHandles.lookup().lookupClass()).scale(0xace18c493a270995L ^ 0xace1c4db165c8195L);
	/**
	 * Ciphertext entries, each kept as an ISO-8859-1 string so its chars map one-to-one back to
	 * bytes. decryptString64 indexes it by the slot it computes.
	 */
	private static final String[] encryptedStrings22;
	/**
	 * Parsed from a decrypted string during class load and passed to the Profile2 in
	 * speedModifier, so it must be assigned first.
	 */
	private static final UUID uuid;
	/**
	 * Maps a boxed thread id to an Object array holding a Cipher, a SecretKeyFactory and an
	 * IvParameterSpec. Each thread therefore initialises its own Cipher in decryptString64.
	 */
	private static final Map cipherCache14;
	/**
	 * Every branch that tests this flag throws a NullPointerException, through throw null, when it
	 * is set.
	 */
	public static boolean guard;
	/**
	 * Profile2 created in the static initializer with amount 0.15 and the uuid above. Other
	 * classes read it through getSpeedModifier.
	 */
	private static final Profile2 speedModifier;
	/**
	 * Lazily filled plaintext cache, parallel to encryptedStrings22. A null slot means that entry
	 * has not yet been decrypted.
	 */
	private static final String[] stringCache;

	// Decrypts the packed string table, then sets up the remaining static state.
	static
	{
		try {
			// The seed for the table key comes from key103, so a different key103 yields a
			// different DES key and unreadable output.
			long seed = key103 ^ (0x27033c6572464df0L ^ 0x27031adb2473bac6L);
			cipherCache14 = new HashMap((int) ((long) -1537419648 ^ -1537419635));
			Cipher encryptor;
			// A single Cipher object is bound to both names, so configuring cipher also configures
			// encryptor.
			Cipher cipher = encryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int cipherMode = (int) ((long) 943886489 ^ 943886491);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) ((long) -529749674 ^ -529749666)];
			// The key bytes are filled from successive bit slices of seed. The first byte is a
			// plain unsigned shift, and each later byte first shifts seed left by a multiple of
			// its index so the wanted slice lands in the top bits.
			keyBytes[(int) ((long) -944688667 ^ -944688667)] = (byte) (int) (seed >>> (int) ((long) 941332250 ^ 941332258));
			int byteIndex = (int) ((long) 744973251 ^ 744973250);
			while (byteIndex < (int) ((long) -770404680 ^ -770404688)) {
				keyBytes[byteIndex] = (byte) (int) (seed << byteIndex * (int) ((long) -76637123 ^ -76637131) >>> (int) ((long) 1926211482 ^ 1926211490));
				byteIndex++;
				if (guard)
					throw null;
			}
			// DES in CBC mode with PKCS5 padding, keyed from the eight seed-derived bytes. The IV
			// is a freshly allocated array.
			cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) 1271370682 ^ 1271370674)]));
			String[] decoded = new String[(int) ((long) 287364103 ^ 287364107)];
			int decodedCount = (int) ((long) 314319899 ^ 314319899);
			String packed = "";
			int length = ""
					.length();
			int chunkLen = (int) ((long) 2050172068 ^ 2050172092);
			int pos = (int) ((long) -289906515 ^ 289906514);
			block1: while (true) {
				pos++;
				String chunk = packed.substring(pos, pos + chunkLen);
				int state = (int) ((long) -2087853889 ^ 2087853888);
				if (guard)
					throw null;
				do {
					String value = decodeBytes(encryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (state) {
					case 0:
						decoded[decodedCount++] = value;
						if ((pos += chunkLen) < length) {
							chunkLen = packed.charAt(pos);
							if (guard)
								throw null;
							break;
						}
						// The order of these assignments matters. encryptedStrings22 and
						// stringCache must exist before lookupString0 runs, because
						// decryptString64 reads the first and fills the second.
						encryptedStrings22 = decoded;
						stringCache = new String[(int) ((long) 672375383 ^ 672375387)];
						if (guard)
							throw null;
						// The first string lookup happens here, during class initialisation. A
						// decryption failure at this point surfaces as a class initialisation
						// error.
						uuid = UUID
								.fromString(
										lookupString0((int) ((long) 1812418784 ^ 1812428146),
												0x313891f9c14b21c2L ^ 0x24dbf3f384c6fb3cL ^ seed));
						// Needs uuid already set, which is why this follows the UUID parse.
						speedModifier = (Profile2) new Profile2(TargetingMob.uuid,
								lookupString1((int) ((long) 652597052 ^ 652576508),
										0x1e74b69ac8f4721eL ^ 0x6bc04faf71585cb1L ^ seed),
								0.15000000596046448, (int) ((long) 606388323 ^ 606388323)).setActive((int) ((long) 1931486702 ^ 1931486702) != 0);
						targetClasses = Sets.newIdentityHashSet();
						TargetingMob.targetClasses.add(Blocks.BLOCK_1);
						TargetingMob.targetClasses.add(Blocks.BLOCK_2);
						TargetingMob.targetClasses.add(Blocks.BLOCK_3);
						TargetingMob.targetClasses.add(Blocks.BLOCK_4);
						TargetingMob.targetClasses.add(Blocks.BLOCK_5);
						TargetingMob.targetClasses.add(Blocks.BLOCK_6);
						TargetingMob.targetClasses.add(Blocks.BLOCK_7);
						TargetingMob.targetClasses.add(Blocks.BLOCK_8);
						TargetingMob.targetClasses.add(Blocks.BLOCK_9);
						TargetingMob.targetClasses.add(Blocks.BLOCK_10);
						TargetingMob.targetClasses.add(Blocks.BLOCK_11);
						TargetingMob.targetClasses.add(Blocks.BLOCK_12);
						TargetingMob.targetClasses.add(Blocks.BLOCK_13);
						TargetingMob.targetClasses.add(Blocks.BLOCK_14);
						// Leaves the decoding loop once every static field has been assigned.
						break block1;
					default:
						decoded[decodedCount++] = value;
						if ((pos += chunkLen) < length) {
							chunkLen = packed.charAt(pos);
							if (guard)
								throw null;
							continue block1;
						}
						packed = "";
						length = ""
								.length();
						chunkLen = (int) ((long) -1481793404 ^ -1481793372);
						pos = (int) ((long) -1370001622 ^ 1370001621);
						break;
					}
					pos++;
					chunk = packed.substring(pos, pos + chunkLen);
					state = (int) ((long) -1271142128 ^ -1271142128);
				} while (!guard);
				throw null;
			}
		} catch (Throwable e) {
			Throwable undeclared = e;
			// rethrow lets the original throwable escape unchanged, checked or not. The JVM
			// reports it as a failure to initialise the class.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Every living tick on the client side spawns a constant number of smoke particles. Each
	 * particle's horizontal offset lies within half the width either side, and its height lies in
	 * [-0.25, height - 0.25) above posY. Horizontal velocity is uniform in [-1, 1) and vertical
	 * velocity in (-1, 0], so the smoke drifts down.
	 */
	@Override
	public void onLivingUpdate()
	{
		long key = key103 ^ (0x148213c1870250f6L ^ 0x148211af9328fd8fL);
		if (world.isRemote) {
			int index = (int) ((long) 1295350148 ^ 1295350148);
			try {
				while (index < (int) ((long) -758922041 ^ -758922043)) {
					world.spawnParticle(ParticleType.SMOKE,
							posX + (random.nextDouble() - 0.5) * width, this.posY + random.nextDouble() * height - 0.25,
							posZ + (random.nextDouble() - 0.5) * width, (random.nextDouble() - 0.5) * 2.0,
							-random.nextDouble(), (random.nextDouble() - 0.5) * 2.0,
							new int[(int) ((long) 851895621 ^ 851895621)]);
					index++;
					if (guard)
						throw null;
				}
			} catch (PayloadException ex) {
				throw wrapException19(ex);
			}
		}
		// isJumping is written from a constant before the base update runs, so
		// super.onLivingUpdate sees that value.
		isJumping = (int) ((long) 1425125866 ^ 1425125866) != 0;
		super.onLivingUpdate();
	}

	/**
	 * The name is a decrypted table entry. The int picks the entry, and the long is a seed mixed
	 * from key103.
	 */
	protected String getDefaultName()
	{
		return lookupString2((int) ((long) -1665047537 ^ -1665056868),
				0x787404f34ebe7837L ^ 0x1758b1f9dfe47f48L ^ (key103 ^ (0xb39bdaf6c21433f1L ^ 0xb39bf3954210e746L)));
	}

	/**
	 * Writes the held block as two shorts under two decrypted keys: its numeric block id and its
	 * metadata. Casting to short keeps only the low 16 bits of each. readEntityFromNBT reads them
	 * back.
	 */
	@Override
	public void writeEntityToNBT(CompoundTag tag)
	{
		long key = key103 ^ (0xa5040d5ec0834a87L ^ 0xa5046c2cb462b859L);
		super.writeEntityToNBT(tag);
		Table state = getMainHandItem();
		tag.putShort(
				lookupString3((int) ((long) -328071058 ^ -328059552), 0x5ca2d514e1f81bdbL ^ 0x1064024c144ddc5cL ^ key),
				(short) Block.getId(state.getBlock()));
		tag.putShort(lookupString4((int) ((long) -1577804566 ^ -1577790134),
				0x511c0443f85c9eebL ^ 0x658a280a8cd02dc7L ^ key), (short) state.getBlock().getMetadata(state));
	}

	/**
	 * The body is 0.6 wide and 2.9 tall, and stepHeight 1.0 lets it walk up full-block steps.
	 * Movement goals go to goalSelector and targeting goals to targetSelector, each with a
	 * constant priority. TargetNearestGoal watches players within 8 blocks. The last target task
	 * gets a TargetFilter bound to this mob.
	 */
	public TargetingMob(World flags)
	{
		super(flags);
		setSize(0.6F, 2.9F);
		stepHeight = 1.0F;
		goalSelector.addGoal((int) ((long) 1208124723 ^ 1208124723), new GoalFloat(this));
		goalSelector
				.addGoal((int) ((long) 393695748 ^ 393695750),
						new GoalWander(this, 1.0, (int) ((long) 2012169705 ^ 2012169705) != 0));
		goalSelector.addGoal((int) ((long) -905338144 ^ -905338137), new MoveToPositionGoal(this, 1.0));
		goalSelector.addGoal((int) ((long) 241719755 ^ 241719747),
				new TargetNearestGoal(this, Player.class, 8.0F));
		goalSelector.addGoal((int) ((long) -772911645 ^ -772911637), new RandomWanderGoal(this));
		goalSelector.addGoal((int) ((long) -615542322 ^ -615542332), new WanderGoal3(this));
		goalSelector.addGoal((int) ((long) -216531758 ^ -216531751), new TrampleGoal(this));
		targetSelector.addGoal((int) ((long) -1457188091 ^ -1457188092), new GoalDefendVillage(this,
				(int) ((long) 42989626 ^ 42989626) != 0, new Class[(int) ((long) 1084528483 ^ 1084528483)]));
		targetSelector.addGoal((int) ((long) -1074687871 ^ -1074687869), new SeekFoodTask(this));
		targetSelector.addGoal((int) ((long) -391258763 ^ -391258762),
				new TargetSearchTask(this, Creature.class, (int) ((long) 1864624673 ^ 1864624683),
						(int) ((long) -1233243125 ^ -1233243126) != 0, (int) ((long) -157997563 ^ -157997563) != 0,
						new TargetFilter(this)));
	}

	/**
	 * Drops random.nextInt(bound) copies of the loot item, where bound is a constant plus count,
	 * so a higher count raises the maximum drop. The bound must stay positive or nextInt throws.
	 * With getDefaultLootTable fixed here the null check never skips, but it guards subclasses
	 * that return null.
	 */
	@Override
	protected void spawnPages(boolean flag, int count)
	{
		long key = key103 ^ (0xa1e5e4df78a7da9cL ^ 0xa1e5a62b24249b8cL);
		Item loot = getDefaultLootTable();
		if (loot != null) {
			int nextInt = random.nextInt((int) ((long) -8038505 ^ -8038507) + count);
			int index = (int) ((long) 1701052820 ^ 1701052820);
			try {
				while (index < nextInt) {
					dropItem(loot, (int) ((long) 1899886547 ^ 1899886546));
					index++;
					if (guard)
						throw null;
				}
			} catch (PayloadException ex) {
				throw wrapException19(ex);
			}
		}
	}

	/**
	 * Restores the held block from NBT. If the first decrypted key is present with the given tag
	 * type, the block is looked up by name; otherwise it is looked up by numeric id. In both cases
	 * the stored metadata is masked by a constant before getStateFromMeta, and the result goes
	 * through setHeldItem into the watched slot.
	 */
	@Override
	public void readEntityFromNBT(CompoundTag tag)
	{
		long key = key103 ^ (0x8c8298db7ec5fc36L ^ 0x8c82a7ef89cac723L);
		super.readEntityFromNBT(tag);
		Table state;
		if (tag.hasKey(lookupString5((int) ((long) -2023777897 ^ -2023762544), 0xb712af53ec50f10L ^ 0x6e27895e3daff054L ^ key), ((int) ((long) 1715416047 ^ 1715416039)))) {
			state = Block
					.getByName(tag.getString(lookupString7((int) ((long) 1958045580 ^ 1958030219), 0x9bcd84129faaa34bL ^ 0xfe9b27b99cc05c0fL ^ key)))
					.getStateFromMeta(tag.getInt(lookupString6((int) ((long) 382329235 ^ 382335891), 0x451124032af78ff1L ^ 0x1da4b1bf81c8a6b7L ^ key)) & (int) ((long) 1028330571 ^ 1028385716));
			if (guard)
				throw null;
		} else
			state = Block
					.byId(tag.getInt(lookupString9((int) ((long) 335499138 ^ 335479685), 0x66fbf70ab4b08f22L ^ 0x3ad54a1b7da7066L ^ key)))
					.getStateFromMeta(tag.getInt(lookupString8((int) ((long) -1013117759 ^ -1013115199), 0xa7dad3284524a43dL ^ 0xff6f4694ee1b8d7bL ^ key)) & (int) ((long) 2139173482 ^ 2139213205));
		setHeldItem(state);
	}

	/**
	 * Reads a watched byte and treats any positive value as true. Because Java bytes are signed, a
	 * stored value of 128 or more reads as negative and counts as false.
	 */
	public boolean isAngry()
	{
		long key = key103 ^ (0xdcf1c71c3c874485L ^ 0xdcf190894656f328L);
		int result;
		try {
			if (dataWatcher.getByte((int) ((long) -1641136794 ^ -1641136780)) > 0) {
				result = (int) ((long) -939044843 ^ -939044844);
				if (guard)
					throw null;
				return result != 0;
			}
		} catch (PayloadException ex) {
			throw wrapException19(ex);
		}
		result = (int) ((long) 1584644785 ^ 1584644785);
		return result != 0;
	}

	/**
	 * Chooses between two decrypted sound names depending on isAngry.
	 */
	@Override
	protected String getAmbientSound()
	{
		long key = key103 ^ (0x74f698e6725087d3L ^ 0x74f6e1ba0c2c8838L);
		String sound;
		try {
			if (isAngry()) {
				sound = lookupString10((int) ((long) 598658555 ^ 598654008),
						0x25c122fa68736a08L ^ 0x6a794a5f1d6e9c78L ^ key);
				if (guard)
					throw null;
				return sound;
			}
		} catch (PayloadException ex) {
			throw wrapException19(ex);
		}
		sound = lookupString11((int) ((long) 270035231 ^ 270013827),
				0x9c523fcb425fef09L ^ 0xa36e84635c7d942eL ^ key);
		return sound;
	}

	/**
	 * Stores the block-state id masked into a short watcher slot. getMainHandItem applies a mask
	 * when reading it back, so a sign-extended short turns back into a non-negative id.
	 */
	public void setHeldItem(Table state)
	{
		dataWatcher.update((int) ((long) -475799684 ^ -475799700),
				Short.valueOf((short) (Block.getStateId(state) & (int) ((long) 719812906 ^ 719816405))));
	}

	/**
	 * Picks a random target within ±32 blocks on X and Z, since (nextDouble - 0.5) * 64 lies in
	 * [-32, 32). It adds a random whole-number Y offset shifted by a constant, then lets
	 * teleportTo decide whether the spot is usable.
	 */
	protected boolean tryRandomMove()
	{
		return teleportTo(posX + (random.nextDouble() - 0.5) * 64.0,
				posY + (random.nextInt((int) ((long) 544022380 ^ 544022316)) - (int) ((long) -511792992 ^ -511793024)),
				posZ + (random.nextDouble() - 0.5) * 64.0);
	}

	@Override
	protected void entityInit()
	{
		super.entityInit();
		// Registers the watched values: one short and two bytes. The getShort, getByte and update
		// calls elsewhere in this class read and replace values registered here or in super.
		dataWatcher.register((int) ((long) 367583884 ^ 367583900), new Short((short) (int) ((long) 1422746552 ^ 1422746552)));
		dataWatcher.register((int) ((long) 243488206 ^ 243488223),
				new Byte((byte) (int) ((long) 296721856 ^ 296721856)));
		dataWatcher.register((int) ((long) -1987091267 ^ -1987091281),
				new Byte((byte) (int) ((long) -222127718 ^ -222127718)));
	}

	// Decrypts one entry of the string table with a per-thread DES cipher and caches the result.
	private static String decryptString64(int index, long seed) {
		try {
			// The cache slot mixes index with the low bits of seed and a constant. Only the
			// matching index and seed pair lands on the intended entry. An out-of-range slot
			// throws ArrayIndexOutOfBoundsException, which the outer catch rethrows.
			int slot = index ^ (int) (seed & (0x921ec852c9e81dd5L ^ 0x921ec852c9e8622aL))
					^ (int) ((long) -855588161 ^ -855593949);
			// Decryption runs only on the first request for a slot. Later calls return the cached
			// plaintext.
			if (stringCache[slot] == null) {
				Object[] ciphers;
				block2: {
					try {
						Long threadId = Thread.currentThread().getId();
						// Looks up this thread's cipher set so that each thread initialises its
						// own Cipher.
						ciphers = (Object[]) cipherCache14.get(threadId);
						if (ciphers != null)
							break block2;
						// The three-element array holds the Cipher, the SecretKeyFactory and the
						// IvParameterSpec at fixed positions, and the casts below read them back
						// from those positions.
						ciphers = new Object[(int) ((long) -376846511 ^ -376846510)];
						ciphers[(int) ((long) 315785956 ^ 315785956)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[(int) ((long) -657119446 ^ -657119445)] = SecretKeyFactory.getInstance("DES");
						ciphers[(int) ((long) -524011859 ^ -524011857)] = new IvParameterSpec(
								new byte[(int) ((long) 1200484406 ^ 1200484414)]);
						cipherCache14.put(threadId, ciphers);
					} catch (Exception e) {
						// Failures creating the JCE objects are wrapped in a RuntimeException with
						// an empty message and the cause attached.
						throw new RuntimeException("", e);
					}
					if (guard)
						throw null;
				}
				// The key bytes are built with the same slicing scheme as the static initializer,
				// but from the seed passed in, so each call site can carry its own key.
				byte[] keyBytes = new byte[(int) ((long) 960612533 ^ 960612541)];
				keyBytes[(int) ((long) 310094965 ^ 310094965)] = (byte) (int) (seed
						>>> (int) ((long) 1096811323 ^ 1096811267));
				int byteIndex = (int) ((long) 1900985589 ^ 1900985588);
				while (byteIndex < (int) ((long) -1146831342 ^ -1146831334)) {
					keyBytes[byteIndex] = (byte) (int) (seed << byteIndex * (int) ((long) -899646566 ^ -899646574) >>> (int) ((long) -1625221200 ^ -1625221240));
					byteIndex++;
					if (guard)
						throw null;
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) 1559336133 ^ 1559336132)])
						.generateSecret(spec);
				((Cipher) ciphers[(int) ((long) -398923524 ^ -398923524)]).init(
						(int) ((long) 1410306444 ^ 1410306446), secretKey,
						(IvParameterSpec) ciphers[(int) ((long) 1625867917 ^ 1625867919)]);
				// ISO-8859-1 maps each char 0–255 to exactly one byte, turning the stored string
				// back into the original ciphertext bytes.
				byte[] bytes = encryptedStrings22[slot].getBytes("ISO-8859-1");
				stringCache[slot] = decodeBytes(((Cipher) ciphers[(int) ((long) 820064241 ^ 820064241)])
						.doFinal(bytes));
			}
			return stringCache[slot];
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Teleports toward the target. dir is the unit vector from the target to this mob, and
	 * subtracting dir * 16 moves about 16 blocks along that line toward the target, plus ±4 of
	 * horizontal jitter. For example, with the mob at x = 20, the target at x = 0 and equal Y and
	 * Z, dir.x is 1 and the new x is about 20 - 16 = 4, give or take 4.
	 */
	protected boolean canHitTarget(Entity2 target)
	{
		Vector3 dir = new Vector3(posX - target.posX, getBoundingBox().minY + height / 2.0F - target.posY + target.getEyeHeight(),
				posZ - target.posZ).normalize();
		double reach = 16.0;
		return teleportTo(
				posX + (random.nextDouble() - 0.5) * 8.0 - dir.x * reach,
				posY + (random.nextInt((int) ((long) -1264369646 ^ -1264369662)) - (int) ((long) 485472922 ^ 485472914)) - dir.y * reach,
				posZ + (random.nextDouble() - 0.5) * 8.0 - dir.z * reach);
	}

	/**
	 * Static setter that lets code outside this class write the private aggressive field. It
	 * returns the value it stored so it can be used inside an expression.
	 */
	static boolean setAggressive(TargetingMob mob, boolean aggressive)
	{
		mob.aggressive = aggressive;
		return aggressive;
	}

	/**
	 * Runs the first time a string call site is invoked. It decrypts the entry named by the int
	 * and long arguments. It then retargets the MutableCallSite to a constant handle that ignores
	 * the (int, long) arguments, so every later call through that site returns the same string
	 * without decrypting. The first call's result is returned directly.
	 */
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		String decrypted = decryptString64(((Integer) args[(int) ((long) -263131268 ^ -263131268)]).intValue(),
				((Long) args[(int) ((long) 282482798 ^ 282482799)]).longValue());
		MethodHandle constantHandle = MethodHandles.constant(String.class, decrypted);
		Class[] paramTypes = new Class[(int) ((long) 1865474089 ^ 1865474091)];
		paramTypes[(int) ((long) 1888149143 ^ 1888149143)] = int.class;
		paramTypes[(int) ((long) 736424516 ^ 736424517)] = long.class;
		site.setTarget(MethodHandles.dropArguments(constantHandle, (int) ((long) 604870460 ^ 604870460), paramTypes));
		return decrypted;
	}

	/**
	 * Damage handling runs in this order. Damage the mob is invulnerable to returns at once. A
	 * Creature attacker skips straight to super.attackEntityFrom. Otherwise, on the server,
	 * setDataFlag is called, and a player source of type StringReference either calls setDataFlag
	 * again (creative ServerPlayer) or sets aggressive. A PageResolver source makes the mob try a
	 * constant number of random teleports instead of taking the damage. Finally, damage that
	 * ignores armour usually triggers one random teleport after super has applied it.
	 */
	@Override
	public boolean attackEntityFrom(ExprNode source, float amount)
	{
		long key = key103 ^ (0xa39c1c8a9b2f767eL ^ 0xa39c0eb5373fc058L);
		try {
			// Returns before any flags change, so invulnerable hits never affect the mob's state.
			if (isInvulnerableTo(source)) {
				return (int) ((long) 1556123203 ^ 1556123203) != 0;
			}
		} catch (PayloadException ex) {
			throw wrapException19(ex);
		}
		block1: {
			PayloadException ex;
			PayloadException ex1;
			block2: {
				block3: {
					try {
						if (source.getEntity() == null)
							break block3;
						// Damage from another Creature bypasses all the flag and teleport logic
						// below.
						if (source.getEntity() instanceof Creature) {
							break block1;
						}
					} catch (PayloadException ex2) {
						try {
							throw wrapException19(ex2);
						} catch (PayloadException ex3) {
							ex = ex3;
							break block2;
						}
					}
					try {
						if (guard)
							throw null;
					} catch (PayloadException ex2) {
						ex = ex2;
						break block2;
					}
				}
				block4: {
					try {
						try {
							// The watched flag is written only on the server side. On the client
							// this step is skipped.
							if (world.isRemote)
								break block4;
						} catch (PayloadException ex2) {
							ex = ex2;
							break block2;
						}
						if (guard)
							throw null;
						setDataFlag((int) ((long) 671206919 ^ 671206918) != 0);
					} catch (PayloadException ex2) {
						ex1 = ex2;
						throw wrapException19(ex1);
					}
					if (guard)
						throw null;
				}
				block5: {
					PayloadException ex2;
					PayloadException ex3;
					block6: {
						PayloadException ex4;
						block7: {
							try {
								// Both tests must pass: the source is a StringReference and its
								// entity is a Player. Any other source goes straight to the
								// PageResolver check.
								if (!(source instanceof StringReference))
									break block5;
								if (!(source.getEntity() instanceof Player))
									break block5;
							} catch (PayloadException ex5) {
								try {
									throw wrapException19(ex5);
								} catch (PayloadException ex6) {
									ex4 = ex6;
									break block7;
								}
							}
							block8: {
								try {
									if (guard)
										throw null;
									if (!(source.getEntity() instanceof ServerPlayer)) {
										break block8;
									}
								} catch (PayloadException ex5) {
									ex4 = ex5;
									break block7;
								}
								try {
									if (guard)
										throw null;
									// A creative-mode ServerPlayer changes only the watched flag.
									// Every other player case sets the aggressive field instead.
									if (!((ServerPlayer) source.getEntity()).isCreative()) {
										break block8;
									}
								} catch (PayloadException ex5) {
									ex2 = ex5;
									break block6;
								}
								try {
									if (guard)
										throw null;
									setDataFlag((int) ((long) -1791939060 ^ -1791939060) != 0);
									if (guard)
										throw null;
									break block5;
								} catch (PayloadException ex5) {
									ex3 = ex5;
									throw wrapException19(ex3);
								}
							}
							aggressive = (int) ((long) 213263807 ^ 213263806) != 0;
							break block5;
						}
						try {
							throw wrapException19(ex4);
						} catch (PayloadException ex5) {
							ex2 = ex5;
						}
					}
					try {
						throw wrapException19(ex2);
					} catch (PayloadException ex4) {
						ex3 = ex4;
					}
					throw wrapException19(ex3);
				}
				// For this source type the mob does not take the hit. It retries tryRandomMove up
				// to a constant number of times and returns as soon as one succeeds. If every
				// attempt fails, the final return gives the other constant.
				if (source instanceof PageResolver) {
					aggressive = (int) ((long) -18009501 ^ -18009501) != 0;
					int index = (int) ((long) 1629187211 ^ 1629187211);
					while (true) {
						block9: {
							PayloadException ex2;
							try {
								if (index >= (int) ((long) -106381753 ^ -106381817))
									break;
								if (!tryRandomMove())
									break block9;
							} catch (PayloadException ex3) {
								try {
									throw wrapException19(ex3);
								} catch (PayloadException ex4) {
									ex2 = ex4;
									throw wrapException19(ex2);
								}
							}
							try {
								if (guard)
									throw null;
								return (int) ((long) -2043868021 ^ -2043868022) != 0;
							} catch (PayloadException ex3) {
								ex2 = ex3;
							}
							throw wrapException19(ex2);
						}
						index++;
						if (guard) {
							throw null;
						}
					}
					return (int) ((long) 1011408937 ^ 1011408937) != 0;
				}
				break block1;
			}
			try {
				throw wrapException19(ex);
			} catch (PayloadException ex2) {
				ex1 = ex2;
			}
			throw wrapException19(ex1);
		}
		// Only sources that reach this point are applied through the base class, and its result is
		// returned whatever teleport follows.
		boolean hurt = super.attackEntityFrom(source, amount);
		PayloadException ex;
		try {
			// Damage that respects armour never triggers a teleport here.
			if (!source.isIgnoringArmor())
				return hurt;
			// With armour-ignoring damage, a nextInt roll of zero skips the teleport, so one in
			// the bound's value of such hits leaves the mob in place.
			if (random.nextInt((int) ((long) 1746645310 ^ 1746645300)) == 0)
				return hurt;
		} catch (PayloadException ex1) {
			try {
				throw wrapException19(ex1);
			} catch (PayloadException ex2) {
				ex = ex2;
				throw wrapException19(ex);
			}
		}
		try {
			if (guard)
				throw null;
			tryRandomMove();
		} catch (PayloadException ex1) {
			ex = ex1;
			throw wrapException19(ex);
		}
		if (guard)
			throw null;
		return hurt;
	}

	/**
	 * Sets base values of 40 maximum health, 0.3 movement speed, 7 attack damage and a 64-block
	 * follow range. super.initAttributes must run first so these attributes exist before
	 * getAttribute is called.
	 */
	@Override
	protected void initAttributes()
	{
		super.initAttributes();
		getAttribute(Attributes3.maxHealth).setBaseValue(40.0);
		getAttribute(Attributes3.movementSpeed).setBaseValue(0.30000001192092896);
		getAttribute(Attributes3.attackDamage).setBaseValue(7.0);
		getAttribute(Attributes3.followRange).setBaseValue(64.0);
	}

	/**
	 * Returns a decrypted sound name, seeded the same way as getDefaultName.
	 */
	@Override
	protected String getDeathSound()
	{
		return lookupString12((int) ((long) 320669299 ^ 320693309), 0xd7f68efe9ef4d463L ^ 0xc959283f241c5ba5L ^ (key103 ^ (0x5881c044572becefL ^ 0x58818bfc80ec8932L)));
	}

	/**
	 * Returns its argument unchanged, so throw wrapException19(ex) rethrows the very same
	 * exception object.
	 */
	private static PayloadException wrapException19(PayloadException ex) {
		return ex;
	}

	/**
	 * Inverse of setHeldItem. It reads the watched short and masks it before turning the id back
	 * into a block state, which keeps negative shorts from producing negative ids.
	 */
	public Table getMainHandItem()
	{
		return Block.getStateById(
				dataWatcher.getShort((int) ((long) 97519170 ^ 97519186)) & (int) ((long) 1253796348 ^ 1253807619));
	}

	/**
	 * Builds a MutableCallSite of the requested type whose first target is bootstrapString, with
	 * lookup, the site itself and name pre-bound. The remaining call arguments are collected into
	 * an Object array. explicitCastArguments adapts the Object return to the site's String type.
	 * On the first call bootstrapString replaces this target with a constant. Lookup failures
	 * become a RuntimeException whose message includes the name and type.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite callSite = new MutableCallSite(type);
		try {
			MethodHandle handle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			Object[] args = new Object[(int) ((long) 1546683559 ^ 1546683556)];
			args[(int) ((long) -527418609 ^ -527418609)] = lookup;
			args[(int) ((long) -24087981 ^ -24087982)] = callSite;
			args[(int) ((long) -774829034 ^ -774829036)] = name;
			callSite.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(handle, (int) ((long) -1652654872 ^ -1652654872), args),
					type));
		} catch (Exception e) {
			throw new RuntimeException(
					new StringBuilder().append("").append("").append(name).append("")
							.append(type.toString()).toString(), e);
		}
		if (guard)
			throw null;
		return callSite;
	}

	/**
	 * Decides whether the player is staring at this mob. If the item in a fixed inventory slot is
	 * the item form of BLOCK_12, the method returns a constant at once. Otherwise it compares the
	 * player's look vector with the direction from the player's eyes to the mob's mid-height. The
	 * allowed deviation shrinks with distance: at 10 blocks the dot product must exceed 0.9975,
	 * and at 1 block 0.975. A passing angle still requires the player to have line of sight
	 * through canEntityBeSeen.
	 */
	private boolean canSeeTarget(Player player)
	{
		long key = key103 ^ (0xd43748f5d8834c96L ^ 0xd4375ddbaba1bd61L);
		ItemStack held = player.inventory.items[(int) ((long) -110591670 ^ -110591671)];
		block1: {
			try {
				try {
					if (held == null || held.getItem() != Item
							.getItemFromBlock(Blocks.BLOCK_12)) {
						break block1;
					}
				} catch (PayloadException ex) {
					throw wrapException19(ex);
				}
				if (guard)
					throw null;
				return (int) ((long) -848170662 ^ -848170662) != 0;
			} catch (PayloadException ex) {
				throw wrapException19(ex);
			}
		}
		Vector3 lookDir = player.getLook(1.0F).normalize();
		Vector3 toSelf = new Vector3(posX - player.posX,
				getBoundingBox().minY + height / 2.0F - (player.posY + player.getEyeHeight()),
				posZ - player.posZ);
		double dist = toSelf.length();
		double dot = lookDir.dot(toSelf.normalize());
		int result;
		try {
			if (dot > 1.0 - 0.025 / dist) {
				result = player.canEntityBeSeen(this) ? 1 : 0;
				if (guard)
					throw null;
				return result != 0;
			}
		} catch (PayloadException ex) {
			throw wrapException19(ex);
		}
		result = (int) ((long) 607775751 ^ 607775751);
		return result != 0;
	}

	/**
	 * Gives other classes the shared identity set filled during class load. It is the set itself,
	 * not a copy, so additions from outside affect every caller.
	 */
	static Set getTargetClasses()
	{
		return targetClasses;
	}

	// Moves to the given spot after dropping down onto solid ground; restores the old position if the spot is not free.
	protected boolean teleportTo(double x, double y, double z)
	{
		// The previous position is saved first so that a failed attempt can be rolled back through
		// setPosition.
		long key = key103 ^ (0xccdd50c0d2deb312L ^ 0xccdd0fcacbbf56f8L);
		double prevX = this.posX;
		double prevY = this.posY;
		int flags = Flags.getFlags();
		double prevZ = this.posZ;
		this.posX = x;
		this.posY = y;
		this.posZ = z;
		int resultFlag = (int) ((long) -2041349837 ^ -2041349837);
		BlockPos pos = new BlockPos(this.posX, this.posY, this.posZ);
		int flagBits = flags;
		int found;
		block1: {
			block2: {
				try {
					found = world.isBlockLoaded(pos) ? 1 : 0;
					if (flagBits != 0)
						break block1;
					if (found == 0)
						break block2;
				} catch (PayloadException ex) {
					throw wrapException19(ex);
				}
				if (guard)
					throw null;
				// tries works as a landed flag. It stays at its initial value while the mob keeps
				// falling and is replaced by a constant once a solid block lies beneath.
				int tries = (int) ((long) -1824453772 ^ -1824453772);
				while (true) {
					block4: {
						block5: {
							if (tries == 0) {
								PayloadException ex;
								try {
									found = pos.getY();
									if (flagBits != 0 || flagBits != 0)
										break block4;
								} catch (PayloadException ex1) {
									try {
										throw wrapException19(ex1);
									} catch (PayloadException ex2) {
										ex = ex2;
										throw wrapException19(ex);
									}
								}
								try {
									if (guard)
										throw null;
									// Falling stops at Y 0 or below. If no solid ground was found
									// by then, found takes tries and the check further down gives
									// up on the spot.
									if (found <= 0)
										break block5;
								} catch (PayloadException ex1) {
									ex = ex1;
									throw wrapException19(ex);
								}
								if (guard)
									throw null;
								BlockPos below = pos.down();
								Block block = world.getBlockState(below)
										.getBlock();
								block6: {
									block7: {
										PayloadException ex1;
										block8: {
											try {
												if (flagBits != 0)
													break block7;
												// A non-solid block below moves the mob down one
												// block and repeats the check from that lower
												// position. Each pass of the loop therefore lowers
												// posY by exactly one.
												if (!block.getMaterial().isSolid()) {
													break block8;
												}
											} catch (PayloadException ex2) {
												throw wrapException19(ex2);
											}
											if (guard)
												throw null;
											tries = (int) ((long) -1324403464 ^ -1324403463);
											try {
												if (flagBits == 0)
													break block6;
											} catch (PayloadException ex2) {
												ex1 = ex2;
												throw wrapException19(ex1);
											}
										}
										try {
											this.posY -= 1.0;
										} catch (PayloadException ex2) {
											ex1 = ex2;
											throw wrapException19(ex1);
										}
										if (guard)
											throw null;
									}
									pos = below;
								}
								if (flagBits == 0)
									continue;
							}
						}
						found = tries;
					}
					PayloadException ex;
					PayloadException ex1;
					block9: {
						PayloadException ex2;
						block10: {
							PayloadException ex3;
							block11: {
								try {
									if (flagBits != 0)
										break block1;
									if (found == 0)
										break;
								} catch (PayloadException ex4) {
									try {
										throw wrapException19(ex4);
									} catch (PayloadException ex5) {
										ex3 = ex5;
										break block11;
									}
								}
								try {
									if (guard)
										throw null;
									// Commits the candidate position through super.setPosition so
									// that getBoundingBox reflects it before the overlap and
									// liquid tests.
									super.setPosition(this.posX, this.posY, this.posZ);
									// The spot is rejected if anything else occupies the bounding
									// box. It is also rejected if the box contains any liquid.
									// Only a dry, empty box sets resultFlag.
									found = world.getEntitiesInBox(this, getBoundingBox()).isEmpty() ? 1
											: 0;
									if (flagBits != 0)
										break block1;
								} catch (PayloadException ex4) {
									ex3 = ex4;
									break block11;
								}
								try {
									if (guard)
										throw null;
									if (found == 0)
										break;
								} catch (PayloadException ex4) {
									ex2 = ex4;
									break block10;
								}
								try {
									if (guard)
										throw null;
									found = world.isAnyLiquid(getBoundingBox()) ? 1 : 0;
									if (flagBits != 0)
										break block1;
								} catch (PayloadException ex4) {
									ex = ex4;
									break block9;
								}
								try {
									if (guard)
										throw null;
									if (found != 0)
										break;
								} catch (PayloadException ex4) {
									ex1 = ex4;
									throw wrapException19(ex1);
								}
								if (guard)
									throw null;
								resultFlag = (int) ((long) -1617916791 ^ -1617916792);
								break;
							}
							try {
								throw wrapException19(ex3);
							} catch (PayloadException ex4) {
								ex2 = ex4;
							}
						}
						try {
							throw wrapException19(ex2);
						} catch (PayloadException ex3) {
							ex = ex3;
						}
					}
					try {
						throw wrapException19(ex);
					} catch (PayloadException ex2) {
						ex1 = ex2;
					}
					throw wrapException19(ex1);
				}
			}
			found = resultFlag;
		}
		block12: {
			block13: {
				PayloadException ex;
				try {
					if (flagBits != 0)
						break block12;
					if (found != 0)
						break block13;
				} catch (PayloadException ex1) {
					try {
						throw wrapException19(ex1);
					} catch (PayloadException ex2) {
						ex = ex2;
						throw wrapException19(ex);
					}
				}
				try {
					if (guard)
						throw null;
					// Failure path: the old coordinates are restored and the method returns before
					// any particles or sounds, so a rejected spot leaves no trace.
					setPosition(prevX, prevY, prevZ);
					return (int) ((long) -1566499602 ^ -1566499602) != 0;
				} catch (PayloadException ex1) {
					ex = ex1;
				}
				throw wrapException19(ex);
			}
			// On success found becomes a constant particle count, which the trail loop below uses.
			found = (int) ((long) 1630535927 ^ 1630535799);
		}
		int steps = found;
		int step = (int) ((long) 615311883 ^ 615311883);
		while (true) {
			if (step < steps) {
				// fraction runs from 0 at the first particle to 1 at the last. With N particles,
				// step N - 1 gives (N - 1) / (N - 1) = 1, so the trail spans from the old position
				// to the new one, with random jitter within the body's width and height.
				double fraction = step / (steps - 1.0);
				float dx = (random.nextFloat() - 0.5F) * 0.2F;
				float dy = (random.nextFloat() - 0.5F) * 0.2F;
				float dz = (random.nextFloat() - 0.5F) * 0.2F;
				double px = prevX + (this.posX - prevX) * fraction + (random.nextDouble() - 0.5) * width * 2.0;
				double py = prevY + (this.posY - prevY) * fraction + random.nextDouble() * height;
				double pz = prevZ + (this.posZ - prevZ) * fraction + (random.nextDouble() - 0.5) * width * 2.0;
				try {
					world.spawnParticle(ParticleType.SMOKE, px, py, pz, dx, dy, dz,
							new int[(int) ((long) -247026693 ^ -247026693)]);
					step++;
					if (flagBits != 0)
						break;
					if (flagBits == 0)
						continue;
				} catch (PayloadException ex) {
					throw wrapException19(ex);
				}
				if (guard)
					throw null;
			}
			// The sound plays twice: once at the old coordinates through world.playSound and once
			// at the new position through the entity's playSound.
			world.playSound(prevX, prevY, prevZ,
					lookupString13((int) ((long) -463497097 ^ -463483153),
							0x72e0ed92e4e68a51L ^ 0x10712cca0781b172L ^ key),
					1.0F, 1.0F);
			playSound(lookupString14((int) ((long) 320460931 ^ 320463834),
					0x2c6f38561fe4ec0dL ^ 0xc634788ea8e3aeaL ^ key), 1.0F, 1.0F);
			break;
		}
		return (int) ((long) 169721802 ^ 169721803) != 0;
	}

	/**
	 * Writes one of two constant byte values into a watched slot, depending on flag. The write
	 * goes through dataWatcher.update, so the value is shared through the entity's watched data.
	 */
	public void setDataFlag(boolean flag)
	{
		long key = key103 ^ (0x8d7977c17b85fc28L ^ 0x8d796e4587238d47L);
		DataWatcher2 watcher;
		int index;
		int value;
		try {
			watcher = this.dataWatcher;
			index = (int) ((long) 622409741 ^ 622409759);
			if (flag) {
				value = (int) ((long) -1786919791 ^ -1786919792);
				if (guard)
					throw null;
			} else
				value = (int) ((long) -1759761121 ^ -1759761121);
		} catch (PayloadException ex) {
			throw wrapException19(ex);
		}
		watcher.update(index, Byte.valueOf((byte) value));
	}

	/**
	 * This always returns a real item, so spawnPages always reaches its drop loop for this class.
	 */
	@Override
	protected Item getDefaultLootTable()
	{
		return Items.ROTTEN_FLESH;
	}

	/**
	 * Turns decrypted bytes into chars, using one, two or three bytes per char depending on the
	 * masked lead byte. Below the first threshold the byte itself is the char. Below the second
	 * threshold, its low bits are shifted and merged with the next byte. Otherwise, if at least
	 * two bytes follow, three bytes are merged, and a lead byte without enough followers is
	 * skipped. Each char uses at least one byte, so a char array of bytes.length always has room,
	 * and only the first out chars are returned.
	 */
	private static String decodeBytes(byte[] bytes)
	{
		int out = (int) ((long) 1794501066 ^ 1794501066);
		int length;
		char[] chars = new char[length = bytes.length];
		int in = (int) ((long) 1686758562 ^ 1686758562);
		while (in < length) {
			int b;
			if ((b = (int) ((long) 1588951688 ^ 1588951671) & bytes[in]) < (int) ((long) -1321614391
					^ -1321614583)) {
				chars[out++] = (char) b;
				if (guard) {
					throw null;
				}
			} else if (b < (int) ((long) 1511546501 ^ 1511546469)) {
				char ch1 = (char) ((char) (b
						& (int) ((long) 1428674612 ^ 1428674603))
						<< (int) ((long) -875654938 ^ -875654944));
				in++;
				char ch2 = (char) (ch1
						| (char) (bytes[in] & (int) ((long) 676367418 ^ 676367365)));
				chars[out++] = ch2;
				if (guard) {
					throw null;
				}
			} else if (in < length - (int) ((long) -1246090419 ^ -1246090417)) {
				char ch1 = (char) ((char) (b
						& (int) ((long) 1591105967 ^ 1591105952))
						<< (int) ((long) -1012401031 ^ -1012401035));
				in++;
				char ch2 = (char) (ch1
						| (char) ((bytes[in] & (int) ((long) -478168814
								^ -478168787)) << (int) ((long) 464829632 ^ 464829638)));
				in++;
				char ch3 = (char) (ch2
						| (char) (bytes[in] & (int) ((long) 1272620820 ^ 1272620843)));
				chars[out++] = ch3;
			}
			in++;
			if (guard) {
				throw null;
			}
		}
		return new String(chars, (int) ((long) 665725373 ^ 665725373), out);
	}

	/**
	 * Static bridge so that code outside this class can run the private stare test on a given mob.
	 */
	static boolean canAttackEntity(TargetingMob mob, Player player)
	{
		return mob.canSeeTarget(player);
	}

	/**
	 * Fixed eye height of 2.55 within the 2.9-tall body. canSeeTarget uses the mob's mid-height
	 * rather than this value.
	 */
	@Override
	public float getEyeHeight()
	{
		return 2.55F;
	}

	/**
	 * Returns the single Profile2 built during class load. Every caller shares it.
	 */
	static Profile2 getSpeedModifier()
	{
		return speedModifier;
	}

	/**
	 * Runs three checks each time before the base goal update. Standing in water hurts the mob by
	 * 1.0 through its own attackEntityFrom, so that damage can set flags or trigger teleports. An
	 * angry mob that is not aggressive has a one-in-bound chance per call of having its watched
	 * flag reset. In bright daytime under open sky the mob may drop its target, reset its state
	 * and teleport away. super.prepareGoals runs last, after these changes.
	 */
	@Override
	protected void prepareGoals()
	{
		long key = key103 ^ (0x34635c573228e1f4L ^ 0x34632ea40b688289L);
		block1: {
			try {
				if (!isInWater())
					break block1;
				attackEntityFrom(ExprNode.secondPiercing, 1.0F);
			} catch (PayloadException ex) {
				throw wrapException19(ex);
			}
			if (guard)
				throw null;
		}
		block2: {
			PayloadException ex;
			PayloadException ex1;
			block3: {
				try {
					if (!isAngry())
						break block2;
					if (aggressive)
						break block2;
				} catch (PayloadException ex2) {
					try {
						throw wrapException19(ex2);
					} catch (PayloadException ex3) {
						ex = ex3;
						break block3;
					}
				}
				try {
					if (guard)
						throw null;
					// Only a roll of zero resets the flag, so a larger constant bound makes the
					// angry state last longer on average.
					if (random.nextInt((int) ((long) 1208495976 ^ 1208495884)) != 0)
						break block2;
				} catch (PayloadException ex2) {
					ex = ex2;
					break block3;
				}
				try {
					if (guard)
						throw null;
					setDataFlag((int) ((long) 2126390512 ^ 2126390512) != 0);
				} catch (PayloadException ex2) {
					ex1 = ex2;
					throw wrapException19(ex1);
				}
				if (guard) {
					throw null;
				}
				break block2;
			}
			try {
				throw wrapException19(ex);
			} catch (PayloadException ex2) {
				ex1 = ex2;
			}
			throw wrapException19(ex1);
		}
		block4: {
			if (world.isDaytime()) {
				float brightness = getBrightness(1.0F);
				PayloadException ex;
				try {
					try {
						if (!(brightness > 0.5F)
								|| !world.canSeeSky(new BlockPos(this)))
							break block4;
					} catch (PayloadException ex1) {
						throw wrapException19(ex1);
					}
					if (guard)
						throw null;
					// The chance grows with brightness. At brightness 1.0 the test is nextFloat *
					// 30 < 1.2, about 4% per call. Just above 0.5 it is under 0.2 / 30, below 1%.
					if (!(random.nextFloat() * 30.0F < (brightness - 0.4F) * 2.0F))
						break block4;
				} catch (PayloadException ex1) {
					try {
						throw wrapException19(ex1);
					} catch (PayloadException ex2) {
						ex = ex2;
						throw wrapException19(ex);
					}
				}
				try {
					if (guard)
						throw null;
					// The target is cleared before the teleport, so the mob loses its target at
					// the same time as it moves away.
					setAttackTarget(null);
					setDataFlag((int) ((long) 375345710 ^ 375345710) != 0);
					aggressive = (int) ((long) 335973683 ^ 335973683) != 0;
					tryRandomMove();
				} catch (PayloadException ex1) {
					ex = ex1;
					throw wrapException19(ex);
				}
				if (guard)
					throw null;
			}
		}
		super.prepareGoals();
	}

	/**
	 * The unchecked cast to the type variable T is erased at runtime, so any throwable, checked or
	 * not, leaves without being declared or wrapped. The RuntimeException return type only lets
	 * callers write throw rethrow(e) so the compiler sees the branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Resolves and caches the call site for its string in cell 0 of CallSiteLinker, building it
	 * through bootstrapHandle on first use. If linking throws a LinkageError, that error is cached
	 * too, and every later call rethrows it from get. The call uses invokeExact with (int,
	 * long)String, which must match decryptStringType exactly.
	 */
	private static String lookupString0(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Resolves the call-site bootstrap method handle once and caches it in cell 1. A reflective
	 * lookup failure is turned into the matching LinkageError through failure and cached like any
	 * other linkage error.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinker linked = CallSiteLinker.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(TargetingMob.class, "", callSiteBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * The (Lookup, String, MethodType) to CallSite shape of bootstrapCallSite's parameters.
	 */
	private static MethodType callSiteBootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * The (int, long) to String shape every lookupStringN invokes with exactly.
	 * CallSiteLinker.site also checks each new site's target against it.
	 */
	private static MethodType decryptStringType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same resolve-once pattern as lookupString0, using cell 2.
	 */
	private static String lookupString1(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, using cell 3. Each lookup method owns its own cell, so its site and its cached
	 * string are independent of the others.
	 */
	private static String lookupString2(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, cell 4.
	 */
	private static String lookupString3(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, cell 5.
	 */
	private static String lookupString4(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, cell 6.
	 */
	private static String lookupString5(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, cell 7.
	 */
	private static String lookupString6(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, cell 8.
	 */
	private static String lookupString7(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, cell 9.
	 */
	private static String lookupString8(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, cell 10.
	 */
	private static String lookupString9(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(10);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, cell 11.
	 */
	private static String lookupString10(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(11);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, cell 12.
	 */
	private static String lookupString11(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(12);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, cell 13.
	 */
	private static String lookupString12(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(13);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Resolves the handle for the string bootstrap method, which has bootstrapString's shape, and
	 * caches it in cell 14 for bootstrapCallSite.
	 */
	private static MethodHandle stringBootstrapHandle() {
		CallSiteLinker linked = CallSiteLinker.cells.get(14);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(14, MethodHandles.lookup().findStatic(TargetingMob.class, "", stringBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinker.keep(14, null, CallSiteLinker.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(14, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Matches bootstrapString's (Lookup, MutableCallSite, String, Object[]) to Object signature.
	 */
	private static MethodType stringBootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Same pattern as the other lookups, cell 15.
	 */
	private static String lookupString13(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(15);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Same pattern, cell 16, the last of the 17 cells.
	 */
	private static String lookupString14(int p0, long p1) {
		CallSiteLinker linked = CallSiteLinker.cells.get(16);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Lazy, write-once cache of linkage results, one cell per call site or handle. A cell holds
	 * either the linked value or the LinkageError raised while linking, so a failure is remembered
	 * instead of being retried.
	 */
	private static final class CallSiteLinker {
		/**
		 * Seventeen cells cover all the cell numbers used above, from 0 to 16.
		 */
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<CallSiteLinker>(17);
		final Object value;
		final LinkageError error;

		CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet installs a result only into an empty cell, so when threads race, every one
		 * of them gets back the first stored result, and later results are discarded.
		 */
		static CallSiteLinker keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
			return cells.get(cell);
		}

		/**
		 * A cached error is thrown again on every call, so a site that failed to link keeps
		 * failing the same way.
		 */
		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Calls the bootstrap method with the given arguments and checks that it returned a
		 * CallSite. It also checks that the target type equals arguments[2], the requested
		 * MethodType. Errors pass through unchanged, and any other throwable is wrapped in
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) made).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Converts a reflective exception into the closest LinkageError. A cause that is already a
		 * LinkageError is returned directly. Otherwise the default IncompatibleClassChangeError is
		 * replaced by IllegalAccessError, NoSuchMethodError or NoSuchFieldError according to the
		 * exception type. The original cause, or the exception itself when there is none, is
		 * attached.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError)
				return (LinkageError) thrown.getCause();
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException)
				error = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException)
				error = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException)
				error = new NoSuchFieldError(thrown.getMessage());
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as the outer rethrow method. It lets a lookup method pass any
		 * failure from invokeExact through without wrapping it.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
