/*
 * Models a particle entity that falls under gravity, slows under drag and ground friction, dies
 * once its age reaches maxAge, and writes one textured quad per frame at its interpolated
 * position. The quad takes its colour from red, green and blue and its alpha from scale. Texts for
 * errors and toString come from a DES-encrypted table that is decoded when the class loads. Each
 * text site links once: bootstrap builds a MutableCallSite whose first call runs
 * bootstrapConstant, which decrypts the slot and rebinds the site to a constant. Linked sites and
 * handles are cached in LinkageCell slots.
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

public class Particle extends Entity2 {
	protected float red;
	protected float green;
	protected float blue;
	/**
	 * When non-null, render takes its UV bounds from this instead of the textureU/textureV grid
	 * cell.
	 */
	protected TileLayer sprite;
	/**
	 * Column and row of a texture cell; render divides them by 16, and setSpriteIndex and
	 * advanceFrame change them.
	 */
	protected int textureU;
	protected int textureV;
	protected int age;
	protected int maxAge;
	protected float initialAngle;
	protected float initialSpin;
	/**
	 * Set in [1, 2) by the constructor; render uses 0.1 times this as the quad's half-extent.
	 */
	protected float size;
	protected float gravity;
	/**
	 * Starts at 1. render passes it as the vertex alpha, and setScale uses it to move the particle
	 * between the manager's opaque and translucent lists.
	 */
	protected float scale;
	/**
	 * Base value that each method XORs with its own mask; the results feed the keys passed to the
	 * string sites and the static table's DES key.
	 */
	private static final long seed = Bootstrap3.create(0x4022978c2285889dL ^ 0x5463f28402c4a914L, 0xeddd2cb9cda55487L ^ 0xbff70df58081c520L, MethodHandles.lookup().lookupClass()).deriveKey(0xeba14e620f1a2870L ^ 0xeba1a7862af8c28aL);
	/**
	 * View origin that render subtracts from positions; it is static, so one value is shared by
	 * every particle.
	 */
	public static double viewOffsetZ;
	public static double viewOffsetY;
	public static double viewOffsetX;
	
	
	/**
	 * Returns false, because the constant is a value XORed with itself.
	 */
	@Override
	protected boolean canTriggerWalking() { return (int)((long)-1253821287 ^ -1253821287) != 0; }
	
	public void setSprite(TileLayer bj) {
		// Derives this method's key part from seed; XORed with one more constant, it becomes the
		// key argument for stringSite0.
		long constant = seed ^ (0x5d386075ef75eee1L ^ 0x5d383f9a180d6d78L);
		// Accepted only when getMode returns 1. The base getMode returns 0, so this throws unless
		// a subclass overrides it.
		if (getMode() == (int)((long)898587175 ^ 898587174))
			this.sprite = bj;
		else
			throw new RuntimeException(stringSite0((int)((long)-268795493 ^ -268792427), 0x308aa7624ba87041L ^ 0x1e77cf578f34f2d1L ^ constant));
	}
	
	/**
	 * Links a text site. The returned site's first call, given (index, key), runs
	 * bootstrapConstant with this lookup, the site itself and the name.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			// asCollector packs the trailing (int, long) arguments into the Object[] that
			// bootstrapConstant takes last.
			MethodHandle target = constantHandle().asCollector(Object[].class, type.parameterCount());
			// Binds caller, site and name in front of the packed arguments, then casts to the site
			// type (int, long) returning String, which the invokeExact in the stringSite methods
			// requires.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(target, (int)((long)1807098211 ^ 1807098211), new Object[] { caller, site, name }), type));
		} catch (Exception e) {
			throw new RuntimeException(""+"" + "" + name + "" + ""+type.toString(), e);
		}
		return site;
	}
	
	@Override
	public void tick() {
		long constant = seed ^ (0x249914f670ec2ff9L ^ 0x24991fc0d5c15bc1L);
		// Previous positions are saved before moving so that render can interpolate between the
		// last two ticks.
		prevPosX = posX;
		prevPosY = posY;
		prevPosZ = posZ;
		int previousAge = age;
		age = previousAge + (int)((long)-991207002 ^ -991207001);
		// The check uses the pre-increment age. With maxAge 7, the particle still moves on the
		// ticks where the prior age is 0 to 6 and is marked dead on the eighth tick.
		if (previousAge >= maxAge)
			setDead();
		motionY -= 0.04 * gravity;
		moveEntity(motionX, motionY, motionZ);
		// Drag is applied after the move, so the velocity used this tick is not yet damped.
		motionX *= (float)0.98000001907348633;
		motionY *= (float)0.98000001907348633;
		motionZ *= (float)0.98000001907348633;
		// Ground friction slows only horizontal motion, on top of the drag.
		if (onGround) {
			motionX *= (float)0.69999998807907104;
			motionZ *= (float)0.69999998807907104;
		}
	}
	
	public float getRed() { return this.red; }
	
	public float getGreen() { return this.green; }
	
	public float getBlue() { return this.blue; }
	
	public float getScale() { return this.scale; }

	/** Which of ParticleManager's layers draws this particle. */
	public int getRenderPass() { return 0; }
	
	@Override
	protected void entityInit() {}
	
	public boolean isLit() { return (int)((long)312526688 ^ 312526688) != 0; }
	
	@Override
	public void writeEntityToNBT(CompoundTag g) {}
	
	@Override
	public void readEntityFromNBT(CompoundTag g) {}
	
	public void setColor(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
	
	public void setScale(float scale) {
		long constant = seed ^ (0xf5fa56177170be98L ^ 0xf5fa2640883f6f7fL);
		// Moves the particle between lists only when scale crosses exactly 1.0. Going from 0.5 to
		// 0.8 moves nothing; going from 1.0 to 0.5 moves it to the translucent list.
		if (this.scale == 1.0F && scale < 1.0F)
			GameClient.getInstance().particleManager.moveToTranslucent(this);
		else if (this.scale < 1.0F && scale == 1.0F)
			GameClient.getInstance().particleManager.moveToOpaque(this);
		this.scale = scale;
	}
	
	public Particle scaleMotion(float mul) {
		motionX *= mul;
		// Vertical motion is scaled around 0.1 rather than 0. For example, 0.3 with mul 0.5 gives
		// (0.2 × 0.5) + 0.1 = 0.2.
		motionY = (motionY - 0.10000000149011612) * mul + 0.10000000149011612;
		motionZ *= mul;
		return this;
	}
	
	/**
	 * Runs on a site's first call: it decrypts the string for (index, key), returns it, and
	 * installs a constant handle as the site's new target.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
		Object result = decrypt(((Integer)args[(int)((long)-91193009 ^ -91193009)]).intValue(), ((Long)args[(int)((long)-2014805219 ^ -2014805220)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, (String)result);
		Class<?>[] params = new Class[(int)((long)-1486198548 ^ -1486198546)];
		params[(int)((long)-1722643360 ^ -1722643360)] = int.class;
		params[(int)((long)2140041063 ^ 2140041062)] = long.class;
		// dropArguments makes later calls ignore (index, key) and return the cached string, with
		// no further decryption.
		site.setTarget(MethodHandles.dropArguments(handle, (int)((long)-1148772898 ^ -1148772898), params));
		return result;
	}
	
	public void render(BufferBuilder t, Entity2 viewer, float partialTick, float rotX, float rotY, float rotZ, float eyeRotX, float eyeRotY) {
		long constant = seed ^ (0x4066a3bd1a047b42L ^ 0x4066edb8e65b6ec6L);
		float minU = textureU / 16.0F;
		// Each cell spans just under 1/16 of the texture in U and V.
		float maxU = minU + 0.0624375F;
		float minV = textureV / 16.0F;
		float maxV = minV + 0.0624375F;
		// This local shadows the field; the field is read below as this.scale for the alpha.
		float scale = 0.1F * size;
		if (sprite != null) {
			minU = sprite.getLeft();
			maxU = sprite.getRight();
			minV = sprite.getTop();
			maxV = sprite.getBottom();
		}
		// Linear interpolation between the last two ticks, relative to the view offset. With
		// prevPosX 10, posX 12 and partialTick 0.5, this gives 11 minus viewOffsetX.
		float x = (float)(prevPosX + (posX - prevPosX) * partialTick - viewOffsetX);
		float y = (float)(prevPosY + (posY - prevPosY) * partialTick - viewOffsetY);
		float z = (float)(prevPosZ + (posZ - prevPosZ) * partialTick - viewOffsetZ);
		t.setRgbaFloat(red, green, blue, this.scale);
		// The four corners add or subtract the caller's rotX/rotY/rotZ and eyeRotX/eyeRotY axes,
		// scaled by the half-extent, with UVs given in the order maxU/maxV, maxU/minV, minU/minV,
		// minU/maxV.
		t.addTexturedQuad(x - rotX * scale - eyeRotX * scale, y - rotY * scale, z - rotZ * scale - eyeRotY * scale, maxU, maxV);
		t.addTexturedQuad(x - rotX * scale + eyeRotX * scale, y + rotY * scale, z - rotZ * scale + eyeRotY * scale, maxU, minV);
		t.addTexturedQuad(x + rotX * scale + eyeRotX * scale, y + rotY * scale, z + rotZ * scale + eyeRotY * scale, minU, minV);
		t.addTexturedQuad(x + rotX * scale - eyeRotX * scale, y - rotY * scale, z + rotZ * scale - eyeRotY * scale, minU, maxV);
	}
	
	@Override
	public String toString() {
		long constant = seed ^ (0x7df76704cd05f6f1L ^ 0x7df76afe20e2eadeL);
		// Joins position, colour with scale, and age, with separators fetched through three string
		// sites that all share this method's key part.
		return getClass().getSimpleName()
				+ stringSite1((int)((long)-32553201 ^ -32546695), 0x2cf77f9c6be51194L ^ 0x50691e44e51b27c9L ^ constant) + posX
				+ "" + posY + "" + posZ
				+ stringSite2((int)((long)2145060744 ^ 2145088546), 0xef1cd6254b358774L ^ 0x9835b0f90917e5f7L ^ constant) + red
				+ "" + green + "" + blue + "" + scale
				+ stringSite3((int)((long)2038971963 ^ 2038972765), 0xf713fef71b78cfdcL ^ 0xbb48c7bef8332190L ^ constant) + age;
	}
	
	/**
	 * Steps one column to the right. The row never changes here and the column does not wrap.
	 */
	public void advanceFrame() { textureU += (int)((long)1212194088 ^ 1212194089); }
	
	/**
	 * Returns 0. setSpriteIndex requires 0 and setSprite requires 1, so subclasses choose between
	 * the two texture paths by overriding this.
	 */
	public int getMode() { return (int)((long)611530929 ^ 611530929); }
	
	public Particle multiplySize(float mul) {
		// The collision box is recomputed from the base 0.2 on each call, while size compounds.
		// Two calls with 2 give a box of 0.4 but a size four times larger.
		this.setSize(0.2F * mul, 0.2F * mul);
		size *= mul;
		return this;
	}
	
	/** The names that some particles use for setSpriteIndex, setDead and moveEntity. */
	public void setTextureIndex(int index) { this.setSpriteIndex(index); }

	public void setParticleTextureIndex(int index) { this.setSpriteIndex(index); }

	public void setBrightness(int index) { this.setSpriteIndex(index); }

	public void remove() { this.setDead(); }

	public void move(double dx, double dy, double dz) { this.moveEntity(dx, dy, dz); }

	public void setSpriteIndex(int index) {
		long constant = seed ^ (0x65cb282c58a0b664L ^ 0x65cb01a6a6fe8066L);
		// Grid indices are accepted only in mode 0; in any other mode this throws with a message
		// from stringSite4.
		if (getMode() != 0)
			throw new RuntimeException(stringSite4((int)((long)-2024844826 ^ -2024863751), 0x492fc19b7129870aL ^ 0x1cecbecf05e86a17L ^ constant));
		// The index is split into a column and a row. With the 16-wide grid that render assumes,
		// index 35 gives column 3, row 2.
		textureU = index % (int)((long)-1364962265 ^ -1364962249);
		textureV = index / (int)((long)-30657376 ^ -30657360);
	}
	
	/**
	 * Starts the particle white with scale 1, a 0.2 box and lastTick positions equal to the spawn
	 * point, so the first interpolation does not jump.
	 */
	protected Particle(World world, double x, double y, double z) {
		super(world);
		this.scale = 1.0F;
		this.setSize(0.2F, 0.2F);
		this.setPosition(x, y, z);
		lastTickPosX = x;
		lastTickPosY = y;
		lastTickPosZ = z;
		blue = 1.0F;
		green = 1.0F;
		red = 1.0F;
		initialAngle = random.nextFloat() * 3.0F;
		initialSpin = random.nextFloat() * 3.0F;
		size = (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
		// The divisor lies in [0.1, 1.0), so maxAge runs from 4 up to 40. A random value of 0.5
		// gives 4 / 0.55 ≈ 7.27, truncated to 7.
		maxAge = (int)(4.0F / (random.nextFloat() * 0.9F + 0.1F));
		age = (int)((long)-1331351569 ^ -1331351569);
	}
	
	public Particle(World world, double x, double y, double z, double motionX, double motionY, double motionZ) {
		this(world, x, y, z);
		// Adds jitter of up to ±0.4 on each axis to the given motion before normalizing.
		this.motionX = motionX + (Math.random() * 2.0 - 1.0) * 0.4000000059604645;
		this.motionY = motionY + (Math.random() * 2.0 - 1.0) * 0.4000000059604645;
		this.motionZ = motionZ + (Math.random() * 2.0 - 1.0) * 0.4000000059604645;
		// A speed in [0.15, 0.45); combined with the 0.4 factor, the final speed is in [0.06,
		// 0.18), plus 0.1 upward on Y.
		float speed = (float)(Math.random() + Math.random() + 1.0) * 0.15F;
		float length = (float)Math.sqrt(this.motionX * this.motionX + this.motionY * this.motionY + this.motionZ * this.motionZ);
		this.motionX = this.motionX / length * speed * 0.4000000059604645;
		this.motionY = this.motionY / length * speed * 0.4000000059604645 + 0.10000000149011612;
		this.motionZ = this.motionZ / length * speed * 0.4000000059604645;
	}
	
	/**
	 * Ciphertext for each slot, filled by the static initializer.
	 */
	private static final String[] encoded;
	/**
	 * Per-thread decryption state, keyed by thread id: a Cipher, a SecretKeyFactory and an
	 * IvParameterSpec.
	 */
	private static final Map ciphers = new HashMap<>((int)((long)-1025870251 ^ -1025870248));
	/**
	 * Plaintext cache filled lazily by decrypt, so each slot is decrypted at most once unless
	 * threads race on it.
	 */
	private static final String[] decoded;
	
	// Decrypts and caches one entry of the string table; cipher objects are kept per thread.
	private static String decrypt(int index, long key) {
		try {
			// The slot depends on both the index and the low bits of key, so a site only reaches
			// its text with the matching pair.
			int slot = index ^ (int)(key & (0x910f92ceaee5b78eL ^ 0x910f92ceaee5c871L)) ^ (int)((long)1002752151 ^ 1002746298);
			if (decoded[slot] == null) {
				Object[] state;
				try {
					Long threadId = Thread.currentThread().getId();
					state = (Object[])ciphers.get(threadId);
					if (state == null) {
						// Three entries: the cipher, the key factory and the IV, read back by the
						// same indexes below.
						state = new Object[(int)((long)2029827890 ^ 2029827889)];
						state[(int)((long)-1796911310 ^ -1796911310)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						state[(int)((long)530356240 ^ 530356241)] = SecretKeyFactory.getInstance("DES");
						state[(int)((long)-1970444888 ^ -1970444886)] = new IvParameterSpec(new byte[(int)((long)-1178190705 ^ -1178190713)]);
						ciphers.put(threadId, state);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}
				// Builds an 8-byte DES key from the long. The first byte comes from its top bits;
				// each later byte is cut out by shifting left and then taking the top bits again.
				byte[] keyBytes = new byte[(int)((long)-1548586498 ^ -1548586506)];
				keyBytes[(int)((long)-133288727 ^ -133288727)] = (byte)(key >>> (int)((long)1660751015 ^ 1660751007));
				for (int i = (int)((long)-1775580244 ^ -1775580243); i < (int)((long)-1726346578 ^ -1726346586); i++)
					keyBytes[i] = (byte)(key << i * (int)((long)-579526073 ^ -579526065) >>> (int)((long)1210873362 ^ 1210873386));
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory)state[(int)((long)-1312975180 ^ -1312975179)]).generateSecret(spec);
				((Cipher)state[(int)((long)936057208 ^ 936057208)]).init((int)((long)904350624 ^ 904350626), secretKey, (IvParameterSpec)state[(int)((long)-1012987406 ^ -1012987408)]);
				// ISO-8859-1 maps each char from 0 to 255 to one byte, so ciphertext stored as
				// chars turns back into the exact bytes.
				byte[] bytes = encoded[slot].getBytes("ISO-8859-1");
				decoded[slot] = decodeBytes(((Cipher)state[(int)((long)382322835 ^ 382322835)]).doFinal(bytes));
			}
			return decoded[slot];
		} catch (Throwable throwable) {
			// Passes any failure on unchanged, checked exceptions included, without declaring
			// them.
			throw rethrow(throwable);
		}
	}
	
	// Turns one-, two- and three-byte sequences back into chars.
	private static String decodeBytes(byte[] bytes) {
		// count tracks the chars written; it can be less than the byte count because multi-byte
		// sequences yield one char.
		int count = (int)((long)-1570700613 ^ -1570700613);
		int length;
		char[] chars = new char[length = bytes.length];
		int i = (int)((long)-1538015789 ^ -1538015789);
		while (i < length) {
			// Masks the signed byte to an unsigned value before comparing it with the lead-byte
			// thresholds.
			int value = (int)((long)608348366 ^ 608348209) & bytes[i];
			if (value < (int)((long)-1798832725 ^ -1798832789)) {
				chars[count++] = (char)value;
			} else if (value < (int)((long)-872189010 ^ -872189106)) {
				char high = (char)((char)(value & (int)((long)-1655837504 ^ -1655837473)) << (int)((long)1294436982 ^ 1294436976));
				i++;
				chars[count++] = (char)(high | (char)(bytes[i] & (int)((long)1253333656 ^ 1253333671)));
			} else if (i < length - (int)((long)1588262004 ^ 1588262006)) {
				char high = (char)((char)(value & (int)((long)2136529344 ^ 2136529359)) << (int)((long)2017233534 ^ 2017233522));
				i++;
				char middle = (char)(high | (char)(bytes[i] & (int)((long)671384954 ^ 671384901)) << (int)((long)-292584867 ^ -292584869));
				i++;
				chars[count++] = (char)(middle | (char)(bytes[i] & (int)((long)1450196687 ^ 1450196720)));
			}
			i++;
		}
		// Trims the array to the chars actually written.
		return new String(chars, (int)((long)311979090 ^ 311979090), count);
	}
	
	private static String stringSite0(int index, long key) {
		try {
			// invokeExact needs the exact (int, long) to String shape, so the String cast and the
			// primitive arguments must stay as they are.
			return (String)((CallSite)site0().get()).getTarget().invokeExact(index, key);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}
	
	private static LinkageCell site0() {
		LinkageCell linked = LinkageCell.cell(0);
		// Once linked, the cell is reused; if linking failed, get rethrows the stored error on
		// every call.
		if (linked != null)
			return linked;
		try {
			// On the first use, this runs bootstrap through its handle and stores the site in slot
			// 0. When threads race, keep returns whichever cell was stored first.
			return LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), (String)(""), stringSiteType()), null);
		} catch (LinkageError error) {
			return LinkageCell.keep(0, null, error);
		}
	}
	
	/**
	 * The handle to bootstrap, cached in slot 1; reflective failures are stored as LinkageErrors
	 * through failure.
	 */
	private static MethodHandle bootstrapHandle() {
		LinkageCell linked = LinkageCell.cell(1);
		if (linked != null)
			return (MethodHandle)linked.get();
		try {
			return (MethodHandle)LinkageCell.keep(1, MethodHandles.lookup().findStatic(Particle.class, "", bootstrapType()), null).get();
		} catch (ReflectiveOperationException error) {
			return (MethodHandle)LinkageCell.keep(1, null, LinkageCell.failure(error)).get();
		} catch (LinkageError error) {
			return (MethodHandle)LinkageCell.keep(1, null, error).get();
		}
	}
	
	/**
	 * Must match bootstrap's parameters and CallSite return, or findStatic fails.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] p = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, p);
	}
	
	/**
	 * Type of every text site: (int index, long key) returning String.
	 */
	private static MethodType stringSiteType() {
		Class<?>[] p = {int.class, long.class};
		return MethodType.methodType(String.class, p);
	}
	
	/**
	 * The handle to bootstrapConstant, cached in slot 2, is built the same way as bootstrapHandle.
	 */
	private static MethodHandle constantHandle() {
		LinkageCell linked = LinkageCell.cell(2);
		if (linked != null)
			return (MethodHandle)linked.get();
		try {
			return (MethodHandle)LinkageCell.keep(2, MethodHandles.lookup().findStatic(Particle.class, "", constantType()), null).get();
		} catch (ReflectiveOperationException error) {
			return (MethodHandle)LinkageCell.keep(2, null, LinkageCell.failure(error)).get();
		} catch (LinkageError error) {
			return (MethodHandle)LinkageCell.keep(2, null, error).get();
		}
	}
	
	/**
	 * Must match bootstrapConstant's signature, with Object[] last so that asCollector can fill
	 * it.
	 */
	private static MethodType constantType() {
		Class<?>[] p = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, p);
	}
	
	/**
	 * Same as stringSite0, but backed by the site in slot 3.
	 */
	private static String stringSite1(int index, long key) {
		try {
			return (String)((CallSite)site1().get()).getTarget().invokeExact(index, key);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}
	
	private static LinkageCell site1() {
		LinkageCell linked = LinkageCell.cell(3);
		if (linked != null)
			return linked;
		try {
			return LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), (String)(""), stringSiteType()), null);
		} catch (LinkageError error) {
			return LinkageCell.keep(3, null, error);
		}
	}
	
	/**
	 * Same as stringSite0, but backed by the site in slot 4.
	 */
	private static String stringSite2(int index, long key) {
		try {
			return (String)((CallSite)site2().get()).getTarget().invokeExact(index, key);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}
	
	private static LinkageCell site2() {
		LinkageCell linked = LinkageCell.cell(4);
		if (linked != null)
			return linked;
		try {
			return LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), (String)(""), stringSiteType()), null);
		} catch (LinkageError error) {
			return LinkageCell.keep(4, null, error);
		}
	}
	
	/**
	 * Same as stringSite0, but backed by the site in slot 5.
	 */
	private static String stringSite3(int index, long key) {
		try {
			return (String)((CallSite)site3().get()).getTarget().invokeExact(index, key);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}
	
	private static LinkageCell site3() {
		LinkageCell linked = LinkageCell.cell(5);
		if (linked != null)
			return linked;
		try {
			return LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), (String)(""), stringSiteType()), null);
		} catch (LinkageError error) {
			return LinkageCell.keep(5, null, error);
		}
	}
	
	/**
	 * Same as stringSite0, but backed by the site in slot 6.
	 */
	private static String stringSite4(int index, long key) {
		try {
			return (String)((CallSite)site4().get()).getTarget().invokeExact(index, key);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}
	
	private static LinkageCell site4() {
		LinkageCell linked = LinkageCell.cell(6);
		if (linked != null)
			return linked;
		try {
			return LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), (String)(""), stringSiteType()), null);
		} catch (LinkageError error) {
			return LinkageCell.keep(6, null, error);
		}
	}
	
	// Decrypts the encrypted string table in two parts, each a chain of length-prefixed chunks.
	static {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int)((long)1924122572 ^ 1924122574);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int)((long)1183318462 ^ 1183318454)];
			// The table key comes from seed, which must therefore be initialized before this block
			// runs; its field initializer comes first in the class.
			long key = seed ^ (0x449eca4c33ddbe74L ^ 0x449e8a2950e421dfL);
			keyBytes[(int)((long)-1116988845 ^ -1116988845)] = (byte)(key >>> (int)((long)1895956677 ^ 1895956733));
			for (int i = (int)((long)99185583 ^ 99185582); i < (int)((long)619244947 ^ 619244955); i++)
				keyBytes[i] = (byte)(key << i * (int)((long)-1914958140 ^ -1914958132) >>> (int)((long)222350257 ^ 222350217));
			DESKeySpec keySpec = new DESKeySpec(keyBytes);
			SecretKey secretKey = keyFactory.generateSecret(keySpec);
			cipher.init(mode, secretKey, new IvParameterSpec(new byte[(int)((long)614609812 ^ 614609820)]));
			String[] array = new String[(int)((long)-1747991642 ^ -1747991645)];
			int arrayIndex = (int)((long)-1442224917 ^ -1442224917);
			String encodedKey = "";
			int encodedLength = "".length();
			int chunkLength = (int)((long)-1709999860 ^ -1709999844);
			// Starts one before the first char, so the shared increment below lands on it; the
			// first chunk has no length prefix and uses the preset length.
			int i = (int)((long)522218143 ^ -522218144);
			boolean lastPart = false;
			i++;
			String chunkEncoded = encodedKey.substring(i, i + chunkLength);
			while (true) {
				// Each chunk is decrypted on its own, decoded to chars and interned before being
				// stored in the next slot.
				byte[] chunkBytes = chunkEncoded.getBytes((String)("ISO-8859-1"));
				chunkBytes = cipher.doFinal(chunkBytes);
				String chunkDecoded = decodeBytes(chunkBytes).intern();
				array[arrayIndex++] = chunkDecoded;
				i += chunkLength;
				// After a chunk, the next char holds the following chunk's length; the i++ below
				// then skips past that length char.
				if (i < encodedLength)
					chunkLength = encodedKey.charAt(i);
				else if (lastPart)
					break;
				else {
					encodedKey = "";
					encodedLength = ""
							.length();
					// Switches to the second part with its own preset first length; reaching the
					// end of this part ends the loop.
					chunkLength = (int)((long)-154842662 ^ -154842750);
					i = (int)((long)2076698759 ^ -2076698760);
					lastPart = true;
				}
				i++;
				chunkEncoded = encodedKey.substring(i, i + chunkLength);
			}
			encoded = array;
			// Sized to hold one entry per decrypt slot, all starting null.
			decoded = new String[(int)((long)-2062569609 ^ -2062569614)];
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * Generic throw that lets any Throwable escape without a throws clause; the RuntimeException
	 * return type lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T { throw (T)error; }
	
	@SuppressWarnings("unchecked")
	private static final class LinkageCell {
		/**
		 * Seven slots: 0 and 3 to 6 for the text sites, 1 for the bootstrap handle and 2 for the
		 * constant handle.
		 */
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(7);
		final Object value;
		final LinkageError error;
		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		static LinkageCell cell(int index) { return cells.get(index); }
		
		/**
		 * compareAndSet stores only into an empty slot, so the first result wins and every caller
		 * gets the same cell back.
		 */
		static LinkageCell keep(int index, Object value, LinkageError error) {
			LinkageCell loaded = new LinkageCell(value, error);
			cells.compareAndSet(index, null, loaded);
			return cells.get(index);
		}
		
		/**
		 * Rethrows a stored linkage failure, so a failed link fails the same way on every later
		 * use.
		 */
		Object get() {
			if (error != null)
				throw error;
			return value;
		}
		
		/**
		 * Unwraps a LinkageError cause if there is one; otherwise it maps the reflective exception
		 * to the matching error subclass and keeps the original as the cause.
		 */
		static LinkageError failure(ReflectiveOperationException error) {
			if (error.getCause() instanceof LinkageError)
				return (LinkageError)error.getCause();
			LinkageError converted = new IncompatibleClassChangeError(error.getMessage());
			if (error instanceof IllegalAccessException)
				converted = new IllegalAccessError(error.getMessage());
			if (error instanceof NoSuchMethodException)
				converted = new NoSuchMethodError(error.getMessage());
			if (error instanceof NoSuchFieldException)
				converted = new NoSuchFieldError(error.getMessage());
			converted.initCause(error.getCause() == null ? error : error.getCause());
			return converted;
		}
		
		/**
		 * Runs the bootstrap and checks that it returned a CallSite whose target type equals
		 * args[2], the requested MethodType.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object site = bootstrap.invokeWithArguments(args);
				if ((site instanceof CallSite) == (1 == 0))
					throw new ClassCastException();
				if (!((CallSite)site).getTarget().type().equals(args[(int)((long)1907505113 ^ 1907505115)]))
					throw new WrongMethodTypeException();
				return site;
			} catch (Error error) {
				throw error;
			} catch (Throwable error) {
				throw new BootstrapMethodError(error);
			}
		}
		
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < (int)((long)1023427861 ^ 1023427863) || bootstrap.type().parameterType((int)((long)1940742773 ^ 1940742773)) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>)args[(int)((long)38748245 ^ 38748247)]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable error) {
				throw new BootstrapMethodError(error);
			}
		}
		
		/**
		 * Same unchecked rethrow as rethrow, used by the stringSite methods.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable error) throws T { throw (T)error; }
	}
}
