/*
 * Base class for a small (0.25 by 0.25) projectile that is launched from a shooter, flies with
 * drag and gravity, and hands block or entity hits to the abstract onHit. Each onUpdate tick
 * either counts down while stuck in a block or moves the entity: it ray traces blocks, searches
 * for the nearest collidable entity on the server side, then updates position, smoothed angles and
 * velocity. writeEntityToNBT and readEntityFromNBT persist the stuck block, pierce level, ground
 * flag and source name under tag keys produced by the decryptSite methods. Those methods link a
 * MutableCallSite on first use; the call site decrypts one table entry through decryptString and
 * then replaces its own target with a constant handle, so later calls return the cached string
 * directly. The static initializer must finish filling encryptedStrings before any key lookup.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class Entity4 extends Entity2 implements ShapeDrawer
{

	/**
	 * Keyed by the current thread's id; each value is an Object[3] of Cipher, SecretKeyFactory and
	 * IvParameterSpec, created by decryptString the first time that thread needs one.
	 */
	private static final Map localByteAssigners = new HashMap(13);
	/** Encrypted constant strings. **/
	private static final String[] encryptedStrings;
	/**
	 * 8-byte Initialization Vector for the Cipher Block Chaining mode of operation.
	 **/
	private static final byte iv[] =
	{ (byte) 0x00000000, (byte) 0x00000000, (byte) 0x00000000, (byte) 0x00000000, (byte) 0x00000000,
			(byte) 0x00000000, (byte) 0x00000000, (byte) 0x00000000 };
	/** Decrypted constants are placed here. **/
	private static final String[] decryptedStrings;
	/** Base key for the string decryption. **/
	private static final long cipherKey = Bootstrap3.forClass(0xa3d0cbadec40917L ^ 0x9e2a4a7d44a308f2L,
			0xb0d9f43a7f394494L ^ 0xc76abcf51df9a8d4L, MethodHandles.lookup().lookupClass())
			.deriveKey(0x44cdbc4cac9b5008L ^ 0x44cdbbb1f3d9e72cL);
	/**
	 * Every `if (assertionsDisabled) throw null;` guard in this class ends the current method with
	 * a NullPointerException when this flag is true.
	 */
	public static boolean assertionsDisabled;
	/**
	 * Ticks spent stuck in the same block; draw and a change of block reset it, and reaching 1200
	 * kills the entity.
	 */
	private int ticksAlive;
	/**
	 * blockX, blockY and blockZ hold the stuck block position, start at -1 and are saved as
	 * shorts.
	 */
	private int blockX;
	private int blockY;
	private int blockZ;
	/**
	 * Block type compared against the block at blockX, blockY, blockZ on each in-ground tick; it
	 * is saved by registry name.
	 */
	private Block ownerRef;
	/**
	 * Persisted name of a player shooter; getShooter uses it to find the shooter again after
	 * loading.
	 */
	private String sourceName;
	protected boolean inGround;
	/**
	 * Counted down by one per tick while positive; saved as a byte and read back masked with 0xff,
	 * so it survives a round trip within 0..255.
	 */
	public int pierceLevel;
	/**
	 * Ticks spent in flight; the shooter cannot be hit until this reaches 5.
	 */
	private int shakeTime;
	private LivingEntity shooter;

	public Entity4(World world, LivingEntity shooter)
	{
		// Places the entity at the shooter's eye, offsets it slightly, and aims it along the
		// shooter's yaw and pitch.
		super(world);
		blockX = -1;
		blockY = -1;
		blockZ = -1;
		this.shooter = shooter;
		setSize(0.25F, 0.25F);
		setLocationAndAngles(shooter.posX, shooter.posY + shooter.getEyeHeight(), shooter.posZ, shooter.yaw,
				shooter.pitch);
		// Degrees become radians as (angle / 180) * pi; the start point moves 0.16 sideways from
		// the eye line and 0.1 down.
		posX -= MathUtil.fastCos((yaw / 180F) * 3.1415927F) * 0.16F;
		posY -= 0.10000000149011612;
		posZ -= MathUtil.fastSin((yaw / 180F) * 3.1415927F) * 0.16F;
		setPosition(posX, posY, posZ);
		float initialSpeed = 0.4F;
		// This speed only sets a direction, because draw normalises the vector. With yaw 0 and
		// pitch 0 the vector is (0, 0, 0.4), and draw rescales it to getInitialSpeed() with
		// inaccuracy 1.0.
		motionX = -MathUtil.fastSin((yaw / 180F) * 3.1415927F)
				* MathUtil.fastCos((pitch / 180F) * 3.1415927F) * initialSpeed;
		motionZ = MathUtil.fastCos((yaw / 180F) * 3.1415927F) * MathUtil.fastCos((pitch / 180F) * 3.1415927F)
				* initialSpeed;
		// getPitchOffset is added only to the vertical part, so subclasses can tilt the launch
		// without changing its heading.
		motionY = -MathUtil.fastSin(((pitch + getPitchOffset()) / 180F) * 3.1415927F) * initialSpeed;
		draw(motionX, motionY, motionZ, getInitialSpeed(), 1.0F);
	}

	public Entity4(World world)
	{
		// Used when no shooter is known, for example before readEntityFromNBT restores state;
		// shooter stays null until getShooter resolves sourceName.
		super(world);
		blockX = -1;
		blockY = -1;
		blockZ = -1;
		setSize(0.25F, 0.25F);
	}

	public Entity4(World world, double i, double j, double k)
	{
		// Starts at the given coordinates with no motion and no shooter.
		super(world);
		blockX = -1;
		blockY = -1;
		blockZ = -1;
		ticksAlive = 0;
		setSize(0.25F, 0.25F);
		setPosition(i, j, k);
	}

	// Decrypts the constant string pool.
	static
	{
		try
		{
			// Generate base key for decryption
			long key = cipherKey ^ 0x65a89d48555e1c06L ^ 0x65a8b0070488a235L;
			// Same DES/CBC/PKCS5Padding transformation and iv that decryptString uses; this pass
			// removes only the outer layer of the pool.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory skf;
			DESKeySpec keySpec;
			SecretKey secretKey;
			byte[] keyBytes;
			skf = SecretKeyFactory.getInstance("DES");
			keyBytes = new byte[8];
			// Fill the base key bytes
			keyBytes[0x00000000] = (byte) (key >>> 56);
			// Lays the key out big-endian: byte i is bits 63-8i down to 56-8i. For example
			// 0x0102030405060708 gives bytes 01 through 08.
			for (int i = 0x00000001; i < 0x00000008; i++)
			{
				keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			// Generate byte key for decryption
			keySpec = new DESKeySpec(keyBytes);
			secretKey = skf.generateSecret(keySpec);
			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(2, secretKey, new IvParameterSpec(iv));
			// Decrypt constant string data
			String[] strings = new String[14];
			// Current string table index
			int index = 0x00000000;
			// Pool text made of segments. The first segment is 16 chars long; after that, each
			// segment starts with one char whose value gives that segment's length.
			String temp = "";
			int strlen = temp.length();
			// Across both pools there must be no more segments than the 14 slots in strings, or
			// the index overflows.
			int partlen = 16;
			// Current encrypted string pointer
			int strpos = -1;
			// Each pass decrypts one segment. Stage -1 marks the first pool and stage 0 marks the
			// second.
			outer: while (true)
			{
				// Moves past the length char, or from -1 to 0 for the first segment.
				strpos++;
				// ISO-8859-1 turns each char back into exactly one byte (0..255), so the segment's
				// bytes are recovered unchanged.
				String str = temp.substring(strpos, strpos + partlen);
				int stage = -1;
				if (assertionsDisabled)
				{
					throw null;
				}
				do
				{
					String decrypted = bytesToString(cipher.doFinal(str.getBytes("ISO-8859-1"))).intern();
					// The two cases differ only in what happens once their pool runs out.
					switch (stage)
					{
						// Second pool: store the result, then read the next length char or, at the
						// end, publish the finished table.
						case 0:
							strings[index++] = decrypted;
							// strpos now points at the length char of the next segment.
							if ((strpos += partlen) < strlen)
							{
								partlen = temp.charAt(strpos);
								if (assertionsDisabled)
								{
									throw null;
								}
								break;
							}
							// The table stores outer-layer plaintexts, which are still ciphertext
							// for decryptString's per-seed keys.
							encryptedStrings = strings;
							decryptedStrings = new String[14];
							if (assertionsDisabled)
							{
								throw null;
							}
							break outer;
						// First pool: continue with the next segment, or switch to the second pool
						// once this one is used up.
						default:
							strings[index++] = decrypted;
							if ((strpos += partlen) < strlen)
							{
								partlen = temp.charAt(strpos);
								if (assertionsDisabled)
								{
									throw null;
								}
								continue outer;
							}
							// Second part of the pool
							temp = "";
							// Resets the scan for the second pool, which again begins with a fixed
							// 16-char segment.
							strlen = temp.length();
							partlen = 16;
							strpos = -1;
							break;
					}
					// Reads the first segment of the second pool, then marks stage 0 so later
					// segments take case 0.
					strpos++;
					str = temp.substring(strpos, strpos + partlen);
					stage = 0;
				}
				while (!assertionsDisabled);
				// Reached only when the loop condition fails, which happens when
				// assertionsDisabled is true.
				throw null;
			}
		}
		catch (Throwable e)
		{
			// Rethrows the original throwable without wrapping; the JVM then fails class
			// initialisation, reporting a non-Error throwable as ExceptionInInitializerError.
			throw rethrow(e);
		}
	}

	/**
	 *  Utility method for converting decrypted bytes to a String, reading each character
	 *  from one to three bytes.
	 */
	private static String bytesToString(byte bytes[])
	{
		char str[];
		int i;
		int index;
		int p;
		// The byte count is an upper bound on the char count, since every char uses at least one
		// byte.
		str = new char[bytes.length];
		i = bytes.length;
		index = 0x00000000;
		p = 0x00000000;
		while (p < i)
		{
			// Masks to an unsigned value, so a byte such as -1 becomes 255.
			int ch = bytes[p] & 0x000000ff;
			// Values below 0xC0 map to one char each; this includes 0x80..0xBF, which become chars
			// of the same value.
			if (ch < 0x000000c0)
			{
				str[index++] = (char) ch;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			else if (ch < 0x000000e0)
			{
				// Two-byte form: 5 bits from the lead byte, 6 from the next. For bytes C3 A9, (3
				// << 6) | 0x29 gives 0xE9. The code assumes the next byte exists.
				str[index++] = (char) ((char) (ch & 0x0000001f) << 6 | (char) (bytes[++p] & 0x0000003f));
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			else if (p < i - 0x00000002)
			{
				// Three-byte form: 4 + 6 + 6 bits. For E2 82 AC, 0x2000 | 0x80 | 0x2C gives
				// 0x20AC. A lead byte with fewer than two bytes after it produces no char.
				str[index++] = (char) ((char) (ch & 0x0000000f) << 12
						| (char) (bytes[++p] & 0x0000003f) << 6 | (char) (bytes[++p] & 0x0000003f));
			}
			// Moves past the last byte consumed by whichever branch ran.
			p++;
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		// Only the first index chars were filled, so the rest of the array is dropped.
		return (new String(str, 0x00000000, index));
	}

	/**
	 * Decrypts and caches a constant string of the table.
	 * @param offset offset of the constant in the data table
	 * @param seed seed for chained decryption
	 * @return constant string data
	 */
	private static String decryptString(final int offset, final long seed)
	{
		try
		{
			String result = null;
			// The seed's low 15 bits and a fixed mask are XORed into offset; callers must pick
			// offset so that the result lands inside 0..13.
			int index = offset ^ (int) (seed & 0x7fffL) ^ 0x3abf;
			// Decrypts an entry once; later calls return the cached string straight away.
			if (decryptedStrings[index] == null)
			{
				Object cipherObject[];
				// Ciphers are cached per thread
				cache:
				{
					try
					{
						// The boxed thread id keys the map, so each thread keeps its own Cipher
						// instance.
						Long id = Thread.currentThread().getId();
						cipherObject = (Object[]) localByteAssigners.get(id);
						if (cipherObject != null)
						{
							break cache;
						}
						cipherObject = new Object[3];
						cipherObject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherObject[1] = SecretKeyFactory.getInstance("DES");
						cipherObject[2] = new IvParameterSpec(iv);
						// Stores the new cipher objects under this thread's id so the next call
						// from the same thread reuses them.
						localByteAssigners.put(id, cipherObject);
					}
					catch (Exception e)
					{
						// Any lookup failure is wrapped unchecked, and the outer catch then
						// rethrows it unchanged.
						throw new RuntimeException("", e);
					}
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				// Generate variant key for decryption
				byte[] tempKeyBytes = new byte[8];
				// Fill the base key bytes
				tempKeyBytes[0] = (byte) (seed >>> 56);
				// The seed itself is the DES key, in the same big-endian byte order the static
				// initializer uses. DES ignores the low parity bit of each byte.
				for (int i = 1; i < 8; i++)
				{
					tempKeyBytes[i] = (byte) ((seed << (i * 8)) >>> 56);
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				// Generate variant byte key for decryption
				DESKeySpec tempKeySpec = new DESKeySpec(tempKeyBytes);
				SecretKey tempSecretKey = ((SecretKeyFactory) cipherObject[1]).generateSecret(tempKeySpec);
				// Get the ISO-8859-1 encoded byte data from string and decrypt the data.
				((Cipher) cipherObject[0]).init(2, tempSecretKey, (IvParameterSpec) cipherObject[2]);
				// ISO-8859-1 again turns the stored chars back into the raw ciphertext bytes.
				byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
				decryptedStrings[index] = bytesToString(((Cipher) cipherObject[0]).doFinal(encrypted));
			}
			result = decryptedStrings[index];
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	protected float getInitialSpeed()
	{
		// Launch speed that the shooter constructor passes to draw.
		return 1.5F;
	}

	@Override
	public boolean isInRangeToRenderDist(double d)
	{
		long callSiteCipherKey = cipherKey ^ 0x72f2734f28c8a636L ^ 0x72f20fc1b712ab4dL;
		// The threshold is the average bounding-box edge times 256. For the 0.25 box that is 64,
		// and the squared distance d must be below 4096.
		double d1 = getBoundingBox().getAverageEdgeLength() * 4D * 64D;
		if (d < d1 * d1)
		{
			if (assertionsDisabled)
			{
				throw null;
			}
			return true;
		}
		return false;
	}

	private static MethodHandle bootstrapHandle()
	{
		// Cell 0 memoises the handle, or the LinkageError from resolving it, so the lookup runs
		// once and later calls get the same result.
		CallSiteLinker site = CallSiteLinker.cells.get(0);
		if (site == null)
		{
			try
			{
				// Looks up a static method of this class whose type is the one bootstrapType
				// describes; keep lets the first writer win a race.
				site = CallSiteLinker.keep(0,
						MethodHandles.lookup().findStatic(Entity4.class, "",
								bootstrapType()),
						null);
			}
			catch (ReflectiveOperationException ex)
			{
				// A reflective failure is stored as the matching LinkageError, and site.get
				// rethrows it on this call and every later one.
				site = CallSiteLinker.keep(0, null, CallSiteLinker.failure(ex));
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(0, null, er);
			}
		}
		return (MethodHandle) site.get();
	}

	private static MethodType bootstrapType()
	{
		// Matches bootstrapString's parameters: caller lookup, the call site to retarget, the
		// name, and the packed call arguments.
		Class<?>[] param =
		{ MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, param);
	}

	/**
	 * Updates the position and rotation angles of this arrow. Also runs collision tests against
	 * blocks and other entities.
	 */
	@Override
	public void onUpdate()
	{
		long callSiteCipherKey = cipherKey ^ 0x390f9060a3d270c2L ^ 0x390f8b78f28ce2fcL;
		// Saves the previous position before anything moves, so the start of this tick's movement
		// is kept.
		prevPosX = posX;
		prevPosY = posY;
		prevPosZ = posZ;
		super.onUpdate();
		// Shake counter, then the in-ground state
		int state = pierceLevel;
		if (state > 0)
		{
			if (assertionsDisabled)
			{
				throw null;
			}
			pierceLevel -= 1;
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		state = inGround ? 1 : 0;
		if (assertionsDisabled)
		{
			throw null;
		}
		Vector3 vec3d;
		Vector3 vec3d1;
		if (state != 0)
		{
			if (assertionsDisabled)
			{
				throw null;
			}
			// Still lodged in the same block type: count the tick and skip all movement.
			if (world.getBlockState(new BlockPos(blockX, blockY, blockZ)).getBlock() == ownerRef)
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				ticksAlive++;
				if (assertionsDisabled)
				{
					throw null;
				}
				// Removes the entity after 1200 ticks in the same block; until then, each tick
				// returns here.
				if (ticksAlive != 1200)
				{
					return;
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				setDead();
				return;
			}
			// The block changed, so the entity drops out with its motion damped by a random factor
			// in [0, 0.2) and both counters reset.
			inGround = false;
			motionX *= random.nextFloat() * 0.2F;
			motionY *= random.nextFloat() * 0.2F;
			motionZ *= random.nextFloat() * 0.2F;
			ticksAlive = 0;
			shakeTime = 0;
		}
		// Only flight ticks count toward the 5-tick shooter grace; the tick that leaves a block
		// does not count.
		if (state == 0)
		{
			if (assertionsDisabled)
			{
				throw null;
			}
			shakeTime++;
		}
		vec3d = new Vector3(posX, posY, posZ);
		vec3d1 = new Vector3(posX + motionX, posY + motionY, posZ + motionZ);
		// Traces the straight segment that the current motion would cover this tick.
		Context hitresult = (world.rayTraceBlocks(vec3d, vec3d1));
		vec3d = new Vector3(posX, posY, posZ);
		vec3d1 = new Vector3(posX + motionX, posY + motionY, posZ + motionZ);
		float f;
		float f1;
		// Shortens the segment to the block hit point, so only entities in front of the block can
		// be chosen.
		if (hitresult != null)
		{
			vec3d1 = new Vector3(hitresult.config.x, hitresult.config.y, hitresult.config.z);
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		// The entity search runs only on the server; on the client only the block trace applies.
		if (!world.isRemote)
		{
			Entity2 entity12 = null;
			// Searches the box swept by this tick's motion, grown by 1 on each side, for
			// candidates other than this entity.
			List list = world.getEntitiesInBox(this,
					getBoundingBox().addCoord(motionX, motionY, motionZ).expand(1.0D, 1.0D, 1.0D));
			double d = 0.0D;
			Entity2 entity2 = getShooter();
			for (int j1 = 0; j1 < list.size(); j1++)
			{
				Entity2 entity22 = (Entity2) list.get(j1);
				if (assertionsDisabled)
				{
					throw null;
				}
				if (!entity22.canBeCollidedWith())
				{
					continue;
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				// Skips the shooter for the first 5 flight ticks so that the projectile does not
				// hit it right after launch.
				if (entity22 == entity2)
				{
					if (assertionsDisabled)
					{
						throw null;
					}
					if (shakeTime < 5)
					{
						continue;
					}
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				// Each candidate's box grows by 0.3 before the segment test, which makes entities
				// easier to hit.
				float f2 = 0.3F;
				Context movingobjectposition1 = (entity22.getBoundingBox().expand(f2, f2, f2)
						.calculateIntercept(vec3d, vec3d1));
				if (movingobjectposition1 == null)
				{
					continue;
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				// Distance from the start of the segment to the intercept point.
				double d1 = vec3d.distanceTo(movingobjectposition1.config);
				// The first intercept is always taken because d starts at 0. After that only a
				// strictly nearer one replaces it, unless the accepted distance was exactly 0.
				if (!(d1 < d))
				{
					if (assertionsDisabled)
					{
						throw null;
					}
					if (assertionsDisabled)
					{
						throw null;
					}
					if (d != 0.0D)
					{
						continue;
					}
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				entity12 = entity22;
				d = d1;
			}
			if (entity12 != null)
			{
				// An entity hit replaces any block hit found by the trace.
				hitresult = new Context(entity12);
			}
		}
		if (hitresult != null)
		{
			if (assertionsDisabled)
			{
				throw null;
			}
			if (hitresult.mode == Context.Mode.BLOCK)
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				// A portal block sends the entity into the portal and does not call onHit.
				if (world.getBlockState(hitresult.getPosition()).getBlock() == Blocks.PORTAL)
				{
					if (assertionsDisabled)
					{
						throw null;
					}
					setInPortal();
				}
				else
				{
					if (assertionsDisabled)
					{
						throw null;
					}
					onHit(hitresult);
				}
			}
			else
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				onHit(hitresult);
			}
		}
		// Moves by the full motion whether or not something was hit this tick.
		posX += motionX;
		posY += motionY;
		posZ += motionZ;
		// Yaw and pitch follow the velocity: atan2(x, z) gives the heading and atan2(y, horizontal
		// speed) gives the elevation.
		f = MathUtil.sqrt(motionX * motionX + motionZ * motionZ);
		yaw = (float) ((Math.atan2(motionX, motionZ) * 180D) / 3.141592653589793D);
		pitch = (float) ((Math.atan2(motionY, f) * 180D) / 3.141592653589793D);
		rotation:
		{
			// Shifts the previous angles by 360 so the blend below takes the short way. For
			// prevYaw 170 and yaw -170, prevYaw becomes -190 and yaw becomes -190 + 20 * 0.2 =
			// -186.
			while (pitch - prevPitch < -180F)
			{
				prevPitch -= 360F;
			}
			while (pitch - prevPitch >= 180F)
			{
				prevPitch += 360F;
			}
			while (yaw - prevYaw < -180F)
			{
				prevYaw -= 360F;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			while (yaw - prevYaw >= 180F)
			{
				prevYaw += 360F;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			// Closes 20% of the gap to the target angle each tick.
			pitch = prevPitch + (pitch - prevPitch) * 0.2F;
			yaw = prevYaw + (yaw - prevYaw) * 0.2F;
		}
		// Velocity keeps 0.99 per tick in air and 0.8 in water.
		f1 = 0.99F;
		f = getGravity();
		if (isInWater())
		{
			if (assertionsDisabled)
			{
				throw null;
			}
			// Spawns four bubbles a quarter of a step behind the entity along its motion.
			for (int k1 = 0; k1 < 4; k1++)
			{
				float f4 = 0.25F;
				world.spawnParticle(ParticleType.BUBBLE, posX - motionX * f4
						, posY - motionY * f4, posZ - motionZ * f4, motionX, motionY, motionZ,
						new int[0]);
			}
			f1 = 0.8F;
		}
		motionX *= f1;
		motionY *= f1;
		motionZ *= f1;
		// Gravity is subtracted after drag, so it is never damped in the tick it is applied.
		motionY -= f;
		setPosition(posX, posY, posZ);
	}

	/**
	 * Points this entity along the given x, y, z direction with the given speed and inaccuracy.
	 */
	@Override
	public void draw(double d, double d1, double d2, float f, float f1)
	{
		// Normalises the direction, which must not be zero, adds Gaussian spread scaled by 0.0075
		// * f1, then scales by speed f. For (0, 0, 0.4) with f1 0 and f 1.5 this gives motion (0,
		// 0, 1.5), yaw 0 and pitch 0.
		float f2 = MathUtil.sqrt(d * d + d1 * d1 + d2 * d2);
		d /= f2;
		d1 /= f2;
		d2 /= f2;
		d += random.nextGaussian() * 0.0074999998323619366D * f1;
		d1 += random.nextGaussian() * 0.0074999998323619366D * f1;
		d2 += random.nextGaussian() * 0.0074999998323619366D * f1;
		d *= f;
		d1 *= f;
		d2 *= f;
		motionX = d;
		motionY = d1;
		motionZ = d2;
		float f3 = MathUtil.sqrt(d * d + d2 * d2);
		yaw = (float) ((Math.atan2(d, d2) * 180D) / 3.141592653589793D);
		// The previous angles are set equal to the new ones, so the first onUpdate does not blend
		// from stale values.
		prevYaw = yaw;
		pitch = (float) ((Math.atan2(d1, f3) * 180D) / 3.141592653589793D);
		prevPitch = pitch;
		// A fresh launch restarts the in-block tick count.
		ticksAlive = 0;
	}

	@Override
	public void setVelocity(double d, double d1, double d2)
	{
		long callSiteCipherKey = cipherKey ^ 0x651afa8f97e9ce97L ^ 0x651a8fb3255dc882L;
		motionX = d;
		motionY = d1;
		motionZ = d2;
		// Sets angles only while both previous angles are zero, which is the case before the first
		// aim; after that onUpdate derives the angles.
		if ((prevPitch != 0.0F || prevYaw != 0.0F))
		{
			return;
		}
		if (assertionsDisabled)
		{
			throw null;
		}
		float f = MathUtil.sqrt(d * d + d2 * d2);
		yaw = (float) ((Math.atan2(d, d2) * 180D) / 3.141592653589793D);
		prevYaw = yaw;
		pitch = (float) ((Math.atan2(d1, f) * 180D) / 3.141592653589793D);
		prevPitch = pitch;
	}

	public LivingEntity getShooter()
	{
		long callSiteCipherKey = cipherKey ^ 0x1473dce53b3433bL ^ 0x1473dbd7fb298c4L;
		// Returns the known shooter, or null when there is no name to search for.
		if ((shooter != null || sourceName == null))
		{
			return shooter;
		}
		if (assertionsDisabled)
		{
			throw null;
		}
		// An empty name leaves shooter null, so each later call tries the lookup again while a
		// name is present.
		if (sourceName.length() > 0)
		{
			if (assertionsDisabled)
			{
				throw null;
			}
			shooter = world.findPlayer(sourceName);
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		return shooter;
	}

	/**
	 * Writes this entity's state to the given tag.
	 */
	@Override
	public void writeEntityToNBT(CompoundTag tag)
	{
		long callSiteCipherKey = cipherKey ^ 0xaa3ebf09b38162cbL ^ 0xaa3ebd8ffca264f4L;
		// Each key comes from its own decryptSite method. The first argument is the table offset,
		// and the second is a seed that includes callSiteCipherKey. The cast to short keeps 16
		// bits, so 40000 is stored as -25536.
		tag.setShort(decryptSite0(801221754 ^ 801221743,
				0xeef6297516de2a83L ^ 0xff312d1f01450430L ^ callSiteCipherKey), (short) blockX);
		tag.setShort(decryptSite1(-1128861698 ^ -1128874228,
				0x9b331250241589faL ^ 0xd83151db098bf7a4L ^ callSiteCipherKey), (short) blockY);
		tag.setShort(decryptSite2(1268124114 ^ 1268130582,
				0x2df79d8540ed45a0L ^ 0x659fd629365341cfL ^ callSiteCipherKey), (short) blockZ);
		// Stores the block by registry name, or an empty string when the registry has no name for
		// ownerRef.
		ResourceLocation minecraftkey = (ResourceLocation) Block.REGISTRY.getByValue(ownerRef);
		String ownerKey = decryptSite3(936243835 ^ 936232558,
				0xc7b6cf7ab4ee357L ^ 0x3862f6691c54f9e1L ^ callSiteCipherKey);
		String ownerValue;
		if (minecraftkey == null)
		{
			ownerValue = "";
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		else
		{
			ownerValue = minecraftkey.toString();
		}
		tag.setString(ownerKey, ownerValue);
		// Values above 127 are stored as negative bytes; readEntityFromNBT restores them with &
		// 0xff.
		tag.setByte(decryptSite4(1210254643 ^ 1210256413,
				0xdc79777476a07656L ^ 0xcb46cba77df951dfL ^ callSiteCipherKey), (byte) pierceLevel);
		String groundKey = decryptSite5(-683635992 ^ -683617493,
				0x352b31ca35c3529L ^ 0x25a4b68d4d794244L ^ callSiteCipherKey);
		int groundValue;
		if (inGround)
		{
			groundValue = 1;
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		else
		{
			groundValue = 0;
		}
		tag.setByte(groundKey, (byte) groundValue);
		// Saving also fills sourceName from a player shooter when no name is stored yet, so a
		// later load can find the shooter.
		if ((sourceName == null
				|| sourceName.length() == 0))
		{
			if (sourceName != null && assertionsDisabled)
			{
				throw null;
			}
			if (shooter instanceof Player)
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				sourceName = shooter.getName();
				if (assertionsDisabled)
				{
					throw null;
				}
			}
		}
		String nameKey = decryptSite6(-280582006 ^ -280592243,
				0x58b0f52e8b549cbbL ^ 0x53fb076bbfda9a15L ^ callSiteCipherKey);
		String nameValue;
		// A missing name is written as an empty string, and readEntityFromNBT turns that back into
		// null.
		if (sourceName == null)
		{
			nameValue = "";
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		else
		{
			nameValue = sourceName;
		}
		tag.setString(nameKey, nameValue);
	}

	/**
	 * Called by onUpdate with the chosen entity hit, or with a block hit that is not a portal.
	 */
	protected abstract void onHit(Context hitresult);


	protected float getPitchOffset()
	{
		return 0.0F;
	}

	/**
	 * Subtracted from motionY once per tick, after drag.
	 */
	protected float getGravity()
	{
		return 0.03F;
	}

	protected void onDespawn()
	{
	}

	/**
	 * Reads this entity's state from the given tag.
	 */
	@Override
	public void readEntityFromNBT(CompoundTag tag)
	{
		long callSiteCipherKey = cipherKey ^ 0x40e198c2406337f6L ^ 0x40e1c4028caef802L;
		int i;
		blockX = tag.getShort(decryptSite7(820723898 ^ 820736846,
				0xb51aa459b50608edL ^ 0xf45d7cf844eedc7dL ^ callSiteCipherKey));
		blockY = tag.getShort(decryptSite8(883436292 ^ 883438525,
				0x33eb18d2003afef6L ^ 0xf3f1ef69fed0120L ^ callSiteCipherKey));
		blockZ = tag.getShort(decryptSite9(-91621809 ^ -91624833,
				0x65bea8bbe968d1b7L ^ 0x1f9ae37202b12ae4L ^ callSiteCipherKey));
		// Type id 8 is the string tag type. A named owner block wins; otherwise the older numeric
		// byte id is read, masked to 0..255.
		if (tag.hasKey(decryptSite10(1499974433 ^ 1499985359,
				0x2bb8feed479ab526L ^ 0x579b2dc49b5e6ca6L ^ callSiteCipherKey), 8))
		{
			ownerRef = Block.getByName(tag.getString(decryptSite11(-492147548 ^ -492154294,
					0x6b51deb8fa9ad87dL ^ 0x17720d91265e01fdL ^ callSiteCipherKey)));
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		else
		{
			ownerRef = Block.getById(tag.getByte(decryptSite12(-1051716629 ^ -1051710203,
					0x31c4fc358648a430L ^ 0x4de72f1c5a8c7db0L ^ callSiteCipherKey)) & 0xff);
		}
		pierceLevel = tag.getByte(decryptSite13(-1719137240 ^ -1719134297,
				0xaf36975d45349c38L ^ 0x891871ab1158e0deL ^ callSiteCipherKey)) & 0xff;
		// Only the exact value 1 counts as in ground, so a stored 2 reads as false.
		i = 0x000000ff & tag.getByte(decryptSite14(-1611582649 ^ -1611576383,
				0x10e1477be225ee65L ^ 0x4363403ad53ff185L ^ callSiteCipherKey));
		if (i == 0x00000001)
		{
			i = 1;
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		else
		{
			i = 0;
		}
		inGround = (0x00000001 & i) > 0;
		sourceName = tag.getString(decryptSite15(958919737 ^ 958903667,
				0x52617a1b024955a7L ^ 0x1a0a56dd02b6f38cL ^ callSiteCipherKey));
		// An empty name becomes null, so getShooter returns null at once instead of searching.
		if (sourceName != null && sourceName.length() == 0)
		{
			if (assertionsDisabled)
			{
				throw null;
			}
			sourceName = null;
			if (assertionsDisabled)
			{
				throw null;
			}
		}
	}

	/**
	 * One-shot result cell holding either a value or a LinkageError. cells has 18 slots: 0 for
	 * bootstrapHandle, 2 for siteHandle, 1 for decryptSite0 and 3 to 17 for decryptSite1 to
	 * decryptSite15.
	 */
	private static final class CallSiteLinker
	{
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(18);
		final Object value;
		final LinkageError error;

		CallSiteLinker(Object obj, LinkageError er)
		{
			value = obj;
			error = er;
		}

		static CallSiteLinker keep(int i, Object obj, LinkageError er)
		{
			// compareAndSet lets only the first writer store a result; racing threads all get back
			// that same result.
			cells.compareAndSet(i, null, new CallSiteLinker(obj, er));
			return cells.get(i);
		}

		Object get()
		{
			// A stored error is thrown again on every call, so a failed link fails the same way
			// each time.
			if (error != null)
			{
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... args)
		{
			try
			{
				// args are (lookup, name, type). The result must be a CallSite whose target has
				// exactly the requested type, because the callers use invokeExact.
				Object obj = bootstrap.invokeWithArguments(args);
				if (!(obj instanceof CallSite))
				{
					throw new ClassCastException();
				}
				if (!(((CallSite) (obj)).getTarget().type().equals(args[2])))
				{
					throw new WrongMethodTypeException();
				}
				return obj;
			}
			catch (Error t_er)
			{
				// Errors pass through unchanged; any other throwable is wrapped in
				// BootstrapMethodError.
				throw t_er;
			}
			catch (Throwable t)
			{
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args)
		{
			try
			{
				// Requires at least two parameters with a Lookup first, then passes the bootstrap
				// result through an identity handle of the class in args[2], which casts it to
				// that class.
				if ((bootstrap.type().parameterCount() < 2)
						|| (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
				{
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(
						bootstrap.invokeWithArguments(args));
			}
			catch (Error t_er)
			{
				throw t_er;
			}
			catch (Throwable t)
			{
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException exception)
		{
			// A LinkageError cause is returned as it is. Otherwise the last matching instanceof
			// test picks the error type, and the cause chain keeps the original.
			if (exception.getCause() instanceof LinkageError)
			{
				return (LinkageError) exception.getCause();
			}
			else
			{
				LinkageError t = new IncompatibleClassChangeError(exception.getMessage());
				if ((exception instanceof IllegalAccessException))
				{
					t = new IllegalAccessError(exception.getMessage());
				}
				if ((exception instanceof NoSuchMethodException))
				{
					t = new NoSuchMethodError(exception.getMessage());
				}
				if ((exception instanceof NoSuchFieldException))
				{
					t = new NoSuchFieldError(exception.getMessage());
				}
				return (LinkageError) t.initCause(exception.getCause() != null ? exception
						.getCause() : exception);
			}
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T
		{
			// The unchecked cast lets callers throw any throwable without declaring it; the return
			// type lets callers write `throw pass(ex)`.
			throw (T) t;
		}
	}

	private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name,
			MethodType type)
	{
		MutableCallSite callsite;
		// The call site first points at a handle that packs the call's arguments into an Object[]
		// and prepends caller, call site and name, so the first call reaches the bootstrap target
		// with all four.
		callsite = new MutableCallSite(type);
		try
		{
			MethodHandle target = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
			Object fallback[] =
			{ caller, callsite, name };
			MethodHandle constructedHandle = MethodHandles.insertArguments(target, 0, fallback);
			// Adapts the handle's Object return and parameters to the site's exact type, for
			// example (int, long)String.
			constructedHandle = MethodHandles.explicitCastArguments(constructedHandle, type);
			callsite.setTarget(constructedHandle);
		}
		catch (Exception e)
		{
			throw new RuntimeException("" + ("") + name + "" + type.toString(), e);
		}
		if (assertionsDisabled)
		{
			throw null;
		}
		return callsite;
	}

	private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite callSite,
			String name, Object args[])
	{
		Object result = null;
		// args[0] is the boxed int offset and args[1] the boxed long seed, in the order the
		// decryptSite methods pass them.
		String decryptedString = decryptString(((Integer) args[0]).intValue(),
				((Long) args[1]).longValue());
		MethodHandle constant = MethodHandles.constant(String.class, decryptedString);
		Class<?> parameterTypes[] =
				{ int.class, long.class };
		// Drops the int and long arguments so the handle matches stringSiteType; every later call
		// on this site then returns the string without decrypting again.
		MethodHandle adapter = MethodHandles.dropArguments(constant, 0, parameterTypes);
		callSite.setTarget(adapter);
		// The first call still returns the string, through the casting adapter.
		result = decryptedString;
		return result;
	}

	private static MethodHandle siteHandle()
	{
		// Cell 2 memoises the call-site bootstrap, which has the shape that siteBootstrapType
		// describes and bootstrapCallSite has.
		CallSiteLinker site = CallSiteLinker.cells.get(2);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(2,
						MethodHandles.lookup().findStatic(Entity4.class, "",
								siteBootstrapType()),
						null);
			}
			catch (ReflectiveOperationException ex)
			{
				site = CallSiteLinker.keep(2, null, CallSiteLinker.failure(ex));
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(2, null, er);
			}
		}
		return (MethodHandle) site.get();
	}

	private static MethodType siteBootstrapType()
	{
		// Lookup, name and call type in, CallSite out: the parameters that CallSiteLinker.site
		// passes.
		Class<?>[] param =
		{ MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, param);
	}

	private static MethodType stringSiteType()
	{
		// Exact type of every decryptSite call site; the invokeExact calls depend on it matching.
		Class<?>[] param =
		{ int.class, long.class };
		return MethodType.methodType(String.class, param);
	}

	private static String decryptSite0(int p0, long p1)
	{
		// Links its own call site once in cell 1; this one supplies the key that writeEntityToNBT
		// uses for blockX.
		CallSiteLinker site = CallSiteLinker.cells.get(1);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(1,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(1, null, er);
			}
		}
		try
		{
			// invokeExact needs the exact (int, long)String type, which CallSiteLinker.site
			// checked when linking.
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite1(int p0, long p1)
	{
		// Same linking as decryptSite0, cached in cell 3; supplies the blockY key when saving.
		CallSiteLinker site = CallSiteLinker.cells.get(3);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(3,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(3, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite2(int p0, long p1)
	{
		// Cell 4; supplies the blockZ key when saving.
		CallSiteLinker site = CallSiteLinker.cells.get(4);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(4,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(4, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite3(int p0, long p1)
	{
		// Cell 5; supplies the owner block key when saving.
		CallSiteLinker site = CallSiteLinker.cells.get(5);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(5,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(5, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite4(int p0, long p1)
	{
		// Cell 6; supplies the pierceLevel key when saving.
		CallSiteLinker site = CallSiteLinker.cells.get(6);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(6,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(6, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite5(int p0, long p1)
	{
		// Cell 7; supplies the in-ground flag key when saving.
		CallSiteLinker site = CallSiteLinker.cells.get(7);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(7,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(7, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite6(int p0, long p1)
	{
		// Cell 8; supplies the source name key when saving.
		CallSiteLinker site = CallSiteLinker.cells.get(8);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(8,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(8, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite7(int p0, long p1)
	{
		// Cell 9; supplies the blockX key when loading.
		CallSiteLinker site = CallSiteLinker.cells.get(9);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(9,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(9, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite8(int p0, long p1)
	{
		// Cell 10; supplies the blockY key when loading.
		CallSiteLinker site = CallSiteLinker.cells.get(10);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(10,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(10, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite9(int p0, long p1)
	{
		// Cell 11; supplies the blockZ key when loading.
		CallSiteLinker site = CallSiteLinker.cells.get(11);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(11,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(11, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite10(int p0, long p1)
	{
		// Cell 12; supplies the key whose presence as a string tag selects the lookup by owner
		// name.
		CallSiteLinker site = CallSiteLinker.cells.get(12);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(12,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(12, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite11(int p0, long p1)
	{
		// Cell 13; supplies the owner block name key that is read when that string tag exists.
		CallSiteLinker site = CallSiteLinker.cells.get(13);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(13,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(13, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite12(int p0, long p1)
	{
		// Cell 14; supplies the numeric owner id key used when no string tag exists.
		CallSiteLinker site = CallSiteLinker.cells.get(14);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(14,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(14, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite13(int p0, long p1)
	{
		// Cell 15; supplies the pierceLevel key when loading.
		CallSiteLinker site = CallSiteLinker.cells.get(15);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(15,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(15, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite14(int p0, long p1)
	{
		// Cell 16; supplies the in-ground flag key when loading.
		CallSiteLinker site = CallSiteLinker.cells.get(16);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(16,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(16, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static String decryptSite15(int p0, long p1)
	{
		// Cell 17; supplies the source name key when loading.
		CallSiteLinker site = CallSiteLinker.cells.get(17);
		if (site == null)
		{
			try
			{
				site = CallSiteLinker.keep(17,
						CallSiteLinker.site(siteHandle(),
								MethodHandles.lookup(), "",
								stringSiteType()),
						null);
			}
			catch (LinkageError er)
			{
				site = CallSiteLinker.keep(17, null, er);
			}
		}
		try
		{
			return (String) ((CallSite) site.get()).getTarget().invokeExact(p0, p1);
		}
		catch (Throwable ex)
		{
			throw CallSiteLinker.pass(ex);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		// Same unchecked-cast rethrow as CallSiteLinker.pass; used by the static initializer and
		// decryptString so that checked exceptions escape unchanged.
		throw (T) t;
	}

}
