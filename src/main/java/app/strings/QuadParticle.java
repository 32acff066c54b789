/*
 * Flat textured square that lies horizontally at the particle's position, never moves and fades
 * out over a fixed lifetime. The static initializer decrypts a resource name with DES/CBC, using a
 * key taken from the class seed, and builds the texture identifier that all instances share;
 * unpackChars turns the decrypted bytes into characters. tick counts ticks and removes the
 * particle when the count equals lifetime. render derives alpha from that count, binds the texture
 * through the renderer passed to the constructor and emits four vertices with blending, between
 * pushState and popState.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class QuadParticle extends Particle {
	/**
	 * Binds the shared texture during render; it is supplied by the factory and never replaced.
	 */
	private HandlerRegistry renderer;
	private int lifetime;
	private static final ResourceIdentifier texture ;
	private int ticksExisted;
	public static boolean guardFlag;
	private static final long decryptKey = Bootstrap3.create(0x547fd3c440a91755L ^ 0x32cb4f9e4b81ecceL,
			0x65cb865ae0ac33feL ^ 0x758ed0e304c4321cL,
			MethodHandles.lookup().lookupClass()).scale(0x8028d1c54de8ecd2L ^ 0x8028b34809c8c22dL);

	static {
long mask = QuadParticle.decryptKey ^ (0x76154e7dcd54d035L ^ 0x761533490f0febabL);

		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// key bytes are the bytes of mask, highest first
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (mask >>> 56);
			// Shifting left by i × 8 drops the i higher bytes, and then >>> 56 moves byte i into
			// the low 8 bits.
			for (int i1 = 1; i1 < 8; i1++) {
				keyBytes[i1] = (byte) (mask << i1 * 8 >>> 56);
				if (guardFlag)
					throw null;
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			if (guardFlag)
				throw null;
			// ISO-8859-1 maps each char to exactly one byte. The decrypted bytes are then decoded
			// by unpackChars, not by a standard charset.
			String dec = unpackChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (guardFlag)
				throw null;
			if (guardFlag)
				throw null;
			texture = new ResourceIdentifier(dec);
		} catch (Throwable tr) {
			// rethrow lets checked cipher exceptions leave the initializer unwrapped; any failure
			// here makes the class fail to initialize.
			throw rethrow(tr);
		}

	}

	/**
	 * Decodes a UTF-8 style byte form. Values below 192 become one char each, 192 to 223 start a
	 * two-byte char, and 224 or more start a three-byte char, which is used only when two bytes
	 * remain. For example, 0xC3 0xA9 gives (3 << 6) | 41 = 233. Each char uses at least one byte,
	 * so bytes.length chars is always enough room.
	 */
	private static String unpackChars(byte[] bytes) {
		int out_index = 0;
		char[] out = new char[bytes.length];

		for (int ix = 0; ix < bytes.length; ix++) {
			int high = 255 & bytes[ix];
			if (high < 192) {
				out[out_index] = (char) high;
				out_index++;
				if (guardFlag)
					throw null;
			} else if (high < 224) {
				char c = (char) ((char) (high & 31) << 6);
				ix++;
				out[out_index] = (char) (c | (char) (bytes[ix] & 63));
				out_index++;
				if (guardFlag)
					throw null;
			} else if (ix < bytes.length - 2) {
				char c = (char) ((char) (high & 15) << 12);
				ix++;
				char c1 = (char) (c | (char) (bytes[ix] & 63) << 6);
				ix++;
				out[out_index] = (char) (c1 | (char) (bytes[ix] & 63));
				out_index++;
			}
			if (guardFlag)
				throw null;
		}

		// Only the filled part of the buffer is returned, since multi-byte sequences leave fewer
		// chars than bytes.
		return new String(out, 0, out_index);
	}

	@Override
	public int getRenderPass() {
		return 630948934 ^ 630948933;
	}

	private static PayloadException unwrapException(PayloadException e1) {
		return e1;
	}

	protected QuadParticle(HandlerRegistry renderer, World flags, double x,
			double y, double z) {
		super(flags, x, y, z, 0.0D, 0.0D, 0.0D);
		this.renderer = renderer;
		this.motionZ = 0.0D;
		this.motionY = 0.0D;
		this.motionX = 0.0D;
		this.lifetime = -109797804 ^ -109797732;
	}

	@Override
	public void tick() {
long mask = QuadParticle.decryptKey ^ (0xadcb1ceb73243889L ^ 0xadcb3bd5245ea503L);

		// Removal needs the counter to equal lifetime exactly, so it happens once, in the tick the
		// counter reaches that value.
		this.ticksExisted += 996144914 ^ 996144915;
		try {
			if (this.ticksExisted != this.lifetime)
				return;
			if (guardFlag)
				throw null;
			this.remove();
		} catch (PayloadException e) {
			throw unwrapException(e);
		}
	}

	@Override
	public void render(BufferBuilder buffer, Entity2 entity,
			float partialTicks, float rotX, float rotZ, float rotYZ,
			float rotXY, float rotXZ) {
long mask = QuadParticle.decryptKey ^ (0xcfab1426609a6d14L ^ 0xcfab762b6e929122L);

		float f = ((float) this.ticksExisted + partialTicks) / (float) this.lifetime;
		// Alpha curve: 2 − 2f² stays above 1 until f ≈ 0.707, so after the cap and the × 0.2 the
		// alpha holds at 0.2, then falls to 0 at f = 1.
		float f1 = 2.0F - f * f * 2.0F;
		try {
			if (f1 > 1.0F) {
				if (guardFlag)
					throw null;
				f1 = 1.0F;
			}
			f1 = f1 * 0.2F;
			GlStateManager.pushState();
			// Half-width of the square, so each side is 0.25 units long in the X-Z plane at posY.
			float f3 = 0.125F;
			// Vertex positions are relative to the view offsets rather than world coordinates.
			float f4 = (float) (this.posX - viewOffsetX);
			float f5 = (float) (this.posY - viewOffsetY);
			float f6 = (float) (this.posZ - viewOffsetZ);
			// Light level at the particle's block is used for all three colour channels, which
			// tints the texture grey in dim places.
			float f7 = this.world.getBrightness(new BlockPos(this));
			this.renderer.activate(texture);
			GlStateManager.enableState();
			// 770 and 771 are the OpenGL SRC_ALPHA and ONE_MINUS_SRC_ALPHA factors, so alpha f1
			// controls how see-through the square is.
			GlStateManager.setBlendFunc(770, 771);
			buffer.beginDefault();
			buffer.setRgbaFloat(f7, f7, f7, f1);
			// Four corners go around the square with texture coordinates from (0,1) to (0,0), so
			// the whole texture maps onto it once.
			buffer.addTexturedQuad(f4 - f3, f5, f6 + f3, 0.0D, 1.0D);
			buffer.addTexturedQuad(f4 + f3, f5, f6 + f3, 1.0D, 1.0D);
			buffer.addTexturedQuad(f4 + f3, f5, f6 - f3, 1.0D, 0.0D);
			buffer.addTexturedQuad(f4 - f3, f5, f6 - f3, 0.0D, 0.0D);
			Tessellator.getDefault().process();
			GlStateManager.popState();
			GlStateManager.resetState();
		} catch (PayloadException e) {
			throw unwrapException(e);
		}
	}

	/**
	 * The unchecked cast to T lets any Throwable be thrown without declaring it, and the
	 * RuntimeException return type lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
