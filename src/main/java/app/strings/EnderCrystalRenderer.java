/*
 * Renders an entity with a chicken model and a skull item layer attached to the model's body,
 * picks one of six textures from the entity's profession, and shrinks the model for entities with
 * negative progress. The static block derives a long from key56, builds a DES key from it,
 * decrypts length-prefixed chunks into a string table and fills the six texture fields from fixed
 * table slots. The render hooks getEntityTexture and applyPreRenderTransform cast the generic
 * entity to EntityVillager and delegate to selectTexture and scaleModel. Because the textures are
 * static finals set during class initialization, they are ready before any instance method reads
 * them.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnderCrystalRenderer extends EntityRenderer
{
	/**
	 * Every loop and branch below executes throw null, a NullPointerException, when this flag is
	 * true, so each path relies on it staying false.
	 */
	public static boolean assertionsDisabled;
	private static final ResourceIdentifier textureA;
	private static final ResourceIdentifier textureE;
	private static final ResourceIdentifier textureF;
	private static final ResourceIdentifier textureD;
	private static final ResourceIdentifier textureB;
	private static final ResourceIdentifier textureC;
	/**
	 * Shared seed long; the static block and each method XOR it with their own constant to derive
	 * a local key.
	 */
	private static final long key56 = Bootstrap3.create(0xf53bba6c4913488cL ^ 0xcfac9f2025b2e76aL, 0xf33d2fd4148a72bfL ^ 0xb70e5b56e632519dL, MethodHandles.lookup().lookupClass()).scale(0xa40d5b44dc385c31L ^ 0xa40d0ebbca1dee33L);

    static {
        try {
            long key = key56 ^ (0xa7e14f48c100a3e3L ^ 0xa7e1447e8daa8e81L);
            Cipher cipherInstance;
            Cipher cipher = cipherInstance = Cipher.getInstance("");
            final int mode = -1394956241 ^ -1394956243;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[-26383474 ^ -26383482];
            // Eight key bytes are cut from the long: the first by one unsigned right shift, the
            // rest by shifting left by keyIndex times a fixed step and then unsigned right
            // shifting, which isolates one byte per index.
            keyBytes[0] = (byte)(key >>> (-1907557836 ^ -1907557876));
            int keyIndex = -531310911 ^ -531310912;
            while (keyIndex < (1510118777 ^ 1510118769)) {
                keyBytes[keyIndex] = (byte)(key << keyIndex * (-893923977 ^ -893923969) >>> (859933470 ^ 859933478));
                ++keyIndex;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // The cipher is initialized once here because every chunk below goes through the same
            // instance, and doFinal resets it after each call so it can be reused.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[2021756536 ^ 2021756528]));
            String[] strings = new String[-1920688983 ^ -1920688977];
            int stringIndex = -1135432298 ^ -1135432298;
            String s = "";
            int bytesLength = "".length();
            int chunkLength = 256771117 ^ 256771077;
            int position = -1812002544 ^ 1812002543;
            // each chunk is prefixed by its length; the decrypted chunks fill the string table in order
            nextChunk:
            while (true) {
                // position is pre-incremented so each substring starts just past the length
                // character that prefixed the chunk.
                ++position;
                String chunk = s.substring(position, position + chunkLength);
                int state = -1278247699 ^ 1278247698;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted, turned into chars by decodeBytes, and interned so
                    // equal strings share one instance.
                    final String decoded = decodeBytes(cipherInstance.doFinal(chunk.getBytes(""))).intern();
                    switch (state) {
                        case 0: {
                            strings[stringIndex++] = decoded;
                            // Once position reaches bytesLength all chunks are consumed; otherwise
                            // the char at position is the next chunk's length.
                            if ((position += chunkLength) < bytesLength) {
                                chunkLength = s.charAt(position);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            final String[] array = strings;
                            if (assertionsDisabled) {
                                throw null;
                            }
                            // The textures come from fixed table slots, so the order of chunks
                            // must match these indices.
                            textureA = new ResourceIdentifier(array[-1932300645 ^ -1932300646]);
                            textureB = new ResourceIdentifier(array[298149004 ^ 298149007]);
                            textureC = new ResourceIdentifier(array[-646964620 ^ -646964620]);
                            textureD = new ResourceIdentifier(array[-833386115 ^ -833386119]);
                            textureE = new ResourceIdentifier(array[-1553568864 ^ -1553568862]);
                            textureF = new ResourceIdentifier(array[200357196 ^ 200357193]);
                            break nextChunk;
                        }
                        default: {
                            strings[stringIndex++] = decoded;
                            if ((position += chunkLength) < bytesLength) {
                                chunkLength = s.charAt(position);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue nextChunk;
                            }
                            // The default branch resets the source, length, chunk length and start
                            // position so a second segment is read into the same table.
                            s = "";
                            bytesLength = "".length();
                            chunkLength = -1634227245 ^ -1634227205;
                            position = 1605870510 ^ -1605870511;
                            break;
                        }
                    }
                    ++position;
                    chunk = s.substring(position, position + chunkLength);
                    // A value XORed with itself is zero, so the next pass takes case 0, which ends
                    // the loop after its last chunk.
                    state = 549579732 ^ 549579732;
                } while (!assertionsDisabled);
                throw null;
            }
        }
        catch (final Throwable t) {
            // Checked exceptions from the cipher calls are rethrown unchanged through rethrow, so
            // class initialization fails with the original exception.
            throw rethrow(t);
        }
    }
	
	private static String decodeBytes( final byte[] bytes )
	{
		// Each char uses at least one byte, so bytes.length chars always suffice; offset counts
		// chars actually written.
		char[] charArray = new char [ bytes.length ];
		int offset = -841498800 ^ -841498800;
		// loop over the encoded characters in chunks of either 1, 2 or 3 bytes; constructing the decoded
		// characters from these chunks.
		for ( int i = 1100092732 ^ 1100092732,
			  n = bytes.length; i < n; i++ ) {
			// The masked lead byte picks the group length: below the first bound it is a one-byte
			// char, below the second a two-byte group, otherwise a three-byte group.
			if ( ( bytes[ i ] & (-1401709516 ^ -1401709365) ) < (1155857099 ^ 1155856907) ) {

				// fast path-- a 1-byte encoded group
				charArray[ offset++ ] = (char) ( bytes[ i ] & (-1401709516 ^ -1401709365) );
				if ( assertionsDisabled ) {
					throw null;
				}
			} else if ( ( bytes[ i ] & (-1401709516 ^ -1401709365) ) < (1494796783 ^ 1494796559) ) {

				// common path-- a 2-byte encoded group
				charArray[ offset++ ] =
						(char) ( ( ( bytes[ i ] & (1647008946 ^ 1647008941) ) << (1610381566 ^ 1610381560) ) |
								 ( bytes[ ++i ] & (1595858622 ^ 1595858561) ) );
				if ( assertionsDisabled ) {
					throw null;
				}
			} else {

				// A three-byte group is read only when enough bytes remain after i; otherwise the
				// trailing lead byte is skipped.
				if ( i < n - (-1584951342 ^ -1584951344) ) {

					// slow path-- a 3-byte encoded group
					charArray[ offset++ ] =
							(char) ( ( ( bytes[ i ] & (-955566042 ^ -955566039) ) << (-1544533646 ^ -1544533634) ) |
									 ( ( bytes[ ++i ] & (1544367505 ^ 1544367534) ) << (-1503950687 ^ -1503950681) ) |
									 ( bytes[ ++i ] & (-243063597 ^ -243063572) ) );
				} else {

					/* this would indicate an invalid encoded string. ignore extra character. */
				}
			}
			if ( assertionsDisabled ) {
				throw null;
			}
		}

		// Only the first offset chars are kept, dropping the unused tail of the array.
		return new String( charArray, 866902007 ^ 866902007, offset );
	}

    public EnderCrystalRenderer(final EntityRenderManager entityRenderManager) {
        // A chicken model built with 0.0f and a shadow size of 0.5f; the skull layer is bound to
        // that model's body part.
        super(entityRenderManager, new ModelChicken(0.0f), 0.5f);
        addLayer(new SkullItemLayer(this.getLivingModel().body));
    }

	@Override protected ResourceIdentifier getEntityTexture( final Entity2 entity )
	{
		// Casting fails with ClassCastException for any entity that is not an EntityVillager.
		return selectTexture( (EntityVillager)entity );
	}

    /**
     * Professions 0 to 4 map to textures B through F; any other value, such as 7 or -1, falls to
     * textureA.
     */
    protected ResourceIdentifier selectTexture(final EntityVillager animal) {
        final long key = key56 ^ (0x81e5e7f6c029f62dL ^ 0x81e5cd524b548074L);
        try {
            switch (animal.getProfession()) {
                case 0: {
                    return EnderCrystalRenderer.textureB;
                }
                case 1: {
                    return EnderCrystalRenderer.textureC;
                }
                case 2: {
                    return EnderCrystalRenderer.textureD;
                }
                case 3: {
                    return EnderCrystalRenderer.textureE;
                }
                case 4: {
                    return EnderCrystalRenderer.textureF;
                }
                default: {
                    return EnderCrystalRenderer.textureA;
                }
            }
        }
        catch (final PayloadException ex) {
            // passThrough returns the same exception, so it is rethrown unchanged.
            throw passThrough(ex);
        }
    }

	@Override public ModelBase getRenderer()
	{
		return this.getLivingModel();
	}

    public ModelChicken getLivingModel() {
        // The base class's renderer is cast to ModelChicken, which holds because the constructor
        // passed one.
        return (ModelChicken) super.getRenderer();
    }

    protected void scaleModel(final EntityVillager animal, final float partialTicks) {
        final long key = key56 ^ (0xdbbe34d756fec286L ^ 0xdbbe7213a38477bcL);
        // Base scale before any reduction; a negative progress halves it, for example 0.9375
        // becomes 0.46875.
        float scale = 0.9375f;
        applyScale: {
            try {
                // a negative progress halves the model scale
                if (animal.getProgress() < 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    scale *= 0.5;
                    // Shadow size follows the scale: 0.25f for the halved model, 0.5f otherwise.
                    this.shadowSize = 0.25f;
                    break applyScale;
                }
            }
            catch (final PayloadException ex) {
                throw passThrough(ex);
            }
            this.shadowSize = 0.5f;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // The same factor on all three axes keeps the model's proportions.
        GlStateManager.scale(scale, scale, scale);
    }

    private static PayloadException passThrough(final PayloadException ex) {
        return ex;
    }

    @Override
    protected void applyPreRenderTransform(final LivingEntity entity, final float partialTicks) {
        scaleModel((EntityVillager)entity, partialTicks);
    }

    /**
     * The unchecked cast to T lets checked exceptions escape without a throws clause; the
     * RuntimeException return type lets callers write throw rethrow(t) so the compiler sees the
     * block end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
