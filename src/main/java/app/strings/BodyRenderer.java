/*
 * Draws a WanderingMob as a humanoid model placed inside a block cell. When the class loads, a DES
 * cipher decrypts one resource path, decodeString turns it into text, and the result is kept as
 * the texture. Each frame, render casts the object and passes it to renderBody. renderBody pushes
 * a matrix, bobs and turns the model using values interpolated by the partial tick, binds the
 * texture, derives two limb phases, draws the model and pops the matrix. Flags.getFlag decides
 * whether the yaw difference is fully wrapped and whether the phases are clamped.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BodyRenderer extends AbstractRenderer {
	public static boolean assertionsDisabled;
	/**
	 * Per-class value from Bootstrap3; each use XORs it with its own constant to form a local key.
	 */
	private static final long key = Bootstrap3.create(0x7adf3db4bf01659bL ^ 0x45bdb7dba2fee8a5L, 0xbbec5579a1f843ddL ^ 0x512330ad180f5237L, MethodHandles.lookup().lookupClass()).scale(0xd8b18d158da42a32L ^ 0xd8b15881b58e7e96L);
	private static final ResourceIdentifier texture;
	/**
	 * Each renderer instance owns one model and reuses it on every frame.
	 */
	private ModelHumanoid2 model = new ModelHumanoid2();

	static {
		try {
			long l = key ^ (0x40003b7a72d54849L ^ 0x400069a2bcfd767bL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = 914397868 ^ 914397870;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// the DES key bytes are taken from the long, most significant byte first
			byte[] keyBytes = new byte[1698692182 ^ 1698692190];
			keyBytes[-660885353 ^ -660885353] = (byte) (l >>> (1406437282 ^ 1406437274));
			for (int i = 2043232415 ^ 2043232414; i < (-660100471 ^ -660100479); i++) {
				// Shifting left by i bytes and then right by the top-byte shift isolates one byte,
				// so array slot i receives the i-th byte of the long counted from the top.
				keyBytes[i] = (byte) (l << i * (132931224 ^ 132931216) >>> (-2048404894 ^ -2048404902));
				if (assertionsDisabled) {
					throw null;
				}
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-72191864 ^ -72191872]));
			int marker = 385165273 ^ -385165274;
			if (assertionsDisabled) {
				throw null;
			}
			// The ciphertext is read as ISO-8859-1 so that each char becomes exactly one byte; the
			// plaintext bytes are then decoded and interned.
			String ss = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (assertionsDisabled) {
				throw null;
			}
			if (assertionsDisabled) {
				throw null;
			}
			texture = new ResourceIdentifier(ss);
		} catch (Throwable throwable) {
			// rethrow throws the original throwable unwrapped, so any failure here aborts class
			// initialization.
			throw rethrow(throwable);
		}
	}
	// Decodes modified UTF-8 bytes into a string.
	private static String decodeString(byte[] rawChars) {
		int idx = 1799809923 ^ 1799809923;
		int length;
		// out is sized to the byte count, the most chars possible, because every char uses at
		// least one byte; idx counts the chars actually written.
		char[] out = new char[length = rawChars.length];
		for (int i = -1391990377 ^ -1391990377; i < length; ++i) {
			// Masking turns the signed byte into its unsigned value.
			int c = (-1118590200 ^ -1118589961) & rawChars[i];
			if (c < (159923376 ^ 159923312)) {
				out[idx++] = (char) c;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (c < (957787833 ^ 957787737)) {
				// Two-byte form: the payload bits of the lead byte go high and the next byte's low
				// six bits go low.
				out[idx++] = (char) ((char) (c & (-950690754 ^ -950690783)) << (738186227 ^ 738186229) | (char) (rawChars[++i] & (534808693 ^ 534808650)));
				if (assertionsDisabled) {
					throw null;
				}
			} else if (i < length - (-629803299 ^ -629803297)) {
				out[idx++] = (char) ((char) (c & (1046287451 ^ 1046287444)) << (-500158698 ^ -500158694) | (char) (rawChars[++i] & (47156531 ^ 47156492)) << (918350397 ^ 918350395) | (char) (rawChars[++i] & (413375529 ^ 413375510)));
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		// Only the first idx chars are kept, so multi-byte input gives a string shorter than the
		// byte array.
		return new String(out, 100815942 ^ 100815942, idx);
	}
	@Override
	public void render(TileEntity object, double d, double e, double f, float g, int i) {
		// The cast means any other TileEntity type raises ClassCastException.
		this.renderBody((WanderingMob) object, d, e, f, g, i);
	}
	public void renderBody(WanderingMob mob, double d, double d2, double d23, float f2, int i) {
		long l = key ^ (0xe4044e0ebcc52c07L ^ 0xe4044ee982bb39f7L);
		int a = Flags.getFlag();
		GlStateManager.pushMatrix();
		// Centres the model horizontally in the cell and raises it 0.75.
		GlStateManager.translate((float) d + 0.5f, (float) d2 + 0.75f, (float) d23 + 0.5f);
		// Tick count plus the partial tick gives a smooth time, used for the bob and passed to the
		// model.
		float f = mob.tickCount + f2;
		GlStateManager.translate(0.0f, 0.1f + MathHelper.fastSin(f * 0.1f) * 0.01f, 0.0f);
		// f4 is the remaining turn from yaw to rotation, in radians.
		float f4 = mob.rotation - mob.yaw;
		float f5;
		// with a non-zero flag the angle is wrapped at most once
		wrap:
		while (true) {
			// With a zero flag, 2π is added or subtracted until f4 lies in [-π, π). For example, a
			// difference of 4.0 becomes -2.2831855, so f5 = yaw + f4 * partial tick turns the
			// short way.
			if (f4 >= 3.1415927f) {
				f4 -= 6.2831855f;
				if (a == 0) {
					continue;
				}
			} else {
				while (f4 < -3.1415927f) {
					if (a != 0) {
						f5 = f4 + 6.2831855f;
						break wrap;
					}
					f4 += 6.2831855f;
				}
			}
			f5 = mob.yaw + f4 * f2;
			break;
		}
		// Converts radians to degrees for a rotation about Y.
		GlStateManager.rotate(-f5 * 180.0f / 3.1415927f, 0.0f, 1.0f, 0.0f);
		GlStateManager.rotate(80.0f, 0.0f, 0.0f, 1.0f);
		this.drawBox(texture);
		// Both phases interpolate headSpin by the partial tick and are offset by 0.25 and 0.75, so
		// they run half a cycle apart.
		float f6 = mob.lastHeadSpin + (mob.headSpin - mob.lastHeadSpin) * f2 + 0.25f;
		float f7 = mob.lastHeadSpin + (mob.headSpin - mob.lastHeadSpin) * f2 + 0.75f;
		// The fractional part is stretched to [-0.3, 1.3). For example, a spin of 0.5 gives f6 =
		// 0.75 → 0.9 and f7 = 1.25 → 0.25 → 0.1.
		f6 = (f6 - MathHelper.fastFloor(f6)) * 1.6f - 0.3f;
		f7 = (f7 - MathHelper.fastFloor(f7)) * 1.6f - 0.3f;
		// With a zero flag both phases are clamped into [0, 1].
		if (a == 0) {
			if (f6 < 0.0f) {
				if (assertionsDisabled) {
					throw null;
				}
				f6 = 0.0f;
			}
			if (f7 < 0.0f) {
				if (assertionsDisabled) {
					throw null;
				}
				f7 = 0.0f;
			}
			if (f6 > 1.0f) {
				if (assertionsDisabled) {
					throw null;
				}
				f6 = 1.0f;
			}
			if (assertionsDisabled) {
				throw null;
			}
			if (f7 > 1.0f) {
				f7 = 1.0f;
			}
		} else if (f6 > 0.0f) {
			f7 = 1.0f;
		}
		// Interpolates from lastRotation toward wanderProgress by the partial tick.
		float f8 = mob.lastRotation + (mob.wanderProgress - mob.lastRotation) * f2;
		GlStateManager.enableCull();
		this.model.render(null, f, f6, f7, f8, 0.0f, 0.0625f);
		GlStateManager.popMatrix();
	}
	/**
	 * The unchecked cast lets a checked throwable escape without wrapping. The return type only
	 * lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
