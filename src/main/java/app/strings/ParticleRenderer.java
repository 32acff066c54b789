/*
 * Draws a layered, scrolling surface 0.75 up inside a block for a Defaults object. When the class
 * loads, a packed string is decrypted chunk by chunk into paths for two textures, and a shared
 * Random is created. Each call to renderParticles reseeds that Random with a fixed value, so every
 * pass gets the same colours on every frame. It then draws one quad per pass, with texture
 * coordinates generated from position. Those coordinates are moved by a matrix that scrolls with
 * time, scales, rotates per pass and shifts with the camera offset. Blending, texgen and lighting
 * are reset after the loop.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ParticleRenderer extends AbstractRenderer {
	public static boolean assertionsDisabled;
	/**
	 * Per-class value from Bootstrap3; each use XORs it with its own constant.
	 */
	private static final long key = Bootstrap3.create(0xb31b142f413137f7L ^ 0x2c8051886f583dffL, 0x49eb9bbf188834fL ^ 0xa35ec2bd44ce7b03L, MethodHandles.lookup().lookupClass()).scale(0x427f7ed402e16627L ^ 0x427f88e33d9e5bddL);
	/**
	 * Shared by all instances and reseeded at the start of each render call.
	 */
	private static final Random random;
	private static final ResourceIdentifier texture;
	private static final ResourceIdentifier altTexture;
	/**
	 * One scratch buffer that toBuffer reuses for every plane equation.
	 */
	FloatBuffer buffer = DisplayListUtil.createFloatBuffer(-433825762 ^ -433825778);
	@Override
	public void render(TileEntity object, double d, double e, double f, float g, int i) {
		// The cast means any other TileEntity type raises ClassCastException.
		this.renderParticles((Defaults)object, d, e, f, g, i);
	}
	static {
		try {
			long l = key ^ (0xe330e5e1c1dc9ff9L ^ 0xe330cecb96149acfL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = 692623316 ^ 692623318;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// the DES key bytes are taken from the long, most significant byte first
			byte[] keyBytes = new byte[2073896778 ^ 2073896770];
			keyBytes[-1583133903 ^ -1583133903] = (byte) (l >>> (2097427126 ^ 2097427086));
			for (int i = 1332792256 ^ 1332792257; i < (1130615695 ^ 1130615687); i++) {
				// Array slot i receives the i-th byte of the long counted from the top.
				keyBytes[i] = (byte) (l << i * (-786439599 ^ -786439591) >>> (1378777559 ^ 1378777583));
				if (assertionsDisabled) {
					throw null;
				}
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[2021098229 ^ 2021098237]));
			String[] text = new String[320819957 ^ 320819959];
			int count = -1201152609 ^ -1201152609;
			String packed = "";
			int length = "".length();
			// each encrypted chunk is followed by a char holding the length of the next one
			int chunkLength = 1264003540 ^ 1264003580;
			// pos starts one before the first chunk because the loop increments it before reading.
			int pos = 812150843 ^ -812150844;
			while (true) {
				// After the first chunk, this increment steps past the length char read at the end
				// of the previous pass.
				pos++;
				String chunk = packed.substring(pos, pos + chunkLength);
				int marker = -505267443 ^ 505267442;
				if (assertionsDisabled) {
					throw null;
				}
				// Reading chars as ISO-8859-1 turns each one into a single ciphertext byte.
				String decoded = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if (assertionsDisabled) {
					throw null;
				}
				text[count++] = decoded;
				// The loop stops once the position reaches the end of packed, so the last chunk
				// has no trailing length char.
				if ((pos += chunkLength) >= length) {
					break;
				}
				chunkLength = packed.charAt(pos);
				if (assertionsDisabled) {
					throw null;
				}
			}
			if (assertionsDisabled) {
				throw null;
			}
			// The first decoded string becomes texture and the second becomes altTexture.
			texture = new ResourceIdentifier(text[-405865020 ^ -405865020]);
			altTexture = new ResourceIdentifier(text[-225316393 ^ -225316394]);
			random = new Random(0x4b67139c70bad583L ^ 0x4b67139c70baacffL);
		}
		catch (Throwable throwable) {
			// Any failure, such as bad padding or a short packed string, propagates unwrapped and
			// aborts class initialization.
			throw rethrow(throwable);
		}
	}
	/**
	 * Fills the shared buffer with one plane equation and flips it for reading. The next call
	 * overwrites it, so each result goes straight into texGenPlane.
	 */
	private FloatBuffer toBuffer(float f, float f2, float f3, float f4) {
		this.buffer.clear();
		this.buffer.put(f).put(f2).put(f3).put(f4);
		this.buffer.flip();
		return this.buffer;
	}
	// Decodes modified UTF-8 bytes into a string.
	private static String decodeString(byte[] rawChars) {
		int idx = -879417586 ^ -879417586;
		int length;
		// out is sized to the byte count, the most chars possible; idx counts the chars written.
		char[] out = new char[length = rawChars.length];
		for (int i = 1745944189 ^ 1745944189; i < length; ++i) {
			int c = (-1756468549 ^ -1756468668) & rawChars[i];
			if (c < (-294047781 ^ -294047973)) {
				out[idx++] = (char) c;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (c < (-986344986 ^ -986345210)) {
				out[idx++] = (char) ((char) (c & (-1306130675 ^ -1306130670)) << (1950072042 ^ 1950072044) | (char) (rawChars[++i] & (-754597907 ^ -754597934)));
				if (assertionsDisabled) {
					throw null;
				}
			} else if (i < length - (1734443173 ^ 1734443175)) {
				// Three-byte form, reached only when enough bytes follow; otherwise the lead byte
				// yields no char.
				out[idx++] = (char) ((char) (c & (-33076596 ^ -33076605)) << (-1502612376 ^ -1502612380) | (char) (rawChars[++i] & (-478799724 ^ -478799701)) << (-2077739230 ^ -2077739228) | (char) (rawChars[++i] & (870426979 ^ 870426972)));
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		// Only the first idx chars are kept.
		return new String(out, -1785450173 ^ -1785450173, idx);
	}
	public void renderParticles(Defaults defaults, double x, double y, double z, float partialTicks, int i) {
		long l = key ^ (0xb441a828a7460ec5L ^ 0xb441c5077fe8e7baL);
		int a = Flags.getFlag();
		float f = (float) context.interpolatedX;
		float f4 = (float) context.interpolatedY;
		float f5 = (float) context.interpolatedZ;
		GlStateManager.disableLighting();
		// A fixed seed gives the same colour sequence each frame, so the passes do not flicker.
		random.setSeed(0x504e70eca9b5ef38L ^ 0x504e70eca9b59644L);
		float f6 = 0.75f;
		int pass = 1725742367 ^ 1725742367;
		while (pass < (-278939695 ^ -278939711)) {
			GlStateManager.pushMatrix();
			// f7 is a depth that shrinks with each pass, and f8 = 1/(f7+1) is a brightness that
			// grows; for example, a depth of 4 gives 0.2.
			float f7 = (1363600134 ^ 1363600150) - pass;
			float f2 = 0.0625f;
			float f8 = 1.0f / (f7 + 1.0f);
			if (a != 0) {
				return;
			}
			if (assertionsDisabled) {
				throw null;
			}
			// The first pass is a dim backdrop: texture is bound, brightness is 0.1, depth is 65,
			// texture scale is 0.125, and blending is on.
			if (pass == 0) {
				if (assertionsDisabled) {
					throw null;
				}
				this.drawBox(texture);
				f8 = 0.1f;
				f7 = 65.0f;
				f2 = 0.125f;
				GlStateManager.enableBlend();
				GlStateManager.blendFunc(-802080087 ^ -802080341, -1041256081 ^ -1041255828);
			}
			// From this index on, passes bind altTexture; earlier passes keep whatever texture is
			// already bound.
			if (pass >= (-1920448248 ^ -1920448247)) {
				if (assertionsDisabled) {
					throw null;
				}
				this.drawBox(altTexture);
				if (assertionsDisabled) {
					throw null;
				}
			}
			// This single pass switches the blend function and uses texture scale 0.5; other
			// passes after the first keep 0.0625.
			if (pass == (-1878045343 ^ -1878045344)) {
				if (assertionsDisabled) {
					throw null;
				}
				GlStateManager.enableBlend();
				if (assertionsDisabled) {
					throw null;
				}
				GlStateManager.blendFunc(-1333391253 ^ -1333391254, -430069256 ^ -430069255);
				f2 = 0.5f;
			}
			float f9 = (float) -(y + f6);
			// The Y term is (camY − height)/(camY − height + depth) plus the height. For example,
			// with camY − height = 1 and depth 65, about 0.015 is added.
			GlStateManager.translate(f, (f9 + (float) CameraHelper.getCameraOffset().y) / (f9 + f7 + (float) CameraHelper.getCameraOffset().y) + (float) (y + f6), f5);
			GlStateManager.texGenMode(GlStateManager.TexGen.S, -545530947 ^ -545521732);
			GlStateManager.texGenMode(GlStateManager.TexGen.T, 224077234 ^ 224068019);
			GlStateManager.texGenMode(GlStateManager.TexGen.R, -984939370 ^ -984932201);
			GlStateManager.texGenMode(GlStateManager.TexGen.Q, -1186688521 ^ -1186679305);
			// S follows x, T follows z, R the constant w and Q follows y. All four are set while
			// this translation is current, and the pop that follows restores the matrix for the
			// quad.
			GlStateManager.texGenPlane(GlStateManager.TexGen.S, -1327710525 ^ -1327719486, this.toBuffer(1.0f, 0.0f, 0.0f, 0.0f));
			GlStateManager.texGenPlane(GlStateManager.TexGen.T, 652517721 ^ 652510296, this.toBuffer(0.0f, 0.0f, 1.0f, 0.0f));
			GlStateManager.texGenPlane(GlStateManager.TexGen.R, -1726749635 ^ -1726758596, this.toBuffer(0.0f, 0.0f, 0.0f, 1.0f));
			GlStateManager.texGenPlane(GlStateManager.TexGen.Q, -449381204 ^ -449390162, this.toBuffer(0.0f, 1.0f, 0.0f, 0.0f));
			GlStateManager.enableTexGen(GlStateManager.TexGen.S);
			GlStateManager.enableTexGen(GlStateManager.TexGen.T);
			GlStateManager.enableTexGen(GlStateManager.TexGen.R);
			GlStateManager.enableTexGen(GlStateManager.TexGen.Q);
			GlStateManager.popMatrix();
			GlStateManager.matrixMode(-1395839159 ^ -1395836853);
			GlStateManager.pushMatrix();
			GlStateManager.loadIdentity();
			// Time modulo a constant, divided by 700000, scrolls the pattern and wraps it
			// periodically.
			GlStateManager.translate(0.0f, GameClient.getTime() % (0x18b73b3ac8f42979L ^ 0x18b73b3ac8fe8719L) / 700000.0f, 0.0f);
			GlStateManager.scale(f2, f2, f2);
			GlStateManager.translate(0.5f, 0.5f, 0.0f);
			// Rotating about (0.5, 0.5) by an angle quadratic in pass gives each layer its own
			// orientation.
			GlStateManager.rotate((pass * pass * (-903838010 ^ -903834073) + pass * (-621622957 ^ -621622950)) * 2.0f, 0.0f, 0.0f, 1.0f);
			GlStateManager.translate(-0.5f, -0.5f, 0.0f);
			GlStateManager.translate(-f, -f5, -f4);
			float d = f9 + (float) CameraHelper.getCameraOffset().y;
			// Camera X and Z offsets are scaled by depth over (camY − height), so deeper passes
			// shift more, which gives parallax.
			GlStateManager.translate((float) CameraHelper.getCameraOffset().x * f7 / d, (float) CameraHelper.getCameraOffset().z * f7 / d, -f4);
			Tessellator chunkRenderer2 = Tessellator.getInstance();
			BufferBuilder VertexBatch2 = chunkRenderer2.getBuffer();
			VertexBatch2.beginDefault();
			// Channels fall in [0.1, 0.6), [0.4, 0.9) and [0.5, 1.0). The draws also happen on
			// pass 0, which keeps the sequence the same for later passes.
			float f10 = random.nextFloat() * 0.5f + 0.1f;
			float f11 = random.nextFloat() * 0.5f + 0.4f;
			float f12 = random.nextFloat() * 0.5f + 0.5f;
			if (pass == 0) {
				if (assertionsDisabled) {
					throw null;
				}
				// Pass 0 is white before brightness scaling, so it ends up as grey 0.1.
				f12 = 1.0f;
				f11 = 1.0f;
				f10 = 1.0f;
			}
			// Each colour channel is scaled by the brightness f8 while alpha stays 1.
			VertexBatch2.color(f10 * f8, f11 * f8, f12 * f8, 1.0f);
			// The quad covers the block's unit square in X and Z at the surface height.
			VertexBatch2.vertex(x, y + f6, z);
			VertexBatch2.vertex(x, y + f6, z + 1.0d);
			VertexBatch2.vertex(x + 1.0d, y + f6, z + 1.0d);
			VertexBatch2.vertex(x + 1.0d, y + f6, z);
			chunkRenderer2.draw();
			GlStateManager.popMatrix();
			GlStateManager.matrixMode(-1090669874 ^ -1090673202);
			++pass;
		}
		// Resets blending, texgen and lighting so later renderers do not inherit this state.
		GlStateManager.disableBlend();
		GlStateManager.disableTexGen(GlStateManager.TexGen.S);
		GlStateManager.disableTexGen(GlStateManager.TexGen.T);
		GlStateManager.disableTexGen(GlStateManager.TexGen.R);
		GlStateManager.disableTexGen(GlStateManager.TexGen.Q);
		GlStateManager.enableLighting();
	}
	/**
	 * Throws the given throwable unwrapped; the return type exists only for throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
