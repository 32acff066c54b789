/*
 * Renders BiomeTypeC entities with a ModelHead model, an item-holding layer, and an armour layer
 * whose two models are replaced in an anonymous subclass. The texture lookups and the pre-render
 * transform all cast to BiomeTypeC and branch on getVariant(). Variant 1 gets VARIANT_TEXTURE and
 * a uniform 1.2 scale; every other value gets TEXTURE and no scale. Both paths come from one
 * packed literal that the static block splits into chunks and DES-decrypts with a key derived from
 * KEY_SEED.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlayerRenderer extends BillboardRenderer {
	private static final ResourceIdentifier TEXTURE;
	private static final ResourceIdentifier VARIANT_TEXTURE;
	/**
	 * Static initialisers run in source order, so this field is set before the static block below
	 * reads it to build its key.
	 */
	private static final long KEY_SEED = Bootstrap3
			.create(0x586cc8bfd756de2aL ^ 0x8acf3bd08dae40f4L, 0x7a40ea79ead5657eL ^ 0xdbef27d0faa01010L,
					MethodHandles.lookup().lookupClass())
			.scale(0xd17e67cc9f87b110L ^ 0xd17ef6b050e61dccL);

	public PlayerRenderer(EntityRenderManager manager) {
		super(manager, new ModelHead(), 0.5F);
		addLayer(new ItemHoldRenderer(this));
		addLayer(new ArmorLayerRenderer(this) {
			@Override
			protected void initModels() {
				altModel = new ModelHead(0.5F, true);
				normalModel = new ModelHead(1.0F, true);
			}
		});
	}

	@Override
	protected ResourceIdentifier getTextureFor(Creature creature) {
		return getTextureForState((BiomeTypeC) creature);
	}

	@Override
	protected ResourceIdentifier getEntityTexture(Entity2 entity) {
		return getTextureForState((BiomeTypeC) entity);
	}

	@Override
	protected void applyPreRenderTransform(LivingEntity entity, float partialTicks) {
		applyTransform((BiomeTypeC) entity, partialTicks);
	}

	@Override
	public void onRenderComplete() {
		GlStateManager.translate(0.09375F, 0.1875F, 0.0F);
	}

	protected ResourceIdentifier getTextureForState(BiomeTypeC entity) {
		long key = KEY_SEED
				^ (0x708c189c58c6cee7L ^ 0x708c2d0657ddbbc6L);

		try {
			// A PayloadException from getVariant is rethrown unchanged, because checkedCause
			// returns its argument.
			if (entity.getVariant() == 1) {
				return VARIANT_TEXTURE;
			}
		} catch (PayloadException e) {
			throw checkedCause(e);
		}

		return TEXTURE;
	}

	protected void applyTransform(BiomeTypeC entity, float partialTicks) {
		long key = KEY_SEED
				^ (0xd82c63aef5f22cc3L ^ 0xd82c31feca320fd3L);

		try {
			if (entity.getVariant() != 1) {
				return;
			}
		} catch (PayloadException e) {
			throw checkedCause(e);
		}

		// Only variant 1 reaches this line; other variants return above and leave the GL matrix
		// unscaled.
		GlStateManager.scale(1.2f, 1.2f, 1.2f);
	}

	private static PayloadException checkedCause(PayloadException e) {
		return e;
	}

	// Decodes UTF-8 style byte sequences into a string.
	private static String decodeRefs(byte[] bytes) {
		// The lead byte picks the branch: below 0xC0 gives one byte, below 0xE0 gives two, and
		// otherwise three when at least two bytes remain, else the lead byte is dropped.
		char[] out = new char[bytes.length];
		int i = 0, j = 0;

		while (i < bytes.length) {
			int c = bytes[i++] & 255;
			if (c < 192)
				out[j++] = (char) c;
			else if (c < 224)
				out[j++] = (char) ((c & 31) << 6 | bytes[i++] & 63);
			else if (i < bytes.length - 1)
				out[j++] = (char) ((c & 15) << 12 | (bytes[i++] & 63) << 6 | (bytes[i++] & 63));
		}

		return new String(out, 0, j);
	}

	// Decrypts the packed texture paths when the class is loaded.
	static {
		try {
			long key = KEY_SEED
					^ (0x343cbcae156ddc92L ^ 0x343ccaa3cbbbe64cL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			// Mode 2 is Cipher.DECRYPT_MODE; the key bytes are split big-endian from key by the
			// loop before it.
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

			String[] decoded = new String[2];
			int count = 0;
			String packed = "";
			int packedLength = packed.length();
			int chunkLength = 48;
			int offset = -1;

			// Each chunk after the first is prefixed by its length as a char.
			while (true) {
				// offset starts at -1 so the first increment lands on 0 and the first chunk uses
				// the fixed length 48. Later increments step past the length char. Example: the
				// first chunk spans 0–47, offset becomes 48, charAt(48) gives L, and the next
				// chunk spans 49 to 49+L.
				offset++;
				String chunk = packed.substring(offset, offset + chunkLength);
				decoded[count++] = decodeRefs(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				// The loop ends once the advanced offset reaches the end of packed; decoded has
				// room for two chunks.
				if ((offset += chunkLength) >= packedLength) {
					break;
				}
				chunkLength = packed.charAt(offset);
			}

			// The second decoded chunk becomes the default texture and the first becomes the
			// variant-1 texture.
			TEXTURE = new ResourceIdentifier(decoded[1]);
			VARIANT_TEXTURE = new ResourceIdentifier(decoded[0]);
		} catch (Throwable throwable) {
			// Any decryption or decoding failure leaves the static block unwrapped, so the class
			// fails to initialise.
			throw sneakyThrow(throwable);
		}
	}

	// Rethrows any throwable without wrapping it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
